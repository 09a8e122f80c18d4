/*
 * FoNode subclass that FoNodeFactory builds for TABLE ids; it adds no behaviour.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTable extends FoNode
{
    public FoTable(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }


}
