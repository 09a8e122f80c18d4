package oracle.apps.xdo.svg.obj;

import oracle.apps.fnd.common.VersionInfo;

/**
 * The Coordinate class includes svg coordination and basic framwork for 
 * transformation and image xy resize.
 */
public class SVGCoordinate
{
   public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/svg/obj/SVGCoordinate.java,v 1.3 2005/06/16 05:00:04 dev.user Exp $";
   public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.svg.obj");
   protected double _x;
   protected double _y;
   public final static double DEFAULT_X_OFFSET = 0;
   public final static double DEFAULT_Y_OFFSET = 0;

   /**
    * A fixed scale factor that nothing in these files reads.
    */
   public final static double RATIO = 1.0 * 0.05000000074505806;

   /**
    * Construct a coordinate cell.
    */
   public SVGCoordinate()
   {
      this(0, 0);
   }

   public SVGCoordinate(String x, String y)
   {
     // A null attribute gives 0, while a string that is not a number throws NumberFormatException.
     if ( x != null)
       _x = Double.valueOf(x).doubleValue();
     else
       _x = 0;

     if ( y != null)
       _y = Double.valueOf(y).doubleValue();
     else
       _y = 0;
   }
   
   public SVGCoordinate(double x, double y)
   {
      _x = x;
      _y = y;
   }

   public SVGCoordinate(SVGCoordinate cord)
   {
      _x = cord.getX();
      _y = cord.getY();
   }

   public double getX()
   {
      return _x;
   }

   public double getY()
   {
      return _y;
   }

   /**
    * The operation getActualX returns the x value shifted by the default x offset.
    */
   public double getActualX()
   {
      return _x + DEFAULT_X_OFFSET;
   }

   public double getActualY()
   {
      return _y + DEFAULT_Y_OFFSET;
   }

  /**  
   * Converts a double value to a string, truncated to three decimal places.
   */
  public static String f2s(double v)
  {
    // The cast cuts toward zero rather than rounding: 1.23456 gives "1.234" and -1.23456 gives
    // "-1.234".
    return Double.toString((int)(v * 1000.0) / 1000.0);
  }

   public String  toString()
   {
      // Prints the offset values as "x y", each cut to three decimals.
      return new StringBuffer(20).append(f2s(getActualX())).append(' ').append(f2s(getActualY())).toString();
   }

}
