/*
 * FoNode subclass created for TABLE_HEADER ids; it only forwards its constructor arguments.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTableHeader extends FoNode
{
    public FoTableHeader(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
