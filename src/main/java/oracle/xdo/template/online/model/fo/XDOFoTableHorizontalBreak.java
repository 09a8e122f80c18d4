/*
 * FoNode subclass the factory builds for TABLE_HORIZ_BREAK, using the extensions namespace and an
 * "xdofo:" prefix.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class XDOFoTableHorizontalBreak extends FoNode
{
    public XDOFoTableHorizontalBreak(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
