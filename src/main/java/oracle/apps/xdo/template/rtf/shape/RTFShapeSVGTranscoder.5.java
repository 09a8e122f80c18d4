package oracle.apps.xdo.template.rtf.shape;

import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.RTFTextTokenTypes;
import oracle.apps.xdo.template.rtf.SVGTransformable;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Element;

/**
 * Emits SVG for RTF shape types. The method here covers types 97 to 120, writing path data into a
 * buffer shared with its caller.
 */
public class RTFShapeSVGTranscoder extends RTFShapeProperties implements SVGTransformable, RTFTextTokenTypes
{

  /**
   * Three (radius, position) pairs for the small ellipses that trail from the cloud to its tail
   * tip. The first value of each pair scales w() and h() into rx and ry. The second is the
   * fraction of the way from the cloud edge to the tip. The loop reads two entries per step, so
   * the length must stay even.
   */
  protected static final float[] SHP_CLOUD_CALLOUT_RADIUS=new float[]
  {
    .083333f, .269542f, .056250f, .721024f, .03f, 1.0f
  };

  // Builds the SVG element for shape types 97 to 120 and sets the shape's text box.
  protected final Element renderShape97_120(final XMLDocument doc, final StringBuffer buf,
                          final Element rootElem, final float pivotAngle) 
  {
    // buf receives each type's first path with no reset beforehand, so it must be empty on entry.
    // Types that emit several paths clear it between them. A type outside 97 to 120 returns
    // rootElem untouched and sets no text box.
    Element elem = rootElem;
    switch(mShapeType) {
    case 97:
    {
      // adjust sets the curl depth; adjB and adjC, half and a quarter of it, serve as arc radii.
      // For example, an adjust of 24 gives 12 and 6.
      float adjust = getAdjustWidth(.125f);
      float adjB= adjust/2f;
      float adjC= adjust/4f;
      elem = newG(doc);
      Element elemA = newPath(doc);
      Element elemB = newPath(doc);
      buf.append('M').append(x()).append(',').append(b()-adjust);
      buf.append(" L").append(l()+adjB).append(',').append(b()-adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjB).append(',').append(b());
      buf.append(" L").append(x()).append(',').append(b());
      buf.append(" Z");
      elemA.setAttribute("d", buf.toString());
      setAdjustColor(elemA, .8f);
      // SVG paints children in document order, so the append order below decides which pieces
      // cover which.
      elem.appendChild(elemA);
      buf.setLength(0);
      buf.append('M').append(x()).append(',').append(b()-adjust);
      buf.append(" L").append(l()+adjB).append(',').append(b()-adjust);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 1)).append(l()+adjB).append(',').append(b()-adjB);
      buf.append(" L").append(x()).append(',').append(b()-adjB);
      buf.append(" Z");
      elemB.setAttribute("d", buf.toString());
      elem.appendChild(elemB);
      Element elemC = newPath(doc);
      Element elemD = newPath(doc);
      buf.setLength(0);
      buf.append('M').append(l()+adjust).append(',').append(t()+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(l()+adjust+adjB).append(',').append(t());
      buf.append(" L").append(r()-adjust).append(',').append(t());
      buf.append(" L").append(r()-adjust).append(',').append(b()-adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(r()-adjB-adjust).append(',').append(b());
      buf.append(" L").append(l()+adjB).append(',').append(b());
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust).append(',').append(b()-adjB);
      buf.append(" Z");
      elemC.setAttribute("d", buf.toString());
      elem.appendChild(elemC);
      buf.setLength(0);
      buf.append('M').append(x()).append(',').append(t()+adjB);
      buf.append(" L").append(l()+adjust+adjB).append(',').append(t()+adjB);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust+adjB).append(',').append(t()+adjust);
      buf.append(" L").append(x()).append(',').append(t()+adjust);
      buf.append(" Z");
      elemD.setAttribute("d", buf.toString());
      setAdjustColor(elemD, .8f);
      elem.appendChild(elemD);
      Element elemE = newPath(doc);
      buf.setLength(0);
      buf.append(" M").append(r()-adjB).append(',').append(t());
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(r()-adjB).append(',').append(t()+adjust);
      buf.append(" L").append(l()+adjust+adjB).append(',').append(t()+adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust+adjB).append(',').append(t());
      buf.append(" Z");
      elemE.setAttribute("d", buf.toString());
      elem.appendChild(elemE);
      // The text box is the body inset by adjust on every side, which keeps text off the curls.
      setTextBox(l()+adjust, t()+adjust, r()-adjust, b()-adjust);
      return elem;
    }
    case 98:
    {
      // Same construction as type 97, with width and height swapped and adjust taken from the
      // height.
      float adjust = getAdjustHeight(.125f);
      float adjB= adjust/2f;
      float adjC= adjust/4f;
      elem = newG(doc);
      Element elemA = newPath(doc);
      Element elemB = newPath(doc);
      buf.append('M').append(r()).append(',').append(y());
      buf.append(" L").append(r()).append(',').append(t()+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(r()-adjust).append(',').append(t()+adjB);
      buf.append(" L").append(r()-adjust).append(',').append(y());
      buf.append(" Z");
      elemA.setAttribute("d", buf.toString());
      setAdjustColor(elemA, .8f);
      elem.appendChild(elemA);
      buf.setLength(0);
      buf.append('M').append(r()-adjB).append(',').append(y());
      buf.append(" L").append(r()-adjB).append(',').append(t()+adjB);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 1)).append(r()-adjust).append(',').append(t()+adjB);
      buf.append(" L").append(r()-adjust).append(',').append(y());
      buf.append(" Z");
      elemB.setAttribute("d", buf.toString());
      elem.appendChild(elemB);
      Element elemC = newPath(doc);
      Element elemD = newPath(doc);
      buf.setLength(0);
      buf.append('M').append(l()+adjB).append(',').append(t()+adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()).append(',').append(t()+adjust+adjB);
      buf.append(" L").append(l()).append(',').append(b()-adjust);
      buf.append(" L").append(r()-adjB).append(',').append(b()-adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(r()).append(',').append(b()-adjust-adjB);
      buf.append(" L").append(r()).append(',').append(t()+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(r()-adjB).append(',').append(t()+adjust);
      buf.append(" Z");
      elemC.setAttribute("d", buf.toString());
      elem.appendChild(elemC);
      buf.setLength(0);
      buf.append('M').append(l()+adjust).append(',').append(y());
      buf.append(" L").append(l()+adjust).append(',').append(t()+adjB+adjust);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 0)).append(l()+adjB).append(',').append(t()+adjB+adjust);
      buf.append(" L").append(l()+adjB).append(',').append(y());
      buf.append(" Z");
      elemD.setAttribute("d", buf.toString());
      setAdjustColor(elemD, .8f);
      elem.appendChild(elemD);
      Element elemE = newPath(doc);
      buf.setLength(0);
      buf.append(" M").append(l()+adjust).append(',').append(t()+adjust+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(l()).append(',').append(t()+adjust+adjB);
      buf.append(" L").append(l()).append(',').append(b()-adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust).append(',').append(b()-adjB);
      buf.append(" Z");
      elemE.setAttribute("d", buf.toString());
      elem.appendChild(elemE);
      setTextBox(l()+adjust, t()+adjust, r()-adjust, b()-adjust);
      return elem;
    }
    case 99:
    case 100:
    {
      // Type 100 with stored vertices becomes a freeform path and returns before any text box or
      // line join is set.
      if(mShapeType == 100 &&
         getProperty("pVerticies")!=null) {
        elem = newG(doc);
        Element elemA = newPath(doc);
        elemA.setAttribute("d", createFreeformPath(true));
        elem.appendChild(elemA);
        return elem;
      }
      float adjA = w()/2 - getAdjustWidth(.25f, 3);
      elem = newPath(doc);
      // ratio turns horizontal radii into vertical ones, so the band follows an ellipse when w()
      // and h() differ.
      float ratio = h()/w();
      float inner_radius_b = adjA+(w()*.25f);
      float rempa = 0f;
      float radius_a = inner_radius_b*ratio/2;
      // Adjust values are divided by 65536 to give degrees, so 11796480 gives 180. Without adjusts
      // the band runs from 0 to 180 degrees.
      float angle_source = mAdjusted[1]? mAdjustValue[1]/65536f:0;
      float angle_target = mAdjusted[0]? mAdjustValue[0]/65536f:180;
      float angleLen = 0;
      // angleLen is the sweep from target round to source, within 0..360. Source 0 and target 180
      // give 180; source 90 and target 180 give 270. Equal angles give 0.
      if(angle_source < angle_target) {
        angleLen = angle_source+360-angle_target;
      } else {
        angleLen = angle_source-angle_target;
      }
      float radius_target_a = w()/2 - adjA;
      float radius_target_b = radius_target_a*ratio;
      float radius_real_source_a = w()/2;
      float radius_real_source_b = h()/2;
      // degrees to radians
      double src = - angle_source * 0.017453292519943295;
      double tgt = -angle_target * 0.017453292519943295;
      double angle_diff = angleLen * 0.017453292519943295;
      // Angles are negated and y is subtracted, so a positive angle turns clockwise on screen; 90
      // degrees lands below the centre. inner_radius_b-adjA is always w()*.25, so the points with
      // index 0 and 3 overhang the band by w()/8 on each side, 10 for w()=80.
      double source_x0 = x()+(radius_target_a-(inner_radius_b-adjA)/2.0)*Math.cos(src);
      double source_x1 = x()+radius_target_a*Math.cos(src);
      double source_x2 = x()+radius_real_source_a*Math.cos(src);
      double source_x3 = x()+(radius_real_source_a+
                              (inner_radius_b-adjA)/2.0)*Math.cos(src);
      // The head tip lies radius_a beyond the middle of its base, along the clockwise tangent at
      // the source angle.
      double source_x = (source_x0+source_x3)/2+radius_a*Math.sin(src);
      double target_x0 = x()+radius_target_a*Math.cos(tgt);
      double target_x1 = x()+radius_real_source_a*Math.cos(tgt);
      double source_y0 = y()-(radius_target_b-(inner_radius_b-adjA)/2.0)*Math.sin(src);
      double source_y1 = y() - radius_target_b*Math.sin(src);
      double source_y2 = y() - radius_real_source_b*Math.sin(src);
      double source_y3 = y() - (radius_real_source_b+
                                (inner_radius_b-adjA)/2.0)*Math.sin(src);
      double source_y = (source_y0+source_y3)/2+radius_a*Math.cos(src);
      double target_y0 = y() - radius_target_b*Math.sin(tgt);
      double target_y1 = y() - radius_real_source_b*Math.sin(tgt);
      buf.append('M').append(f2s(source_x2)).append(',').append(f2s(source_y2));
      buf.append(" L").append(f2s(source_x3)).append(',').append(f2s(source_y3));
      buf.append(" L").append(f2s(source_x)).append(',').append(f2s(source_y));
      buf.append(" L").append(f2s(source_x0)).append(',').append(f2s(source_y0));
      buf.append(" L").append(f2s(source_x1)).append(',').append(f2s(source_y1));
      buf.append(" A").append(radius_target_a).append(' ').append(radius_target_b);
      // The middle flag becomes 1 only when the sweep exceeds π, choosing the longer arc. The
      // inner arc runs to the target, and the outer arc returns with the opposite last flag.
      buf.append(getArcString(0, (angle_diff > Math.PI)? 1:0, 0));
      buf.append(f2s(target_x0)).append(' ').append(f2s(target_y0));
      buf.append(" L").append(f2s(target_x1)).append(',').append(f2s(target_y1));
      buf.append(" A").append(radius_real_source_a).append(' ');
      buf.append(radius_real_source_b).append(getArcString(0, (angle_diff > Math.PI)? 1:0, 1));
      buf.append(f2s(source_x2)).append(' ').append(f2s(source_y2));
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      // The text box is inset by about 14.64% of w() and h(), so 14.64 for w()=100.
      double pw = w()*.1464466f;
      double ph = h()*.1464466f;
      setTextBox(l()+pw, t()+ph, r()-pw, b()-ph);      
      return elem;
    }
    case 101:
    {
      elem = newPath(doc);
      // The sevenths of w() act as step units. With w()=70, adjC is 10, adjY 20, adjN 30 and adjX
      // 40. cys sits at 40% of the height.
      float adjC= w()/7f;
      float adjD= h()/7f;
      float adjX= adjC*4f;
      float adjY= adjC*2f;
      float adjA= h()/4f;
      float adjB= 0f;
      float adjN= adjC*3f;
      float adjH= h()*.4f;
      float cys= t()+adjH;
      float cxs= l()+adjN;
      buf.append('M').append(lbs());
      buf.append(" L").append(l()).append(',').append(cys);
      buf.append(" A").append(adjN).append(' ').append(adjH);
      buf.append(getArcString(0, 0, 1)).append(l()+adjC*6f).append(' ').append(cys);
      buf.append(drawArrowString(2,adjY,adjX,adjB,adjA));
      buf.append(" A").append(adjC).append(' ').append(adjD);
      buf.append(getArcString(0, 0, 0)).append(l()+adjC*2f).append(' ').append(cys);
      buf.append(" L");
      buf.append(l()+adjC*2f).append(',').append(b());
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      // The text box covers the strip below cys, from l() to l()+adjY, which is 2/7 of w().
      setTextBox(l(), cys, l()+adjY, b());
      return elem;
    }
    case 102:
    {
      elem = newG(doc);
      float adjustA = getAdjustHeight(.6f);
      float adjustB = getAdjustHeight(.9f, 2);
      float adjustC = getAdjustWidth(.6666667f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      // If the adjusts resolve to 60 and 90 for h()=100, then diam1 is 20 and diam2 is 40. The
      // arrowhead then overhangs the band by (diam2-diam1)/2 = 10 on each side, and ry is 35.
      float diam1 = (adjustB-adjustA)-(h()-adjustB);
      float diam2 = h()-adjustA;
      float space = 0f;
      float wl = w()-adjustC;
      float rx = w();
      float ry = (h()-(adjustB-adjustA))/2f;
      float cy = t()+ry;
      // The first arc runs from (l(), cy) to (r(), t()) with rx=w() and t()=cy-ry, so its centre
      // is (r(), cy). compy is the height of that ellipse at x = l()+adjustC. adjustC of 0 gives
      // cy, and adjustC of rx gives cy+ry. Outside 0..2*rx, Math.acos returns NaN, and NaN reaches
      // the path.
      double compsy = Math.sin(Math.acos((double)(rx-adjustC)/rx));
      double compx = l()+adjustC;
      double compy = cy+ry*compsy;
      buf.append('M').append(l()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(r()).append(' ').append(t());
      buf.append(" L").append(r()).append(',').append(t()+diam1);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(l()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(compx).append(' ').append(compy);
      // The relative moves step up by the overhang to the head's outer corner, then back down by
      // the same amount past the band on the far side.
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" L").append(r()).append(',').append(b()-(diam2/2f));
      buf.append(" L").append(compx).append(',').append(compy+diam1+(diam2-diam1)/2f);
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(l()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      double pw = rx*.06f;
      double ph = ry*.65798f;
      // The bottom of the text box is also raised by the overhang, keeping text above the
      // arrowhead.
      setTextBox(l()+pw, t()+ph, r()-pw, b()-ph-(diam2-diam1)/2f);
      return elem;
    }
    case 103:
    {
      elem = newG(doc);
      float adjustA = getAdjustHeight(.6f);
      float adjustB = getAdjustHeight(.9f, 2);
      float adjustC = getAdjustWidth(.33333334f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      float diam1 = (adjustB-adjustA)-(h()-adjustB);
      float diam2 = h()-adjustA;
      float space = 0f;
      float wl = adjustC;
      float rx = w();
      float ry = (h()-(adjustB-adjustA))/2f;
      float cy = t()+ry;
      // Mirror of type 102: the arcs are centred on (l(), cy), so the offset inside acos is
      // measured from the left edge.
      double compsy = Math.sin(Math.acos((double)(rx-(w()-adjustC))/rx));
      double compx = l()+adjustC;
      double compy = cy+ry*compsy;
      buf.append('M').append(r()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()).append(' ').append(t());
      buf.append(" L").append(l()).append(',').append(t()+diam1);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(r()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(r()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(compx).append(' ').append(compy);
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" L").append(l()).append(',').append(b()-(diam2/2f));
      buf.append(" L").append(compx).append(',').append(compy+diam1+(diam2-diam1)/2f);
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(r()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      double pw = rx*.06f;
      double ph = ry*.65798f;
      setTextBox(l()+pw, t()+ph, r()-pw, b()-ph-(diam2-diam1)/2f);
      return elem;
    }
    case 104:
    {
      // Types 104 and 105 repeat 102 and 103 with x and y swapped. rx comes from the width
      // adjusts, and ry is the full height.
      elem = newG(doc);
      float adjustA = getAdjustWidth(.6f);
      float adjustB = getAdjustWidth(.9f, 2);
      float adjustC = getAdjustHeight(.33333334f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      float diam1 = (adjustB-adjustA)-(w()-adjustB);
      float diam2 = w()-adjustA;
      float space = 0f;
      float wl = adjustC;
      float ry = h();
      float rx = (w()-(adjustB-adjustA))/2f;
      float cx = l()+rx;
      // ry-(h()-adjustC) must stay within -ry..ry, or Math.acos gives NaN.
      double compsx = Math.sin(Math.acos((double)(ry-(h()-adjustC))/ry));
      double compx = cx+rx*compsx;
      double compy = t()+adjustC;
      buf.append('M').append(cx).append(',').append(b());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(l()).append(' ').append(t());
      buf.append(" L").append(l()+diam1).append(',').append(t());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(cx+diam1).append(' ').append(b());
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(cx).append(',').append(b());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(compx).append(' ').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" L").append(r()-(diam2/2f)).append(',').append(t());
      buf.append(" L").append(compx+diam1+(diam2-diam1)/2f).append(',').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(cx+diam1).append(' ').append(b());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      double pw = rx*.5;
      double ph = ry*.134f;
      setTextBox(l()+pw, t()+ph, r()-pw-(diam2-diam1)/2f, b()-ph);
      return elem;
    }
    case 105:
    {
      elem = newG(doc);
      float adjustA = getAdjustWidth(.6f);
      float adjustB = getAdjustWidth(.9f, 2);
      float adjustC = getAdjustHeight(.6666667f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      float diam1 = (adjustB-adjustA)-(w()-adjustB);
      float diam2 = w()-adjustA;
      float space = 0f;
      float wl = h()-adjustC;
      float ry = h();
      float rx = (w()-(adjustB-adjustA))/2f;
      float cx = l()+rx;
      double compsx = Math.sin(Math.acos((double)(ry-adjustC)/ry));
      double compx = cx+rx*compsx;
      double compy = t()+adjustC;
      buf.append('M').append(cx).append(',').append(t());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()).append(' ').append(b());
      buf.append(" L").append(l()+diam1).append(',').append(b());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(cx+diam1).append(' ').append(t());
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(cx).append(',').append(t());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(compx).append(' ').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" L").append(r()-(diam2/2f)).append(',').append(b());
      buf.append(" L").append(compx+diam1+(diam2-diam1)/2f).append(',').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(cx+diam1).append(' ').append(t());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      double pw = rx*.5f;
      double ph = ry*.134f;
      setTextBox(l()+pw, t()+ph, r()-pw-(diam2-diam1)/2f, b()-ph);
      return elem;
    }
    case 106:
    {
      elem = newG(doc);
      org.w3c.dom.Element elemA;

      // first pass draws the filled cloud without stroke, second pass the outline only
      for(int cloudline = 0; cloudline < 2; cloudline++) {
        elemA = newPath(doc);

        // The outline starts at the first point pair of the table, scaled by w() and h().
        double cx = w()*SHP_CLOUD_CALLOUT_POINTS[0];
        double cy = h()*SHP_CLOUD_CALLOUT_POINTS[1];

        buf.append(" M").append(l()+cx).append(',').append(t()+cy);
        // Pass 0 links the bumps with L into one closed region for the fill. Pass 1 starts each
        // bump with M, so no connecting segments get stroked.
        String cmd = (cloudline > 0)? " M": " L";
        // Each group of six entries holds start x, start y, end x and end y as fractions of w()
        // and h(), then two bulge factors. The length must be a multiple of 6, or reading i+5
        // throws.
        for(int i = 0; i < SHP_CLOUD_CALLOUT_POINTS.length; i+=6) {
          double cx1 = w()*SHP_CLOUD_CALLOUT_POINTS[i];
          double cy1 = h()*SHP_CLOUD_CALLOUT_POINTS[i+1];
          double cx2 = w()*SHP_CLOUD_CALLOUT_POINTS[i+2];
          double cy2 = h()*SHP_CLOUD_CALLOUT_POINTS[i+3];
          float bulgeRateH = SHP_CLOUD_CALLOUT_POINTS[i+4];
          // The perpendicular offset in user units is w() times both bulge factors.
          float bulgeRateV = w()*bulgeRateH*SHP_CLOUD_CALLOUT_POINTS[i+5];
          // A vertical chord divides by zero into ±Infinity, and atan then gives ±π/2 with no
          // exception. A chord with equal ends gives NaN.
          double arctan = Math.atan((cy2-cy1)/(cx2-cx1));
          // atan only returns -π/2..π/2, so vertPos flips the offset for chords running leftward.
          // This keeps the bulge on the same side of the direction of travel.
          float vertPos = (cx2>cx1)?1:-1;
          double bulgeBeginX = cx1+bulgeRateV*Math.sin(arctan)*vertPos;
          double bulgeEndX = cx2+bulgeRateV*Math.sin(arctan)*vertPos;
          double bulgeBeginY = cy1-bulgeRateV*Math.cos(arctan)*vertPos;
          double bulgeEndY = cy2-bulgeRateV*Math.cos(arctan)*vertPos;
          double horlen = bulgeEndX-bulgeBeginX;
          double vertlen = bulgeEndY-bulgeBeginY;

          buf.append(cmd).append(l()+cx1).append(',').append(t()+cy1);
          // The control points sit on the offset chord at 1/8 and 7/8 of its length. A chord 80
          // long puts them 10 in from each end.
          buf.append(" C").append(l()+(bulgeBeginX+horlen/8));
          buf.append(',').append(t()+(bulgeBeginY+vertlen/8));
          buf.append(' ').append(l()+(bulgeEndX-horlen/8));
          buf.append(',').append(t()+(bulgeEndY-vertlen/8));
          buf.append(' ').append(l()+cx2).append(',').append(t()+cy2);
        }
        cx = l()+w()*SHP_CLOUD_CALLOUT_POINTS[0];
        cy = t()+h()*SHP_CLOUD_CALLOUT_POINTS[1];
        // Returns to the first point before closing, so Z closes the last subpath there.
        buf.append(" M").append(cx).append(',').append(cy);
        buf.append(" Z");
        elemA.setAttribute("d", buf.toString());
        buf.setLength(0);
        // The fill-only pass is appended first and the outline-only pass lies over it.
        if(cloudline == 0)
          elemA.setAttribute("stroke", "none");
        else
          elemA.setAttribute("fill", "none");
        elem.appendChild(elemA);
      }
      double chx = l() + getAdjustWidth(.0625f);
      double chy = t() + getAdjustHeight(1.1875f, 2);
      // (x1, y1) lies on the ellipse with half-axes w()/2 and h()/2, at the angle toward the tail
      // tip. The small ellipses are spaced from there to the tip. chx equal to x() divides by
      // zero, giving an angle of ±π/2.
      double arctan = Math.atan((chy - y())/(chx-x()));
      // Restores the direction that atan loses for tips left of the centre.
      float horDir = (chx>x())? 1:-1;
      double x1 = x() + horDir*(w()*Math.cos(arctan)/2);
      double y1 = y() + horDir*(h()*Math.sin(arctan)/2);
      for(int i = 0; i < SHP_CLOUD_CALLOUT_RADIUS.length; i+=2) {
        elemA = FOTemplate.createSVGElement(doc, "ellipse");
        // For w()=200 and h()=120 the radii are about 16.7 by 10, 11.25 by 6.75, and 6 by 3.6. The
        // last ellipse sits on the tip, at position 1.0.
        elemA.setAttribute("rx", mS(w()*SHP_CLOUD_CALLOUT_RADIUS[i]));
        elemA.setAttribute("ry", mS(h()*SHP_CLOUD_CALLOUT_RADIUS[i]));
        elemA.setAttribute("cx",
        mS(x1+(chx-x1)*SHP_CLOUD_CALLOUT_RADIUS[i+1]));
        elemA.setAttribute("cy",
        mS(y1+(chy-y1)*SHP_CLOUD_CALLOUT_RADIUS[i+1]));
        elem.appendChild(elemA);
      }
      setTextBox(
        l()+w()*.125f,
        t()+h()*.1666667f,
        r()-w()*.21875f,
        b()-h()*.2083333f);
      return elem;
    }
    case 107:
    {
      float adjustA = getAdjustWidth(.25f);
      float adjustB = getAdjustHeight(.25f, 2);
      float adjustC = h()-getAdjustHeight(.875f, 3);
      float adjustD = w()/8f;
      float adjustE = h()/8f;
      elem = newG(doc);
      Element elemM = newPath(doc);
      Element elemN = newPath(doc);
      Element elemO = newPath(doc);
      Element elemP = newPath(doc);
      buf.append('M').append(l()+adjustA).append(',').append(t()+adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(t()+adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(y());
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" Z");
      elemM.setAttribute("d", buf.toString());
      setAdjustColor(elemM, .8f);
      buf.setLength(0);
      buf.append('M').append(r()-adjustA).append(',').append(t()+adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(t()+adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      setAdjustColor(elemN, .8f);
      buf.setLength(0);
      // This is the radius of a circular arc over a chord of w() rising by adjustE, equal to
      // (c²+s²)/(2s) with c=w()/2. w()=100 and adjustE=12.5 give 106.25. A zero rise gives 0/0,
      // which is NaN.
      double rx = adjustE/(1-Math.cos(2*Math.atan(adjustE/(w()/2))));
      double ry = adjustC/(1-Math.cos(2*Math.atan(adjustC/(w()/2))));
      // top_y1 is how far the ry arc drops below its crest at distance w()/2-adjustA from the
      // centre, which is where the inner edges stand. An argument above 1 makes Math.asin return
      // NaN.
      double top_y1 = ry*(1-Math.cos(Math.asin((w()/2-adjustA)/ry)));
      // top_y2 is adjustE less the drop of the rx arc at three quarters of the half width.
      double top_y2 = adjustE-rx*(1-Math.cos(Math.asin((w()/2f)*.75d/rx)));
      buf.append('M').append(lts()).append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 0)).append(l()+adjustA+adjustD).append(',').append(t()+adjustE);
      buf.append(" L").append(l()+adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(t()+adjustE);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 0)).append(rts());
      buf.append(" L").append(r()-adjustD).append(',').append(y()-adjustB/2+top_y2);
      buf.append(" L").append(r()).append(',').append(b()-adjustB);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 1)).append(l()).append(',').append(b()-adjustB);
      buf.append(" L").append(l()+adjustD).append(',').append(y()-adjustB/2+top_y2);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(l()+adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 0)).append(r()-adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" L").append(r()-adjustA).append(',').append(b()-top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 1)).append(l()+adjustA).append(',').append(b()-top_y1);
      buf.append(" Z");
      elemP.setAttribute("d", buf.toString());
      elem.appendChild(elemM);
      elem.appendChild(elemN);
      elem.appendChild(elemO);
      elem.appendChild(elemP);
      // The text box spans between the inner edges, from t()+adjustB down to b()-top_y1.
      setTextBox(
       	l()+adjustA,
        t()+adjustB,
        r()-adjustA,
        b()-top_y1);
      return elem;
    }
    case 108:
    {
      float adjustA = getAdjustWidth(.25f);
      float adjustC = h()-getAdjustHeight(.75f, 2);
      float adjustB = getAdjustHeight(.125f, 3);
      float adjustD = w()/8f;
      float adjustE = h()/8f;
      elem = newG(doc);
      Element elemM = newPath(doc);
      Element elemN = newPath(doc);
      Element elemO = newPath(doc);
      Element elemP = newPath(doc);
      buf.append('M').append(l()+adjustA).append(',').append(b()-adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(b()-adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(y());
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" Z");
      elemM.setAttribute("d", buf.toString());
      setAdjustColor(elemM, .8f);
      buf.setLength(0);
      buf.append('M').append(r()-adjustA).append(',').append(b()-adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(b()-adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      setAdjustColor(elemN, .8f);
      buf.setLength(0);
      // Type 108 flips type 107 vertically, with adjustB taking the place of adjustC in the radius
      // formula.
      double rx = adjustE/(1-Math.cos(2*Math.atan(adjustE/(w()/2))));
      double ry = adjustB/(1-Math.cos(2*Math.atan(adjustB/(w()/2))));
      double top_y1 = ry*(1-Math.cos(Math.asin((w()/2-adjustA)/ry)));
      double top_y2 = adjustE-rx*(1-Math.cos(Math.asin((w()/2f)*.75d/rx)));

      buf.append('M').append(lbs()).append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 1)).append(l()+adjustA+adjustD).append(',').append(b()-adjustE);
      buf.append(" L").append(l()+adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(b()-adjustE);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 1)).append(rbs()).append(" L").append(r()-adjustD).append(',');
      buf.append(y()+adjustC/2-top_y2);
      buf.append(" L").append(r()).append(',').append(t()+adjustC);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 0)).append(l()).append(',').append(t()+adjustC);
      buf.append(" L").append(l()+adjustD).append(',').append(y()+adjustC/2-top_y2);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(l()+adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 1)).append(r()-adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" L").append(r()-adjustA).append(',').append(t()+top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()+adjustA).append(',').append(t()+top_y1);
      buf.append(" Z");
      elemP.setAttribute("d", buf.toString());
      elem.appendChild(elemM);
      elem.appendChild(elemN);
      elem.appendChild(elemO);
      elem.appendChild(elemP);
      setTextBox(
       	l()+adjustA,
        b()-adjustC,
        r()-adjustA,
        t()+top_y1);
      return elem;
    }
    case 109:
    elem = newRect(doc);
    elem.setAttribute("x", mS(l()));
    elem.setAttribute("y", mS(t()));
    elem.setAttribute("width", mS(w()));
    elem.setAttribute("height", mS(h()));
    mLineJoin = "miter";
    setTextBox(l(), t(), r(), b());      
    return elem;
    case 110:
    elem = newPath(doc);
    buf.append('M').append(x()).append(',').append(t());
    buf.append(" L").append(r()).append(',').append(y());
    buf.append(" L").append(x()).append(',').append(b());
    buf.append(" L").append(l()).append(',').append(y());
    buf.append(" Z");
    elem.setAttribute("d", buf.toString());
    mLineJoin = "miter";
    // The text box is the middle half in each direction; w()=100 gives 25 to 75.
    setTextBox(l()+w()/4, t()+h()/4, r()-w()/4, b()-h()/4);
    return elem;
    case 111:
    {
      float toppoint = getAdjustWidth(.2f);
      elem = newPath(doc);
      buf.append('M').append(l()+toppoint).append(',').append(t());
      buf.append(" L").append(rts());
      buf.append(" L").append(r()-toppoint).append(',').append(b());
      buf.append(" L").append(lbs());
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+toppoint, t(), r()-toppoint, b());
      return elem;
    }
    case 112:
    {
      elem = newG(doc);
      Element rim = FOTemplate.createSVGElement(doc, "rect");
      rim.setAttribute("x", mS(l()));
      rim.setAttribute("y", mS(t()));
      rim.setAttribute("w", mS(w()));
      rim.setAttribute("h", mS(h()));
      elem.appendChild(rim);
      Element line = FOTemplate.createSVGElement(doc, "line");
      float _width8 = w()/8f;
      line.setAttribute("x1", mS(l()+_width8));
      line.setAttribute("x2", mS(l()+_width8));
      line.setAttribute("y1", mS(t()));
      line.setAttribute("y2", mS(b()));
      // The deep clone keeps y1 and y2, so only the x coordinates are reset.
      Element line2 = (Element)line.cloneNode(true);
      line2.setAttribute("x1", mS(r()-_width8));
      line2.setAttribute("x2", mS(r()-_width8));
      // appendChild on a node already in the tree moves it rather than copying it, so elem ends
      // with a single rim followed by the lines.
      elem.appendChild(rim);
      elem.appendChild(line);
      elem.appendChild(line2);
      setTextBox(l()+_width8, t(), r()-_width8, b());
      return elem;
    }
    case 113:
    {
      elem = newG(doc);
      Element rim = FOTemplate.createSVGElement(doc, "rect");
      rim.setAttribute("x", mS(l()));
      rim.setAttribute("y", mS(t()));
      rim.setAttribute("w", mS(w()));
      rim.setAttribute("h", mS(h()));
      elem.appendChild(rim);
      Element line = FOTemplate.createSVGElement(doc, "line");
      // spc is 3/16 of the width and sets both dividers, horizontal one included; w()=160 gives
      // 30.
      float spc = w()*3f/16f;
      line.setAttribute("x1", mS(l()+spc));
      line.setAttribute("x2", mS(l()+spc));
      line.setAttribute("y1", mS(t()));
      line.setAttribute("y2", mS(b()));
      Element line2 = FOTemplate.createSVGElement(doc, "line");
      line2.setAttribute("x1", mS(l()));
      line2.setAttribute("x2", mS(r()));
      line2.setAttribute("y1", mS(t()+spc));
      line2.setAttribute("y2", mS(t()+spc));
      elem.appendChild(rim);
      elem.appendChild(line);
      elem.appendChild(line2);
      setTextBox(l()+spc, t()+spc, r(), b());
      return elem;
    }
    case 114:
    {
      elem = newPath(doc);
      // halfCurve, h()/5, is the depth of the wavy bottom. The text box stops above it.
      float halfCurve = h()/5f;
      double rx = r();
      double ry = b()-halfCurve;
      double cx = x();
      double cy = b()-halfCurve/2;
      double lx = l();
      buf.append('M').append(lts());
      buf.append(" L").append(rts());
      buf.append(" L").append(rx).append(',').append(ry);
      // The first curve descends from the right corner to the centre point. The second dips 2/3 of
      // halfCurve below cy before rising to the left end.
      buf.append(" C").append((rx+cx)/2).append(' ').append(ry);
      buf.append(' ').append(cx).append(' ').append(cy);
      buf.append(' ').append(cx).append(' ').append(cy);
      buf.append(" C").append((cx+lx)/2).append(' ').append(cy+halfCurve*.66667);
      buf.append(' ').append((cx+lx)/2).append(' ').append(cy+halfCurve*.66667);
      buf.append(' ').append(lx).append(' ').append(cy);
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l(), t(), r(), b()-halfCurve);
      return elem;
    }
    case 115:
    {
      elem = newG(doc);
      // Three copies, each offset by 8% of w() and h(). The copy at f=2, lowest and leftmost, is
      // appended last and paints on top, and the text box matches it. h()=100 gives yinc 8 and
      // yMain 16.8.
      float xinc = w()*.08f;
      float yinc = h()*.08f;
      float yMain = (h()-2*yinc)/5f;
      for(float f=0; f<3.0f; f+=1.0f) {
      double topbarrx = (double)r()-f*xinc;
      double topbarry = b()-yMain-(2f-f)*yinc;
      double curve1cx = (double)x()-f*xinc/2f;
      double curve1cy = b()-(yMain/2f)-(2f-f)*yinc;
      double curve1lx = (double)l()+(2f-f)*xinc;
      double curve1ly = curve1cy;
      Element curveA = newPath(doc);
      buf.append('M').append(l()+(2f-f)*xinc).append(',').append(t()+f*yinc);
      buf.append(" L").append(r()-(f*xinc)).append(',').append(t()+f*yinc);
      buf.append(" L").append(topbarrx).append(',').append(topbarry);
      buf.append(" C").append((topbarrx+curve1cx)/2).append(' ').append(topbarry);
      buf.append(' ').append(curve1cx).append(' ').append(curve1cy);
      buf.append(' ').append(curve1cx).append(' ').append(curve1cy);
      buf.append(" C").append((curve1cx+curve1lx)/2).append(' ').append(curve1cy+yMain*.66667);
      buf.append(' ').append((curve1cx+curve1lx)/2).append(' ').append(curve1cy+yMain*.66667);
      buf.append(' ').append(curve1lx).append(' ').append(curve1ly);
      buf.append(" Z");
      curveA.setAttribute("d", buf.toString());
      buf.setLength(0);
      elem.appendChild(curveA);
      }
      setTextBox(l(), t()+2*yinc, r()-2*xinc, b()-yMain);
      return elem;
    }
    case 116:
    {
      elem = newPath(doc);
      // halfx, a fifth of the width, serves as both the end inset and the x radius of the end
      // arcs.
      float halfx = w()/5f;
      buf.append('M').append(l()+halfx).append(',').append(t());
      buf.append(" L").append(r()-halfx).append(',').append(t());
      buf.append(" A").append(halfx).append(' ').append(h()/2f);
      buf.append(getArcString(0, 0, 1)).append(r()-halfx).append(' ').append(b());
      buf.append(" L").append(l()+halfx).append(',').append(b());
      buf.append(" A").append(halfx).append(' ').append(h()/2f);
      buf.append(getArcString(0, 0, 1)).append(l()+halfx).append(' ').append(t());
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+halfx, t(), r()-halfx, b());
      return elem;
    }
    case 117:
    {
      elem = newPath(doc);
      float sideLen = getAdjustWidth(.2f);
      buf.append('M').append(l()+sideLen).append(',').append(t());
      buf.append(" L").append(r()-sideLen).append(',').append(t());      
      buf.append(" L").append(r()).append(',').append(y());      
      buf.append(" L").append(r()-sideLen).append(',').append(b());      
      buf.append(" L").append(l()+sideLen).append(',').append(b());      
      buf.append(" L").append(l()).append(',').append(y());      
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+sideLen, t(), r()-sideLen, b());
      return elem;
    }
    case 118:
    {
      elem = newPath(doc);
      // Only the top left corner is lowered, by a fifth of the height.
      float slideLen = h()/5f;
      buf.append('M').append(l()).append(',').append(t()+slideLen);
      buf.append(" L").append(rts());      
      buf.append(" L").append(rbs());
      buf.append(" L").append(lbs());      
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l(), t()+slideLen, r(), b());
      return elem;
    }
    case 119:
    {
      elem = newPath(doc);
      float sideLen = getAdjustWidth(.2f);
      buf.append('M').append(lts()).append(" L").append(rts());
      buf.append(" L").append(r()-sideLen).append(',').append(b());
      buf.append(" L").append(l()+sideLen).append(',').append(b());
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+sideLen, t(), r()-sideLen, b());
      return elem;
    }
    case 120:
    {
      elem = FOTemplate.createSVGElement(doc, "ellipse");
      elem.setAttribute("rx", mS(w()/2f));
      elem.setAttribute("ry", mS(h()/2f));
      elem.setAttribute("cx", mS(x()));
      elem.setAttribute("cy", mS(y()));
      // Same inset of about 14.64% as types 99 and 100; w()=200 gives about 29.3.
      double cx = w()*.14644f;
      double cy = h()*.14644f;
      setTextBox(l()+cx, t()+cy, r()-cx, b()-cy);
      return elem;
    }
    }
    // Every case returns early, so this is reached only for other types, with rootElem unchanged.
    return elem;
  }
}
