/*
 * FoNode subclass the factory builds for FLOW ids; it has no members beyond its constructor.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoFlow extends FoNode
{
    public FoFlow(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
