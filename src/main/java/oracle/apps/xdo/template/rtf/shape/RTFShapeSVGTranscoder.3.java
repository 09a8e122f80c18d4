package oracle.apps.xdo.template.rtf.shape;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.svg.font.TTF2SVGTranscoder;
import oracle.apps.xdo.svg.obj.SVGGraphStatus;
import oracle.apps.xdo.svg.obj.SVGText;
import oracle.apps.xdo.template.rtf.FOContext;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.RTFTextToken;
import oracle.apps.xdo.template.rtf.RTFTextTokenTypes;
import oracle.apps.xdo.template.rtf.SVGTransformable;
import oracle.apps.xdo.template.rtf.XSLTFunctions;
import oracle.apps.xdo.template.rtf.field.RTFBookmark;
import oracle.apps.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class RTFShapeSVGTranscoder
    extends RTFShapeProperties
    implements SVGTransformable, RTFTextTokenTypes
{

    /**
     * Context elements that parseShapeContext keeps instead of placing them in the tree.
     */
    private Vector mTextNodes = new Vector(10);

    // merges the unicode glyphs of each mapped font into one SVG defs element
    public final static void mergeUnicodeGlyphs(Element        rootNode,
                                                Properties     fontProperties,
                                                boolean        isSVG11)
    {
        // mapped font family to glyph buffer
        Hashtable glyphText = new Hashtable(10);
        // font family to font mapping
        Hashtable fontMap   =  new Hashtable(10);

        String     fontName    = null;
        String[]  fontMapping = null;
        StringTokenizer st = null;

        try
          {
        // DOM methods are called reflectively
        Object[] parameters = {"text"};
        Class[] signature1 = {String.class};
        // Matches all descendant "text" elements of rootNode.
        NodeList svgText = (NodeList)rootNode.getClass().getMethod("getElementsByTagName",signature1).invoke(rootNode, parameters) ;
        int totalText = svgText.getLength();

        Element  svgTextElem = null;

        Node    svgTextChild = null;
        NodeList nodeList    = null;
        boolean hasUnicodeGlyph = false;

        StringBuffer tmpBuffer = null;

        Document prodDocument = rootNode.getOwnerDocument();
        // defs element for unicode glyph shape
        Element defsGlyphShape = null;
        SVGText svgtext_obj = new SVGText();
        svgtext_obj.setGraphStatus(new SVGGraphStatus());

        for (int i = 0; i < totalText; i++ )
          {
            hasUnicodeGlyph = false;
            svgTextElem = (Element) svgText.item(i);
            nodeList = svgTextElem.getChildNodes();
            // check node child length
            if (nodeList.getLength() > 0 )
              {
                fontName = null;
                // font family as written in the style attribute
                String styleFontName = null;
                String styleAttr;
                // check font from style attribute
                // check SVG1.1 or 1.0 font  syntax
                if (isSVG11)
                  {
                    // font property in SVG1.1 like
                    // font:normal normal normal 12px 'SimSun';
                    styleAttr = svgTextElem.getAttribute("style");
                    st = new StringTokenizer(styleAttr, ";");
                    while(st.hasMoreTokens())
                      {
                        String attr = st.nextToken();
                        if (attr.startsWith("font:") )
                          {
                            // 5 skips "font:". Only the first font declaration is used.
                            svgtext_obj.setFont(attr.substring(5, attr.length()));
                            fontName = svgtext_obj.getFontFamily();
                            styleFontName = fontName;
                            break;
                          }
                      }
                  }
                else
                  {
                    styleAttr = svgTextElem.getAttribute("style");
                    int fontIdx = styleAttr.indexOf("font-family:");
                    int idx = styleAttr.indexOf(";", fontIdx+12);
                    // The family is read only when a ';' follows it.
                    if (fontIdx < idx)
                      {
                        fontName = styleAttr.substring(fontIdx+12, idx).trim();
                        styleFontName = fontName;
                        // remove pair single quote around font family
                        if (fontName.startsWith("'") && fontName.endsWith("'"))
                          {
                            fontName = fontName.substring(1, fontName.length()-1);
                          }
                      }
                  }

                if (fontName == null)
                  fontName = "Albany WT J";

                // glyphText is keyed by mapped family and fontMap by style family. A family
                // already known reuses the buffer of its mapped family.
                if (glyphText.containsKey(fontName))
                  {
                    fontMapping = (String[])fontMap.get(fontName) ;
                    if (fontMapping != null) {
                        tmpBuffer = (StringBuffer)glyphText.get(fontMapping[0]);
                    } else {
                        Logger.log("Missing font mapping property for: "+fontName, 5);
                    }
                  }
                else
                  {
                    // check font mapping in properties
                    fontMapping = getFontMap(fontProperties, fontName);
                    fontMap.put(fontName, fontMapping);
                    // Style families that fall back to the same family share one buffer, so each
                    // glyph is transcoded once.
                    if (!glyphText.containsKey(fontMapping[0]))
                      {
                        // create buffer for glyph text input
                        tmpBuffer = new StringBuffer(1024);
                        glyphText.put(fontMapping[0], tmpBuffer);
                      }
                    else
                      {
                        tmpBuffer = (StringBuffer)glyphText.get(fontMapping[0]);
                      }
                  }

                // filter text within English range

                // the style is rewritten only when the text goes to another font
                boolean canMerge = false;
                // canMerge holds only when getFontMap found the family's own TrueType file. In
                // that case all of its text is collected, regardless of range.
                if (fontMapping != null)
                {
                    canMerge = fontName.equals(fontMapping[0]);
                }

                for (int j=0; j<nodeList.getLength(); j++)
                  {
                    svgTextChild = nodeList.item(j);
                    if (svgTextChild instanceof Text)
                      {
                        hasUnicodeGlyph = appendUnicodeChars(tmpBuffer,
                                    svgTextChild.getNodeValue(), canMerge);
                      }
                    else if (svgTextChild instanceof Element)
                      {
                        Element elem = (Element)svgTextChild;
                        if ("textPath".equals((elem).getTagName()))
                          {
                            NodeList txls = svgTextChild.getChildNodes();
                            for (int k=0; k<txls.getLength(); k++)
                              {
                                svgTextChild = txls.item(k);
                                if (svgTextChild instanceof Text)
                                  {
                                    hasUnicodeGlyph = appendUnicodeChars(tmpBuffer,
                                        svgTextChild.getNodeValue(), canMerge);
                                  }
                              } // end k
                          }
                      }
                  }
                if (!canMerge && hasUnicodeGlyph)
                  {
                    // change style attribute for font-family
                    int idx = styleAttr.indexOf(styleFontName);
                    if (idx >= 0)
                      {
                        styleAttr = styleAttr.substring(0, idx) + "'"+fontMapping[0]+"'" +
                                 styleAttr.substring(idx+styleFontName.length(), styleAttr.length());
                        svgTextElem.setAttribute("style", styleAttr);
                      }
                  }
              }
          }

        //process the tmp glyph buffer and append to rootNode
        Enumeration enumeration = fontMap.keys();
        while (enumeration.hasMoreElements() )
          {
            fontMapping = (String[])fontMap.get((String)enumeration.nextElement());
            tmpBuffer = (StringBuffer)glyphText.get(fontMapping[0]);
            // Style families that share a mapped family visit the same buffer. Clearing it after
            // output makes later visits skip it, so each mapped family gets one defs element.
            if (tmpBuffer.length() > 0)
              {
                TTF2SVGTranscoder transcoder = new TTF2SVGTranscoder(fontMapping[1]);
                transcoder.setGlyphString(tmpBuffer.toString());
                Class[] signatures = {String.class, String.class};
                defsGlyphShape = (Element)prodDocument.getClass().getMethod("createElementNS",signatures).invoke(prodDocument, "http://www.w3.org/2000/svg", "defs");
                rootNode.appendChild(defsGlyphShape);
                transcoder.getTransformedSVG(prodDocument, defsGlyphShape);
                tmpBuffer.setLength(0);
              }
          }  // svgTextElements
      }
        catch (Exception e)
        {
        // Any failure, including a reflective call, stops the merge. Defs elements already
        // appended remain.
        Logger.log(e, 5);
      }
    }

    /**
     * Adds every char of value to the sorted buffer when skipUnicodeCheck is set or any char is
     * above 0xFF. Text with only Latin-1 chars adds nothing. Returns whether the chars were added.
     * value must not be null.
     */
    private final static boolean appendUnicodeChars(StringBuffer  tmpBuffer,
                                String value, boolean skipUnicodeCheck) {
        boolean result = skipUnicodeCheck;
        int length = value.length();

    if (!result) {
        for(int i=0; i<length; i++)
          {
            if (value.charAt(i) > 0xFF)
          {
            result = true;
            break;
          }
          }
    }

    if (result) {
            for(int i=0; i<length; i++)
          {
            insertChar( tmpBuffer,  value.charAt(i));
          }
    }

    return result;
  }

    // inserts the char into the sorted buffer unless it is already there
    private final static boolean insertChar(final StringBuffer tmpBuffer, final char currentChar)
  {
    char bufferChar;
    int first, last, middle, bufLength;
    boolean exist = false;

    middle = 0;
    first  = 0;
    bufLength = tmpBuffer.length();
    last = bufLength - 1;

      // The binary search keeps the buffer sorted ascending, and middle ends at the insertion
      // point. Example: with buffer "ACE", 'D' stops at index 2 and gives "ACDE"; 'F' moves middle
      // past the end to 3.
      while (first <= last) {
        middle = (first + last) / 2;
        bufferChar = tmpBuffer.charAt(middle);
        if (currentChar < bufferChar) {
        if (middle == first)
          break;
        last = middle - 1;
        } else if (currentChar > bufferChar) {
        if (middle == last) {
          middle ++;
          break;
        }
        first = middle + 1;
        } else {
          exist = true;
          break;
        }
      }
      // An empty buffer skips the loop and inserts at 0.
      if (!exist)
      tmpBuffer.insert( middle, currentChar);
      return exist ;
  }

     /**
      * Returns {family, font path}. A property "font.<name>.normal.normal" with the value
      * "truetype.<path>" maps the font to itself when that file exists. Otherwise the result is
      * "Albany WT J" with UNICODE_GLYPH_FONT_PATH. 9 is the length of "truetype.".
      */
     private final static String[] getFontMap(Properties  fontProperties, String fontName)
    {
    String[] result = new String[2];
    String key = "font."+ fontName + ".normal.normal";

    String fontFamily = "Albany WT J";
    String fontPath = UNICODE_GLYPH_FONT_PATH;
    if (fontProperties != null && fontProperties.containsKey(key))
          {
      String fontPathLocal = (String)fontProperties.get(key);
      if (fontPathLocal.startsWith("truetype."))
        {
          File file = new File(fontPathLocal.substring(9, fontPathLocal.length()));
          if (file.exists())
        {
          fontFamily = fontName;
          fontPath = file.getPath();
        }
        }
          }

    result[0] = fontFamily;
    result[1] = fontPath;

    return result;
  }


    /**
     * Wraps the group's content in an SVG link taken from property pihlShape and positioned on the
     * text box. Nothing happens when the property is absent.
     */
    private final void wrapHyperlink(XMLDocument prodDocument, Element groupNode)
      {
        String anchorURL = (String)getProperty("pihlShape");

    if (anchorURL != null)
      {
        anchorURL = anchorURL.trim();
        anchorURL = XSLTFunctions.replace(anchorURL, "%7b", "{");
        anchorURL = XSLTFunctions.replace(anchorURL, "%7d", "}");

        if ("true".equals((String)getProperty("hlloc")))
              {
                anchorURL = RTFBookmark.wrapBookmark(anchorURL);

            // internal bookmark
            Hashtable bookmarkHash = (Hashtable)ContextPool.getContext(
                                      prodDocument, 28);
            // An internal target already in the bookmark table is removed. Otherwise a placeholder
            // inline element is recorded for it.
            if (bookmarkHash.containsKey(anchorURL))
                  {
                        bookmarkHash.remove(anchorURL);
                  }
            else
                  {
                        bookmarkHash.put(anchorURL, FOTemplate.createFOElement(prodDocument, "inline"));
                  }
                anchorURL = "#"+anchorURL;
              }
        Element newNode = FOTemplate.createSVGElement(prodDocument, "a");

            float leftCoord = mTextLeft;
            float topCoord = mTextTop;
            float w = mTextRight - mTextLeft;
            float h = mTextBottom - mTextTop;
        newNode.setAttribute("xlink:href", anchorURL);
        newNode.setAttribute("xdofo:x", mS(leftCoord));
        newNode.setAttribute("xdofo:y", mS(topCoord));
        newNode.setAttribute("xdofo:w", mS(w));
        newNode.setAttribute("xdofo:h", mS(h));
            // The group's children are adopted before the link is added to the group, so the link
            // is not among them at that point.
            FOContext.adoptChildren(newNode, groupNode, false);
            groupNode.appendChild(newNode);
      }
      }

      /**
       * base has the form "x/y". y comes from the part after the first '/', unless '/' is the
       * first char. By first letter, t is top, b bottom, and m or c middle. Anything else is an
       * offset from the top, and unparsable text counts as 0. Example: "c/20" gives t()+20.
       */
      private float getFocusY(String base)
    {
        String yString = base.trim().toLowerCase();
    if (yString.indexOf("/") > 0)
        yString = yString.substring(yString.indexOf("/")+1, yString.length());
    float y;
    if (yString.length() == 0)
      y = t();
    else
      {
        if (yString.startsWith("t"))
        y = t();
        else if (yString.startsWith("b"))
        y = b();
        else if (yString.startsWith("m") || yString.startsWith("c"))
        y = y();
        else
          {
        float f;
        try
          {
            f = Float.valueOf(yString);
          }
        catch (Exception e)
          {
            f = 0.0f;
          }
        y = t()+f;
          }
      }
    return y;
      }

      /**
       * x uses l, r, and m or c the same way, and other text is an offset from l(). Without a '/',
       * the whole base is read for both x and y.
       */
      private float getFocusX(String base)
    {
        String xString = base.trim().toLowerCase();
    if (xString.indexOf("/") > 0)
        xString = xString.substring(0, xString.indexOf("/")-1);
    float x;
    if (xString.length() == 0)
      x = l();
    else
      {
        if (xString.startsWith("l"))
        x = l();
        else if (xString.startsWith("r"))
        x = r();
        else if (xString.startsWith("m") || xString.startsWith("c"))
        x = x();
        else
          {
        float f;
        try
          {
            f = Float.valueOf(xString);
          }
        catch (Exception e)
          {
            f = 0.0f;
          }
        x = l()+f;
          }
      }
    return x;
      }

    /**
     * Appends a transform that applies the tag's operation around the focus point: translate to
     * it, operate, translate back. Example: focus (50,20) with xdofo:shape-rotate gives
     * "translate(50.0 20.0) rotate({number(exp)}) translate(-50.0 -20.0)" after any existing
     * transform. An unknown tag adds only the two translations, which cancel.
     */
    private void parseContextAttribute(XMLDocument prodDocument,
                               Element tagNode,
                               Element groupNode)
    {
    String tagName = tagNode.getTagName();
    StringBuffer sbuf = new StringBuffer(400);
    String base = tagNode.getAttribute("base");
    float focusX = getFocusX(base);
    float focusY = getFocusY(base);

    String exp = tagNode.getAttribute("select");

    // keep original transform attribute
    sbuf.append(groupNode.getAttribute("transform"));
    if (sbuf.length() > 0)
        sbuf.append(" ");
    sbuf.append("translate(").append(focusX).append(' ').append(focusY).append(")");

    if ("xdofo:shape-offset-x".equals(tagName) ||
        "xdofo:shape-offset-y".equals(tagName))
      {
        sbuf.append(" translate(");
        if (tagName.endsWith("x"))
          sbuf.append("{number(").append(exp).append(")} 0)");
        else
          sbuf.append("0 {number(").append(exp).append(")})");
      }
    else if ("xdofo:shape-rotate".equals(tagName))
      {
        sbuf.append(" rotate({number(").append(exp).append(")})");
      }
    else if ("xdofo:shape-size".equals(tagName) ||
         "xdofo:shape-size-x".equals(tagName) ||
         "xdofo:shape-size-y".equals(tagName))
      {
        // The tag is checked by its last letter, so xdofo:shape-size scales both axes by the same
        // expression.
        if (tagName.endsWith("x"))
          sbuf.append(" scale({number(").append(exp).append(")} 1.0)");
        else if (tagName.endsWith("y"))
          sbuf.append(" scale(1.0 {number(").append(exp).append(")})");
        else
          sbuf.append(" scale({number(").append(exp).append(")} {number(").append(exp).append(")})");
      }
    else if ("xdofo:shape-skew-x".equals(tagName) ||
         "xdofo:shape-skew-y".equals(tagName))
      {
        if (tagName.endsWith("x"))
          sbuf.append(" skewx({number(").append(exp).append(")})");
        else
          sbuf.append(" skewy({number(").append(exp).append(")})");
      }

    sbuf.append(" translate(").append(-focusX).append(' ').append(-focusY).append(")");
    groupNode.setAttribute("transform", sbuf.toString());
      }

  /**
   * Places the context tokens around rootNode. Type 6 is appended to rootNode's parent. Type 25 is
   * appended there and then takes rootNode inside it, since appendChild moves a node. Type 27
   * becomes a transform on rootNode, type 4 is dropped, and other types are kept in mTextNodes.
   * Tokens without an element are skipped. groupNode is returned unchanged, and types 6 and 25
   * need rootNode to have a parent.
   */
  public Node parseShapeContext(final XMLDocument prodDocument, final Node groupNode,
                  final Element rootNode, final String context)
  {
    Vector nodes;
    StringBuffer contextBuffer = new StringBuffer(10);
    Element shapeContextParent = rootNode;
    int nodesLength;

    if (context != null)
      {
        nodes = RTFTextToken.tokenizeText(contextBuffer, context, true, prodDocument);
        nodesLength = nodes.size();
        Element newNode;
        RTFTextToken textToken;
        for (int i = 0; i< nodesLength; i++)
          {
            textToken = (RTFTextToken)nodes.elementAt(i);
            newNode = textToken.getElement(prodDocument);
            if (newNode != null)
              {
                switch (textToken.getType())
                  {
                  case 4:
                    // no-op !
                    break;
                  case 6:
                    shapeContextParent.getParentNode().appendChild(newNode);
                    break;
                  case 25:
                    shapeContextParent.getParentNode().appendChild(newNode);
                    newNode.appendChild(shapeContextParent);
                    break;
                  case 26:
                    mTextNodes.addElement(newNode);
                    break;
                  case 27:
                    parseContextAttribute(prodDocument, newNode, rootNode);
                    break;
                  default:
                    mTextNodes.addElement(newNode);
                  }
              }
          }
      }
    return groupNode;
  }

     private final String createFreeformPath(boolean relative)
    {
     StringBuffer pathData = new StringBuffer(1024);
      String value = (String)getProperty("pVerticies");

      // Vertices are in the shape's geometry space and are scaled into the w() by h() box, then
      // offset by l() and t(). Example: w() 200 over a geometry width of 21600 gives a scale of
      // 0.00926, so x 10800 maps to l()+100.
      float scaleX = w()/(float)(mGeoRight - mGeoLeft);
      float scaleY = h()/(float)(mGeoBottom - mGeoTop);
      // A zero geometry height with a nonzero h() gives infinity, so the horizontal scale is used
      // instead.
      if (Float.isInfinite(scaleY ))
         scaleY = scaleX;
      StringTokenizer st = new StringTokenizer(value, ";,()");
     // The first field is skipped but must still parse as an integer. The second field is the
     // vertex count.
     Integer.parseInt(st.nextToken());

      // parse vertices
      int vertices = Integer.parseInt(st.nextToken());
      // Fails before parsing when fewer than the counted pairs remain.
      if (vertices > st.countTokens() / 2)
        throw new NoSuchElementException("pVerticies");
      // Segments must not consume more vertices than pVerticies supplies; otherwise
      // ArrayIndexOutOfBoundsException propagates to the caller.
      float[][] verticesPair = new float[vertices][2];
      for (int i=0; i<vertices; i++ )
          {
        verticesPair[i][0] = l()+Integer.parseInt(st.nextToken())*scaleX;
        verticesPair[i][1] = t()+Integer.parseInt(st.nextToken())*scaleY;
      }

      // create path data
      value = (String)getProperty("pSegmentInfo");
      st = new StringTokenizer(value, ";");
     Integer.parseInt(st.nextToken());
      int segmentLen = Integer.parseInt(st.nextToken());
      // Fails before parsing when fewer codes remain than the count says.
      if (segmentLen > st.countTokens())
        throw new NoSuchElementException("pSegmentInfo");
      int[]  segmentData = new int[segmentLen];

      for (int i=0; i<segmentData.length; i++ )
       segmentData[i] = Integer.parseInt(st.nextToken());

      int verticeStart = 0;
      if (relative)
        {
      String segmentCmd;
      int segmentParameters = 1;
      int segmentNumber     = 1;
      // Each code becomes a command and a repeat count. 0x4000 is moveto, a code with only a low
      // byte is that many linetos, 0x20nn is nn curves of three points each, and 0x6001 is close.
      // Other codes consume no vertices.
      for (int i=0; i<segmentLen; i++)
    {
      int segment = segmentData[i];
      if (segment == 0x4000)  // moveto
        {
        segmentCmd = "M";
        segmentParameters = 1;
        segmentNumber  = 1;
        }
      else if ((segment & 0xFF00) == 0)  // lineto, count in the low byte
        {
        segmentCmd = "L";
        segmentNumber = segment;
        segmentParameters = 1;
        }
      else if ((segment & 0xFF00) == 0x2000)  // curveto
        {
        segmentCmd = "C";
        segmentNumber = segment - 0x2000;
        segmentParameters = 3;
        }
      else if (segment == 0x6001)  // close
        {
        segmentCmd = "Z";
        segmentNumber = 0;
        }
      else if ((segment & 0xFF00) == 0xA300)  // elliptical arc
        {
        // Each arc uses four vertices: two opposite corners of its bounding box, then its start
        // and end points. The low byte counts vertices, so 4 means one arc and 8 means two.
        pathData.append("M").append(verticesPair[verticeStart+2][0]).append(',').append(verticesPair[verticeStart+2][1]);
        float s_angle, e_angle, sweep;
        int noa = segment & 0x00FF;

        int j = 0;
        while (j < noa)
          {
        // Each arc begins with a line to its own start point, which joins it to the previous arc.
        pathData.append(" L").append(verticesPair[verticeStart+2][0]).append(',').append(verticesPair[verticeStart+2][1]);
        float w, h, center_x, center_y;
        int  largeAngleIdx = 0;
        // Radii are half the box size. Signs are dropped when written, so the corners may come in
        // either order.
        w = (verticesPair[verticeStart+1][0]-verticesPair[verticeStart][0])/2.0f;
        h = (verticesPair[verticeStart+1][1]-verticesPair[verticeStart][1])/2.0f;

        center_x = verticesPair[verticeStart][0]+w;
        center_y = verticesPair[verticeStart][1]+h;
        float tmp1, tmp2;
        tmp1 = verticesPair[verticeStart+2][0]-center_x;
        tmp2 = verticesPair[verticeStart+2][1]-center_y;
        s_angle = calculateAngle(tmp1, tmp2);

        tmp1 = (verticesPair[verticeStart+3][0]-center_x);
        tmp2 = (verticesPair[verticeStart+3][1]-center_y);
        e_angle = calculateAngle(tmp1, tmp2);

        // Only the start angle is moved into 0..360, and a negative difference is wrapped once.
        // Example: start 90 and end 0 give sweep 270, so the large-arc flag is 1.
        if (s_angle < 0)
            s_angle += 360.0f;
        sweep = e_angle - s_angle;
        if (sweep < 0)
            sweep+= 360.0f;
        if (sweep > 180.0)
          largeAngleIdx = 1;

        pathData.append(" A").append( w<0 ? -w : w).append(',' ).append(h<0 ? -h : h).append(" 0 ").append(largeAngleIdx).append(",0 ")
            .append( verticesPair[verticeStart+3][0] ).append(',' ).append( verticesPair[verticeStart+3][1] );
        verticeStart+=4;
        j+=4;
          }
        segmentCmd = null;
        }
      else
        {
        segmentCmd = null;
        }

        if (segmentCmd != null)
          {
            // Each repetition writes the letter again, followed by segmentParameters points. A
            // count of 0 writes the letter alone.
            if (segmentNumber > 0)
          {
            for (int k=0; k<segmentNumber; k++)
          {
            pathData.append(segmentCmd);
            for (int m=0; m<segmentParameters; m++)
          { // output x,y pair
            pathData.append(verticesPair[verticeStart][0]).append(',').append(verticesPair[verticeStart][1]).append(' ');
            verticeStart++;
          }
          }
          }
            else
          pathData.append(segmentCmd);
          }
        }
        }
      else
        {
      // In this mode a command code only writes its letter and sets how many points follow. The
      // points are written when one of the codes 0xAC00 to 0xB000 comes next. Example: codes
      // 0x4000, 0xAC00, 3, 0xAC00, 0x6001 give "Mx0,y0 Lx1,y1Lx2,y2 Z".
      int pathBreak = 1;
      String lineTo = "L";
      for (int i=0; i<segmentData.length; i++)
        {
          switch (segmentData[i])
            {
            case 1:
            pathData.append(" L");
            pathBreak = 1;
            break;
            // Code 3 makes the next point code write two points.
            case 3:
            pathData.append(" L");
            pathBreak = 2;
            break;
            case 0x6001:
            pathData.append(" Z");
            break;
            case 0x4000:
            pathData.append('M');
            break;
            case 0xAC00:
            case 0xAD00:
            case 0xAE00:
            case 0xAF00:
            case 0xB000:
            // Writes pathBreak points joined by "L", then resets to one point per code.
            do
              {
            pathData.append(verticesPair[verticeStart][0]).append(',' ).append(verticesPair[verticeStart][1]);
            verticeStart++;
            pathBreak--;
            if (pathBreak > 0)
                pathData.append(lineTo);
              }
            while (pathBreak > 0);
            pathBreak = 1;
            break;
            // Writes its two vertices at once, without waiting for a point code.
            case 0x2001:
            pathData.append(" C");
            pathData.append(verticesPair[verticeStart][0]).append(',' ).append(verticesPair[verticeStart][1]).append(' ');
            pathData.append(verticesPair[verticeStart+1][0]).append(',').append( verticesPair[verticeStart+1][1]).append(' ');
            verticeStart += 2;
            break;
            default:
            break;
            }
        }
        }
    return pathData.toString();
  }
}
