/*
 * FoNode subclass created for STATIC_CONTENT ids; it only forwards its constructor arguments.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoStaticContent extends FoNode
{
    public FoStaticContent(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
