/*
 * Collects an embedded RTF object while the RTF parser walks it, then turns it into FO nodes. The
 * parser calls the set methods for control words: setObjclassEX and setObjdataEX choose which
 * buffer parseText fills, and setPict starts a nested RTFImage that gets group and text events
 * until its group closes. At transform time the class name selects a handler from mHandlers, which
 * receives the hex-decoded object data. When no handler yields a node, the stored pictures are
 * used instead.
 */
package oracle.xdo.template.rtf.object;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.FOTransformable;
import oracle.xdo.template.rtf.RTFExtensionHandler;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.img.RTFImage;
import oracle.xdo.template.rtf.io.HexInputStream;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

public class RTFObject extends RTFProperty implements FOTransformable, RTFExtensionHandler {
  public static final int OBJTYPE_EMBED = 0x01;

  public static final String XDOEXTENSION_OBJ_SIGNATURE = "XDOExtension.Document";
  public static final String EXCEL_OBJ_SIGNATURE = "Excel.Sheet.8";
  public static final String PBRUSH_OBJ_SIGNATURE = "PBrush";

  /**
   * All the puts share one try and the exception is ignored, so a class that fails to load also
   * stops the registrations after it.
   */
  protected static Hashtable mHandlers = new Hashtable(10);
  static {
    try {
      mHandlers.put(XDOEXTENSION_OBJ_SIGNATURE, Class.forName("oracle.xdo.template.rtf.object.RTFXDOExtHandler"));
      mHandlers.put(EXCEL_OBJ_SIGNATURE, Class.forName("oracle.xdo.template.rtf.object.RTFExcelHandler"));
      mHandlers.put(PBRUSH_OBJ_SIGNATURE, Class.forName("oracle.xdo.template.rtf.object.RTFPBrushHandler"));
    } catch(Exception e) {
    }
  }

  protected int mObjectType;
  protected int mObjw;
  protected int mObjh; 
  protected int mObjscalex;
  protected int mObjscaley; 
  protected StringBuffer mObjClass = new StringBuffer(100); 
  protected StringBuffer mObjData = new StringBuffer(65536); 
  /**
   * Target of parseText; it stays null until a class or data control word arrives, and then text
   * goes to the buffer selected last.
   */
  protected StringBuffer mCurrentString;

  /**
   * Room for two pictures, filled in order by setPict.
   */
  protected RTFImage[] mPicts = new RTFImage[2];
  /**
   * Nesting level recorded by setPict; endgroup drops the current picture once mLevel falls below
   * it.
   */
  protected int mExtLevel = 100;
  protected int mPictCount = 0;

  protected Object mProvider;

  public void setProvider(Object o) {
    mProvider = o;
  }
  public String toString() {
    return "";
  }
  
  public void setObjemb() {
    mObjectType = OBJTYPE_EMBED;
  }

  public void setObjw(int objw) {
    mObjw = objw;
  }
  
  public void setObjh(int objh) {
    mObjh = objh;
  }
  
  public void setObjscalex(int objscalex) {
    mObjscalex = objscalex;
  } 
  public void setObjscaley(int objscaley) {
    mObjscaley = objscaley;
  }
  public void setObjclassEX() {
    mCurrentString = mObjClass;
  } 
  public void setObjdataEX() {
    mCurrentString = mObjData;
  } 

  public void setPict() {
    // The current extension and the next slot both point to the new image, so later text and group
    // events reach it.
    mExt = mPicts[mPictCount++] = new RTFImage();
    ((RTFImage)mExt).setProvider(mProvider);
    mExtLevel = mLevel;
  } 

  public void begingroup() {
    super.begingroup();
    if(mExt !=null) 
      mExt.begingroup();
  }

  public void endgroup() {
    super.endgroup();
    if(mExt != null) {
      // super.endgroup runs first, so mLevel already reflects the closed group when it is
      // compared.
      if(mLevel < mExtLevel) {
        mExt = null;
      } else {
        mExt.endgroup();
      }
    }
  }

  /**
   * Text goes to the picture and also to the selected buffer; true is returned only when a buffer
   * took it.
   */
  public boolean parseText(String text) {
    if(mExt != null) {
      mExt.parseText(text);
    } 
    if(mCurrentString != null) {
      mCurrentString.append(text);
      return true;
    }
    return false;
  }

  protected Node transform(XMLDocument doc, Node pi, Node ctx) {
    String objClass = mObjClass.toString();
    Node result = null;
    if(mHandlers.containsKey(objClass)) {
      HexInputStream is = null;
      try {
        // ISO-8859-1 maps each hex character to one byte for HexInputStream.
        HexInputStream his = new HexInputStream(new ByteArrayInputStream(mObjData.toString().getBytes("ISO-8859-1")));
        // Points come from twips and percent scale: objw 2880 at scale 100 gives 2880*100/2000 =
        // 144. A new handler is made on each call, and any failure is logged at level 5 and leaves
        // result null.
        result = ((RTFObjectHandler)((Class)mHandlers.get(objClass)).newInstance()).transformObject(doc, pi, ctx, his, mObjw*mObjscalex/2000.0F, mObjh*mObjscaley/2000.0F);
      } catch(Exception e) {
        //Fail just ignore the object        
        Logger.log(e, 5);
      } finally {
        try {
          if(is != null) is.close();
          is = null;
        } catch(Exception e) {
          //Ignore;
        }
      }
    }
    return result;
  }

  public Node getTransformedFO(XMLDocument doc, Node pi, Node ctx) {
    Node result = transform(doc, pi, ctx);
    if(result == null) {
      // Fallback: the first picture is transformed; if it is EMF and a second picture exists, the
      // second's result is returned, otherwise ctx.
      if(mPicts[0] != null) {
        mPicts[0].getTransformedFO(doc, pi, ctx);
        if("EMF".equals(mPicts[0].getPicType())) {
          if(mPicts[1] != null) {
            return mPicts[1].getTransformedFO(doc, pi, ctx);           
          }
        }
      }
      return ctx;
    } 
    return result;
 
  }
}
