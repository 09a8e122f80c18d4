/*
 * FoNode subclass created for INSTREAM_FOREIGN_OBJECT ids; its constructor only forwards document,
 * namespace and name.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoInstreamForeignObject extends FoNode
{
    public FoInstreamForeignObject(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
