package oracle.xdo.template.online.dms.service.xpt;

import oracle.xml.parser.v2.XMLElement;

/**
 * The header of a table column: its label text and style.
 */
public class XPTTableColumnHeader
    extends XPTItem
{
    public XPTTableColumnHeader(XMLElement headerElement)
    {
        super(headerElement);
    }

    /**
     * A non-empty "label" attribute wins; otherwise the element's text is used, trimmed.
     */
    public String getLabel()
    {
        String label = getAttribute("label");
        return (label != null && !label.isEmpty()) ? label : mXptElement.getTextContent().trim();
    }
}
