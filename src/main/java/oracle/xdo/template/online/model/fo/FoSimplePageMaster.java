/*
 * FoNode subclass created for SIMPLE_PAGE_MASTER ids; it only forwards its constructor arguments.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoSimplePageMaster extends FoNode
{
    public FoSimplePageMaster(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
