package oracle.xdo.template.rtf.master;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.io.RTFFilter;
import oracle.xdo.template.rtf.master.stylesheet.ParagraphStyleSheetHelper;
import oracle.xdo.template.rtf.master.stylesheet.StyleSheetContext;
import oracle.xdo.template.rtf.master.stylesheet.StyleSheetHelper;
import oracle.xdo.template.rtf.master.stylesheet.TableStyleSheetHelper;
import oracle.xdo.template.rtf.master.util.RTF2XSLConstants;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * The class parsing the style sheet groups of an rtf document into
 * StyleProperties elements.
 *
 */
public class MasterStyleSheetParser extends RTFFilter implements RTF2XSLConstants
{
  private boolean debug                   = false;

  private int                 mType                        = 0;
  private boolean             mSubStyleSheetFound          = false;
  private boolean             mStarPrefixFound             = false;

  private Vector              mStyleSheetProperties        = null;

  private StyleSheetHelper    mHelper                      = null;
  private StyleSheetContext   mStyleSheetContext           = null;

  private XMLDocument         mDocument                    = null;
  private Element             mElement                     = null;

  private FileOutputStream    mXMLFileStream               = null;

  /**
   * Reads the RTF file, builds the StyleProperties tree from its style groups and prints it to
   * style_xmlfile.
   */
  public MasterStyleSheetParser (String rtffile, String style_xmlfile) throws Exception
  {
    try {
      init();
      if ( mXMLFileStream == null )
      {
        mXMLFileStream            = new FileOutputStream(style_xmlfile);
      }

      // read rtf file
      FileInputStream is          = new FileInputStream(rtffile);
      readFromStream(is);
      // The root is attached only after the whole stream has been read, so helpers add their
      // elements to a detached root.
      mDocument.appendChild(mElement);
      mDocument.print(mXMLFileStream);
      is.close();
    }catch(Exception e)
    {
      throw new MasterTemplateException(e.getCause());
    }
    finally
    {
      if ( mXMLFileStream != null )
      {
        mXMLFileStream.close();
      }
    }
  }

  public MasterStyleSheetParser()
  {
    init();
  }

  /**
   * pass in hashtable containing font table information
   *
   * @param   fonts     hashtable containing font info
   */
  public void setFonts(Hashtable fonts)
  {

    if ( fonts != null )
    {
        mStyleSheetContext.setRTFFonts(fonts);
    }
  }

  /**
   * pass in vector containing color table information
   *
   * @param   colors     vector containing color info
   */
  public void setColors(Vector colors)
  {
      if ( colors != null )
      {
          mStyleSheetContext.setRTFColors(colors);
      }
  }

  /**
   * initialize instances of useful instances
   */
  public void init()
  {
    if ( mStyleSheetProperties == null )
    {
      mStyleSheetProperties     = new Vector(20, 1);
    }

    if ( mStyleSheetContext == null )
    {
      mStyleSheetContext        = new StyleSheetContext();
    }

    createRootElement();
  }
  
  /**
   * create the root element for the RTF document
   */
  public void createRootElement()
  {
    if(mDocument == null)
    {
      mDocument = new XMLDocument();
    }
    mDocument.setEncoding("utf-8");

    mElement = XSLFOElementUtility.createRootElement(mDocument,"StyleProperties");
  }

  /**
   * Returns the XMLDocument Object from the class
   *
   * @exception Exception
   * @return XMLDcoument
   */
  public XMLDocument getDocument() throws Exception
  {
      return mDocument;
  }

  /**
   * Returns the StyleProperties Element from the class
   *
   * @return Element
   */
  public Element getElement()
  {
        return mElement;
  }

  /**
   * parser hits text block
   *
   * @param text string representation of text
   */
  @Override
  public void handleText(String text)
  {     
    // Drops the last character of the text, which must therefore be at least one character long or
    // substring throws.
    text = text.substring(0, text.length()-1);
    mStyleSheetContext.setStyleName(text);
  }

  /**
   * retrieves binary data
   *
   * @param data binary data
   */
  @Override
  public void handleBinaryBlob(byte[] data)
  {
  }

  /**
   * retrieves any keyword relating to style properties
   *
   * @param keyword control word
   */
  @Override
  public boolean handleKeyword(String keyword)
  {
    if ( mStyleSheetProperties != null )
    {
      // Every keyword is recorded with an empty parameter, in the order it arrives, so helpers
      // receive the group's complete control-word list.
      mStyleSheetProperties.add(new RTFNode(keyword, ""));
    }

    if ( mSubStyleSheetFound  == true )
    {
      // A star keyword inside a group marks the next numbered keyword as a sub-style, read as ts
      // or cs.
      if ( ("*".compareTo(keyword) ) == 0 )
      {
        mStarPrefixFound     = true;
      }
    }
    return true;
  }

  /**
   * retrieves any keyword/int pair (nested control word)
   *
   * @param keyword
   * @param parameter
   * @return boolean
   */
  @Override
  public boolean handleKeyword(String keyword, int parameter)
  {

    String param = Integer.toString(parameter);
    RTFNode node  = new RTFNode(keyword, param);

    // add to current node list
    if ( mStyleSheetProperties != null )
    {
      mStyleSheetProperties.add(node);
    }

    if ( mSubStyleSheetFound  )
    {
      // ensure * (sub style) style prefix is found
      if ( mStarPrefixFound )
      {
        // The star flag is cleared after one numbered keyword whether or not it matched ts or cs.
        if ( ( (keyword.compareTo("ts") ) == 0 ) )
        {  mType   = 10; mStyleSheetContext.setStyleID(keyword + parameter);} // table style
        else if ( ( (keyword.compareTo("cs") ) == 0 ) )
        {  mType   = 15; mStyleSheetContext.setStyleID(keyword + parameter);} // character style
        mStarPrefixFound     = false;
      }
      else if ( ( (keyword.compareTo("ds") ) == 0 ) )
      {  mType   = 16; mStyleSheetContext.setStyleID(keyword + parameter);} // default style
      else if ( ( (keyword.compareTo("s") ) == 0 ) )
      {  mType   = 11; mStyleSheetContext.setStyleID(keyword + parameter);} // paragraph style
      // The type is set on the context after every numbered keyword in a group, even when the
      // keyword left mType unchanged.
      mStyleSheetContext.setStyleType(mType);
    }
    return true;
  }

  /**
   * start of new group; create a new node list
   *
   */
  @Override
  public void begingroup()
  {
    mSubStyleSheetFound            = true;
    // Each group starts a new property list, so properties of a nested group replace those of the
    // enclosing group.
    mStyleSheetProperties          = new Vector(1, 1);
  }

  /**
   * end of group; build the style element of the group
   *
   */
  @Override
  public void endgroup()
  {
    if ( mSubStyleSheetFound )
    {
      mSubStyleSheetFound          = false;
    }

    // mType is not reset, so a group with no style keyword is built with the type of the previous
    // group.
    launchStyleHelper(mType);
    // Keywords after the group closes are not recorded until the next group starts.
    mStyleSheetProperties  = null;
  }

  private void showProperties()
  {
     int index = 0;
     int size = 0;

     if (mStyleSheetProperties != null)
       size = mStyleSheetProperties.size();

     RTFNode tempNode = null;

     for ( ; index < size; index++)
     {
       tempNode              = (RTFNode)mStyleSheetProperties.get(index);
       tempNode.getCtrlWord();
       tempNode.getParamter();
     }
  }

  /**
   * Selects the StyleHelper to be used for handling style sub group definitions
   *
   * @param type    integer indicating RTF Style Type
   */
  public void launchStyleHelper(int type)
  {
    Element childElement  = null;

    try
    {
      switch (type)
      {
        case 10: // table style
        {
          mHelper         = new TableStyleSheetHelper(mStyleSheetProperties, mStyleSheetContext, mDocument);
          mHelper.processProperties();
          childElement    = mHelper.getXMLElement();
          break;
        }
        case 11: // paragraph style
        {
          mHelper         = new ParagraphStyleSheetHelper(mStyleSheetProperties, mStyleSheetContext, mDocument);
          mHelper.processProperties();
          childElement    = mHelper.getXMLElement();
          break;
        }
        // Character and default styles are read but produce no element.
        default:
        {}
      }
      // after the style helper is finished running, get and print its element
      if ( childElement != null)
      {
        mElement.appendChild(childElement);
      }
    }
    catch (Exception e)
    {
      // A failure in one style is logged and skipped, so the remaining styles are still parsed.
      Logger.log(e.getCause(), 4);
      e.printStackTrace();
    }
  }
}
