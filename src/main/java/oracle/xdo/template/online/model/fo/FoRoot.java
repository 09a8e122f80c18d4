/*
 * FoNode subclass that FoNodeFactory builds for ROOT ids; it adds no behaviour.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoRoot extends FoNode
{
    public FoRoot(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
