/*
 * Builds an XFDF XML document in memory: an xfdf root holding a fields element, which holds field
 * elements, each with one or more value children. Fields are added one at a time through append,
 * where the add mode decides what happens when the name already exists. They can also be added in
 * bulk by running input XML through the stylesheet given to setStylesheet and attaching the result
 * under fields, so a stylesheet must be set before appendXML. The result can be read back as a
 * string, a reader, a UTF-8 stream or the DOM itself. All parsing goes through createParser, which
 * resolves every external entity to empty input.
 */
package oracle.xdo.template.pdf.xfdf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * XFDFObject.java This file creates an XFDF
 */

public class XFDFObject 
{
    /** XDFD element options */
    protected static final int ADD_OVERRIDE = 0;
    /**
     * Modes used by append when a field with the name already exists: override (0) replaces its
     * values, append adds another value, ignore creates a second field with the same name, and
     * discard leaves the existing field as it is.
     */
    protected static final int ADD_APPEND = 1;
    protected static final int ADD_IGNORE = 2;
    protected static final int ADD_DISCARD = 3;

    /** XFDF Namespace */
    protected static final String XFDF_NAMESPACE = "http://ns.adobe.com/xfdf/";

    /** Internal XMLDocument to hold the XFDF Document */
    private XMLDocument mXFDFDocument;
    /**
     * The fields element; every field created by append and every fragment from appendXML is
     * attached directly under it.
     */
    private XMLElement mRoot;
    private int mAddOption = ADD_OVERRIDE;

    /** XFDF stylesheet */

    private XSLProcessor mProcessor;
    private XSLStylesheet mStylesheet;
    /**
     * Base URL handed to each XSLStylesheet as it is built; it is set in initXSLProcessor, so it
     * stays null if building the URL fails.
     */
    private URL mRef;

    public XFDFObject() 
    {
        // The document and mRoot must exist before append or appendXML can attach anything.
        initXFDFDocument ();
        initXSLProcessor ();
    }

    public XFDFObject( Hashtable fieldInfo )
    {
        XFDFGenerator gen = new XFDFGenerator(fieldInfo);
        mXFDFDocument = gen.generateXFDF();
        // The first fields element in the generated document becomes the parent for all later
        // appends.
        mRoot = (XMLElement) mXFDFDocument.getElementsByTagName("fields").item(0);

        initXSLProcessor();
    }

    public void append (String pName, String pValue) 
    {
        append (pName, pValue, mAddOption );
    }

    /**
     * Creates an XFDF field
     */

    protected void append (String pName,
                           String pValue,
                           int pMode) 
    {
        // Only direct field children of mRoot are searched, so a field nested under another field
        // is never matched by name.
        XMLElement element = findField (mRoot, pName);

        // With no match, or in ignore mode, a new field is made with one value. For an existing
        // field "a" holding value "1" and new value "2": override leaves only "2", append leaves
        // "1" and "2", and discard leaves "1".
        if ((element == null) ||
            (pMode == ADD_IGNORE))
        {
            addValue (addField (mRoot, pName), pValue);
        }
        else if (pMode != ADD_DISCARD)
        {
            if (pMode == ADD_OVERRIDE)
                removeValue (element);
            addValue (element, pValue);
        }
    }

    protected int getAddOption () 
    {
        return mAddOption;
    }

    protected void setAddOption (int pAddOption) 
    {
        mAddOption = pAddOption;
    }

    public void setStylesheet (String pXSLString) 
    {
        try 
        {
          // The string is parsed first; parse or stylesheet errors are only logged, and the
          // previous stylesheet stays in place.
          setStylesheet (getXMLDocument(pXSLString));
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    public void setStylesheet (InputStream pIn) 
      throws XSLException 
    {
        try 
        {
          DOMParser parser = createParser();
          parser.parse(pIn);
          // Failures are logged rather than rethrown, so callers see no exception and mStylesheet
          // keeps its previous value.
          mStylesheet = new XSLStylesheet(parser.getDocument(), mRef);
        }
        catch (XSLException e)
        {
            Logger.log(e);
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    public void setStylesheet (XMLDocument pXSLDoc) 
    {
        try 
        {
            mStylesheet = new XSLStylesheet(pXSLDoc, mRef);
        }
        catch (XSLException e)
        {
            Logger.log(e);
        }
    }

    public void appendXML (InputStream pXMLInputStream) 
    {
       DOMParser parser = createParser();

       try 
       {
           parser.showWarnings(true);
           // The caller's stream is not closed here; the File overload closes its own stream in
           // its finally block.
           parser.parse( new BufferedInputStream(pXMLInputStream));
           appendXML( parser.getDocument() );
       }
       catch (Exception e) 
       {
           Logger.log(this, e, 4);
       }

    }

    public void appendXML (File pXMLFile) 
    {
        FileInputStream fis = null;
        try 
        {
            fis = new FileInputStream (pXMLFile);
            appendXML (fis);
        }
        catch (Exception e)
        {
            Logger.log(this, e, 4);
        }
        finally
        {
            if(fis != null) {
                try {fis.close();} catch(IOException ioe) {}
            }
        }
    }

    public void appendXML (String pXMLString) 
    {
        appendXML (getXMLDocument (pXMLString));
    }

    public void appendXML (XMLDocument pDoc) 
    {
        try 
        {
            // The current stylesheet transforms the input, and the nodes of the resulting fragment
            // are moved under fields, next to any fields added by append.
            XMLDocumentFragment fragment = mProcessor.processXSL (mStylesheet, pDoc);
            mRoot.appendChild (fragment);
        }
        catch (XSLException e)
        {
            Logger.log(this, e, 4);
        }
    }

    /**
     * Helper Methods
     */

    public Reader toReader () 
    {
        // The reader holds a snapshot of the document at call time; appends made later do not show
        // up in it.
        BufferedReader reader = new BufferedReader (new StringReader (toString()));
        return reader;
    }

    public InputStream toInputStream () 
    {
        try 
        {
            // The text is encoded as UTF-8 to match the encoding declared in initXFDFDocument; any
            // failure yields null instead of a stream.
            BufferedInputStream in = new BufferedInputStream (new ByteArrayInputStream(toString().getBytes("UTF-8")));
            return in;
        }
        catch (Exception e)
        {
            return (InputStream) null;
        }
    }

    public String toString () 
    {
        StringWriter swriter = new StringWriter ();
        PrintWriter writer = new PrintWriter (swriter);
        
        try 
        {
            // An IOException while printing is logged, and whatever text was written before it is
            // still returned.
            mXFDFDocument.print (writer);
        }
        catch (IOException e)
        {
            Logger.log(e);
        }

        writer.flush();
        return swriter.toString();
    }

    public XMLDocument toXMLDocument () 
    {
        return mXFDFDocument;
    }

    /**
     * Initialization Methods
     */

    private void initXSLProcessor () 
    {
        mProcessor = new XSLProcessor();

        try 
        {
            // The try also covers creating the base URL, so a failure here is logged and leaves
            // mRef null.
            mProcessor.showWarnings(true);
            // base reference for stylesheets
            mRef = new URL ("http://xfdf.example/base.xsl");
        } 
        catch (Exception e)
        {
          Logger.log(e);
        }
    }

    private void initXFDFDocument () 
    {
        mXFDFDocument = new XMLDocument ();
        mXFDFDocument.setEncoding ("UTF-8");
        mXFDFDocument.setVersion ("1.0");

        XMLElement xfdfElement =
          (XMLElement)mXFDFDocument.createElement("xfdf");
        // The namespace is set as a plain xmlns attribute; xml:space="preserve" tells readers to
        // keep the whitespace inside values.
        xfdfElement.setAttribute ("xmlns", XFDF_NAMESPACE);
        xfdfElement.setAttribute ("xml:space", "preserve");

        mXFDFDocument.appendChild (xfdfElement);
        mRoot =
          (XMLElement)mXFDFDocument.createElement("fields");

        xfdfElement.appendChild (mRoot);
    }

    private static XMLElement findField (XMLElement pParent, 
                                       String pName) 
    {
           // Scans direct field children in document order and returns the first one whose name
           // attribute equals pName, or null if none matches.
           NodeList nl = pParent.getChildrenByTagName("field");
           Node n = null;
           XMLElement element = null;
           if(nl != null){
               for(int i=0;i<nl.getLength();i++){
                   if(nl.item(i).getAttributes() != null){
                       n = nl.item(i).getAttributes().getNamedItem("name");
                       if(n!=null && n.getNodeValue().equals(pName)){
                           element = (XMLElement)nl.item(i);
                           break;
                       }
                       n = null;
                   }

               }
           }
           return element;
    }

    private XMLElement setField (XMLElement pParent, String pName) 
    {
        XMLElement element = findField (pParent, pName);

        // Find-or-create, so repeated calls with one name return the same element.
        if (element == null)
            element = addField (pParent, pName);
        return element;
    }

    private XMLElement addField (XMLElement pParent,
                                String pName)
    {
        XMLElement element = (XMLElement)mXFDFDocument.createElement("field");
        element.setAttribute("name", pName);
        pParent.appendChild (element);

        return element;
    }

    private XMLElement addValue (XMLElement pParent, String pName) 
    {
        // Returns the parent field rather than the new value element, so callers can keep adding
        // values to the same field.
        XMLElement element = (XMLElement)mXFDFDocument.createElement("value");
        element.appendChild (new XMLText(pName));
        pParent.appendChild (element);

        return pParent;
    }

    private XMLElement setValue (XMLElement pParent, String pName) 
    {   
        // Drops every existing value before adding the new one, leaving the field with exactly one
        // value.
        removeValue (pParent);
        return addValue (pParent, pName);
    }

    private static XMLElement removeChildren (XMLElement pParent) 
    {
        NodeList nl = pParent.getChildNodes();
        int num = nl.getLength();

        for (int i = 0; i < num; i++)
            pParent.removeChild (nl.item(i));

        return pParent;
    }

    private static XMLElement removeValue (XMLElement pParent) 
    {
        NodeList nl = pParent.getChildNodes();
        int num = nl.getLength();

        // Walks backwards because the child list is live; removing item i only shifts nodes
        // already visited. Children not named value are kept.
        for (int i = num - 1; i >= 0; i--)
             if(nl.item(i).getNodeName().equals("value"))
                pParent.removeChild (nl.item(i));

        return pParent;
    }

    private static DOMParser createParser ()
    {
        DOMParser parser = new DOMParser ();
        // Every external entity or DTD referenced by the input resolves to empty text, so nothing
        // outside the input is fetched while parsing.
        parser.setEntityResolver (new EntityResolver ()
        {
            public InputSource resolveEntity (String publicId, String systemId)
            {
                return new InputSource (new StringReader (""));
            }
        });
        return parser;
    }

    private static XMLDocument getXMLDocument (String pXMLString) 
    {
        DOMParser parser = createParser ();

        try 
        {
            parser.showWarnings (true);
            parser.parse (new StringReader (pXMLString));
        }
        catch (Exception e)
        {
            Logger.log(e);
        }

        // A parse failure is only logged, and the parser's document is returned either way.
        return parser.getDocument();
    }
}
