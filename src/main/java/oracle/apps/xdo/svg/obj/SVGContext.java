package oracle.apps.xdo.svg.obj;

import java.util.Hashtable;

import oracle.apps.fnd.common.VersionInfo;

/**
 * The SVGContext is a class based on Hashtable class that includes svg transcoder 
 * attributes, such as _ratio_x, _ratio_y, etc. These attributes
 * are important context data during the transcoding.
 */
public class SVGContext extends Hashtable
{
   public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/svg/obj/SVGContext.java,v 1.7 2005/06/15 00:04:09 dev.user Exp $";
   public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.svg.obj"); 

   /**
    * The operation of getting/setting boolean and double attributes is mapped into
    * a Hashtable. Currently, following type values can be used for generic objects.
    */
   public static final int CONTEXT_RATIO_X = 1;
   public static final int CONTEXT_RATIO_Y = 2;
   public static final int CONTEXT_GRAPH_STATUS = 3; // The current graphic status
   public static final int CONTEXT_STYLES = 4;
   public static final int CONTEXT_SUB_SHADINGS = 5; // Table of shading ids and their shading counts
   public static final int CONTEXT_IS_CLIPPATH = 6;  // Whether a clip path is being transcoded
   public static final int CONTEXT_DEFS = 7;
   public static final int CONTEXT_SHADE_BOUNDINGS = 8; 
   public static final int CONTEXT_PDF_INFO = 10; 
   public static final int CONTEXT_XMLSPACE = 11; 

   protected int _svgCount = -1;
   /**
    * The constructor of SVGContext.
    */
   public SVGContext() 
   {
      super();
   }

   /** 
    * Use this method to get a stored svg object.
   */
   public Object getContext(int type) 
   {
     // Keys are boxed Integers, so a type code that was never set reads back as null.
     return get(new Integer(type));
   }      

   public String getPatternName(String id) 
   {
     String name = (id != null) ? id : "anonymous";
     // The count is read from the PDF info only once and cached, so a later change to _INFO_COUNT
     // is not seen by this instance.
     if( _svgCount < 0 )
     {
       SVGPDFInfo info = (SVGPDFInfo)getContext(CONTEXT_PDF_INFO);
       Hashtable table = info.getProperties();
       // Needs CONTEXT_PDF_INFO to be set and its properties to hold an Integer under _INFO_COUNT,
       // or this throws.
       _svgCount = ((Integer)table.get("_INFO_COUNT")).intValue();
     }
     // Example: id "/p1" with a count of 2 gives "/p1K3", and with a count of 0 it stays "/p1".
     return (_svgCount > 0) ? name + "K" + (_svgCount + 1) : name;
   }      

   /** 
    * Use this method to get a stored type double parameter.
   */
   public double getContextDouble(int type) 
   {
     // Throws NullPointerException if the type was never set, and ClassCastException if it holds
     // no Double.
     return ((Double)getContext(type)).doubleValue();
   }      

   /** 
    * Use this method to get a stored boolean type parameter.
   */
   public boolean getContextBoolean(int type) 
   {
     // A missing entry reads as false, so clip-path mode is off until it is set.
     return (getContext(type) != null) ? ((Boolean)getContext(type)).booleanValue() : false;
   }      

   /** 
    * Use this method to set a context object.
   */
   public void setContext(int type, Object obj) 
   {
     put(new Integer(type), obj);
   }         

  /** 
    * Use this method to set a boolean type parameter.
   */
  public void setContextBoolean(int type, boolean bl) 
   {
     setContext(type, new Boolean(bl));
   }         

   public void setContextDouble(int type, double val) 
   {
     setContext(type, new Double(val));
   }         

}
