/*
 * Parses XML from a stream or a path into a DOM document and keeps the result of the last
 * successful parse for getDocument.
 */
package oracle.xdo.template.excel.xml;

import java.io.InputStream;
import java.io.StringReader;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class stores data as oracle.xml.parser.v2 module.
 */
public class DataManagerAsDOM {
    private DOMParser mDOMParser = null;
    private Document mXMLDocument = null;

    public DataManagerAsDOM() {
        mDOMParser = new DOMParser();
        mDOMParser.setDoctype(FPUtil.getDummyDTD());
        // Every external entity resolves to empty input, so referenced DTDs and entities are read
        // as empty.
        mDOMParser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
    }

    /**
     * Parses XML data
     * @param xmlStream input xml stream
     */
    public void parseXML(InputStream xmlStream) throws Exception{
        try {
            mDOMParser.parse(xmlStream);    
            mXMLDocument = mDOMParser.getDocument();
        } catch (Exception exc) {
            Logger.log(exc);
            // The failure is logged and rethrown; the previously parsed document, if any, stays in
            // place.
            throw exc;
        }
    }

    /**
     * Parses XML data
     * @param xmlPath input xml path
     */
    public void parseXML(String xmlPath) throws Exception{
        try {
            // The path is first turned into a URL by FormUtil before parsing.
            mDOMParser.parse(FormUtil.createURL(xmlPath));    
            mXMLDocument = mDOMParser.getDocument();
        } catch (Exception exc) {
            Logger.log(exc);
            throw exc;
        }
    }

    /**
     * Return the Document associated with input xml
     */
    public Document getDocument(){
        // Null until a parse succeeds.
        return mXMLDocument;
    }
}
