/*
 * FoNode subclass the factory builds for LAYOUT_MASTER_SET ids; it only forwards its constructor
 * arguments.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoLayoutMasterSet extends FoNode
{
    public FoLayoutMasterSet(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
