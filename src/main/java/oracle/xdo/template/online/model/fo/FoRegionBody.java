/*
 * FoNode subclass the factory builds for REGION_BODY ids; it adds no behaviour of its own.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoRegionBody extends FoNode
{
    public FoRegionBody(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
