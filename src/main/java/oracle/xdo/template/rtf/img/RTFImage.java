/*
 * Turns one RTF picture group into XSL-FO or SVG output: the scale, crop, size, picture-type and
 * blip keywords, the hex picture data, nested picture properties and border keywords are stored
 * during parsing, and getTransformedFO later reads them. parseText routes text to the property
 * holder while a picture-property group is open, to the blip uid buffer for one chunk, or
 * otherwise to the hex buffer. getTransformedFO reads the wzDescription help text to pick URL,
 * iframe, chart, gauge, SVG, extension or dynamic xsl:attribute output, and otherwise embeds the
 * picture itself. JPG and PNG data can first pass through brightness, contrast, gray or bi-level
 * filters and be re-encoded as PNG. EMF pictures are kept in a per-document table keyed by blip
 * tag, so that a later WMF picture with the same tag can reuse their description and borders.
 */
package oracle.xdo.template.rtf.img;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.image.BCImageFilter;
import oracle.xdo.common.image.BWImageFilter;
import oracle.xdo.common.image.GSImageFilter;
import oracle.xdo.common.image.ImageDecoder;
import oracle.xdo.common.image.ImageFilter;
import oracle.xdo.common.image.JPGImageDecoder;
import oracle.xdo.common.image.PNGImageDecoder;
import oracle.xdo.common.image.PNGImageEncoder;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.FOTransformable;
import oracle.xdo.template.rtf.RTFExtensionHandler;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.RTFXMLParser;
import oracle.xdo.template.rtf.basic.RTFBorder;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xdo.template.rtf.io.HexInputStream;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsing reaches this object through the setters, parseText, parseDefaultKeyword and the group
 * calls; output is produced by getTransformedFO.
 */
public class RTFImage extends RTFProperty
  implements FOTransformable, RTFExtensionHandler
{
  // Help text of the pict for internet
  public static final String HELPTEXT_NAME = "wzDescription";

  // XML data that can be used in images
  public static final String EXTENSION_XML = "_XDOIMGEXTXML";
  
  /**
   * parseDefaultKeyword appends one RTFImageBorder here for each brdrt, brdrb, brdrl or brdrr
   * keyword. Later border keywords go to mCurrentBorder, which is the border added last.
   */
  protected Vector  mBorders; // RTFImageBorder
  protected Vector  mColors;  // RTFColor
  protected RTFImageBorder mCurrentBorder;

  /**
   * Scale values are percentages and default to 100. The crop values default to 0 and are read
   * only by the getters and toString.
   */
  protected int     mPicscalex;
  protected int     mPicscaley;
  protected int     mPiccropl;
  protected int     mPiccropr;
  protected int     mPiccropt;
  protected int     mPiccropb;
  /**
   * mPicw and mPich become the output size only when a scale value is negative. Otherwise the goal
   * sizes, in twips, are scaled by the percentages.
   */
  protected int     mPicw;
  protected int     mPich;
  protected int     mPicwgoal;
  protected int     mPichgoal;

  /**
   * Holds "PNG", "JPG", "GIF", "WMF" or "EMF", or is empty when no picture-type keyword was seen.
   * Lower-cased, it becomes the MIME subtype in image/... attributes.
   */
  protected String  mPicType;
  /**
   * Blip tag that keys the shared EMF/WMF table and names the file written by getImageAsTmpFile.
   */
  protected int     mBliptag;

  /**
   * Picture bytes as hex text. HexInputStream decodes them for base64 output, for filtering and
   * for the temp file.
   */
  protected StringBuffer mImageHex = new StringBuffer();

  /**
   * Holds only the single text chunk that follows setBlipuidEX; parseText then points
   * mCurrentBuffer back at mImageHex.
   */
  protected StringBuffer mBlipuid  = new StringBuffer();
  protected StringBuffer mCurrentBuffer = mImageHex;

  /**
   * Group level at which the picture-property group began. endgroup stops routing to mExt once
   * mLevel drops below it.
   */
  protected int      mExtLevel = 1000;
  /**
   * Receives picture properties such as wzDescription, pictureBrightness and the border colors
   * while the picture-property group is open.
   */
  protected RTFImageProperty mProperties = new RTFImageProperty();

  /**
   * When false (nonshppict), a WMF picture is still rendered if an EMF with the same blip tag was
   * stored earlier.
   */
  protected boolean  mShowImage   = true;
  /**
   * Set only at the end of getTransformedFO. The early returns for charts, SVG and WMF/EMF leave
   * it unchanged.
   */
  protected boolean  mShown       = false;

  /**
   * EMF picture found under this WMF picture's blip tag. It supplies the description and the
   * border attributes.
   */
  protected RTFImage mCachedImage = null;

  protected Object   mProvider;

  /**
   * Set together by setShapeParameter. Inside a shape, output is an SVG image element positioned
   * by these offsets and sizes instead of an FO element.
   */
  protected boolean mInShape = false;
  protected float   mShapeOffsetX = 0f;
  protected float   mShapeOffsetY = 0f;
  protected float   mShapeWidth  = 0f;
  protected float   mShapeHeight = 0f;

  public RTFImage()
  {
    mPicscalex  = 100;
    mPicscaley  = 100;
    mPiccropl   = 0;
    mPiccropr   = 0;
    mPiccropt   = 0;
    mPiccropb   = 0;
    mPicw       = 0;
    mPich       = 0;
    mPicwgoal   = 0;
    mPichgoal   = 0;

    mPicType    = "";
    mBliptag    = 0;
    
    // mColors stays null until setColors is called; setImageBorders passes it to RTFBorder as it
    // is.
    mBorders    = new Vector(4);
  }

  /**
   * The property holder gets the same provider, so both objects share one source.
   */
  public void setProvider(Object provider)
  {
    mProvider = provider;
    mProperties.setProvider(provider);
  }

  public void setPicscalex(int i)
  {
    mPicscalex = i;
  }

  public void setPicscaley(int i)
  {
    mPicscaley = i;
  }

  public void setPiccropl(int i)
  {
    mPiccropl = i;
  }

  public void setPiccropr(int i)
  {
    mPiccropr = i;
  }

  public void setPiccropt(int i)
  {
    mPiccropt = i;
  }

  public void setPiccropb(int i)
  {
    mPiccropb = i;
  }

  public void setPicw(int i)
  {
    mPicw = i;
  }

  public void setPich(int i)
  {
    mPich = i;
  }

  public void setPicwgoal(int i)
  {
    mPicwgoal = i;
  }

  public void setPichgoal(int i)
  {
    mPichgoal = i;
  }

  public void setPngblip()
  {
    mPicType = "PNG";
  }

  public void setJpegblip()
  {
    mPicType = "JPG";
  }

  public void setGifblip()
  {
    mPicType = "GIF";
  }

  /**
   * The parameter is ignored; any wmetafile keyword marks the picture as WMF.
   */
  public void setWmetafile(int i)
  {
    mPicType = "WMF";
  }

  public void setEmfblip()
  {
    mPicType = "EMF";
  }

  public void setBliptag(int i)
  {
    mBliptag = i;
  }

  public void setColors(Vector colors)
  {
    mColors = colors;
  }

  /**
   * Only the next parseText chunk goes to the uid buffer, so the uid must arrive as one piece of
   * text.
   */
  public void setBlipuidEX()
  {
    mCurrentBuffer = mBlipuid;
  }

  // If the picture is nonshppict, the picture won't be rendered from fo templates
  public void setNonshppict()
  {
    mShowImage = false;
  }

  public boolean shown()
  {
    return mShown;
  }

  /**
   * From now on parseText and the group calls go to mProperties through mExt, until the group at
   * the current level closes.
   */
  public void setPicpropEX()
  {
    mExt = mProperties;
    mExtLevel = mLevel;
  }

  public String getPicType()
  {
    return mPicType;
  }

  public int getPicscalex()
  {
    return mPicscalex;
  }

  public int getPicscaley()
  {
    return mPicscaley;
  }

  public int getPiccropl()
  {
    return mPiccropl;
  }

  public int getPiccropr()
  {
    return mPiccropr;
  }

  public int getPiccropt()
  {
    return mPiccropt;
  }

  public int getPiccropb()
  {
    return mPiccropb;
  }

  public int getPicw()
  {
    return mPicw;
  }

  public int getPich()
  {
    return mPich;
  }

  public int getPicwgoal()
  {
    return mPicwgoal;
  }

  public int getPichgoal()
  {
    return mPichgoal;
  }

  public int getBliptagEX()
  {
    return mBliptag;
  }

  public boolean getShowImage()
  {
    return mShowImage;
  }

  /**
   * Returns an empty string when no blip uid text was received.
   */
  public String getBlipuid()
  {
    return mBlipuid.toString();
  }
  
  public void setShapeParameter(float offsetx, float offsety, float width, float height)
  {
    mInShape  = true;
    mShapeOffsetX = offsetx;
    mShapeOffsetY = offsety;
    mShapeWidth   = width;
    mShapeHeight  = height;
  }

  /**
   * While a picture-property group is open, text goes to that holder and its result is returned;
   * otherwise the text is appended and true is returned.
   */
  public boolean parseText(String t)
  {
    if(mExt != null)
    {
      return mExt.parseText(t);
    }
    else
    {
      mCurrentBuffer.append(t);
      // Switching back right after one append keeps any later text in the hex picture data.
      if(mCurrentBuffer == mBlipuid)
      {
        mCurrentBuffer = mImageHex;
      }
    }
    return true;
  }

  public Node getTransformedFO(XMLDocument doc, Node root, Node context)
  {
    // dec is the description, and xml and info start as null through it. xml stays null except in
    // the dynamic xsl:attribute URL case, where it is parsed into the element at the end.
    String dec = null;
    Element image = null;
    String alt = "An Image";
    String xml = dec;
    String info = dec;
    boolean filterApplied = false;
    // Boxed blip tag used as the key of the shared EMF table.
    Integer tag = new Integer(mBliptag);
    Hashtable tags = null;

    // Per-document table read from ContextPool; EMF pictures are stored in it by blip tag further
    // down.
    tags = (Hashtable)ContextPool.getContext(doc, 29);

    // A WMF picture that follows an EMF with the same tag takes the cached EMF's description as it
    // is, with no alt: or ref: handling.
    if("WMF".equals(mPicType) && tags.containsKey(tag))
    {
      mCachedImage = (RTFImage)(tags.get(tag));
      dec = (String)mCachedImage.getProperties().get(HELPTEXT_NAME);
    }
    else
    {
      int posOfAlt = -1;
      // The description may begin with alt:'text'; to set the alt text. For example
      // "alt:'Logo';url:img/a.png" gives alt "Logo" and dec "url:img/a.png".
      dec = (String)mProperties.getProperties().get(HELPTEXT_NAME);
      if ( dec != null )
      {
          dec = removeExtraDescription(dec);
          // The check needs a ';' after index 0; without one the whole text stays in dec and the
          // alt text keeps its default.
          if (dec.startsWith("alt:") && dec.indexOf(";") > 0)
          {

              posOfAlt = dec.indexOf(";");
              alt = dec.substring(4, posOfAlt);
              // Single quotes around the alt text are removed, so 'Logo' becomes Logo.
              alt = alt.replaceAll("'", "");

              dec = dec.substring(posOfAlt+1, dec.length());
          }
      }

      // "ref:key" replaces the description with the document variable named key. A missing key
      // makes dec null, so the picture is embedded as if it had no description.
      if(dec != null && dec.startsWith("ref:"))
      {
        Properties docvarprop = (Properties)ContextPool.getContext(doc, 47);
        String key = dec.substring(4, dec.length());
        String value = docvarprop.getProperty(key);
   
        dec = value;
      }
   }

   float w = 0;
   float h = 0;


    // Twips times percent divided by 2000 gives points (twips/20 times scale/100). For example,
    // picwgoal 2880 at scale 50 gives 2880*50/2000 = 72 pt.
    if(mPicscalex >= 0 && mPicscaley >= 0) {
      w = mPicwgoal * mPicscalex / 2000f;
      h = mPichgoal * mPicscaley / 2000f;
    } else {
      w = mPicw;
      h = mPich;
    }
    
    // EMF pictures and pictures without a description skip the description branches and go
    // straight to the embedded-picture handling below.
    if(dec == null || "EMF".equals(mPicType)) {
      // no description or EMF image, do nothing
    } else {
      // with description
      dec = dec.trim();

      // The prefix lengths are 4 for "url:" and 7 for "iframe:", and the first character tells
      // them apart. For example "iframe:doc.html" becomes src url('doc.html') with content type
      // application/x-iframe.
      if(dec.startsWith("url:") || dec.startsWith("iframe:")) {
        // url
        boolean isimage = (dec.charAt(0) == 'u');
        
        // Inside a shape the URL goes into an SVG image element's xlink:href instead of an FO
        // external-graphic.
        if(mInShape) {
          // in shape, image
          image = FOTemplate.createNullElement(doc, "image");
          StringBuffer sb = new StringBuffer(dec.length() + 8);
          sb.append("url('").append(
            dec.substring((isimage ? 4 : 7), dec.length())).append("')");
          image.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
          image.setAttribute("xlink:href", sb.toString());
        } else {
          // Later, the common tail replaces the xdofo:alt set here with the alt text parsed above.
          image = FOTemplate.createFOElement(doc, "external-graphic");
          
          StringBuffer sb = new StringBuffer(dec.length() + 8);
          sb.append("url('").append(
            dec.substring((isimage ? 4 : 7), dec.length())).append("')");
          image.setAttribute("src", sb.toString());
          image.setAttribute("xdofo:alt", (isimage ?
            "An external image" : "An iframe of document"));
          if(isimage == false) // iframe
            image.setAttribute("content-type", "application/x-iframe");
        }
      } else if(dec.startsWith("chart:") || dec.startsWith("gauge:")) {
        // chart or gauge
        if(mInShape) {
          // in shape, use image
          image = RTFChartUtil.createChartCall(doc, (Element)context,
            dec.substring(dec.indexOf("<"), dec.length()), 
              Math.round(w), Math.round(h), mInShape, dec.substring(0, dec.indexOf(":")),alt);
              
          // The chart markup starts at the first '<', and the text before the first ':' ("chart"
          // or "gauge") is passed as the kind.
          StringBuffer sb = new StringBuffer(100);
          // The scale maps the chart's rendered size (ratio times w and h) onto the shape size.
          // For example, a shape width of 200 with w 100 and ratio 2 gives a scale of 1.
          float ratio = RTFChartUtil.getActualChartingRatio(w, h);
          sb.append("translate(").append(mShapeOffsetX).append(' ').append(
            mShapeOffsetY).append(")");
          sb.append("scale(").append(mShapeWidth / (ratio * w)).append(' ').append(
            mShapeHeight / (ratio * h)).append(")");
          image.setAttribute("transform", sb.toString());
          image.setAttribute("stroke-width", "0.75");
        } else {
          image = RTFChartUtil.createChartCall(doc, (Element)context,
            dec.substring(dec.indexOf("<"), dec.length()), 
              Math.round(w), Math.round(h), mInShape, dec.substring(0, dec.indexOf(":")),alt);
          setImageBorders(image);
        }

        // Returns without the common tail, so no size, alt, uid or appendChild from this method,
        // and mShown is left unchanged.
        return context;
      } else if(dec.startsWith("svg:")) {
        // svg
        image = RTFSVGUtil.createSVGCall(doc, (Element)context,
          dec.substring(dec.indexOf("<"), dec.length()), w, h, true);
        setImageBorders(image);
        return context;
      } else if(dec.startsWith("extension(") && dec.indexOf("):") >= 0) {
        // extension
        String clazz = dec.substring(dec.indexOf("(") + 1, dec.indexOf("):"));
        // For "extension(a.B):data" the class is "a.B", the text between '(' and "):", and the
        // code is everything after the first ':', here "data".
        String code = dec.substring(dec.indexOf(":") + 1, dec.length());

        RTFImageExtension extension = getExtension(clazz);
        // If the class cannot be loaded, image stays null and the picture data is embedded
        // instead.
        if(extension != null) {
          Hashtable ht = (Hashtable)ContextPool.getContext(doc, 70);
          image = createExtensionCall(doc, (Element)context, clazz, 
            extension.getContentType(ht, code, w, h), extension.getXMLCode(ht, code, w, h),
            w, h);
        }
      }  else if ( dec.startsWith("<xsl:attribute") ) {//This is dynamic chart / url
      
        // The description here is XSL markup, with a chart: or url: part somewhere after it. The
        // markup before that part is parsed into the generated element.
        xml = dec;
        info = dec;
        
        // Charts are built and appended here, and the method returns directly.
        if ( dec.indexOf("chart:") >= 0 ) {
        
           Element linkElement = null;
           xml = dec.substring(0,dec.indexOf("chart:"));
           info =dec.substring(dec.indexOf("chart:"), dec.length());  
           
           // info keeps the text from "chart:" onward, so getChartElement finds the chart markup
           // at its first '<'.
           linkElement = getChartElement(mInShape, doc, context, info, w , h,alt);
           
           if ( linkElement != null ) {
             RTFXMLParser parser = new RTFXMLParser(linkElement);
               parser.parse(xml);
            context.appendChild(linkElement);
           }
           
            //While Parsing xml, there will be an additional variable node
           //Shifting all xsl:attribute nodes from instream foreign object to svg for binary image rendering
           Element var = (Element)linkElement.getElementsByTagName("xsl:variable").item(0);
           // XSLT requires attributes to be added before any child nodes. Each xsl:attribute is
           // therefore cloned and moved in front of the first xsl:variable that the parse added.
           NodeList list = linkElement.getElementsByTagName("xsl:attribute");
           for(int c=0;c<list.getLength();c++) {
                Node temp = (Element)(list.item(c)).cloneNode(true);
                linkElement.removeChild(list.item(c));
                linkElement.insertBefore(temp,var);
           }
            return context;
        }
        else if ( dec.indexOf("url") >= 0) {
        
           // The markup before "url:" is kept in xml and parsed into the URL element near the end
           // of the method.
           xml = dec.substring(0,dec.indexOf("url:"));
           info = dec.substring(dec.indexOf("url:"), dec.length());
           
           image = getURLElement(mInShape, info, doc);
        
        }
        
      }  
    }

    // for image
    if(image == null) {
      // Reached when no description branch produced an element, so the picture data itself is
      // emitted.
      if(mPicType.equals("WMF")) {
        // The WMF hex data is converted to SVG. Inside a shape, the shape offsets and the
        // shape-to-picture size ratios are used; otherwise the offsets are 0 and the scales 1.
        if(mShowImage || tags.containsKey(tag)) {
          image = RTFSVGUtil.createWMFToSVGCall(doc, (Element)context,
            mImageHex, w, h, !mInShape, 
              mInShape ? mShapeOffsetX : 0, mInShape ? mShapeOffsetY : 0,
             mInShape ? mShapeWidth / w : 1, mInShape? mShapeHeight / h :1, getProperties());

          // Borders come from the cached EMF when one was found under the same tag.
          if(mCachedImage != null)
            mCachedImage.setImageBorders(image);
          else
            setImageBorders(image);
          return context;
        } else {
          return context;
        }
      } else if(mPicType.equals("EMF")) {
        // keep for a later WMF picture with the same tag
        if(!tags.containsKey(tag))
          tags.put(tag, this);
        // EMF pictures never produce output themselves. The first EMF per tag was stored above for
        // a later WMF picture with the same blip tag.
        return context;
      } else {
        // Any other type (PNG, JPG, GIF or empty) is embedded inline as base64.
        String pictype = mPicType.toLowerCase();
        Object imageObj = mImageHex;

        // apply filter
        ImageFilter filters[] = createFilters(getProperties());
        // applyFilter returns a new PNG byte array on success or the same StringBuffer otherwise.
        // The identity check tells which, and on success the type becomes png.
        if(filters != null) {
          imageObj = applyFilter(mImageHex, mPicType.toLowerCase(), filters);
          if(imageObj != mImageHex) {
            filterApplied = true;
            pictype = "png";
          }
        }
        // Inside a shape the data goes into an SVG image as a data:image/<type>;base64 URI.
        if(mInShape) {
          image = FOTemplate.createNullElement(doc, "image");
          
          StringBuffer sb;
          // Buffer capacity is the source length plus room for the URI prefix; the real base64
          // length may differ.
          if(imageObj instanceof StringBuffer)
            sb = new StringBuffer(((StringBuffer)imageObj).length() + 30);
          else
            sb = new StringBuffer(((byte[])imageObj).length + 30);
          sb.append("data:image/").append(pictype).append(";base64,");
          sb.append(getImageAsBase64(imageObj));
          image.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
          image.setAttribute("xlink:href", sb.toString());
        } else {
          // instream foreign object
          image = FOTemplate.createFOElement(doc, "instream-foreign-object");
          // Outside a shape the base64 text is the child of an instream-foreign-object.
          image.appendChild(doc.createTextNode(getImageAsBase64(imageObj)));
          image.setAttribute("content-type", "image/" + pictype);
        }
      }
    }// if for image == null

    // add position and size
    if(mInShape) {
      // Inside a shape, the shape size is used when both dimensions are positive; otherwise the
      // computed w and h in points are used.
      image.setAttribute("x", String.valueOf(mShapeOffsetX));
      image.setAttribute("y", String.valueOf(mShapeOffsetY));
      if(mShapeWidth > 0 && mShapeHeight > 0 ) {
        image.setAttribute("width", String.valueOf(mShapeWidth));
        image.setAttribute("height", String.valueOf(mShapeHeight));
      } else { // no shape to controll the image size.
        image.setAttribute("width", String.valueOf(w));
        image.setAttribute("height", String.valueOf(h));        
      }
    } else {
      // Outside a shape a size is set only when both goal sizes are positive. The value is twips
      // scaled by the percentage, converted by twipToPointString.
      if(mPicwgoal > 0 && mPichgoal > 0) {
        image.setAttribute("width",
          twipToPointString(mPicwgoal * mPicscalex / 100f));
        image.setAttribute("height", 
         twipToPointString(mPichgoal * mPicscaley / 100f));
      }
      setImageBorders(image);
    }

    image.setAttribute("xdofo:alt", alt);
    // The uid is omitted after filtering, because the emitted bytes no longer match the original
    // blip.
    if(!filterApplied)  {
       image.setAttribute("xdofo:image-uid", mBlipuid.toString());
    }
      

     // Only the dynamic xsl:attribute URL case leaves xml set; its XSL fragments are parsed as
     // children of the image.
     if(image != null && xml != null) {
        RTFXMLParser parser = new RTFXMLParser(image);
        parser.parse(xml);
      }

    context.appendChild(image);

    // Only this path marks the picture as shown.
    mShown = true;
    return context;
  }

  //remove extra description for xsl xml tags like: <xsl:attribute name="height">10</xsl:attribute><xsl:attribute name="font-style">bold italic</xsl:attribute>
  //can come along with image description.

  private String removeExtraDescription(String desc) {
        
      // Keywords are tried in array order, not by position. The first one present decides the cut,
      // and everything before it is dropped. For example "<xsl:attribute
      // ...>10</xsl:attribute>alt:'x';chart:..." becomes "alt:'x';chart:...".
      String updatedDesc = desc;
      final String [] keywords = {"alt:","chart:","url:","ref:","gauge:"};
      int startpos = -1;
      for( int i = 0; i< keywords.length; i++){
            if ( updatedDesc.contains(keywords[i]) ) {
                startpos = desc.indexOf(keywords[i]);
                if ( startpos >= 0 ){
                    updatedDesc = updatedDesc.substring(startpos, updatedDesc.length());
                    break;
                }
            }
      }

      return updatedDesc;
  }

  
  /**
   * Builds the same element as the inline url:/iframe: branch of getTransformedFO. dec must start
   * with one of those two prefixes.
   */
  private Element getURLElement(boolean isInShape, String dec, XMLDocument doc)
  {
  
     boolean isimage = (dec.charAt(0) == 'u');
     Element image = null ; 
     
     if(isInShape) {
          // in shape, image
          image = FOTemplate.createNullElement(doc, "image");
          StringBuffer sb = new StringBuffer(dec.length() + 8);
          sb.append("url('").append(
            dec.substring((isimage ? 4 : 7), dec.length())).append("')");
          image.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
          image.setAttribute("xlink:href", sb.toString());
        } else {
          image = FOTemplate.createFOElement(doc, "external-graphic");
          
          StringBuffer sb = new StringBuffer(dec.length() + 8);
          sb.append("url('").append(
            dec.substring((isimage ? 4 : 7), dec.length())).append("')");
          image.setAttribute("src", sb.toString());
          image.setAttribute("xdofo:alt", (isimage ?
            "An external image" : "An iframe of document"));
          if(isimage == false) // iframe
            image.setAttribute("content-type", "application/x-iframe");
        }
     
     return image;
  }
  
  /**
   * Builds the same chart or gauge call as the inline branch of getTransformedFO, but returns the
   * element instead of returning the context.
   */
  private Element getChartElement(boolean isInShape, XMLDocument doc, Node context, String dec, float w , float h ,String alt) {
  
      Element image = null;
      
      if(isInShape) {
          // in shape, use image
          image = RTFChartUtil.createChartCall(doc, (Element)context,
            dec.substring(dec.indexOf("<"), dec.length()), 
              Math.round(w), Math.round(h), mInShape, dec.substring(0, dec.indexOf(":")),alt);
              
          StringBuffer sb = new StringBuffer(100);
          float ratio = RTFChartUtil.getActualChartingRatio(w, h);
          sb.append("translate(").append(mShapeOffsetX).append(' ').append(
            mShapeOffsetY).append(")");
          sb.append("scale(").append(mShapeWidth / (ratio * w)).append(' ').append(
            mShapeHeight / (ratio * h)).append(")");
          image.setAttribute("transform", sb.toString());
          image.setAttribute("stroke-width", "0.75");
        } else {
          image = RTFChartUtil.createChartCall(doc, (Element)context,
            dec.substring(dec.indexOf("<"), dec.length()), 
              Math.round(w), Math.round(h), mInShape, dec.substring(0, dec.indexOf(":")),alt);
          setImageBorders(image);
        }
        
        return image;
  }

  /**
   * Builds an instream-foreign-object with the extension's content type and a size in points, and
   * appends it to ctx. The extension's XML goes into a variable named _XDOIMGEXTXML, followed by
   * an xsl:value-of whose select calls xdoxslt:image_extension.
   */
  public final static Element createExtensionCall
    (XMLDocument doc, Element ctx, 
     String clazz, String contentType, String xml,
     float width, float height)
  {
    // set width, height
    String sw = String.valueOf(width);
    String sh = String.valueOf(height);

    Element base64 = FOTemplate.createXSLElement(doc, "value-of");

    // For class a.B at 100 by 50 the select is
    // xdoxslt:image_extension($_XDOCTX,$_XDOIMGEXTXML,'a.B',100.0,50.0).
    base64.setAttribute("select",
      "xdoxslt:image_extension($_XDOCTX,$" + EXTENSION_XML + ",'" + clazz + "'," +
      String.valueOf(width) + "," + String.valueOf(height) + ")");

    Element image = FOTemplate.createFOElement(doc, 
      "instream-foreign-object");
    image.setAttribute("content-type", contentType);

    image.setAttribute("width", new StringBuffer(sw).append("pt").toString());
    image.setAttribute("height",new StringBuffer( sh).append("pt").toString());
    image.setAttribute("xdofo:alt", "an image extension");

    ctx.appendChild(image);

    // The variable is created before base64 is appended, so it comes before the value-of that
    // reads it.
    Element var = RTFChartUtil.createVariable(doc, image, EXTENSION_XML, null);
    RTFXMLParser parser = new RTFXMLParser(var);
    parser.parse(xml);

    image.appendChild(base64);

    return image;
  }

  /**
   * Loads the class without initializing it, through this class's loader. It is instantiated with
   * its no-argument constructor only if it implements RTFImageExtension. Any failure is logged and
   * null is returned.
   */
  protected static RTFImageExtension getExtension(String clazz)
  {
    RTFImageExtension extension = null;
    try
    {
      Class c = Class.forName(clazz, false, RTFImage.class.getClassLoader());
      if(RTFImageExtension.class.isAssignableFrom(c))
        extension = (RTFImageExtension)(c.newInstance());
      else
        Logger.log("Image extension error for [" + clazz + "]: not an image extension", 5);
    }
    catch( Exception e )
    {
      Logger.log("Image extension error for [" + clazz + "]: " + e, 5);
    }
    return extension;
  }

  /*!
   * Render an image from an extension
   */
  public static String renderExtensionImage(String clazz, Hashtable ctx, Node node, 
    float width, float height) 
  {
    // Returns an empty string when the extension class cannot be loaded or used.
    RTFImageExtension ext = getExtension(clazz);
    if(ext != null) {
      return ext.renderImage(ctx, node, width, height);
    }
    return "";
  }

  // -----------------------------------------------------------------------------------------
  // image filter
  protected static Object applyFilter(StringBuffer imageHex, String pictype,
    ImageFilter[] filters)
  {
    // Only jpg and png are decoded. For other types the decoder stays null and the hex buffer is
    // returned unchanged. ISO-8859-1 maps each hex character to exactly one byte.
    ImageDecoder decoder = null;
    if("jpg".equals(pictype)) {
      try {
        HexInputStream his = new HexInputStream(
          new ByteArrayInputStream(imageHex.toString().getBytes("ISO-8859-1")));
        decoder = new JPGImageDecoder(his);
      } catch(UnsupportedEncodingException e) {
        Logger.log(e);
      }
    } else if("png".equals(pictype)) {
        try {
          HexInputStream his = new HexInputStream(
            new ByteArrayInputStream(imageHex.toString().getBytes("ISO-8859-1")));
          decoder = new PNGImageDecoder(his);
        } catch(UnsupportedEncodingException e) {
          Logger.log(e);
        }
    }
    if(decoder != null){
      int[] buffer = null;
      ByteArrayOutputStream baos = null;
      try{
        // Filters run in array order on the decoded pixel array, in place, with
        // brightness/contrast first and then gray or bi-level. The result is always re-encoded as
        // PNG.
        buffer = decoder.decodeData();
        for(int i=0;i < filters.length;i++) {
          if(filters[i] != null) {
            filters[i].applyFilter(buffer, buffer);
          }
        }
        // The initial capacity is only a size guess. On any exception the error is logged and the
        // original hex buffer is returned.
        baos = new ByteArrayOutputStream(buffer.length * 10);
        PNGImageEncoder encoder = new PNGImageEncoder(baos);
        encoder.encode(buffer, decoder.getWidth(), decoder.getHeight()); 
        return baos.toByteArray();
      }catch(Exception e){
        Logger.log(e, 5);
      }finally{
        buffer = null;
        if(baos!=null){
          try{ baos.close(); }catch(Exception e){}
        }
        baos = null;
      }
    }
    return imageHex;
  }

  /**
   * Builds filters from the picture properties, or returns null when all of them are neutral. A
   * non-numeric brightness or contrast value makes parseInt throw NumberFormatException.
   */
  public static ImageFilter[] createFilters(Hashtable props) 
  {
    // get property
    String pbs = (String)props.get("pictureBrightness");
    String pcs = (String)props.get("pictureContrast");
    boolean grayscale = "1".equals((String)props.get("pictureGray"));
    boolean biLevel = "1".equals((String)props.get("pictureBiLevel"));

    // Brightness gives pb = 1 + v*2/65536, so 16384 gives 1.5. Contrast reduces to pc = v/65536,
    // so 65536 leaves it at 1 and 131072 gives 2.
    float pb = 1, pc = 1;
    if(pbs != null) {
      pb += (Integer.parseInt(pbs) * 2.0f / 65536.0f);
    }
    if(pcs != null) {
      pc += (Integer.parseInt(pcs) / 65536.0f - 1.0f);
    }
    // Returns null when brightness and contrast are both exactly 1 and neither gray nor bi-level
    // is set, so callers skip filtering.
    if(pb == 1 && pc == 1 && grayscale == false && biLevel == false)
      return null;
    
    // create filters
    ImageFilter[] filters = new ImageFilter[2];
    filters[0] = new BCImageFilter();
    filters[1] = null;
    // Only one of gray and bi-level can occupy slot 1; bi-level is assigned last, so it wins when
    // both are set.
    if(grayscale)
      filters[1] = new GSImageFilter();
    if(biLevel)
      filters[1] = new BWImageFilter();

    // set parameter
    filters[0].setFilterParameter(1, pb);
    filters[0].setFilterParameter(2, pc);
    return filters;
  }

  /**
   * Text that is not an integer is treated as color 0 before RTFColor formats it.
   */
  protected static String convertColor(String c)
  {
    int i = 0;
    try {
      i = Integer.parseInt(c);
    } catch(Exception e) {
      i = 0;
    }
    return RTFColor.getMSHexColorString(i);
  }

  // -----------------------------------------------------------------------------------------

  /*!
   * return the property holder
   */
  public RTFImageProperty getProperty()
  {
    return mProperties;
  }  
  
  /*!
   * return all properties
   */
  public Hashtable getProperties()
  {
	    Hashtable test = mProperties.getProperties();		
       Enumeration k=test.keys();
       while(k.hasMoreElements()){
            String key=k.nextElement().toString();
            test.get(key).toString();
        }
     // Returns the table held by mProperties, the same one setImageBorders and getTransformedFO
     // read.
     return mProperties.getProperties();
  }

  /**
   * RTFBorder first writes the border attributes from the parsed borders and colors. Then the
   * border color properties, when present, replace the colors in them.
   */
  protected void setImageBorders(Element image)
  {
    // border
    RTFBorder.setBorderAttributes(image, mBorders, mColors);

    Hashtable props = mProperties.getProperties();
    String v;

    // border top color
    v = (String)props.get("borderTopColor");
    // Top and bottom attributes keep their text up to the first '#' and get the new color. For
    // example "0.5pt solid #000000" becomes "0.5pt solid " followed by the converted color.
    if(v != null) {
      String atv = image.getAttribute("border-top");
      if(atv.length() > 0) {
        image.setAttribute("border-top", 
          atv.substring(0, atv.indexOf("#")) + convertColor(v));
      }
    }

    // border bottom color
    v = (String)props.get("borderBottomColor");
    if(v != null) {
      String atv = image.getAttribute("border-bottom");
      if(atv.length() > 0) {
        image.setAttribute("border-bottom", 
          atv.substring(0, atv.indexOf("#")) + convertColor(v));
      }
    }
    
    // border left color
    v = (String)props.get("borderLeftColor");
    // getAttribute returns an empty string for a missing attribute, so start and end colors are
    // replaced only when RTFBorder already set them.
    if(v != null) {
      if(image.getAttribute("border-start-color").length() > 0)
        image.setAttribute("border-start-color", convertColor(v));
    }

    // border right color
    v = (String)props.get("borderRightColor");
    if(v != null) {
      if(image.getAttribute("border-end-color").length() > 0)
        image.setAttribute("border-end-color", convertColor(v));
    }
  }

  /**
   * Hex text in a StringBuffer is decoded to bytes in 8 KB reads and then base64-encoded; a byte
   * array is encoded directly. Any exception is logged and gives an empty string.
   */
  protected static String getImageAsBase64(Object imageObj)
  {
    try {
      if(imageObj instanceof StringBuffer) {
        HexInputStream his = new HexInputStream(
          new ByteArrayInputStream(imageObj.toString().getBytes("ISO-8859-1")));
        ByteArrayOutputStream baos = 
          new ByteArrayOutputStream(((StringBuffer)imageObj).length());
        byte[] buffer = new byte[8192];
        int i = 0;
        while((i = his.read(buffer)) >= 0)
          baos.write(buffer, 0, i);
        his.close();
        baos.close();
        return Base64Util.encode(baos.toByteArray());
      } else
        return Base64Util.encode((byte[]) imageObj);
    } catch (Exception e) {
      Logger.log(e.getMessage(), 5);
      // return nothing when exception occurs
      return "";
    }
  }
  
  /**
   * Writes the decoded picture bytes to <temp dir>/<bliptag>.<type>. Pictures with the same tag
   * and type go to the same file name. Returns null after logging an IOException.
   */
  public File getImageAsTmpFile(Object key) {
  
    FileOutputStream fos = null; 
    
    try { 
      
      String path = ContextPool.getProperty(key, "system-temp-dir");
      
      // A blank temp-dir property falls back to the current directory.
      if ("".equals(path.trim())) {
        path = ".";
      }
      File imageFile = new File(path, String.valueOf(mBliptag) + "." + mPicType.toLowerCase()); 
      
      HexInputStream his = new HexInputStream( new ByteArrayInputStream(mImageHex.toString().getBytes("ISO-8859-1")));
      
      fos = new FileOutputStream(imageFile);
      
      byte[] buffer = new byte[8192];
      
      int i ;
      
      while((i = his.read(buffer)) >= 0)
        fos.write(buffer, 0, i);
      his.close();
      fos.close();
      return imageFile;
    }
     catch (IOException ioe) {
       Logger.log(ioe);
       return null;
    }
    finally {
       try {
          if (fos != null)
              fos.close();
       }
       catch (Exception e) {
        fos = null;
       }
    }
    
  }
  
  /**
   * Exactly brdrt, brdrb, brdrl or brdrr, five characters long, starts a new border. Any other
   * brdr keyword goes to the current border, and false is returned when there is none yet.
   */
  public boolean parseDefaultKeyword(String keyword)
  {
    if(keyword.startsWith("brdr")) {
      char c = keyword.charAt(4);
      if(keyword.length() == 5 && 
        (c == 't' || c == 'b' || c == 'l' || c == 'r')) {
        mCurrentBorder = new RTFImageBorder();
        mBorders.addElement(mCurrentBorder);
        return mCurrentBorder.parseKeyword(keyword);
      } else if(mCurrentBorder != null) {
        return mCurrentBorder.parseKeyword(keyword);
      }
    }
    return false;
  }

  /**
   * Keywords with a parameter can only change an existing border; they never start one.
   */
  public boolean parseDefaultKeyword(String keyword, int param)
  {
    if(keyword.startsWith("brdr") && mCurrentBorder != null)
      return mCurrentBorder.parseKeyword(keyword, param);
    return false;
  }

  /**
   * The nested property holder tracks the same group nesting while it is active.
   */
  public void begingroup() 
  {
    super.begingroup();
    if(mExt != null)
      mExt.begingroup();
  }

  public void endgroup() 
  {
    super.endgroup();
    if(mExt != null) {
      // A level below mExtLevel means the group that opened the picture properties has closed, so
      // routing to the holder stops.
      if(mLevel < mExtLevel) {
        mExt = null;
      } else {
        mExt.endgroup();
      }
    }
  }

  /**
   * Rebuilds a pict group from the stored fields. Only PNG, GIF and JPG get a picture-type
   * keyword; WMF and EMF get none. Borders, properties and the blip uid are not written, and the
   * hex data follows a space.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(100);
    sb.append("{\\pict");
    sb.append("\\picscalex").append(mPicscalex);
    sb.append("\\picscaley").append(mPicscaley);
    sb.append("\\piccropl").append(mPiccropl);
    sb.append("\\piccropr").append(mPiccropr);
    sb.append("\\piccropt").append(mPiccropt);
    sb.append("\\piccropb").append(mPiccropb);
    sb.append("\\picw").append(mPicw);
    sb.append("\\pich").append(mPich);
    sb.append("\\picwgoal").append(mPicwgoal);
    sb.append("\\pichgoal").append(mPichgoal);

    if("PNG".equals(mPicType))
      sb.append("\\pngblip");
    else if("GIF".equals(mPicType))
      sb.append("\\gifblip");
    else if("JPG".equals(mPicType))
      sb.append("\\jpegblip");

    sb.append("\\bliptag").append(mBliptag);
    sb.append(" ").append(mImageHex.toString());
    sb.append("}");

    return sb.toString();
  }
}
