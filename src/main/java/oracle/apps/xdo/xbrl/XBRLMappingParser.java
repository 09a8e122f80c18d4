package oracle.apps.xdo.xbrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Stack;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.apps.xdo.xbrl.component.XMLComponent;
import oracle.apps.xdo.xbrl.component.XMLElementComponent;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * description: This class is a parser for XML format mapping info
 *
 * This class generates a XSL stylesheet from the XMLMapping file.
 *
 * The XSL structure looks something like this:
 *
 *  <xsl:template match="/">
 *   <xsl:element name="GL-CORP:Contract-Body">
 *    <xsl:attribute name="GL-CORP:Id">
 *     <xsl:value-of select="CONTRACT/@ID" />
 *    </xsl:attribute>
 *    <xsl:attribute version="3.0" not = "true" name="GL-CORP:Schema">http://xbrl.us/gl/details/2007-11-01/GL-CORP-[BeneficialOwnershipChanges]-2008-02-15.xsd#xpointer(//*[@id%3D%27entry-point-EL_GL-CORP_Contract-Body%27]/ancestor::xs:schema[1])</xsl:attribute>
 *       ......
 *      <xsl:element name="GL-CORP:Contract-Name">
 *       <xsl:value-of select="CONTRACT/TITLE" />
 *      </xsl:element>
 *      <xsl:element name="GL-CORP:Award-Agreement-Type">
 *       <xsl:choose>
 *        <xsl:when test="CONTRACT/@ST='S'">
 *         <xsl:value-of select="&apos;Other&apos;" />
 *        </xsl:when>
 *        <xsl:otherwise>
 *         <xsl:value-of select="&apos;Other&apos;" />
 *        </xsl:otherwise>
 *       </xsl:choose>
 *      </xsl:element>
 *      <xsl:element name="GL-CORP:Plan">
 *       <xsl:element name="GL-CORP:Plan-Name">
 *        <xsl:value-of select="NAME" />
 *       </xsl:element>
 *       <xsl:element name="GL-CORP:Plan-ID">
 *        <xsl:value-of select="FORM/@CIK" />
 *       </xsl:element>
 *      </xsl:element>
 *      <xsl:element name="GL-CORP:Plan-Action">
 *       <xsl:choose>
 *        <xsl:when test="NVM['nvm13a16Transaction']='nvm13a16PartialInterest'">
 *         <xsl:value-of select="&apos;Cancellation&apos;" />
 *        </xsl:when>
 *        <xsl:when test="NVM['nvm13a16Transaction']='nvm13a16PartialLoan'">
 *         <xsl:value-of select="&apos;Cancellation&apos;" />
 *        </xsl:when>
 *        <xsl:otherwise>
 *         <xsl:value-of select="&apos;Grant&apos;" />
 *        </xsl:otherwise>
 *       </xsl:choose>
 *      </xsl:element>
 *      <xsl:element name="GL-CORP:Terms-Of-Award" />
 *     </xsl:element>
 *    </xsl:element>
 *   </xsl:template>
 * 
 */

public class XBRLMappingParser
  implements XMLMappingTokenTypes
{

  public static final String RCS_ID =
    "$Header$";
  /** recorded as part of RCS_ID to prove this file is loaded in the VM and identify version**/
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl");

  private InputStream mXMLMappingFile;
  private OutputStream mXSLMappingFile;
  private XMLDocument mXMLDocument;
  private Element _xslTemplate;
  private Stack _componentStack;
  private String mParserName;

  public XBRLMappingParser()
  {
  }

  /**
   *
   * @param parserName
   */
  public XBRLMappingParser(String parserName)
  {
    this();
    mParserName = parserName;
  }
  
  /**
   * Geneates a XSL from the XML mapping inputstream.
   *
   * @param XMLMappingFile
   * @param XSLMappingFile
   */
  public void generateXSL(InputStream XMLMappingFile,
                          OutputStream XSLMappingFile)
  {

    XMLSAXParser xmlParser = null;

    mXMLDocument = new XMLDocument();
    
    // These context tables are keyed on this document, so each generateXSL call registers a fresh
    // set for its new document.
    ContextPool.addContext(mXMLDocument, XML_DOCUMENTS, new Hashtable(10));
    ContextPool.addContext(mXMLDocument, XML_XPATH_CONTEXTS, new Hashtable(10));    
    ContextPool.addContext(mXMLDocument, XML_DOCUMENT_NAMESPACES, new Hashtable(10)); 
    ContextPool.addContext(mXMLDocument, DEBUG_MODE, new Boolean(false));
        
    // An empty parser name is treated the same as null and uses the default parser.
    if (mParserName != null && mParserName.length()>0)
      xmlParser = new XMLSAXParser(mParserName, mXMLDocument);
    else
      xmlParser = new XMLSAXParser(mXMLDocument);
    
    try
    {
      // Buid the parse tree
      _componentStack = xmlParser.parseXML(XMLMappingFile);

      buildXSL(_componentStack);

      // Generate the XSL from the parse structure passed in
      PrintWriter out = new PrintWriter(XSLMappingFile);
      getXMLDocument().print(out);
      out.flush();

    }
    catch (XMLMappingException ex)
    {
      ex.printStackTrace(System.out);
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace(System.out);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.out);
    }

  }
  
  
  /**
   * This parses the components pushed onto the Stack and builds the required 
   * XSL.
   * 
   * - Pop the root element off the stack
   * - Append it to the XML document
   * - From then on the remaining elements are appended to the previous 
   *    element if their level is 1 higher (its a parent child relationship), 
   *    or appended to the Element2 elements parent otherwise - or to the 
   *    grand parent etc. We iterate back up the tree to find the right parent 
   * 
   * @param componentStack
   * @throws XMLMappingException
   */
  private void buildXSL(Stack componentStack)
    throws XMLMappingException
  {
    
    Element templateElement = null;
    XMLComponent element = null;
    Element currentParentElement = null;
    
    // Reverse the stack to build the XSL
    Stack componentXMLStack= reverseStack(componentStack);
    
    // Pop the first element off the stack
    XMLComponent rootNode = (XMLComponent)componentXMLStack.pop();
    // Set up the root nodes
    templateElement = rootNode.getElement();
    // Set up our pointers like so ...
    currentParentElement = templateElement;
    int prevLevel = rootNode.getLevel();
    
    // The level is compared with the previous component's level: deeper nests under the current
    // parent, shallower climbs the difference first, and equal appends beside it. Levels from 3
    // back to 1 climb two parents, then append one more level up.
    while (!componentXMLStack.isEmpty())
    {
      element = (XMLComponent)componentXMLStack.pop();
      
      Element xslElement = element.getElement();
      
      // XSL root element component type
      if (element.getType() == XMLComponent.TYPE_DOCUMENT_PARAM)
      {
        // TYPE_DOCUMENT_PARAM goes in front of the template as a sibling and does not change
        // currentParentElement. The template must already have a parent node here.
        templateElement.getParentNode().insertBefore(xslElement, templateElement);
        // Set up our pointers like so ...
        prevLevel = element.getLevel();
        continue;
      }
      
      // Check if its an error node
      if (element.isError())
      {
        // Wrap the element in a comment node - PULL OUT all the elements in 
        // this branch and include in this comment
        currentParentElement. appendChild(mXMLDocument.createComment(
                "ERROR:"+buildErrorXSL(element, componentXMLStack)));        
        continue;
      }

      // XSL template element component type
      if (element.getType() == XMLComponent.TYPE_ROOT)
      {
        // TYPE_ROOT always restarts from the template, whatever the previous level was.
        currentParentElement = appendElementXSL(xslElement, templateElement);
        // Set up our pointers like so ...
        prevLevel = element.getLevel();
        continue;
      }        
      
      // Update our tracking level
      if (element.getLevel() > prevLevel)
      {
        // Element is 1 level below - child of last node - becomes the new parent
        currentParentElement = appendElementXSL(xslElement, currentParentElement);
      }
      // The node is higher up in the hierarchy
      else if (element.getLevel() < prevLevel)
      {
        for (int i=0; i < (prevLevel-element.getLevel()); i++)
        {
          // Need to get the parent 
          currentParentElement = (Element)currentParentElement.getParentNode();
        }
        currentParentElement = appendElementXSL(xslElement, 
                           (Element)currentParentElement.getParentNode());
        
      }
      else
      {
        currentParentElement = appendElementXSL(xslElement, 
                           (Element)currentParentElement.getParentNode());
      }

      // Set up our pointers like so ...
      prevLevel = element.getLevel();
            
       
    }
    // The template is attached last, so insertBefore calls for TYPE_DOCUMENT_PARAM depend on a parent it
    // got earlier, not on this append.
    mXMLDocument.getDocumentElement().appendChild(templateElement);
  }

  /**
   * 
   * Adds the arg Element to the parent element specified as per the XSL DTD
   * based on the elements type. For <xsl:template/> the children are added;
   * any other element leaves the parent unchanged.
   * 
   * @param element
   * @param parentElement
   * @return
   */
  private Element appendElementXSL(Element element,  
                                        Element parentElement)
  {
    // A non-template element is not appended, and the parent comes back unchanged. For a template,
    // the last xsl:element child becomes the parent for later nodes.
    Element ret = parentElement;

    // See if the element is a Template element
    if (element.getTagName().equalsIgnoreCase( "xsl:template" ))
    {
      // In this case we dont need the parent xsl:template element at all - so 
      // iterate through the children moving them directly to the parentElement
      NodeList children = element.getChildNodes();
      int childrenCount = children.getLength();
      for (int i=0; i< childrenCount; i++)
      {
        // Always takes item(0), not item(i): each appendChild moves that child out of the
        // template's live NodeList, so the next one slides to index 0. The count is read once
        // before the loop because getLength() shrinks as children move.
        Element child = (Element)children.item(0);
        parentElement.appendChild( child );
        // If the tag is element - track it as its an ancestor of the subsequent nodes
        if (child.getTagName().equalsIgnoreCase("xsl:element"))
          ret = child;
      }
    }    
    
    return ret;
  }

  /**
   * 
   * Reverses the order of the items in the Stack so the root node of the XML 
   * hierarchy is first and the target node is last.
   * 
   * As we push items onto the stack starting from the parent node in the XML 
   * path and process in order the parent node will always be attached to the 
   * Document first, its children next etc. etc. down to the
   * target node at the end
   * 
   * 
   * @param inputStack
   * @return
   */
  private Stack reverseStack(Stack inputStack)
  {
    // Empties inputStack; the caller's stack is left drained.
    Stack outputStack = new Stack();
    
    while(!inputStack.isEmpty())
    {
      outputStack.push(inputStack.pop());
    }
    return outputStack;
  }

  /**
   * 
   * Extracts the xml strings from the stack of parser components and appends 
   * them to a string buffer to form a string detailing the error element and its 
   * children
   * 
   * @param originatingErrorNode
   * @param componentXMLStack
   * @return
   * @throws XMLMappingException
   */
  private String buildErrorXSL(XMLComponent originatingErrorNode,
                                          Stack componentXMLStack)
    throws XMLMappingException
  {

    int prevElementLevel = originatingErrorNode.getLevel();
    int currentElementLevel = prevElementLevel;
    
    StringBuffer outBuffer = new StringBuffer(100);
    String errorString = null;
    outBuffer.length();
    // The top error node is written with false and its descendants with true, so only they are
    // built for insertion inside it.
    errorString = ((XMLElementComponent)originatingErrorNode).getXMLSourceString(
          false);
    outBuffer.append(errorString);
     
    while(!componentXMLStack.isEmpty())
    {
      // Collection stops at the first component at or above the error node's level, so only that
      // node's subtree goes into the comment; the rest stays on the stack for buildXSL.
      if (((XMLComponent)componentXMLStack.peek()).getLevel() 
                                        <= originatingErrorNode.getLevel())
        break;
      
      currentElementLevel = ((XMLElementComponent)componentXMLStack.peek()).getLevel();
      
      // Each error child is inserted before the last "</element>" in the buffer, so it nests
      // inside the most recently written element.
      int insertLoc = outBuffer.toString().lastIndexOf("</element>");
      
      // Seach back up the string buffer from end for the last node at the 
      // parent level
      if (currentElementLevel < prevElementLevel)
        for (int i=0; i<(prevElementLevel - currentElementLevel); i++)
        {
          insertLoc = outBuffer.toString().lastIndexOf("</element>");
        }
        
      // Pick up the next element on the stack and add it into the error 
      // string at the right point
      errorString = ((XMLElementComponent)componentXMLStack.pop()).getXMLSourceString(
          true);
      outBuffer.insert(insertLoc, errorString);
      
      // Update the current level as the previous level before looping around 
      // again
      prevElementLevel = currentElementLevel;          
      
      
    }
    return outBuffer.toString();
  }

  /**
   * 
   * @return
   */
  private XMLDocument getXMLDocument()
  {
    return mXMLDocument;
  }

  /**
   * Gets an InputStream buffered to 1Mb
   *
   * @param aFileName the filename to read
   * @exception IOException thrown by FileInputStream
   * @return a buffered Inputstream
   */
  private static InputStream getInputStream(String aFileName)
    throws IOException
  {
    // A 0x100000 byte buffer is 1,048,576 bytes (1 MB).
    return new BufferedInputStream(new FileInputStream(aFileName), 0x100000);
  }

  /**
   * Gets an OutputStream buffered to 1Mb
   *
   * @param aFileName the filename to write to
   * @exception IOException thrown by FileOutputStream
   * @return a buffered OutputStream
   */
  private static OutputStream getOutputStream(String aFileName)
    throws IOException
  {
    return new BufferedOutputStream(new FileOutputStream(aFileName), 0x100000);
  }

  /**
   * Command line entry point.
   *
   * @param args list of arguments. args[0] = xml mapping file name.
   * args[1] = xsl mapping file name. With four arguments, args[1] = parser
   * name, args[2] = xml mapping file name, args[3] = xsl mapping file name.
   */
  public static void main(String[] args)
  {
    XBRLMappingParser mXBRLMappingParser = null;
    
    // Any other argument count exits quietly, doing nothing.
    if (args.length!=2 && args.length!=4) return;
    
    try 
    {
      // With four arguments, args[0] is ignored.
      if (args.length==4) // 1 = parser name 2-3 = input/output
        mXBRLMappingParser = new XBRLMappingParser(args[1]);
      else
        mXBRLMappingParser = new XBRLMappingParser();
      
      if (args.length==4) // 2-3 = input/output
        mXBRLMappingParser.generateXSL(getInputStream(args[2]), getOutputStream(args[3]));
      else // 0-1 = input/output
        mXBRLMappingParser.generateXSL(getInputStream(args[0]), getOutputStream(args[1]));

    }
    catch (Exception e)
    {
      e.printStackTrace(System.out);
    }
    
  }
  
}
