/*
 * Converts between the inline content of DOM elements and XLIFF segment text. nodeToString prints
 * each selected element's children through ElementPrinter. That printer keeps text, replaces each
 * run of adjacent child elements with a numbered placeholder such as [&1], and saves a copy of the
 * run, which is then serialized and Base64-encoded. stringToNode reverses this: it writes
 * translated text into shallow clones of the original elements and rebuilds each [&n] from the
 * n-th encoded fragment. Placeholder numbers tie text to fragments, and [&0] moves to the next
 * selected element.
 */
package oracle.xdo.template.rtf.xliff;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xliff.TransUnit;
import oracle.xdo.template.rtf.FOContext;
import oracle.xdo.template.rtf.RTFXMLParser;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xml.parser.v2.XMLCDATA;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLEntityReference;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLPI;
import oracle.xml.parser.v2.XMLPrintDriver;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the conversion between a DOM of trans-unit and a Vector 
 * of Base-64 encoded XML DOM Tree.
 */
public class XLIFFXMLTranscoder implements XSLFOConstants 
{
  /**
   * Transforms a node list into a vector.
   * 
   * @param:
   * - nl: the elements whose children are the contents to transform.
   * - indice: the space-separated indexes of the elements in nl
   *
   */
  public final static Vector nodeToString(NodeList nl, String indice, String notes)
  {
    // Result layout: index 0 is the text with notes, index 1 the same text without notes, then one
    // encoded fragment per placeholder in order.
    Vector result = new Vector(10);
    StringBuffer mainsb = new StringBuffer(200);
    StringBuffer mainsb0 = new StringBuffer(200);
    
    XMLElement    node;
    StringWriter  sw;
    
    // Numbering starts at 1 and continues across nodes: if the first node yields [&1] and [&2],
    // start becomes 3 and the next node's first run is [&3].
    int start = 1;
    
    StringTokenizer st = new StringTokenizer(indice, " ");
    boolean first = true;
    
    try
    {
      ElementPrinter ep;
      ElementPrinter ep0;
      while (st.hasMoreTokens())
      {
        node = (XMLElement) nl.item(Integer.parseInt(st.nextToken()));
        
        sw = new StringWriter();
        // Each node gets new printers, so the notes list is applied again from its first entry for
        // every node.
        ep = new ElementPrinter(new PrintWriter(sw), start, notes);
        ep.printXliffChildNodes(node);
        
        StringWriter sw0 = new StringWriter();
        // Printed without notes only to build the index-1 text; the elements it collects are not
        // used.
        ep0 = new ElementPrinter(new PrintWriter(sw0), start);
        ep0.printXliffChildNodes(node);
        
        if (!first)
        {
          // Text of successive nodes is joined by [&0], which stringToNode uses to move to the
          // next inline element.
          mainsb.append("[&0]");
          mainsb0.append("[&0]");
        }
        // Non-breaking spaces become ordinary spaces in both texts.
        mainsb.append(sw.toString().replace('\u00A0', ' '));
        mainsb0.append(sw0.toString().replace('\u00A0', ' '));
        
        Vector elements = ep.getElements();
        int  l = elements.size();
        start += l;
        
        for (int i = 0; i < l; i++)
        {
          sw = new StringWriter();
          try
          {
            XMLPrintDriver printer = new XMLPrintDriver(new PrintWriter(sw));
            // Each wrapper prints as <_>_ followed by the cloned run and </_>; a print failure is
            // logged and that run gets no fragment.
            printer.printElement((XMLElement) elements.elementAt(i));
            printer.close();
          }
          catch (Exception e)
          {
            Logger.log(e.getMessage(), 5);
            continue;
          }
          String es = sw.toString();
          StringBuffer esb = new StringBuffer(es.length());
          
          String encoded;
          try
          {
            // j counts the trailing line break. The substring drops the four characters "<_>_" at
            // the front and "</_>" plus the break at the end, so "<_>_<b>x</b></_>\n" becomes
            // "<b>x</b>", encoded as UTF-8.
            int j = es.endsWith("\n")?
                    (es.endsWith("\r\n")? 2: 1):
                    0;
                
            encoded = Base64Util.encode(
                        es.substring(4, es.length() - 4 - j) // Remove <_>...</_>
                        .getBytes("utf-8"));
          }
          catch (Exception e) // won't happen
          {
            // On any exception here the whole serialized string, wrapper included, is encoded with
            // the platform default charset.
            encoded = Base64Util.encode(es.getBytes());
          }
          
          result.addElement(encoded);
        }
        
        first = false;
      }
      
      // Inserted after the loop, these two texts end up ahead of the fragments added there.
      result.insertElementAt(mainsb.toString(), 0);
      result.insertElementAt(mainsb0.toString(), 1);
    }
    catch (IOException e) 
    {
      // Reached when a CDATA child is printed: the two text entries are never inserted, and the
      // vector holds only the fragments encoded so far.
      Logger.log(e.getMessage(), 5);
    }
    
    return result;
  }
  
  /**
   * Same steps as the NodeList form; the indexes select from a Vector of elements instead.
   */
  public final static Vector nodeToString(Vector nl, String indice, String notes)
  {
    Vector result = new Vector(10);
    StringBuffer mainsb = new StringBuffer(200);
    StringBuffer mainsb0 = new StringBuffer(200);
    
    XMLElement    node;
    StringWriter  sw;
    
    int start = 1;
    
    StringTokenizer st = new StringTokenizer(indice, " ");
    boolean first = true;
    
    try
    {
      ElementPrinter ep;
      ElementPrinter ep0;
      while (st.hasMoreTokens())
      {
        node = (XMLElement) nl.elementAt(Integer.parseInt(st.nextToken()));
        
        sw = new StringWriter();
        ep = new ElementPrinter(new PrintWriter(sw), start, notes);
        ep.printXliffChildNodes(node);
        
        StringWriter sw0 = new StringWriter();
        ep0 = new ElementPrinter(new PrintWriter(sw0), start);
        ep0.printXliffChildNodes(node);

        if (!first)
        {
          mainsb.append("[&0]");
          mainsb0.append("[&0]");
        }
        mainsb.append(sw.toString().replace('\u00A0', ' '));
        mainsb0.append(sw0.toString().replace('\u00A0', ' '));
        
        Vector elements = ep.getElements();
        int  l = elements.size();
        start += l;
        
        for (int i = 0; i < l; i++)
        {
          sw = new StringWriter();
          
          try
          {
            XMLPrintDriver printer = new XMLPrintDriver(new PrintWriter(sw));
            printer.printElement((XMLElement) elements.elementAt(i));
            printer.close();
          }
          catch (Exception e)
          {
            Logger.log(e.getMessage(), 5);
            continue;
          }
          String es = sw.toString();
          StringBuffer esb = new StringBuffer(es.length());
          
          String encoded;
          try
          {
            int j = es.endsWith("\n")?
                        (es.endsWith("\r\n")? 2: 1):
                        0;

            encoded = Base64Util.encode(
                                es.substring(4, es.length() - 4 - j) // Remove <_>...</_>
                                        .getBytes("utf-8"));
          }
          catch (Exception e) // won't happen
          {
            encoded = Base64Util.encode(es.getBytes());
          }
          
          result.addElement(encoded);
        }
        
        first = false;
      }
      
      result.insertElementAt(mainsb.toString(), 0);
      result.insertElementAt(mainsb0.toString(), 1);
    }
    catch (IOException e) 
    {
      Logger.log(e.getMessage(), 5);
    }
    
    return result;
  }
  
  public final static XLIFFTransUnit getTransUnitByElement(XMLElement transunit)
  {
    // Source comes from the first direct source child, with a fixed message if there is none;
    // target is null when absent, which stringToNode reports as an invalid unit.
    NodeList nl = transunit.getChildrenByTagName("source");
    String source;
    if (nl.getLength() == 0)
    {
      source = "Missing source text";
    }
    else
    {
      source = ((XMLElement) nl.item(0)).getText();
    }
    
    nl = transunit.getChildrenByTagName("target");
    String target;
    if (nl.getLength() == 0)
    {
      target = null;
    }
    else
    {
      target = ((XMLElement) nl.item(0)).getText();
    }
    
    // getElementsByTagName collects prop elements at any depth in document order; their texts
    // become the untranslatable list whose n-th entry fills placeholder [&n].
    nl = transunit.getElementsByTagName("prop");

    int l = nl.getLength();
    Vector props = new Vector(l);
    for (int i = 0; i < l; i++)
    {
      props.addElement(((XMLElement) nl.item(i)).getText());
    }
    
    // The id attribute is the keyword, and the source length is passed as the maximum length.
    XLIFFTransUnit result = new XLIFFTransUnit(transunit.getAttribute("id"),
                                          source, "", source.length(), props);
    result.setTargetValue(target);
    
    return result;
  }
  
  public final static void stringToNode(NodeList inlines, String indice, XMLElement unit)
  {
    stringToNode(inlines, indice, getTransUnitByElement(unit));
  }

  public final static void stringToNode(NodeList inlines, String indice, 
                                        TransUnit transunit)
  {
    StringTokenizer st = new StringTokenizer(indice, " ");
    // The selected inline elements, in the order the indexes list them; each [&0] steps to the
    // next one.
    Vector inlineElements = new Vector(st.countTokens());
    
    while (st.hasMoreElements())
    {
      inlineElements.addElement(inlines.item(Integer.parseInt(st.nextToken())));
    }
    
    int curIndex = 0;
    
    String source = transunit.getSourceValue();
    String ttext = transunit.getTargetValue();
    
    if (ttext == null)
    {
      // Without a target the DOM is left unchanged.
      Logger.log("Invalid trans unit: [" + transunit.getKeyword() + "]", 5);
    }
    else
    {
      Vector nests = transunit.getUntransList();
      
      try
      {
        // Scanner state: meetb means a '[' is pending, escaped means "[&" was read and digits
        // build n, and escaped2 means a ':' was read, so note characters are skipped until ']'.
        boolean escaped = false;
        boolean escaped2 = false;
        boolean meetb = false;
        
        int n = 0;
        
        XMLElement orig = (XMLElement) (inlineElements.elementAt(curIndex++));
        XMLDocument doc = (XMLDocument) orig.getOwnerDocument();
        Node parent = orig.getParentNode();
        
        // The comment records source and target; hyphens become underscores because an XML comment
        // may not contain "--".
        parent.insertBefore(doc.createComment("src: [" 
                                              + source.replace('-', '_') 
                                              + "], dest: ["
                                              + ttext.replace('-', '_') 
                                              + "]"), orig);
        
        // Translated content goes into a shallow clone placed before the original; the original is
        // removed once its part of the text is done.
        XMLElement ne = insertCloneElement(orig);
        
        StringBuffer sb = new StringBuffer(ttext.length());
        
        for (int i = 0; i < ttext.length(); i++)
        {
          char c = ttext.charAt(i);
          
          if (c >= '0' && c <= '9' && !escaped2)
          {
            if (escaped)
            {
              n = n * 10 + (c - '0');
              // A 0 right after "[&" closes the current clone and switches to a clone of the next
              // inline element, so "A[&0]B" over two elements puts A in the first and B in the
              // second. Running out of elements throws, and the error is logged below.
              if (n == 0)
              {
                appendTextNode(doc, ne, sb);
                
                parent.removeChild(orig);
                orig = (XMLElement) (inlineElements.elementAt(curIndex++));
                ne = insertCloneElement(orig);
                parent = ne.getParentNode();
              }
            }
            else
            {
              sb.append(c);
            }
          }
          else if (escaped)
          {
            if (c == ']')
            {
              if (n > 0)
              {
                // Example: for "Hi [&1] there", "Hi " is flushed on the '&', fragment 1 is decoded
                // into the clone here, and " there" follows as a later text node.
                convertPlaceHolder(doc, nests, sb, ne, n);
                n = 0;
              }
              
              meetb = false;
              escaped2 = false;
              escaped = false;
            }
            else if (c == ':')
            {
              escaped2 = true;
            } 
            else if (!escaped2)
            {
              // Not a placeholder: the bracket, the ampersand, the current n and this character go
              // back into the text.
              sb.append("[&").append(n).append(c);
              meetb = false;
              escaped2 = false;
              escaped = false;
            }
          }
          else if (meetb)
          {
            if (c == '&')
            {
              escaped = true;
              escaped2 = false;
              
              // Text before a placeholder is flushed first so that document order is kept.
              appendTextNode(doc, ne, sb);
            }
            else
            {
              // Another '[' stays pending; any other character is written after the held '['.
              meetb = c == '[';
              sb.append('[');
              if (!meetb) { sb.append(c); }
            }
          }
          else
          {
            if (c == '[')
            {
              meetb = true;
            }
            else
            {
              sb.append(c);
            }
          }
        }
        
        if (escaped)
        {
          // An unterminated placeholder at the end is still converted; with n at 0,
          // convertPlaceHolder writes only '&'.
          convertPlaceHolder(doc, nests, sb, ne, n);
        }
        
        appendTextNode(doc, ne, sb);
        
        // Removes the last original; earlier ones were removed at each [&0].
        parent.removeChild(orig);
      }
      catch (Exception e)
      {
        // Errors are logged, and the DOM keeps whatever changes were made before the failure.
        Logger.log(e, 5);
      }
    }
  }
  
  protected final static void appendTextNode(XMLDocument doc, XMLElement e, 
                                             StringBuffer sb)
  {
    // An empty buffer adds nothing, so no empty text nodes appear.
    if (sb.length() > 0)
    {
      String s = sb.toString();
      e.appendChild(doc.createTextNode(s));
      
      // Leading or trailing whitespace, as in "Hi ", sets xml:space="preserve" on the element so
      // those spaces are kept.
      if (s.length() > s.trim().length())
      {
        e.setAttribute("xml:space", "preserve");
      }
      
      sb.setLength(0);
    }
  }
  
  protected final static XMLElement insertCloneElement(XMLElement orig)
  {
    // cloneNode(false) copies the element and its attributes but none of its children.
    XMLElement ne = (XMLElement) orig.cloneNode(false);
    orig.getParentNode().insertBefore(ne, orig);
    return ne;
  }
  
  protected final static void  convertPlaceHolder(XMLDocument doc, Vector nests, 
                                                  StringBuffer sb, Element ne, int n)
  {
    // n is 0 only for a bare "[&" at the end of the target, which is written back as '&'.
    if (n > 0)
    {
      if (sb.length() > 0)
      {
        ne.appendChild(doc.createTextNode(sb.toString()));
        sb.setLength(0);
      }

      // Numbers beyond the fragment list stay in the text as "&n".
      if (n <= nests.size())
      {
        RTFXMLParser parser = new RTFXMLParser(ne);

        try
        {
          StringBuffer ssb = new StringBuffer(4096);
          // The decoded fragment may hold several top-level elements, so it is wrapped in one root
          // before parsing.
          ssb.append("<_>"); // Has to add a root node
          ssb.append(new String(Base64Util.decode((String) nests.elementAt(n - 1)), 
                                                "utf-8"));
          ssb.append("</_>");
          
          parser.parse(ssb.toString());
          
          // Remove context information for the nested Element
          Element te = (Element) ne.getLastChild();
          FOContext.removeContext(te);
        }
        catch (Exception e)
        {
          Logger.log(e, 5);
        }
      }
      else
      {
        sb.append("&" + n);
      }
    }
    else 
    {
      sb.append('&');
    }
  }
  
  /**
   * Printer that writes text nodes as they are and turns each run of adjacent elements into one
   * placeholder, collecting deep clones of the run under a '_' wrapper. Entity references,
   * processing instructions and comments print nothing and do not end a run; CDATA throws
   * IOException, which stops nodeToString.
   */
  public final static class ElementPrinter extends XMLPrintDriver implements XSLFOConstants
  {
    private final static int  LASTOUTPUT_ELEMENT = 1;
    private final static int  LASTOUTPUT_TEXT    = 2;
  
    /**
     * One wrapper per placeholder; wrapper k, counting from 0, belongs to placeholder mStart + k +
     * 1.
     */
    protected Vector mElements = new Vector(5);
    protected PrintWriter mOut = null;
    
    /**
     * One less than the first placeholder number, so the first run gets start.
     */
    protected int mStart;
    /**
     * Starts at 0, so the first element always opens a new run.
     */
    protected int mLastOutput = 0;
    protected String[] mNotes;
    /**
     * Index of the next note to attach; runs beyond the list get no note.
     */
    protected int mNoteCount;
    
    public Vector getElements()
    {
      return mElements;
    }
    
    public ElementPrinter(PrintWriter out, int start, String notes)
    {
      super(out);
      mOut = out;
      mStart = start - 1;
      
      if (notes != null)
      {
        setNotes(notes);
      }
      else
      {
        mNotes = new String[0];
      }
    }
    
    public ElementPrinter(PrintWriter out, int start)
    {
      this(out, start, null);
    }
    
    protected final static String getValidNote(String s)
    {
      // Example: "page total" becomes "PAGE_TOTAL".
      return s.toUpperCase().replace(' ', '_');
    }
    
    protected void setNotes(String notes)
    {
      // Notes are split on ';' or ','; StringTokenizer skips empty tokens.
      StringTokenizer st = new StringTokenizer(notes, ";,");
      mNotes = new String[st.countTokens()];
      int i = 0;
      while (st.hasMoreTokens())
      {
        mNotes[i++] = getValidNote(st.nextToken());
      }
      mNoteCount = 0;
    }
    
    public void printXliffChildNodes(XMLNode node) throws IOException 
    {
      // Only direct children are visited; nested content travels inside the element clones.
      for (XMLNode child = (XMLNode) node.getFirstChild();
           child != null;
           child = (XMLNode) child.getNextSibling())
      {
        switch (child.getNodeType())
        {
        case XMLNode.ELEMENT_NODE:
          printElement((XMLElement) child);
          break;

        case XMLNode.TEXT_NODE:
          printTextNode((XMLText) child);
          break;

        case XMLNode.ENTITY_REFERENCE_NODE:
          printEntityReference((XMLEntityReference) child);
          break;

        case XMLNode.CDATA_SECTION_NODE:
          printCDATASection((XMLCDATA) child);
          break;

        case XMLNode.PROCESSING_INSTRUCTION_NODE:
          printProcessingInstruction((XMLPI) child);
          break;

        case XMLNode.COMMENT_NODE:
          printComment((XMLComment) child);
          break;
        }
      }
    }

    public void printElement(XMLElement e) throws IOException 
    {
      // Example: children "Total ", <b>, <i>, " due" with notes "amount" print "Total [&1:AMOUNT]
      // due", and one wrapper holds clones of both b and i.
      if (mLastOutput != LASTOUTPUT_ELEMENT)
      {
        XMLDocument doc = (XMLDocument) e.getOwnerDocument();
        XMLElement te = doc.createElement("_");
        // The wrapper and its leading "_" text are created in the source document but never
        // attached to it; nodeToString strips both after printing.
        te.appendChild(doc.createTextNode("_"));
        te.appendChild(e.cloneNode(true));
        mElements.addElement(te);

        mOut.flush();
        // Numbered by the count of wrappers so far, which gives consecutive numbers from mStart +
        // 1.
        mOut.print("[&" + (mStart + mElements.size()));
      
        if (mNoteCount < mNotes.length)
        {
          mOut.print(":" + mNotes[mNoteCount++].trim());
        }
        mOut.print("]");
        
        mLastOutput = LASTOUTPUT_ELEMENT;
      }
      else
      {
        // An element that directly follows another element joins the current wrapper and shares
        // its placeholder.
        Element te = (Element) mElements.elementAt(mElements.size() - 1);
        te.appendChild(e.cloneNode(true));
      }
    }
    
    public void printTextNode(XMLText text) 
    {
      mOut.flush();
      // Printed raw, without XML escaping; LASTOUTPUT_TEXT makes the next element start a new
      // placeholder.
      mOut.print(text.getNodeValue());
      mLastOutput = LASTOUTPUT_TEXT;
    }
    
    public void printEntityReference(XMLEntityReference ref) throws IOException 
    {
    }

    public void printProcessingInstruction(XMLPI pi) throws IOException 
    {
    }

    public void printComment(XMLComment comment)
    {
    }
      
    public void printCDATASection(XMLCDATA cdata) throws IOException 
    {
      throw new IOException("Untranslatable string: CDATA is not accepted");
    }
  }
}
