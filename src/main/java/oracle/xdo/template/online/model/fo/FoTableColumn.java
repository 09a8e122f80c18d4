/*
 * FoNode subclass created for TABLE_COLUMN ids; it only forwards its constructor arguments.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoTableColumn extends FoNode
{
    public FoTableColumn(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
