/*
 * Collects an image element's position, size and source, then turns them into a PDFSVGImage. The
 * source is either inline base64 data, set through a "data:" href or through parseText, or an
 * external URI taken from the href. getTranscodedObject places the image at x and y plus the
 * object's offsets, scales width and height through the ratios, and attaches any transform. No
 * command string is produced; the image is output only as an object.
 */
package oracle.xdo.svg.obj;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.generator.Generator;
import oracle.xdo.svg.PDFSVGImage;

/**
 * SVGImage object
 *
 */
public class SVGImage extends SVGDrawObject{
  /**
   * Position defaults to "0", but width and height have no default.
   */
  protected String _x="0", _y="0";
  protected String _w, _h;
  protected String _contentType, _imageBuffer;
  protected String _uid;
  protected String _uri;

  public void setX( String x ){
    _x = x;
  }

  public void setY( String y ){
    _y = y;
  }

  public void setW( String w ){
    _w = w;
  }

  public void setH( String h ){
    _h = h;
  }

  public void setWidth( String w ){
    setW(w);
  }

  public void setHeight( String h ){
    setH(h);
  }

  public void setXdofo_imageUid( String uid )
  {
    _uid = uid;
  }
  
  public void doAttributeListProcess(){
  }

  /**
   *  currently return with an image object
   */
  public Object getTranscodedObject(){
    if( "hidden".equals(getVisibility()) )
      return null;

    Generator gen = ((SVGPDFInfo)_ctx.getContext( SVGContext.CONTEXT_PDF_INFO )).getGenerator();
    gen.getFont( "Times", 0, 25.0F );

    PDFSVGImage img = null;

    // The null checks restore "0" when a setter has cleared the default.
    Coordinate cord
       = new Coordinate( _x !=null ? _x: "0", _y!=null ? _y : "0", _ratiox, _ratioy );
    
    // Inline data wins when both an inline buffer and a URI are set.
    if( _imageBuffer == null && _uri == null ){
      return null;
    }
    else if ( _imageBuffer != null ) { 
      img = new PDFSVGImage( cord.getActualX()+_offsetX, cord.getActualY()+_offsetY,
                       parseDoubleRX(_w), parseDoubleRY(_h),
                       Base64Util.decode( _imageBuffer ), _uid );
    }
    else{
      img = new PDFSVGImage( cord.getActualX()+_offsetX, cord.getActualY()+_offsetY,
                       parseDoubleRX(_w), parseDoubleRY(_h),
                       _uri, _uid );
    }
    String tcmd = getTransformCommand();
    if( tcmd.length() > 0 ){
      img.setTransform( tcmd );
    }

    return (Object )img;
  }

  /**
   * set the image buffer
   */
  public void parseText( String txt ){
      _imageBuffer = txt ;
  }

  /**
   * set the image Uri
   */
  public void setXlink_href( String href ){
    // For example, "data:image/png;base64,XYZ" gives the content type "image/png" and passes "XYZ"
    // to parseText. A data href with no ';' or without "base64," stores no image data.
    if( href != null && href.startsWith("data:") ){
       // first check the content type.
       int i = href.indexOf(";");
       if (i > 0) {
          setContentType( href.substring(href.indexOf(":")+1, i).toLowerCase() );
          String text = href.substring(i+1, href.length());
          if (text.startsWith("base64,")){
            text = text.substring(7, text.length());
            parseText(text);  
          }
      }
    }else if (href != null) {
        // url('pic.png') yields pic.png from between the quotes, and url(pic.png) yields it from
        // between the parentheses.
        if (href.trim().startsWith("url(")) {
           int i = href.indexOf("'");
           int j = href.lastIndexOf("'");
           if (i < 0) {
             // Without quotes, the text between the parentheses is used.
             i = href.indexOf("(");
             j = href.lastIndexOf(")");
           }
           _uri = href.substring(i+1, j).trim();
        } else {
           _uri = href;
        }
    }
  }

  /**
   * Sets the content type.
   */
  public void setContentType( String contentType ){
      _contentType = contentType;
  }

   /**
    * Returns null because this element's output is the object from getTranscodedObject.
    */
   public String getTranscodedString() {
    return null;
   }

   public void appendTranscodedString() {
   }

}
