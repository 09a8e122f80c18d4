/*
 * FoNode subclass that FoNodeFactory builds for BLOCK ids; it adds no behaviour of its own.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoBlock extends FoNode
{
    public FoBlock(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
