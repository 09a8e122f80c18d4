package oracle.xdo.template.rtf;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.template.eft.func.SQLFunctionConverter;
import oracle.xdo.template.rtf.extra.RTFAttributeSetCollection;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xdo.template.rtf.xl.XLFunctionConverter;
import oracle.xdo.template.rtf.xpath.Token;
import oracle.xdo.template.rtf.xpath.XPathControlToken;
import oracle.xdo.template.rtf.xpath.XPathParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a single holder token for text block. It can contain either string or
 * other simple parts.
 */
public final class RTFTextToken implements RTFTextTokenTypes, XSLFOConstants {
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/rtf/RTFTextToken.java,v 1.108 2005/06/22 22:50:28 dev.user Exp $";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.rtf");

  protected static final Hashtable ALIAS;
  protected static final Hashtable OVERRIDE;
  protected static final Hashtable ATTRIBUTE_MAP;
  protected static final Hashtable TYPE_MAP;
  protected static final Hashtable CONTEXT_MAP;

  static {
    CONTEXT_MAP = new Hashtable(5);
    CONTEXT_MAP.put("block", new Integer(3));
    CONTEXT_MAP.put("inline", new Integer(2));
    CONTEXT_MAP.put("incontext", new Integer(6));
    CONTEXT_MAP.put("context", new Integer(30));
    CONTEXT_MAP.put("inblock", new Integer(7));
    CONTEXT_MAP.put("inlines", new Integer(17));
    CONTEXT_MAP.put("begin", new Integer(12));
    CONTEXT_MAP.put("end", new Integer(8));
    CONTEXT_MAP.put("row", new Integer(24));
    CONTEXT_MAP.put("rows", new Integer(3));
    CONTEXT_MAP.put("column", new Integer(20));
    CONTEXT_MAP.put("columndef", new Integer(23));
    CONTEXT_MAP.put("cell", new Integer(21));
    CONTEXT_MAP.put("section", new Integer(22));
    CONTEXT_MAP.put("shape",new Integer(25));
    CONTEXT_MAP.put("treatment",new Integer(10));
    CONTEXT_MAP.put(String.valueOf(3),
                    new Integer(3));
    CONTEXT_MAP.put(String.valueOf(24),
                    new Integer(24));
    CONTEXT_MAP.put(String.valueOf(2),
                    new Integer(2));
    CONTEXT_MAP.put(String.valueOf(6),
                    new Integer(6));
    CONTEXT_MAP.put(String.valueOf(17),
                    new Integer(17));
    CONTEXT_MAP.put(String.valueOf(7),
                    new Integer(7));
    CONTEXT_MAP.put(String.valueOf(12),
                    new Integer(12));
    CONTEXT_MAP.put(String.valueOf(8),
                    new Integer(8));
    CONTEXT_MAP.put(String.valueOf(20),
                    new Integer(20));
    CONTEXT_MAP.put(String.valueOf(23),
                    new Integer(23));
    CONTEXT_MAP.put(String.valueOf(21),
                    new Integer(21));
    CONTEXT_MAP.put(String.valueOf(10),
                    new Integer(10));
    CONTEXT_MAP.put(String.valueOf(22),
                    new Integer(22));
    CONTEXT_MAP.put(String.valueOf(25),
                    new Integer(25));

  }

  /**
   * System level variable.
   */
  public static final String[] VARIABLE_NAMES = {
    "_XDOFOPOS",
    "_XDOFOPOS2",
    "_XDOFOOSTOTAL",
    "_XDOFOTOTAL",
    "_SECTION_NAME"
  };

  protected static SQLFunctionConverter mSFC;
  protected static XLFunctionConverter mXFC;

  /**
   * Initialization sequence
   */
  static {
    ALIAS = new Hashtable(20);
    ALIAS.put("call", "call-template");
    ALIAS.put("call-inline-template", "call-template");
    ALIAS.put("apply", "apply-templates");
    ALIAS.put("switch", "choose");
    ALIAS.put("case", "if");
    ALIAS.put("default", "otherwise");
    ALIAS.put("namespace", "xmlns");
    ALIAS.put("match", "template");

    OVERRIDE = new Hashtable(5);
    OVERRIDE.put("group-adjacent", "for-each-group");

    /**
     * Holds tag attribute mapping. For each element there is value describing
     * its attributes. If it is simple string, that means - value of this
     * attribute, and if it is array of strings - then names of attributes.
     */
    ATTRIBUTE_MAP = new Hashtable(50);
    ATTRIBUTE_MAP.put("value-of",
                      new String[] { "select", "separator" });
    ATTRIBUTE_MAP.put("apply-templates", "select");
    ATTRIBUTE_MAP.put("apply-imports", "");
    ATTRIBUTE_MAP.put("next-match", "");
    ATTRIBUTE_MAP.put("copy-of", "select");
    ATTRIBUTE_MAP.put("call-template", "name");
    ATTRIBUTE_MAP.put("sort",
                      new String[] { "select", "order", "data-type" });
    ATTRIBUTE_MAP.put("for-each", "select");
    ATTRIBUTE_MAP.put("for-each-group",
                      new String[] { "select", "group-by" });
    ATTRIBUTE_MAP.put("group-adjacent",
                      new String[] { "select", "group-adjacent" });
    ATTRIBUTE_MAP.put("choose", "");
    ATTRIBUTE_MAP.put("when", "test");
    ATTRIBUTE_MAP.put("otherwise", "");
    ATTRIBUTE_MAP.put("if", "test");
    ATTRIBUTE_MAP.put("template", "name");
    ATTRIBUTE_MAP.put("variable",
                      new String[] { "name", "select" });
    ATTRIBUTE_MAP.put("param",
                      new String[] { "name", "select", "xdofo:type", "xdofo:list-of-value" });
    ATTRIBUTE_MAP.put("with-param", new String[] { "name", "select" });
    ATTRIBUTE_MAP.put("import", "href");
    ATTRIBUTE_MAP.put("include", "href");
    ATTRIBUTE_MAP.put("xmlns", "");
    ATTRIBUTE_MAP.put("attribute",
                      new String[] { "name", "_text" });
    ATTRIBUTE_MAP.put("ext",
                      new String[] { "name", "select" });
    ATTRIBUTE_MAP.put("page-number-citation", "ref-id");
    ATTRIBUTE_MAP.put(
    "page-number-citation", "ref-id");
    ATTRIBUTE_MAP.put("split-column-header", "select");
    ATTRIBUTE_MAP.put("split-column-data", "select");
    ATTRIBUTE_MAP.put("split-column-width", "select");
    ATTRIBUTE_MAP.put("split-column-width-unit", "select");
    ATTRIBUTE_MAP.put("horizontal-break-table",
                      new String[] { "row-header-count", "break-after-column-number" });
    ATTRIBUTE_MAP.put("row-header-columns",
                      "row-header-count");
    ATTRIBUTE_MAP.put("set-variable",
                      new String[] { "name", "value" });
    ATTRIBUTE_MAP.put("get-variable", "name");
    ATTRIBUTE_MAP.put("init-page-total", "name");
    ATTRIBUTE_MAP.put("end-page-total", "name");
    ATTRIBUTE_MAP.put("add-page-total",
                      new String[] { "name", "value" });
    ATTRIBUTE_MAP.put("show-page-total",
                      new String[] { "name", "format", "style" });
    ATTRIBUTE_MAP.put("show-carry-forward",
                      new String[] { "name", "format", "initial-value", "style" });
    ATTRIBUTE_MAP.put("show-brought-forward",
                      new String[] { "name", "format", "initial-value", "style" });
    ATTRIBUTE_MAP.put("inline-total",
                      new String[] { "name", "display-condition" });
    ATTRIBUTE_MAP.put("initial-page-number", "select");
    ATTRIBUTE_MAP.put("section",
                      new String[] { "name", "value" });
    ATTRIBUTE_MAP.put("table-summary", "name");

    ATTRIBUTE_MAP.put("format-date",
                      new String[] { "select", "mask", "timezone" });
    ATTRIBUTE_MAP.put("format-date-and-calendar",
                      new String[] { "select", "mask", "calendar", "timezone" });
    ATTRIBUTE_MAP.put("format-number",
                      new String[] { "select", "mask" });
    ATTRIBUTE_MAP.put("format-currency",
                      new String[] { "select", "mask", "display-symbol" });

    ATTRIBUTE_MAP.put("format-barcode",
		      new String[] { "select", "format", "vendor-id" });
    ATTRIBUTE_MAP.put("register-barcode-vendor",
		      new String[] { "select", "vendor-id" });
    
    ATTRIBUTE_MAP.put("stylesheet", "name");
    ATTRIBUTE_MAP.put("start", "name");
    ATTRIBUTE_MAP.put("convert-to-bookmark", "");
    ATTRIBUTE_MAP.put("copy-to-bookmark", "");
    ATTRIBUTE_MAP.put("collapse-bookmark",
                      new String[] { "starting-state", "level" });
    ATTRIBUTE_MAP.put("dhtml",
                      new String[] { "type", "initial-state" });
    ATTRIBUTE_MAP.put("dhtml-header", "mode");
    ATTRIBUTE_MAP.put("dhtml-contents", "");
    ATTRIBUTE_MAP.put("crosstab",
                      new String[] { "name", "root", "row", "col", "measure", "aggregate" });
    ATTRIBUTE_MAP.put("xdo-debug-level",
      "value");
    ATTRIBUTE_MAP.put("pdf-named-destination",
      "value");
    ATTRIBUTE_MAP.put("link-source",
      new String[] { "internal-destination", "value", "pdf-named-destination" });
    ATTRIBUTE_MAP.put("link-destination",
                new String[] { "id", "pdf-named-destination" });
    ATTRIBUTE_MAP.put("end", "");

    ATTRIBUTE_MAP.put("shape-text", "select");
    ATTRIBUTE_MAP.put("shape-text-along-path", "select");
    ATTRIBUTE_MAP.put("shape-size",
                      new String[] { "select","base" });
    ATTRIBUTE_MAP.put("shape-size-x",
                      new String[] { "select","base" });
    ATTRIBUTE_MAP.put("shape-size-y",
                      new String[] { "select","base" });
    ATTRIBUTE_MAP.put("shape-offset-x",
                      new String[] { "select","base" });
    ATTRIBUTE_MAP.put("shape-offset-y",
                      new String[] { "select","base" });
    ATTRIBUTE_MAP.put("shape-skew-x",
                      new String[] { "select","base" });
    ATTRIBUTE_MAP.put("shape-skew-y",
                      new String[] { "select","base" });
    ATTRIBUTE_MAP.put("shape-rotate",
                      new String[] { "select","base" });

    /**
     * Holds tag subtype mapping.
     */
    TYPE_MAP = new Hashtable(50);
    TYPE_MAP.put("value-of", new Integer(2));
    TYPE_MAP.put("copy-of", new Integer(2));
    TYPE_MAP.put("apply-templates",
                 new Integer(2));
    TYPE_MAP.put("apply-imports",
                 new Integer(2));
    TYPE_MAP.put("next-match", new Integer(2));
    TYPE_MAP.put("include", new Integer(2));
    TYPE_MAP.put("text", new Integer(2));

    TYPE_MAP.put("call-template",
                 new Integer(7));
    TYPE_MAP.put("sort", new Integer(6));
    TYPE_MAP.put("param", new Integer(6));
    TYPE_MAP.put("with-param",
                 new Integer(6));

    TYPE_MAP.put("for-each",
                 new Integer(3));
    TYPE_MAP.put("for-each-group",
                 new Integer(3));
    TYPE_MAP.put("group-adjacent",
                 new Integer(3));
    TYPE_MAP.put("choose", new Integer(3));
    TYPE_MAP.put("when", new Integer(3));
    TYPE_MAP.put("otherwise",
                 new Integer(3));
    TYPE_MAP.put("if", new Integer(3));

    TYPE_MAP.put("template", new Integer(8));
    TYPE_MAP.put("variable", new Integer(8));
    TYPE_MAP.put("import", new Integer(12));
    TYPE_MAP.put("xmlns", new Integer(15));
    TYPE_MAP.put("attribute", new Integer(7));

    TYPE_MAP.put("split-column-header",
                 new Integer(10));
    TYPE_MAP.put("split-column-data",
                 new Integer(10));
    TYPE_MAP.put("split-column-width",
                 new Integer(10));
    TYPE_MAP.put("split-column-width-unit",
                 new Integer(10));
    TYPE_MAP.put("horizontal-break-table",
                 new Integer(10));
    TYPE_MAP.put("row-header-columns", new Integer(10));
    TYPE_MAP.put("set-variable", new Integer(10));
    TYPE_MAP.put("get-variable", new Integer(10));
    TYPE_MAP.put("init-page-total", new Integer(10));
    TYPE_MAP.put("end-page-total", new Integer(10));
    TYPE_MAP.put("add-page-total", new Integer(10));
    TYPE_MAP.put("show-page-total", new Integer(10));
    TYPE_MAP.put("show-carry-forward",
                 new Integer(10));
    TYPE_MAP.put("show-brought-forward",
                 new Integer(10));
    TYPE_MAP.put("inline-total",
                 new Integer(10));
    TYPE_MAP.put("ext", new Integer(10));
    TYPE_MAP.put("initial-page-number",
                 new Integer(10));

    TYPE_MAP.put("section", new Integer(10));

    TYPE_MAP.put("table-summary",
                 new Integer(10));
    TYPE_MAP.put("table-footer",
                 new Integer(10));

    TYPE_MAP.put("format-date",
                 new Integer(10));
    TYPE_MAP.put("format-date-and-calendar",
                 new Integer(10));
    TYPE_MAP.put("format-number",
                 new Integer(10));
    TYPE_MAP.put("format-currency",
                 new Integer(10));

    TYPE_MAP.put("format-barcode",
		 new Integer(10));
    TYPE_MAP.put("register-barcode-vendor",
		 new Integer(10));

    TYPE_MAP.put("split-by-page-break",
                 new Integer(10));

    TYPE_MAP.put("stylesheet",
                 new Integer(14));
    TYPE_MAP.put("start", new Integer(14));
    TYPE_MAP.put("convert-to-bookmark",
                 new Integer(14));
    TYPE_MAP.put("copy-to-bookmark",
                 new Integer(14));

    TYPE_MAP.put("dhtml", new Integer(14));
    TYPE_MAP.put("dhtml-contents",
                 new Integer(14));
    TYPE_MAP.put("dhtml-header",
                 new Integer(14));
    TYPE_MAP.put("crosstab", new Integer(10));

    TYPE_MAP.put("xdo-debug-level",
                 new Integer(10));
    TYPE_MAP.put("collapse-bookmark",
                 new Integer(10));
    TYPE_MAP.put("pdf-named-destination",
                 new Integer(10));
    TYPE_MAP.put("link-destination",
                 new Integer(10));
    TYPE_MAP.put("link-source",
                 new Integer(10));

    TYPE_MAP.put("end", new Integer(4));

    TYPE_MAP.put("shape-text", new Integer(26));
    TYPE_MAP.put("shape-text-along-path", new Integer(26));
    TYPE_MAP.put("shape-size", new Integer(27));
    TYPE_MAP.put("shape-size-x", new Integer(27));
    TYPE_MAP.put("shape-size-y", new Integer(27));
    TYPE_MAP.put("shape-offset-x", new Integer(27));
    TYPE_MAP.put("shape-offset-y", new Integer(27));
    TYPE_MAP.put("shape-skew-x", new Integer(27));
    TYPE_MAP.put("shape-skew-y", new Integer(27));
    TYPE_MAP.put("shape-rotate", new Integer(27));

    ContextPool.addContext("#",
                           1);

    mSFC = new SQLFunctionConverter();
    mXFC = new XLFunctionConverter();

  }

  protected int mType;
  protected String mValue;
  protected String mOrigValue;
  protected String mSource;
  protected String mContextString = "";
  protected String mElementName;
  protected String mAttributeName = "";
  protected Vector mAttributeNames;
  protected Element mElement;
  protected Element mCallElement;
  protected Object mKey;
  protected Hashtable mInstructions;
  protected boolean mNativeElement = false;

  /**
   * Indicates that this token should be generated as empty element
   */
  protected boolean mEmptyTag = false;

  /**
   * Construct generic tag.
   */
  public RTFTextToken(String value, int type) {
    this(value, type, null);
  }

  /**
   * Construct generic tag.
   */
  public RTFTextToken(String value, int type, Object key) {
    this(value, type, key, false);
  }

  /**
   * Construct text token.
   *
   * @param value text value
   * @param type token type
   * @param key RTFParser as context source.
   */
  public RTFTextToken(String value, int type, Object key,
                      boolean isNative) {
    mType = type;
    mValue = value;
    mOrigValue = value;
    mSource = value;
    mKey = key;
    mAttributeNames = new Vector(3);
    if (mType == 1) {
      mValue = mValue.trim();
      parseCommand(); // analyze this command
    }
    mNativeElement = isNative;
  }

  /**
   * Setter method for type.
   */
  public void setType(int type) {
    mType = type;
  }

  /**
   * Setter method for context string.
   */
  public void setContextString(String ctx) {
    mContextString = ctx;
  }

  /**
   * Setter method for contained value.
   */
  public void setValue(String value) {
    mValue = value;
  }

  /**
   * Setter method for contained value before any processing is done.
   */
  public void setOrigValue(String value) {
    mOrigValue = value;
  }

  /**
   * Setter method for attribute name.
   */
  public void setAttributeName(String attrName) {
    mAttributeName = attrName;
    if (mAttributeName != null)
      mAttributeNames.addElement(attrName);
  }

  /**
   * Setter method for element name.
   */
  public void setElementName(String elementName) {
    mElementName = elementName;
  }

  /**
   * Setter method for element.
   */
  public void setElement(Element element) {
    mElement = element;
  }

  /**
   * Setter method for key.
   */
  public void setKey(Object key) {
    mKey = key;
  }

  /**
   * Set instruction table.
   */
  public void setInstructions(Hashtable table) {
    mInstructions = table;
  }

  /**
   * Setter method for native attribute.
   */
  public void setNativeElement(boolean flag) {
    mNativeElement = flag;
  }

  /**
   * Getter method for type.
   */
  public int getType() {
    return mType;
  }

  /**
   * Getter method for context string.
   */
  public String getContextString() {
    return mContextString;
  }

  /**
   * Getter method for original value.
   */
  public String getOriginalValue() {
    return mOrigValue;
  }

  /**
   * Getter method for value.
   */
  public String getValue() {
    return mValue;
  }

  /**
   * Getter method for attribute name.
   */
  public String getAttributeName() {
    return mAttributeName;
  }

  /**
   * Getter method for attribute names.
   */
  public Vector getAttributeNames() {
    return mAttributeNames;
  }

  /**
   * Getter method for element name.
   */
  public String getElementName() {
    return mElementName;
  }

  /**
   * Getter method for the source of this token.
   */
  public String getSource() {
    return mSource;
  }

  /**
   * Returns current key.
   *
   *@return current key.
   */
  public Object getKey() {
    return mKey;
  }

  /**
   * Returns attached instructions.
   *
   * @return instructions.
   */
  public Hashtable getInstructions() {
    return mInstructions;
  }

  /**
   * Check this token, to find out if it may contain context.
   */
  public boolean isContextType() {
    return (mType == 3);
  }

  /**
   * Check this token, to find out if it may contain tag.
   */
  public boolean isElementType() {
    return (mType == 2)
      || (mType == 7);
  }

  /**
   * Returns <b>true</b> if this token should be generated as empty tag.
   */
  public boolean isEmptyTag() {
    return mEmptyTag;
  }

  /**
   * Setter method for empty tag flag.
   */
  public void setEmptyTag(boolean flag) {
    mEmptyTag = flag;
  }

  /**
   * Returns <b>true</b> if this token should be treated as native token.
   */
  public boolean isNative() {
    return mNativeElement;
  }

  /**
   * Build token string for later processing.
   */
  public static String createTokenString(XMLDocument doc, String value) {
    return getTokenStart(doc) + value + getTokenEnd(doc);
  }

  /**
   * Build token string for formatting object.
   */
  public static String createFOTokenString(XMLDocument doc,
                                           String value) {
    return createTokenString(doc, "fo:" + value);
  }

  /**
   * Check if this element is context specifier token.
   */
  public static final boolean isContext(String elementName) {
    return isContext(getTypeByName(elementName));
  }

  /**
   * Check if this element is context specifier token.
   */
  public final boolean isContext() {
    return isContext(mType);
  }

  /**
   * Check if this element is context specifier token.
   */
  public static final boolean isContext(int type) {
    return (type == 3)
      || (type == 17)
      || (type == 20)
      || (type == 23)
      || (type == 21)
      || (type == 8)
      || (type == 24)
      || (type == 22)
      || (type == 6)
      || (type == 25)
      ;
  }

  /**
   * Check if this element is movable token.
   */
  public static final boolean isMovable(int type) {
    return isContext(type);
  }

  /**
   * Check if this element is overridable. Template and sort tags are never
   * overridden.
   */
  public static final boolean isOverridable(int type,
                                            String elementName) {
    if ("xsl:template".equals(elementName) || "xsl:sort".equals(elementName))
      return false;

    return (type == 16)
      || (isContext(type) && (type != 8) && (type != 12) && (type != 11));
  }

  /**
   * Returns subtype by element name. This subtype can be used as <code>type</code>
   * value for constructor.
   */
  public static final int getTypeByName(String elementName) {
    if (elementName.startsWith("xsl:")) {
      // xsl command, get next part
      elementName = elementName.substring(elementName.indexOf(":") + 1,
                                          elementName.length());
      if (TYPE_MAP.containsKey(elementName)) {
        return ((Integer)TYPE_MAP.get(elementName)).intValue();
      }
    }
    return 2;
  }

  /**
   * Parse formatting object.
   */
  protected static final void parseFO(String value,
                                      int position,
                                      RTFTextToken token) {
    int end = value.indexOf(":", position + 1);
    String name = value.substring(position + 1,
                                  (end > 0) ? end : value.length());
    // set element
    token.setElementName(name);
    // this is fo element
    token.setType(5);
    // apply parameters
    setTokenAttributes(token, name);
    // if end is >0 there is some text content
    if (end > 0) {
      token.setValue(value.substring(end + 1, value.length()));
    }
  }

  /**
   * Parse command SQL.
   */
  protected static final void parseSQL(String value, int position,
                                       RTFTextToken token) {
    token.setElementName(value.substring(position + 1,
                                         value.length()));
    token.setType(9);
  }

  /**
   * Parse command XL.
   */
  protected static final void parseXL(String value, int position,
                                      RTFTextToken token) {
    token.setElementName(value.substring(position + 1,
                                         value.length()));
    token.setType(29);
  }

  /**
   * Parse command Macro definition.
   */
  protected static final void parseMacro(String value,
                                         int position,
                                         RTFTextToken token) {
    String content = value.substring(position + 1, value.length());
    token.setElementName(content);
    token.setType(13);
    token.setValue(content);
    token.setMacro();
  }

  /**
   * Parse special XSL-like command.
   */
  protected static final void parseXSL(String elementName,
                                       int separatorAt,
                                       RTFTextToken token) {
    // get item for holding template variables
    Object key = token.getKey();
    String leaf = elementName.substring(0, separatorAt).toLowerCase();
    String context = "";

    int contextIndex = leaf.indexOf("@");
    if ((contextIndex > 0) && (contextIndex < leaf.length())) {
      context = leaf.substring(contextIndex + 1,
                               leaf.length());
      leaf = leaf.substring(0, contextIndex);
    }
    String origLeaf = leaf;

    // aliased name
    String aliased = (String)ALIAS.get(leaf);
    // content
    String content = elementName.substring(separatorAt + 1,
                                           elementName.length());
    // convert original string and remember it
    String converted = convertOrigValue(content, key);
    // and use always aliased name, if there is one
    if (aliased != null)
      leaf = aliased;
    // save processed value of this element, so other classes
    // can access it easily
    token.setOrigValue(converted);

    if (TYPE_MAP.containsKey(leaf)) {
      token.setElementName(parseName(leaf));
      if (origLeaf.equals("match"))
        token.setAttributeName("match");
      else
        setTokenAttributes(token, leaf);
      // check context
      String contextKey = context.toLowerCase();
      token.setContextString(contextKey);
      if (CONTEXT_MAP.containsKey(contextKey)) {
        token.setType(((Integer)CONTEXT_MAP.get(contextKey)).intValue());
      }
      else if (origLeaf.equals("call-inline-template")) {
        token.setType(2);
      }
      else {
        // parse content
        token.setType(((Integer)TYPE_MAP.get(leaf)).intValue());
      }
      // parse content and record type
      token.setValue(convertXPath(converted,token.getKey(),false,
                                  token.getAttributeNames(),token,leaf));
    }
  }

  private static final String parseName(String elementName) {
    // Name Overriding
    if (OVERRIDE.containsKey(elementName)) {
      return (String)OVERRIDE.get(elementName);
    }
    return elementName;
  }

  /**
   * If the value equals the token start (or end), returns it in escaped
   * token form; otherwise the value itself is returned.
   */
  public static final String escapeCharacter(XMLDocument doc, String value) {
    if (value.equals(getTokenStart(doc)))
      return createTokenString(doc, "{");
    else if (value.equals(getTokenEnd(doc)))
      return createTokenString(doc, "}");
    return value;
  }

  /**
   * Parse MS Word abbreviations.
   */
  protected static final void parseAbbreviation(String elementName,
                                                int separatorAt,
                                                RTFTextToken token) {
    // get item for holding template variables
    Object key = token.getKey();

    if (elementName.toLowerCase().startsWith("end ")) {
      // closing end for macros
      token.setType(4);
    }
    else if ("{".equals(elementName)) {
      // escaped token start, return its text
      token.setType(0);
      token.setValue("<?");
    }
    else if ("}".equals(elementName)) {
      // escaped token end, return its text
      token.setType(0);
      token.setValue("?>");
    }
    else {
      // transform every MS WORD field definition into value-of element
      String valueOfName = "value-of";
      // set element
      token.setElementName(valueOfName);
      // apply parameters
      setTokenAttributes(token, valueOfName);
      // value to be processed
      if (elementName.startsWith("#")) {
        // may need to format
        StringBuffer buffer = new StringBuffer(50);
        String converted = convertOrigValue(elementName, key);
        buffer.append("format-number(").append(convertXPath(converted,
                                               token.getKey(),
                                               true,
                                               token.getAttributeNames(),token,"")).
        append(", '").append(getCurrencyFormat()).append("')");
        // save processed value of this element, so other classes
        // can access it easily
        token.setOrigValue(converted);
        // and set value
        token.setValue(buffer.toString());
      }
      else {
        // convert original string and remember it
        String converted = convertOrigValue(elementName, key);
        // save processed value of this element, so other classes
        // can access it easily
        token.setOrigValue(converted);
        // parse content and store it
        token.setValue(convertXPath(converted,
                                    token.getKey(),false,
                                    token.getAttributeNames(),token,""));
      }
      token.setType(2);
    }
  }

  /**
   * Parse command.
   */
  protected void parseCommand() {
    int separatorAt = mValue.indexOf(":");

    if (mValue.startsWith("fo:")) {
      parseFO(mValue, separatorAt, this);
    }
    else if (mValue.startsWith("xdofx:")) {
      parseSQL(mValue, separatorAt, this);
    }
    else if (mValue.startsWith("xdoxl:")) {
      parseXL(mValue, separatorAt, this);
    }
    else if (mValue.startsWith("define:")) {
      parseMacro(mValue, separatorAt, this);
    }
    else if (separatorAt > 0) {
      parseXSL(mValue, separatorAt, this);
      if (mType == 1)
        parseAbbreviation(mValue, -1, this);
    }
    else {
      parseAbbreviation(mValue, separatorAt, this);
    }
    // convert all undefined singular tokens to simple strings.
    if (mType == 1) {
      mType = 0;
    }
  }

  /**
   * Parse expression for macros substitution. If there is no macro with this
   * name, the trimmed expression is returned.
   */
  protected static final String convertOrigValue(String elementName,
                                                 Object key) {
    // macros are going to be always in document context
    Hashtable ctx = (Hashtable)ContextPool.getContext(
                      (key != null) ? key : "#",
                      1);

    String macros = elementName.trim();
    // is this a macros?
    String ret = (String)ctx.get(macros);
    return (ret != null) ? ret : macros;
  }

  /**
   * Parse and transform xPath expression.
   *
   * @param value - xpath expression
   * @param key - RTFParser object
   * @param wasDeleted - the first character is skipped
   * @param attributeNames - attribute names, extended by named parameters
   * @param token - token being processed
   * @param elementName - element name
   */
  private static final String convertXPath(String value,
                                           Object key,
                                           boolean wasDeleted,
                                           Vector attributeNames,
                                           RTFTextToken token,
                                           String elementName) {
    // get properties associated with given RTFparser
    Properties props = ContextPool.getProperties(key);

    // decode Unicode attribute
    String xpath = RTFFixUp.decodeUnicodeString(value);

    // value has been removed upstream. Skip processing
    if (wasDeleted) {
      xpath = xpath.substring(1, xpath.length());
    }

    // empty string.
    if (xpath.length() == 0) {
      return xpath;
    }

    // do we have to propagate context here?
    boolean propagate = false;

    // attribute name
    String tag = (String)attributeNames.elementAt(0);
    // number of attributes
    int attrCount = attributeNames.size();

    // analyze attribute name to see if we need to
    // propagate the context
    if ("select".equals(tag) || "test".equals(tag)) {
      // yes, we need to expand xpath expression
      propagate = true;
    } else if (!"name".equals(tag)) {
      // other attributes are not parsed, just rewritten
      return rewriteXPath(xpath,props,false,attributeNames,token.getElementName());
    }

    // now parse xPath expression, so we can easier detect what
    // parameters we need and how we can assign them.

    XPathParser parser = new XPathParser(new StringReader(xpath));
    try {
      // parse
      parser.parse();
    }
    catch (Exception e) {
      // don't log warning for call-template XPath, it would
      // cause duplicate errors in log file.
      if (!elementName.equalsIgnoreCase("call-template")){
        // log error
        ContextPool.log(key, "Incorrect XPath: " + value, 5);
      }
      return rewriteXPath(xpath, props, false, attributeNames, token.getElementName());
    }
    catch (Error er) {
      // don't log warning for call-template XPath, it would
      // cause duplicate errors in log file.
      if (!elementName.equalsIgnoreCase("call-template")){
        // log error
        ContextPool.log(key, "Incorrect XPath: " + value, 5);
      }
      return rewriteXPath(xpath, props, false, attributeNames, token.getElementName());
    }

    // get the parser grammar stack
    Vector grammar = parser.getGrammar();
    // grammar count
    int stackCount = grammar.size();
    // prepare  buffer for rewrite xpath string with context
    StringBuffer buffer = new StringBuffer(xpath.length() + 10);
    // prepare buffer for rewrite context parameters
    StringBuffer contextBuffer = new StringBuffer(100);
    // new list of arguments to be added after rewriting process
    Vector arguments;

    // extended tokens keep literals with their quotes
    boolean nativeLiteral = (token.getType() == 10);
    // true while column names are collected into the context buffer
    boolean inContext = true;
    // rewrite only if this feature is not explicitly switched off
    boolean doRewrite = !("false".equalsIgnoreCase(props.getProperty("rtf-rewrite-xpath")));

    // now rewrite xpath so we can add context prefix were needed.
    int ind = rewriteXPath(grammar, buffer, xpath.length() + 10,
      doRewrite && propagate,
      token.getElementName());

    // now if there are any more instructions - analyze them in buffer
    if (ind < stackCount) {
      // with new parameters
      arguments = new Vector(3);
      // number of values written so far
      int valueCount = 1;

      // get the rest of instructions
      for (; ind < stackCount; ind++) {
        // get next object from stack
        Object tok = grammar.elementAt(ind);
        // if this is a parameter
        if (tok instanceof XPathControlToken) {
          switch (((XPathControlToken)grammar.elementAt(ind)).getId()) {
            case 2 :
              // fill with empty arguments for the missing previous items.
              if (valueCount < attrCount) {
                for (; valueCount < attrCount; valueCount++) {
                  buffer.append("\u0001");
                  buffer.append("\u0000");
                }
              }
              // name of the argument
              ind++;
              String paramName = ((Token)grammar.elementAt(ind)).toString();
              // value of the argument
              ind++;
              String arc = ((Token)grammar.elementAt(ind)).toString();
              // (1) add the name to the attributeNames
              attributeNames.addElement(paramName);
              // (2) add parsed value instead of the text
              arguments.addElement(arc.substring(1, arc.length() - 1));
              break;
            case 4 :
              // get next element. This must be column name
              ind++;
              String columnName = ((Token)grammar.elementAt(ind)).toString();
              if (inContext) {
                contextBuffer.append(rewriteXPath(columnName, doRewrite, token.getElementName()));
              }
              else {
                // this is new value
                buffer.append("\u0001").append(columnName);
              }
              valueCount++;
              break;
            case 6 :
              // get next element. This must be literal
              ind++;
              String literal = ((Token)grammar.elementAt(ind)).toString();
              if (!nativeLiteral) {
                // remove quotes and output the string
                buffer.append("\u0001").append(
                  literal.substring(1, literal.length() - 1));
              }
              else {
                // we need this literal as native literal value
                buffer.append("\u0001").append(literal);
              }
              valueCount++;
              break;
            case 8 :
              // reset the context buffer and start new value
              contextBuffer.setLength(0);
              buffer.append("\u0001");
              valueCount++;
              inContext = true;
              break;
            case 9 :
              // append text of the contextBuffer
              buffer.append(contextBuffer.toString());
              // not in context
              inContext = false;
              break;
            default :
              break;
          }
        }
        else {
          // anything else will be simply just appended as argument value
          contextBuffer.append(String.valueOf(tok));
        }
      }
      if (arguments.size() > 0) {
        // now drain new arguments into main buffer
        for (int i = 0; i < arguments.size(); i++) {
          buffer.append("\u0001").append(((String)arguments.elementAt(i)));
        }
      }
    }

    return buffer.toString();
  }

  /**
   * Rewrite xpath expression here.
   * we should not have context switches etc.
   *
   * @param xpath - xpath expression
   * @param doRewrite - do propagation of context
   * @param elementName - element name
   */
  private static final String rewriteXPath(String xpath, boolean doRewrite, String elementName) {
    char first = xpath.charAt(0);
    // if we have to rewrite and first character is not "/" or "." then we
    // are going to augment the xpath.
    if (doRewrite) {
      if (('/' != first) && ('.' != first)) {
            return (new StringBuffer(xpath)).insert(0,".//").toString();
        }
    }
    return xpath;
  }

  /**
   * Rewrite xpath expression here. It assumes list of grammar strings and
   * control characters as input.
   *
   * @param grammar - list of grammar tokens (including "strings").
   * @param buffer - buffer to store output.
   * @param capacity - buffer capacity
   * @param doRewrite - do propagation of context
   * @param elementName - element name
   * @return position after the processed grammar tokens
   */
  public static final int rewriteXPath(Vector grammar, StringBuffer buffer, int capacity, 
                                      boolean doRewrite,String elementName) {
    // grammar count
    int stackCount = grammar.size();
    // element at the stack
    Object token;
    // control element
    XPathControlToken control = null;
    // string representation of the element
    String val;
    // local buffer for processing context
    StringBuffer localBuffer = new StringBuffer(capacity);
    // current tag position
    int i = 0;
    // true if this is control token
    boolean isControlToken;
    // parentheses nesting depth
    int skipCount = 0;

    // now check every element in this command
    for (; i < stackCount; i++) {
      // this is not a control token by default
      isControlToken = false;
      // get token
      token = grammar.elementAt(i);
      // by default
      val = token.toString();

      if (token instanceof XPathControlToken) {
        // this is control token. Get its type
        isControlToken = true;
        control = (XPathControlToken)token;
      }

      if (skipCount > 0) {
        // collect all tokens inside parentheses.
        if (isControlToken) {
          switch (control.getId()) {
            case 4 :
              skipCount++;
              break;
            case 5 :
              skipCount--;
              break;
            default :
              break;
          }
          if (skipCount == 0) {
            // now append local buffer to output
            buffer.append(rewriteXPath(localBuffer.toString(), doRewrite, elementName));
            localBuffer.setLength(0);
          }
        }
        else {
          localBuffer.append(val);
        }
        continue;
      }

      if (isControlToken) {
        if (control.getId() == 4) {
          // opening parentheses
          skipCount++;
          continue;
        }
        if (control.getId() == 1) {
          break;
        }
      }
      // append string as is
      buffer.append(val);
    }

    return i + 1;
  }

  /**
   * Rewrite expression. Multiple paths separated by ";" are rewritten
   * separately, one for each attribute name.
   */
  protected static final String rewriteXPath(String xpath,
                                             Properties props,
                                             boolean wasDeleted,
                                             Vector attributeNames,
                                             String elementName) {
    // decode Unicode attribute
    xpath = RTFFixUp.decodeUnicodeString(xpath);

    // empty string.
    if (xpath.length() == 0)
      return xpath;

    // in case path is composed of multiple paths, process each
    // of them separately
    if ((xpath.indexOf(";") >= 0) && (attributeNames.size()>1)) {
      StringTokenizer strTok = new StringTokenizer(xpath, ";");
      StringBuffer buffer = new StringBuffer(xpath.length() * 2);
      int idx = 0;
      // append values from attributeNames vector
      while (strTok.hasMoreTokens() && (idx < attributeNames.size())) {
        String subPath = strTok.nextToken();
        buffer.append(makeXPath(subPath, props, wasDeleted,
                                (String)attributeNames.elementAt(idx++)));
        buffer.append('\u0001');
      }
      xpath = buffer.toString();
    }
    else {
      xpath = makeXPath(xpath, props, wasDeleted, (String)attributeNames.elementAt(0));
    }

    return xpath;

  }

  /**
   * Create XPath string for this attribute
   */
  protected static final String makeXPath(String xpath, Properties props, boolean wasDeleted, String attributeName) {
    // value has been removed upstream. Skip processing
    String newXPath;
    if (wasDeleted){
      newXPath = xpath.substring(1, xpath.length());
    }
    else{
      newXPath = xpath;
    }
    char first = xpath.charAt(0);

    // do rewrite

    if (!(("false".equalsIgnoreCase(props.getProperty("rtf-rewrite-xpath")))
      || (xpath.indexOf("/") >= 0)
      || (xpath.indexOf("$") >= 0)
      || (xpath.indexOf("(") >= 0)
      || (('0' <= first && '9' >= first))
      )) {
            // only these attributes get the context prefix
            if ("select".equals(attributeName)
                || "test".equals(attributeName)
                || "group-by".equals(attributeName)) {
              newXPath=".//" + newXPath;
            }
        }

    return newXPath;
  }

  /**
   * Setter method for macros.
   */
  public void setMacro() {
    Hashtable ctx = (Hashtable)ContextPool.getContext(mKey,
                                                      1);
    int eAt = mValue.indexOf("=");
    if ((eAt > 0) && (eAt < mValue.length())) {
      String name = mValue.substring(0, eAt);
      String value = mValue.substring(eAt + 1, mValue.length());
      // set in context
      ctx.put(name.trim(), value.trim());
    }
  }

  /**
   * Get working currency format.
   */
  protected static final String getCurrencyFormat() {
    return "#,###.00";
  }

  /**
   * Get start token value for ContextPool.
   *
   * @param key - context
   */
  public static final String getTokenStart(Object key) {
    Hashtable instruction = (Hashtable)ContextPool.getContext(key,
                                                              7);

    if (instruction.containsKey("token_start"))
      return (String)instruction.get("token_start");
    return "<?";
  }

  /**
   * Get end token value for ContextPool.
   *
   * @param key - context
   */
  public static final String getTokenEnd(Object key) {
    Hashtable instruction = (Hashtable)ContextPool.getContext(key,
                                                              7);

    if (instruction.containsKey("token_end"))
      return (String)instruction.get("token_end");
    return "?>";
  }

  /**
   * Break piece of text into tokens of different types, and create that
   * collection
   *
   * @param buffer Buffer to be kept reused to create string fragments.
   * @param value operational value to be scanned for contents
   * @param strict <b>true</b> if this content can not have string without
   * delimiters
   */
  public static Vector tokenizeText(StringBuffer buffer,
                                    String value,
                                    boolean strict,
                                    Object key) {
    return tokenizeText(buffer, value, strict, key, 1);
  }

  /**
   * Finds and returns the index within character array of the first occurrence of the specified substring,
   * starting at the specified index.
   *
   * @param data String inside which we will search.
   * @param pattern Character array of search string
   * @param position Starting position.
   * @returns index of the first occurrence of the specified substring, or -1 if there is no such occurrence.
   *
   */
  public static final int indexOf(char data[], char pattern[], int position) {
    int result = -1;
    boolean found = false;
    // loop counters
    int i = 0;
    int k = 0;

    final int termLen = pattern.length;
    final int baseSize = data.length;

    // now if we have to start from non-zero position
    for (i = position; i < baseSize; i++) {
      found = true;
      for (k = 0; k < termLen; k++) {
        // index is out of range
        if ((i + k) >= baseSize)
          break;

        if (data[i + k] != pattern[k]) {
          found = false;
          break;
        }

      }
      //when pattern is empty, k equals to 0, then it indicates
      //nothing is found
      if (found && (k>0)) {
        result = i;
        break;
      }

    }

    return result;
  }

  /**
   * Break piece of text into tokens of different types, and create that
   * collection
   *
   * @param buffer Buffer to be kept reused to create string fragments.
   * @param value operational value to be scanned for contents
   * @param strict <b>true</b> if this content can not have string without
   * delimiters
   */
  public static Vector tokenizeText(StringBuffer buffer,
                                    String value,
                                    boolean strict,
                                    Object key,
                                    int elementType) {

    return tokenizeText(buffer,
                        value,
                        strict,
                        key,
                        getTokenStart(key).toCharArray(),
                        getTokenEnd(key).toCharArray(),
                        elementType
                        );

  }

  /**
   * Break piece of text into tokens of different types, and create that
   * collection
   *
   * @param buffer Buffer to be kept reused to create string fragments.
   * @param value operational value to be scanned for contents
   * @param strict <b>true</b> if this content can not have string without
   * delimiters
   */
  public static Vector tokenizeText(StringBuffer buffer,
                                    String value,
                                    boolean strict,
                                    Object key,
                                    char[] tokenStart,
                                    char[] tokenEnd,
                                    int elementType) {
    Vector list = new Vector(2);
    value = (value != null) ? value : "";

    buffer.append(value);
    char[] data = buffer.toString().toCharArray();

    //now clear buffer
    buffer.setLength(0);
    // the parser has to be registered for this key
    ((RTFContextProvider)RTFProperty.getRuntimeObj(key, "parser")).getLineNumber();
    // start from first character
    int lastEnd = 0;
    // current delimiter position
    int delStart = 0;
    // start position of the token content
    int start = 0;

    //loop over the string and find all matches for the start and end delimiters
    boolean flagMatch = true;
    int tokenStartLen = tokenStart.length;
    int tokenEndLen = tokenEnd.length;
    int dataLen = data.length;
    while (lastEnd < dataLen) {

      start = indexOf(data, tokenStart, lastEnd);
      // now analyze preceding string. If it is not blank then assume
      // it is an argument.
      if (-1 == start) {
        // an end delimiter at the very end without a start delimiter
        // is reported as unpaired.
        int tokenEndPos = indexOf(data, tokenEnd, lastEnd);
        if (tokenEndPos >= lastEnd && (tokenEndPos + tokenEndLen) == dataLen) {
          ContextPool.log(key,
                          "Missing start delimiter for token: ..."
                          + new String(data, lastEnd, dataLen - lastEnd) + "?>",
                          5);

        }

        if (lastEnd < dataLen)
        {
            list.addElement(new RTFTextToken(new String(data, lastEnd, dataLen - lastEnd),
                                             0));
        }
        break;
      }

      if (start > lastEnd) {

        list.addElement(new RTFTextToken(new String(data, lastEnd, start - lastEnd), 0));

        if ((dataLen - start) < tokenStartLen) {
          buffer.append(new String(data, start, dataLen - start));
          break;
        }
      }

      start = start + tokenStartLen;

      // now find closing one.
      int end = indexOf(data, tokenEnd, start);
      // if not found we need this string in buffer.
      if (-1 == end) {
        flagMatch = false;
        break;
      }
      else if ((end < start)
               // no text left
               ||
               ((dataLen - end) < tokenEndLen)) {
        // no complete delimiter yet. Will copy the rest of string into buffer.
        flagMatch = false;
        break;
      }

      // here we have end of the tag
      lastEnd = end + tokenEndLen;
      list.addElement(new RTFTextToken(new String(data, start, end - start), elementType, key));
    }
    //not matched, copy to buffer
    if (!flagMatch) {
      delStart = start - tokenStartLen;
      if (strict) {
        int logStart = (delStart) >= tokenStartLen ? (delStart - tokenStartLen) : 0;

        ContextPool.log(key,
                        "Missing end delimiter for token: <?"
                        + new String(data, logStart, dataLen - logStart) + "...",
                        5);

        list.addElement(new RTFTextToken(new String(data, delStart, dataLen -
                                                    delStart),
                                         0));
      }
      else {
        buffer.append(new String(data, delStart, dataLen - delStart));
      }
    }

    return list;
  }

  /**
   * Check if this element can form as complex XSL transformed element.
   */
  protected static final boolean hasElement(int type) {
    return ((type == 2)
      || (type == 7)
      || (type == 30)
      || (type == 8)
      || (type == 11)
      || (type == 12)
      || (type == 3)
      || (type == 24)
      || (type == 17)
      || (type == 20)
      || (type == 23)
      || (type == 21)
      || (type == 6)
      || (type == 22)
      || (type == 25)
      );
  }

  /**
   * Returns element based on parsed information. If no element exists yet,
   * it will be created.
   */
  public Element getElement(XMLDocument doc) {
    if (mElement == null) {
      if (hasElement(mType)) {

        if (((Integer)TYPE_MAP.get(mElementName)).intValue() == 14) {
            mElement = FOTemplate.createXDOFOElement(doc,mElementName);
        }
        else {
            mElement = FOTemplate.createXSLElement(doc,mElementName);
        }

        // now parse content and record type
        if (mAttributeName.length() > 0) {
          if (mType == 12) {
            if ("import".equals(mElementName) && isRTFFile(mValue)) {
              // this is RTF file. customize the protocol
              String sid = RTFAttributeSetCollection.
                registerAttributeSetCollection(doc, mElement);
              // now create string with imported parameters

              setElementAttributes(parseRTF2XSLProtocol(doc, mValue, sid));
            }
            else {
              // prefix the address with the import url prefix
              StringBuffer buffer = new StringBuffer(256);
              buffer.append(ContextPool.
                            getProperty(doc, "rtf-import-url-prefix"));
              buffer.append(mValue);

              setElementAttributes(buffer.toString());
            }
          }
          else {
            setElementAttributes(mValue);
            if ("value-of".equals(mElementName)) {
              // we need to provide original value as field name
              mElement.setAttribute("xdofo:field-name", mOrigValue);
            }
          }
        }
      }
      else if (mType == 5) {
        mElement = FOTemplate.createFOElement(doc, mElementName);
        if (mAttributeName != null) {
          setElementAttributes(mValue);
        }
      }
      else if (mType == 10 ||
               mType == 14 ||
               mType == 26 ||
               mType == 27
               ) {

          if (mElementName.equals("crosstab")) {
            // create special method to construct crosstab element
            constructCrosstabElem(doc, mValue);
          } else if (mElementName.equals("collapse-bookmark")) {
            // construct bookmark
            mElement = FOTemplate.
              createXDOFOElement(doc, "collapse-bookmark");
          } else if (mElementName.equals("xdo-debug-level")) {
            // create null element
            mElement = FOTemplate.createNullElement(doc,
                            "xdo-debug-level");
            // set the debug level
            mElement.setAttribute("value", mValue);
            // get last child of the document
            Node lastNode = doc.getLastChild();
            // record the debug level as a comment
            doc.insertBefore(
              doc.createComment(mElementName + "=" + mValue),
                  lastNode);

          } 
          else if ( mElementName.equalsIgnoreCase("link-source")) {
              mElement = FOTemplate.createFOElement(doc,"basic-link");
          }
          else if (mElementName.equalsIgnoreCase("link-destination")) {
              mElement = FOTemplate.createFOElement(doc,"block");
          
          } else {
            // create corresponding XDOFO element
            mElement = FOTemplate.createXDOFOElement(doc, mElementName);
          }

          if (mAttributeName != null) {
            setElementAttributes(mValue);
            if ("add-page-total".equals(mElementName)) {
              // Remove quotes if any.
              String total = mElement.getAttribute("value");
              // append braces to indicate xdofo of the value.
              StringBuffer buffer = new StringBuffer(total.length() + 2);
              if (total.startsWith("'") && total.endsWith("'")) {
                // remove quotes
                total = total.substring(1, total.length() - 1);
              }
              // enclose value into braces.
              buffer.append("{").append(total).append("}");
              // replace value
              mElement.setAttribute("value", buffer.toString());
            }
            else if ("ext".equals(mElementName)) {
              // replace extension call with correspondent function call.
              Element xslElement = FOTemplate.createXSLElement(doc,
                                                               "value-of");
              // set value to select:
              // xdoxslt:call_extension($_XDOCTX,'<extensionName>',<select>)
              StringBuffer buffer = new StringBuffer(200);
              buffer.append("xdoxslt:").append("call_extension(").
              append("$")
              .append("_XDOCTX").append(",").
              append("\'").append(mElement.getAttribute("name")).append("\',").
              append(mElement.getAttribute("select")).append(")");
              xslElement.setAttribute("select", buffer.toString());
              mElement = xslElement;
            }
            else if ("set-variable".equals(mElementName)) {
              Element xslElement = FOTemplate.createXSLElement(doc,
                "value-of");
              StringBuffer buffer = new StringBuffer(100);
              buffer.append("xdoxslt:").append("set_variable(").
              append("$")
              .append("_XDOCTX").append(",").
              append("\'").append(mElement.getAttribute("name")).append("\',").
              append(mElement.getAttribute("value")).append(")");
              xslElement.setAttribute("select", buffer.toString());
              mElement = xslElement;
            }
            else if ("get-variable".equals(mElementName)) {
              Element xslElement = FOTemplate.createXSLElement(doc,
                "value-of");
              StringBuffer buffer = new StringBuffer(100);
              buffer.append("xdoxslt:").append("get_variable(").
              append("$")
              .append("_XDOCTX").append(",").
              append("\'").append(mElement.getAttribute("name")).
              append("\')");
              xslElement.setAttribute("select", buffer.toString());
              mElement = xslElement;
            }
          }
          
          if (mContextString.length() > 0) {
            // set context to this element 
            mElement.setAttribute("xdofo:ctx2",
                                mContextString);
          }
      }
      // dress up this element.
      dressUp(doc, mElement);
    }

    // store this into referencing pool, so other functions
    // can access this token.
    if (mElement != null) {
      Hashtable table = (Hashtable)ContextPool.getContext(doc,
        42);
      table.put(mElement, this);
    }

    return mElement;
  }

  // This is used when Crosstab tag is used to parse crosstab parameters
  // so as to create the crosstab for future use

  protected void constructCrosstabElem(XMLDocument doc, String mValue) {
    // check if we have multiple attributes values

    if ( (mValue.indexOf("\u0001") >= 0)
        && (mAttributeNames.size() > 1)) {

      Hashtable ht;
      // parse value
      StringTokenizer strTok = new StringTokenizer(mValue,
        "\u0001");
      ht = new Hashtable(5);
      int idx = 0; // current index
      // append values from attributeNames vector
      while ( (idx < mAttributeNames.size()) &&
             (strTok.hasMoreTokens())) {
        // next token
        String aName = strTok.nextToken();
        if ( (aName.length() > 0) && !aName.equals("\u0000")) {
          String attrName = (String) mAttributeNames.elementAt(idx);
          if (aName.startsWith("\"")) {
              aName = aName.substring(1, aName.length());
          }
          if (aName.endsWith("\"")) {
              aName = aName.substring(0, aName.length()-1);
          }
          ht.put(attrName, aName);
        }
        idx++;
       }


     String varName;

     // variable name
     varName = ht.get("name").toString();

     // create a crosstab from the above parameters
     RTFCrossTab crst = new RTFCrossTab(ht.get("root").toString(),
                                          ht.get("row").toString(),
                                          ht.get("col").toString(),
                                          ht.get("measure").toString(),
                                          ht.get("aggregate").toString());

     // construct the crosstab from the above parameters.
     crst.createCrossTab(doc);

     // finally create the element and set value
     mElement = FOTemplate.createXSLElement(doc, "variable");
     mElement.setAttribute("name", varName);

     // set crosstab flag so that we will get that the variable is a crosstab
     mElement.setAttribute("crosstab", "true");

     // obtain the element containing the constructed crosstab
     Element crsttab = crst.createCrossTab(doc);

     // append the crosstab fragment
     mElement.appendChild(crsttab);
   }

}

  /**
   * Parse value and set its parts to the dedicated attributes. The "_text"
   * attribute is added as text content.
   *
   * @param value - values to set, separated by parameter separator
   */
  protected void setElementAttributes(String value) {
    // now value will be used as value or attributes. Nine times out ten this
    // is going to be just single value.
    if ( (value.indexOf("\u0001") >= 0)
        && (mAttributeNames.size() > 1)) {
      StringTokenizer strTok = new StringTokenizer(value,
        "\u0001");
      int idx = 0; // current index
      // append values from attributeNames vector
      while ( (idx < mAttributeNames.size()) &&
             (strTok.hasMoreTokens())
             ) {
        // next token
        String aName = strTok.nextToken();
        if ( (aName.length() > 0) && !aName.equals("\u0000")) {
          String attrName = (String) mAttributeNames.elementAt(idx);
          if ("_text".equals(attrName)) {
            // this is text
            mElement.appendChild(mElement.getOwnerDocument().
                                 createTextNode(aName));
          }
          else {
            if (aName.length() > 0) {
              mElement.setAttribute(attrName, aName);
            }
            // support for PDF named destination link in RTF
            if (mElementName.equalsIgnoreCase("link-source") && attrName.equalsIgnoreCase("value")) {
                XMLDocument doc = (XMLDocument)mElement.getOwnerDocument();
                Element e1 = FOTemplate.createFOElement(doc,"inline");
                e1.setAttribute("text-decoration","underline");
                e1.setAttribute("color","#0000ff");
                Element e2 = FOTemplate.createXSLElement(doc,"value-of");
                e2.setAttribute("select",aName);
                e1.appendChild(e2);
                mElement.appendChild(e1);
            }
          }
        }
        idx++;
      }
    }
    else if ( (mAttributeName.length() > 0) && (value.length() > 0)) {
      // simply set one value
      mElement.setAttribute(mAttributeName, value);
    }
  }

  /**
   * Check if the address points to an RTF file.
   */
  protected static final boolean isRTFFile(String address) {
    int len = address.length();
    if (len > 4) {
      String ext = address.substring(len - 4, len);
      if (".rtf".equalsIgnoreCase(ext)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Parse address and extract transformation parameters and attributes.
   */
  protected static final String parseRTF2XSLProtocol(XMLDocument doc,
                                                     String address,
                                                     String sid) {
    int len = address.length();
    StringBuffer buffer = new StringBuffer(len + 10);
    buffer.append("rtf2xsl");
    buffer.append("://");

    int cIdx = address.indexOf(":");
    if (cIdx>0) {
      buffer.append(address.substring(0, cIdx)).append("_").
        append(address.substring(cIdx+1, len));
    }

    buffer.append("?").
      append("sid").
        append("=").append(sid);

    // now append processing attributes
    Hashtable table = (Hashtable)ContextPool.getContext(doc,
      7);
    String checkBoxProp = ContextPool.getProperty(doc, "rtf-checkbox-glyph");

    buffer.append("&").
      append("eaf").
        append("=").
          append(table.get("rtf-extract-attribute-sets"));

    if (checkBoxProp != null) {
      buffer.append("&").
        append("rtf-checkbox-glyph").
          append("=").
            append(checkBoxProp);
    }

    return buffer.toString();
  }

  /**
   * Fill in missing context elements and parameters.
   */
  protected static final void dressUp(XMLDocument doc, Element element) {
    if (element != null) {
      String name = element.getTagName();
      // now add missing parameters and variables if list
      // is supplied.
      if ("xsl:call-template".equals(name) || "xsl:apply-templates".equals(name)) {
        // add missing parameters
        for (int i = 0; i < VARIABLE_NAMES.length; i++) {
          element.appendChild(FOTemplate.createXSLWithParamElement(
            doc, VARIABLE_NAMES[i], "$" + VARIABLE_NAMES[i]));
        }
      }
      else if ("xsl:template".equals(name)) {
        // add missing parameters
        for (int i = 0; i < VARIABLE_NAMES.length; i++) {
          element.appendChild(FOTemplate.createXSLParamElement(
            doc, VARIABLE_NAMES[i]));
        }
      }
    }
  }

  /**
   * Setter for tokens.
   */
  protected static final void setTokenAttributes(RTFTextToken token,
                                                 String leaf) {
    Object obj = ATTRIBUTE_MAP.get(leaf);
    if (obj == null) {
      token.setAttributeName(null);
    }
    // only single attribute
    else if (obj instanceof String) {
      token.setAttributeName((String)obj);
    }
    else {
      String[] names = (String[])obj;
      Vector vect = token.getAttributeNames();
      token.setAttributeName(names[0]);
      for (int i = 1; i < names.length; i++) {
        vect.addElement(names[i]);
      }
    }
  }

  /**
   * Get element (or document fragment) constructed from given XL function.
   */
  public Element getXLElement(XMLDocument doc, String variableName) {
    if (mElement == null) {
      synchronized (mXFC) {
        mXFC.setXMLDocument(doc);
        // receive correspondent fragment and use it as element
        mElement = mXFC.parse(RTFFixUp.decodeUnicodeString(mElementName.replace('\u0145','\'').replace('\u0146','\'').replace('`','\'')), variableName,
                              "_XLRSLT");
      }
    }
    return mElement;
  }

  /**
   * Get element (or document fragment) constructed from given XL function call:
   * <call-template name="X"/>
   */
  protected Element getXLCallElement(XMLDocument doc, String variableName) {
    if (mCallElement == null) {
      mCallElement = FOTemplate.createXSLElement(doc,
                                                 "call-template");
      // name of the template
      mCallElement.setAttribute("name", variableName);
    }
    return mCallElement;
  }

  /**
   * Get element (or document fragment) constructed from given XL function call:
   * <value-of select="_XLRSLT"/>
   */
  public Element getXLValueElement(XMLDocument doc, String variableName) {
    Element element = FOTemplate.createXSLElement(doc,
                                                  "value-of");
    // name of the variable
    element.setAttribute("select",
                         new StringBuffer(50).append("xdoxslt:").append(
               "get_variable").append("($")
                         // variable context name
                         .append("_XDOCTX").
                         // name of the variable
                         append(", '").append("_XLRSLT").
                         append("')").toString());
    return element;
  }

  /**
   * Get element (or document fragment) constructed from given SQL function.
   */
  public Element getSQLElement(XMLDocument doc, String variableName) {
    if (mElement == null) {
      synchronized (mSFC) {
        mSFC.setXMLDocument(doc);
        // receive correspondent fragment and use it as element
        mElement = mSFC.parse(RTFFixUp.decodeUnicodeString(mElementName.replace('\u0145','\'').replace('\u0146','\'').replace('`','\'')), variableName,
                              -1, null,
                              "_FXRSLT");
      }
    }
    return mElement;
  }

  /**
   * Get element (or document fragment) constructed from given FX function call:
   * <call-template name="X"/>
   */
  protected Element getSQLCallElement(XMLDocument doc, String variableName) {
    if (mCallElement == null) {
      mCallElement = FOTemplate.createXSLElement(doc,
                                                 "call-template");
      // name of the template
      mCallElement.setAttribute("name", variableName);
    }
    return mCallElement;
  }

  /**
   * Get element (or document fragment) constructed from given FX function call:
   * <value-of select="_FXRSLT"/>
   */
  public Element getSQLValueElement(XMLDocument doc, String variableName) {
    Element element = FOTemplate.createXSLElement(doc,
                                                  "value-of");
    // name of the variable
    element.setAttribute("select",
                         new StringBuffer(50).append("xdoxslt:").append(
               "get_variable").append("($")
                         // variable context name
                         .append("_XDOCTX").
                         // name of the variable
                         append(", '").append("_FXRSLT").
                         append("')").toString());
    return element;
  }

  /**
   * Printable version to be used for debugging and testing.
   *
   *@return printable version
   */
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer(mValue.length() + 30);
    buffer.append((mType == 0) ? "string" : "holder").append("(").
      append((mElement != null) ? mElement.getTagName() : mElementName).
        append("[").append(String.valueOf(mType)).append("] ")
      .append(mAttributeName).append("=").append(mValue).append(")");
    return buffer.toString();
  }

}
