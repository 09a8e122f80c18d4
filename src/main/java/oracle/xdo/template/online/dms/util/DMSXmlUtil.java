/*
 * Static helpers for a slash-separated path notation, for reading elements and Property key/value
 * children from parsed DOM trees, for parsing XML from a file or stream, and for writing text
 * through a StAX writer. The path helpers (parent, element, relativePath, joinXPath, splitXPath)
 * work on plain strings only and never touch a document. The DOM lookups return null rather than
 * an empty list when nothing matches, so callers must check for null. Failures go to the shared
 * logger sLog: parsing logs instead of throwing, while writing retries once with a substitute
 * character before rethrowing.
 */
package oracle.xdo.template.online.dms.util;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.XMLStreamWriterWrapper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DMSXmlUtil {
    private static String pattern = "";
    /**
     * Compiled once at class load; the text it holds decides which characters
     * handleInvalidXMLCharacters replaces with the substitute.
     */
    private static Pattern invalidXmlPattern1_0 = Pattern.compile(pattern);
    private static final String INVALID_CHAR_SUBSTITUTE = "?";
    /**
     * Shared by every static method here for logging parse, close and write failures.
     */
    protected static Logger sLog = 
        DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.util");

    /**
     * Cuts at the last slash, so "DATA_DS/G_1/COUNTRY_REGION" gives "DATA_DS/G_1"; a path with no
     * slash, or whose only slash is the first character as in "/a", gives "".
     */
    public static String parent(String xpath) {
        if (xpath.contains("/")) {
            return xpath.substring(0, xpath.lastIndexOf("/"));
        } else {
            return "";
        }
    }

    /**
     * Returns the part after the last slash, so "DATA_DS/G_1/COUNTRY_REGION" gives
     * "COUNTRY_REGION"; a path ending in a slash gives "" and a path without a slash is returned
     * whole.
     */
    public static String element(String xpath) {
        if (xpath.contains("/")) {
            return xpath.substring(xpath.lastIndexOf("/") + 1);
        } else {
            return xpath;
        }

    }

    /**
     * Given two slash separated paths, works out the relative path that leads
     * from source to destination: one ".." for each step of source below the
     * common prefix, followed by the remaining steps of destination.
     * For example:
     * source="/tmp" destination="/tmp/a"
     * result={"a"}
     * @param source
     * @param destination
     * @return
     */
    public static String[] relativePath(String source, String destination) {
        String[] s = source.split("/");
        String[] d = destination.split("/");
        int slen = s.length;
        int dlen = d.length;
        int minLen = Math.min(slen, dlen);
        // Counts the leading steps both paths share; steps are compared only at the same position,
        // so the first difference ends the prefix.
        int common = 0;
        for (common = 0; common < minLen && s[common].equals(d[common]);
             common++) {
        }

        // Each source step past the prefix becomes "..", and each destination step past it is
        // kept, so the array holds both; for source "DATA_DS/G_1/COUNTRY_REGION" and destination
        // "DATA_DS/G_1/G2/NAME", common is 2 and the length is 3 + 4 - 4 = 3.
        int pathLen = (slen + dlen) - (2 * common);
        String[] p = new String[pathLen];
        int i = 0;
        String up = "..";
        for (i = 0; i < (slen - common); i++) {
            p[i] = up;
        }

        // i carries on from the last "..", so the destination steps follow them; the example above
        // ends as {"..", "G2", "NAME"}.
        int j = common;
        for (; j < dlen; j++, i++) {
            p[i] = d[j];
        }

        return p;
    }

    /**
     * Appends a slash after every element, including the last, so {"..", "G2", "NAME"} becomes
     * "../G2/NAME/" and an empty array gives "". Because String.split drops trailing empty
     * strings, splitXPath turns "../G2/NAME/" back into the same three steps.
     */
    public static String joinXPath(String[] elements) {
        String s = "";
        for (int i = 0; i < elements.length; i++) {
            s = s.concat(elements[i]).concat("/");
        }

        return s;
    }

    /**
     * String.split reads the argument as a regex, here a plain slash; a leading slash yields an
     * empty first step, and trailing empty steps are dropped.
     */
    public static String[] splitXPath(String xpath) {
        return xpath.split("/");
    }

    /**
     * Casts tgtElement to XMLElement, so any other Element implementation fails with
     * ClassCastException. Returns null, not an empty list, when no match is found.
     */
    public static List<XMLElement> getChildrenByTagName(String tag, 
                                                        Element tgtElement) {
        NodeList li = ((XMLElement)tgtElement).getChildrenByTagName(tag);
        List<XMLElement> retList = null;
        if (li != null && li.getLength() > 0) {
            retList = new ArrayList<XMLElement>();
            for (int i = 0, len = li.getLength(); i < len; i++) {
                retList.add((XMLElement)li.item(i));
            }
        }
        return retList;
    }

    /**
     * Return all element items, except text items(or comment items)
     * @param tgtElement
     * @return
     */
    public static List<XMLElement> getChildElements(XMLElement tgtElement) {
        // Returns null when the element has no child nodes at all, but an empty list when it has
        // only non-element children such as text, so callers must handle both.
        NodeList li = tgtElement.getChildNodes();
        List<XMLElement> retList = null;
        if (li != null && li.getLength() > 0) {
            retList = new ArrayList<XMLElement>();
            for (int i = 0, len = li.getLength(); i < len; i++) {
                if (li.item(i) instanceof XMLElement) {
                    retList.add((XMLElement)li.item(i));

                }
            }
        }
        return retList;
    }

    /**
     * Puts the key and value attributes of each Property child into a TreeMap, so the map iterates
     * in key order, and a repeated key keeps the value of the last such child. Returns null when
     * there is no Property child.
     */
    public static Map<String, String> getElementProperties(XMLElement elem) {
        Map<String, String> props = null;
        NodeList li = elem.getChildrenByTagName("Property");
        if (li != null && li.getLength() > 0) {
            int len = li.getLength();
            props = new TreeMap<String, String>();
            for (int i = 0; i < len; i++) {
                String k = ((Element)li.item(i)).getAttribute("key");
                String v = ((Element)li.item(i)).getAttribute("value");
                props.put(k, v);
            }
        }

        return props;
    }

    /**
     * Scans Property children in document order and stops at the first whose key matches, so with
     * repeated keys the first value wins, unlike getElementProperties. Returns "" when no key
     * matches.
     */
    public static String getPropertyValue(XMLElement xptElement, 
                                          String propertyName) {
        String propVal = "";
        NodeList li = xptElement.getChildrenByTagName("Property");
        if (li != null && li.getLength() > 0) {
            int len = li.getLength();
            for (int i = 0; i < len; i++) {
                String k = ((Element)li.item(i)).getAttribute("key");
                String v = ((Element)li.item(i)).getAttribute("value");
                if (propertyName.equals(k)) {
                    propVal = v;
                    break;
                }
            }
        }

        return propVal;
    }

    /**
     * Looks only under the first child that has childTag; later children with the same tag are
     * ignored. Returns null when there is no such child or when it has no grandChildTag children.
     */
    public static List<XMLElement> getGrandChildrenByTagNames(String childTag, 
                                                             String grandChildTag, 
                                                             Element tgtElement) {
        List<XMLElement> grandChildren = null;
        List<XMLElement> children = getChildrenByTagName(childTag, tgtElement);
        if (children != null && children.size() > 0) {
            grandChildren = getChildrenByTagName(grandChildTag, children.get(0));

        }
        return grandChildren;
    }

    /**
     * getElementsByTagName searches all descendants in document order, not only direct children,
     * so this returns the first matching descendant cast to XMLElement, or null.
     */
    public static XMLElement getFirstChildByTagName(String tag, 
                                                    Element tgtElement) {
        XMLElement retElement = null;
        NodeList tblList = tgtElement.getElementsByTagName(tag);
        if (tblList != null && tblList.getLength() > 0) {
            retElement = (XMLElement)tblList.item(0);
        }
        return retElement;
    }

    /**
     * Skips text and other non-element nodes and returns the first direct child that is an
     * Element, or null if there is none.
     */
    public static Element getFirstChild(Element tgtElement) {
        Element retElement = null;
        NodeList tblList = tgtElement.getChildNodes();
        if (tblList != null && tblList.getLength() > 0) {
            int len = tblList.getLength();
            for (int i = 0; i < len; i++) {
                if (tblList.item(i) instanceof Element) {
                    retElement = (Element)tblList.item(i);
                    break;
                }
            }

        }
        return retElement;
    }

    /**
     * Same descendant search as getFirstChildByTagName, but the result is cast only to Element.
     */
    public static Element getFirstElementByTagName(String tag, 
                                                   Element tgtElement) {
        Element retElement = null;
        NodeList li = tgtElement.getElementsByTagName(tag);
        if (li != null && li.getLength() > 0) {
            retElement = (Element)li.item(0);
        }
        return retElement;
    }

    /**
     * Returns every matching descendant in document order, each cast to XMLElement, or null when
     * there is none.
     */
    public static List<XMLElement> getXMLElementsByTagName(String tag, 
                                                           Element tgtElement) {
        List<XMLElement> retElements = null;
        NodeList li = tgtElement.getElementsByTagName(tag);
        if (li != null && li.getLength() > 0) {
            retElements = new ArrayList<XMLElement>(li.getLength());
            for (int i = 0; i < li.getLength(); i++) {
                retElements.add((XMLElement)li.item(i));
            }
        }
        return retElements;
    }

    /**
     * fileUrl is opened by FileInputStream as a file system path. A missing file is logged and
     * null is returned; the stream is closed in every case, and a failure to close is logged while
     * the parsed document is still returned.
     */
    public static XMLDocument parse(String fileUrl) {

        InputStream is = null;
        XMLDocument doc = null;
        String errLog = null;

        try {
            is = new FileInputStream(fileUrl);
            doc = parse(is);
        } catch (FileNotFoundException e) {
            errLog = e.getMessage();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    errLog = e.getMessage();
                }
            }
            if (errLog != null) {
                sLog.severe(errLog);
            }
        }
        return doc;
    }

    /**
     * Does not close the stream; the caller owns it.
     */
    public static XMLDocument parse(InputStream is) {
        DOMParser domParser = new DOMParser();

        XMLDocument resultDocument = null;
        String errLog = null;

        try {
            // Turns off entity-reference expansion for this parser before parsing.
            domParser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", 
                                   Boolean.FALSE);
            domParser.parse(is);

        } catch (XMLParseException e) {
            errLog = e.getMessage();
        } catch (SAXException e) {
            errLog = e.getMessage();
        } catch (IOException e) {
            errLog = e.getMessage();
        } finally {
            if (errLog != null) {
                sLog.severe(errLog);
            }
        }

        // Reached after a failure as well, so the caller gets whatever document the parser holds
        // instead of an exception.
        resultDocument = domParser.getDocument();
        
        return resultDocument;
    }

    public static XMLStreamWriter createXmlStreamWriter(OutputStream out) throws XDODmsException {
        return createXmlStreamWriter(out, false);
    }

    /**
     * Builds a new XMLOutputFactory on every call; with isRepairingNamespace the writer declares
     * namespaces and prefixes as needed, per the StAX repairing-namespaces property. Output goes
     * through a BufferedOutputStream in UTF-8, so bytes may stay buffered until the writer is
     * flushed or closed, and the caller gets the XMLStreamWriterWrapper around the factory's
     * writer.
     */
    public static XMLStreamWriter createXmlStreamWriter(OutputStream out, 
                                                        boolean isRepairingNamespace) throws XDODmsException {
        XMLOutputFactory xmlOutputFactory = 
            XMLOutputFactory.newInstance();
        if (isRepairingNamespace) {
            xmlOutputFactory.setProperty("javax.xml.stream.isRepairingNamespaces", 
                                         new Boolean(true));
        }

        XMLStreamWriter xsw0 = null;
        XMLStreamWriter xsw = null;
        try {
            xsw0 = 
xmlOutputFactory.createXMLStreamWriter(new BufferedOutputStream(out), 
                                                       "UTF-8");
            xsw = new XMLStreamWriterWrapper(xsw0);
        } catch (XMLStreamException e) {
            String errLog = "Failed in createXMLStreamWriter()";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
        return xsw;
    }

    /**
     * Writes nothing for null or empty text. With multilineSupport it first adds three
     * whitespace-preserving attributes, which StAX accepts only while a start tag is still open,
     * so the caller must call this right after writeStartElement and before any content. Any
     * exception from writeCharacters, checked or not, goes to handleInvalidXMLCharacters.
     */
    public static void renderText(XMLStreamWriter xsw, String text, boolean multilineSupport) throws XMLStreamException {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (!multilineSupport) {
            try {
                xsw.writeCharacters(text);
            } catch (Exception e) {
                handleInvalidXMLCharacters(xsw, text, e);
            }
        } else {
            xsw.writeAttribute("white-space-collapse", "false");
            xsw.writeAttribute("linefeed-treatment", "preserve");
            xsw.writeAttribute("white-space-treatment", "preserve");
            try {
                xsw.writeCharacters(text);
            } catch (Exception e) {
                handleInvalidXMLCharacters(xsw, text, e);
            }
        }
    }
    
    /**
     * Logs the first failure, then searches text with invalidXmlPattern1_0. On a match, every
     * match is replaced by INVALID_CHAR_SUBSTITUTE and the write is tried once more, and an error
     * from that retry propagates; with no match, the original exception is rethrown wrapped in
     * XMLStreamException.
     */
    private static void handleInvalidXMLCharacters(XMLStreamWriter xsw, String text, Exception e) throws XMLStreamException {
        sLog.severe(e.getMessage());
        // handle the case that text contains invalid XML characters,
        // substitute invalid character with "?"
        Matcher matcher = invalidXmlPattern1_0.matcher(text);
        if (matcher.find()) {
            sLog.severe("DMSXmlUtil renderText INVLAID XML CHARACTER found " + text);
            text = matcher.replaceAll(INVALID_CHAR_SUBSTITUTE);
            xsw.writeCharacters(text);
        } else {
            throw new XMLStreamException(e);
        }        
    }

    public DMSXmlUtil() {
        super();
    }


    /**
     * Prints "", "", "DATA_DS/G_1" and "COUNTRY_REGION", then "../DATA_DS/G_1/G2/NAME/", because
     * an empty source splits into one empty step that differs from "DATA_DS", and finally
     * "../G2/NAME/".
     */
    public static void main(String[] args) {
        String s = parent("DATA_DS");
        System.out.println(s);
        s = parent("");
        System.out.println(s);
        s = parent("DATA_DS/G_1/COUNTRY_REGION");
        System.out.println(s);
        s = element("DATA_DS/G_1/COUNTRY_REGION");
        System.out.println(s);
        String[] sa = null;
        sa = relativePath("", "DATA_DS/G_1/G2/NAME");
        System.out.println(joinXPath(sa));
        sa = 
                relativePath("DATA_DS/G_1/COUNTRY_REGION", "DATA_DS/G_1/G2/NAME");
        System.out.println(joinXPath(sa));

    }
}
