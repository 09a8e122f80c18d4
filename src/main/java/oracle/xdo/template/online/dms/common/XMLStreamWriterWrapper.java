/*
 * Wraps an XMLStreamWriter and forwards every call to it, except that attribute writes with a null
 * value and character writes with null text are silently skipped. It can also copy an XML
 * fragment, given as a string or a stream, into the current output. It does this by reading the
 * fragment with a StAX event reader and replaying each start element, attribute, end element and
 * text event through this wrapper's own write methods. Because events go to the same wrapped
 * writer, the fragment lands inside whatever element is open when the call is made.
 */
package oracle.xdo.template.online.dms.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XMLStreamWriterWrapper implements XMLStreamWriter {
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.util");
    XMLStreamWriter mXmlStreamWriter = null;
    /**
     * Prefix-to-URI lookup used only when replaying prefixed fragment attributes; the shown code
     * fills it only with the xml prefix in the constructor.
     */
    private Map<String, String> mNsPrefixMap = new TreeMap<String, String>();

    public XMLStreamWriterWrapper(XMLStreamWriter xmlStreamWriter) {
        mXmlStreamWriter = xmlStreamWriter;
        // The xml prefix is bound implicitly by XML, so parsed attributes such as xml:lang resolve
        // without any declaration in the fragment.
        mNsPrefixMap.put("xml","http://www.w3.org/XML/1998/namespace"); //default in xml parser
    }

    @Override
    public void close() throws XMLStreamException {
       mXmlStreamWriter.close();
    }

    /**
     * Write any cached data to the underlying output mechanism.
     * @throws javax.xml.stream.XMLStreamException
     *         if there is an error with the underlying output
     */
    @Override
    public void flush() throws XMLStreamException {
        mXmlStreamWriter.flush();
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        return mXmlStreamWriter.getNamespaceContext();
    }

    @Override
    public String getPrefix(String uri) throws XMLStreamException {
        return mXmlStreamWriter.getPrefix(uri);
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        return mXmlStreamWriter.getProperty(name);
    }

    @Override
    public void setDefaultNamespace(String uri) throws XMLStreamException {
        mXmlStreamWriter.setDefaultNamespace(uri);
    }

    @Override
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        mXmlStreamWriter.setNamespaceContext(context);
    }

    @Override
    public void setPrefix(String prefix, String uri) throws XMLStreamException {
        mXmlStreamWriter.setPrefix(prefix, uri);
    }

    @Override
    public void writeAttribute(String localName, String value) throws XMLStreamException {
        // Dropping a null value here also covers fragment replay, which calls these overloads.
        if (value != null) {
            mXmlStreamWriter.writeAttribute(localName, value);
        }
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        if (value != null) {
            mXmlStreamWriter.writeAttribute(namespaceURI, localName, value);
        }
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        if (value != null) {
            mXmlStreamWriter.writeAttribute(prefix, namespaceURI, localName, value);
        }
    }

    @Override
    public void writeCData(String data) throws XMLStreamException {
        mXmlStreamWriter.writeCData(data);
    }

    @Override
    public void writeCharacters(String text) throws XMLStreamException {
        // null values cause problems with null pointer exception.
        if (text != null) {
            mXmlStreamWriter.writeCharacters(text);
        }
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        // null values cause problems with null pointer exception.
        if (text != null) {
            mXmlStreamWriter.writeCharacters(text, start, len);
        }
    }

    @Override
    public void writeComment(String data) throws XMLStreamException {
        mXmlStreamWriter.writeComment(data);
    }

    @Override
    public void writeDTD(String dtd) throws XMLStreamException {
        mXmlStreamWriter.writeDTD(dtd);
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        mXmlStreamWriter.writeDefaultNamespace(namespaceURI);
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException {
        mXmlStreamWriter.writeEmptyElement(localName);
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        mXmlStreamWriter.writeEmptyElement(namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        mXmlStreamWriter.writeEmptyElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEndDocument() throws XMLStreamException {
        mXmlStreamWriter.writeEndDocument();
    }

    @Override
    public void writeEndElement() throws XMLStreamException {
        mXmlStreamWriter.writeEndElement();
    }

    @Override
    public void writeEntityRef(String name) throws XMLStreamException {
        mXmlStreamWriter.writeEntityRef(name);
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        mXmlStreamWriter.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeProcessingInstruction(String target) throws XMLStreamException {
        mXmlStreamWriter.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        mXmlStreamWriter.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        mXmlStreamWriter.writeStartDocument();
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        mXmlStreamWriter.writeStartDocument(version);
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        mXmlStreamWriter.writeStartDocument(encoding, version);
    }

    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        mXmlStreamWriter.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        mXmlStreamWriter.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        mXmlStreamWriter.writeStartElement(prefix, localName, namespaceURI);
    }

    public void writeXmlFragment(String xmlFragment) throws XMLStreamException {
		try {
            // The string is turned into UTF-8 bytes and handed to the stream overload, where the
            // reader decodes them.
            InputStream is = new ByteArrayInputStream(xmlFragment.getBytes("UTF-8"));
            writeXmlFragment(is);
		} catch (UnsupportedEncodingException e) {
            sLog.severe("Encoding problem in the input xml fragment!");
        }
    }
    
    public void writeXmlFragment(InputStream xmlFragmentInputStream) throws XMLStreamException {
        //need to setup some kind of xml parser to inject the xml stream
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // The reader is set up with DTD support and external entity resolution both turned off.
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLEventReader reader = inputFactory.createXMLEventReader(xmlFragmentInputStream);
        // Only the first start element read is treated as the root. Its default namespace is used
        // for the whole fragment.
        boolean isRoot = true;
        String fragmentRootNameSpace = "";
        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            int eventType = event.getEventType();
            switch (eventType) {
            case XMLEvent.START_ELEMENT:
                StartElement se = event.asStartElement();
                if (isRoot) {
                    // The fragment root's default namespace is applied to every element of the fragment
                    fragmentRootNameSpace = se.getNamespaceURI("");
                    // Binding the default namespace before the start tag lets the writer use the
                    // empty prefix for that URI.
                    mXmlStreamWriter.setDefaultNamespace(fragmentRootNameSpace);
                    writeStartElement("", se.getName().getLocalPart(), fragmentRootNameSpace);
                    // The xmlns declaration has to follow writeStartElement, because StAX attaches
                    // namespace declarations to the currently open start tag.
                    mXmlStreamWriter.writeDefaultNamespace(fragmentRootNameSpace);
                    isRoot = false;
                } else {
                    // Descendants keep only their local name, and any element prefix or other
                    // namespace in the fragment is dropped. Example: a child written as p:item
                    // becomes item in the root's default namespace.
                    writeStartElement("", se.getName().getLocalPart(), fragmentRootNameSpace);
                }
                // Attributes are replayed after the start tag and before any content, as StAX
                // requires.
                Iterator attrIt = se.getAttributes();
                while (attrIt.hasNext()) {
                    Attribute attr = (Attribute)attrIt.next();
                    QName k = attr.getName();
                    String localName = k.getLocalPart();
                    String prefix = k.getPrefix();
                    String v = attr.getValue();
                    if (prefix != null && prefix.length() > 0) {
                        // The URI comes from mNsPrefixMap, not from the fragment's own
                        // declarations. For any prefix other than xml it is therefore null.
                        String uri = mNsPrefixMap.get(prefix);
                        try {
                            writeAttribute(prefix, uri, localName, v);
                        } catch (XMLStreamException ex) { //some attribute has problem with namespace.
                            sLog.warning("Exception for : " + prefix + ":" + localName + ", value: " + v + ", nsURI: " + uri);
                            writeAttribute(prefix + ":" + localName, v);
                        }
                    } else {
                        // Unprefixed attributes carry no namespace.
                        writeAttribute(localName, v);
                    }

                }
                break;
            case XMLEvent.END_ELEMENT:
                writeEndElement();
                break;
            // All text, including whitespace between elements, passes through writeCharacters and
            // is escaped by the wrapped writer.
            case XMLEvent.CHARACTERS:
                Characters chars = event.asCharacters();
                if (chars != null) {
                    writeCharacters(chars.getData());
                }
                break;
            // The surrounding document already has its own prolog and end, and attributes are
            // handled within START_ELEMENT.
            case XMLEvent.START_DOCUMENT:
            case XMLEvent.END_DOCUMENT:
            case XMLEvent.ATTRIBUTE:
                //nothing to write for these events
                break;
            // Any other event type, such as a comment, processing instruction or CDATA event, is
            // logged and left out of the output.
            default:
                sLog.warning("This event " + event.toString() + " is currently not supported!");
            }
        }
    }
}
