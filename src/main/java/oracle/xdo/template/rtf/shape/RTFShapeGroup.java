/*
 * Turns an RTF shape group into SVG inside an XSL-FO tree. While parsing, text and group events go
 * through mExt, which setShpinstEX or setShprslt points at a new group instruction or result; the
 * instruction collects the child shapes and nested groups. getTransformedFO finds or builds the
 * foreign-object container, an svg element and an XSL variable that holds one g element per group,
 * then calls getTransformedSVG. That method recurses into nested groups with accumulated offsets
 * and scale ratios, and lets plain shapes append their own SVG. handleGroupAttributes adds the
 * flip and rotation transform for each group.
 */
package oracle.xdo.template.rtf.shape;

import java.util.Vector;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFParser;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.SVGTransformable;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RTFShapeGroup extends RTFShape
{
  /**
   * Nesting level at which the current extension began; endgroup drops mExt once the level falls
   * below it.
   */
  protected int mExtLevel = 1000;
  /**
   * Cleared at the start of each getTransformedFO call.
   */
  protected transient Vector mChildParagraphs = new Vector(50);

  // pass the paragraphs on to the last shape of the group, if any
  public void setShapeParagraphs(Element textElement)
  {
      if(mShpinst != null) {
          Vector vector = ((RTFShapeGroupInstruction)mShpinst).getShapes();
          if(vector.size() > 0) {
              ((RTFShape)vector.elementAt(vector.size() - 1)).setShapeParagraphs(textElement);
              return;
          }
      }
      super.setShapeParagraphs(textElement);
  }

  public void setShpinstEX()
  {
    // mExt and mShpinst point at the same new instruction, so the parse events forwarded through
    // mExt fill the object that is later read as mShpinst.
    mInInstruction = true;
    mExt = mShpinst = new RTFShapeGroupInstruction(mProvider);
    mExtLevel = mLevel;
  }

  public RTFShapeGroupInstruction getShapeGroupInstruction()
  {
    return (RTFShapeGroupInstruction) mShpinst;
  }

  public RTFShapeGroupResult getShapeGroupResult()
  {
    return (RTFShapeGroupResult) mShprslt;
  }

  public void setShprslt()
  {
    // Only mExt is replaced here, so getShapeGroupInstruction still returns the earlier
    // instruction.
    mInInstruction = false;
    mExt = mShprslt = new RTFShapeGroupResult(mProvider);
    mExtLevel = mLevel;
  }

  public Node getTransformedSVG(XMLDocument doc,
                                Element svg,
                                float offsetX,
                                float offsetY,
                                int nestLevel,
                                float rx,
                                float ry,
                                float gox,
                                float goy)
  {
    RTFShapeProperties props = mShpinst.getSps();
    Vector shapes = ((RTFShapeGroupInstruction) mShpinst).getShapes();
    Node ctx = svg;
    int i;

    // Metrics are computed at unit scale; the last flag is true only for the outermost group.
    props.calculateMetrics(doc, 1.0f, 1.0f, 0, 0, (nestLevel == 0));
    float goffsetx = props.getGroupLeft();
    float goffsety = props.getGroupTop();
    float roffsetx = props.gl();
    float roffsety = props.gt();
    float gwidth = props.gw();
    float gheight = props.gh();

    // Position of this group in the parent's coordinates: offsetX 0, gl 100, gox 50 and rx 2 give
    // ox = 0 + (100 - 50) * 2 = 100.
    float ox = offsetX + (roffsetx - gox) * rx;
    float oy = offsetY + (roffsety - goy) * ry;

    // when group contains child groups, the ratio of child is based on the coordinate which is for child.
    if(nestLevel > 0) {
      // Example: gw 500 over a child coordinate span of 1000 halves rx.
      rx *= gwidth / (props.getGroupRight() - props.getGroupLeft());
      ry *= gheight / (props.getGroupBottom() - props.getGroupTop());
    }

    float grx = props.getGlobalRatioX();
    float gry = props.getGlobalRatioY();

    // Position and size are divided by the global ratios here, and the same values are later
    // passed to setMetrics.
    handleGroupAttributes(svg, ox / grx, oy / gry, gwidth / grx, gheight / gry);

    // Each nested group gets its own g element appended to the current context and recurses one
    // level deeper, with this group's left and top as its origin; any other SVGTransformable
    // returns the node that later shapes append to, so ctx can move as the loop runs.
    for(i = 0; i < shapes.size(); i++) {
      Object o = shapes.elementAt(i);
      if(o instanceof RTFShapeGroup) {
        RTFShapeGroup shapeGroup = (RTFShapeGroup)o;
        Element e = FOTemplate.createSVGElement(doc, "g");
        ctx.appendChild(e);
        shapeGroup.getTransformedSVG(doc, e, ox, oy, nestLevel + 1, rx, ry, goffsetx, goffsety);
      }
      else if(o instanceof SVGTransformable) {
        ctx = ((SVGTransformable)o).getTransformedSVG(doc, (Element)ctx,
                       (int)ox, (int)oy, rx, ry, goffsetx, goffsety);

      }
    }

    // The cast below holds because RTFShapeInstruction creates its properties as an
    // RTFShapeSVGTranscoder; the shape context is parsed against the svg element's parent using
    // the wzDescription property.
    props.setMetrics(ox / grx, oy / gry, gwidth / grx, gheight / gry);

    ((RTFShapeSVGTranscoder)props).
         parseShapeContext(doc,
                            (Element)svg.getParentNode(),
                            svg,
         (String)props.getProperty("wzDescription"));

    return ctx;
  }

  /**
   * Builds an SVG transform that flips and rotates about the centre of the box. For l 0, t 0, w
   * 100, h 50 with a horizontal flip it gives translate(50.0 25.0) scale(-1 1) translate(-50.0
   * -25.0). Rotation is divided by 65536, so 5898240 becomes rotate(90.0). With no flip and no
   * rotation the buffer stays empty and no attribute is set.
   */
  private void handleGroupAttributes(Element e, float l, float t, float w, float h)
  {
    RTFShapeProperties props = mShpinst.getSps();
    StringBuffer sb = new StringBuffer(200);
    float x = l + w / 2.0f;
    float y = t + h / 2.0f;

    boolean fh = props.getFRelFlipH();
    boolean fv = props.getFRelFlipV();
    int rotate = props.getRotation();
    if(fh || fv || rotate != 0) {
      // translate to the center of a rectangle, scale with -1 and translate back
      sb.append("translate(").append(x).append(' ').append(y).append(") ");
      if(fh || fv) {
        sb.append("scale(").append(fh ? -1 : 1).append(' ').append(fv ? -1 : 1).append(") ");
      }
      if(rotate != 0) {
        sb.append("rotate(").append(rotate / 65536.0).append(") ");
      }
      sb.append("translate(").append(-x).append(' ').append(-y).append(") ");
    }
    if(sb.length() > 0) {
      e.setAttribute("transform", sb.toString());
    }
  }

  public Node getTransformedFO(XMLDocument doc, Node start, Node context)
  {
    Element instr = null;

    float objw, objh;
    int svgw, svgh;
    boolean intbl = mIntbl;

    RTFShapeProperties sps = mShpinst.getSps();
    RTFShapeProperties props = mShpinst.getSps();
    // Twips to points: left 0 and right 2880 give objw 144.
    objw = (mShpinst.getShpright() - mShpinst.getShpleft()) / 20.0f;
    objh = (mShpinst.getShpbottom() - mShpinst.getShptop()) / 20.0f;
    // Span of the group's own coordinates, used for the ratios stored in the context pool.
    svgw = props.getGroupRight() - props.getGroupLeft();
    svgh = props.getGroupBottom() - props.getGroupTop();

    sps.getPosrelh();
    int posrelv = sps.getPosrelv();
    // Vertical position values 2 or 3, or being inside a table, put the SVG in an in-flow foreign
    // object; any other case uses the floating container from the context pool.
    boolean inline = (posrelv == 2 || posrelv == 3);

    if(inline || intbl) {
      // An enclosing instream-foreign-object is reused, so several groups share one container.
      if(((Element)context).getTagName().endsWith("instream-foreign-object")) {
        instr = (Element)context;
      }
      else {
        instr = createObjectElement(doc, objw, objh, mShpinst.getShplid());
        context.appendChild(instr);
        instr.setAttribute("xdofo:w", String.valueOf(objw));
        instr.setAttribute("xdofo:h", String.valueOf(objh));
        instr.setAttribute("content-type", "image/svg+xml");
      }
    }
    else {
      // floating object container
      instr = (Element)ContextPool.getContext(doc, 38);
    }

    Element var = null;
    // An existing svg child is reused along with its own first child, which is taken as the
    // variable holding earlier groups; a first child that is not svg is ignored and a new svg is
    // appended.
    Element svg = (Element)instr.getFirstChild();
    if(svg != null) {
      if(!"svg".equals(svg.getTagName())) {
        svg = null;
      }
      else {
        var = (Element)svg.getFirstChild();
      }
    }

    if(svg == null) {
      svg = FOTemplate.createSVGElement(doc, "svg");
      setNamespaces(svg);
      // Width, height and viewBox all come from xdofo:w and xdofo:h, so one SVG user unit is one
      // point.
      svg.setAttribute("width", instr.getAttribute("xdofo:w") + "pt");
      svg.setAttribute("height", instr.getAttribute("xdofo:h") + "pt");
      svg.setAttribute("viewBox",
                       "0 0 " +
                       instr.getAttribute("xdofo:w") + " " +
                       instr.getAttribute("xdofo:h"));
      svg.setAttribute("xdofo:alt", "background");
      instr.appendChild(svg);
    }

    if(var == null) {
      // Group content is collected in an XSL variable and emitted through attach_glyphs with
      // copy-of; both are created only once per svg element.
      var = FOTemplate.createXSLElement(doc, "variable");
      String varName = "_XDOSVGXML";
      var.setAttribute("name", varName);

      Element copyof = FOTemplate.createXSLElement(doc, "copy-of");
      copyof.setAttribute("select", "xdoxslt:attach_glyphs($_XDOCTX,$"+varName+",$_XDOSVGFONTEMBED)");
      svg.appendChild(var);
      svg.appendChild(copyof);

    }

    Element g = FOTemplate.createSVGElement(doc, "g");
    var.appendChild(g);
    Node ctx = g;
    // Stacking order: shpz is used as is for body-region shapes that are outside headers; a shape
    // with shpfhdr above 0, or one parsed outside the body region, is moved down by 1000, so shpz
    // 5 becomes -995.
    boolean hfflag = !((RTFParser)RTFProperty.getRuntimeObj(doc, "parser")).isBodyRegion();
    insertNewShape(g, var, mShpinst.getShpz() - ((mShpinst.getShpfhdr() <= 0 && !hfflag) ? 0 : 1000));

    setTranslateCoordinates(instr, g, false);
    // horizontal and vertical scale of the group coordinates
    ContextPool.addContext(doc, 61, new Float(svgw / objw));
    ContextPool.addContext(doc, 62, new Float(svgh / objh));

    mChildParagraphs.removeAllElements();
    // The top-level call starts at nest level 0 with unit ratios, and its offset and origin are
    // both the group's left and top.
    getTransformedSVG(doc, (Element)ctx, props.getGroupLeft(), props.getGroupTop(), 0, 1f, 1f,
                      props.getGroupLeft(), props.getGroupTop());
    // Returns the caller's context, not the container that was built.
    return context;
  }

  public boolean parseText(String text)
  {
    if(mExt != null) {
      return mExt.parseText(text);
    }
    return super.parseText(text);
  }

  public void begingroup()
  {
    super.begingroup();

    if(mExt != null) {
      mExt.begingroup();
    }
  }

  public void endgroup()
  {
    super.endgroup();

    if(mExt != null) {
      // If the level, as updated by super.endgroup, has dropped below the level where the
      // extension began, the extension is released and does not receive the group end.
      if(mLevel < mExtLevel) {
        mExt = null;
        return;
      }
      mExt.endgroup();
    }
  }

  public String toString()
  {
    // For example, shplid 1025 gives {\shpgrp{\*\shpinst\shplid1025}}.
    return (new StringBuffer(100)).append(
        "{\\shpgrp{\\*\\shpinst\\shplid").append(mShpinst.getShplid()).append("}}").toString();
  }

}
