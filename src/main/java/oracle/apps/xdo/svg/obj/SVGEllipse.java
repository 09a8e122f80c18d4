package oracle.apps.xdo.svg.obj;

import oracle.apps.fnd.common.VersionInfo;

/**
 * The Ellipse class includes svg ellipse element transcoding. The ellipse
 * is drawn as a closed path of four Bezier curves.
 */
public class SVGEllipse extends SVGDrawObject
{
   public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/svg/obj/SVGEllipse.java,v 1.7 2005/04/01 09:41:34 dev.user Exp $";
   public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.svg.obj");
   protected String _cx;
   protected String _cy;
   protected String _rx;
   protected String _ry;
   protected String _major;
   protected String _minor;

   public void setCx(String cx)
   {
      _cx = cx;
   }

   public void setCy(String cy)
   {
      _cy = cy;
   }

   public void setRx(String rx)
   {
      _rx = rx;
   }

   public void setRy(String ry)
   {
      _ry = ry;
   }

   /**
    * This method adds the corner coordinates of the ellipse bounding box.
    */
   protected void addCords()
   {
     // rx and ry are required. Without a center, the last move point is used.
     double rx = parseDouble(_rx);
     double ry = parseDouble(_ry);

     double cx;
     double cy;
     if( _cx != null )
     {
       cx = parseDouble(_cx);
       cy = parseDouble(_cy);
     }
     else
     {
       cx = _lastMoveCord.getOriginalX();
       cy = _lastMoveCord.getOriginalY();
     }
     // Only the four corners of the bounding box are stored, and they are used for pattern and
     // shading bounds.
     _cords.addElement( new SVGCoordinate(cx - rx, cy - ry));
     _cords.addElement( new SVGCoordinate(cx - rx, cy + ry));
     _cords.addElement( new SVGCoordinate(cx + rx, cy - ry));
     _cords.addElement( new SVGCoordinate(cx + rx, cy + ry));

     return;
   }


   /**
    * This  is  an overrided method from  the base  class, SVGDrawObject.
    */
   protected void appendTranscodedString()
   {
      // Color, cap and join, and transform commands are written before the path.
      super.appendTranscodedString();

      // Without a center the last move coordinate is used.
      if( _cx == null)
        _lastMoveCord = (Coordinate)getLastMove();
      else
       _lastMoveCord = new Coordinate(_cx, _cy, _ratiox, _ratioy);

      // The radii go through the x and y ratios, while the center is converted inside drawEllipse.
      drawEllipse(_lastMoveCord, parseDoubleRX(_rx), parseDoubleRY(_ry) );
   }
   /**
    * This method uses four Bezier curves to approximate the ellipse, one per
    * quadrant. The control points lie at 0.5522847771644592 of the radius
    * from the curve end points along the tangents.
    */
   public void drawEllipse(Coordinate cord, double rx, double ry)
   {
     double cx = cord.getActualX();
     double cy = cord.getActualY();

     // Start move to x = cx + rx, y = cy.
     _cmd.append(convertX(cx + rx)).append(' ').append(convertY(cy)).append(" m");
     // 0.5522847771644592 is 4(√2−1)/3. With r = 100 the control points lie 55.228 units along
     // each tangent.
     double kx = rx * (0.5522847771644592);
     double ky = ry * (0.5522847771644592);

     // Quadrants in order: from (cx+rx, cy) to (cx, cy+ry), then (cx−rx, cy), (cx, cy−ry), and
     // back to the start.
     drawCurvePath(cx + rx, cy + ky,  cx + kx, cy + ry, cx, cy + ry);
     drawCurvePath(cx - kx, cy + ry,  cx - rx, cy + ky, cx - rx, cy);
     drawCurvePath(cx - rx, cy - ky,  cx - kx, cy - ry, cx, cy - ry);
     drawCurvePath(cx + kx, cy - ry,  cx + rx, cy - ky, cx + rx, cy);

     // h closes the path before fill and stroke are added.
     _cmd.append(" h");
     addStrokeFill();
   }

   /**
    * The following operation appends a Bezier curve command with two
    * control points and an end point.
    */
   protected void drawCurvePath(double x, double y, double x1,  double y1, double x2, double y2)
   {
     // Each point is converted again, on top of any conversion the caller made.
     _cmd.append(' ').append( getCordString(convertX(x), convertY(y))).
        append(' ').append( getCordString(convertX(x1), convertY(y1))).
        append(' ').append( getCordString(convertX(x2), convertY(y2))).
        append(" c");
   }
}
