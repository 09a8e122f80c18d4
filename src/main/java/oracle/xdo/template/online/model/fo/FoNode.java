/*
 * Common base for the FO element classes: an XDOElement implementing Fo, whose protected
 * constructor lets only subclasses and this package create instances.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.api.Fo;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;

public class FoNode extends XDOElement implements Fo
{
    // element type code shared by all XSL-FO nodes
    public int getElemType()
    {
        return 3000;
    }
    
    protected FoNode(XDODocument doc, String ns, String nm)
    {
        super(doc, ns, nm);
    }

}
