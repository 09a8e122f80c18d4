/*
 * Reads an RTF master template and builds an XML stylesheet document from it, then adds footer,
 * header and table-template elements. The same RTF content is opened as two streams. One is parsed
 * here, where the group callbacks count nesting depth and route keywords and text to a font-table
 * collector, a color-table collector or a MasterStyleSheetParser. The other goes to
 * MTStaticContentHandler for the static regions. Fonts and colors gathered earlier are given to
 * the stylesheet parser when its group starts, so the expected order is setters, then process,
 * then the getters.
 */
package oracle.xdo.template.rtf.master;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xdo.template.rtf.group.RTFColorGroup;
import oracle.xdo.template.rtf.group.RTFFont;
import oracle.xdo.template.rtf.group.RTFFontGroup;
import oracle.xdo.template.rtf.io.RTFFilter;
import oracle.xdo.template.rtf.master.util.RTF2XSLConstants;
import oracle.xdo.template.rtf.master.util.StreamHandler;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class RTFStyleSheetHandler extends RTFFilter implements RTF2XSLConstants
{
    protected String                 mGroupName;
    /**
     * Locale string passed on to MTStaticContentHandler; it starts as the default locale string
     * reported by LocaleUtil.
     */
    protected String                 mLocale = LocaleUtil.getDefaultLocaleString();
    protected StringBuffer           mRTFContent = new StringBuffer();
    protected XMLDocument            mStyleSheetXMLDoc;
    protected int                    mBeginLevel = 1;
    /**
     * Depth of the RTF groups now open. begingroup raises it before its checks and endgroup lowers
     * it after its checks, so during a callback it is the depth of the group being opened, read or
     * closed. Level 1 is the outer document group and level 2 holds its direct children, such as
     * the font table.
     */
    protected int                    mCurrentLevel = 0;
    /**
     * Set only once a nested entry group opens inside the font table at depth 3, not by the
     * fonttbl keyword itself.
     */
    private boolean                 mFontTableFound = false;
    private boolean                 mColorTableFound = false;
    private boolean                 mStyleSheetFound = false;
    private boolean                 mToExtract = false;
    /**
     * Set when an upr keyword appears at depth 2. The stylesheet is then expected one level
     * deeper, which shifts the depths that handleKeyword and endgroup test.
     */
    private boolean                 mUnicodeAnsiFound = false;
    private RTFColorGroup           mColorGroup = null;
    private RTFFontGroup            mFontGroup = null;
    private MasterStyleSheetParser  mSSParser = null;
    /**
     * Fonts and colors saved when their table groups close. Each new stylesheet parser receives
     * them, so the tables must be read before the stylesheet group begins.
     */
    private Hashtable               mRTFFonts = null;
    private Vector                  mRTFColors = null;
    /**
     * Table template elements from MTStaticContentHandler; each one is copied into the result
     * element.
     */
    private Hashtable mTableTemplates = null;
    /**
     * Two streams over the same content. The first is parsed for styles and the second is read
     * separately by MTStaticContentHandler, so neither consumer gets a stream the other has
     * already advanced.
     */
    private InputStream             mRTFStream;
    private InputStream             mMTContentStream;
    private MTStaticContentHandler  mContent = null;
    private Element                 mElement = null;
    
    /**
     * Holds the value from whichever setConfig overload was last called with a non-null argument:
     * an InputStream, a file name String or Properties.
     */
    private Object mConfig;


    /**
     * Treats the argument as a file path and opens it twice. A null argument is logged at level 4
     * and raises MasterTemplateException.
     */
    public RTFStyleSheetHandler(String rtfContent) throws Exception
    {
        init();

        if ( rtfContent != null )
        {
            mRTFStream = new FileInputStream(rtfContent);
            mMTContentStream = new FileInputStream(rtfContent);
        }
        else
        {
            Logger.log( "Error: Invalid Master Template ", 4 );
            throw new MasterTemplateException("Error: Invalid Master Template");
        }
    }

    /**
     * Reads the whole stream into one string and wraps it twice, because an InputStream can be
     * consumed only once and two readers need the content.
     */
    public RTFStyleSheetHandler(InputStream rtfContent) throws Exception
    {
        init();

        if ( rtfContent != null )
        {
            StreamHandler handler = new StreamHandler();
            String data = handler.convertStreamToString(rtfContent);
            mRTFStream = new StringBufferInputStream(data);
            mMTContentStream = new StringBufferInputStream(data);
        }
        else
        {
            Logger.log( "Error: Invalid Master Template ", 4 );
            throw new MasterTemplateException("Error: Invalid Master Template ");
        }
    }

    /**
     * Installs a default parser so that process has one to query even when no stylesheet group is
     * found; handleKeyword replaces it when a stylesheet group is found.
     */
    public void init()
    {
        this.mSSParser = new MasterStyleSheetParser();
    }
    
    public final void setExtractXliff(boolean flag)
    {
        this.mToExtract = flag;
    }
    
    public final void setConfig(InputStream is)
    {
        if ( is != null )
        {
            mConfig = (Object) is;
        }
    }
    
    public final void setConfig(String file)
    {
        if ( file != null )
        {
            mConfig = (Object) file;
        }
    }
    
    public final void setConfig(Properties prop)
    {
        if ( prop != null )
        {
            mConfig = (Object) prop;
        }
    }
    
    public void setLocale(String localestr)
    {
    	// The string is normalized through LocaleUtil.validate before it is stored.
    	mLocale = LocaleUtil.validate(localestr);
    }


    public void setLocale(Locale locale)
    {
    	setLocale(LocaleUtil.getLocaleString(locale));
    }


    /**
     * Parses the first stream, then takes the document and root element from whichever parser is
     * current at that point. The footer, header and table templates are added to the element
     * before the element is attached to the document. Any failure, including one from
     * setFooterHeaderContents, is logged and rethrown wrapped in MasterTemplateException, and the
     * finally block closes the parse stream on every path.
     */
    public void process() throws Exception
    {
        try
        {
            if ( mRTFStream != null )
            {
                // readFromStream is inherited from RTFFilter and consumes the RTF; the group and
                // keyword overrides below collect the tables and feed the stylesheet parser.
                readFromStream(mRTFStream);
            }

            if ( mSSParser != null )
            {
                mStyleSheetXMLDoc = this.mSSParser.getDocument();
                mElement = mSSParser.getElement();
                
                // When there is no element, nothing is attached and the static-content stream is
                // never read.
                if ( mElement != null )
                {
                    setFooterHeaderContents();
                    mStyleSheetXMLDoc.appendChild(mElement);
                }

                if ( mRTFStream != null )
                {
                    mRTFStream.close();
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log( "Error: reading Master Template Error", 4);
            throw new MasterTemplateException(exp);
        }
        finally
        {
            try
            {
                if (mRTFStream != null)
                    mRTFStream.close();
            } catch (Exception e1)
            {
            }
        }
    }


    public String getContent()
    {
        return mRTFContent.toString();
    }

    /**
     * Runs MTStaticContentHandler over the second stream with this handler's config, locale and
     * XLIFF flag, then appends the footer, the header and every table template to mElement in that
     * order. process must have set mStyleSheetXMLDoc and mElement first. Each node is deep-cloned
     * and then adopted, so the copy belongs to the stylesheet document and the source nodes stay
     * unchanged.
     */
    public void setFooterHeaderContents() throws Exception
    {
        try
        {

        //
        // set the Footer, Header info to result doc
        //
        mContent =
                new MTStaticContentHandler(this.mMTContentStream);
        // The runtime type of the config picks the overload; when no config was set, none is
        // passed.
        if ( mConfig instanceof InputStream )
            mContent.setConfig((InputStream) mConfig);
        else if ( mConfig instanceof String )
            mContent.setConfig((String) mConfig);
        else if ( mConfig instanceof Properties )
        {
            Properties prop = (Properties)this.mConfig;
            mContent.setConfig(prop);
        }

        mContent.setLocale(this.mLocale);
        mContent.setExtractXliff(this.mToExtract);
        mContent.process();

        Element footer = mContent.getRegionFooter();
        Element header = mContent.getRegionHeader();
        
        this.mTableTemplates = mContent.getTableTemplates();

        if ( footer != null )
        {
            Element footerElement =
                    (Element) footer.cloneNode(true);
            footerElement =
                    (Element) this.mStyleSheetXMLDoc.adoptNode(footerElement);
            mElement.appendChild(footerElement);
        }

        if ( header != null )
        {
            Element headerElement =
                    (Element) header.cloneNode(true);
            headerElement =
                    (Element) this.mStyleSheetXMLDoc.adoptNode(headerElement);
            mElement.appendChild(headerElement);
        }

        // Templates come out in Hashtable enumeration order, not insertion order. The loop count
        // comes from size(), and each pass takes the next key.
        Enumeration keys = this.mTableTemplates.keys();
        for ( int i=0; i<mTableTemplates.size(); i++ )
        {
        	String key = keys.nextElement().toString();
        	Element template = (Element)mTableTemplates.get(key);
        	Element templateElement =
                (Element) template.cloneNode(true);
        	templateElement =  (Element) this.mStyleSheetXMLDoc.adoptNode(templateElement);
            mElement.appendChild(templateElement);
            
        }


        }
        catch (Exception e)
        {
              // Errors here are logged with their message and rethrown wrapped as
              // MasterTemplateException.
              Logger.log( e.getMessage(),
                         4);
              throw new MasterTemplateException(e);
        }
    }

    public final XMLDocument getStyleSheetXMLDocument()
    {
        // Returns a deep copy, so callers cannot change the handler's own document. The document
        // exists only after process has run.
        return (XMLDocument) this.mStyleSheetXMLDoc.cloneNode(true);
    }
    
    public final Element getStyleSheetAsElement()
    {
        // Returns the live element, not a copy; it is null if the parser produced none.
        return this.mElement;
    }

    /**
     * Detects table and stylesheet destinations by depth, then passes the keyword, including the
     * one that opened the destination, to the active collector in the order font, color,
     * stylesheet. At depth 2, for example in {\rtf1{\colortbl;...}}, colortbl creates the color
     * group and turns it on at once. fonttbl only creates the font group, and font routing starts
     * when begingroup sees the first entry at depth 3. Keywords outside any destination are
     * dropped, and the method always returns true.
     */
    public boolean handleKeyword(String keyword)
    {
      if( this.mCurrentLevel == 2 )
      {
        if ( "fonttbl".equals(keyword) )
        {
          this.mFontGroup = new RTFFontGroup();
        }
        else if ( keyword.startsWith("colortbl") )
        {
          this.mColorGroup = new RTFColorGroup();
          this.mColorTableFound = true;
        }
        else if ( "stylesheet".equals(keyword) )
        {
          this.mStyleSheetFound = true;
          // A new parser is made for each stylesheet group and seeded with the font and color
          // tables collected so far.
          this.mSSParser = new MasterStyleSheetParser();
          this.mSSParser.setColors(this.mRTFColors);
          this.mSSParser.setFonts(this.mRTFFonts);
        }
        else if ( "upr".equals(keyword) )
        {
          this.mUnicodeAnsiFound = true;
        }
      }
      else if ( this.mCurrentLevel == 3 )
      {
        // Under upr the stylesheet group sits at depth 3 instead of 2.
        if ( this.mUnicodeAnsiFound )
        {
          if ( "stylesheet".equals(keyword) )
          {
          	this.mStyleSheetFound = true;
          	this.mSSParser = new MasterStyleSheetParser();
          	this.mSSParser.setColors(this.mRTFColors);
          	this.mSSParser.setFonts(this.mRTFFonts);
          }
        }
      }

      if ( mFontTableFound )
      {
          mFontGroup.handleKeyword(keyword);
      }
      else if ( mColorTableFound )
      {
          this.mColorGroup.handleKeyword(keyword);
      }
      else if ( mStyleSheetFound )
      {
          this.mSSParser.handleKeyword(keyword);
      }

      return true;
    }

    /**
     * Keywords with a parameter are only routed to an active collector, color first; they never
     * open a destination.
     */
    public boolean handleKeyword(String keyword, int parameter)
    {
        if ( mColorTableFound )
        {
            this.mColorGroup.handleKeyword(keyword, parameter);
        }
        else if ( mFontTableFound )
        {
            this.mFontGroup.handleKeyword(keyword, parameter);
        }
        else if ( mStyleSheetFound )
        {
            this.mSSParser.handleKeyword(keyword, parameter);
        }

        return true;
    }

    public void handleText(String text)
    {
        if ( mColorTableFound )
        {
            this.mColorGroup.handleText(text);
        }
        else if ( mFontTableFound )
        {
            this.mFontGroup.handleText(text);
        }
        else if ( mStyleSheetFound )
        {
            // Only text ending in ';' reaches the stylesheet parser, because in RTF stylesheet
            // syntax that semicolon ends an entry's style name. Other text inside the stylesheet
            // is dropped.
            if ( text.endsWith(";"))
            {
                this.mSSParser.handleText(text);
            }
        }
    }

    public void handleBinaryBlob(byte[] blob)
    {
    }

    /**
     * The depth is raised before the checks. A font entry such as {\f0 Arial;} inside {\fonttbl
     * ...} is therefore seen at depth 3 and turns font routing on, and the new group is then
     * forwarded to the active collector.
     */
    public void begingroup()
    {
        mCurrentLevel++;

        if ( this.mFontGroup != null )
        if ( this.mCurrentLevel == 3 )
        {
            this.mFontTableFound = true;
        }

        if ( mColorTableFound )
        {
            this.mColorGroup.begingroup();
        }
        else if ( mFontTableFound )
        {
            mFontGroup.begingroup();
        }
        else if ( mStyleSheetFound )
        {
            this.mSSParser.begingroup();
        }
    }


    /**
     * Runs before the depth is lowered, so mCurrentLevel is the depth of the group being closed.
     * Closing a destination's own group ends its mode: depth 2 for a stylesheet, font table or
     * color table, and depth 3 for a stylesheet under upr. For the font and color tables the
     * collected entries are saved and the collector is dropped; closes at greater depths are
     * forwarded to the active collector.
     */
    public void endgroup()
    {
        if ( mStyleSheetFound )
        {
          if ( this.mCurrentLevel == 2 )
          {
            this.mStyleSheetFound = false;
          }
          else if ( mStyleSheetFound)
          {
            // Under upr only entry groups closing at depth 4 are forwarded to the parser; deeper
            // closes are not.
            if ( this.mUnicodeAnsiFound )
            {
              if ( this.mCurrentLevel == 3 )
              {
                this.mStyleSheetFound = false;
              }
              else if ( this.mCurrentLevel == 4 )
              {
                this.mSSParser.endgroup();
              }
            }
            else if ( this.mCurrentLevel > 2 )
            {
              this.mSSParser.endgroup();
            }
          }
        }
        else if ( mFontTableFound )
        {
            if ( this.mCurrentLevel <= 2 )
            {
            	mFontTableFound = false;
            	this.mRTFFonts = mFontGroup.getFonts();
            	mFontGroup = null;
            }
            else
            {
                mFontGroup.endgroup();
            }

        }
        else if ( mColorTableFound )
        {
            if ( this.mCurrentLevel <= 2)
            {
                mColorTableFound = false;
                this.mRTFColors = this.mColorGroup.getColors();
                int size = mRTFColors.size();
                mColorGroup = null;
            }
            else
            {
                this.mColorGroup.endgroup();
            }
        }


        this.mCurrentLevel--;
    }


    public final void setGroupName(String groupName)
    {
        mGroupName = groupName;
    }


    public String getGroupName()
    {
        return mGroupName;
    }


    private void showFontDetails()
    {
        int size = this.mRTFFonts.size();
        int index = 0;
        Enumeration elements = this.mRTFFonts.elements();
        while(elements.hasMoreElements() )
        {
        	RTFFont temp = (RTFFont)elements.nextElement();
        }
    }


    private void showColorDetails()
    {
        int size = this.mRTFColors.size();
        int index = 0;
        Enumeration elements = this.mRTFColors.elements();
        while(elements.hasMoreElements() )
        {
        	RTFColor temp = (RTFColor)elements.nextElement();
        	index++;
        }
    }

    public static void main(String[] args)
    {
        String   	temp_dir = "C:\\test\\mt_demo\\bug8570686\\";
        String 		master_template = temp_dir+"StyleTemplate01.rtf";
        FileInputStream fis = null;

        try
        {
            fis =
                new FileInputStream(master_template);
            RTFStyleSheetHandler handler =
                new RTFStyleSheetHandler(fis);
            handler.process();

        } catch (Exception e)
        {
           e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( fis !=null)
                fis.close();
                fis = null;
            } catch (Exception e1)
            {
                fis = null;
            }
        }
    }
}
