/*
 * Base for SVG shapes that render as PDF content-stream text in the inherited _cmd buffer.
 * appendTranscodedString runs the addCords hook for the shape's own path, then appends colour,
 * dash, cap/join and transform operators, and addStrokeFill turns a path into fill, stroke or clip
 * operators. Style values come from getStatus by SVG property name, while the shared SVGContext
 * supplies the colour space, pattern names and the shading tables. getTranscodedObject drives the
 * work and wraps the text in a PDFDrawingString with opacity and the pattern and shading names
 * recorded along the way. Numbers are written by f2s, which truncates rather than rounds.
 */
package oracle.xdo.svg.obj;

import java.awt.color.ColorSpace;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.svg.PDFDrawingString;
import oracle.xdo.svg.PDFGradientString;

public abstract class SVGDrawObject extends SVGObject
{
  Coordinate _lastRefCord = null;

  /**
   * Raw SVG transform attribute, e.g. "translate(10,20) scale(2)"; it is parsed only when
   * getTransformCommand runs.
   */
  protected String _transform = null;
  // names of the patterns applied to this object
  protected Vector        _patterns = new Vector(5);
  /**
   * Shading names recorded by renderShading; they are handed to the PDFDrawingString as shading
   * resources.
   */
  protected Vector<String> _shadings = new Vector<String>(5);
  /**
   * Set by getPatternString for gradient fills. When it is non-null, addStrokeFill clips to the
   * path and paints this instead of a plain fill.
   */
  protected String        _shadingCommand = null;
  /**
   * The shape's points. getBoundingBoxCords casts every element to SVGCoordinate, so only those
   * may be added.
   */
  protected Vector _cords   = new Vector(50);
  

  public SVGDrawObject()
  {
  }

  public void setTransform( String s) 
  {
    _transform = s;
  }

  public String getTransform()
  {
    return _transform;
  }

  /**
   * Each style getter reads one SVG property through getStatus. The raw string may be null, and
   * the value "none" switches stroke or fill off in the code below.
   */
  protected String getStroke()
  {
    return getStatus("stroke");
  }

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

  protected String getTextDecoration() {
    return getStatus("text-decoration"); 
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
    return getStatus("font-style");  // normal, oblique, italic
  }
 
  
  protected Vector getCords()
  {
    return _cords;
  }

  public SVGCoordinate[] getBoundingBoxCords()
  {
    return getBoundingBoxCords(null);
  }
  
  /**
   * Grows a box [min, max] by every point in _cords, starting from the box in currentCords or,
   * without one, from an empty box made of infinities. Points (1,5) and (4,2) with no starting box
   * give (1,2) and (4,5); with no points and no box, the infinities come back unchanged.
   */
  public SVGCoordinate[] getBoundingBoxCords(SVGCoordinate[] currentCords)
  {
    
    int l = _cords.size();
    double x1,x2,y1,y2;
    
    if ( currentCords != null ) {
      x1 = currentCords[0].getActualX();
      x2 = currentCords[1].getActualX();
      y1 = currentCords[0].getActualY();
      y2 = currentCords[1].getActualY();
    } else {
      x1 = Double.POSITIVE_INFINITY;;
      x2 = Double.NEGATIVE_INFINITY;
      y1 = Double.POSITIVE_INFINITY;
      y2 = Double.NEGATIVE_INFINITY;
    }
    if ( l > 0 )
    {
      double x,y;
      SVGCoordinate cord;
      for ( int i=0; i<l;i++ )
      {
        cord = (SVGCoordinate)_cords.elementAt(i);
        x = cord.getActualX();
        y = cord.getActualY();
        if ( x < x1 )
          x1 = x;
        if ( x > x2 )
          x2 = x;
        if ( y < y1 )
          y1 = y;
        if ( y > y2 )
          y2 = y;
      }
    }
    return new SVGCoordinate[]{new SVGCoordinate(x1,y1),
                               new SVGCoordinate( x2,y2)};
    
  }

  /**
   * Rewrites the path already in _cmd into painting commands, so the path must be complete when
   * this runs.
   */
  protected void addStrokeFill()
  {
    if ( _ctx.getContextBoolean(SVGContext.CONTEXT_IS_CLIPPATH ) )
    {   // for clippath only !
      // Inside a clip path the path only sets the clip (W n clips without painting), so no paint
      // operator follows.
      _cmd.append (" W n");
    } else {    
      // The path is saved because it may be written twice: once for the fill or clip, and again
      // for the stroke.
      String dup = _cmd.toString();
      _cmd.setLength(0);
      if ( !"none".equals(getFill()))
      {  // test fill
        // add path
        _cmd.append( dup );
        // check fill shading / pattern
        if ( _shadingCommand == null ) {
          // One operator paints both: B fills and strokes, while f only fills.
          addFill(!"none".equals(getStroke()));
          addEOL();
        } else {
          // clip.
          _cmd.append(" W n");
          // The path becomes the clip for the gradient painted next.
          addEOL();
          // shading                                                        
          _cmd.append(_shadingCommand);
          addEOL();
          if ( !"none".equals(getStroke()))
          {
            // The clip has used up the path, so it is written again before stroking.
            _cmd.append( dup );
            addStroke();
            addEOL();
          }
        }
      } else if ( !"none".equals(getStroke()) ) { 
        // Stroke only. If both fill and stroke are none, _cmd stays empty and the path is dropped.
        _cmd.append( dup );      
        addStroke();
        addEOL();
      }
    }
  }

  /**
   * Appends S when a stroke is set; otherwise only a blank is added, so nothing is painted.
   */
  protected void addStroke() 
  {
    if ( !"none".equals(getStroke())) 
      _cmd.append(" S");
    else
      _cmd.append(' ');
    
  }
  
  protected void pushStatus()
  {
    setLastMove(_lastMoveCord);
  }

  /**
   * Nonzero winding is the PDF default; the evenodd rule adds *, giving f* or B*.
   */
  protected void addFill(boolean stroke)
  { 
    //evenodd rule , default is non-zero winding number rule
    _cmd.append( stroke ? " B" : " f" );
    if ( "evenodd".equalsIgnoreCase(getFillRule()) )
      _cmd.append("*");
  }

  /**
   * Builds cm operators for the transform list, bracketed by a shift to the converted origin and
   * its inverse, so the transforms act about that point rather than the page origin.
   */
  protected   String getTransformCommand() 
  {
    StringBuffer sb = new StringBuffer(100);
    String t = getTransform();   
    
    if ( t != null )
    {
      // Splitting on ")" leaves items such as "translate(10,20" and " scale(2". Each item is cut
      // at its first "(" into a trimmed name and a parameter string, and items with no name before
      // "(" are skipped. Writing them in list order keeps the SVG meaning, since each later cm
      // acts first on the points.
      StringTokenizer st = new StringTokenizer(t,")");
      if (st.countTokens() > 0 )
      {
        sb.append("1 0 0 1 ").
           append(f2s(convertX(0.0))).append(' ').
           append(f2s(convertY(0.0))).append(" cm").append("\r\n");
        while (st.hasMoreTokens())
        {
          String s = st.nextToken();
          int i = s.indexOf("(");
          if ( i > 0 ) 
          {
            String t1 = s.substring(0,i).trim();
            String t2 = s.substring(i+1,s.length()).trim();
            sb.append( 
              parseTransformCommand( t1, t2 , false) );
          }
        }
        sb.append("1 0 0 1 ").
           append(f2s(-convertX(0.0))).append(' ').
           append(f2s(-convertY(0.0))).append(" cm").append("\r\n");
        
      }
    }
    return sb.toString();
  }
  
  /**
   * Turns a fill value into fill commands. For url(#id) the name becomes "/id" passed through
   * getPatternName, it is recorded in _patterns, and the shared shading-bounds entry for it is
   * widened by this shape's box. Any other value becomes a Color string.
   */
  private final String getPatternString(String pattern)
  {
    //pattern is a string like url(pattern) or color name
    if ( pattern.startsWith("url(#") && pattern.endsWith(")"))  
    {
      int len = pattern.length();
      String patname = _ctx.getPatternName("/"+ pattern.substring(5,len-1).trim());
      _patterns.addElement( patname);
      //  check if there are shading objects ?
      Hashtable shadeBoundingTable =
        (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SHADE_BOUNDINGS);
      SVGCoordinate[] coords = 
        (SVGCoordinate[]) shadeBoundingTable.get(patname);
      // On first use the entry stores this shape's box alone, because a null current box starts
      // empty. The box comes from _cords, so the coordinates must already be in place.
      shadeBoundingTable.put(patname, getBoundingBoxCords(coords));
      Hashtable subShadings = 
        (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SUB_SHADINGS);
      StringBuffer sb = new StringBuffer().append("\r\n");

      // Not a gradient: select the Pattern colour space and set the pattern as the fill colour.
      if ( !subShadings.containsKey(patname) )
      {
        // Create  Pattern
        sb.append("/Pattern cs ").append(patname ).append(" scn").append("\r\n");
        return sb.toString(); 
      } else {
        ///gradient
        Vector shadingVector = (Vector)subShadings.get(patname);
        StringBuffer cmd = new StringBuffer(100);
        int count = shadingVector.size();
        if ( count > 0 ){
          PDFGradientString sh = null;
          sh = (PDFGradientString)shadingVector.elementAt(0);
          renderShading(sh, patname, cmd);
          // Extra gradients are named after the first one: "/g", then "/g_2", "/g_3".
          for ( int i =1; i < count; i++)
          {
            sh = (PDFGradientString)shadingVector.elementAt(i);
            renderShading(sh, patname + "_" + ( i+1) , cmd);
          }
        }
        // this is for clipping
        cmd.append("Q q");
        _shadingCommand = cmd.toString();
        // Only a line break is returned, so no fill colour is set; the gradient is painted through
        // _shadingCommand instead.
        return sb.toString();  //do not use pattern color!
      }
      
    } else
      return new Color(pattern).toString(); 
  }

  /**
   * When start and end opacity differ, the shading is painted inside q/Q together with the
   * graphics state of the same name, so the changed state ends with Q: "q /g gs /g sh Q".
   * Otherwise it is just "/g sh".
   */
  private void renderShading(PDFGradientString sh, String patternname,
                             StringBuffer result)
  {
    if ( sh.getStartOpacity() != sh.getEndOpacity() )
    { // the pattern has transparency
      result.append("q ");
      result.append(patternname).append(" gs ");
      result.append(patternname).append(" sh ");
      result.append("Q ");
    } else {
      result.append(patternname).append(" sh ");
    }
    // Every painted name is recorded so that it ends up in the shading resources.
    _shadings.addElement( patternname );
  }
  
  /**
   * Builds the stroke width, stroke colour, dash pattern and fill colour operators. When the PDF
   * info has a ColorSpace, the colour goes through it and the number of components picks gray, RGB
   * or CMYK operators (G/RG/K for stroke, g/rg/k for fill). Any other count, or no colour space,
   * falls back to the Color's own text with RG or rg.
   */
  protected String getColorCommand()
  {
    ColorSpace cs =
      ((SVGPDFInfo)_ctx.getContext(SVGContext.CONTEXT_PDF_INFO)).
        getColorSpace();

    StringBuffer sb = new StringBuffer(100);
    if ( !"none".equals(getStroke()) ) {
      sb.append(parseDoubleRX(getStrokeWidth())).append(" w ");
      Color sc = new Color(getStroke());
      final String STROKE_COLOR="RG";
      final String STROKE_GRAY="G";

      if ( cs != null )
      {
        // fromRGB expects components from 0.0 to 1.0, so Color must supply values in that range.
        float[]  c = cs.fromRGB(new float[] {(float)sc.getR(),
                                             (float)sc.getG(),
                                             (float)sc.getB()});
        switch(c.length)
        {
        case 1:
          sb.append(f2s(c[0])+" " + STROKE_GRAY + ' ');  
          break;
        case 3:
          sb.append(f2s(c[0]) + " " + f2s(c[1]) +
                    " " + f2s(c[2]) + " " + STROKE_COLOR + ' ');
          break;
        case 4:
          sb.append(f2s(c[0]) + " " + f2s(c[1]) +
                    " " + f2s(c[2]) + " " +
                    f2s(c[3]) + " K ");
          break;
        default:
          sb.append(sc).append(" " + STROKE_COLOR + ' ');
          break;
        }
      }
      else {
        sb.append(sc).append(" " + STROKE_COLOR + ' ');
      }
      sb.append('[');
      String sda = getStrokeDasharray();
      // Each dash length, separated by commas or spaces, is converted with parseDoubleRX. "none"
      // leaves [], which means a solid line, and the dash phase is always 0.
      if ( !"none".equals(sda) ) {
        StringTokenizer st = new StringTokenizer(sda,", ");
        while ( st.hasMoreTokens()) {
          sb.append(parseDoubleRX(st.nextToken())).append(' ');  
        }
      }
      sb.append("] 0 d ");
    }
    String fills  = getFill();
    if ( !"none".equals(fills)) 
    {
      // A url( fill goes through getPatternString, which can also set _shadingCommand.
      if ( fills.trim().startsWith("url(") )
        sb.append(getPatternString(fills));
      else {
        Color fc = new Color(fills);
        final String FILL_COLOR = "rg";
        final String FILL_GRAY="g";
        final String FILL_CMYK="k";
        if ( cs != null ) {
          float[] c = cs.fromRGB(new float[] {(float)fc.getR(),
                                              (float)fc.getG(),
                                              (float)fc.getB()} );
          switch(c.length) {
          case 1:
            sb.append(f2s(c[0])+" "+FILL_GRAY).append("\r\n");
            break;
          case 3:
            sb.append(f2s(c[0]) + " " + f2s(c[1]) + " " + f2s(c[2]) + " " +
                      FILL_COLOR).append("\r\n");
            break;
          case 4:
            sb.append(f2s(c[0]) + " " + f2s(c[1]) +
                      " " + f2s(c[2]) + " " +
                      f2s(c[3]) + " " + FILL_CMYK).append("\r\n");
            break;
          default:
            sb.append(fc).append(" " + FILL_COLOR).append("\r\n");
            break;
          }
        } else {
          sb.append(fc).append(" " + FILL_COLOR).append("\r\n");
        }
      }
    } else if ( !"none".equals( getStroke()) ) {
      // set the same color for fill
      Color sc = new Color(getStroke());
      final String FILL_COLOR = "rg";
      final String FILL_GRAY="g";
      final String FILL_CMYK="k";
      if ( cs != null ) {
        float[] c = cs.fromRGB(new float[] {(float)sc.getR(),
                                            (float)sc.getG(),
                                            (float)sc.getB()} );
        switch(c.length) {
        case 1:
          sb.append(f2s(c[0])+" "+FILL_GRAY).append("\r\n");
          break;
        case 3:
          sb.append(f2s(c[0]) + " " + f2s(c[1]) + " " + f2s(c[2]) + " " +
                    FILL_COLOR).append("\r\n");
          break;
        case 4:
          sb.append(f2s(c[0]) + " " + f2s(c[1]) +
                    " " + f2s(c[2]) + " " +
                    f2s(c[3]) + " " + FILL_CMYK).append("\r\n");
          break;
        default:
          sb.append(sc).append(" " + FILL_COLOR).append("\r\n");
          break;
        }
      } else {
        sb.append(sc).append(" " + FILL_COLOR).append("\r\n");
      }
    } 
    return sb.toString();
  }
  
  /**
   * Truncates toward zero to three decimals: 0.12345f gives 0.123 and -0.5678f gives -0.567.
   * Beyond about 2.1 million the int cast saturates.
   */
  private static final String f2s(float f) {    
    return Float.toString((int)(f*1000)/(float)1000);
  }
  
  /**
   * stroke-linecap 
   * stroke-linejoin 
   */
  protected String getStrokeShapeCommand() 
  {
    StringBuffer sb =  new StringBuffer(10);
    String cap = getStrokeLinecap();
    String join = getStrokeLinejoin ();
    // for cap
    int capv = -1;
    int joinv = -1;
    // Names match without regard to case, and unknown or missing values emit nothing. A "round"
    // cap with a "bevel" join gives "1 J 2 j" plus a line break, which is added only after a join.
    if ( "butt".equalsIgnoreCase(cap) )
      capv = 0;
    else if ( "round".equalsIgnoreCase(cap) )
      capv = 1;
    else if ( "square".equalsIgnoreCase(cap) )
      capv = 2;
    if ( capv >= 0 )
      sb.append( String.valueOf(capv)).append(" J ");
    
    if ( "miter".equalsIgnoreCase(join))
      joinv = 0;
    else if ( "round".equalsIgnoreCase(join) )
      joinv = 1;
    else if ( "bevel".equalsIgnoreCase(join) )
      joinv = 2;
    if ( joinv >= 0 ) {
      // append eol
      sb.append(String.valueOf(joinv)).append(" j").append("\r\n");
    }
    return sb.toString();  
  }
  


  /**
   * Turns one SVG transform into a PDF cm line from the matrix [a b c d e f]. An unknown name or a
   * wrong parameter count sets nothing and yields an empty string. Translation amounts go through
   * parseDoubleRX/RY, while scale factors, matrix coefficients and angles are used as given.
   */
  protected String parseTransformCommand( 
                          String cmd, 
                          String paramString,
                          boolean forMatrix)
  {
    StringTokenizer st = new StringTokenizer(paramString, ", ");
    String params[] = new String[st.countTokens()];
    int i=0;
    int size=params.length;
    boolean correct = false;
    boolean translate = false; 

    double y = 0;
    double x = 0;
    double f = 0;
    double e = 0;
    double d = 0;
    double c = 0;
    double b = 0;
    double a = 0;
    while ( st.hasMoreTokens()){
      params[i++]=st.nextToken();
    }
    if ( cmd.equalsIgnoreCase("matrix"))
    {
      if ( size == 6 ){
        a = parseDouble(params[0]);
        b = parseDouble(params[1]);
        c = parseDouble(params[2]);
        d = parseDouble(params[3]);
        e = parseDoubleRX(params[4]);
        f = parseDoubleRY(params[5]);

        // Negating b, c and f is the same as conjugating the matrix with the y flip diag(1, -1).
        if ( _translateY) {
          c = -c;
          b = -b;
          f = -f;
        }
        correct = true;
      }
    } else if ( cmd.equalsIgnoreCase("translate") ) {
      if ( size == 1 || size == 2)
      {
        a = 1;
        b = 0;
        c = 0;
        d = 1;
        e =  parseDoubleRX(params[0]);
        if ( size == 2 ) {
          f =  parseDoubleRY(params[1]);
          if ( _translateY )
            f = -f;
        } else {
          f = 0;
        }
        correct = true;
      }
    } else if ( cmd.equalsIgnoreCase("scale") ) {
      if ( size == 1 || size == 2)
      {
        a = parseDouble(params[0]);
        b = 0;
        c = 0;
        if ( size == 2 )
          d = parseDouble(params[1]);
        else
          d = a;
        e = 0;
        f = 0;
        correct = true;
      }
    } else if ( cmd.equalsIgnoreCase("rotate") ) {
      if ( size == 1 || size == 3)
      {
        // f briefly holds the negated angle in radians; rotate(90) gives a=0, b=-1, c=1, d=0.
        f = -Math.PI/180*parseDouble(params[0]);
        a = Math.cos(f);
        b = Math.sin(f);
        c = -b;
        d = a;
        e = 0;
        f = 0;
        // The optional centre takes effect only when forMatrix is false, through the translations
        // wrapped around the matrix below.
        if ( size == 3 ) {
          x = parseDoubleRX(params[1]);
          y = parseDoubleRY(params[2]);
        }
        if ( _translateY ) 
          y = - y;
        correct = true;
        translate = !forMatrix; 
      }
    } else if ( cmd.equalsIgnoreCase("skewx") ) {
      if ( size == 1)
      {
        a = 1;
        b = 0;
        // Skew angles are negated like rotation, so skewX(45) gives c = tan(-45°), about -1.
        c = Math.tan(-Math.PI/180*parseDouble(params[0]));
        d = 1;
        e = 0;
        f = 0;
        correct = true;
      }
    } else if ( cmd.equalsIgnoreCase("skewy") ) {
      if ( size == 1)
      {
        a = 1;
        b = Math.tan(-Math.PI/180*parseDouble(params[0]));
        c = 0;
        d = 1;
        e = 0;
        f = 0;
        correct = true;
      }
    } // end if

    StringBuffer sb = new StringBuffer(100);
    if ( correct ) 
    {
      // A rotation about a centre writes T(x,y), then R, then T(-x,-y). Since each later cm acts
      // first on the points, a point is shifted by minus the centre, rotated, then shifted back.
      // Without a centre, x and y are 0.
      if ( translate )
      {
        // translate
        sb.append("1 0 0 1 ").append(f2s(x)).append(' ').
                                  append(f2s(y)).append(" cm ").
                                  append("\r\n");
      }
      // Shear terms are rescaled for unequal axis ratios: with _ratiox 2 and _ratioy 1, c doubles
      // and b halves.
      c *= _ratiox / _ratioy;
      b *= _ratioy / _ratiox;
      sb.append(f2s(a)).append(' ').append(f2s(b)).append(' ').
         append(f2s(c)).append(' ').append(f2s(d)).append(' ').
         append(f2s(e)).append(' ').append(f2s(f)).append(" cm").append("\r\n");
      
      if ( translate )
      {
        sb.append("1 0 0 1 ").append(f2s(-x)).append(' ').
                                  append(f2s(-y)).append(" cm ").
                                  append("\r\n");
      }
    }
    return sb.toString();
    
  }

  /**
   * Truncates toward zero to five decimals, so 1.234567 gives 1.23456. The int cast saturates past
   * about 21474.8, clamping larger magnitudes to 21474.83647 or -21474.83648.
   */
  public static final String f2s(double f) {    
    return Double.toString((int)(f*100000)/(double)100000);
  }

  public String getTranscodedString()
  {
    // Hidden objects return an empty string and skip the steps that record patterns and shadings.
    if ( !"hidden".equals(getVisibility()))
    {
      appendTranscodedString();
      return _cmd.toString();
    } else
      return "";
  }

  public Object getTranscodedObject()
  {
    // getTranscodedString runs first because it fills _patterns and _shadings, which are read at
    // the end.
    PDFDrawingString obj = new  PDFDrawingString(getTranscodedString());
    String opacity  = getFillOpacity();
    // Fill and stroke opacity each fall back to opacity and then to 1. A fill-opacity of 0.5 alone
    // gives setOpacity(0.5, 1.0), and when both values are 1 the call is skipped.
    if (opacity == null) opacity = getOpacity();
    String strokeOpacity = getStrokeOpacity();
    if ( strokeOpacity == null) strokeOpacity = getOpacity();
    float ov = 1.0f;
    float sov = 1.0f;
    if  ( opacity != null )
      ov = (float)parseDouble(opacity);
    if  ( strokeOpacity != null )
      sov = (float)parseDouble(strokeOpacity);
    if ( ov != 1.0f || sov != 1.0f )
      obj.setOpacity(ov, sov);
    
    obj.setPatternResource(_patterns);
    obj.setShadingResource(_shadings);
    return obj;
  }

  protected void appendTranscodedString() 
  {
    // addCords runs first, so any points it adds are already in _cords when getPatternString
    // measures the shading bounds.
    addCords();
    _cmd.append( getColorCommand() );
    _cmd.append( getStrokeShapeCommand() );
    _cmd.append( getTransformCommand());
    
  }

  protected void addCords() {
    
  }
  
  public void parseText( String text) 
  {
    
  }
  
  /**
   * Only this overload applies convertX and convertY; the other overloads format the numbers as
   * given.
   */
  public String getCordString( SVGCoordinate cord )
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append( f2s(convertX(cord.getActualX())) ).append(' ');
    sb.append( f2s(convertY(cord.getActualY())) );
    return sb.toString();
  }
  
  public String getDimString( double w, double h)
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append( f2s(w) ).append(' ');
    sb.append( f2s(h) );
    return sb.toString();
  }
  
  public String getCordString( double x, double y)
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append( f2s(x) ).append(' ');
    sb.append( f2s(y) );
    return sb.toString();
  }
  
  public String getValueString(double v)
  {
    StringBuffer sb =new StringBuffer(20);
    // Padded with a blank on each side, e.g. 2.5 gives " 2.5 ".
    sb.append(' ').append( f2s(v) ).append(' ');
    return sb.toString();
  }

  /**
   * A missing key becomes the string "null" through String.valueOf, not a null reference.
   */
  protected String  getProperty(String key)
  {
    return String.valueOf(
     ((SVGPDFInfo)_ctx.getContext( SVGContext.CONTEXT_PDF_INFO )).
       getProperties().get(key));
  }

  protected void doAttributeListProcess( )
  {
    
  }
}
