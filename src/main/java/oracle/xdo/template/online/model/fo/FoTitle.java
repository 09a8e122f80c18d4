/*
 * FoNode subclass that FoNodeFactory builds for TITLE ids; it adds no behaviour.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTitle extends FoNode
{
    public FoTitle(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
