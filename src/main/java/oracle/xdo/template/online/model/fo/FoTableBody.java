/*
 * FoNode subclass the factory builds for TABLE_BODY ids; it adds nothing else.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTableBody extends FoNode
{
    public FoTableBody(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
