package oracle.xdo.flowgenerator.html;

import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.fnd.i18n.util.NLSMapper;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pdf.PropsUtil;

/**
<PRE>
&lt;!-- class = "oracle.xdo.flowgenerator.html.HTMLGenProps" --&gt;
&lt;PROPERTY name="html-image-base-uri"&gt;[Type] String, [Default] "" (empty string)&lt;/PROPERTY&gt;
This is base uri of images. It only takes effect when html-output-type is set to xhtml.
Please note the difference between this property and html-image-dir. When html-image-dir
specified, images will be downloaded to the specified directory. But html-image-base-uri will 
also take effects which makes the final uri of the image to be:
html-image-base-uri + /filename.jpg
Please use absolute URI.

&lt;PROPERTY name="html-image-dir"&gt;[Type] String, [Default] null&lt;/PROPERTY&gt;
Sets the directory where images will be downloaded. If set to null,
images will be embedded within &lt;IMG&gt; tag in BASE64 encoding.
Please use absolute directory.

&lt;PROPERTY name="html-css-base-uri"&gt;[Type] String, [Default] "" (empty string)&lt;/PROPERTY&gt;
This is base uri of the css file. It only takes effect when html-output-type is set to xhtml.
Please note the difference between this property and html-css-dir. When html-css-dir specified, 
css file will be saved to the specified directory. But html-css-base-uri will 
also take effects which makes the final uri of the linked css file to be:
html-css-base-uri + /filename.css
Please use absolute URI or relative URI.

&lt;PROPERTY name="html-css-dir"&gt;[Type] String, [Default] null&lt;/PROPERTY&gt;
Sets the directory where css file will be downloaded. If set to null,
css data will be embedded within &lt;STYLE&gt; tag.
Please use absolute directory.

&lt;PROPERTY name="make-accessible"&gt;[Type] boolean, [Default] false&lt;/PROPERTY&gt;
Used to control whether to make the HTML output accessible or not. 
Currently many components have their own fo:bookmark hierachy, yet the "Jump To" list in IE only displays
the global bookmark list. When accessible mode is enabled, duplicate bookmark items will be disregarded,
and the bookmark order will match its order in the template.

&lt;PROPERTY name="html-show-header"&gt;[Type] boolean, [Default] true&lt;/PROPERTY&gt;
Specifies whether the fo:static-content header should be shown or not.

&lt;PROPERTY name="html-show-footer"&gt;[Type] boolean, [Default] true&lt;/PROPERTY&gt;
On specifiees whether the fo:static-contents footer should be shown or not.

&lt;PROPERTY name="system-temp-dir"&gt;[Type] String, [Default] null&lt;/PROPERTY&gt;
The system temp dir.

&lt;PROPERTY name="fo-image-handling-ver"&gt;[Type] String, [Default] "5.5"&lt;/PROPERTY&gt;
This decides which version of IImageHandlingEx the flow generator will use:
If set to "5.0", IImageHandling will be used, SVG image embedding is not supported in this version.
If set to "5.5", IImageHandlingEx will be used, and SVG embedding will be supported.

&lt;PROPERTY name="html-replace-smartquotes"&gt;[Type] boolean, [Default] true&lt;/PROPERTY&gt;
Controls whether smart quotes should be replaced with normal quotes.

&lt;PROPERTY name="html-outputtype"&gt;[Type] String, [Default] "xhtml"&lt;/PROPERTY&gt;
Controls the HTML output behavior.
  Currently it can be set to:
  "xhtml"            - valid xhtml output
  "pseudo-excel"     - pseudo excel output where mso specific tags are inserted

&lt;PROPERTY name="html-output-charset"&gt;[Type] String, [Default] "UTF-8"&lt;/PROPERTY&gt;
Specifies the character set used in HTML header.
Please specify using IANA recommended character set name.

&lt;PROPERTY name="html-css-embedding"&gt;[Type] String, [Default] "embed-to-header"&lt;/PROPERTY&gt;
Controls the HTML style control:
Currently can be set to:
  "embed-to-header"   -  css data will be embedded within &lt;HEAD&gt; tag. This tag controls the style of each cell.
  "embed-to-element"  -  css data will be embedded with the style attribute of each object defined. 
                         style info be largely embedded within every object.
  "externalize"      -   css will be externalized in css file.

&lt;PROPERTY name="html-output-body-only"&gt;[Type] boolean, [Default] false&lt;/PROPERTY&gt;
Controls whether the output be body part only. Set to false to output an complete HTML document.

&lt;PROPERTY name="html-output-width-in-percentage"&gt;[Type] boolean, [Default] true&lt;/PROPERTY&gt;
Controls whether the CSS style table-column cell widths should be in % or point (pt).

&lt;PROPERTY name="html-suppressed-line-height"&gt;[Type] boolean, [Default] false&lt;/PROPERTY&gt;
Controls whether the line-height property tag is suppressed.  If set to"true", line-height property
for cells with sod inline elements (i.e. an image is inside the cell) will be suppressed.

&lt;PROPERTY name="html-image-acl-id"&gt;[Type] String, [Default] null&lt;/PROPERTY&gt;
Set the protected image access acl id :
  null - access any global,internal protected images. (default)
  "0"  - access images which are specified in the protect-images property
  client - ACL ID but not "0" - access images with the same ACL ID

&lt;PROPERTY name="hide-bip-version-number"&gt;[Type] boolean, [DEFAULT] false&lt;/PROPERTY&gt;
Controls whether «BIP_VERSION_NUMBER» should be replaced with the version number.
If set to false, the version number will be replaced.

&lt;PROPERTY name="html-use-data-uri"&gt;[Type] boolean, [Default] false&lt;/PROPERTY&gt;
This property only takes effect when image-dir is set.
If html-use-data-uri is set to "true", and image-dir is set, then the src attribute would use data uri:
data:image/[extension];base64,[base64 encoded image data]
If html-use-data-uri is set to "false", and image-dir is set, then the src attribute would use the uri of the image file.

&lt;PROPERTY name="html-reduce-padding"&gt;[Type] boolean, [Default] false&lt;/PROPERTY&gt;
This property controls the padding-left and padding-right to be removed according to the margin value
in order to reduce the table width.

&lt;PROPERTY name="html-keep-original-table-width"&gt;[Type] boolean, [Default] true&lt;/PROPERTY&gt;
This property controls whether we try to keep the original table width or to let the table takes as much as
the left space in the body.

&lt;PROPERTY name="html-enable-horiz-table-scroll"&gt;[Type] boolean, [Default] false&lt;/PROPERTY&gt;
Setting this property to true will enable the horizontal scrolling function for tables.
Current restriction of this function:
(a) body cells must not span multiple rows.
(b) No collapsed border.

&lt;PROPERTY name="html-enable-table-col-size-auto-adjust"&gt;[Type] boolean, [Default] false&lt;/PROPERTY&gt;
Setting this property to true will enable the adjustment of the column width in order to make the natural width
of the table fit within the width of the page.

&lt;PROPERTY name="html-set-empty-paragraph-zero-height"&gt;[Type] boolean, [Default] true&lt;/PROPERTY&gt;
Controls the behavior when a paragraph is empty:
If set to true, and the font-size is smaller than line-height, then a pixel image will be inserted before the paragraph
to enforce its height to zero.
If set to false, the entire paragraph will be replaced by one pixel image.
</PRE>
*/
public class HTMLGenProps
{
  
  //This is the system temperory folder.
  public String mSystemTempDir;

  //If the images are stored separately using the following two properties, 
  //then the final uri of the image would become: mImageBaseUri + imagename
  public String mImageBaseUri;
  public String mImageDir;

  //If the css files are linked to HTML document using link tag, then the
  //final uri of the css file would become: mCSSBaseUri + filename
  public String mCSSBaseUri;
  public String mCSSDir;

  public boolean mShowHeader;
  public boolean mShowFooter;
  //make the output to be accessible: will remove duplicated bookmarks.
  public boolean mAccessible;
  public String  mFoImageHandlingVer;

  /**
   * Defaults to true, so smart quotes are replaced unless this is turned off.
   */
  public boolean mReplaceSmartQuotes;
  
  /**
   * Specifies the html output content type:
   * xhtml
   * pseudo-excel
   */
  public String mOutputType;
  /**
   * These constants are the values setProperty stores as given for html-outputtype.
   */
  public static final String TYPE_XHTML = "xhtml";
  public static final String TYPE_PSEUDO_EXCEL = "pseudo-excel";
  
  /**
   * both the java charset and the IANA recommended charset.
   */
  public String mOutputIANACharset = "UTF-8";
  /**
   * Holds the Java name matching mOutputIANACharset; setProperty keeps the two in step.
   */
  public String mOutputJavaCharset = "UTF-8";
  
  /**
   * Controls the CSS embedding method.
   */
  public static final String CSS_EMBED_TO_ELEMENT = "embed-to-element";
  /**
   * These constants are the values setProperty stores as given for html-css-embedding; the default
   * is CSS_EMBED_TO_HEADER.
   */
  public static final String CSS_EMBED_TO_HEADER = "embed-to-header";
  public static final String CSS_EXTERNALIZE = "externalize";
  public String mCSSEmbedding;
  
  public boolean mOutputBodyOnly;
  
  /**
   * Controls the CSS style table-column cell width. If in percent, the table
   * won't overflow.
   * 
   */
  public boolean mColumnWidthInPercent;
  
  /**
   * Controls whether the line-height property should be suppressed.
   */
  public boolean mSuppressedLineHeight;
  
 /**
 * This is the special idType that's used to control the access control feature
 * of the images in the template xml file.
 * If it's null, then the SVGs and Images with any acl-id could be resolved.
 * Otherwise, images with the same acl-id, and those images that are specified
 * in flowgenerator.protect-images property would be resolved.
 */
  public String mACLId;
  
  /**
   * Version number disclosure security option.
   */
  public boolean mHideVersionNumber;

  /**
   * If the "html-use-data-uri" property is "true", then the HTMLSizeHandler 
   * will embed data URI data into the image url. That is, data would be 
   * written into the url string directly using base 64 encoding. Otherwise,
   * HTMLSizeHandler will insert the path of the image file in the src attribute
   * automatically.
   */
  public boolean mUseDataURI;     
  
  /**
   * This property is used to allow the engine to remove the extra padding 
   * to make better use of space provided in the page, and to reduce 
   * the table width accordingly.
   * 
   */
  public boolean mReducePadding;
  
  /**
   * This property is used to allow the engine to try to keep the original 
   * page width. This would avoid inflating the table cell size dramatically.
   * 
   */
  public boolean mKeepOriginalTableWidth;
  
  /**
   * When enabled, body cells must not span rows and borders must not be collapsed.
   */
  public boolean mEnableHorizTableScroll;
  
  /**
   * Enforces automatic column width adjustment to make the table natural 
   * width to fit available body width.
   * 
   */
  public boolean mEnableTableColAutoAdjust;
  
  /**
   * Controls the behavior when a paragraph is empty:
   * If set to true, and the font-size is smaller than line-height, then 
   * a pixel image will be inserted before the paragraph
   * to enforce its height to zero. 
   * If set to false, the entire paragraph will be replaced by one pixel image.
   */
  public boolean mEmptyParagraphZeroHeight;

  public HTMLGenProps()
  {
    // The constructor relies on init for all defaults, so a new default must be added in init to
    // take effect for new objects.
    init();
  }
  
  /**
   * Resets every field except the two charset fields to its default. Those keep their current
   * values, so calling init again after a charset was set does not restore "UTF-8".
   */
  public void init()
  {
    mSystemTempDir = null;
    
    //these are only valid if you're outputing xhtml
    mImageBaseUri = "";
    // A null directory means images are embedded in the IMG tag in BASE64 instead of being written
    // to files.
    mImageDir = null;
    mCSSBaseUri = "";
    // A null directory means the css data is embedded rather than saved to a file.
    mCSSDir = null;
    
    mShowHeader = true;
    mShowFooter = true;
    mAccessible = false;
    
    // "5.5" selects the image handling that supports SVG embedding; "5.0" selects the older one
    // without it.
    mFoImageHandlingVer = "5.5";
    mReplaceSmartQuotes = true;
    mOutputType = TYPE_XHTML;
    
    mCSSEmbedding = CSS_EMBED_TO_HEADER;
    
    mOutputBodyOnly = false;
    
    mColumnWidthInPercent = true;
    
    mSuppressedLineHeight = false;
    
    // Null means images with any acl-id can be resolved.
    mACLId = null;
    
    mHideVersionNumber = false;
    
    mUseDataURI = false;
    
    mReducePadding = false;
    
    mKeepOriginalTableWidth = true;
    
    mEnableHorizTableScroll = false;
    
    mEnableTableColAutoAdjust = false;
    
    mEmptyParagraphZeroHeight = true;
  }

  /**
   * Keys that setProperty does not recognise stay in props with no effect, so one Properties
   * object can carry settings for other generators too.
   */
  public void setProperties(Properties props)
  {
    // Keys are applied in hashtable order, which is unspecified; this is harmless only because
    // each key sets its own fields independently of the others.
    Enumeration e = props.keys();
    while( e.hasMoreElements() )
    {
      String key = (String)e.nextElement();
      // Properties.get is used instead of getProperty, so defaults chained into the Properties
      // object are not seen, and a non-String value makes the cast throw ClassCastException.
      String val = (String)props.get(key);
      setProperty(key, val);
    }
  }
  
  private boolean stringToBoolean(String b)
  {
    // Only the exact lowercase string "true" gives true; "TRUE", "yes" or " true" all give false.
    // A null value throws NullPointerException here, so a boolean key must never be set to null.
    if( b.equals("true") )
      return true;
    else
      return false;
  }
  
  /**
   * Unknown keys are ignored without any message, so a misspelt property name leaves the default
   * in place. String values are stored as given, with no check against the allowed constants, so
   * an unexpected html-outputtype or html-css-embedding value passes through unchanged.
   */
  public void setProperty(String key, String val)
  {
    // A null key throws NullPointerException on this first comparison.
    if( key.equals("html-image-base-uri") )
    {
      this.mImageBaseUri = val;
    }
    else if( key.equals("html-image-dir") )
    {
      this.mImageDir = val;
    }
    else if( key.equals("html-css-base-uri") )
    {
      this.mCSSBaseUri = val;
    }
    else if( key.equals("html-css-dir") )
    {
      this.mCSSDir = val;
    }
    else if( key.equals("make-accessible") )
    {
      this.mAccessible = stringToBoolean(val);
    }
    else if( key.equals("html-show-header") )
    {
      this.mShowHeader = stringToBoolean(val);
    }
    else if( key.equals("html-show-footer") )
    {
      this.mShowFooter = stringToBoolean(val);
    }
    else if( key.equals("system-temp-dir") )
    {
      this.mSystemTempDir = val;
    }
    else if( key.equals("fo-image-handling-ver") )
    {
      this.mFoImageHandlingVer = val;
    }
    else if( key.equals("html-replace-smartquotes") )
    {
       this.mReplaceSmartQuotes = stringToBoolean(val);
    }
    else if( key.equals("html-outputtype") )
    {
      this.mOutputType = val;
    }
    else if( key.equals("html-output-charset") )
    {
      mOutputIANACharset = val;
      // The IANA name is mapped to a Java charset name through NLSMapper; a null result means the
      // name is not recognised, and both fields then fall back to "UTF-8" together so they never
      // disagree.
      mOutputJavaCharset = NLSMapper.getCharset(12,
                                                11,
                                                mOutputIANACharset);
      // Both charset fields are reset as a pair, so an unknown name never leaves a Java charset
      // that does not match the IANA name written to the header.
      if (mOutputJavaCharset == null)
      {
        Logger.log("Invalid output charset is specified(" + val + "). UTF-8 will be used instead.", 5);
        mOutputIANACharset = "UTF-8";
        mOutputJavaCharset = "UTF-8";
      }
      Logger.log("OutputIANACharset=" + mOutputIANACharset + " OutputJavaCharset=" + mOutputJavaCharset, 1);
    } 
    else if( key.equals("html-css-embedding") )
    {
      this.mCSSEmbedding = val;
    }
    else if( key.equals("html-output-body-only") )
    {
      this.mOutputBodyOnly = stringToBoolean(val);
    }
    else if( key.equals("html-output-width-in-percentage") )
    {
      this.mColumnWidthInPercent = stringToBoolean(val);
    }
    else if( key.equals("html-suppressed-line-height") )
    {
      this.mSuppressedLineHeight = stringToBoolean(val);
    }
    else if( key.equals("html-image-acl-id") )
    {
      this.mACLId = val;
    }
    else if( key.equals("hide-bip-version-number") )
    {
      this.mHideVersionNumber = stringToBoolean(val);
    }
    else if( key.equals("html-use-data-uri") )
    {
      this.mUseDataURI = stringToBoolean(val);
    }
    else if( key.equals("html-reduce-padding") )
    {
      this.mReducePadding = stringToBoolean(val);
    }
    else if( key.equals("html-keep-original-table-width") )
    {
      this.mKeepOriginalTableWidth = stringToBoolean(val);
    }
    else if( key.equals("html-enable-horiz-table-scroll") )
    {
      this.mEnableHorizTableScroll = stringToBoolean(val);
    }
    else if( key.equals("html-enable-table-col-size-auto-adjust") )
    {
      this.mEnableTableColAutoAdjust = stringToBoolean(val);
    }
    else if( key.equals("html-set-empty-paragraph-zero-height") )
    {
      this.mEmptyParagraphZeroHeight = stringToBoolean(val);
    }
  }
  
  /**
   * Writes every field back under the same key that setProperty reads, so feeding the result to
   * setProperties rebuilds the same settings. Only the IANA charset is written; the Java charset
   * is derived again when the result is read back.
   */
  public Properties getProperties()
  {
    Properties props = new Properties();
    
    PropsUtil.putString(props,"html-image-base-uri",mImageBaseUri);
    PropsUtil.putString(props,"html-image-dir",mImageDir);
    
    PropsUtil.putString(props,"html-css-base-uri",mCSSBaseUri);
    PropsUtil.putString(props,"html-css-dir",mCSSDir);
    
    PropsUtil.putBoolean(props,"make-accessible",mAccessible);
    
    PropsUtil.putBoolean(props,"html-show-header",mShowHeader);
    PropsUtil.putBoolean(props,"html-show-footer",mShowFooter);
    
    PropsUtil.putString(props,"system-temp-dir",mSystemTempDir);
    PropsUtil.putString(props,"fo-image-handling-ver",mFoImageHandlingVer);
    PropsUtil.putBoolean(props,"html-replace-smartquotes",mReplaceSmartQuotes);
    PropsUtil.putString(props,"html-outputtype",mOutputType);
    // The IANA name goes out rather than the Java name, because setProperty expects an IANA name
    // under this key and maps it again.
    PropsUtil.putString(props,"html-output-charset",mOutputIANACharset);
    PropsUtil.putString(props,"html-css-embedding",mCSSEmbedding);
    PropsUtil.putBoolean(props,"html-output-body-only",mOutputBodyOnly);
    PropsUtil.putBoolean(props,"html-output-width-in-percentage",mColumnWidthInPercent);
    PropsUtil.putBoolean(props,"html-suppressed-line-height",mSuppressedLineHeight);
    PropsUtil.putString(props,"html-image-acl-id",mACLId);
    PropsUtil.putBoolean(props,"hide-bip-version-number",mHideVersionNumber);
    PropsUtil.putBoolean(props,"html-use-data-uri",mUseDataURI);
    PropsUtil.putBoolean(props,"html-reduce-padding",mReducePadding);
    PropsUtil.putBoolean(props,"html-keep-original-table-width",mKeepOriginalTableWidth);
    PropsUtil.putBoolean(props,"html-enable-horiz-table-scroll",mEnableHorizTableScroll);
    PropsUtil.putBoolean(props,"html-enable-table-col-size-auto-adjust",mEnableTableColAutoAdjust);
    PropsUtil.putBoolean(props,"html-set-empty-paragraph-zero-height",mEmptyParagraphZeroHeight);
    
    return props;
  }
}
