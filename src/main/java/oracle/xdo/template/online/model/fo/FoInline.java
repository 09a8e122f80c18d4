/*
 * FoNode subclass that FoNodeFactory builds for INLINE ids; it adds no behaviour of its own.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoInline extends FoNode
{
    public FoInline(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
