/*
 * Holds rendering state shared by the SVG objects in a Hashtable keyed by the boxed CONTEXT_
 * constants, with typed getters and setters that box doubles and booleans. getPatternName adds a
 * suffix to pattern names, using a count read once from the PDF info properties.
 */
package oracle.xdo.svg.obj;

import java.util.Hashtable;
import java.util.Properties;

public class SVGContext extends Hashtable
{
  public static final int CONTEXT_RATIO_X = 1;
  public static final int CONTEXT_RATIO_Y = 2;
  public static final int CONTEXT_GRAPH_STATUS = 3;
  public static final int CONTEXT_STYLES = 4;
  public static final int CONTEXT_SUB_SHADINGS = 5;
  public static final int CONTEXT_IS_CLIPPATH = 6;
  public static final int CONTEXT_DEFS = 7;
  public static final int CONTEXT_SHADE_BOUNDINGS = 8;
  public static final int CONTEXT_PDF_INFO = 10;
  public static final int CONTEXT_XMLSPACE = 11;

  /**
   * -1 means the count has not been read yet; the first getPatternName call caches _INFO_COUNT, so
   * CONTEXT_PDF_INFO must hold it by then.
   */
  protected int _svgCount = -1; // keep this, this allows some speed up
                                // when retrieving pattern name
                                // this is for each SVGContext

  public Object getContext (int key)
  {
    return get( new Integer (key ));
  }
  
  public String getPatternName (String name )
  {
    String patname = (name != null ? name : "anonymous");
    if ( _svgCount < 0 )
    {
      SVGPDFInfo info = (SVGPDFInfo)getContext(CONTEXT_PDF_INFO);
      Properties props = info.getProperties();
      _svgCount = ((Integer)props.get( "_INFO_COUNT" )).intValue();
    }
    // A count of 2 turns "/p" into "/pK3"; a count of 0 leaves the name as it is.
    if ( _svgCount > 0 ) {
      return name + "K" + (_svgCount+1) ;
    }
    else
      return name;
  }
  
  public double getContextDouble(int key)
  {
    // A missing key throws NullPointerException when the value is unboxed.
    return ((Double)getContext(key)).doubleValue();
  }
  
  public boolean getContextBoolean(int key)
  {
    Object o = getContext(key);
    // A missing key reads as false.
    if ( o != null) 
      return ((Boolean)getContext(key)).booleanValue ();
    else 
      return false;
  }
  
  public void setContext(int key, Object ctx)
  {
     put( new Integer (key) ,ctx);
  }

  public void setContextBoolean(int key, boolean v)
  {
    setContext(key, new Boolean(v));
  }
  
  public void setContextDouble(int key, double f)
  {
    setContext(key, new Double(f));
  }
  
}
