package oracle.apps.xdo.template.rtf.shape;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.svg.util.MathUtil;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.RTFTextTokenTypes;
import oracle.apps.xdo.template.rtf.SVGTransformable;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Element;

public class RTFShapeSVGTranscoder extends RTFShapeProperties
                                   implements SVGTransformable, RTFTextTokenTypes
{
  private String mLineNumber = "unknown";

  /*
   * Builds the SVG element and the text box for shape types 121 to 188.
   */
  protected final Element renderShape121_188(XMLDocument document,
                                             StringBuffer sb,
                                             Element element, float spare)
  {
    // sb is appended to and never cleared on entry, so it must be empty when called, or its old
    // text becomes the start of the path data. Ids 178 to 181 and unknown ids return element
    // exactly as passed in.
    switch (mShapeType)
    {
      case 121:
        element = newPath(document);

        float trapeziumShear = w() / 5;
        float trapeziumBase = h() / 5;
        sb.append('M').append(l() + trapeziumShear).append(',').
        append(t()).append(" L").
        append(rts()).append(" L").
        append(rbs()).append(" L").
        append(lbs()).append(" L").
        append(l()).append(',').
        append(t() + trapeziumBase).append(" Z");

        element.setAttribute("d", sb.toString());
        setTextBox(l() + trapeziumShear/2, t() + trapeziumShear/2, r(),
                   b());
        break;
      case 122:
        float oh = h() / 12;
        element = newPath(document);
        sb.append('M').append(l()).append(',').append(t() + oh).append(" A").
          append(w()/4).append(' ').append(oh).append(getArcString(0, 0, 0)).append(x()).
          append(' ').append(t() + oh).append(" A").
          append(w()/4).append(' ').append(oh).append(getArcString(0, 0, 1)).append(r()).
          append(' ').append(t() + oh).append(" L").
          append(r()).append(',').append(b() - oh).append(" A").
          append(w()/4).append(' ').append(oh).append(getArcString(0, 0, 0)).append(x()).
          append(' ').append(b() - oh).append(" A").
          append(w()/4).append(' ').append(oh).
          append(getArcString(0, 0, 1)).append(l()).
          append(' ').append(b() - oh).append(" Z");
        element.setAttribute("d", sb.toString());
        // The arcs bulge oh above t() + oh and below b() - oh, so the text box clears a band of 2
        // * oh at each end.
        setTextBox(l(), t() + 2 * oh, r(), b() - 2 * oh);
        break;
      case 123:
        element = newG(document);
        Element circle_tab = FOTemplate.createSVGElement(document, "ellipse");
        circle_tab.setAttribute("cx", mS(x()));
        circle_tab.setAttribute("cy", mS(y()));
        circle_tab.setAttribute("rx", mS(w()/2));
        circle_tab.setAttribute("ry", mS(h()/2));

        // offsets of the ellipse point at the corrected 45 degree angle
        double tabAngle = MathUtil.fixAngle(w()/2, h()/2, 45);
        double tabDx = (w()/2)*(1-Math.cos((Math.PI/180)*tabAngle));
        double tabDy = (h()/2)*(1-Math.sin((Math.PI/180)*tabAngle));

        Element lines_circle_tab = newPath(document);
        sb.append('M').append(l() + tabDx).append(',').append(t() + tabDy).
        append(" L").append(r() - tabDx).append(',').append(b() - tabDy).
        append(" M").append(r() - tabDx).append(',').append(t() + tabDy).
        append(" L").append(l() + tabDx).append(',').append(b() - tabDy);

        lines_circle_tab.setAttribute("d", sb.toString());
        element.appendChild(circle_tab);
        element.appendChild(lines_circle_tab);
        // 0.14644 is (1 - cos 45°) / 2. For w = 200 the inset is 29.3 on each side, which puts the
        // text box corners on the ellipse at 45°.
        double a2 = 0.14644f*w();
        double b2 = 0.14644f*h();
        setTextBox(l() + a2, t() + b2, r() - a2, b() - b2);
        break;
      case 124:
        element = newG(document);

        Element circle_tabs = FOTemplate.createSVGElement(document, "ellipse");
        circle_tabs.setAttribute("cx", mS(x()));
        circle_tabs.setAttribute("cy", mS(y()));
        circle_tabs.setAttribute("rx", mS(w()/2));
        circle_tabs.setAttribute("ry", mS(h()/2));

        Element lines_tabs = newPath(document);
        sb.append('M').append(l()).append(',').append(y()).
        append(" L").append(r()).append(',').append(y()).
        append(" M").append(x()).append(',').append(t()).
        append(" L").append(x()).append(',').append(b());

        lines_tabs.setAttribute("d", sb.toString());

        element.appendChild(circle_tabs);
        element.appendChild(lines_tabs);
        double a3 = 0.14644f*w();
        double b3 = 0.14644f*h();
        setTextBox(l() + a3, t() + b3, r() - a3, b() - b3);
        break;
      case 125:
        element = newPath(document);
        sb.append('M').
          append(lts()).append(" L").
          append(rbs()).
          append(" L").append(lbs()).
          append(" L").append(rts()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t() + h()/4, r() - w()/4, b() - h()/4);
        break;
      case 126:
        element = newPath(document);
        sb.append('M').append(l()).append(',').append(y()).
          append(" L").append(x()).append(',').append(t()).
          append(" L").append(r()).append(',').append(y()).
          append(" L").append(l()).append(',').append(y()).
          append(" L").append(x()).append(',').append(b()).
          append(" L").append(r()).append(',').append(y());
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t() + h()/4, r() - w()/4, b() - h()/4);
        break;
      case 127:
        element = newPath(document);
        sb.append('M').append(x()).append(',').append(t()).
          append(" L").append(rbs()).
          append(" L").append(lbs()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        // The triangle is widest at the bottom, so the text box takes only the lower half and half
        // the width.
        setTextBox(l() + w()/4, t() + h()/2, r() - w()/4, b());
        break;
      case 128:
        element = newPath(document);
        sb.append('M').append(lts()).
          append(" L").append(rts()).
          append(" L").append(x()).append(',').append(b()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        // The triangle narrows downward, so the text box takes the upper half.
        setTextBox(l() + w()/4, t(), r() - w()/4, b() - h()/2);
        break;
      case 129:
        element = newPath(document);
        // The bar is 20% of w() wide, centered on x(), and sits at 80% of h().
        double barLeft = x() - w() * 0.1f;
        double barRight = x() + w() * 0.1f;
        double barY = b() - h() * 0.2f;
        sb.append('M').append(lts()).
          append(" L").append(x()).append(',').append(b()).
          append(" L").append(rts()).
          append(" Z").
          append(" M").append(barLeft).append(',').append(barY).
          append(" L").append(barRight).append(',').append(barY);
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t(), r() - w()/4, b() - h()/2);
        break;
      case 130:
        float endRadius = w() / 5;
        element = newPath(document);
        sb.append('M').append(l() + endRadius).append(',').append(t()).
          append(" L").append(rts()).
          append(" A").append(endRadius).append(' ').append(h()/2).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(b()).
          append(" L").append(l() + endRadius).append(',').append(b()).
          append(" A").append(endRadius).append(' ').append(h()/2).
          append(getArcString(0, 0, 1)).append(l() + endRadius).append(' ').append(t());
        element.setAttribute("d", sb.toString());
        setTextBox(l() + endRadius, t(), r() - endRadius, b());
        break;
      case 131:
        element = newPath(document);
        double pieAngle = MathUtil.fixAngle(w()/2, h()/2, 50.0);
        double pieDx = (w()/2.0)*(1-Math.cos((Math.PI/180)*pieAngle));
        double pieDy = (h()/2.0)*(1-Math.sin((Math.PI/180)*pieAngle));
        sb.append('M').append(rbs()).
          append(" L").append(x()).append(',').append(b()).
          append(" A").append(w() / 2).append(' ').append(h() / 2).
          append(getArcString(0, 1, 1)).append(r() - pieDx).append(' ').append(b() - pieDy).
          append(" L").append(r()).append(',').append(b() - pieDy).
          append(" Z");

        // waveShift offsets the two waves in opposite directions. The top wave spans [l + shift,
        // r] when shift > 0 and [l, r + shift] when shift < 0. The bottom wave mirrors this, so
        // each wave is w - |shift| wide.
        element.setAttribute("d", sb.toString());
        mAdditionalTransform = sb.toString();

        // This is the same 45° inscribed-rectangle factor as the ellipse cases.
        double pieXDelta = w() * 0.1464466f;
        double pieYDelta = h() * 0.1464466f;
        setTextBox(l() + pieXDelta, t() + pieYDelta, r() - pieXDelta,
                   b() - pieYDelta);

        break;
      case 132:
        element = newG(document);

        // An adjust value of 5400 gives 5400 / 216 * h / 200 = 25h / 200 = h / 8, the same as the
        // default.
        float scaleY = mAdjusted[0] ? mAdjustValue[0] / 216 * h() / 200 : h() / 8;

        Element pieFillFront = newPath(document);
        Element pieFillBack = newPath(document);
        sb.append('M').
          append(l()).append(',').append(t() + scaleY).
          append(" L").append(l()).append(',').append(b() - scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(b() - scaleY).
          append(" L").append(r()).append(',').append(t() + scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 1)).append(l()).append(' ').append(t() + scaleY).
          append(" Z");

        pieFillFront.setAttribute("d", sb.toString());

        // The same buffer is reused for the second path. Without this reset the top ellipse data
        // would follow the body outline.
        sb.setLength(0);

        // top ellipse of the cylinder
        sb.append('M').
          append(l()).append(',').append(t() + scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(t() + scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 0)).append(l()).append(' ').append(t() + scaleY).
          append(" Z");

        pieFillBack.setAttribute("d", sb.toString());

        // The body is appended before the top ellipse, so the filled ellipse paints over the
        // body's upper arc.
        element.appendChild(pieFillFront);
        element.appendChild(pieFillBack);
        pieFillBack.setAttribute("fill", getFillColorString());
        element.setAttribute("d", sb.toString());
        setTextBox(l(), t() + 2 *scaleY, r(), b() - scaleY);
        break;
      case 133:
        element = newPath(document);
        float scrollRadius = w() / 6;
        sb.append('M').append(r() - scrollRadius).append(',').append(b()).
          append(" L").append(l() + scrollRadius).append(',').append(b()).
          append(" A").append(scrollRadius).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(l() + scrollRadius).append(' ').append(t()).
          append(" L").append(r() - scrollRadius).append(',').append(t()).
          append(" A").append(scrollRadius).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(r() - scrollRadius).append(' ').append(b()).
          append(" A").append(scrollRadius).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(r() - scrollRadius).append(' ').append(t());
        element.setAttribute("d", sb.toString());
        setTextBox(l() + scrollRadius, t(), r() - 2 * scrollRadius, b());
        break;
      case 134:
        float pointWidth = w() / 5;
        element = newPath(document);
        sb.append('M').append(l() + pointWidth).append(',').append(t()).
          append(" L").append(r() - pointWidth).append(',').append(t()).
          append(" A").append(pointWidth).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(r() - pointWidth).append(' ').append(b()).
          append(" L").append(l() + pointWidth).append(',').append(b()).
          append(" L").append(l()).append(',').append(y()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + pointWidth, t(), r() - pointWidth, b());
        break;
      case 135:
        element = newPath(document);
        sb.append('M').append(lts()).
          append(" L").append(x()).append(',').append(t()).
          append(" A").append(w() / 2).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(x()).append(' ').append(b()).
          append(" L").append(lbs()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        double halfXDelta = w() * 0.1464466f;
        double halfYDelta = h() * 0.1464466f;
        setTextBox(l(), t() + halfYDelta, r() - halfXDelta, b() - halfYDelta);
        break;
      case 136:
        element = newG(document);
        Element text = FOTemplate.createSVGElement(document, "text");
        String textFont = getTextProperty("gtextFont");
        String textContent = getTextProperty("gtextUNICODE");
        String textSize = getTextProperty("gTextSize");
        // A missing gTextSize counts as the sentinel 65536, which selects the fit-to-shape branch.
        // An explicit value of exactly 65536 also selects that branch. A non-numeric value makes
        // parseInt throw NumberFormatException.
        int sizeValue = textSize == null ? 65536 : Integer.parseInt(textSize);
        int fontSize;
        if (sizeValue == 65536)
        {
          // no size given: fit the text into the shape
          fontSize = (int)h();
          float stringWidth = getStringWidth(textFont, textContent, fontSize);
          // The ratio only shrinks the text and never stretches it. With w() = 100 and a string
          // 200 wide the scaling is 50%; a narrower string is clamped to 100%.
          float scaling = w() / stringWidth;
          if (scaling > 1)
          {
            scaling = 1;
          }
          text.setAttribute("font-size", String.valueOf(fontSize));
          text.setAttribute("xdofo:horizontal-scaling", 100.0f * scaling + "%");
        }
        else
        {
          // The size is in 1/65536 point units, so 786432 gives 12pt. The cast truncates any
          // fraction.
          fontSize = (int)(sizeValue / 65536.0);
          text.setAttribute("font-size", String.valueOf(fontSize) + "pt");
        }
        float lineGap = getAscentHeight(textFont, textContent, fontSize) -
                        getBaselineHeight(textFont, textContent, fontSize);
        text.setAttribute("x", mS(l()));
        text.setAttribute("y", mS(t() + getAscentHeight(textFont, textContent, fontSize) + lineGap));
        text.setAttribute("font-family", textFont);
        text.setAttribute("xdofo:w", mS(-w()));
        text.setAttribute("xdofo:horizontal-align", "center");
        parseTextTokens(document, text, textContent);
        element.appendChild(text);
        int fillColor = getFillColorInteger();
        if (fillColor >= 0)
        {
          // lighten each channel halfway towards white
          mFillColor = (128 + ((fillColor >> 16) & 0xff) / 2) |
                       ((128 + ((fillColor >> 8) & 0xff) / 2) << 8) |
                       ((128 + (fillColor & 0xff) / 2) << 16);
        }
        break;
      case 176:
        // The corner radius is one eighth of the shorter side.
        float corner = w() < h() ? w() / 8 : h() / 8;
        element = newRect(document);
        element.setAttribute("x", mS(l()));
        element.setAttribute("y", mS(t()));
        element.setAttribute("width", mS(w()));
        element.setAttribute("height", mS(h()));
        element.setAttribute("rx", mS(corner));
        element.setAttribute("ry", mS(corner));
        // 0.2928932 is 1 - cos 45°, the distance from a rounded corner's box corner to the arc's
        // midpoint along each axis. For example, a corner of 16 gives an inset of 4.69.
        double cornerInset = corner * 0.2928932f;
        setTextBox(l() + cornerInset, t() + cornerInset, r() - cornerInset, b() - cornerInset);
        break;
      case 177:
        float pointHeight = h() / 5;
        element = newPath(document);
        sb.append('M').append(lts()).
          append(" L").append(rts()).
          append(" L").append(r()).append(',').append(b() - pointHeight).
          append(" L").append(x()).append(',').append(b()).
          append(" L").append(l()).append(',').append(b() - pointHeight).
          append(" Z");
        element.setAttribute("d", sb.toString());
        double sideInset = w() / 10;
        // The text box stops one fifth of pointHeight above the base of the point, so it reaches
        // into the top of the point.
        setTextBox(l() + sideInset, t(), r() - sideInset, (double)b() - pointHeight * 4 / 5);
        break;
      case 178:
      case 179:
      case 180:
      case 181:
        Logger.log("[Line " + mLineNumber +
                   "] Shape is not supported yet: " + mShapeType, 5);
        break;
      case 182:
        float outerAdjust = getAdjustWidth(0.3f);
        float innerAdjust = getAdjustWidth(0.4f, 2);
        float arrowDepth = getAdjustHeight(0.2f, 3);
        element = newPath(document);
        float ratio = h() / w();
        float innerWidth = w() - innerAdjust * 2;
        float outerWidth = w() - outerAdjust * 2;
        float innerHeight = innerWidth / ratio;
        float outerHeight = outerWidth / ratio;
        // The slant scales the arrow depth by h/w, so the arrow sides keep the box's aspect ratio.
        float slant = arrowDepth * ratio;
        float startX = innerAdjust - slant;
        float startY = h() - arrowDepth - outerHeight / 2 - innerHeight / 2;
        sb.append('M').append(l() + startX + slant).append(',').append(t() + startY + arrowDepth).
          append(drawArrowString(1, innerWidth, outerWidth, startY, arrowDepth)).
          append(drawArrowString(4, innerHeight, outerHeight, startX, slant)).
          append('l').append(-innerWidth).append(",0").
          append(drawArrowString(3, innerHeight, outerHeight, startX, slant)).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + slant / 2, t() + arrowDepth + startY, r() - slant / 2,
                   b() - (outerHeight - innerHeight) / 2);
        break;
      case 183:
        float df = getAdjustWidth(.25f);
        element = newG(document);
        Element ellipse = FOTemplate.createSVGElement(document, "ellipse");
        double outerRx = w() / 2;
        double innerRx = w() / 2 - df;
        double outerRy = h() / 2;
        double innerRy = (w() / 2 - df) * h() / w();
        double centerX = x();
        double centerY = y();
        ellipse.setAttribute("cx", mS(x()));
        ellipse.setAttribute("cy", mS(y()));
        ellipse.setAttribute("rx", mS(innerRx));
        ellipse.setAttribute("ry", mS(innerRy));
        element.appendChild(ellipse);
        double rayHalfWidth = innerRx / 4;
        // one triangular ray every 45 degrees
        for (float rayAngle = 0; rayAngle < 360; rayAngle += 45)
        {
          Element ray = newPath(document);
          // The y terms are negated because SVG y grows downward, so angle 90 points up.
          double radians = rayAngle * (Math.PI / 180);
          double tipX = outerRx * Math.cos(radians);
          double tipY = -outerRy * Math.sin(radians);
          double edgeX = innerRx * Math.cos(radians);
          double edgeY = -innerRy * Math.sin(radians);
          // The ray base sits a quarter of the way from the inner ellipse towards the tip. It is
          // widened by ±rayHalfWidth along (sin, cos), which is perpendicular to the ray direction
          // (cos, -sin).
          double baseX = edgeX + (tipX - edgeX) / 4;
          double baseY = edgeY + (tipY - edgeY) / 4;
          double spreadX = rayHalfWidth * Math.sin(radians);
          double spreadY = rayHalfWidth * Math.cos(radians);
          sb.setLength(0);
          sb.append('M').
            append(centerX + baseX - spreadX).append(',').
            append(centerY + baseY - spreadY).
          append(" L").append(centerX + tipX).append(',').
            append(centerY + tipY).
          append(" L").append(centerX + baseX + spreadX).append(',').
            append(centerY + baseY + spreadY).
          append(" Z");
          ray.setAttribute("d", sb.toString());

          element.appendChild(ray);
        }
        // 0.7071067 is cos 45°, so the text box is the rectangle inscribed in the inner ellipse at
        // its 45° points.
        double insetX = innerRx * 0.7071067690849304;
        double insetY = innerRy * 0.7071067690849304;
        setTextBox(x() - insetX, y() - insetY, x() + insetX, y() + insetY);
        break;
      case 184:
        float moonAdjust = getAdjustWidth(0.5f);
        float halfHeight = h() / 2;
        element = newPath(document);
        sb.append('M').append(rts());
        double outerRadiusX;
        double outerRadiusY;
        // When the shape is wider than half its height, the arc is an ellipse with radii w and
        // h/2. Otherwise it is a circle through both ends of the h-long chord with w as its depth:
        // r = (w² + (h/2)²) / (2w). For example, w = 30 and h = 100 give r = 3400 / 60 ≈ 56.7.
        if (w() > halfHeight)
        {
          outerRadiusX = w();
          outerRadiusY = halfHeight;
        }
        else
        {
          outerRadiusY = outerRadiusX =
            (double)(w() * w() + halfHeight * halfHeight) / (2 * w());
        }
        double innerRadiusX;
        double innerRadiusY;
        // This is the same rule for the inner arc, with w() - moonAdjust as the depth.
        if (w() - moonAdjust > halfHeight)
        {
          innerRadiusX = w() - moonAdjust;
          innerRadiusY = halfHeight;
        }
        else
        {
          innerRadiusY = innerRadiusX =
            (double)((w() - moonAdjust) * (w() - moonAdjust) + halfHeight * halfHeight) /
            (2 * (w() - moonAdjust));
        }
        sb.append(" A").append(outerRadiusX).append(',').append(outerRadiusY).
          append(getArcString(0, 0, 0)).append(rbs()).
          append(" A").append(innerRadiusX).append(',').append(innerRadiusY).
          append(getArcString(0, 0, 1)).append(rts()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        // 0.1339746 is 1 - cos 30°.
        double moonInsetX = outerRadiusX * 0.1339745968580246;
        double moonInsetY = outerRadiusY * 0.5;
        setTextBox(l() + moonInsetX, t() + moonInsetY, l() + moonAdjust, b() - moonInsetY);
        break;
      case 185:
        element = newPath(document);
        float bracketRadius = landscape() ? getAdjustWidth(0.125f) : getAdjustHeight(0.125f);
        // The straight run is what remains of h() after the top and bottom arcs of radius
        // bracketRadius.
        float bracketLength = h() - 2 * bracketRadius;
        sb.append('M').append(l() + bracketRadius).append(',').append(t()).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 0)).append(l()).append(' ').append(t() + bracketRadius).
          append(" l0,").append(bracketLength).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 0)).append(l() + bracketRadius).append(' ').append(b());
        // Both brackets are open subpaths with no Z, drawn as two separate strokes.
        sb.append(" M").append(r() - bracketRadius).append(',').append(t()).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 1)).append(r()).append(' ').append(t() + bracketRadius).
          append(" l0,").append(bracketLength).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 1)).append(r() - bracketRadius).append(' ').append(b());
        element.setAttribute("d", sb.toString());
        mFFilled = 0;
        double bracketInset = bracketRadius * 0.2928932f;
        setTextBox(l() + bracketInset, t() + bracketInset, r() - bracketInset, b() - bracketInset);
        break;
      case 186:
        element = newPath(document);
        float braceRadius = !landscape() ? getAdjustWidth(0.08f) : getAdjustHeight(0.08f);
        // Each half of a brace is arc, run, arc, reaching y() exactly: t + r + (h/2 - 2r) + r = t
        // + h/2. The lower half repeats this down to b().
        float braceLength = h() / 2 - 2 * braceRadius;
        sb.append('M').append(l() + 2 * braceRadius).append(',').append(t()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(l() + braceRadius).append(' ').append(t() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(l()).append(' ').append(y()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(l() + braceRadius).append(' ').append(y() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(l() + 2 * braceRadius).append(' ').append(b());
        sb.append(" M").append(r() - 2 * braceRadius).append(',').append(t()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(r() - braceRadius).append(' ').append(t() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(y()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(r() - braceRadius).append(' ').append(y() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(r() - 2 * braceRadius).append(' ').append(b());
        element.setAttribute("d", sb.toString());
        mFFilled = 0;
        // The x inset is one radius to clear the brace spine at l() + r, plus the 45° corner inset
        // 0.2928932r.
        double braceInsetX = braceRadius * 1.2928932f;
        double braceInsetY = braceRadius * 0.2928932f;
        setTextBox(l() + braceInsetX, t() + braceInsetY, r() - braceInsetX, b() - braceInsetY);
        break;
      case 188:
        float waveHeight = getAdjustHeight(0.0625f);
        float waveShift = (w() / 2 - getAdjustWidth(0.5f, 2)) * 2;
        Math.atan((double)waveHeight / waveShift);
        double amplitude = waveHeight * 1.414213562373;
        // For example, h = 100, waveHeight = 6.25 and shift 0 give steepness = 87.5 / 21.875 = 4.
        // The amplitude is 6.25 * 1.41421 ≈ 8.84, so handle ≈ 2.21.
        double steepness = (double)(h() - waveHeight * 2) /
          ((h() - waveHeight * 2) / 4 + (waveShift < 0 ? -waveShift : waveShift));
        element = newPath(document);
        // horizontal offset of the curve control points
        double handle = amplitude / steepness;

        // top wave, left to right
        double topStartX = waveShift > 0 ? l() + waveShift : l();
        double topY = t() + waveHeight;
        double topEndX = waveShift < 0 ? r() + waveShift : r();
        double topMid = (topStartX + topEndX) / 2;
        double topQuarter = (topStartX + topMid) / 2;
        double topThreeQuarter = (topMid + topEndX) / 2;
        // Each C segment covers a quarter of the span and alternates between peak and trough at
        // ±amplitude around topY.
        sb.append('M').append(topStartX).append(',').append(topY).
          append(" C").append(topStartX + handle).append(' ').append(topY - amplitude).append(' ').
          append((topStartX + topQuarter) / 2 + handle).append(' ').append(topY - amplitude).append(' ').
          append(topQuarter).append(' ').append(topY).
          append(" C").append((topQuarter + topMid) / 2 - handle).append(' ').append(topY + amplitude).append(' ').
          append(topMid - handle).append(' ').append(topY + amplitude).append(' ').
          append(topMid).append(' ').append(topY).
          append(" C").append(topMid + handle).append(' ').append(topY - amplitude).append(' ').
          append((topMid + topThreeQuarter) / 2 + handle).append(' ').append(topY - amplitude).append(' ').
          append(topThreeQuarter).append(' ').append(topY).
          append(" C").append((topThreeQuarter + topEndX) / 2 - handle).append(' ').append(topY + amplitude).append(' ').
          append(topEndX - handle).append(' ').append(topY + amplitude).append(' ').
          append(topEndX).append(' ').append(topY);

        // bottom wave, right to left
        double bottomStartX = waveShift > 0 ? r() - waveShift : r();
        double bottomY = b() - waveHeight;
        double bottomEndX = waveShift < 0 ? l() - waveShift : l();
        double bottomMid = (bottomStartX + bottomEndX) / 2;
        double bottomQuarter = (bottomStartX + bottomMid) / 2;
        double bottomThreeQuarter = (bottomMid + bottomEndX) / 2;
        // The bottom wave is traced right to left after a line from the top wave's end, so the
        // closing Z joins it back to the top start and encloses the band.
        sb.append(" L").append(bottomStartX).append(',').append(b() - waveHeight).
          append(" C").append(bottomStartX - handle).append(' ').append(bottomY + amplitude).append(' ').
          append((bottomStartX + bottomQuarter) / 2 - handle).append(' ').append(bottomY + amplitude).append(' ').
          append(bottomQuarter).append(' ').append(bottomY).
          append(" C").append((bottomQuarter + bottomMid) / 2 + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomMid + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomMid).append(' ').append(bottomY).
          append(" C").append(bottomMid - handle).append(' ').append(bottomY + amplitude).append(' ').
          append((bottomMid + bottomThreeQuarter) / 2 - handle).append(' ').append(bottomY + amplitude).append(' ').
          append(bottomThreeQuarter).append(' ').append(bottomY).
          append(" C").append((bottomThreeQuarter + bottomEndX) / 2 + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomEndX + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomEndX).append(' ').append(bottomY).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l(), t() + waveHeight * 2, r(), b() - waveHeight * 2);
        break;
      default:
        Logger.log("[Line " + mLineNumber +
                   "] Invalid, obsolete or new version of Shape ID found: " + mShapeType, 5);
        break;
    }
    return element;
  }

}
