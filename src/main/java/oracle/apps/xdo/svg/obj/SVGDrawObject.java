package oracle.apps.xdo.svg.obj;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.svg.PDFDrawingString;

/**
 * The SVGDrawObject class is a base class for key drawing svg elements,
 * such as rect, path, circle, ellipse, polygon, polyline.   
 */
public abstract class SVGDrawObject extends SVGObject
{
   public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/svg/obj/SVGDrawObject.java,v 1.20 2005/09/09 19:12:05 dev.user Exp $";
   public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.svg.obj");
   Coordinate _lastRefCord = null;

   protected String _transform = null; // For the transform parsing, we need spcial handling.
   protected Vector _patterns = new Vector(5);
   protected Vector _shadings = new Vector(5);
   protected String _shadingCommand = null;
   protected Vector _cords = new Vector(50);

   /**
    * The operation setTransform() is used to set the transform command 
    * string. The transformation command strings are translated by
    * parseTransformCommand() of this class.
    */
   public void setTransform(String s)
   {
     _transform = s;
   }

   public String getTransform()
   {
     return _transform;
   }

   protected String getStroke()
   {
      return getStatus("stroke");
   }

   /**
    * The operation getFill() ruturns the value used to specify the color of filling shapes.
    */
   protected String getFill()
   {
      return getStatus("fill");
   }

   protected String getFillRule()
   {
      return getStatus("fill-rule");
   }

   protected String getStrokeWidth()
   {
      return getStatus("stroke-width");
   }

   protected String getStrokeDasharray()
   {
      return getStatus("stroke-dasharray");
   }


   protected String getVisibility()
   {
      return getStatus("visibility");
   }

   protected String getStrokeOpacity()
   {
      return getStatus("stroke-opacity");
   }
   protected String getOpacity()
   {
      return getStatus("opacity");
   }
   protected String getFillOpacity()
   {
     return getStatus("fill-opacity");
   }

   protected String getStrokeLinecap()
   {
     return getStatus("stroke-linecap");
   }

   protected String getStrokeLinejoin()
   {
     return getStatus("stroke-linejoin");
   }

   protected String getFontSize()
   {
     return getStatus("font-size");
   }

   protected String getFontFamily()
   {
     return getStatus("font-family");
   }

   protected String getFontDecoration()
   {
     return getStatus("font-decoration");
   }

   protected String getFontWeight()
   {
     return getStatus("font-weight");
   }

   protected String getFontStyle()
   {
      return getStatus("font-style");
   }

   protected Vector getCords()
   {
     return _cords;
   }


   protected String getTextDecoration()
   {
      return getStatus("text-decoration");
   }

   /**
    * With no start box, the box is built from the stored coordinates alone.
    */
   public SVGCoordinate[] getBoundingBoxCords()
   {
      return getBoundingBoxCords(null);
   }

   /**
    * The operation getBoundingBoxCords extracts bounding bix coordinate of  a drawing object.
    * If an initial coordinate array is specified as the syntax getBoundingBoxCords(Cord[]).
    * The method calculate original coordinate based on this initial box coordinate.
    */
   public SVGCoordinate[] getBoundingBoxCords(SVGCoordinate[] rectCords )
   {
     // If there are no coordinates and no start box, the result holds infinities, with min above
     // max.
     int n = _cords.size();

     double xMin;   double yMin;
     double xMax;   double yMax;

     if( rectCords != null )
     {
        // The start box is taken as [min corner, max corner]. Each stored point only widens it.
        xMin = rectCords[0].getActualX();
        xMax = rectCords[1].getActualX();
        yMin = rectCords[0].getActualY();
        yMax = rectCords[1].getActualY();
     }
     else
     {
        xMin = Double.POSITIVE_INFINITY;
        xMax = Double.NEGATIVE_INFINITY;
        yMin = Double.POSITIVE_INFINITY;
        yMax = Double.NEGATIVE_INFINITY;
     }

     if( n > 0)
     {
       for(int i=0; i < n; i++)
       {
         SVGCoordinate cord = (SVGCoordinate)_cords.elementAt(i);
         double x = cord.getActualX();
         double y = cord.getActualY();
         if( x <  xMin )
             xMin = x;
         if( x >  xMax )
             xMax = x;
         if( y < yMin )
             yMin = y;
         if( y > yMax )
             yMax = y;
       }
     }

     SVGCoordinate[] rect = new SVGCoordinate[]{
       new SVGCoordinate(xMin, yMin), new SVGCoordinate(xMax, yMax)};
     return rect;
   }

   /**
    * The purpose of this operation is to fill the  content partially created in the _cmd
    * into the desired shape with specific fill or stroke colors on specifc locaions.
    * 
    * 1. Fill = none and stroke = none, nothing is appended.
    * 2. Fill = color and stroke=color, the shape is filled and stroked.
    * 3. Fill=none, stroke !=none, only the stroke command is used. 
    */
   protected void addStrokeFill()
   {
     // In a clip path, W n makes the path the clip and paints nothing, so fill and stroke are
     // skipped.
     boolean bClip = _ctx.getContextBoolean(SVGContext.CONTEXT_IS_CLIPPATH);
     if( bClip == true )
     {
       _cmd.append(" W n");
     }
     else
     {
       // The path operators built so far are saved because the shading branch has to write them
       // twice.
       String sfd = _cmd.toString();
       _cmd.setLength(0);
       // Filter case: no fill no strock, nothing
       if( "none".equals(getFill() ) == false )
       {
         _cmd.append(sfd);
         // fill command
         if( _shadingCommand == null )
         {
           // When there is a stroke, B fills and strokes in one operator, otherwise f only fills.
           addFill("none".equals(getStroke()) == false );
           addEOL();
         }
         else
         {
           // The path becomes the clip and the shadings are painted inside it. The sh string ends
           // with "Q q", so the stroke must draw the path again.
           _cmd.append(" W n");
           addEOL();
           _cmd.append(_shadingCommand);
           addEOL();

           // Doing storke because storke command may be canceled by above shading command.
           if( "none".equals(getStroke()) == false )
           {
             _cmd.append(sfd);
             addStroke();
             addEOL();
           }
          }
       }
       else if( "none".equals(getStroke()) == false )
       {
         // Fill is none, so only the stroke is painted.
         _cmd.append(sfd);
         addStroke();
         addEOL();
       }
     }
   }

   protected void addStroke()
   {
      if( "none".equals(getStroke()) == false )
      {
         _cmd.append(" S");
      }
      else
      {
         // With no stroke, a space still keeps the operators apart.
         _cmd.append(' ');
      }
   }

   /**
    * The operation pushStatus() is used to copy current status to last status.
    * This is necessary for inline path.
    */
   protected void pushStatus()
   {
      setLastMove(_lastMoveCord);
   }

   protected void addFill(boolean hasStroke)
   {
      // Select to use B or f command.
      if( hasStroke == false )
      {
        _cmd.append(" f");
      }
      else
      {
        _cmd.append(" B");
      }

      // check even odd rule.
      if ("evenodd".equalsIgnoreCase(getFillRule()))
      {
         _cmd.append("*");
      }
   }

   /**
    * This method translates the transform commands in stored order into
    * PDF cm statements of the form a b c d e f, wrapped in a translation
    * to the converted origin and back.
    */
  protected String getTransformCommand()
  {
     StringBuffer sb = new StringBuffer(100);

     String trn = getTransform();

    if( trn != null)
    {
     // transformations are closed by ")"
     StringTokenizer tknr = new StringTokenizer(trn, ")" );
     // Example: "translate(10,20) scale(2)" splits on ")" into two commands, and each is parsed on
     // its own.
     int n = tknr.countTokens();

     if( n > 0)
     {
       String trnCmd;

       // Move to the converted origin before applying the transformations.
       sb.append("1 0 0 1 ").append(f2s(convertX(0))).
          append(' ').append(f2s(convertY(0))).append(" cm").append("\r\n");

      int p1;
       while( tknr.hasMoreTokens() )
       {
         trnCmd = tknr.nextToken();

         // set out of bound test with p1 > 0;
         p1 = trnCmd.indexOf("(");
         // A command with no "(" or with nothing before it is skipped.
         if( p1 >  0)
         {
           String cmd = trnCmd.substring(0, p1).trim();
           String ts = trnCmd.substring(p1 + 1, trnCmd.length()).trim();
           sb.append(parseTransformCommand(cmd, ts, false));
         }
       }

       // Restore the original location at the origin.
       sb.append("1 0 0 1 ").append(f2s(-convertX(0))).
          append(' ').append(f2s(-convertY(0))).append(" cm").append("\r\n");
     }
    }

    return sb.toString();
  }

  /**
   * The following function getPatternString() handles a fill given as a url(#id)
   * reference. It returns the pattern color command, or records the shading
   * command when the id refers to shadings. Other fills are returned as a color.
   */
  private final String getPatternString(String fill)
  {
     if( fill.startsWith("url(#") &&
         fill.endsWith(")") == true )
     {
        // Takes the id between "url(#" and ")", then adds a leading "/" and the count suffix from
        // getPatternName, so it matches the stored pattern and shading names.
        String id = fill.substring(5, fill.length() - 1).trim();
        id = "/" + id;
        id = _ctx.getPatternName(id);

        _patterns.addElement(id);
        StringBuffer sb = new StringBuffer().append("\r\n");         

        // Extend the stored bounding box of this pattern with this shape.
        Hashtable table = (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SHADE_BOUNDINGS);
        // CONTEXT_SHADE_BOUNDINGS must already hold a Hashtable. The first time an id is seen the
        // box is built from this shape alone.
        Object obj = table.get(id);
        table.put(id, getBoundingBoxCords((SVGCoordinate[])obj));

        boolean notShadings = true;

        // Collect subshadings into the shading command string.
        Hashtable shadeSet = (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SUB_SHADINGS);

        if( shadeSet.containsKey(id))
        {
          StringBuffer pd = new StringBuffer(50);
          notShadings = false;
          // With a count of 3 the command becomes "/id sh /id_2 sh /id_3 sh Q q".
          int count = ((Integer)shadeSet.get(id)).intValue();

          String shadeId = id;
          pd.append(shadeId).append(" sh ");  _shadings.addElement(shadeId);
          for(int i=1; i < count; i++)
          {
            shadeId = id + "_" + (i + 1);
            pd.append(shadeId).append(" sh ");  _shadings.addElement(shadeId);
          }
          pd.append("Q q");
          _shadingCommand = pd.toString();
        }

        // Shadings are painted later by addStrokeFill, so the /Pattern color space is set only for
        // ordinary patterns.
        if( notShadings )	
         {
         sb.append("/Pattern cs ").append(id).append(" scn").append("\r\n");
         }
        return sb.toString();
      }
    // Any fill that is not url(#...) is treated as a color.
    return new Color(fill).toString();
  }



  /**
   * The operation getColorCommand() is used to output the color command string.
   * It sets the stroke width, stroke color and dash array when a stroke is given,
   * and the fill color or fill pattern.
   */
  protected String getColorCommand()
  {
     StringBuffer sb = new StringBuffer(100);

     if("none".equals(getStroke()) == false)
     {
        // set stroke width ( w command ), set stroke color
        sb.append(parseDoubleRX(getStrokeWidth())).
           append(" w ");
        sb.append( new Color(getStroke()) ).
           append(" RG ");

        // set stroke dash array.
        sb.append('[');
        String sra = getStrokeDasharray();

        if( "none".equals(sra) == false )
        {
          // parse for stroke-dasharray command by parsing string.
          java.util.StringTokenizer tk = new java.util.StringTokenizer(sra, ", ");
          while(tk.hasMoreTokens())
          {
              sb.append(parseDoubleRX(tk.nextToken())).append(' ');
          }
        }

        // The dash array always starts at phase 0. An empty [] gives a solid line.
        sb.append("] 0 d ");
     }

     // setting fill color (rg command), add pattern case.
     String gr = getFill();
     // Expects fill to be non-null here, since trim is called on it.
     if("none".equals(gr) == false)
     {
        if( gr.trim().startsWith("url(") )
        {
          sb.append(getPatternString(gr));
        }
        else
        {
          sb.append( new Color(gr) ).
             append(" rg").
             append("\r\n");
        }
     }
     else if("none".equals(getStroke()) == false)
     {      // make stroke color as fill color
        // With no fill, the fill color is set to the stroke color.
        sb.append( new Color(getStroke()) ).
           append(" rg").
           append("\r\n");
     }
     return sb.toString();
  }

  /**
   * The operation getStrokeShapeCommand() is us to output the 
   * LINECAP command ( stroke-linecap ) and   LINEJOIN command ( stroke-linejoin)
   * for line drawing purpose. e.g. line, line(), poline, polyline, path etc. 
   * Current version only support above two commands.
   */
  protected String getStrokeShapeCommand()
  {
     StringBuffer sb = new StringBuffer(10);
     String lineCap = getStrokeLinecap(); // J
     String lineJoin = getStrokeLinejoin(); // j

     int lineCapType = -1;
     int lineJoinType = -1;

     if( "butt".equalsIgnoreCase(lineCap) )
       lineCapType = 0;
     else if( "round".equalsIgnoreCase(lineCap) )
       lineCapType = 1;
     else if( "square".equalsIgnoreCase(lineCap) )
       lineCapType = 2;

     // A cap or join name that is not known leaves that setting out.
     if( lineCapType >= 0 )
       sb.append(String.valueOf(lineCapType)).append(" J ");

     if( "miter".equalsIgnoreCase(lineJoin) )
       lineJoinType = 0;
     else if( "round".equalsIgnoreCase(lineJoin) )
       lineJoinType = 1;
     else if( "bevel".equalsIgnoreCase(lineJoin) )
       lineJoinType = 2;

     if( lineJoinType >= 0 )
     {
       if( lineCapType >= 0 )        
         sb.append(' ');

       sb.append(String.valueOf(lineJoinType)).append(" j").append("\r\n");
     }
     return sb.toString();
  }
   /**
    * Operation parseTransformCommand is used to convert a transform command
    * (matrix, translate, scale, rotate, skewX, skewY) and its arguments to a
    * PDF cm command string. Commands with a wrong number of arguments give
    * an empty string.
    */
   protected  String parseTransformCommand( String trn, String trl, boolean bClip)
   {
      double a=0;
      double b=0;
      double c=0;
      double d=0;
      double e=0;
      double f=0;

      double r_x=0;     // rotation center x
      double r_y=0;     // rotation center y
      boolean pv = false;
      int center = 0;

      // Arguments may be split by commas, spaces or both.
      StringTokenizer tokenizer = new StringTokenizer(trl, ", " );
      String[] vals = new String[tokenizer.countTokens()];
      int len = vals.length;
     for(int i=0; tokenizer.hasMoreTokens(); i++)
     {
       vals[i] = tokenizer.nextToken();
      }

     if( "matrix".equalsIgnoreCase(trn) )
     {
        if( len == 6)
        {
          a = parseDouble(vals[0]);
          b = parseDouble(vals[1]);
          c = parseDouble(vals[2]);
          d = parseDouble(vals[3]);
          e = parseDoubleRX(vals[4]);
          f = parseDoubleRY(vals[5]);

         // When the Y axis is flipped, the terms that mix x and y (b, c) and the Y offset (f)
         // change sign.
         if( _translateY == true )
         {
           f=-f;
           c=-c;
           b=-b;
         }
          pv = true;
        }
     }
     else if( "translate".equalsIgnoreCase(trn) )
     {
        if( len == 1 || len == 2)
        {
          a=1;
          d=1;
          e = parseDoubleRX(vals[0]);       // translate
          // A single translate argument means ty = 0, as SVG defines.
          f = (len == 2) ? parseDoubleRY(vals[1]) : 0;

         if( _translateY == true )
         {
           f=-f;
         }
          pv = true;
        }
     }
     else if( "scale".equalsIgnoreCase(trn) )
     {
        if( len == 1 || len == 2)
        {
          a = parseDouble(vals[0]);           // scale factor
          // A single scale argument scales both axes alike.
          d = (len == 2) ? parseDouble(vals[1]) : a;
          pv = true;
        }
     }
     // rotate(angle X Y)
     else if( "rotate".equalsIgnoreCase(trn) )
     {
        if( len == 1 || len == 3)
        {
          // Degrees become radians. The sign is flipped because the PDF Y axis points the other
          // way.
          double ac = -0.017453292519943295 * parseDouble(vals[0]);

          a = Math.cos(ac);
          b = Math.sin(ac);
          c = -b;
          d = a;

          if( len == 3)
          {
             r_x = parseDoubleRX(vals[1]);
             r_y = parseDoubleRY(vals[2]);

             if( _translateY == true )
             {
               r_y = -r_y;
             }
          }
          pv = true;
          // In a clip path, rotation is not wrapped in a move to the center and back.
          center = (bClip == true) ? 0 : 1;        
       }
     }
     else if( "skewx".equalsIgnoreCase(trn) )
     {
        if( len == 1 )
        {
           a = 1; 
           c =  Math.tan( -0.017453292519943295 * parseDouble(vals[0]));
           d = 1;
           pv = true;
         }
     }
     else if( "skewy".equalsIgnoreCase(trn) )
     {
        if( len == 1 )
        {
          a = 1; 
          b =  Math.tan( -0.017453292519943295 * parseDouble(vals[0]));
          d = 1;
          pv = true;
        }
     }

      StringBuffer sb = new StringBuffer(100);

      if( pv == true )
      {
        // Rotation is done around the given center point.
        if( center > 0)
        {
           sb.append("1 0 0 1 ").append(f2s(r_x)).
              append(' ').append(f2s(r_y)).append(" cm ").
              append("\r\n");
        }

        // Scale the skew terms by the x/y ratio of the space.
        double ac = c * (_ratiox / _ratioy);
        double bc = b * (_ratioy / _ratiox);

        sb.append(f2s(a)).append(' ').
           append(f2s(bc)).append(' ').
           append(f2s(ac)).append(' ').
           append(f2s(d)).append(' ').
           append(f2s(e)).append(' ').
           append(f2s(f)).append(" cm").
           append("\r\n");

        if( center > 0 )
        {
           sb.append("1 0 0 1 ").append(f2s(-r_x)).
              append(' ').append(f2s(-r_y)).append(" cm ").
              append("\r\n");
        }
      }
     return sb.toString();
   }


   public String getTranscodedString()
   {
      // A hidden object gives an empty string and builds no commands.
      if( "hidden".equals(getVisibility()) == false )
      {
        appendTranscodedString();
        return _cmd.toString();
      }
      else
      {
        return "";
      }
   }

   // The transcoded object carries opacity, pattern and shading resources.
   public Object getTranscodedObject()
   {
     PDFDrawingString draw = new PDFDrawingString(getTranscodedString());
     String fillOpacity = getFillOpacity();
     // Uses fill-opacity or stroke-opacity when set, otherwise falls back to opacity.
     fillOpacity = (fillOpacity == null) ? getOpacity() : fillOpacity ;
     String strokeOpacity = getStrokeOpacity();
     strokeOpacity = (strokeOpacity == null) ? getOpacity() : strokeOpacity;

    float alpha = 1.0f;
    float alphaStroke = 1.0f;

    if( fillOpacity != null )
     alpha = (float)parseDouble(fillOpacity);
    if( strokeOpacity != null )
     alphaStroke = (float)parseDouble(strokeOpacity);

    // Opacity is set only when one of the values is not 1.
    if( alpha != 1.0f || alphaStroke != 1.0f)
      draw.setOpacity(alpha, alphaStroke);

    draw.setPatternResource(_patterns);
    draw.setShadingResource(_shadings);
    return draw;
   }

   /**
    * This is an overrided method from the base class, SVGObject.
    * It appends all standard svg drawing command string.
    */
   protected void appendTranscodedString()
   {
      // The coordinates must be added before the color command, because a pattern fill reads the
      // bounding box of this shape.
      addCords();
      _cmd.append(getColorCommand());

      _cmd.append(getStrokeShapeCommand());

      _cmd.append(getTransformCommand());
   }

   protected void addCords(){};

  public void parseText(String text)
  {
  }

  public String getCordString(SVGCoordinate cord)
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append(f2s(convertX(cord.getActualX()))).append(' ');
    sb.append(f2s(convertY(cord.getActualY())));
    return sb.toString();
  }

  public String getDimString(double x, double y)
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append(f2s(x)).append(' ');
    sb.append(f2s(y));
    return sb.toString();
  }

  public String getCordString(double x, double y)
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append(f2s(x)).append(' ');
    sb.append(f2s(y));
    return sb.toString();
  }

  public String getValueString(double v)
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append(' ').append(f2s(v)).append(' ');
    return sb.toString();
  }

  /** Use this method to get the stored pdf property string variable.
   */
  protected String getProperty(String key)
  {
  SVGPDFInfo info = (SVGPDFInfo)_ctx.getContext(SVGContext.CONTEXT_PDF_INFO);
    // A missing key gives the string "null", not null.
    return String.valueOf(info.getProperties().get(key));
  }

  /**
   * This method is used for doing some safe check on attribute list, such as length
   * check etc. currently it is not used.
   */    
  protected void doAttributeListProcess()
  {
    return;
  }
}
