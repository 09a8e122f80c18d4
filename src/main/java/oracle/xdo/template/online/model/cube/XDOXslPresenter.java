/*
 * Builds an XSLT stylesheet as a DOM tree that turns cube or table data into HTML or XSL-FO
 * output. The constructor picks the target document, either the modeler's own document or a fresh
 * xsl:stylesheet, and binds an XslTemplateFactory to it, so that every element created through the
 * wrappers belongs to that document and can be appended to mXslRoot. Subclasses supply
 * createDataCell, and the class type is tested at run time to switch between attribute-based
 * output and FO-element output. The generated row template calls named templates such as
 * "cellFormatting", "applyDecoration" and "evalExpr", which the same stylesheet has to define for
 * a transform to succeed.
 */
package oracle.xdo.template.online.model.cube;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.api.XSLFOConstants;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Shared base for presenters that emit XSLT; a concrete subclass must implement createDataCell,
 * and its exact type selects branches in makeApplyDecorationTemplate and makeDataRowTemplate.
 */
public abstract class
XDOXslPresenter
  implements XSLFOConstants
{
  /**
   * Output-kind token compared by reference (see the == HTML test in makeDataRowTemplate), so only
   * the four shared constants below should be passed in; toString returns the label given at
   * construction.
   */
  public static final class XslContextType
  {
    private String mCtx;

    public XslContextType(String ctxType)
    {
      mCtx = ctxType;
    }

    @Override
    public String toString()
    {
      return mCtx;
    }
  }

  /**
   * Singleton context values; a new XslContextType with the same label would not compare equal to
   * these.
   */
  public static final XslContextType HTML = new XslContextType("HTML");
  public static final XslContextType XML_DATA = new XslContextType("XML_DATA");
  public static final XslContextType XSL_FO = new XslContextType("XSL-FO");
  public static final XslContextType XSL_MODEL = new XslContextType("XSL-MODEL");

  protected XslTemplateFactory mXslTemplateFactory = null;
  protected XDOXslModeler mModeler = null;
  protected XslModelContext mModelContext = null;
  protected TagDef.ModelContextType mModelType = null;
  protected XslContextType mXslContext = null;
  protected XMLDocument mXslDoc = null;
  protected Element mXslRoot = null;
  protected int mNumRowLevels = 0;
  protected int mNumColLevels = 0;
  protected int mNumMeasures = 0;

  /**
   * Tag and attribute names are plain non-final fields, so a subclass that assigns other values
   * changes the markup produced; for example, makeDecoratedSpan adds its underline test only when
   * mSPAN is not "span".
   */
  protected String TD = "td";
  protected String TR = "tr";
  protected String mDIV = "div";

  protected String mHREF_TAG = "a";
  protected String mHREF_ATTR = "href";
  protected String mSPAN = "span";
  protected String mTEXT_STYLE = "style";
  /**
   * Used by makeDecoratedSpan wrapped in single quotes, so as an XPath expression it reads as a
   * string literal rather than a path into $cls.
   */
  protected String mTEXT_DECOR = "$cls/text-decoration/text()";

  /**
   * The modeler must be non-null and must return a non-null model context, or the first lines
   * throw NullPointerException.
   */
  protected XDOXslPresenter(XDOXslModeler modeler, XslContextType xslContext)
  {
    mModeler = modeler;
    mModelContext = modeler.getModelContext();
    mXslContext = xslContext;
    mModelType = mModelContext.getModelType();

    XMLDocument doc = modeler.getDocument();
    // mXslDoc is still null at this point because of its field initializer, so the branch
    // effectively depends only on whether the modeler already holds a document.
    if(mXslDoc == null &&
       doc != null)
    {
      mXslDoc = doc;
      // The reused document's first child becomes the root; if that child is not an element (for
      // instance a comment), the cast throws ClassCastException.
      mXslRoot = (XMLElement)mXslDoc.getFirstChild();
    }
    else
    {
      // With no document to reuse, a new UTF-8 document is started whose root is an XSLT 1.0
      // xsl:stylesheet element in the XSL Transform namespace.
      mXslDoc = new XMLDocument();
      mXslDoc.setEncoding("utf-8");

      mXslRoot =
        mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                "xsl:stylesheet");
      mXslRoot.setAttribute("version", "1.0");
      mXslDoc.appendChild(mXslRoot);
    }

    // Created only after mXslDoc is settled, so the factory produces nodes owned by the same
    // document the presenter appends them to.
    mXslTemplateFactory =
      new XslTemplateFactory(mXslDoc);
  }

  /**
   * The create* methods below delegate to the factory unchanged; they return detached elements
   * that the caller must append.
   */
  public Element createElement(String name)
  {
    return mXslTemplateFactory.createElement(name);
  }

  public Element createXslElement(String name)
  {
    return mXslTemplateFactory.createXslElement(name);
  }

  public Element
  createXslElement(String name,
                   String attrName, String attrVal)
  {
    return mXslTemplateFactory.createXslElement(name, 
                                                attrName, attrVal);
  }

  public Element createTemplate(String name)
  {
    return mXslTemplateFactory.createTemplate(name);
  }

  public Element createParam(String name)
  {
    return mXslTemplateFactory.createParam(name);
  }

  public Element createIf(String testCondition)
  {
    return mXslTemplateFactory.createIf(testCondition);
  }

  protected Element createWhen(String condition)
  {
    return mXslTemplateFactory.createWhen(condition);
  }

  protected Element createChoose()
  {
    return mXslTemplateFactory.createChoose();
  }

  protected Element createOtherwise()
  {
    return mXslTemplateFactory.createOtherwise();
  }

  public Element createValueOf(String sel)
  {
    return mXslTemplateFactory.createValueOf(sel);
  }

  public Element createVariable(String name, String sel)
  {
    return mXslTemplateFactory.createVariable(name, sel);
  }

  public Element createVariable(String name)
  {
    return mXslTemplateFactory.createVariable(name);
  }

  public Element createWithParam(String name, String sel)
  {
    return mXslTemplateFactory.createWithParam(name, sel);
  }

  protected Element createForEach(String sel)
  {
    return mXslTemplateFactory.createForEach(sel);
  }

  public Element createCallTemplate(String name)
  {
    return mXslTemplateFactory.createCallTemplate(name);
  }

  public Element createAttribute(String name, String val)
  {
    return mXslTemplateFactory.createAttribute(name, val);
  }

  public Element createAttribute(String name)
  {
    return mXslTemplateFactory.createAttribute(name);
  }

  /**
   * Fragments come from mXslDoc, so their children can be inserted anywhere in this stylesheet.
   */
  public XMLDocumentFragment createDocumentFragment()
  {
    return mXslDoc.createDocumentFragment();
  }

  /**
   * Generated template returns 0 when $nodeSet has fewer than two nodes or none of its nodes has a
   * v child, 1 when the first node lacks v, and -1 otherwise; for example, three nodes where only
   * the second has v yields 1.
   */
  protected Element makePositionOffsetTemplate(String name)
  {
    Element tmp = createTemplate(name);
    tmp.appendChild(createParam("nodeSet"));
    Element choose =  createChoose();
    tmp.appendChild(choose);

    Element when0 = createWhen("2 > count($nodeSet) or count($nodeSet/v)=0");
    choose.appendChild(when0);
    when0.appendChild(createValueOf("number(0)"));
    Element when1 = createWhen("count($nodeSet[1]/v)=0");
    choose.appendChild(when1);
    when1.appendChild(createValueOf("number(1)"));
    Element ot = createOtherwise();
    ot.appendChild(createValueOf("number(-1)"));
    choose.appendChild(ot);

    return tmp;
  }

  /**
   * Builds a parameter element whose default is given as text content, so the value is a literal
   * string and not an XPath expression; the qualified name carries no prefix.
   */
  protected Element
  createParamElement(String attrVal, String childText)
  {
    XMLDocument doc = mXslDoc;
    Element param =
      doc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                          "param");
    param.setAttribute("name", attrVal);
    ((XMLElement)param).addText(childText);

    return param;
  }

  /**
   * Declares top-level parameters with fixed literal defaults, followed by four top-level
   * variables whose defaults are XPath expressions; each call appends another copy to the root, so
   * it should run once per stylesheet.
   */
  protected void createGlobalParametersAndVariables()
  {
    Node encodelocale =
      createParamElement("_XDOCALENDAR",
                         "GREGORIAN");
    Node currencyLocale =
      createParamElement("_XDOLOCALE", "en-US");
    Node dstTimeZone =
      createParamElement("_XDOTIMEZONE", "GMT");

    Node dfOverride =
      createParamElement("_XDODFOVERRIDE",
                         ";");

    Node curMasks =
      createParamElement("_XDOCURMASKS", ";");

    Node chartType =
      createParamElement("_XDOCHARTTYPE",
                         "image/svg+xml");

    Node outputFormat =
      createParamElement("_XDOOUTPUTFORMAT",
                         "application/pdf");

    Node fontEmbed =
      createParamElement("_XDOSVGFONTEMBED", "true");
          
    Node xdoctx =
      createParamElement("_XDOCTX", "#");
          
    mXslRoot.appendChild(encodelocale);
    mXslRoot.appendChild(currencyLocale);
    mXslRoot.appendChild(dstTimeZone);
    mXslRoot.appendChild(dfOverride);
    mXslRoot.appendChild(curMasks);
    mXslRoot.appendChild(chartType);
    mXslRoot.appendChild(outputFormat);
    mXslRoot.appendChild(fontEmbed);
    mXslRoot.appendChild(xdoctx);
    // '' is the XPath empty-string literal, while number(1) and number(0) give numeric starting
    // values.
    mXslRoot.appendChild(createXslVariable("_XDOFOPOS", "''"));
    mXslRoot.appendChild(createXslVariable("_XDOFOPOS2", "number(1)"));
    mXslRoot.appendChild(createXslVariable("_XDOFOTOTAL", "number(1)"));
    mXslRoot.appendChild(createXslVariable("_XDOFOOSTOTAL", "number(0)"));
  }

  /**
   * Unlike createParamElement, the value goes into the select attribute and is evaluated as XPath.
   */
  protected Element
  createXslVariable(String attrVal, String select)
  {
    Element var =
      mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                              "xsl:variable");
    var.setAttribute("name", attrVal);
    var.setAttribute("select", select);

    return var;
  }

  /**
   * Every FO element carries the "fo:" prefix in the XSL Format namespace.
   */
  protected Element createFoElement(String name)
  {
    return mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Format", "fo:" + name);
  }

  /**
   * Builds a single-page-master FO skeleton inside the given template and returns the innermost
   * fo:block, which is where callers place body content.
   */
  protected Element createDefaultRootBlock(Element rootTemplate)
  {
    Element foRoot = createFoElement("root");
    rootTemplate.appendChild(foRoot);
    Element layout = createFoElement("layout-master-set");
    foRoot.appendChild(layout);
    Element simplePageMaster =
      createFoElement("simple-page-master");
    layout.appendChild(simplePageMaster);
    // Page is 11in wide by 8.5in high (landscape letter) with half-inch margins on all four sides.
    simplePageMaster.setAttribute("margin", "0.5in 0.5in 0.5in 0.5in");
    simplePageMaster.setAttribute("page-height", "8.5in");
    simplePageMaster.setAttribute("page-width", "11in");
    simplePageMaster.setAttribute("master-name", "master0");

    Element rbefore = createFoElement("region-before");
    rbefore.setAttribute("region-name", "other-header");
    rbefore.setAttribute("extent", "0.5in");

    // region-body margin-top equals the 0.5in region-before extent, so header content sits above
    // the body instead of overlapping it.
    Element rbody =  createFoElement("region-body");
    rbody.setAttribute("region-name", "region-body");
    rbody.setAttribute("margin-top", "0.5in");
    simplePageMaster.appendChild(rbefore);
    simplePageMaster.appendChild(rbody); 

    // master-reference must match the master-name "master0" above, and flow-name must match the
    // region-body region-name, or the FO processor finds no page layout or no region to flow into.
    Element pageSequence = createFoElement("page-sequence");
    pageSequence.setAttribute("master-reference", "master0");
    Element flow =  createFoElement("flow");
    flow.setAttribute("flow-name", "region-body");
    pageSequence.appendChild(flow);
    foRoot.appendChild(pageSequence);
    Element block =  createFoElement("block");
    flow.appendChild(block);

    return block;
  }

  public XMLDocument getXslDocument()
  {
    return mXslDoc;
  }

  /**
   * Generated template decorates $field: the first branch is taken when $decorator has a url child
   * and produces a link, and the other branch produces plain decorated text.
   */
  protected Element makeApplyDecorationTemplate(String name)
  {
    Element tmp = createTemplate(name);
    tmp.appendChild(createParam("cls"));
    tmp.appendChild(createParam("decorator"));
    tmp.appendChild(createParam("field"));
    tmp.appendChild(createParam("dataRow"));
    tmp.appendChild(createParam("dataCell"));
    Element choose0 = createChoose();
    tmp.appendChild(choose0);

    Element when0 = createWhen("$decorator/url");
    choose0.appendChild(when0);

    Element ot0 = createOtherwise();
    choose0.appendChild(ot0);

    // The data-cube presenter writes href and style as attributes on the element that is currently
    // open, while the other presenters wrap content in div and link elements built from the
    // tag-name fields.
    if(this instanceof XslDataCubePresenter)
    {
      when0.appendChild(createAttribute("href", "$dataCell/@href"));
      when0.appendChild(createValueOf("$field"));

      Element xslIf = createIf("$decorator/text-decoration/text()='underline'");
      ot0.appendChild(xslIf);
      xslIf.appendChild(createAttribute("style", "'text-decoration:underline'"));
      ot0.appendChild(createValueOf("$field"));
    }
    else
    {
      // "{$dataCell/@href}" is an attribute value template, so the href is read from the data cell
      // when the transform runs.
      Element a = createElement(mHREF_TAG);
      a.setAttribute(mHREF_ATTR, "{$dataCell/@href}");
      a.appendChild(makeDecoratedSpan());

      Element bl1 = createElement(mDIV);
      bl1.appendChild(createIfForStyleElement());
      bl1.appendChild(a);
      when0.appendChild(bl1);

      Element bl2 = createElement(mDIV);
      bl2.appendChild(createIfForStyleElement());
      bl2.appendChild(makeDecoratedSpan());
      ot0.appendChild(bl2);
    }

    return tmp;
  }

  /**
   * Copies $decorator/style into a style attribute only when that node exists; it is appended as
   * the first child of each div, so the attribute comes before the div's content.
   */
  private Element createIfForStyleElement()
  {
    Element ifElement = createIf("$decorator/style");
    ifElement.appendChild(createAttribute("style", "$decorator/style"));
    return ifElement;
  }

  /**
   * Returns a span containing $field; the underline test is added only when mSPAN has been changed
   * from "span", and it is true when either $decorator or $cls has text-decoration equal to
   * underline.
   */
  private Element makeDecoratedSpan()
  {
    Element span = createElement(mSPAN);
    if(!"span".equals(mSPAN))
    {
      String txtDecorTest = "/text-decoration/text()='underline'";
      //underline set on either the decorator or the cls
      Element elemIf = createIf("$decorator" + txtDecorTest +" or $cls"+txtDecorTest);

      span.appendChild(elemIf);
      elemIf.appendChild(createAttribute(mTEXT_STYLE,
                                         "'" + mTEXT_DECOR + "'"));
    }

    span.appendChild(createValueOf("$field"));
    return span;
  }


  protected Element makeSetPropertyTemplate(String refSetUri)
  {
    Element tmp = createTemplate("set-properties");

    tmp.appendChild(createParam(refSetUri));

    Element forEach = createXslElement("for-each");
    forEach.setAttribute("select",
                         "$"+refSetUri+"/property");
    forEach.appendChild(makeSelAttr("{@key}",
                                    "@value"));
    tmp.appendChild(forEach);

    return tmp;
  }

  protected Element makeSelAttr(String nameVal, String selVal)
  {
    Element attr = createXslElement("attribute");
    attr.setAttribute("name", nameVal);

    Element valOf = createXslElement("value-of");
    valOf.setAttribute("select", selVal);
    attr.appendChild(valOf);

    return attr;
  }

  /**
   * Generated template first emits the row and column span attributes from $rspan and $cspan, then
   * either a use-attribute-sets reference or one attribute per property.
   */
  protected Element
  makeSetSpannedCellPropertyTemplate(String refSetUri)
  {
    Element tmp = createTemplate("set-spanned-cell-properties");

    tmp.appendChild(createParam(refSetUri));

    tmp.appendChild(createParam("rspan"));
    tmp.appendChild(createParam("cspan"));

    tmp.appendChild(makeSelAttr("number-rows-spanned",   "$rspan"));
    tmp.appendChild(makeSelAttr("number-columns-spanned" ,"$cspan"));

    Element choose = createChoose();
    tmp.appendChild(choose);

    // When the passed node has an attrSet attribute, its value is used instead of expanding the
    // individual properties.
    String ref ="$"+refSetUri+"/@attrSet";
    Element whenDo = createWhen(ref);
    choose.appendChild(whenDo);
    whenDo.appendChild(makeSelAttr("xdofo:use-attribute-sets", ref));

    Element otherwiseDo = createOtherwise();

    Element forEach = createXslElement("for-each");
    forEach.setAttribute("select",
                         "$"+refSetUri+"/property");
    forEach.appendChild(makeSelAttr("{@key}",
                                    "@value"));
    otherwiseDo.appendChild(forEach);

    choose.appendChild(otherwiseDo);
    return tmp;
  }

  public XslTemplateFactory getFactory()
  {
    return mXslTemplateFactory;
  }


  /**
   * Delegates to the factory, which builds the cumulative-sum template.
   */
  public Element makeCumulativeSumTemplate()
  {
    return mXslTemplateFactory.makeCumulativeSumTemplate();
  }

  /**
   * Defines value0 as the raw cell node selected by select, and value as either the result of
   * calling evalExpr on value0/expr when that child exists, or otherwise the string value of
   * value0; the fixed names mean callers refer to $value0 and $value afterwards.
   */
  protected void
  appendFormulaValue(Element parent,
                     String select)
  {
    //for formula support
    parent.appendChild(createVariable("value0", select));
    //below for formula
    Element varForValue = createVariable("value");
    parent.appendChild(varForValue);

    Element valueChoose = createChoose();
    varForValue.appendChild(valueChoose);
    Element whenForExpr = createWhen("$value0/expr");
    Element callTemp = createCallTemplate("evalExpr");
    whenForExpr.appendChild(callTemp);
    callTemp.appendChild(createWithParam("exprNode", "$value0/expr"));
    valueChoose.appendChild(whenForExpr);
    Element otherwiseForExpr = createOtherwise();
    valueChoose.appendChild(otherwiseForExpr);
    otherwiseForExpr.appendChild(createValueOf("$value0"));
  }

  /**
   * Generated template loops over the decorators in $decorSet and, for each one, pairs it with the
   * cell at the same position in $srcRow; for example, the third decorator reads $srcRow/m[3].
   */
  public Element makeDataRowTemplate(String name, boolean hasGlobalCondition)
  {
    Element tmp = createTemplate(name);
    tmp.appendChild(createParam("rowIndex"));
    tmp.appendChild(createParam("decorSet"));
    tmp.appendChild(createParam("srcRow"));

    Element forEach = createForEach("$decorSet/decorator");
    tmp.appendChild(forEach);

    forEach.appendChild(createVariable("ind", "position()"));
    appendFormulaValue(forEach, "$srcRow/m[position()=$ind]");

    // $cls is the decorator's tile child, which supplies per-column styling and conditional
    // formatting.
    forEach.appendChild(createVariable("cls", "./tile"));

    Element dataCell = createDataCell();
    forEach.appendChild(dataCell);

    // Copies the source cell's href onto the data cell; this and the cellFormatting calls come
    // before any content, so any attributes they output precede the cell's children.
    Element ifTest = createIf("$value0/@href");
    dataCell.appendChild(ifTest);
    ifTest.appendChild(createAttribute("href", "$value0/@href"));

    // When there is a global condition, the decorator-set conditions are applied first and the
    // tile's own conditions after them; both start at condId 1.
    if(hasGlobalCondition)
    {
      Element callCellTmp1 = createCallTemplate("cellFormatting");
      callCellTmp1.appendChild(createWithParam("rowIndex",
                                               "$rowIndex"));
      callCellTmp1.appendChild(createWithParam("index","$ind"));
      callCellTmp1.appendChild(createWithParam("decor","."));
      callCellTmp1.appendChild(createWithParam("cellSet","$srcRow"));
      callCellTmp1.appendChild(createWithParam("condSet",
                                               "$decorSet/conditionalFormatting/disjunction"));
      callCellTmp1.appendChild(createWithParam("condId", "number(1)"));

      dataCell.appendChild(callCellTmp1);
    }

    Element callCellTmp2  = createCallTemplate("cellFormatting");
    callCellTmp2.appendChild(createWithParam("rowIndex",
                                             "$rowIndex"));
    callCellTmp2.appendChild(createWithParam("index","$ind"));
    callCellTmp2.appendChild(createWithParam("decor","."));
    callCellTmp2.appendChild(createWithParam("cellSet","$srcRow"));
    callCellTmp2.appendChild(createWithParam("condSet",
                                             "./tile/conditionalFormatting/disjunction"));
    callCellTmp2.appendChild(createWithParam("condId","number(1)"));
    dataCell.appendChild(callCellTmp2);

    //
    //below take value
    //
    Element chooseElem = createChoose();
    // The data cube's cell takes the choose directly, while the other presenters wrap it in an
    // fo:block so the cell holds block-level content.
    Element cellChild = chooseElem;
    //for non-attr fo, create FO tree here
    if(!(this instanceof XslDataCubePresenter))
    {
      //fo case, create inline block level element here
      Element block = createFoElement("block");
      block.appendChild(chooseElem);
      cellChild = block;
    }
    dataCell.appendChild(cellChild);

    // Three branches: number formatting when the decorator has formatter text and the value is
    // non-empty, date formatting when it has date-formatter text, and otherwise the raw value; a
    // formatter with an empty value falls through to the otherwise branch.
    String nonEmptyPredict = " and $value != ''";
    String whenNumberPredict =
      "count(./formatter/text())!=0" + nonEmptyPredict;
    Element whenElem = createWhen(whenNumberPredict);
    chooseElem.appendChild(whenElem);
    // HTML output uses the standard format-number function, and any other context calls the
    // xdoxslt extension, which needs a $_XDOXSLTCTX variable in scope in the stylesheet.
    String valSel =
      (mXslContext == HTML) ?
      "format-number($value, ./formatter)" :
      "xdoxslt:xdo_format_number($_XDOXSLTCTX, $value, ./formatter)";

    Element ct1 = createCallTemplate("applyDecoration");
    ct1.appendChild(createWithParam("cls", "$cls"));
    ct1.appendChild(createWithParam("decorator", "."));
    ct1.appendChild(createWithParam("field", valSel));
    ct1.appendChild(createWithParam("dataRow", "$srcRow/m"));
    ct1.appendChild(createWithParam("dataCell", "$srcRow/m[position()=$ind]"));
    whenElem.appendChild(ct1);

    String whenDatePredict = "count(./date-formatter/text())!=0" + nonEmptyPredict;
    Element whenElemDate = createWhen(whenDatePredict);
    chooseElem.appendChild(whenElemDate);
    String valSelDate = "$value";
    
    // Only the table and data-cube presenters format dates; others pass the raw $value even when a
    // date-formatter is set.
    if(this instanceof XslTablePresenter || this instanceof XslDataCubePresenter)
      valSelDate = "xdoxslt:xdo_format_date($_XDOXSLTCTX, $value, ./date-formatter)";

    Element ct11 = createCallTemplate("applyDecoration");
    ct11.appendChild(createWithParam("cls", "$cls"));
    ct11.appendChild(createWithParam("decorator", "."));
    ct11.appendChild(createWithParam("field", valSelDate));
    ct11.appendChild(createWithParam("dataRow", "$srcRow/m"));
    ct11.appendChild(createWithParam("dataCell", "$srcRow/m[position()=$ind]"));
    whenElemDate.appendChild(ct11);

    Element ct2 = createCallTemplate("applyDecoration");
    ct2.appendChild(createWithParam("cls", "$cls"));
    ct2.appendChild(createWithParam("decorator", "."));
    ct2.appendChild(createWithParam("field", "$value"));
    ct2.appendChild(createWithParam("dataRow", "$srcRow/m"));
    ct2.appendChild(createWithParam("dataCell", "$srcRow/m[position()=$ind]"));

    Element otherwiseElem = createOtherwise();
    chooseElem.appendChild(otherwiseElem);
    otherwiseElem.appendChild(ct2);

    return tmp;
  }

  /**
   * Subclasses return the cell element that receives the href, the formatting attributes and the
   * value content built above.
   */
  abstract Element createDataCell();

}
