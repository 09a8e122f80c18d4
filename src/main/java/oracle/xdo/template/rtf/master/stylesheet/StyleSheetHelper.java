/*
 * Contract for helpers that convert RTF style properties into an XML element.
 */
package oracle.xdo.template.rtf.master.stylesheet;

import org.w3c.dom.Element;

public interface StyleSheetHelper
{
    public void startProcess();
    public void processProperties() throws Exception;
    public Element getXMLElement();
    public void endProcess();
}
