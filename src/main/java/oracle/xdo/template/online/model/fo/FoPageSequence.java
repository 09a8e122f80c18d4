/*
 * FoNode subclass created for PAGE_SEQUENCE ids; it only forwards document, namespace and name.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoPageSequence extends FoNode
{
    public FoPageSequence(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
