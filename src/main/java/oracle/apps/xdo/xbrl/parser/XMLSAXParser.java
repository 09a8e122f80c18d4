/*
 * Turns an XML mapping template into a tree of component objects that write XSL into a shared
 * output XMLDocument, using SAX callbacks. Each start tag is looked up in XMLMAPToken.TYPE_MAP and
 * becomes a component pushed on a stack. Character data goes to whichever component is on top.
 * Each end tag usually pops the finished component, calls buildXSL on it, and attaches it to the
 * component now on top. A static nesting counter gives components their levels, and hashtables
 * taken from the document's ContextPool carry namespaces and XPath contexts between components.
 * The parseXML overloads run one parse at a time under the class lock and return the stack left at
 * the end.
 */
package oracle.apps.xdo.xbrl.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.apps.xdo.xbrl.XMLMAPToken;
import oracle.apps.xdo.xbrl.XMLMappingTokenTypes;
import oracle.apps.xdo.xbrl.component.XMLAttributeComponent;
import oracle.apps.xdo.xbrl.component.XMLAttributeNameComponent;
import oracle.apps.xdo.xbrl.component.XMLAttributeValueComponent;
import oracle.apps.xdo.xbrl.component.XMLBaseNodeComponent;
import oracle.apps.xdo.xbrl.component.XMLComponent;
import oracle.apps.xdo.xbrl.component.XMLConstantComponent;
import oracle.apps.xdo.xbrl.component.XMLDocumentComponent;
import oracle.apps.xdo.xbrl.component.XMLElementComponent;
import oracle.apps.xdo.xbrl.component.XMLElementNameComponent;
import oracle.apps.xdo.xbrl.component.XMLElementValueComponent;
import oracle.apps.xdo.xbrl.component.XMLEnumerationComponent;
import oracle.apps.xdo.xbrl.component.XMLEnumerationValueComponent;
import oracle.apps.xdo.xbrl.component.XMLFunctionComponent;
import oracle.apps.xdo.xbrl.component.XMLFunctionParamComponent;
import oracle.apps.xdo.xbrl.component.XMLMappingComponent;
import oracle.apps.xdo.xbrl.component.XMLNamespaceComponent;
import oracle.apps.xdo.xbrl.component.XMLSourceComponent;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * This class will be responsible for parsing XML mapping templates and generating XSL based on those
 * templates.
 */
public class XMLSAXParser extends HandlerBase implements XMLMappingTokenTypes {
    public static final String RCS_ID = "$Header$";
    /**
     * Evaluated once when the class loads, registering the header string under this package with
     * VersionInfo.
     */
    public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl.parser");

    public static final String DEFAULT_CHARSET = "iso8859-1";
	public static final String XDOXSLT_PREFIX = "xdoxslt";
    public static final String XSLT_VERSION= "2.0";
	public  static final String VARIABLE_CTXREF_NAME = "_XDOCTX";
    /**
     * This counter is static, so every instance shares one nesting level; parses are therefore
     * run one at a time under the class lock. It starts at -1 so that the first pre-increment
     * yields level 0, and startDocument resets it to -1 for each document.
     */
    public static int nestingCounter = -1;
    private static boolean isRootAttribute = false;

    /**
     * Created in the constructor, with this object registered as its document handler, so every
     * SAX callback below comes from it.
     */
    private SAXParser parser = null;
    /**
     * When non-null, the input is routed through Logger.logFile with this value before parsing;
     * when null it is parsed as given.
     */
    private String mDebugTimestamp = null;
    /**
     * Components of the template still being built; the top is the innermost open one, and the
     * whole stack is what parseXML returns.
     */
    private Stack mBuffer = null;
    /**
     * Replaced on every characters call, so it only ever holds the latest chunk of text.
     */
    private StringBuffer mValueBuffer = null;
    /**
     * Output document that every buildXSL call writes into; it is also the key under which
     * getContext finds the shared tables.
     */
    private XMLDocument mXmlDocument = null;
    private int templateCounter = 0;
	private Element mXslTemplate = null;

	//These Objects need to be used across all classes so that we may use them
	//to pass data and retrieve it back
	private Hashtable mDocuments = null;
	/**
	 * Maps an Integer nesting level to the base node component registered for it; filled when a
	 * base node ends and cleared when the element at that level ends.
	 */
	private Hashtable mXPATHContexts = null;
	/**
	 * Maps namespace prefix to URI; endDocument writes each entry onto the output root element.
	 */
	private Hashtable mNamespaces = null;
  private boolean   mDebugMode = false;

    /**
     * Builds the SAX parser with validation off and whitespace-only text dropped, and prepares an
     * empty component stack; this constructor does not set the output document or the shared
     * tables.
     */
    public XMLSAXParser (String theParserClassName) {
        // create the parser
        try {
            // A null or blank class name selects the default SAXParser; any other name is
            // instantiated reflectively, so it must name a SAXParser subclass with a public
            // no-argument constructor.
            if (theParserClassName == null || theParserClassName.trim().length() == 0)
                this.parser = new SAXParser();
            else
                this.parser = (SAXParser) Class.forName(theParserClassName).newInstance();
        } catch (Exception e) { }

        // Registration must happen before any parse so that the start, end and character callbacks
        // reach this handler.
        parser.setDocumentHandler(this);
        Logger.log("Oracle XML Parser version ::: " + SAXParser.getReleaseVersion(), 1);

        setDoctype();

        parser.setValidationMode(false);
        // With whitespace not preserved, text that is only whitespace between template tags is
        // dropped rather than passed to characters.
        parser.setPreserveWhitespace(false);

        // setup the buffer
        mBuffer = new Stack();
    }

    /**
     * Uses the default parser and binds the output document; getContext has to follow the
     * assignment because its lookups are keyed on that document.
     */
    public XMLSAXParser(XMLDocument theXmlDocument) {
        this("");
        mXmlDocument = theXmlDocument;
        //Set the context
        getContext();
    }

    /**
     * Same as the document constructor but with a chosen parser class; as there, the document is
     * assigned before getContext reads the pool.
     */
    public XMLSAXParser(String theParserClassName,
                        XMLDocument theXMLDocument) {
        this(theParserClassName);
        mXmlDocument = theXMLDocument;
        //Set the context
        getContext();
    }

    /**
     * Loads the shared tables and debug flag from the ContextPool entries stored for mXmlDocument
     * under keys 200, 201, 202 and 203. It must run before parsing, because endDocument and the
     * end-tag handling read mNamespaces and mXPATHContexts.
     */
    public void getContext() {
        // The shared tables and the debug flag are kept in the context pool of the XML document
        mDocuments     = (Hashtable) ContextPool.getContext(mXmlDocument, 200);
        mNamespaces    = (Hashtable) ContextPool.getContext(mXmlDocument, 202);
        mXPATHContexts = (Hashtable) ContextPool.getContext(mXmlDocument, 201);
		// The value is cast to Boolean and unboxed into a boolean, so the pool must hold a
		// non-null Boolean under this key.
		mDebugMode     = (Boolean)    ContextPool.getContext(mXmlDocument, 203);
    }

    /**
     * No doctype is set into the parser.
     */
    private void setDoctype() {
    }

    /**
     * This method parses the XML and generates the XML Objects out of it and then finally
     * calls buildXSL on XMLDocumentCompoent that will then build the XSL
     *
     */
    public Stack parseXML(File theFile) throws Exception {
        try {
            // Opens the file as characters with the platform default charset and hands it to the
            // Reader overload; the reader is closed here only when parsing returns normally.
            FileReader fr = new FileReader(theFile);
            parseXML(fr);
            fr.close();
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            throw e;
        }

        // After the parse the stack still holds the components that end tags push back or leave in
        // place, such as the document, root element and element components.
        return mBuffer;

    }

    /**
     * This method parses the XML and generates the XML Objects out of it and then finally
     * calls buildXSL on XMLDocumentCompoent that will then build the XSL
     *
     */
    public Stack parseXML(String theFileName) throws Exception {
        try {
            // Opens the file as raw bytes, so the SAX parser decides the encoding from the XML
            // itself, then delegates to the InputStream overload and closes the stream after a
            // successful parse.
            FileInputStream fr = new FileInputStream(theFileName);
            parseXML(fr);
            fr.close();
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            throw e;
        }

        return mBuffer;
    }

    /**
     * This method parses the XML and generates the XML Objects out of it and then finally
     * calls buildXSL on XMLDocumentCompoent that will then build the XSL
     *
     */
    public Stack parseXML(InputStream theInputStream) throws Exception {
        try {
          // Parses are serialized on the class because nestingCounter is static and would be
          // corrupted by two parses running at once.
          synchronized (XMLSAXParser.class) {
	      if (mDebugTimestamp != null) {
	        // Parsing reads the stream returned by Logger.logFile, and that stream is closed here;
	        // in the other branch the caller's stream is left open for the caller to close.
	        InputStream theNewInputStream = Logger.logFile(theInputStream, mDebugTimestamp);
            parser.parse(theNewInputStream);
            theNewInputStream.close();
          }
          else {
			parser.parse(theInputStream);
          }
          }
        } catch (Exception e) {
            throw e;
        }

        return mBuffer;
    }

    /**
     * This method parses the XML and generates the XML Objects out of it and then finally
     * calls buildXSL on XMLDocumentCompoent that will then build the XSL
     *
     */
    public Stack parseXML(Reader theReader) throws Exception {
        try {
          synchronized (XMLSAXParser.class) {
	      if (mDebugTimestamp != null) {
	        // The caller's reader is replaced by the one returned from Logger.logFile, and that
	        // one is closed after parsing; without a timestamp the reader is parsed and left open.
	        theReader = Logger.logFile(theReader, mDebugTimestamp);
            parser.parse(theReader);
            theReader.close();
          }
          else {
			parser.parse(theReader);
          }
          }
        } catch (Exception e) {
            throw e;
        }

        return mBuffer;
    }

    /**
     * Only affects parses started after this call; passing null turns the logging route off again.
     */
    public void setDebugTimestamp(String theTimestamp) {
      mDebugTimestamp = theTimestamp;
    }

    public void startDocument() {
        // Resets the level for each document so a count left over from an earlier parse cannot
        // carry into this one.
        nestingCounter = -1;
        System.out.println("<--------- StartDocument --------->");
    }

    /**
     * Declares each collected namespace on the output root: an entry with key p and value u
     * becomes the attribute xmlns:p="u". The output document must already have a document element
     * by now.
     */
    public void endDocument() throws SAXException {
		Enumeration e = mNamespaces.keys();
		String key;
		Element eNode=mXmlDocument.getDocumentElement();
		//set namespace info to xslt output
		while (e != null && e.hasMoreElements()) {
			key = (String)e.nextElement();
			eNode.setAttribute("xmlns:" + key, (String) mNamespaces.get(key));
		}

        System.out.println("<--------- EndDocument --------->");
    }

    public void startElement(String theName, AttributeList theAttributes) throws SAXException {
        // the parser reuses its attribute list, and components keep theirs: hand on a copy
        parseXMLContents(theName, new org.xml.sax.helpers.AttributeListImpl(theAttributes));
    }

    public void endElement(String theName) throws SAXException {
        // End tags are dispatched by name alone, through the same TYPE_MAP lookup used for start
        // tags.
        endParseXMLContents(theName);
    }

    /**
     * Receives the PCDATA of the current component.
     */
    public void characters (char[] theCharArray, int theStart, int theLength) throws SAXException {
        // A fresh buffer per call means that when the parser splits one run of text across several
        // calls, each chunk is passed on separately.
        mValueBuffer = new StringBuffer();
        String lTempS = new String(theCharArray, theStart, theLength);
        if (lTempS != null)
            mValueBuffer.append(lTempS);

        // Text is stored on whatever component is currently on top of the stack.
        parseContents(mValueBuffer);
    }

    /**
     * Creates the component for a start tag and pushes it. Most components take the current
     * nesting level; root and element tags open a new level, and a source tag replaces the
     * component on top.
     */
    public void parseXMLContents(String theXMLToken, AttributeList theAttributes) {
        System.out.println(theXMLToken);
        XMLComponent oXMLComponent = null;
        // An element name missing from TYPE_MAP yields null and fails on intValue, so every tag in
        // a template must be mapped.
        int lXMLType = ((Integer)XMLMAPToken.TYPE_MAP.get(theXMLToken)).intValue();
        switch (lXMLType) {
            case DOCUMENT:
                oXMLComponent = new XMLDocumentComponent(theAttributes, XMLComponent.TYPE_DOCUMENT_PARAM, theXMLToken);
                // The document component is built as soon as its tag opens, and built a second
                // time when its end tag arrives.
                oXMLComponent.buildXSL(mXmlDocument);
                mBuffer.push(oXMLComponent);
                break;
            case MAPPING:
                XMLMappingComponent lXMLMappingComponent = new XMLMappingComponent(theAttributes,
                                                                                   XMLComponent.TYPE_MAPPING,
                                                                                   nestingCounter);
                // Post-increment, so the mapping's level is the counter before the step: right
                // after startDocument the counter is -1, the mapping gets level -1 and the counter
                // moves to 0.
                lXMLMappingComponent.setLevel(nestingCounter ++);
                lXMLMappingComponent.buildXSL(mXmlDocument);
                mBuffer.push(lXMLMappingComponent);
                break;
            case ROOT_ELEMENT:
                // root element opens a new nesting level
                oXMLComponent = new XMLElementComponent(theAttributes, XMLComponent.TYPE_ROOT, ++nestingCounter);
                ((XMLElementComponent)oXMLComponent).setIsRootElement(true);
                mBuffer.push(oXMLComponent);
                break;
            case ELEMENT_NAME:
                // Name, value and attribute components start without attributes; their content
                // comes later from text or from a nested child attached at its end tag.
                mBuffer.push(new XMLElementNameComponent(null, XMLComponent.TYPE_ELEMENT_NAME, nestingCounter));
                break;
            case ELEMENT_VALUE:
                mBuffer.push(new XMLElementValueComponent(null, XMLComponent.TYPE_ELEMENT_VALUE, nestingCounter));
                break;
            case ATTRIBUTE:
                mBuffer.push(new XMLAttributeComponent(null, XMLComponent.TYPE_ATTRIBUTE, nestingCounter));
                break;
            case ATTRIBUTE_NAME:
                mBuffer.push(new XMLAttributeNameComponent(null, XMLComponent.TYPE_ATTRIBUTE_NAME, nestingCounter));
                break;
            case ATTRIBUTE_VALUE:
                mBuffer.push(new XMLAttributeValueComponent(null, XMLComponent.TYPE_ATTRIBUTE_VALUE, nestingCounter));
                break;
            case SOURCE_ELEMENT:
        	//ElementComponent will share the Mapping Level
                oXMLComponent = new XMLElementComponent(theAttributes, XMLComponent.TYPE_SOURCE_ELEMENT, nestingCounter);
                mBuffer.push(oXMLComponent);
                break;
            case CONSTANT:
                // Starts with an empty string; the text inside the tag fills it through
                // parseContents.
                oXMLComponent = new XMLConstantComponent("", XMLComponent.TYPE_CONSTANT, nestingCounter);
                mBuffer.push(oXMLComponent);
                break;
            case FUNCTION:
                oXMLComponent = new XMLFunctionComponent(theAttributes, XMLComponent.TYPE_FUNCTION, nestingCounter, 0);
                mBuffer.push(oXMLComponent);
                break;
            case FUNCTION_PARAM:
                oXMLComponent = new XMLFunctionParamComponent(theAttributes, XMLComponent.TYPE_FUNCTION_PARAM, nestingCounter);
                mBuffer.push(oXMLComponent);
                break;
            case ENUM:
                oXMLComponent = new XMLEnumerationComponent(theAttributes, XMLComponent.TYPE_ENUMERATION, nestingCounter);
                mBuffer.push(oXMLComponent);
                break;
            case ENUM_VALUE:
                oXMLComponent = new XMLEnumerationValueComponent(theAttributes, XMLComponent.TYPE_ENUMERATION_VALUE, nestingCounter);
                mBuffer.push(oXMLComponent);
                break;
            case SOURCE:
                // replace the top component by a source built from its attributes
                oXMLComponent = (XMLComponent)mBuffer.pop();
                // The source tag's own attributes are not used; the component on top must return
                // an AttributeList from getComponent. No end case exists for this tag, so the
                // replacement stays on the stack until the enclosing tag's end pops it.
                oXMLComponent = new XMLSourceComponent((AttributeList)oXMLComponent.getComponent(), XMLComponent.TYPE_SOURCE, nestingCounter);
                mBuffer.push(oXMLComponent);
                break;
            case NAMESPACE:
                // Takes no nesting level; its end tag adds it to the element component just below
                // it.
                XMLComponent nsElement  = new XMLNamespaceComponent(theAttributes, XMLComponent.TYPE_NAMESPACE);
				mBuffer.push(nsElement);
                break;
            case ELEMENT:
                //Work on the parent to build the XSL first and then create a sub-component
                oXMLComponent = (XMLComponent)mBuffer.peek();
                // Only element and root parents are built here; other component types are built
                // when their own end tag pops them.
                int lComponentType = oXMLComponent.getType();
				if (lComponentType == XMLComponent.TYPE_ELEMENT ||
                    lComponentType == XMLComponent.TYPE_ROOT)
                    oXMLComponent.buildXSL(mXmlDocument);

                // Pre-increment puts the child one level below its parent: a parent at level 1
                // gives a child at level 2, and the matching end tag steps back to 1.
                oXMLComponent = new XMLElementComponent(theAttributes, XMLComponent.TYPE_ELEMENT, ++nestingCounter);
                mBuffer.push(oXMLComponent);
                break;
            case BASE_NODE :
                // Created at the enclosing element's level, which becomes its key in
                // mXPATHContexts when it ends.
                oXMLComponent = new XMLBaseNodeComponent(theAttributes, XMLComponent.TYPE_BASE_NODE, nestingCounter);
                mBuffer.push(oXMLComponent);
        }
    }

    /**
     * Seven component types accept text; elements, attributes, functions and the others ignore it.
     * A component must be on the stack, since peek on an empty Stack throws.
     */
    public void parseContents(StringBuffer theStringBuffer) {
        XMLComponent lXMLComponent = (XMLComponent)mBuffer.peek();
        int lType = lXMLComponent.getType();
    	String cString = theStringBuffer.toString();

        switch (lType) {
            case XMLComponent.TYPE_CONSTANT:
                ((XMLComponent)mBuffer.peek()).setComponentString(theStringBuffer.toString());
                break;
            case XMLComponent.TYPE_SOURCE:
                ((XMLComponent)mBuffer.peek()).setComponentString(theStringBuffer.toString());
                break;
            case XMLComponent.TYPE_ENUMERATION_VALUE:
                ((XMLEnumerationValueComponent)mBuffer.peek()).setComponentString(theStringBuffer.toString());
                break;
            case XMLComponent.TYPE_NAMESPACE:
                ((XMLNamespaceComponent)mBuffer.peek()).setComponentString(theStringBuffer.toString());
                break;
            case XMLComponent.TYPE_ATTRIBUTE_NAME:
                ((XMLAttributeNameComponent)mBuffer.peek()).setComponentString(theStringBuffer.toString());
                break;
            case XMLComponent.TYPE_ATTRIBUTE_VALUE:
                ((XMLAttributeValueComponent)mBuffer.peek()).setComponentString(theStringBuffer.toString());
                break;
            case XMLComponent.TYPE_BASE_NODE:
                ((XMLBaseNodeComponent)mBuffer.peek()).setComponentString(theStringBuffer.toString());
               break;
        }
    }

    /**
     * Mostly pops the finished component, builds its XSL and attaches it to the new top according
     * to that top's type. The casts fix the allowed nesting, so a child under the wrong kind of
     * parent raises ClassCastException.
     */
    public void endParseXMLContents(String theXMLToken) {
        XMLComponent oXMLComponent = null;
        int lXMLType = ((Integer)XMLMAPToken.TYPE_MAP.get(theXMLToken)).intValue();
        switch (lXMLType) {
            case ENUM_VALUE:
                oXMLComponent = (XMLEnumerationValueComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLEnumerationComponent)mBuffer.peek()).addEnumerationValue((XMLEnumerationValueComponent)oXMLComponent);
                break;
            case ENUM:
                oXMLComponent = (XMLComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                // The enumeration is attached only when a source is below it; under any other
                // parent it is built and then no longer referenced.
                if (((XMLComponent)mBuffer.peek()).getType() == XMLComponent.TYPE_SOURCE)
                    ((XMLSourceComponent)mBuffer.peek()).addEnumeration((XMLEnumerationComponent)oXMLComponent);
                break;
            case FUNCTION:
                oXMLComponent = (XMLFunctionComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                // The function is handed to a parent that is an attribute value, attribute name,
                // element name or element value; under any other parent it is only built.
                XMLComponent lParentXMLComponent = (XMLComponent)mBuffer.peek();
                int lParentComponentType = lParentXMLComponent.getType();
                if (lParentComponentType == XMLComponent.TYPE_ATTRIBUTE_VALUE)
                    ((XMLAttributeValueComponent)lParentXMLComponent).setSource(oXMLComponent);
                else if (lParentComponentType == XMLComponent.TYPE_ATTRIBUTE_NAME) {
                    ((XMLAttributeNameComponent)lParentXMLComponent).setSource(oXMLComponent);
                }
                else if (lParentComponentType == XMLComponent.TYPE_ELEMENT_NAME) {
                    ((XMLElementNameComponent)lParentXMLComponent).setSource(oXMLComponent);
                }
                else if (lParentComponentType == XMLComponent.TYPE_ELEMENT_VALUE) {
                    ((XMLElementValueComponent)lParentXMLComponent).setSource(oXMLComponent);
                }
                break;
            case FUNCTION_PARAM:
                // add the finished param to the function below it
                oXMLComponent = (XMLFunctionParamComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                // Popping and re-pushing the function leaves it on top just as a peek would; the
                // component below a parameter must be a function.
                XMLFunctionComponent lFunctionComponent = (XMLFunctionComponent)mBuffer.pop();
                lFunctionComponent.addParam((XMLFunctionParamComponent)oXMLComponent);
                mBuffer.push(lFunctionComponent);
                break;
            case SOURCE_ELEMENT:
            case CONSTANT:
                //At this point we have found that we have a contant and add it to the parent component
                oXMLComponent = (XMLComponent)mBuffer.pop();
                // The popped component is a source when a source tag replaced the element, or a
                // constant; a source element with no source child keeps its own type and is
                // attached without being built.
                int lCompType = oXMLComponent.getType();
                if (lCompType == XMLComponent.TYPE_SOURCE)
                    ((XMLSourceComponent)oXMLComponent).buildXSL(mXmlDocument);
                else if (lCompType == XMLComponent.TYPE_CONSTANT)
                    ((XMLConstantComponent)oXMLComponent).buildXSL(mXmlDocument);
                // Five parent types take the value as their source; with any other parent it is
                // built but not attached.
                XMLComponent lRequestorComponent = (XMLComponent)mBuffer.peek();
                int lRequestorType = lRequestorComponent.getType();
                if (lRequestorType == XMLComponent.TYPE_FUNCTION_PARAM) {
                    //This is a param constant and need to add it sub-component
                    ((XMLFunctionParamComponent)lRequestorComponent).setSource(oXMLComponent);
                }
                else if (lRequestorType == XMLComponent.TYPE_ATTRIBUTE_VALUE) {
                    //This is a parmList value and need to add it sub-component
                    ((XMLAttributeValueComponent)lRequestorComponent)
                                   .setSource(oXMLComponent);
                }
                else if (lRequestorType == XMLComponent.TYPE_ATTRIBUTE_NAME) {
                    ((XMLAttributeNameComponent)lRequestorComponent)
                                   .setSource(oXMLComponent);
                }
                else if (lRequestorType == XMLComponent.TYPE_ELEMENT_NAME) {
                    ((XMLElementNameComponent)lRequestorComponent)
                                  .setSource(oXMLComponent);
                }
                else if (lRequestorType == XMLComponent.TYPE_ELEMENT_VALUE) {
                    ((XMLElementValueComponent)lRequestorComponent)
                                  .setSource(oXMLComponent);
                }
            break;
            case NAMESPACE:
                //Namespace needs to be at the top
                oXMLComponent = (XMLNamespaceComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLElementComponent)mBuffer.peek())
                    .addNamespace((XMLNamespaceComponent)oXMLComponent);
                break;
            case ROOT_ELEMENT:
                // The root is built only after all its children have been attached, flagged as
                // root again, and pushed back so it stays on the stack.
                oXMLComponent = (XMLElementComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLElementComponent)oXMLComponent).setIsRootElement(true);
                mBuffer.push(oXMLComponent);
                break;
            case ELEMENT_NAME:
                oXMLComponent = (XMLElementNameComponent)mBuffer.pop();
                // Built first, then handed to the element component below it as that element's
                // name.
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLElementComponent)mBuffer.peek())
                    .setElementName((XMLElementNameComponent)oXMLComponent);
                break;
            case ATTRIBUTE_NAME:
                oXMLComponent = (XMLAttributeNameComponent)mBuffer.pop();
                // Attribute names and values are attached to the attribute component directly
                // below them.
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLAttributeComponent)mBuffer.peek())
                    .setAttributeName((XMLAttributeNameComponent)oXMLComponent);
                break;
            case ATTRIBUTE_VALUE:
                oXMLComponent = (XMLAttributeValueComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLAttributeComponent)mBuffer.peek())
                    .setAttributeValue((XMLAttributeValueComponent)oXMLComponent);
                break;
            case ELEMENT_VALUE:
                oXMLComponent = (XMLElementValueComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLElementComponent)mBuffer.peek())
                    .setElementValue((XMLElementValueComponent)oXMLComponent);
                break;
            case ATTRIBUTE:
                oXMLComponent = (XMLAttributeComponent)mBuffer.pop();
                // The finished attribute is added to the element component below it.
                oXMLComponent.buildXSL(mXmlDocument);
                ((XMLElementComponent)mBuffer.peek())
                    .addAttribute((XMLAttributeComponent)oXMLComponent);
                break;
            case DOCUMENT:
                // Built again at close and pushed back, so the document component remains in the
                // returned stack.
                oXMLComponent = (XMLDocumentComponent)mBuffer.pop();
                oXMLComponent.buildXSL(mXmlDocument);
                mBuffer.push(oXMLComponent);
                break;
            case ELEMENT:
                 //Remove the components XPATH if there is one
                XMLElementComponent lElementComponent = (XMLElementComponent)mBuffer.peek();
                // Uses the same Integer level key that a base node registers under, then closes
                // the level opened by the start tag; the element component itself stays on the
                // stack.
                mXPATHContexts.remove(new Integer(nestingCounter));
                --nestingCounter;
                break;
           case BASE_NODE:
                // The base node is popped and stored under its level, where it stays until the
                // element at that level ends; a later base node at the same level replaces it.
                XMLBaseNodeComponent lBaseNodeComponent = (XMLBaseNodeComponent)mBuffer.pop();
                mXPATHContexts.put(new Integer(lBaseNodeComponent.getLevel())
                                  , lBaseNodeComponent);

        }
    }

    /**
     * Parses the file named by the first argument with the default parser and log level 1.
     */
    public static void main(String [] arg) throws Exception {
        Logger.setLevel(1);
        XMLSAXParser p = new XMLSAXParser("");
        p.parseXML(arg[0]);
	}
}
