/*
 * Table presenter for the HTML side whose constructor passes only the modeler to XslTablePresenter
 * and ignores the context type. makeColumnGroup and both generateXsl overloads return null.
 */
package oracle.xdo.template.online.model.cube;

import oracle.xdo11g.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class XslTableHtmlPresenter extends XslTablePresenter
{
    protected XslTableHtmlPresenter(XslTableModeler modeler, 
                                    XDOXslPresenter.XslContextType xslContext)
    {
        super(modeler);
    }

    protected Element makeColumnGroup(String span, String width)
    {
        return null;
    }

    public XMLDocument generateXsl(String matchName, XMLDocument model)
    {
        return null;
    }

    @Override
    public XMLDocument generateXsl(String matchName)
    {
        return null;
    }
}
