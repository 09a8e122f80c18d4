/*
 * Parses a shape group. setShpinstEX and setShprslt install a sub-parser in mExt and record the
 * current depth. Keywords and group events are forwarded to it until its group closes.
 * getTransformedFO converts the twips box to points and picks either an inline
 * fo:instream-foreign-object or the container in ContextPool slot 38. It creates or reuses the svg
 * root there, inserts a g in z order and draws into it through getTransformedSVG. ContextPool also
 * holds per-document counters for the ids of registered defs.
 */
package oracle.xdo.template.rtf.shape;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.FOTransformable;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.SVGTransformable;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A drawing object, {\shp {\*\shpinst ...}{\shprslt ...}}. The instruction holds its position and
 * properties, which RTFShapeSVGTranscoder draws as SVG in an fo:instream-foreign-object: inline
 * when the shape is anchored to the text or sits in a table, else in the page's floating
 * container.
 */
public class RTFShape extends RTFProperty implements SVGTransformable, FOTransformable
{
  protected Object mProvider;
  protected RTFShapeInstruction mShpinst;
  protected RTFShapeResult mShprslt;
  protected boolean mInInstruction = false;
  protected boolean mIntbl = false;
  /**
   * The depth at which the current sub-parser started. mExt is cleared once the depth drops below
   * it.
   */
  protected int mExtLevel = 1000;
  protected Element mShapeParagraphs = null;

  public void setProvider(Object provider) { mProvider = provider; }

  public void setIntbl() { mIntbl = true; }

  public RTFShapeInstruction getShpinst() { return mShpinst; }

  public void setShpinstEX()
  {
    mInInstruction = true;
    // The sub-parser receives mProvider, so setProvider must come first.
    mExt = mShpinst = new RTFShapeInstruction(mProvider);
    mExtLevel = mLevel;
  }

  public void setShprslt()
  {
    mInInstruction = false;
    // The result takes over as receiver, and mShpinst is kept for rendering.
    mExt = mShprslt = new RTFShapeResult(mProvider);
    mExtLevel = mLevel;
  }

  /** text elements that belong to the shape (from a field result) */
  public void setShapeParagraphs(Element paragraphs)
  {
    mShapeParagraphs = paragraphs;
  }

  public boolean parseKeyword(String keyword)
  {
    // While a sub-parser is active, keywords go to it, not to this shape's own setters.
    if (mExt != null)
    {
      return mExt.parseKeyword(keyword);
    }
    return invoke(this, keyword, null);
  }

  public void begingroup()
  {
    super.begingroup();
    if (mExt != null)
    {
      mExt.begingroup();
    }
  }

  public void endgroup()
  {
    super.endgroup();
    if (mExt != null)
    {
      // When the group that opened the sub-parser closes, later input returns to the shape. That
      // closing event is not forwarded.
      if (mLevel < mExtLevel)
      {
        mExt = null;
      }
      else
      {
        mExt.endgroup();
      }
    }
  }

  public Node getTransformedSVG(XMLDocument doc, Node context, float x, float y,
                                float rx, float ry, float gx, float gy)
  {
    // Without an instruction nothing is drawn and the context is returned unchanged.
    if (mShpinst == null)
    {
      return context;
    }
    RTFShapeProperties sps = mShpinst.getSps();
    sps.setInShapeText(mShpinst.getShptxt());
    // The properties object must be an RTFShapeSVGTranscoder for this cast to work.
    Node n = ((RTFShapeSVGTranscoder) sps).getTransformedSVG(doc, context, x, y, rx, ry, gx, gy);
    if (mShapeParagraphs != null)
    {
      // Paragraphs from a field result are appended after the drawing, to the same context.
      context.appendChild(mShapeParagraphs);
    }
    return n;
  }

  public Node getTransformedFO(XMLDocument doc, Node start, Node context)
  {
    if (mShpinst == null)
    {
      return context;
    }
    // Twips are converted to points: shpleft 1440 and shpright 4320 give 2880 / 20 = 144pt.
    float w = (mShpinst.getShpright() - mShpinst.getShpleft()) / 20.0f;
    float h = (mShpinst.getShpbottom() - mShpinst.getShptop()) / 20.0f;
    RTFShapeProperties sps = mShpinst.getSps();
    int posrelv = sps.getPosrelv();
    // posrelv 2 or 3 keeps the shape inline.
    boolean inline = posrelv == 2 || posrelv == 3;
    Element instr = null;
    if (!inline && !mIntbl)
    {
      // Non-inline shapes outside tables use the shared container. If slot 38 is empty, they fall
      // back to a new inline object.
      instr = (Element) ContextPool.getContext(doc, 38);
    }
    boolean floating = instr != null;
    if (instr == null)
    {
      instr = createObjectElement(doc, w, h, mShpinst.getShplid());
      context.appendChild(instr);
    }
    // An svg root already placed as the first child is reused, so the floating shapes share one
    // drawing.
    Element svg = (Element) instr.getFirstChild();
    if (svg == null || !"svg".equals(svg.getTagName()))
    {
      svg = FOTemplate.createSVGElement(doc, "svg");
      setNamespaces(svg);
      // A floating root gets no size or viewBox; each shape is placed by its own translate
      // instead.
      if (!floating)
      {
        svg.setAttribute("width", w + "pt");
        svg.setAttribute("height", h + "pt");
        svg.setAttribute("viewBox", "0 0 " + w + " " + h);
      }
      instr.appendChild(svg);
    }
    // the shape in its own box, twips scaled to points
    ((RTFShapeSVGTranscoder) sps).setOverrideCoordinates(0, 0, mShpinst.getShpright() - mShpinst.getShpleft(),
                                                          mShpinst.getShpbottom() - mShpinst.getShptop());
    // Stores 20, the twips-per-point factor used for w and h above.
    ContextPool.addContext(doc, 61, new Float(20));
    ContextPool.addContext(doc, 62, new Float(20));
    Element g = FOTemplate.createSVGElement(doc, "g");
    insertNewShape(g, svg, mShpinst.getShpz());
    setTranslateCoordinates(instr, g, floating);
    // Draws into g with no offset and unit scale. The FO context is returned either way.
    getTransformedSVG(doc, g, 0, 0, 1.0f, 1.0f, 0, 0);
    return context;
  }

  /** an fo:instream-foreign-object of the size in points */
  protected Element createObjectElement(XMLDocument doc, float w, float h, int lid)
  {
    Element e = FOTemplate.createFOElement(doc, "instream-foreign-object");
    e.setAttribute("width", w + "pt");
    e.setAttribute("height", h + "pt");
    e.setAttribute("xdofo:w", String.valueOf(w));
    e.setAttribute("xdofo:h", String.valueOf(h));
    e.setAttribute("content-type", "image/svg+xml");
    e.setAttribute("xdofo:shape-lid", String.valueOf(lid));
    return e;
  }

  /** adds the shape to the parent in the order of its z value (\shpzN) */
  protected void insertNewShape(Element g, Element parent, int z)
  {
    g.setAttribute("xdofo:z", String.valueOf(z));
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && "g".equals(((Element) n).getTagName()))
      {
        String s = ((Element) n).getAttribute("xdofo:z");
        // Inserts before the first g with a larger z, so equal z values keep their arrival order.
        // With z 1 and 3 present, z 2 goes between them. A g without xdofo:z is passed over.
        if (s.length() > 0 && Integer.parseInt(s) > z)
        {
          parent.insertBefore(g, n);
          return;
        }
      }
    }
    parent.appendChild(g);
  }

  /** a floating shape is moved to its position on the page */
  protected void setTranslateCoordinates(Element instr, Element g, boolean floating)
  {
    if (floating && mShpinst != null)
    {
      // Twips become points, so shpleft 2880 gives 144.
      g.setAttribute("transform", "translate(" + (mShpinst.getShpleft() / 20f) + " " + (mShpinst.getShptop() / 20f) + ")");
    }
  }

  protected static void setNamespaces(Element svg)
  {
    svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
    svg.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
  }

  /** puts the clip path in the defs of the drawing and returns its id */
  public static String registerClipPath(XMLDocument doc, Node g, Element clipPath)
  {
    Element clip = FOTemplate.createSVGElement(doc, "clipPath");
    clip.appendChild(clipPath);
    return register(doc, g, clip, 63, "xdoClip");
  }

  /** puts a copy of a path in the defs of the drawing and returns its id */
  public static String registerPath(XMLDocument doc, Node g, Element path)
  {
    return register(doc, g, path, 64, "xdoPath");
  }

  private static String register(XMLDocument doc, Node g, Element e, int slot, String prefix)
  {
    // The counter is kept per document and per slot. Clip paths become xdoClip1, xdoClip2, and
    // paths are numbered separately.
    Integer count = (Integer) ContextPool.getContext(doc, slot);
    int n = count == null ? 1 : count.intValue() + 1;
    ContextPool.addContext(doc, slot, new Integer(n));
    String id = prefix + n;
    e.setAttribute("id", id);
    Node svg = g;
    // Climbs to the nearest svg element, or stops at the node whose parent is not an element.
    while (svg.getParentNode() instanceof Element && !"svg".equals(((Element) svg).getTagName()))
    {
      svg = svg.getParentNode();
    }
    Element defs = null;
    Node first = svg.getFirstChild();
    // An existing defs is reused only when it is the first child; otherwise a new one is inserted
    // at the front.
    if (first instanceof Element && "defs".equals(((Element) first).getTagName()))
    {
      defs = (Element) first;
    }
    else
    {
      defs = FOTemplate.createSVGElement(doc, "defs");
      svg.insertBefore(defs, first);
    }
    defs.appendChild(e);
    return id;
  }

  public String toString()
  {
    return "{\\shp{\\*\\shpinst\\shplid" + (mShpinst != null ? mShpinst.getShplid() : 0) + "}}";
  }
}
