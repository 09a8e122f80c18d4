/*
 * FoNode subclass created for EXTERNAL_GRAPHIC ids; it only forwards document, namespace and name.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.shared.XDODocument;

public class FoExternalGraphic extends FoNode 
{
    public FoExternalGraphic(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }
}
