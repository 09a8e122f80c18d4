/*
 * Turns an SVG text element into PDF text strings. Setters record the position, alignment, scaling
 * and path attributes; font properties go through the inherited setStatus and getStatus pair.
 * parseText adds character data to a buffer, using the whitespace mode found in the context.
 * getRealTranscodedObject is the output step: it resolves the font and colour and reorders
 * bidirectional text. It then either hands the characters to an SVGTextPath, or wraps the text
 * into lines with the inner LineToken and places each line by alignment and anchor. _ctx must be
 * set before setTextpath, parseText or output, because each of them reads context slots.
 */
package oracle.apps.xdo.svg.obj;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.font.Font;
import oracle.apps.xdo.common.lang.Bidi;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.lang.XDOChar;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.svg.PDFTextString;
import oracle.apps.xdo.svg.SVGTranscoder;

import org.xml.sax.AttributeList;

/**
 * PDFTextString transformation class for SVG converter
 *
 * Logic for text transformation
 *
 *            Font     -> Font Family (_fontFamily)
 *                     -> Font Size (_fontSize)
 *                     -> Font Style (_fontStyle)
 *                     -> Font Weight (_fontWeight)
 * 	          Transparency		-> FillOpacity
 *	          FillColor 	-> fillColor
 */
public class SVGText extends SVGDrawObject {
  /**
   * Maps lowercased generic family names to concrete font names for parseFontFamily; any name not
   * listed passes through unchanged.
   */
  private static final Hashtable _FONTMAP = new Hashtable(10);
  static {
    _FONTMAP.put("serif", "Times");
    _FONTMAP.put("sans-serif", "Arial");
    _FONTMAP.put("sansserif", "Arial");
    _FONTMAP.put("sans serif", "Arial");
    _FONTMAP.put("dialog", "Arial");
  }

  public static final int TEXT_HALIGN_LEFT = 0;
  public static final int TEXT_HALIGN_RIGHT = 1;
  public static final int TEXT_HALIGN_CENTER = 2;
  public static final int TEXT_HALIGN_JUSTIFY = 3;

  /**
   * Chooses how getTextAnchorOffset shifts each line: by none, half or all of the line's width.
   */
  protected int _iTextAnchor = TEXT_ANCHOR_START;
  public static final int TEXT_ANCHOR_START = 1;
  public static final int TEXT_ANCHOR_MIDDLE = 2;
  public static final int TEXT_ANCHOR_END = 3;

  //SVG attributes
  protected String _x, _y;
  /**
   * getFont overwrites these fields from the status values at output time, so the defaults here
   * only hold until then.
   */
  protected String _fontSize = "12", _fontWeight = "", _fontFamily =
    "Arial", _fontStyle = "", _fontDecoration = "";

  /**
   * Collects text across parseText calls; getRealTranscodedObject copies it into _text.
   */
  protected StringBuffer _textBuffer = new StringBuffer(1024);
  protected String _text = "";

  //horizonal alignment.
  protected int _hAlign = TEXT_HALIGN_LEFT;

  protected String _rotate = null;
  /**
   * Holds xdofo:w. A positive width turns on wrapping; a negative width gives the same width but
   * forces a single line.
   */
  protected String _boundWidth = null;

  protected SVGTextPath _textPath = null;
  /**
   * Becomes true only when the referenced path yields at least one segment length; the text is
   * then laid along the curve instead of in lines.
   */
  protected boolean _hasPath = false;
  protected String _startOffset = null;

  /**
   * Holds the xdofo horizontal scaling string, parsed by getHScaleValue; null means a scale of 1.
   */
  protected String _hScale = null;

  public SVGText() {
  }

  /////////////////////////////////////////////////////////
  //SVG Attributes
  /////////////////////////////////////////////////////////
  public void setX(String x) {
    _x = x;
  }

  public void setY(String y) {
    _y = y;
  }

  /**
   * Font properties are stored as status values so that getFontSize and the other getters read
   * them back, rather than reading the fields.
   */
  public void setFontSize(String fontSize) {
    setStatus("font-size", fontSize);
  }

  public void setFontWeight(String fontWeight) {
    setStatus("font-weight", fontWeight);
  }

  public void setFontStyle(String fontStyle) {
    setStatus("font-style", fontStyle);
  }

  public void setFontDecoration(String fontDecoration) {
    setStatus("font-decoration", fontDecoration);
  }

  public void setFontFamily(String fontFamily) {
    setStatus("font-family", fontFamily);
  }

  @Override
  public String getFontFamily() {
    return getStatus("font-family");
  }

  /**
   * initialize a SVGTextPath object.
   * @param atts
   */
  public void setTextpath(AttributeList atts) {
    // Only local references of the form #id are resolved. The context's id map holds a Vector of
    // entries per id, and the first SEEntry found is used; any failed lookup, or a target that is
    // not a path, leaves the text without a path.
    String href = atts.getValue("xlink:href");
    Hashtable idMap =
      (Hashtable)_ctx.getContext(7);
    if (idMap == null || !href.startsWith("#"))
      return;
    Vector v = (Vector)idMap.get(href.substring(1, href.length()));
    if (v == null)
      return;
    SVGTranscoder.SEEntry seEntry = null;
    for (int i = 0; i < v.size(); i++) {
      if (v.elementAt(i) instanceof SVGTranscoder.SEEntry) {
        seEntry = (SVGTranscoder.SEEntry)v.elementAt(i);
        break;
      }
    }
    if (seEntry == null || !"path".equals(seEntry.getElementName()))
      return;
    // The referenced path's d data goes to a fresh SVGTextPath that shares this context.
    // appendTranscodedString must run before getLengths so that the segment lengths exist.
    String pathData = seEntry.getAttributeList().getValue("d");
    _startOffset = atts.getValue("startOffset");
    _textPath = new SVGTextPath();
    _textPath.setContext(_ctx);
    _textPath.setD(pathData);
    _textPath.appendTranscodedString();
    _hasPath = _textPath.getLengths().length > 0;
  }

  /**
   * set non standard attribute "xdofo:horizontalAlign"
   * @param strAlign
   */
  public void setXdofo_horizontalAlign(String strAlign) {
    // The comparison ignores case; any other value, null included, falls back to left.
    if ("right".equalsIgnoreCase(strAlign))
      _hAlign = TEXT_HALIGN_RIGHT;
    else if ("center".equalsIgnoreCase(strAlign))
      _hAlign = TEXT_HALIGN_CENTER;
    else if ("justify".equalsIgnoreCase(strAlign))
      _hAlign = TEXT_HALIGN_JUSTIFY;
    else
      _hAlign = TEXT_HALIGN_LEFT;
  }

  public void
  setXdofo_horizontalScaling(String strXdofoHorizontalScaling) {
    _hScale = strXdofoHorizontalScaling;
  }

  @Override
  public String getFontSize() {
    String sizeStr = getStatus("font-size");
    // Falls back to 12 when no font-size status has been set.
    return sizeStr != null ? sizeStr : "12";
  }

  public void setRotate(String rotateDegree) {
    _rotate = rotateDegree;
  }

  public void setXdofo_w(String boundWidth) {
    _boundWidth = boundWidth;
  }

  /////////////////////////////////////////////////////////
  //SVG Attributes done. Single Line text output
  /////////////////////////////////////////////////////////

  private final static String parseFontFamily(String f) {
    // A null family gives Arial. The lookup is lowercased, so "Sans-Serif" becomes Arial, while
    // "Courier" is returned as given.
    if (f == null)
      return "Arial";
    String fl = f.toLowerCase();
    if (_FONTMAP.containsKey(fl))
      return (String)_FONTMAP.get(fl);
    return f;
  }

  /**
   * Parses a font shorthand. For "bold 10pt 'Times New Roman'", "bold" comes before the size and
   * sets the weight; "10pt" sets the size; "'Times" starts the buffer; "New" is appended; and
   * "Roman'" completes and sets the family "Times New Roman".
   */
  public void setFont(String value) {
    StringTokenizer tk = new StringTokenizer(value, " ");
    boolean hasFontSize = false;
    boolean hasFontSpec = false;

    StringBuffer fontFamilyBuf = new StringBuffer(20);
    while (tk.hasMoreTokens()) {
      String token = tk.nextToken();
      // A token starting with a digit or a dot is taken as the size and parsed as a length.
      if ((token.charAt(0) >= '0' && token.charAt(0) <= '9') ||
          token.charAt(0) == '.') {
        setFontSize(String.valueOf(parseLengthValue(0, token)));
        hasFontSize = true;
        continue;
      }
      // Once a size has been seen, all later tokens build the family name.
      if (hasFontSize) {
        if (token.length() > 1 && token.startsWith("'") &&
            token.endsWith("'")) {
          setFontFamily(token.substring(1, token.length() - 1));
          hasFontSpec = true;
          continue;
        } else if (token.startsWith("'")) {
          fontFamilyBuf.append(token.substring(1, token.length()));
          continue;
        } else if (token.endsWith("'")) {
          fontFamilyBuf.append(' ').append(token.substring(0,
                                                           token.length() -
                                                           1));
          setFontFamily(fontFamilyBuf.toString());
          hasFontSpec = true;
          continue;
        } else if (fontFamilyBuf.length() == 0) {
          setFontFamily(token);
          hasFontSpec = true;
          continue;
        }
        fontFamilyBuf.append(' ').append(token);
      } else if (!hasFontSpec) {
        setFontWeight(token);
      }
    }
  }

  @Override
  public void parseText(String txt) {
    // The mode string comes from the context. "preserve" turns each CR, tab and LF into a space
    // and keeps runs of spaces. "default" collapses whitespace runs to single spaces and trims the
    // ends. Any other mode keeps the text as it is, but drops chunks that are only whitespace.
    String whiteSpace =
      (String)_ctx.getContext(11);
    if ("preserve".equals(whiteSpace)) {
      txt = txt.replaceAll("[\r\n]|[\t]|[\n]", " ");
      _textBuffer.append(txt);
    } else if ("default".equals(whiteSpace)) {
      // No space is added between chunks, so "a " followed by "b" ends up as "ab".
      StringTokenizer tk = new StringTokenizer(txt);
      if (tk.hasMoreTokens()) {
        _textBuffer.append(tk.nextToken());
        while (tk.hasMoreTokens()) {
          _textBuffer.append(" " + tk.nextToken());
        }
      }
    } else {
      if (txt.trim().length() > 0)
        _textBuffer.append(txt);
    }
  }

  @Override
  public Object getTranscodedObject() {
    return this;
  }

  @Override
  public void doAttributeListProcess() {
  }

  @Override
  public void appendTranscodedString() {
  }

  @Override
  public String getTranscodedString() {
    return null;
  }

  /**
   * Returns null for hidden text. isBidiText is true when bidi reordering changed the whole
   * string; the curve path gets the reordered text, and the straight path reorders each line again
   * after wrapping.
   */
  public Vector getRealTranscodedObject() {
    Vector v = null;
    _text = _textBuffer.toString();
    if ("hidden".equalsIgnoreCase(getVisibility()))
      return v;

    SVGPDFInfo info =
      (SVGPDFInfo)_ctx.getContext(10);
    Font f = getFont(info);

    String colorStr = getColorCommand();

    String valid1 = getBidiString(_text);
    boolean isBidiText = !valid1.equals(_text);

    if (_hasPath)
      return getRealTranscodedObject_CurvePath(valid1, f, isBidiText,
                                               colorStr);
    else {
      // The straight path receives whether the locale is right-to-left as its bidi flag for
      // alignment.
      String locale = info.getLocale();
      boolean isBidi = oracle.apps.xdo.common.lang.LocaleUtil.isBidi(locale);
      return getRealTranscodedObject_StraightPath(this.getCordinates(),
                                                  valid1, f, colorStr,
                                                  isBidi);
    }
  }

  private Vector getRealTranscodedObject_StraightPath(Coordinate coord,
                                                      String text, Font f,
                                                      String colorStr,
                                                      boolean isBidiText)
  {
    Vector v = new Vector(5);

    String transform = getTransformCommand();
    String fillOpacityStr = getFillOpacity();
    String strokeOpacityStr = getStrokeOpacity();
    String textDecoration = getTextDecoration();

    int underlineStyle = getLineStyleValue(textDecoration);

    float hScale = getHScaleValue(_hScale);

    double fillOpacity = getFillOpacityValue(fillOpacityStr);

    double strokeOpacity = getStrokeOpacityValue(strokeOpacityStr);

    // A bound of -1 means no wrapping, because LineToken only wraps when the bound is positive.
    // For example, xdofo:w="-200" gives a bound of 200 on a single line, which still serves right
    // or center alignment.
    float rightBound = -1;
    boolean enforceSingleLine = false;
    if (_boundWidth != null) {
      rightBound = (float)parseDoubleRX(_boundWidth);
      if (rightBound < 0) {
        rightBound = -rightBound;
        enforceSingleLine = true;
      }
    }
    //ignore textLength attribute

    float maxWidth = 0;
    int offset = 0;
    int ascent_descent = f.getStyle();
    float textHeight = f.getSize();
    // The angle is given in degrees and is negated, so 90 becomes -π/2 radians.
    double rotateRad =
      _rotate != null ? -parseDouble(_rotate) * Math.PI / 180 : 0;
    LineToken tk = new LineToken(_text, rightBound, f);
    tk.setEnforceSingleLine(enforceSingleLine);
    tk.setHScale(hScale);
    String strLine;
    for (;;) {
      strLine = tk.readLine();
      if (strLine == null)
        break;

      // Each line is reordered after wrapping, so the wrap widths are measured on the text in
      // logical order.
      strLine = getBidiString(strLine);

      // The measured width is scaled horizontally: a width of 50 at a scale of 0.8 gives 40.
      float strWidth = f.getMetrics(strLine).mWidth * hScale;
      float offsetX = 0;
      offsetX += getTextHAlign(isBidiText, strWidth, rightBound);
      offsetX += getTextAnchorOffset(strWidth);

      double actualX, actualY;
      actualX = coord.getActualX() + _offsetX + offsetX;
      actualY = coord.getActualY() + _offsetY + offset;

      PDFTextString pdfStr =
        new PDFTextString(strLine, actualX, actualY, f, colorStr,
                          rotateRad);
      pdfStr.setHScaling(hScale);

      if (transform.length() > 0)
        pdfStr.setTransform(transform);
      // Opacity is only set when either value differs from 1.
      if (fillOpacity != 1 || strokeOpacity != 1)
        pdfStr.setOpacity((float)fillOpacity, (float)strokeOpacity);
      // A fill of "none" draws the text as an outline.
      pdfStr.setOutline("none".equals(getFill()));
      pdfStr.setStyle(ascent_descent);
      pdfStr.setLineStyle(underlineStyle);

      v.addElement(pdfStr);
      offset += textHeight; //touch up to touchdown
      maxWidth = strWidth;
    }
    // Moves the coordinate to the top of the last line, and to the right by the width recorded on
    // the last pass through the loop.
    coord.offsetRealY(offset - textHeight);
    // offset currentX/currentY
    coord.offsetRealX(maxWidth);
    pushStatus();
    return v;
  }

  private float getTextAnchorOffset(float strWidth) //textAnchor
  {
    float offsetX = 0;
    switch (_iTextAnchor) {
    case TEXT_ANCHOR_START:
      offsetX += 0;
      break;
    case TEXT_ANCHOR_MIDDLE:
      offsetX += -strWidth * 0.5f;
      break;
    case TEXT_ANCHOR_END:
      offsetX += -strWidth;
      break;
    default:
      break;
    }
    return offsetX;
  }

  /**
   * Alignment applies only with a positive bound. Left gives 0 unless the bidi flag is set, in
   * which case the line is right-aligned; justify gives 0. With a bound of 200 and a width of 80,
   * center gives 60.
   */
  private float getTextHAlign(boolean isBidiText, float strWidth,
                              float rightBound) {
    float offsetX = 0;
    if (rightBound > 0) {
      switch (_hAlign) {
      case TEXT_HALIGN_LEFT:
        if (isBidiText)
          offsetX = rightBound - strWidth;
        break;
      case TEXT_HALIGN_RIGHT:
        offsetX = rightBound - strWidth;
        break;
      case TEXT_HALIGN_CENTER:
        offsetX = (rightBound - strWidth) / 2;
        break;
      }
    }
    return offsetX;
  }

  private float getHScaleValue(String hScaleStr) {
    float hScale = 1;
    if (hScaleStr != null) {
      hScale = (float)parseLengthValue(hScaleStr);
    }
    return hScale;
  }

  /**
   * Returns 1, 2 or 3 for underline, overline or line-through, and -1 for none. An unknown value
   * is logged at level 1 and drawn without a line.
   */
  private int getLineStyleValue(String textDecoration) {
    int underlineStyle = -1;
    if (textDecoration != null) {
      if ("underline".equals(textDecoration))
        underlineStyle = 1;
      else if ("overline".equals(textDecoration))
        underlineStyle = 2;
      else if ("line-through".equals(textDecoration))
        underlineStyle = 3;
      else
        Logger.log("unknown/unsupported SVG text decoration found:" +
                   textDecoration, 1);
    }
    return underlineStyle;
  }

  private double getFillOpacityValue(String fillOpacityStr) {
    double fillOpacity =
      fillOpacityStr == null ? 1 : parseDouble(fillOpacityStr);
    return fillOpacity;
  }

  private double getStrokeOpacityValue(String strokeOpacityStr) {
    double strokeOpacity =
      strokeOpacityStr == null ? 1 : parseDouble(strokeOpacityStr);
    return strokeOpacity;
  }

  /**
   * A missing x or y is 0 when a transform is present; otherwise it comes from the original point
   * of the last move coordinate. The raw strings are passed again to setX and setY so that their
   * units are applied.
   */
  private Coordinate getCordinates() {
    boolean hasTransform = getTransform() != null;
    double x;
    if (_x != null)
      x = parseLengthValue(_x);
    else
      x = hasTransform ? 0 : _lastMoveCord.getOriginalX();
    double y;
    if (_y != null)
      y = parseLengthValue(_y);
    else
      y = hasTransform ? 0 : _lastMoveCord.getOriginalY();

    Coordinate coord = new Coordinate(x, y, _ratiox, _ratioy, 0, 0);

    if (_x != null)
      coord.setX(_x, 0);
    if (_y != null)
      coord.setY(_y, 0);
    return coord;
  }

  private Vector getRealTranscodedObject_CurvePath(String text, Font f,
                                                   boolean isBidiText,
                                                   String colorStr) {
    // Each character is measured alone and divided by _ratiox to get its advance in path units.
    // startOffset moves the start of the text along the path.
    Vector v = null;
    double offsetStart = 0;
    if (_startOffset != null)
      offsetStart = (double)parseLengthValue(_startOffset);
    char[] charArray = text.toCharArray();
    float width[] = new float[charArray.length];
    for (int i = 0; i < charArray.length; i++)
      width[i] =
        f.getMetrics(text.substring(i, i + 1)).mWidth / (float)_ratiox;

    v =
this._textPath.createTextStrings(charArray, width, isBidiText, offsetStart,
                                 f, colorStr);

    return v;
  }

  /**
   * Reads the status values into the fields and maps the family. It then builds the style bits
   * (bold is 1, italic is 2, both give 3) and asks the generator for a font at the size converted
   * by parseDoubleRX.
   */
  private Font getFont(SVGPDFInfo info) {
    Font f;
    Generator gen = info.getGenerator();
    _fontSize = getFontSize();
    _fontWeight = getFontWeight();
    _fontStyle = getFontStyle();
    _fontDecoration = getFontDecoration();
    _fontFamily = parseFontFamily(getFontFamily());
    // bit 1: bold, bit 2: italic
    int fontType = 0;
    if ("bold".equalsIgnoreCase(_fontWeight))
      fontType = 1;
    if ("italic".equalsIgnoreCase(_fontStyle))
      fontType |= 2;
    final float parseDoubleRX = (float)parseDoubleRX(_fontSize);
    f =
gen.getFont(_fontFamily, fontType, parseDoubleRX);
    return f;
  }

  /**
   * Reorders the text for left to right or right to left display,
   * depending on the locale and the characters it contains.
   * @param str
   * @return
   */

  protected String getBidiString(String str) {
    // Scans for any bidi character. When there is none and the locale is not bidi, the string is
    // returned untouched and the Bidi processor is skipped.
    String locale =
      ((SVGPDFInfo)_ctx.getContext(10)).getLocale();
    boolean isBidi = LocaleUtil.isBidi(locale);
    char[] ch = str.toCharArray();
    boolean flag = false;
    int i = 0;
    do {
      if (i >= ch.length)
        break;
      if (Bidi.isBidiChar(ch[i])) {
        flag = true;
        break;
      }
      i++;
    } while (true);

    if (!flag && !isBidi)
      return str;

    XDOChar xdocChr[] = new XDOChar[ch.length];
    Bidi bidi = new Bidi();
    bidi.setLocale(locale);
    bidi.setAlgorithm(2);

    // Digit shaping is set only for a bidi locale, with the value chosen by whether the
    // digit-substitution property is "none".
    if (isBidi)
      if (!"none".equalsIgnoreCase(getProperty("digit-substitution")))
        bidi.setArabicNumberShaping(2);
      else
        bidi.setArabicNumberShaping(1);
    // The mode and layout are set after the locale and algorithm and before process. Each
    // character is wrapped in an XDOChar, and the reordered characters are read back in their new
    // order.
    bidi.setMode(isBidi ? 1 : 0);
    bidi.setLayout(true);
    for (i = 0; i < ch.length; i++)
      xdocChr[i] = new XDOChar(ch[i], "");

    xdocChr = bidi.process(xdocChr);
    StringBuffer newStr = new StringBuffer(xdocChr.length);
    for (i = 0; i < xdocChr.length; i++)
      newStr.append(xdocChr[i].ch);

    return newStr.toString();
  }


  ////////////////////////////////////////////////////////////////
  ///////////////////// INNER CLASSES ///////////////////////////
  ////////////////////////////////////////////////////////////////
  class LineToken {
    String mText = null;
    Font mFont = null;
    float mRightBound = 0;
    /**
     * mLineStartIndex marks where the next line begins; cur is the scan position, which can run
     * ahead of it.
     */
    int mLineStartIndex = 0;
    int cur = 0;
    float hScale = 1;
    boolean mSingleLine = false;
    StringBuffer sbWhiteSpace = new StringBuffer();

    /**
     * Scratch buffer cleared and reused by each substringRemoveChar call.
     */
    StringBuffer mTemp = new StringBuffer();

    public void setHScale(float h) {
      hScale = h;
    }

    public LineToken(String text, float rightBound, Font f) {
      mText = text;
      mRightBound = rightBound;
      mFont = f;

      mLineStartIndex = 0;
      cur = 0;
    }

    public void setEnforceSingleLine(boolean b) {
      mSingleLine = b;
    }

    /**
     * True while text remains after the start of the last line, even when the scan has reached the
     * end.
     */
    public boolean hasMoreToken() {
      return mLineStartIndex < mText.length();
    }

    public boolean isEOF() {
      if (cur >= mText.length())
        return true;
      return false;
    }

    /**
     * With no positive bound, lines are split only at newlines.
     */
    public String readLine() {
      if (mRightBound <= 0)
        return readLine_withoutBoundary();

      return readLine_withBoundary();
    }

    /**
     * For "ab  \ncd", the first call stops at the newline and returns "ab", dropping the trailing
     * spaces; the next returns "cd"; the third returns null. A line of only whitespace leaves
     * lastNonWhiteSpace at -1, so it comes back as an empty string.
     */
    private String readLine_withoutBoundary() {
      boolean EOF = false;
      char ch = ' ';
      int lastNonWhiteSpace = -1;
      for (;;) {
        EOF = isEOF();
        if (EOF) {
          if (hasMoreToken()) {
            break;
          } else //no more
            return null;
        }
        ch = mText.charAt(cur++);
        if (!Character.isWhitespace(ch)) {
          lastNonWhiteSpace = cur;
          continue;
        }
        if (ch == '\n')
          break;
      }
      String line =
          substringRemoveChar(mText, mLineStartIndex, lastNonWhiteSpace,
                              '\r');

      mLineStartIndex = cur;
      return line;
    }

    /**
     * Greedy word wrap. After each non-whitespace character, it measures the trimmed text from the
     * line start. Once that reaches the bound, it breaks at the start of the last word, or at the
     * current character when the line is a single word. In single-line mode only newlines and the
     * end of the text end a line.
     */
    private String readLine_withBoundary() {
      boolean isNewWord = true;
      boolean EOF = false;
      char ch = ' ';
      int delimiter = -1;
      String line;
      for (;;) {
        EOF = isEOF();
        if (EOF) {
          if (hasMoreToken()) {
            delimiter = cur;
            break;
          } else
            return null;
        }
        ch = mText.charAt(cur);
        if (Character.isWhitespace(ch)) {
          if (isNewWord)
            isNewWord = false;

          cur++;

          if (ch == '\n') { //break at the first EOL char
            delimiter = cur;
            break;
          }
        } else {
          if (!isNewWord) {
            // The first non-whitespace character after whitespace marks the start of a word, which
            // is the break point to fall back on.
            delimiter = cur;
            isNewWord = true;
          }

          line = mText.substring(mLineStartIndex, cur + 1).trim();
          if ((mFont.getMetrics(line).mWidth * hScale >= mRightBound &&
               !mSingleLine)) {
            if (delimiter == -1) { //no delimiter found
              delimiter = cur;
              // When even the first character overflows, one character is taken anyway. This
              // guarantees progress, so a glyph wider than the bound cannot loop forever.
              if (delimiter <= mLineStartIndex) {
                delimiter = mLineStartIndex + 1;
                cur++;
              }
            }
            break;
          }
          cur++;
        }
      }
      line =
          substringRemoveChar(mText, mLineStartIndex, delimiter, '\r').trim();
      mLineStartIndex = delimiter;
      return line;
    }

    /**
     * Copies the range [start, end) while skipping ch; an end at or before start yields an empty
     * string.
     */
    private String substringRemoveChar(String text, int start, int end,
                                       char ch) {
      mTemp.setLength(0); //clear
      for (int i = start; i < end; i++) {
        char c = text.charAt(i);
        if (c == ch)
          continue;
        mTemp.append(c);
      }
      return mTemp.toString();
    }
  }
  public static final String RCS_ID =
    "$Header: /export/home/mktdev/cvsroot/ej/java/svg/obj/SVGText.java,v 1.18 2005/09/19 08:18:03 dev.user Exp $";
  /**
   * The static initializer registers the header string through VersionInfo when the class loads.
   */
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID,
                                   "oracle.apps.xdo.svg.obj");
}
