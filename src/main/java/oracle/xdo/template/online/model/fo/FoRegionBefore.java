/*
 * FoNode subclass the factory builds for REGION_BEFORE ids; it adds no behaviour of its own.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoRegionBefore extends FoNode
{
    public FoRegionBefore(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
