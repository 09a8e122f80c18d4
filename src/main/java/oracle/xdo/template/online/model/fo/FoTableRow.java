/*
 * FoNode subclass the factory builds for TABLE_ROW ids; it adds nothing else.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTableRow extends FoNode
{
    public FoTableRow(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
