package oracle.apps.xdo.template.rtf.shape;
import java.util.Vector;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.RTFTextTokenTypes;
import oracle.apps.xdo.template.rtf.SVGTransformable;
import oracle.apps.xdo.template.rtf.img.RTFImage;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  RTFShape translates internal information into SVG.
 */
public class RTFShapeSVGTranscoder extends RTFShapeProperties
    implements SVGTransformable, RTFTextTokenTypes
{
  private Vector mTextNodes = new Vector(10);

  private static final Element newPath(XMLDocument pDoc)
  {
    return FOTemplate.createSVGElement(pDoc, "path");
  }
      
  private static final Element newG(XMLDocument pDoc)
  {
    return FOTemplate.createSVGElement(pDoc, "g");
  }

  private static final Element newRect(XMLDocument pDoc)
  {
    return FOTemplate.createSVGElement(pDoc, "rect");
  }


  private final Element createArrowheadElement(XMLDocument pDoc, 
                                               double pX, double pY, 
                                               double pAngle, boolean pStart)
  {
    boolean filled = false;
    Element arrowhead = null;
    StringBuffer sb = new StringBuffer(100);

    // factor is dependent to line width.
    float factor = (1.0f + 
       (-1 + 
        (mLineWidth < 25400.0f ? 25400.0f : mLineWidth) / 25400.0f) 
        * 0.5f);
    // factor is 1.0 for any line width up to 25400 and grows by 0.5 for each further 25400. A
    // width of 76200 gives 2.0, so a type 1 triangle side becomes 10.8.
    float xSize;
    float ySize;

    // end arrowheads point the other way.
    factor *= (pStart ? 1.0f : -1.0f);
    double deg;
    final double RAD = Math.PI / 180.0;

    // Negating both the length and the angle offset turns the start shape by 180 degrees, so an
    // end arrowhead points back along pAngle from the same tip.
    deg = (pStart ? RAD : - RAD ); 

    // Any value other than 1..5, including 0, leaves arrowhead null, and null is returned.
    switch ((pStart ? mLineStartArrowhead : mLineEndArrowhead))
    {
      case 0:
        break;
      case 1:
        arrowhead = newPath(pDoc);
        // filled triangle
        xSize = 5.4f * factor;
        sb.append('M').append(pX).append(',').append(pY)
          .append(" L").append(pX + xSize * Math.cos(pAngle + 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 25.0 * deg));
        sb.append(" L").append(pX + xSize * Math.cos(pAngle - 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 25.0 * deg))
          .append(" Z");
        filled = true;
        arrowhead.setAttribute("d", sb.toString());
        break;
      case 2:
        arrowhead = newPath(pDoc);
        // filled triangle with a notch at half length
        xSize = 5.4f * factor;
        ySize = 2.7f * factor;
        sb.append('M').append(pX).append(',').append(pY)
          .append(" L").append(pX + xSize * Math.cos(pAngle + 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 25.0 * deg))
          .append(" L").append(pX + ySize * Math.cos(pAngle))
          .append(',').append(pY + ySize * Math.sin(pAngle))
          .append(" L").append(pX + xSize * Math.cos(pAngle - 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 25.0 * deg))
          .append(" Z");
        filled = true;
        arrowhead.setAttribute("d", sb.toString());
        break;
      case 3:
        arrowhead = newPath(pDoc);
        // filled diamond (+-90 deg)
        xSize = 2.4f * factor;
        sb.append('M').append(pX - xSize * Math.cos(pAngle))
          .append(',').append(pY - xSize * Math.sin(pAngle))
          .append(" L").append(pX + xSize * Math.cos(pAngle + 90.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 90.0 * deg))
          .append(" L").append(pX + xSize * Math.cos(pAngle))
          .append(',').append(pY + xSize * Math.sin(pAngle))
          .append(" L").append(pX + xSize * Math.cos(pAngle - 90.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 90.0 * deg))
          .append(" Z");
        filled = true;
        arrowhead.setAttribute("d", sb.toString());
        break;
      case 4:
        arrowhead = FOTemplate.createSVGElement(pDoc, "circle");
        // CIRCLE 
        xSize = 2.7f * factor;
        arrowhead.setAttribute("cx", f2s(pX));
        arrowhead.setAttribute("cy", f2s(pY));
        arrowhead.setAttribute("r", f2s(xSize));
        filled = true;
        break;
      case 5:
        arrowhead = newPath(pDoc);
        // open arrow (+-30 deg)
        xSize = 3.6f * factor;
        sb.append('M').append(pX + xSize * Math.cos(pAngle + 30.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 30.0 * deg))
          .append(" L").append(pX).append(',').append(pY)
          .append(" L").append(pX + xSize * Math.cos(pAngle - 30.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 30.0 * deg));
        filled = false;
        arrowhead.setAttribute("d", sb.toString());
        break;
    }

    if (arrowhead != null)
    {
      arrowhead.setAttribute("stroke", getStrokeColorString());
      // A single 1000-unit dash keeps the short arrowhead strokes drawn solid.
      arrowhead.setAttribute("stroke-dasharray", "1000");
      if (filled)
        arrowhead.setAttribute("fill", getStrokeColorString());
    }
    return arrowhead;
  }

  /**
   *  Draw the path to draw arrow heading to the position of (dx, dy).
   *  Returns 0 when no arrow path was appended.
   */
  private final static int drawCallOutArrow(Element el, StringBuffer sb,
                                      float x, float y,
                                      float width, float height, 
                                      float dx, float dy)
  {
    // The result encodes the edge the arrow leaves from. + is the upper part or top edge and - the
    // lower part or bottom edge. 1 and 2 mean the top/bottom edge in its left or right half. 11
    // and 12 mean the left or right edge. 0 means nothing was appended.
    int A = 0;
    float cX = x + width / 2.0f;
    float cY = y + height / 2.0f;
    float tX2;
    float tY2;
    float tX1 = tX2 = 0.0f;
    float tY1 = tY2 = 0.0f;
    // The arrow base spans a quarter of the edge, offset from the centre by a twelfth. Height 120
    // gives hH 30 and h 10, so a left-edge base runs from cY-40 to cY-10.
    float wW = width / 4.0f;
    float w = wW / 3.0f;
    float hH = height / 4.0f;
    float h = hH / 3.0f;
    float right = x + width;
    float bottom= y + height;
    // r is the tip's horizontal offset from the centre over its vertical offset, so r < 1 means
    // the tip lies more vertically. A tip level with the centre gives Infinity (float division, no
    // exception). A tip exactly at the centre gives NaN, which fails every r < 1 test.
    float r = Math.abs((x + dx - cX) / (y + dy - cY));

    if (((width > 0.0f) && 
         (dx < width / 2.0f)) || 
        ((width < 0.0f) && 
         (dx <  width / 2.0f)))
    {
      if (!(((dx * width) > 0.0f) || 
          (((dx * width) < 0.0f) && (r < 1.0f)))) // vertical
      {
        if (((height > 0.0f) && (dy < (height / 2.0f))) || 
            ((height < 0.0f) && dy > (height / 2.0f)))
        {
          A = 11; // L
          tX1 = x; tY1 = cY - hH - h; 
          tX2 = x; tY2 = cY - h;
        }
        else
        {
          A = -11; // L
          tX1 = x;                tY1 = cY + h;
          tX2 = x; tY2 = cY + hH + h;
        }
      } 
      else // holizontar
      {
        if ((dy * height) > 0.0f)
        {
          A = -1; // B
          tX1 = cX - wW - w;    tY1 = bottom;
          tX2 = cX - w; tY2 = bottom;
        }
        else
        {
          A = 1; // T
          tX1 = cX - w;    tY1 = y; 
          tX2 = cX - wW - w; tY2 = y;
        }
      }
    } 
    else if (((width > 0.0f) && 
              (dx < width)) || 
             ((width < 0.0f) && 
              dx > width) || (r < 1.0f)) // vertical
    {
      if (((height > 0.0f) && 
           (dy > height)) || 
          ((height < 0.0f) && 
           dy <  height))
      {
        A = -2;
        tX1 = cX + w;            tY1 = bottom;
        tX2 = cX + wW + w; tY2 = bottom;
      }
      else
      {
        A = 2;
        tX1 = cX + wW + w;        tY1 = y; 
        tX2 = cX + w;        tY2 = y;
      }
    } 
    // (width,height): right
    else if (((width > 0.0f) && 
              (dx > width)) || 
             ((width < 0.0f) && 
              dx < width)) // vertical
    {
      if (((height > 0.0f) && 
           (dy < (height / 2.0f))) || 
          ((height < 0.0f) && 
           dy > (height / 2.0f)))
      {
        A = 12;
        tX1 = right;  tY1 = cY - h;
        tX2 = right;  tY2 = cY - hH - h;
      }
      else
      {
        A = -12;
        tX1 = right;  tY1 = cY + hH + h;
        tX2 = right;  tY2 = cY + h;
      }
    } 

    if (A != 0)
    {
      // In every case the two base points are ordered to walk the edge counterclockwise on screen:
      // top right-to-left, left downward, bottom left-to-right, right upward. New cases must keep
      // that order, or the detour runs against the outline.
      sb.append(" L")
        .append(tX1).append(',').append(tY1)
        .append(" L").append(x + dx).append(',').append(y + dy)
        .append(" L").append(tX2).append(',').append(tY2);
    }

    return A;
  }

  /**
   *  Construct a closed path from the given point pairs,
   *  translated by (x, y) and scaled by (dx, dy).
   */
  private final static Element getPathElementByPoints(XMLDocument pDoc, 
                                                      float[] points, 
                                                      float x, float y,    // translate
                                                      float dx, float dy)  // scale
  {
    final StringBuffer sb = new StringBuffer(200);    
    Element el = newPath(pDoc);

    sb.append('M').append(x + dx * points[0])
      .append(',').append(y + dy * points[1]);

    // points holds x,y pairs, so an empty or odd-length array throws
    // ArrayIndexOutOfBoundsException. {0,0, 1,0, 1,1} with x=10, y=20, dx=100, dy=50 gives
    // "M10.0,20.0 L110.0,20.0 L110.0,70.0 Z".
    for (int i = 2; i < points.length; i += 2)
    {
      sb.append(" L")
        .append(x + dx * points[i]).append(',')
        .append(y + dy * points[i + 1]);
    }
    sb.append(" Z"); // close!
    el.setAttribute("d", sb.toString());
    return el;
  }

  private final Element createImagePattern(XMLDocument pDoc, 
                                           Element pParent, RTFImage pImage)
  {
    // Set before rendering so the image is laid out at 0,0 at its own width and height.
    pImage.setShapeParameter(0.0f, 0.0f, pImage.getPicw(), pImage.getPich());
    Element pattern = FOTemplate.createSVGElement(pDoc, "pattern");
    pImage.getTransformedFO(pDoc, pParent, pattern);
    float patDx = 0.0f;  // Size of pattern in the unit of image.
    float patDy = 0.0f;
    float w;      // Size of pattern in the unit of user-space
    float h;

    // patDx/patDy fall back to 1.0f when the pattern carries no size.
    try 
    {
      // Element flag of XDO-FO for illustrating pattern size.
      patDx = Float.valueOf(pattern.getAttribute("xdofo:pat-dx")).floatValue();
      // A missing or non-numeric value throws, and then both sizes fall back together.
      patDy = Float.valueOf(pattern.getAttribute("xdofo:pat-dy")).floatValue();
    } 
    catch (Exception ex)
    {
      // normal case
      patDx = 1.0f;
      // Reset as well even if pat-dx parsed, so the pair stays consistent.
      patDy = 1.0f;
    } 
    finally
    {
      // size of the pattern in user-space
      if ("WMF".equals(pImage.getPicType()))
      {
        // Runs after either path. For WMF the picture size is divided by the pattern size. Others
        // divide the goal size by 20, so 2880 gives 144.
        w = pImage.getPicw() / patDx;
        h = pImage.getPich() / patDy;
      }
      else
      {
        w = pImage.getPicwgoal() / 20.0f;
        h = pImage.getPichgoal() / 20.0f;
      }
    } // try

    pattern.setAttribute("x", "0");
    pattern.setAttribute("y", "0");
    pattern.setAttribute("w", mS(w));
    pattern.setAttribute("h", mS(h));
      
    // Setting foreground/background colors for pattern fills.
    if (mFillType == 1)
    {
      pattern.setAttribute("xdofo:pat-foreground", getFillColorString());
      pattern.setAttribute("xdofo:pat-background", getFillBackColorString());
    }
    
    return pattern;
  }

  /**
   *    Compute shade coordinate.
   *  @return  whether if gradient from clear area is.
   */
  private static final boolean setShadeCoordinates(Element gradient, 
                                            int pAngle,
                                            // reflection focus 0..100, -100..-1
                                            int pFocus, 
                                            boolean pMutate)
  {
    // unit is percentage in SVG
    int x1, x2, y1, y2;
    
    switch (pAngle)
    {
      case -135:  // "swStart"
        x1 = y1 = 0;
        x2 = y2 = 100;
        break;
      case -45:  // "nwStart"
        if ((pFocus == 0) || (pFocus == 100))
        {
          x1 = 100;
          x2 = 0;
        }
        else
        {
          // for non-linear focus
          // applied below
          x1 = 200;
          x2 = 100;
        }
        y1 = 0;
        y2 = 100;
        break;
      case 0:  // FillToLeft. Gradient vector to -90deg
        x1 = x2 = 0;
        y1 = 0;
        y2 = 100;
        break;
      case -90:
      default:
        x1 = 0;
        y1 = y2 = 0;
        x2 = 100;
        break;
    }

    // Some scaling factor should be applied for vector to focus...
    if (pFocus != 0)
    {
      if (pFocus == 100) // make it vice versa 
      {
        int tmp;
        tmp = x1; x1 = x2; x2 = tmp;
        tmp = y1; y1 = y2; y2 = tmp;
      }
      else
      {
        // 100 / |focus| uses integer division. Focus 50 gives 2, so the -90 vector ends at x2 =
        // 50%. Focus 30 gives 3, so it ends at x2 = 33%. A |focus| above 100 makes aFocus 0 and
        // throws ArithmeticException, so focus must stay within -100..100.
        int aFocus = (pFocus > 0 ? (100 / pFocus) : (-100 / pFocus));
        x1 = x1 / aFocus;
        y1 = y1 / aFocus; 
        x2 = x2 / aFocus; 
        y2 = y2 / aFocus;
        // The shortened vector is repeated mirrored to fill the rest of the shape.
        gradient.setAttribute("spreadMethod", "reflect");
      }
    }

    if (pMutate)
    {
      gradient.setAttribute("x1", String.valueOf(x1) + '%');
      gradient.setAttribute("y1", String.valueOf(y1) + '%');
      gradient.setAttribute("x2", String.valueOf(x2) + '%');
      gradient.setAttribute("y2", String.valueOf(y2) + '%');
    }
    
    // True only for a vertical vector with a partial focus. Of the cases above, only angle 0
    // produces that. The caller XORs this with a negative focus to decide whether the stop colors
    // swap.
    return ((x1 == x2) && (y1 != y2)) &&
             ((pFocus != 0) && (pFocus != 100)) ;
  }

  private final Element createShadePattern(XMLDocument pDoc, 
                                           Element pGroup)
  {
    Element gradient;

    // Only fill types 6, 7 and 5 get stops. Any other type returns a linearGradient with no stops.
    if (mFillType == 6)
    {
      gradient = FOTemplate.createSVGElement(pDoc, "radialGradient");
      gradient.setAttribute("cx", "50%");
      gradient.setAttribute("cy", "50%");
      gradient.setAttribute("fx", "50%");
      gradient.setAttribute("fy", "50%");
      gradient.setAttribute("r", "50%");

      Element startStop = FOTemplate.createSVGElement(pDoc, "stop");
      Element endStop = FOTemplate.createSVGElement(pDoc, "stop");
      // Only focus 100 puts color 2 at the centre. Any other value, negative included, puts the
      // back color there.
      boolean center = (mFillFocus == 100); 

      // fillFocus should be 0 or 100.
      startStop.setAttribute("stop-color", 
                             center ? getFillColorString2() : getFillBackColorString());
      startStop.setAttribute("offset", "0%");
      endStop.setAttribute("stop-color", 
                           center ? getFillBackColorString() : getFillColorString2());
      endStop.setAttribute("offset", "100%");

      gradient.appendChild(startStop);
      gradient.appendChild(endStop);
    }
    else
    {
      gradient = FOTemplate.createSVGElement(pDoc, "linearGradient");

      if (mFillType == 7)
      {
        // Division by 65536 turns mFillAngle into degrees, so -2949120 gives -45. Integer division
        // truncates toward zero, and any angle not listed falls to the -90 default.
        int angle = mFillAngle / 65536;
        // Note angle should be 0 (just top-bottom), -45, -90, -135(just bottom up)
        boolean colorNotSwapped = (setShadeCoordinates(gradient, angle, mFillFocus, true)
                                   ^ (mFillFocus < 0));

        Element startStop = FOTemplate.createSVGElement(pDoc, "stop");
        Element endStop = FOTemplate.createSVGElement(pDoc, "stop");
        startStop.setAttribute("stop-color", 
                             colorNotSwapped ? getFillColorString2() : getFillBackColorString());
        startStop.setAttribute("offset", "0%");
        endStop.setAttribute("stop-color", 
                           colorNotSwapped ? getFillBackColorString() : getFillColorString2());
        endStop.setAttribute("offset", "100%");
      
        gradient.appendChild(startStop);
        gradient.appendChild(endStop);
      }
      else if (mFillType == 5)
      {
        boolean lt = ((mFillToLeft > 0) && (mFillToRight > 0));
        boolean tb = ((mFillToTop > 0) && (mFillToBottom > 0));

        // holizontal
        {
          // An axis reverses to run 100% to 0% only when both of its opposite insets are positive.
          gradient.setAttribute("x1", lt ? "100%" : "0%");
          gradient.setAttribute("x2", lt ? "0%" : "100%");
          gradient.setAttribute("y1", tb ? "100%" : "0%");
          gradient.setAttribute("y2", tb ? "0%" : "100%");
          setShadeCoordinates(gradient, 0, 0, false);
        }

        Element startStop = FOTemplate.createSVGElement(pDoc, "stop");
        Element endStop = FOTemplate.createSVGElement(pDoc, "stop");

        startStop.setAttribute("stop-color", getFillColorString());
        startStop.setAttribute("offset", "0%");
        endStop.setAttribute("stop-color", getFillBackColorString());
        endStop.setAttribute("offset", "100%");
      
        gradient.appendChild(startStop);
        gradient.appendChild(endStop);

        // extension
        gradient.setAttribute("xdofo:shade-type", "corner");
      }
    }

    return gradient;
  }

  private void drawText(XMLDocument pDoc, Node g, 
                        SVGTransformable pTransformable)
  {
    boolean shapeTextAlongPath = false;

    // The first node alone decides the mode for the whole list.
    if (mTextNodes.size() > 0)
    {
      // top of textNodes will determine whether TEXT-ALONG-PATH or not!
      shapeTextAlongPath = 
           ((Element)mTextNodes.elementAt(0)).getTagName()
                .endsWith("shape-text-along-path");
    }

    // normal TEXT
    if ((mTextRight != mTextLeft)
        && (mTextBottom != mTextTop) 
        && (!shapeTextAlongPath))
    {
      // Reached only for a text box with nonzero width and height. Otherwise, boxed text draws
      // nothing.
      Element clipPath = newPath(pDoc);
      int rotate = 0;

      // The insets are scaled by 1/12700, so 127000 gives 10.0.
      float marginLeft = 7.874016e-05f * super.getDxTextLeft();
      float marginRight = 7.874016e-05f * super.getDxTextRight();
      float marginTop = 7.874016e-05f * super.getDyTextTop();
      float marginBottom = 7.874016e-05f * super.getDyTextBottom();
      float x;
      float y;
      float w;
      float h;

      switch (mTxflTextFlow)
      {
        // Flows 1 and 3 rotate 90 about the top-right of the inset box, and flow 2 rotates -90
        // about its bottom-left. Width and height swap so lines run along the box's height.
        case 1:
        case 3:
          rotate = 90;
          x = mTextRight - marginRight;
          y = mTextTop + marginTop;
          w = mTextBottom - mTextTop - (marginTop + marginBottom);
          h = mTextRight - mTextLeft - (marginLeft + marginRight);
          break;
        case 2:
          rotate = -90;
          x = mTextLeft + marginLeft;
          y = mTextBottom - marginBottom;
          w = mTextBottom - mTextTop - (marginTop + marginBottom);
          h = mTextRight - mTextLeft - (marginLeft + marginRight);
          break;
        case 0:
        default:
          x = mTextLeft + marginLeft;
          y = mTextTop + marginTop;
          w = mTextRight - mTextLeft - (marginLeft + marginRight);
          h = mTextBottom - mTextTop - (marginTop + marginBottom);
          break;
      }

      // Clip rectangle of the text box, unrotated.
      float xClip = mTextLeft + marginLeft;
      float yClip = mTextTop + marginTop;
      float wClip = mTextRight - mTextLeft - (marginLeft + marginRight);
      float hClip = mTextBottom - mTextTop - (marginTop + marginBottom);

      StringBuffer sb = new StringBuffer(1024);
      sb.append(" M").append(xClip).append(',')
        .append(yClip)
        .append(" L").append(xClip + wClip).append(',')
        .append(yClip)
        .append(" L").append(xClip + wClip).append(',')
        .append(yClip + hClip)
        .append(" L").append(xClip).append(',')
        .append(yClip + hClip)
        .append(" Z");
      clipPath.setAttribute("d", sb.toString());
      clipPath.setAttribute("stroke", "none");
      clipPath.setAttribute("fill", "none");
      String clipId = RTFShape.registerClipPath(pDoc, g, clipPath);
      final Element d = newG(pDoc);
      g.appendChild(d);
      d.setAttribute("clip-path", "url(#" + clipId + ")");
   
      // rotate the text block around its origin
      if (rotate != 0)
        d.setAttribute("transform", "rotate(" + rotate + "," + x + "," + y + ")");
      
      // This call must append at least one child to d. The code below reads d's first child and
      // fails on null.
      pTransformable.getTransformedSVG(pDoc, d, x, y, 1.0f, 1.0f, 0.0f, 0.0f);

      // Alteration to element from #text with value-of
      if (mTextNodes.size() > 0)
      {
        Node txt = d.getFirstChild();
        // shallow copy replaces the generated text element
        Node g2 = txt.cloneNode(false);
        d.removeChild(txt);
        d.appendChild(g2);
        for (int i = 0; i < mTextNodes.size(); i++)
        {
          // process XDO:PCDATA for replacement content.
          Element tn = (Element)mTextNodes.elementAt(i);
          Element child;
          if ("xdofo:shape-text".equals(tn.getTagName()))
          {
            // new xsl value-of expression to embed for later rewrite
            child = FOTemplate.createXSLElement(pDoc, "value-of");
            child.setAttribute("select", tn.getAttribute("select"));
          }
          else
          {
            // appendChild moves tn out of any current parent.
            child = tn;
          }
          g2.appendChild(child);
        }
      }

      // When text nodes exist, this is the clone g2.
      Element svg = (Element)d.getFirstChild();
      svg.setAttribute("xdofo:w", mS(w));

    }
    else if (shapeTextAlongPath)
    {
      // Here, we have the path referred and text-path, and extend the svg.

      // Search for path. use last 
      Node path = g.getLastChild();
      Element pathElement;
 
      // g's last child must be an element. An empty g or a trailing text node fails here.
      if ("g".equals(((Element)path).getTagName()))
      {
        // clip contour/flip shape may generate nested g's for transform attribute 
        g = path;
        // Descends one level only. The textPath group is then added inside that inner g.
        path = path.getLastChild();         
      }

      if (path != null)
      {
        pathElement = (Element)path;
        // register a copy of the path so that a textPath can refer to it.
          
        Element  firstTextElement = (Element)mTextNodes.elementAt(0);
        if (("path".equals(pathElement.getTagName()))
            && (firstTextElement.getTagName().endsWith("shape-text-along-path")))
        {
          String id = RTFShape.registerPath(pDoc, g, 
                                             (Element)pathElement.cloneNode(false));
          final Element d = newG(pDoc);
          g.appendChild(d);
          // Since text on path, there are no positioning applied.
          pTransformable.getTransformedSVG(pDoc, d, 0, 0, 1.0f, 1.0f, 0.0f, 0.0f);
          
          Element t = (Element)d.getFirstChild();
          // Supress positioning.
          t.removeAttribute("x");
          t.removeAttribute("y");
          // There may be non-valued contents here. can be
          // "ここに図形のテキストを入力" or Lorem Ipsum text. Erase these text.
          Element tp = FOTemplate.createSVGElement(pDoc, "textPath");

          Element textNode = (Element)t.getFirstChild();
          tp.setAttribute("xlink:href", "#" + id);
          // The placeholder content is dropped so only the textPath remains inside t.
          if (textNode != null)
            t.removeChild(textNode);
          t.appendChild(tp);
          
          for (int i = 0; i < mTextNodes.size(); i++)
          {     
            // Unlike boxed text, every node here becomes a value-of on its select attribute,
            // whatever its tag.
            Element e = FOTemplate.createXSLElement(pDoc, "value-of");
            e.setAttribute("select", 
                           ((Element)mTextNodes.elementAt(i)).getAttribute("select"));
            tp.appendChild(e);
          }
        }
      } // path == null...
    } // shapeTextAlongPath
  }


}
