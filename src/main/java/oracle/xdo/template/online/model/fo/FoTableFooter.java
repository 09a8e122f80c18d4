/*
 * FoNode subclass created for TABLE_FOOTER ids; it only forwards its constructor arguments.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTableFooter extends FoNode
{
    public FoTableFooter(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
