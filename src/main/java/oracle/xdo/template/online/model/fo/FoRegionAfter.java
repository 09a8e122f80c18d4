/*
 * FoNode subclass the factory builds for REGION_AFTER ids; it adds no behaviour of its own.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoRegionAfter extends FoNode
{
    public FoRegionAfter(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
