/*
 * FoNode subclass the factory builds for TABLE_CELL ids; it adds nothing else.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTableCell extends FoNode
{
    public FoTableCell(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
