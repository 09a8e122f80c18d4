package oracle.apps.xdo.template.rtf.shape;

import java.util.Hashtable;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.RTFTextTokenTypes;
import oracle.apps.xdo.template.rtf.SVGTransformable;
import oracle.apps.xdo.template.rtf.img.RTFImage;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Turns an RTF shape into SVG elements, one per stroke of the line style,
// and attaches them under the given node.
public class RTFShapeSVGTranscoder extends RTFShapeProperties 
  implements SVGTransformable, RTFTextTokenTypes
{
  /**
   * Only read by the log message for unsupported types; nothing in this method assigns it.
   */
  private String mLineNumber = "unknown";

  // Text boxes as fractions of the shape box: left, top, right, bottom
  protected static final float[] SHP_IRREGULARSEAL1_TEXTBOX = {0.1708f, 0.2925f, 0.7708f, 0.645f};
  protected static final float[] SHP_IRREGULARSEAL2_TEXTBOX = {0.2479f, 0.295f, 0.7563f, 0.6625f};
  protected static final float[] SHP_LIGHTNING_BOLT_POINTS_TEXTBOX = {0.35417f, 0.3167f, 0.68333f, 0.59792f};

  /**
   * Builds one SVG element per line-style pass and wraps them in a new g appended to node. It then
   * adds context, text and any hyperlink, and sets mCreatedRoot.
   */
  public Node getTransformedSVG(XMLDocument xmldoc, Node node, float x_offset, float y_offset, 
                                float x_factor, float y_factor, float w_factor, float h_factor)
  {

    // Must be null at the top of every pass. The null checks after the first switch and the check
    // in case 20 depend on it, and it is reset at the end of each pass.
    Element     shape  = null;
    int         trx_type;
    StringBuffer        sb     = new StringBuffer(100);

    // Truncates toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
    mXOffset     = (int) x_offset;
    mYOffset     = (int) y_offset;
    
    // Calculate variables
    calculateMetrics(xmldoc, x_factor, y_factor, w_factor, h_factor);


    // Adjust widths varies according to the container size
    final float default_p = 0.25f;
    
    // adj lives outside the pass loop. Cases 10, 11 and 16, and the types handed to
    // renderShape97_120 and renderShape121_188, read it without assigning it, so they get this
    // landscape-dependent default. Every other case that uses adj overwrites it on each pass
    // before reading it.
    float adj       = (landscape())
               ? getAdjustHeight(default_p)
               : getAdjustWidth(default_p);

    // Each style row is a flat list of pairs: the even entry is one pass's offset, the odd entry
    // its stroke-width adjustment. A style outside the table falls back to row 0. A row of six
    // entries gives three passes, and a trailing odd entry is ignored.
    float []segments = (mLineStyle >=0 && mLineStyle < LINESTYLE_WIDTH.length) ? LINESTYLE_WIDTH[mLineStyle]
                                     : LINESTYLE_WIDTH[0];

    // One root element per pass; each pass rebuilds the whole shape.
    Element []  roots  = new Element[segments.length/2];
    
    for (int i=0; i<roots.length; i++) {

      // The pass offset is set before any geometry is built, so every coordinate of one pass is
      // computed after it.
      setOffsetAdjust(segments[2*i]);

      // Types not handled here leave shape null and go on to the second switch and then to the two
      // render helpers, in that order. Types 40 to 52 also take that path, since they only log.
      switch (mShapeType) {

      case 0: { // freeform
        shape = newG(xmldoc);
        Element path = newPath(xmldoc);
        path.setAttribute("d",createFreeformPath(false));
        shape.appendChild(path);
        break;
      }
  
      case 1: // Rectangle
        shape  = newRect(xmldoc);
        shape.setAttribute("x",      mS(l()));
        shape.setAttribute("y",      mS(t()));
        shape.setAttribute("width",  mS(w()));
        shape.setAttribute("height", mS(h()));

        // mLineJoin is a field. Types that do not assign it keep whatever value it held before
        // this call, and the value carries over between passes.
        mLineJoin = "miter";

        setTextBox(l(), t(), r(), b());
        break;
        
      case 2: // RoundRectangle

        // adj is 0.1 for 2
        adj = (mW < mH)
              ? getAdjustWidth(0.1f)
              : getAdjustHeight(0.1f);
        shape = newRect(xmldoc);
        shape.setAttribute("x", mS(l()));
        shape.setAttribute("y", mS(t()));
        shape.setAttribute("width",mS(w()));
        shape.setAttribute("height",mS(h()));
        shape.setAttribute("rx", mS(adj));
        shape.setAttribute("ry", mS(adj));
        // This insets each side by adj*0.2929. For example, adj=20 moves every edge in by about
        // 5.86.
        setTextBox(l() + (adj*0.2929f), t() + (adj*0.2929f), 
                   r() - (adj*0.2929f), b() - (adj*0.2929f));
        break;
        
      case 3: { // Oval

        shape = FOTemplate.createSVGElement(xmldoc,"ellipse");

        shape.setAttribute("rx",mS(w()/2));
        shape.setAttribute("ry",mS(h()/2));

        shape.setAttribute("cx",mS(x()));
        shape.setAttribute("cy",mS(y()));
        
        // This insets each side by 0.1464466 of the box size, so w=100 places the text box from
        // l()+14.64 to r()-14.64.
        double ml   = w()*0.1464466f;
        double mt   = h()*0.1464466f;
      
        setTextBox(l() + ml, t() + mt, 
                   r() - ml, b() - mt);
        
        break;
      }
        
      case 4: // Diamond
  
        shape = newPath(xmldoc);
        sb.append('M').append(x()).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(x()).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(y()).append(" Z");

        shape.setAttribute("d",sb.toString());
      
        mLineJoin = "miter";
        // The text box is the central half of the box in each direction, so w=80 gives 20 in from
        // each side.
        setTextBox(l() + w()/4.f, t() + h()/4.f, 
                   r() - w()/4.f, b() - h()/4.f);
        break;
        
      case 5: // Triangle
        
        shape = newPath(xmldoc);
        // x offset of the apex from the left edge.
        adj   = getAdjustWidth(0.5f);
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(rbs());
        sb.append(" L").append(lbs());
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
      
        mLineJoin = "miter";
        // The text box spans the lower half, inset by half the apex offset on the left. For
        // example, w=100 and adj=50 give 25 to 75.
        setTextBox(l() + adj/2.f, t() + h()/2.f, 
                   r() - (w() - adj)/2.f, b());
      
        break;
        
      case 6: // right triangle

        shape = newPath(xmldoc);
        sb.append('M').append(lts());
        sb.append(" L").append(rbs());
        sb.append(" L").append(lbs());
        sb.append(" Z");
      
        shape.setAttribute("d", sb.toString());
      
        mLineJoin = "miter";
        setTextBox(l(), t() + h()/2.f , r() - w()/2.f, b());
        break;

      case 7: // Parallelogram

        // adj is 0.25 in here
        adj    = getAdjustWidth(0.25f);
        shape = newPath(xmldoc);
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(lbs()).append(" Z");
        shape.setAttribute("d", sb.toString());
        // adj is the horizontal slant. The text box is inset by three quarters of it and by a
        // quarter of the height.
        setTextBox(l() + adj*0.75f, t() + 0.25f*h(), 
        		   r() - adj*0.75f, b() - 0.25f*h());
        break;

      case 8: // Trapezoid

        shape = newPath(xmldoc);
      
        adj    = getAdjustWidth(0.25f); 
        sb.append('M').append(lts());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
      
        setTextBox(l() + adj*0.66f, t() + 0.33f*h(),
                   r() - adj*0.66f, b() - 0.33f*h());
        
        break;

      case 9: // Hexagon
        shape = newPath(xmldoc);

        adj   = getAdjustWidth(0.25f); 
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(y());
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());

        setTextBox(l() + adj/2.f, t() + h()/4.f, 
                   r() - adj/2.f,b() - h()/4.f);

        break;

      case 10: { // Octagon

        shape  = newPath(xmldoc);

        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(t() + adj);
        sb.append(" L").append(r()).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(b() - adj);
        sb.append(" L").append(l()).append(',').append(t() + adj);
        sb.append(" Z");
        shape.setAttribute("d",sb.toString());

        // The corner cut is taken as a fraction of the larger side, and half of that fraction is
        // applied to each dimension. For example, w=200, h=100 and adj=50 give off=0.25, dw=25 and
        // dh=12.5.
        double off = adj/((w() > h()) ? w() : h());
      
        double dw = w()*off/2f;
        double dh = h()*off/2f;
      
        setTextBox(l() + dw, t() + dh, r() - dw,b() - dh);
      
        break;
      }

      case 11: { // plus sign

        shape  = newPath(xmldoc);

        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" L").append(r()).append(',').append(t() + adj);
        sb.append(" L").append(r()).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b() - adj);
        sb.append(" L").append(l()).append(',').append(b() - adj);
        sb.append(" L").append(l()).append(',').append(t() + adj);
        sb.append(" L").append(l() + adj).append(',').append(t() + adj);
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
      
        mLineJoin = "miter";
        // With w=200, h=100 and adj=50, off is 0.25, so the box is inset 50 horizontally and 25
        // vertically.
        double off = adj/((w() > h()) ? w() : h());
      
        setTextBox(l() + w()*off, t() + h()*off,
                   r() - w()*off, b() - h()*off);
        break;
      }

      case 12: { // Star with five point
        
        shape = newPath(xmldoc);
        // Vertices are fixed fractions of the box. The inner point at the bottom centre sits
        // 0.2245 of the height above b(), which is also the text box bottom.
        double fy3  = 0.382f*h();
        double fx3  = 0.382f*w();
        
        double fy1  = 0.309f*h();
        double fx1  = 0.309f*w();
      
        double fy5 = 0.191f*h();
        double fx5 = 0.191f*w();
      
        sb.append('M').append(x()).append(',').append(t());
        sb.append(" L").append(l() + fx3).append(',').append(t() + fy3);
        sb.append(" L").append(l()).append(',').append(t() + fy3);
        sb.append(" L").append(l() + fx1).append(',').append(b() - fy3);
        sb.append(" L").append(l() + fx5).append(',').append(b());
        sb.append(" L").append(x()).append(',').append(b() - h()*0.2245f);
        sb.append(" L").append(r() - fx5).append(',').append(b());
        sb.append(" L").append(r() - fx1).append(',').append(b() - fy3);
        sb.append(" L").append(r()).append(',').append(t() + fy3);
        sb.append(" L").append(r() - fx3).append(',').append(t() + fy3);
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";
        setTextBox(l() + fx1, t() + fy3, 
                   r() - fx1, b() - h()*0.2245f);
        break;
      }
      
      case 13:
      case 14: { // arrows pointing right
        shape = newPath(xmldoc);  
        // The head starts adj from the left, and winset insets the shaft from the top and bottom.
        adj = getAdjustWidth(0.75f);
  
        float winset = getAdjustHeight(0.25f,2);
        sb.append('M').append(l()).append(',').append(t() + winset);
        // The arguments are direction 4, h - 2*winset for the shaft, h for the head, then adj and
        // w - adj for the two lengths along x.
        sb.append(drawArrowString(4,h() - winset*2, h(),adj, w() - adj));
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";

        // The text box's right edge is half the head length in from r().
        setTextBox(l(), t() + winset, 
                   r() - (w() - adj)/2, b() - winset);
        break;
      }
        
      case 15: // pointed pentagon
  
        shape = newPath(xmldoc);
      
        adj   = getAdjustWidth(0.75f);
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(lbs());
        sb.append(" Z"); 

        shape.setAttribute("d",sb.toString());
      
        setTextBox(l(), t() + h()*0.1f, 
                   r() - (w() - adj)*0.8, 
                   b() - h()*0.1f);
        break;
        
      case 16: { // Cube, drawn as three faces
        shape  = newG(xmldoc);

        Element p1 = newPath(xmldoc);
        Element p2 = newPath(xmldoc);
        Element p3 = newPath(xmldoc);
      
        // Append order sets paint order: top, right, then front.
        shape.appendChild(p1);
        shape.appendChild(p2);
        shape.appendChild(p3);
      
        // p1, the top face, gets color factor 1.2 and p2, the right face, gets 0.8. p3, the front
        // face, keeps the unadjusted color.
        setAdjustColor(p1,1.2f);

        setAdjustColor(p2,0.8f);

        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" L").append(l()).append(',').append(t() + adj);
        sb.append(" Z");

        p1.setAttribute("d",sb.toString());
        
        sb.setLength(0);
        sb.append('M').append(rts());
        sb.append(" L").append(r()).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" Z");
      
        p2.setAttribute("d",sb.toString());
      
        sb.setLength(0);
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(lbs());
        sb.append(" Z");
      
        p3.setAttribute("d",sb.toString());

        setTextBox(l(), t() + adj, r() - adj, b());
        break;
      }

      case 17: { // rounded box with a pointer at the bottom
        shape = newPath(xmldoc);
        StringBuffer    arc = new StringBuffer(50);

        // The pointer tip sits adj from the left. rx1 and ry1 are corner radii of 16% of each
        // side, and the body stops ry1 above b() to leave room for the pointer.
        adj = getAdjustWidth(0.07f);

        double rx1 = 0.16*w();
        double ry1 = 0.16*h();
      
        double rx2 = 0.25*w();
      
        sb.append('M').append(l() + rx1).append(',').append(t());
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(l()).append(',').append(t() + ry1);
        sb.append(" L").append(l()).append(',').append(b() - 2*ry1);
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(l() + rx1).append(',').append(b() - ry1);
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l() + rx2).append(',').append(b() - ry1);
        sb.append(" L").append(r() - rx1).append(',').append(b() - ry1);
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(r()).append(',').append(b() - 2*ry1);
        sb.append(" L").append(r()).append(',').append(t() + ry1);
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(r() - rx1).append(',').append(t());
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());
        setTextBox(l() + rx1*0.2929f, t() + ry1*0.2929f, 
                   r() - rx1*0.2929f, b() - ry1 - ry1*0.2929f);
        break;
      }

      case 18:
      case 58:
      case 59:
      case 60:
      case 92:
      case 187: { // stars, wslice is the number of points
         
        float wslice = 4.f; 
        float xadj = 0.f, yadj = 0.f;
        switch (mShapeType) {
          // Types 18 and 59 share the 16-point layout. Each type reads the inner inset from the
          // first adjust value, with its own default fraction.
          case 18: case 59: xadj = getAdjustWidth(0.25f); yadj = getAdjustHeight(0.25f); wslice=16; break;
          case 58:          xadj = getAdjustWidth(0.23463313f); yadj = getAdjustHeight(0.23463313f);  wslice=8;
                                break;
          case 60:          xadj = getAdjustWidth(0.2f); yadj = getAdjustHeight(0.2f);  wslice=32; break;
          case 92:          xadj = getAdjustWidth(0.2f); yadj = getAdjustHeight(0.2f);  wslice=24; break;
          case 187:         xadj = getAdjustWidth(0.75f); yadj = getAdjustHeight(0.75f);  wslice=4;  break;
          default: break;
        }
               
        // This is half the angle between two outer points, so wslice=8 gives π/8.
        double d    = Math.PI/wslice;
        shape = newPath(xmldoc);
        // inner diameters of the star
        adj = w() - xadj;
        float r1 = h() - yadj;
        double theta0 = 0.5f*Math.PI; 
        double theta1;
        sb.append('M').append(x()).append(',').append(t());
        // c runs 1, 3, ..., 2*wslice-1. Each step adds an inner vertex at an odd multiple of d and
        // an outer vertex at the next even multiple. The last outer vertex lands at theta0 + 2π,
        // which is the starting point at the top.
        for (float c=1.f; c<wslice*2; c+=2) {
         theta1 = theta0 + c  * d;
         sb.append(" L").append(x() + adj*Math.cos(theta1)/2f).append(',')
                        .append(y() - r1*Math.sin(theta1)/2f);
         theta1 = theta0 + (c+1.f) * d;
         sb.append(" L").append(x() + w()*Math.cos(theta1)/2f).append(',')
                        .append(y() - h()*Math.sin(theta1)/2f);
        }
        sb.append(" Z");
        shape.setAttribute("d", sb.toString());
        mLineJoin = "miter";
        // d is reused here as the horizontal text inset. For example, w=100 and adj=75 give 12.5 +
        // 10.98 ≈ 23.48.
        d                  = (w()-adj)/2f + adj*0.1464466f;
        double ml          = (h()-r1)/2f + r1*0.1464466f;
  
        setTextBox(l()+d, t()+ml, r()-d, b()-ml);
        break;
      }

      case 19: // Arc
        shape = newPath(xmldoc);

        sb.append('M').append(lts());
        sb.append(" A").append(w()).append(',').append(h()).append(getArcString(0,0,1));
        sb.append(rbs());
        shape.setAttribute("d", sb.toString());
        // The path is left open, so fill is turned off. mFFilled is a field read when attributes
        // are applied after the loop.
        mFFilled    = 0;
        setTextBox(l(), t(), r(), b());
        break;
  
      // Case 32 only enables arrowheads and then runs the plain line code below. The flag is a
      // field and is never cleared in this method.
      case 32: // LINE with arrowheads
        mFArrowheadsOK = true;
        // fall through
      case 20: { // Line
        // shape is always null on entry because it is cleared after each pass, so the line group
        // is always built here.
        if (shape == null) {
          shape = newG(xmldoc);
          Element line_elem = FOTemplate.createSVGElement(xmldoc,"line");
          line_elem.setAttribute("x1", mS(l()));
          line_elem.setAttribute("y1", mS(t()));
          line_elem.setAttribute("x2", mS(r()));
          line_elem.setAttribute("y2", mS(b()));
          shape.appendChild(line_elem);
        }

        // Angle of the diagonal from the horizontal. For example, w=3 and h=4 give asin(0.8) ≈
        // 0.927 rad. A box with zero width and height makes the ratio 0/0, so alpha is NaN.
        double alpha = Math.asin(h()/Math.sqrt(w()*w()+h()*h()));
        // A horizontal flip mirrors the direction, so 0.927 becomes π - 0.927 ≈ 2.214.
        if (mFRelFlipH) alpha = Math.PI - alpha;

        if (mFArrowheadsOK) {
         if (mLineStartArrowhead > 0)
           shape.appendChild(createArrowheadElement(xmldoc,l(),t(),alpha,true));
         if (mLineEndArrowhead > 0)
           shape.appendChild(createArrowheadElement(xmldoc,r(),b(),alpha,false));
        }
        
        // A zero line width is replaced by -1 before the attributes are applied after the loop.
        // The field stays changed for later passes as well.
        if (mLineWidth==0) mLineWidth = -1;
        
        mLineJoin = "miter";
        // An all-zero text box means the line carries no text area.
        setTextBox(0d,0d,0d,0d);
        break;
      }

      case 21: // Plaque
        shape = newPath(xmldoc);
        adj   = landscape()
                 ? getAdjustHeight(0.15f)
                 : getAdjustWidth(0.15f);
      
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(l() + adj).append(' ').append(t());
        sb.append(" l").append(w() - 2f*adj).append(",0");
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(r()).append(' ').append(t() + adj);
        sb.append(" l0,").append(h() - 2f*adj);
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(r() - adj).append(' ').append(b());
        sb.append(" l").append(-(w()-2f*adj)).append(",0");
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(l()).append(' ').append(b()-adj);
        sb.append(" Z");

        shape.setAttribute("d", sb.toString());
        // This insets each side by adj*0.7071, so adj=20 gives about 14.14.
        setTextBox(l() + (adj*.7071f), t() + (adj*.7071f), 
                   r() - (adj*.7071f), b() - (adj*.7071f));
        break;

      case 22: { // Can
        shape  = newG(xmldoc);

        // With an adjusted value, the cap height is mAdjustValue[0]/216*h()/200. Otherwise it is
        // an eighth of the height, so h=80 gives 10.
        adj   = (mAdjusted[0]) ? mAdjustValue[0]/216*h()/200f
                               : h()/8f;
      
        Element topcan = newPath(xmldoc);
        Element tubcan = newPath(xmldoc);
      
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" L").append(l()).append(',').append(b() - adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,0));
        sb.append(r()).append(' ').append(b() - adj);
        sb.append(" L").append(r()).append(',').append(t() + adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,1));
        sb.append(l()).append(' ').append(t() + adj);
        sb.append(" Z");   

        topcan.setAttribute("d", sb.toString());
      
        sb.setLength(0);
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,0));
        sb.append(r()).append(' ').append(t() + adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,0));
        sb.append(l()).append(' ').append(t() + adj);
        sb.append(" Z");
      
        tubcan.setAttribute("d", sb.toString());
      
        // tubcan, the closed top ellipse, is appended after the body so it paints over it. It also
        // gets its own fill color.
        shape.appendChild(topcan);
        shape.appendChild(tubcan);

        tubcan.setAttribute("fill", getFillColorString());
        shape.setAttribute("d", sb.toString());
        setTextBox(l(), t() + 2f*adj, r(), b() - 1f*adj);
        break;
      }
      
      case 23: { // Donut
        adj  = getAdjustWidth(0.25f);
        // The ring thickness is scaled to the height so the hole keeps the outer aspect. For
        // example, w=200, h=100 and adj=50 give ry=25.
        float ry = adj*h()/w();
        shape = newPath(xmldoc);
        sb.append('M').append(l()).append(',').append(y());
        sb.append(" A").append(w()/2f).append(',').append(h()/2f).append(getArcString(0,0,1));
        sb.append(r()).append(',').append(y());
        sb.append(" A").append(w()/2f).append(',').append(h()/2f).append(getArcString(0,0,1));
        sb.append(l()).append(',').append(y());
        sb.append(" Z");
        // The inner ellipse is a second subpath within the same path element.
        sb.append(" M").append(l() + adj).append(',').append(y());
        sb.append(" A").append(w()/2f-adj).append(',').append(h()/2f-ry).append(getArcString(0,0,0));
        sb.append(r() - adj).append(',').append(y());
        sb.append(" A").append(w()/2f-adj).append(',').append(h()/2f-ry).append(getArcString(0,0,0));
        sb.append(l() + adj).append(',').append(y());
        sb.append(" Z");
      
        shape.setAttribute("d", sb.toString());

        double ml = w()*0.1464466f;
        double mt = h()*0.1464466f;
      
        setTextBox(l() + ml, t() + mt, r() - ml,b() - mt);
        break;
      }

      case 33:
      case 34:
      case 36: { // elbow connector line
        shape  = newG(xmldoc);
        Element line_elem = newPath(xmldoc);
      
        // The bend sits adj from the left.
        adj = getAdjustWidth(0.5f);
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj).append(',').append(t());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(rbs());

        line_elem.setAttribute("d", sb.toString());

        shape.appendChild(line_elem);

        // Consider arrowheads
        mFArrowheadsOK = true;
        if (mLineStartArrowhead > 0)
          shape.appendChild(createArrowheadElement(xmldoc,l(),t(),((mFRelFlipH) ? Math.PI : 0d),true));
        if (mLineEndArrowhead > 0)
          shape.appendChild(createArrowheadElement(xmldoc,r(),b(),((mFRelFlipH) ? Math.PI : 0d),false));
        mFFilled = 0;
        // no text box for this
        setTextBox(0d,0d,0d,0d);
        break;
      }

      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
        // Types 40 to 52 only log, and shape stays null, so the second switch and both render
        // helpers are still tried.
        Logger.log("[Line "+mLineNumber+"] Shape is not supported yet: " + mShapeType, 5);
        break;

      case 53: { // ribbon with its ends folded down
        adj = getAdjustWidth(0.25f);
        float bandh = getAdjustHeight(0.125f,2);
        float rx    = w()*0.03125f;
        float ry    = bandh/4f;
        float wing  = w()*0.125f;

        shape = newG(xmldoc);
        Element p1 = newPath(xmldoc);
        Element p2 = newPath(xmldoc);
        Element p3 = newPath(xmldoc);

        sb.append('M').append(l() + adj).append(',').append(t() + ry);
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(t() + ry);
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(y());
        sb.append(" L").append(l() + adj).append(',').append(y());
        sb.append(" Z");
        p1.setAttribute("d", sb.toString());
        setAdjustColor(p1,0.8f);

        sb.setLength(0);
        sb.append('M').append(r() - adj).append(',').append(t() + ry);
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(t() + ry);
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(y());
        sb.append(" L").append(r() - adj).append(',').append(y());
        sb.append(" Z");
        p2.setAttribute("d", sb.toString());
        setAdjustColor(p2,0.8f);

        sb.setLength(0);
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj + wing - rx).append(',').append(t());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(l() + adj + wing - rx).append(',').append(t() + 2f*ry);
        sb.append(" L").append(l() + adj + rx).append(',').append(t() + 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(l() + adj + rx).append(',').append(t() + 4f*ry);
        sb.append(" L").append(r() - adj - rx).append(',').append(t() + 4f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(r() - adj - rx).append(',').append(t() + 2f*ry);
        sb.append(" L").append(r() - adj - wing + rx).append(',').append(t() + 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(r() - adj - wing + rx).append(',').append(t());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - wing).append(',').append(y() - 2f*ry);
        sb.append(" L").append(r()).append(',').append(b() - 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(b() - 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(b() - ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(r() - adj - rx).append(',').append(b());
        sb.append(" L").append(l() + adj + rx).append(',').append(b());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(l() + adj).append(',').append(b() - ry);
        sb.append(" L").append(l() + adj).append(',').append(b() - 4f*ry);
        sb.append(" L").append(l()).append(',').append(b() - 4f*ry);
        sb.append(" L").append(l() + wing).append(',').append(y() - 2f*ry);
        sb.append(" Z");
        p3.setAttribute("d", sb.toString());

        shape.appendChild(p1);
        shape.appendChild(p2);
        shape.appendChild(p3);

        // fold lines
        sb.setLength(0);
        sb.append("M").append(l() + adj).append(',').append(t() + ry*3f);
        sb.append(" L").append(l() + adj).append(',').append(b() - ry);
        Element line1 = newPath(xmldoc);
        line1.setAttribute("d", sb.toString());

        sb.setLength(0);
        sb.append("M").append(r() - adj).append(',').append(t() + ry*3f);
        sb.append(" L").append(r() - adj).append(',').append(b() - ry);
        Element line2 = newPath(xmldoc);
        line2.setAttribute("d", sb.toString());

        shape.appendChild(line1);
        shape.appendChild(line2);

        setTextBox(l() + adj, t() + bandh, r() - adj, b() - ry);
        break;
      }

      case 54: { // ribbon with its ends folded up
        adj = getAdjustWidth(0.25f);
        // Band height is counted up from the bottom. For example, h=80 with an adjusted height of
        // 70 gives bandh=10.
        float bandh = h() - getAdjustHeight(0.875f,2);
        float rx    = w()*0.03125f;
        float ry    = bandh/4f;
        float wing  = w()*0.125f;

        shape = newG(xmldoc);
        Element p1 = newPath(xmldoc);
        Element p2 = newPath(xmldoc);
        Element p3 = newPath(xmldoc);

        sb.append(" M").append(l() + adj).append(',').append(y());
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(y());
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(b() - ry);
        sb.append(" L").append(l() + adj).append(',').append(b() - ry);
        sb.append(" Z");
        p1.setAttribute("d", sb.toString());
        setAdjustColor(p1,0.8f);

        sb.setLength(0);
        sb.append('M').append(r() - adj).append(',').append(y());
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(y());
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(b() - ry);
        sb.append(" L").append(r() - adj).append(',').append(b() - ry);
        sb.append(" Z");
        p2.setAttribute("d", sb.toString());
        setAdjustColor(p2,0.8f);

        sb.setLength(0);
        sb.append('M').append(lbs());
        sb.append(" L").append(l() + adj + wing - rx).append(',').append(b());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(l() + adj + wing - rx).append(',').append(b() - 2f*ry);
        sb.append(" L").append(l() + adj + rx).append(',').append(b() - 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(l() + adj + rx).append(',').append(b() - 4f*ry);
        sb.append(" L").append(r() - adj - rx).append(',').append(b() - 4f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(r() - adj - rx).append(',').append(b() - 2f*ry);
        sb.append(" L").append(r() - adj - wing + rx).append(',').append(b() - 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(r() - adj - wing + rx).append(',').append(b());
        sb.append(" L").append(rbs());
        sb.append(" L").append(r() - wing).append(',').append(y() + 2f*ry);
        sb.append(" L").append(r()).append(',').append(t() + 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(t() + 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(t() + ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(r() - adj - rx).append(',').append(t());
        sb.append(" L").append(l() + adj + rx).append(',').append(t());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(l() + adj).append(',').append(t() + ry);
        sb.append(" L").append(l() + adj).append(',').append(t() + 4f*ry);
        sb.append(" L").append(l()).append(',').append(t() + 4f*ry);
        sb.append(" L").append(l() + wing).append(',').append(y() + 2f*ry);
        sb.append(" Z");
        p3.setAttribute("d", sb.toString());

        shape.appendChild(p1);
        shape.appendChild(p2);
        shape.appendChild(p3);

        // fold lines
        sb.setLength(0);
        sb.append("M").append(l() + adj).append(',').append(b() - ry*3f);
        sb.append(" L").append(l() + adj).append(',').append(t() + ry);
        Element line1 = newPath(xmldoc);
        line1.setAttribute("d", sb.toString());

        sb.setLength(0);
        sb.append("M").append(r() - adj).append(',').append(b() - ry*3f);
        sb.append(" L").append(r() - adj).append(',').append(t() + ry);
        Element line2 = newPath(xmldoc);
        line2.setAttribute("d", sb.toString());

        shape.appendChild(line1);
        shape.appendChild(line2);

        setTextBox(l() + adj, t() + ry, r() - adj, b() - bandh);
        break;
      }

      case 55: // chevron
  
        shape = newPath(xmldoc);
        adj   = getAdjustWidth(0.75f);
      
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(lbs());
        sb.append(" L").append(l() + (w() - adj)).append(',').append(y());
        sb.append(" Z"); 
      
        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";
        // The text box runs from the middle of the notch depth to the start of the head. For
        // example, w=100 and adj=75 give 12.5 to 75.
        setTextBox(l()+ (w() - adj)/2f, t(), l() + adj, b());
        break;
        
      case 56: { // pentagon
      
        shape = newPath(xmldoc);
        adj       = w()*0.191f;
        float fromh  = h()*0.382f;
        sb.append('M').append(x()).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(t() + fromh);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(t() + fromh);
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";
        // The text box top sits below t() by fromh*(1 - 2*adj/w). With adj at 0.191 of w and
        // h=100, that is t()+23.61.
        setTextBox(l() + adj, t() + fromh - fromh*adj*2/w(), 
                   r() - adj, b());
        break;
      }

      case 57: { // ring crossed by a diagonal bar
  
        adj       = getAdjustWidth(0.125f);
        shape     = newPath(xmldoc);
        double ml  = w()/2.0;                 // outer half width
        double mt  = h()/2.0;                 // outer half height
        double irx = w()/2f - adj;            // inner half width
        double iry = h()/2f - adj*h()/w();    // inner half height
      
        sb.append('M').append(l()).append(',').append(y());
        sb.append(" A").append(ml).append(',').append(mt).append(getArcString(0,0,1));
        sb.append(r()).append(',').append(y());
        sb.append(" A").append(ml).append(',').append(mt).append(getArcString(0,0,1));
        sb.append(l()).append(',').append(y());
        sb.append(" Z");

        double cos  = Math.cos(Math.PI/4);
        double sin  = Math.sin(Math.PI/4);
        double cenx = x();
        double ceny = y();
        double mw   = irx*cos;
        double mh   = iry*sin;
        double hw   = adj/2.0*cos;
        // Half the bar thickness, scaled by h/w the same way as iry, so the bar keeps the ring's
        // aspect.
        double hh   = (double) adj*h()/(w()*2f)*sin;

        // the two holes on both sides of the bar
        sb.append(" M").append(cenx + mw + hw).append(',').append(ceny + mh - hh);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        // cos and sin of π/4 are equal, so cos serves for both axes at these end points.
        sb.append(cenx + irx*cos).append(',').append(ceny - iry*cos);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        sb.append(cenx - mw + hw).append(',').append(ceny - mh - hh);
        sb.append(" Z");
      
        sb.append(" M").append(cenx - mw - hw).append(',').append(ceny - mh + hh);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        sb.append(cenx - irx*cos).append(',').append(ceny + iry*cos);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        sb.append(cenx + mw - hw).append(',').append(ceny + mh + hh);
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
        // The text inset is 0.283 of each inner half-axis, so irx=50 gives about 14.15.
        double dx = irx*0.2829799950122833;
        double dy = iry*0.2829799950122833;

        setTextBox(x() - irx + dx, y() - iry + dy, x() + irx - dx, y() + iry - dy);
        break;
      }

      default:
        break;
      }

      // Reached only when the first switch produced nothing. Types handled in this switch never
      // reach the render helpers.
      if (shape == null) {
        switch (mShapeType) {

        case 61: { // rectangular callout
          
          shape = newPath(xmldoc);
          
          StringBuffer edge = new StringBuffer(50);

          float base_p  = 0.07f;
          float plusminus_p = 1.2f;

          adj         = getAdjustWidth(base_p); 
          float plusminus_adj = getAdjustHeight(plusminus_p,2);

          // trx_type picks the side that gets the pointer edge. ±11 is the left side, -1 and -2
          // the bottom, ±12 the right, and 1 and 2 the top. Any other value matches no side, and
          // the plain rectangle is drawn.
          trx_type    = drawCallOutArrow(shape,edge,l(),t(),w(),h(),adj,plusminus_adj);

          // The edge is built once and spliced in right after the corner where the matching side
          // starts. The outline runs left side, bottom, right side, top.
          String ed_s = edge.toString();

          sb.append('M').append(lts());
          if ((trx_type == 11) || (trx_type == -11)) sb.append(ed_s);
          sb.append(" L").append(lbs());
          if ((trx_type == -1) || (trx_type == -2)) sb.append(ed_s);
          sb.append(" L").append(rbs());
          if ((trx_type == 12) || (trx_type == -12)) sb.append(ed_s);
          sb.append(" L").append(rts());
          if ((trx_type == 1) || (trx_type == 2)) sb.append(ed_s);
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          
          setTextBox(l(), t(), r(), b());
          break;
        }
    
        case 62: { // rounded rectangular callout
          
          shape = newPath(xmldoc);

          StringBuffer edge = new StringBuffer(50);

          adj         = getAdjustWidth(0.07f); 
          float plusminus_adj = getAdjustHeight(1.2f,2);

          double rx1 = w()*0.16;
          double ry1 = h()*0.16;
          
          // Same side mapping as the rectangular callout, with the edge spliced in after each
          // corner arc.
          trx_type    = drawCallOutArrow(shape,edge,l(),t(),w(),h(),adj,plusminus_adj);
          String ed_s = edge.toString();

          sb.append('M').append(l() + rx1).append(',').append(t());
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(l()).append(',').append(t() + ry1);
          if ((trx_type == 11) || (trx_type == -11)) sb.append(ed_s);
          sb.append(" L").append(l()).append(',').append(b() - ry1);
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(l() + rx1).append(',').append(b());
          if ((trx_type == -1) || (trx_type == -2)) sb.append(ed_s);
          sb.append(" L").append(r() - rx1).append(',').append(b());
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(r()).append(',').append(b() - ry1);
          if ((trx_type == 12) || (trx_type == -12)) sb.append(ed_s);
          sb.append(" L").append(r()).append(',').append(t() + ry1);
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(r() - rx1).append(',').append(t());
          if ((trx_type == 1) || (trx_type == 2)) sb.append(ed_s);
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          // The text inset is 0.29289 of each corner radius, so rx1=16 gives about 4.69.
          double dm  = 0.2928900122642517;
          setTextBox(l() + rx1*dm, t() + ry1*dm, r() - rx1*dm, b() - ry1*dm);
          break;
        }

        case 63: { // elliptical callout
          shape = newPath(xmldoc);
          adj         = getAdjustWidth(0.06f);
          float plusminus_adj = getAdjustHeight(1.2f,2);
          
          // tip of the pointer
          double mainx = l()+adj;
          double mainy = t()+plusminus_adj;
          
          double w2 = w()/2f;
          double h2 = h()/2f;

          // This is the angle from the centre to the tip, with y flipped for SVG coordinates. atan
          // only covers ±π/2, so a tip left of the centre adds π. A tip straight above or below
          // gives ±infinity inside atan, which returns ±π/2.
          double v  = Math.atan((y() - mainy)/(mainx - x()));
          if (mainx < x()) 
            v += Math.PI;
          // the pointer leaves the ellipse between these two angles
          double alpha1 = v - 0.20943951023931956;
          double alpha2 = v + 0.20943951023931956;
          double adelta = Math.PI/2;

          double sx = w2*Math.cos(alpha1);
          double sy = h2*Math.sin(alpha1);
          double ex = w2*Math.cos(alpha2);
          double ey = h2*Math.sin(alpha2);

          sb.append('M').append(x() + sx).append(',').append(y() - sy);
          sb.append(" L").append(mainx).append(',').append(mainy);
          sb.append(" L").append(x() + ex).append(',').append(y() - ey);

          // one arc to each axis point passed on the way back
          for (double alpha = alpha2; alpha + adelta < alpha1 + 2*Math.PI; alpha += adelta) {
            // Angles at or beyond 3π/2 are wrapped down by 2π so that the four range tests below
            // can match them.
            double newalpha = (alpha >= Math.PI + adelta) ? alpha - 2*Math.PI : alpha;
            if ((newalpha >= Math.PI) && (newalpha < Math.PI+adelta)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(x()).append(',').append(b());
            } else if ((newalpha >= -adelta) && (newalpha < 0d)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(r()).append(',').append(y());
            } else if ((newalpha >= 0d) && (newalpha < adelta)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(x()).append(',').append(t());
            } else if ((newalpha >= adelta) && (newalpha < Math.PI)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(l()).append(',').append(y());
            }
          }
          
          // The final arc closes the outline back to the pointer's first base point.
          sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
          sb.append(x() + sx).append(',').append(y() - sy);
          sb.append(" Z");
          shape.setAttribute("d",sb.toString());

          double ml = w()*0.1464466f;
          double mt = h()*0.1464466f;
          setTextBox(l() + ml, t() + mt, r() - ml, b() - mt);
          break;
        }
            
        case 64: { // wave

          adj   = getAdjustHeight(0.125f);
          // shift is a signed horizontal offset. When positive, the top edge starts shift to the
          // right of l() and the bottom edge starts shift to the left of r(). When negative, the
          // far ends move in instead. For example, w=100 with an adjusted width of 40 gives
          // shift=20.
          float shift = (w()/2.f - getAdjustWidth(0.5f,2))*2f;

          Math.atan((double) adj/shift);

          double depth = adj*1.414213562373;
          // This ratio leans the control points. Using |shift| keeps it positive for either
          // direction.
          double slope = (double) (h() - adj*2f)/((h() - adj*2f)/4f + (shift < 0f ? -shift : shift));

          // top edge
          double tx0 = shift > 0f ? l() + shift : l();
          double ty  = t() + adj;
          double tx2 = shift < 0f ? r() + shift : r();
          double tx1 = (tx0 + tx2)/2.0;
          // Control points move out by depth vertically and by depth/slope horizontally. The first
          // curve rises above ty and the second dips below it, giving one wave per edge.
          double c1x = tx0 + depth/slope;
          double c1y = ty - depth;
          double c2x = (tx0 + tx1)/2.0 + depth/slope;
          double c3x = (tx1 + tx2)/2.0 - depth/slope;
          double c3y = ty + depth;
          double c4x = tx2 - depth/slope;

          // bottom edge
          double bx0 = shift > 0f ? r() - shift : r();
          double by  = b() - adj;
          double bx2 = shift < 0f ? l() - shift : l();
          double bx1 = (bx0 + bx2)/2.0;
          double c5x = bx0 - depth/slope;
          double c5y = by + depth;
          double c6x = (bx0 + bx1)/2.0 - depth/slope;
          double c7x = (bx1 + bx2)/2.0 + depth/slope;
          double c7y = by - depth;
          double c8x = bx2 + depth/slope;

          shape = newPath(xmldoc);
          // The top edge runs left to right and the bottom edge right to left, so the outline
          // closes without crossing itself.
          sb.append('M').append(tx0).append(',').append(ty);
          sb.append(" C").append(c1x).append(' ').append(c1y).append(' ').append(c2x).append(' ').append(c1y)
            .append(' ').append(tx1).append(' ').append(ty);
          sb.append(" C").append(c3x).append(' ').append(c3y).append(' ').append(c4x).append(' ').append(c3y)
            .append(' ').append(tx2).append(' ').append(ty);
          sb.append(" L").append(bx0).append(',').append(b() - adj);
          sb.append(" C").append(c5x).append(' ').append(c5y).append(' ').append(c6x).append(' ').append(c5y)
            .append(' ').append(bx1).append(' ').append(by);
          sb.append(" C").append(c7x).append(' ').append(c7y).append(' ').append(c8x).append(' ').append(c7y)
            .append(' ').append(bx2).append(' ').append(by);
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          setTextBox(l(), t() + 2f*adj, r(), b() - 2f*adj);
          break;
        }
            
        case 65: { // page with a folded corner
         
          adj   = getAdjustWidth(0.875f);
          // The fold height scales adj by the box aspect. For example, w=80, h=120 and adj=70 give
          // adjh=105.
          float adjh   = h()*adj/w();

          shape = newG(xmldoc);
          Element fold = newPath(xmldoc);
          sb.append('M').append(l() + adj).append(',').append(b());
          sb.append(" L").append(x()).append(',').append(y());
          sb.append(" L").append(r()).append(',').append(t() + adjh);
          sb.append(" Z");
          fold.setAttribute("d",sb.toString());
          setAdjustColor(fold,0.8f);
          shape.appendChild(fold);

          // The page body is drawn only while the fold point lies inside the width. With adj >= w,
          // only the fold path is emitted.
          if (adj < w()) {
            Element page = newPath(xmldoc);
            float foldx  = l() + adj;
            float bottom = b();
            float right  = r();
            float foldy  = t() + adjh;
            // curvex lies a fixed fraction of the fold width (w - adj) in from r(). Both control
            // points sit 80% of the way from the fold toward each end.
            float curvex = r() - (w() - adj)*(1f - (float) Math.cos(1.3962634015954636));
            float curvey = foldy;
            float c1x    = foldx + (curvex - foldx)*0.8f;
            float c1y    = bottom + (curvey - bottom)*0.8f;
            float c2x    = foldx + (right - foldx)*0.8f;
            float c2y    = c1y;

            sb.setLength(0);
            sb.append('M').append(lts());
            sb.append(" L").append(lts());
            sb.append(" L").append(lbs());
            sb.append(" L").append(foldx).append(',').append(bottom);
            sb.append(" L").append(curvex).append(',').append(curvey);
            sb.append(" C").append(c1x).append(' ').append(c1y).append(' ').append(c2x).append(' ').append(c2y)
              .append(' ').append(right).append(' ').append(foldy);
            sb.append(" L").append(rts());
            sb.append(" Z");
            page.setAttribute("d",sb.toString());
            shape.appendChild(page);
          }

          // The text box ends at the fold height: b() - (h - adjh) equals t() + adjh.
          setTextBox(l(), t(), r(), b()-(h()-adjh));
          break;
        }

        case 66: { // arrow pointing left
          shape = newPath(xmldoc);
          adj         = getAdjustWidth(0.25f);
          float adjh0  = getAdjustHeight(0.25f,2);

          sb.append("M").append(r()).append(',').append(b() - adjh0);
          // Direction codes as used across this method are 1 for the up cases, 2 for down, 3 for
          // left and 4 for right.
          sb.append(drawArrowString(3,h()-adjh0*2f,h(),w()-adj,adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj/2f, t() + adjh0, r(), b() - adjh0);
          break;
        }

        case 67: { // arrow pointing down
          shape       = newPath(xmldoc);
          adj         = getAdjustHeight(0.75f);
          float adj1   = getAdjustWidth(0.25f,2);     

          sb.append("M").append(r() - adj1).append(',').append(t());
          sb.append(drawArrowString(2,w()-adj1*2f,w(),adj,h()-adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj1, t(), r()-adj1, b()-(h()-adj)/2f);
          break;
        }

        case 68: { // arrow pointing up
          shape       = newPath(xmldoc);
          adj         = getAdjustHeight(0.25f);       
          float adj1   = getAdjustWidth(0.25f,2);
         
          sb.append("M").append(l() + adj1).append(',').append(b());
          sb.append(drawArrowString(1,w()-adj1*2f,w(),h()-adj,adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj1, t() + adj/2f, r()-adj1, b());
          break;
        }

        case 69: { // arrow pointing left and right

          shape = newPath(xmldoc);
          
          adj   = getAdjustWidth(0.2f);
          float adjh  = getAdjustHeight(0.25f,2);

          sb.append("M").append(x()).append(',').append(t() + adjh);
          sb.append(drawArrowString(4,h()-adjh*2f,h(),w()/2f-adj,adj));
          sb.append(drawArrowString(3,h()-adjh*2f,h(),w()/2f-adj,adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj/2f, t() + adjh, r() - adj/2f, b() - adjh);
          break;
        }

        case 70: { // arrow pointing up and down
          shape = newPath(xmldoc);

          adj   = getAdjustWidth(0.25f);
          float adjh  = getAdjustHeight(0.2f,2);

          sb.append("M").append(l() + adj).append(',').append(y());
          sb.append(drawArrowString(1,w()-adj*2f,w(),h()/2f-adjh,adjh));
          sb.append(drawArrowString(2,w()-adj*2f,w(),h()/2f-adjh,adjh));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj, t() + adjh/2f, r() - adj, b() - adjh/2f);
          break;
        }

        case 71: // Irregular seal 1
          shape = getPathElementByPoints(xmldoc,SHP_IRREGULARSEAL1_POINTS,
                                          l(), t(), w(), h());

          setTextBox(l() + w()*SHP_IRREGULARSEAL1_TEXTBOX[0], t() + h()*SHP_IRREGULARSEAL1_TEXTBOX[1],
                     l() + w()*SHP_IRREGULARSEAL1_TEXTBOX[2], t() + h()*SHP_IRREGULARSEAL1_TEXTBOX[3]);
          mLineJoin = "miter";
          break;
      
        case 72: // Irregular seal 2
          shape = getPathElementByPoints(xmldoc,SHP_IRREGULARSEAL2_POINTS,
                                        l(), t(), w(), h());
          setTextBox(l() + w()*SHP_IRREGULARSEAL2_TEXTBOX[0], t() + h()*SHP_IRREGULARSEAL2_TEXTBOX[1],
                     l() + w()*SHP_IRREGULARSEAL2_TEXTBOX[2], t() + h()*SHP_IRREGULARSEAL2_TEXTBOX[3]);
          mLineJoin = "miter";
          break;

        case 73: // Lightning Bolt
          shape = getPathElementByPoints(xmldoc,SHP_LIGHTNING_BOLT_POINTS,
                                        l(), t(), w(), h());
          setTextBox(l() + w()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[0], t() + h()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[1],
                     l() + w()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[2], t() + h()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[3]);
          mLineJoin = "miter";
          break;

        case 74: { // heart
          shape = newPath(xmldoc);
          double nap3  = w()*0.025;
          double appr  = h()*0.354; 
          double rt1   = w()*0.27;
          double rt2   = h()*0.24;
          double aw_x  = x();
          double aw_y  = h()*0.1; 
            
          sb.append('M').append(x()).append(',').append(b());
          sb.append(" L").append(l() + nap3).append(',').append(t()+appr);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(l()).append(',').append(t()+rt2);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(l()+ rt1).append(',').append(t());
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(aw_x).append(',').append(t()+aw_y);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(r()-rt1).append(',').append(t());
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(r()).append(',').append(t()+rt2);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(r()-nap3).append(',').append(t()+appr);
          sb.append(" Z" );
                
          shape.setAttribute("d",sb.toString());
          double tx       = w()/4f + nap3/2.0;
          setTextBox(l()+tx, t()+aw_y, r()-tx, b() - (h()-appr)*tx*2.0/w());
          break;
        }
              
        case 75:
        case 202: { // picture
 
          // The picture object is looked up under "pib"; the cast fails if that entry is not an
          // RTFImage.
          RTFImage shapePicture = (RTFImage) mUnresolvedProperties.get("pib"); 
          if (shapePicture != null) {
            shape = newG(xmldoc);
            shapePicture.setShapeParameter(l(), t(), w(), h()); 
            Hashtable picProperties = shapePicture.getProperties();
            // Only values that differ from these defaults (0, 65536, 0, 0) are passed on to the
            // picture.
            if (mPictureBrightness != 0) {
              picProperties.put("pictureBrightness", String.valueOf(mPictureBrightness));
            }            
            if (mPictureContrast != 65536) {
              picProperties.put("pictureContrast", String.valueOf(mPictureContrast));
            }
            if (mPictureGray != 0) {
              picProperties.put("pictureGray", String.valueOf(mPictureGray));
            }
            if (mPictureBiLevel != 0) {
              picProperties.put("pictureBiLevel", String.valueOf(mPictureBiLevel));
            }
            if (mUnresolvedProperties.containsKey("wzDescription"))
              picProperties.put("wzDescription",mUnresolvedProperties.get("wzDescription"));
            shapePicture.getTransformedFO(xmldoc, shape.getParentNode(), shape);
          } else {
            // Without a picture object, a plain rectangle is drawn in its place.
            shape = newRect(xmldoc);
            shape.setAttribute("x",      mS(l()));
            shape.setAttribute("y",      mS(t()));
            shape.setAttribute("width",  mS(w()));
            shape.setAttribute("height", mS(h()));
            mLineJoin = "miter";
          }
          setTextBox(l(), t(), r(), b());
          break;
        }
              
        case 76: { // arrow pointing in four directions
          adj   = getAdjustWidth(0.3f);
          float adjw  = getAdjustWidth(0.4f,2);
          float adjh  = getAdjustHeight(0.2f,3);
          shape = newPath(xmldoc);

          // Arm sizes follow the box aspect. With h=50 and w=100, hw is 0.5, so inside_h is half
          // of inside_w.
          float hw            = h()/w();
          float inside_w      = w() - adjw*2f;
          float outside_w     = w() - adj*2f;
          float inside_h      = inside_w*hw;
          float outside_h     = outside_w*hw;
          float sttr          = (h() - inside_h)/2f - adjh;
          float aw            = adjh;
          float as            = aw/hw;
          float entr          = (w() - inside_w)/2f - as;

          sb.append('M').append(l() + entr + as).append(',').append(t() + sttr + aw);
          sb.append(drawArrowString(1,inside_w,outside_w,sttr,aw));
          sb.append(drawArrowString(4,inside_h,outside_h,entr,as));
          sb.append(drawArrowString(2,inside_w,outside_w,sttr,aw));
          sb.append(drawArrowString(3,inside_h,outside_h,entr,as));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";
          
          setTextBox(l() + as/2f, t() + sttr + aw, r() - as/2f, b() - sttr - aw);
          break;
        }

        case 77: { // box with an arrow pointing left
          shape = newPath(xmldoc);
          adj   = getAdjustWidth(0.33333334f);
          float adjh  = getAdjustHeight(0.25f,2);
          float adjw  = getAdjustWidth(0.16666667f,3);
          float adjh1 = getAdjustHeight(0.375f,4);
          
          sb.append('M').append(l() + adj).append(',').append(t() + adjh1);
          sb.append(" L").append(l() + adj).append(',').append(t());
          sb.append(" L").append(rts());
          sb.append(" L").append(rbs());
          sb.append(" L").append(l() + adj).append(',').append(b());
          sb.append(" L").append(l() + adj).append(',').append(b() - adjh1);
          sb.append(drawArrowString(3,h()-adjh1*2f,h()-adjh*2f,adj-adjw,adjw));
          sb.append(" Z");
         
          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj, t(), r(), b());
          break;
        }

        case 78: { // box with an arrow pointing right
          shape = newPath(xmldoc);
          adj   = getAdjustWidth(0.6666667f);
          float adjh  = getAdjustHeight(0.25f,2);
          float adjw  = getAdjustWidth(0.8333333f,3);
          float adjh1 = getAdjustHeight(0.375f,4);
          
          sb.append('M').append(l() + adj).append(',').append(b() - adjh1);
          sb.append(" L").append(l() + adj).append(',').append(b());
          sb.append(" L").append(lbs());
          sb.append(" L").append(lts());
          sb.append(" L").append(l() + adj).append(',').append(t());
          sb.append(" L").append(l() + adj).append(',').append(t() + adjh1);
          sb.append(drawArrowString(4,h()-adjh1*2f,h()-adjh*2f,adjw-adj,w()-adjw));
          sb.append(" Z");
         
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";

          setTextBox(l(), t(), l() + adj, b());
          break;
        }

        case 79: { // box with an arrow pointing up
          shape = newPath(xmldoc);
          adj         = getAdjustHeight(0.33333334f);
          float adjw        = getAdjustWidth(0.25f,2);
          float adjh        = getAdjustHeight(0.16666667f,3);
          float adjw1       = getAdjustWidth(0.375f,4);

          sb.append('M').append(r() - adjw1).append(',').append(t() + adj);
          sb.append(" L").append(r()).append(',').append(t() + adj);
          sb.append(" L").append(rbs());
          sb.append(" L").append(lbs());
          sb.append(" L").append(l()).append(',').append(t() + adj);
          sb.append(" L").append(l() + adjw1).append(',').append(t() + adj);
          sb.append(drawArrowString(1,w()-adjw1*2f,w()-adjw*2f,adj-adjh,adjh));
          sb.append(" Z");
          
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";

          setTextBox(l(), t() + adj, r(), b());
          break;
        }

        case 80: { // box with an arrow pointing down
          shape = newPath(xmldoc);
          adj         = getAdjustHeight(0.6666667f);
          float adjw        = getAdjustWidth(0.25f,2);
          float adjh        = getAdjustHeight(0.8333333f,3);
          float adjw1       = getAdjustWidth(0.375f,4);
          
          sb.append('M').append(l() + adjw1).append(',').append(t() + adj);
          sb.append(" L").append(l()).append(',').append(t() + adj);
          sb.append(" L").append(lts());
          sb.append(" L").append(rts());
          sb.append(" L").append(r()).append(',').append(t() + adj);
          sb.append(" L").append(r() - adjw1).append(',').append(t() + adj);
          sb.append(drawArrowString(2,w()-adjw1*2f,w()-adjw*2f,adjh-adj,h()-adjh));
          sb.append(" Z");
      
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";
        
          setTextBox(l(), t(), r(), t() + adj);
          break;
        }
        
        case 81: { // box with arrows pointing left and right
          shape = newPath(xmldoc);
          adj   = getAdjustWidth(0.25f);
          float adjh  = getAdjustHeight(0.25f,2);
          float adjw  = getAdjustWidth(0.125f,3);
          float adjh1 = getAdjustHeight(0.375f,4);
         
          sb.append('M').append(l() + adj).append(',').append(t() + adjh1);
          sb.append(" L").append(l() + adj).append(',').append(t());
          sb.append(" L").append(r() - adj).append(',').append(t());
          sb.append(" L").append(r() - adj).append(',').append(t() + adjh1);
          sb.append(drawArrowString(4,h()-adjh1*2f,h()-adjh*2f,adj-adjw,adjw));
          sb.append(" L").append(r() - adj).append(',').append(b());
          sb.append(" L").append(l() + adj).append(',').append(b());
          sb.append(" L").append(l() + adj).append(',').append(b() - adjh1);
          sb.append(drawArrowString(3,h()-adjh1*2f,h()-adjh*2f,adj-adjw,adjw));
          sb.append(" Z");
       
          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";
   
          setTextBox(l() + adj , t(), r() - adj, b());
          break;
        }

        case 82: { // box with arrows pointing up and down
          shape = newPath(xmldoc);
          adj   = getAdjustHeight(0.25f);
          float adjw  = getAdjustWidth(0.25f,2);
          float adjh  = getAdjustHeight(0.125f,3);
          float adjw1 = getAdjustWidth(0.375f,4);
          
          sb.append('M').append(r() - adjw1).append(',').append(t() + adj);
          sb.append(" L").append(r()).append(',').append(t() + adj);
          sb.append(" L").append(r()).append(',').append(b() - adj);
          sb.append(" L").append(r() - adjw1).append(',').append(b() - adj);
          sb.append(drawArrowString(2,w()-adjw1*2f,w()-adjw*2f,adj-adjh,adjh));
          sb.append(" L").append(l()).append(',').append(b() - adj);
          sb.append(" L").append(l()).append(',').append(t() + adj);
          sb.append(" L").append(l() + adjw1).append(',').append(t() + adj);
          sb.append(drawArrowString(1,w()-adjw1*2f,w()-adjw*2f,adj-adjh,adjh));
          sb.append(" Z");
          
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";
          setTextBox(l(), t() + adj, r(), b() - adj);
          break;
        }

        case 83: { // box with arrows pointing in four directions
          shape = newPath(xmldoc);
          adj   = getAdjustHeight(0.25f);
          float adjw  = getAdjustWidth(0.375f,2);
          float adjh  = getAdjustHeight(0.125f,3);
          float adjw1 = getAdjustWidth(0.4375f,4);

          float hw         = h()/w();
          float dtrx1      = (adjw1-adjw)*2f;
          float dtrx2      = w()-adjw*2f;
          float dtry1      = adj-adjh;
          float dtry2      = adjh;
          float scale_w    = hw*dtrx1;
          float scale_h    = hw*dtrx2;
          float dtr_x      = dtry1/hw;
          float dtr_y      = dtry2/hw;
          // lengths of the box sides beside the arrows
          float aacc       = (w() - (dtr_y + dtr_x)*2f - dtrx1)/2f;
          float aup        = (h() - (dtry2 + dtry1)*2f - scale_w)/2f;
          
          sb.append('M').append(l() + dtr_x + dtr_y).append(',').append(t() + dtry1 + dtry2 + aup);
          sb.append(" l0,").append(-aup);
          sb.append(" l").append(aacc).append(",0"); 
          sb.append(drawArrowString(1,dtrx1,dtrx2,dtry1,dtry2));
          sb.append(" l").append(aacc).append(",0");
          sb.append(" l0,").append(aup);
          sb.append(drawArrowString(4,scale_w,scale_h,dtr_x,dtr_y));
          sb.append(" l0,").append(aup);
          sb.append(" l").append(-aacc).append(",0");
          sb.append(drawArrowString(2,dtrx1,dtrx2,dtry1,dtry2));
          sb.append(" l").append(-aacc).append(",0");   
          sb.append(" l0,").append(-aup);
          sb.append(drawArrowString(3,scale_w,scale_h,dtr_x,dtr_y));
          sb.append(" Z");
          
          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";
          setTextBox(l() + dtr_x + dtr_y , t() + dtry1 + dtry2, 
                     r() - dtr_x - dtr_y, b() - dtry1 - dtry2);
          break;
        }

        case 84: { // bevel
          adj   = (!landscape())
                  ? getAdjustWidth(0.1f)
                  : getAdjustHeight(0.1f);
          
          shape      = newG(xmldoc);
          Element p1 = newPath(xmldoc);
          Element p2 = newPath(xmldoc);
          Element p3 = newPath(xmldoc);
          Element p4 = newPath(xmldoc);
          // p1 keeps the base color, while p2, p3 and p4 get factors 0.5, 0.8 and 1.4 so the four
          // faces differ.
          setAdjustColor(p2,0.5f);
          setAdjustColor(p3,0.8f);
          setAdjustColor(p4,1.4f);
          shape.appendChild(p1);
          shape.appendChild(p2);
          shape.appendChild(p3);
          shape.appendChild(p4);
          
          // top face and inner box
          sb.append('M').append(lts());
          sb.append(" L").append(rts());
          sb.append(" L").append(r() - adj).append(',').append(t() + adj);
          sb.append(" L").append(r() - adj).append(',').append(b() - adj);
          sb.append(" L").append(l() + adj).append(',').append(b() - adj);
          sb.append(" L").append(l() + adj).append(',').append(t() + adj);
          sb.append(" L").append(r() - adj).append(',').append(t() + adj);
          sb.append(" L").append(l() + adj).append(',').append(t() + adj);
          sb.append(" Z");
          p1.setAttribute("d",sb.toString());
          
          // right face
          sb.setLength(0);
          sb.append('M').append(rts());
          sb.append(" L").append(rbs());
          sb.append(" L").append(r() - adj).append(',').append(b() - adj);
          sb.append(" L").append(r() - adj).append(',').append(t() + adj);
          sb.append(" Z"); 
          p2.setAttribute("d",sb.toString());
          
          // bottom face
          sb.setLength(0);
          sb.append('M').append(lbs());
          sb.append(" L").append(l() + adj).append(',').append(b() - adj);
          sb.append(" L").append(r() - adj).append(',').append(b() - adj);
          sb.append(" L").append(rbs());
          sb.append(" Z");
          p3.setAttribute("d",sb.toString());
          
          // left face
          sb.setLength(0);
          sb.append('M').append(lbs());
          sb.append(" L").append(lts());
          sb.append(" L").append(l() + adj).append(',').append(t() + adj);
          sb.append(" L").append(l() + adj).append(',').append(b() - adj);
          sb.append(" Z");
          p4.setAttribute("d",sb.toString());
          
          setTextBox(l() + adj, t() + adj, r() - adj, b() - adj);
          break;
        }
          
        case 85: { // left bracket
          shape = newPath(xmldoc);
          adj = getAdjustHeight(0.08f);
          sb.append('M').append(rts()).
             append(" A").append(w()).append(',')
                         .append(adj)
                          .append(getArcString(0,0,0));
          sb.append(l()).append(',').append(t()+adj);
          sb.append(" L").append(l()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',')
                        .append(adj)
                        .append(getArcString(0,0,0))
                        .append(rbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          // The text box is inset by 0.29289 of the width on the curved side and of adj at top and
          // bottom.
          double mx = 0.29289f*w(), my = 0.29289f*adj;
          setTextBox(l() + mx, t() + my, r(), b() - my);
          break;
        }
  
        case 86: { // right bracket
          shape = newPath(xmldoc);

          adj = getAdjustHeight(0.08f);

          sb.append('M').append(lts());
          sb.append(" A").append(w()).append(',')
                          .append(adj).append(getArcString(0,0,1));
          sb.append(r()).append(',').append(t()+adj);
          sb.append(" L").append(r()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',')
                        .append(adj)
                        .append(getArcString(0,0,1))
                        .append(lbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          double mx = 0.29289f*w(), my = 0.29289f*adj;
          setTextBox(l(), t() + my, r() - mx, b() - my);
          break;
        }
  
        case 87: { // left brace
          shape = newPath(xmldoc);
          
          adj = getAdjustHeight(0.08f);
          sb.append('M').append(rts())
            .append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,0));
          sb.append(x()).append(',').append(t()+adj);
          sb.append(" L").append(x()).append(',').append(y()-adj);
          sb.append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,1)).append(l())
                        .append(',').append(y());
          sb.append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,1)).append(x())
                        .append(',').append(y()+adj);
          sb.append(" L").append(x()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',').append(adj).append(getArcString(0,0,0)).append(rbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          double mx = 0.29289f*w()/2f, my = 0.29289f*adj;
          setTextBox(x() + mx, t() + my, r(), b() - my);
          break;
        }
  
        case 88: { // right brace
          shape = newPath(xmldoc);
          
          adj = getAdjustHeight(0.08f);
          sb.append('M').append(lts())
            .append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,1));
          sb.append(x()).append(',').append(t()+adj);
          sb.append(" L").append(x()).append(',').append(y()-adj);
          sb.append(" A").append(w()/2f).append(',').append(adj)
                        .append(getArcString(0,0,0));
          sb.append(r()).append(',').append(y());
          sb.append(" A").append(w()/2f).append(',').append(adj)
                        .append(getArcString(0,0,0));
          sb.append(x()).append(',').append(y()+adj);
          sb.append(" L").append(x()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',')
                        .append(adj)
                        .append(getArcString(0,0,1))
                        .append(lbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          double mx = 0.29289f*w()/2f, my = 0.29289f*adj;
          setTextBox(l(), t() + my, x() - mx, b() - my);
          break;
        }
          
        case 89: { // arrow pointing left and up
          adj   = getAdjustWidth(0.44f);
          float adjw  = getAdjustWidth(0.86f);
          float adjh  = getAdjustHeight(0.25f,2);
          
          shape = newPath(xmldoc);
          float hw       = h()/w();
          float outer_w  = w() - adj;
          float inner_w  = outer_w - (w() - adjw)*2f;
          float sttr     = adjh;
          float outer_h  = outer_w*hw;
          float inner_h  = inner_w*hw;
          float entr     = h() - sttr - (outer_h + inner_h)/2f;
          float sttr_w   = sttr/hw;
          float entd     = w() - sttr_w - (outer_w + inner_w)/2f;
          
          sb.append('M').append(l() + sttr_w + entd).append(',').append(t() + sttr + entr);
          sb.append(drawArrowString(1,inner_w,outer_w,entr,sttr));
          sb.append("l0,").append(inner_h);
          sb.append('l').append(-inner_w).append(",0");
          sb.append(drawArrowString(3,inner_h,outer_h,entd,sttr_w));
          sb.append(" Z");
          
          shape.setAttribute("d",sb.toString());
          setTextBox(l() + sttr_w/2f, t() + sttr + entr,
                     r() - (outer_w - inner_w)/2f, 
                     b() - (outer_h - inner_h)/2f);
          break;
        }
          
        case 90: { // bent arrow pointing up
          adj   = getAdjustWidth(0.44f);
          float adjw  = getAdjustWidth(0.86f);
          float adjh  = getAdjustHeight(0.35f);
         
          shape = newPath(xmldoc);
          float hw       = h()/w();
          float outer_w  = w() - adj;
          float inner_w  = outer_w - (w() - adjw)*2f;
          float sttr     = adjh;
          float entr     = h() - hw*inner_w - sttr;
         
          sb.append('M').append(l()).append(',').append(t() + sttr + entr);
          sb.append('l').append(w()-(outer_w+inner_w)/2f).append(",0");
          sb.append(drawArrowString(1,inner_w,outer_w,entr,sttr));
          sb.append("l0,").append(hw*inner_w);
          sb.append(" L").append(lbs());
          sb.append(" Z");
         
          shape.setAttribute("d",sb.toString());
          setTextBox(l(), t() + sttr + entr, r() - (outer_w - inner_w)/2f, b());
          break;
        }
          
        case 91: { // bent arrow pointing right
          adj         = getAdjustWidth(0.7f);
          float adjh  = getAdjustHeight(0.14f,2);
          
          shape = newPath(xmldoc);
          float wh   = w()/h();
          // The upper 56% of the height holds the arrow and the bend. The shaft runs from t()+sbas
          // down to b().
          float sbas = h()*0.56f;
          float arho = sbas - adjh*2f;
          float aw   = w() - adj;
          float gap  = 0f;
          float fw   = wh*arho;
          float fold = adj;
          float fne  = sbas - adjh;
          float fl   = w() - fw - aw;

          sb.append('M').append(lbs());
          sb.append(" L").append(l()).append(',').append(t()+sbas);
          sb.append(" A").append(fold).append(' ').append(fne).append(getArcString(0,0,1));
          sb.append(l()+adj).append(' ').append(t()+sbas-fne);
          sb.append(drawArrowString(4,arho,sbas,gap,aw));
          sb.append(" A").append(fl).append(' ').append(adjh).append(getArcString(0,0,0));
          sb.append(l()+fw).append(' ').append(t()+sbas);
          sb.append(" L").append(l()+fw).append(',').append(b());
          sb.append(" Z");

          shape.setAttribute("d", sb.toString());
          setTextBox(l()+adj-aw/2f, t()+adjh, r()-aw/2f, t()+adjh+arho);
          break;
        }
        
        case 93: { // striped arrow pointing right
          adj        = getAdjustWidth(0.75f);
          float adjh = getAdjustHeight(0.25f,2);
          float adjw = w() * 0.03125f;
          float barh = h() - adjh*2f;
          
          shape      = newG(xmldoc);
          Element p1 = newRect(xmldoc);
          p1.setAttribute("x",mS(l()));
          p1.setAttribute("y",mS(t()+adjh));
          p1.setAttribute("w",mS(adjw));
          p1.setAttribute("h",mS(barh));
          shape.appendChild(p1);

          Element p2 = newRect(xmldoc);
          p2.setAttribute("x",mS(l() + adjw*2f));
          p2.setAttribute("y",mS(t()+adjh));
          p2.setAttribute("w",mS(adjw*2f));
          p2.setAttribute("h",mS(barh));
          shape.appendChild(p2);
          
          Element p3 = newPath(xmldoc);
          sb.append('M').append(l() + adjw*5f).append(',').append(t()+adjh);
          sb.append(drawArrowString(4,h()-adjh*2f,h(),adj-adjw*5f,w()-adj));
          sb.append(" Z");
          p3.setAttribute("d",sb.toString());
          shape.appendChild(p3);
          
          setTextBox(l() + adjw*5f, t() + adjh, 
                     r() - (w() - adj)/2f, b() - adjh);
          break;
        }

        case 94: { // notched arrow pointing right
          adj         = getAdjustWidth(0.75f);
          float adjh  = getAdjustHeight(0.25f,2);

          shape = newPath(xmldoc);
          // The notch point sits in from l() by (w - adj) scaled by the shaft-to-full height
          // ratio. For example, w=100, adj=75, h=100 and adjh=25 give 25*50/100 = 12.5.
          sb.append('M').append(l()).append(',').append(t()+adjh)
            .append(drawArrowString(4,h()-2.0f*adjh,h(),adj,w()-adj))
            .append(" L").append(l()+(w()-adj)*(h()-2f*adjh)/h())
            .append(',').append(y())
            .append(" Z");
          shape.setAttribute("d",sb.toString());

          setTextBox(l()+(w()-adj)*(h()-2f*adjh)/h(), t()+adjh,
                     r()-(w() - adj)/2f, b() - adjh);
          break;
        }

        case 95: { // block arc
          shape = newPath(xmldoc);
          
          // Without an adjusted value the angle is 180. A stored value is divided by 65536, so
          // 5898240 gives 90.
          double sh_gle  = mAdjusted[0] ? mAdjustValue[0]/65536.0 : 180.0;
          // This mirrors the angle about the vertical axis. 45 gives 135, -45 gives -135, and 180
          // gives 0.
          double sh_gle1 = (sh_gle > 0d) ? (180d - sh_gle) : -180d - sh_gle;
          adj            = getAdjustWidth(0.25f,2);
          // angles in radians
          double alpha   = sh_gle*0.017453292519943295;
          double alpha1  = sh_gle1*0.017453292519943295;
          
          double rx1     = w()/2f;
          double rx2     = adj;
          // Both ellipses keep the box aspect. ry1 comes out as h/2, and ry2 scales adj by the
          // same h/w ratio.
          double ry1     = rx1*h()/w();
          double ry2     = (double) adj*h()/w();
          
          // These are the outer and inner end points at the two angles. cos(-a) equals cos(a), and
          // y adds sin, so positive angles fall below the centre in SVG coordinates.
          double ln      = x()+Math.cos(-alpha1)*rx1;
          double lc      = x()+Math.cos(-alpha)*rx1;
          double ll      = x()+Math.cos(-alpha)*rx2;
          double le      = x()+Math.cos(-alpha1)*rx2;
          double ton     = y()+Math.sin(alpha1)*ry1;
          double toc     = y()+Math.sin(alpha)*ry1;
          double toi     = y()+Math.sin(alpha)*ry2;
          double toe     = y()+Math.sin(alpha1)*ry2;
          // flg is the second argument of getArcString for both arcs. It is set for angles between
          // -90 and 0 and for angles above 90.
          boolean flg    = (sh_gle < 0d && sh_gle > -90d) || (sh_gle > 90);
         
          sb.append('M').append(ln).append(',').append(ton);
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,flg?1:0,0)).append(lc).append(',').append(toc);
          sb.append(" L").append(ll).append(',').append(toi);
          sb.append(" A").append(rx2).append(',').append(ry2).append(getArcString(0,flg?1:0,1)).append(le).append(',').append(toe);
          sb.append(" Z");
          shape.setAttribute("d",sb.toString());

          double tx        = 0.1464466f*w();
          double ty        = 0.1464466f*h();
          // The text box stops at the vertical centre of the box.
          setTextBox(l() + tx, t() + ty, r() - tx, y());
          break;
        }
          
        case 96: { // smiley face
          adj = getAdjustHeight(0.8f);
          
          shape  = newG(xmldoc);
          Element ellipse1 = FOTemplate.createSVGElement(xmldoc, "ellipse");
          ellipse1.setAttribute("cx", mS(x()));
          ellipse1.setAttribute("cy", mS(y()));
          ellipse1.setAttribute("rx", mS(w()/2f));  
          ellipse1.setAttribute("ry", mS(h()/2f));
          shape.appendChild(ellipse1);

          // eyes
          Element ellipse2 = FOTemplate.createSVGElement(xmldoc,"ellipse");
          double ex  = w()*0.35;
          double ey  = h()*0.35;
          double erx = w()*0.05;
          double ery = h()*0.05;

          ellipse2.setAttribute("cx", mS(l()+ex));
          ellipse2.setAttribute("cy", mS(t()+ey));
          ellipse2.setAttribute("rx", mS(erx));
          ellipse2.setAttribute("ry", mS(ery));

          setAdjustColor(ellipse2, 0.8f);
          // The clone keeps the left-eye position and is appended first. Only then is the original
          // moved to the right eye, so the order of these lines matters.
          shape.appendChild(ellipse2.cloneNode(true));
          ellipse2.setAttribute("cx", mS(r() - ex));
          shape.appendChild(ellipse2);

          // mouth
          Element p1 = newPath(xmldoc);
          float mw   = w()*27f/100f;
          // The mouth sag compares the adjust height with 76% of h. For example, h=100 and adj=80
          // give mh=8. The sign of mh picks the arc's last getArcString argument below.
          float mh   = (adj - h()*76f/100f)*2f;
          // This is the radius of the circle through a chord of half-width mw with sag |mh|. For
          // example, mw=27 and mh=8 give (91.125 + 8)/2 ≈ 49.56. An mh of 0 makes the radius
          // infinite.
          double mr  = (mw/((double) (mh > 0f ? mh : -mh)/mw) + (mh > 0.0 ? mh : -mh))*0.5;
          sb.append('M').append(x() - mw).append(',').append(t()+h()*3f/4f-mh/2f);
          sb.append(" A").append(mr).append(',').append(mr)
            .append(getArcString(0,0,mh>0f?0:1))
            .append(x()+mw).append(',').append(t()+h()*74f/100f - mh/2f);
          p1.setAttribute("d", sb.toString());
          shape.appendChild(p1);

          double tx                = 0.1464466f*w();
          double ty                = 0.1464466f*h();
          setTextBox(l()+tx, t()+ty, r() - tx,b() - ty);
          break;
        }

        default:
          break;
        }
      }
         
      // remaining shape types
      if (shape == null) {

        shape = renderShape97_120(xmldoc,sb,shape,adj);

      }

      if (shape == null) {

        shape = renderShape121_188(xmldoc,sb,shape,adj);

      }
      
      roots[i] = shape;

      // Both must be cleared here. The later switches and the helpers run only while shape is
      // null, and every case appends to sb without clearing it first.
      shape = null;
      sb.setLength(0);
    }

    // Only the first pass gets the full property set, the optional shadow and, further down, the
    // text. Passes 1 and up are added as bare overlays into the same group. If the first pass
    // produced nothing, every later pass is dropped and a comment is appended instead.
    shape = roots[0];
    if (shape != null) {

      // The first pass's stroke adjustment (pair entry 1) must be set before its attributes are
      // applied.
      setStrokeWidthAdjust(segments[1]);
      applyPropertyAttributes(xmldoc,shape,true,false);

      if (mFShadow)
        shape = createShadow(xmldoc,shape);

      Element root = newG(xmldoc);

      node.appendChild(root);
      root.appendChild(shape);

      boolean f_stroke = false;
      for (int i=1; i<roots.length; i++) {

        // Each later pass sets its own stroke adjustment before its attributes are applied.
        setStrokeWidthAdjust(segments[2*i+1]);
        shape = roots[i];
        // Each pass whose offset entry is zero flips f_stroke, so the flag holds the parity of
        // zero offsets seen so far. Offsets {a, 0, 0} give true for pass 1 and false for pass 2.
        // The first pass never takes part in the toggle.
        f_stroke ^= (segments[2*i] == 0);
        applyPropertyAttributes(xmldoc,shape,false,f_stroke);
        root.appendChild(shape);
      }

      // The cast fails if the stored property is not a String.
      String context        = (String) getProperty("wzDescription");

      parseShapeContext(xmldoc,node,root,context);
         
      // Draw the shape text
      drawText(xmldoc,root,mInShapeText);

      wrapHyperlink(xmldoc,root);

      root.setAttribute("xdofo:shape-id",String.valueOf(mShapeType));
    }
    else {
      node.appendChild(xmldoc.createComment("Unsupported shape: " + this));
    }

    // The internal created root element should be the one with 
    // properties
    mCreatedRoot = shape;
    // Returns the node passed in, not the new group.
    return node;
  }
}
