/*
 * Static helpers that build XSLT elements inside an Oracle XML DOM document. Each appendX method
 * calls appendElement with an instruction name and at most one attribute; appendElement creates
 * the element through createXSLElement, attaches it to the given parent and returns it, so callers
 * can nest further children under it. appendNodeList moves nodes that are already built under a
 * parent.
 */
package oracle.apps.xdo.xbrl.xsl;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XSLFunction implements XSLConstants {
  /**
   * RCS ID string
   */
  public static final String RCS_ID =
    "$Header$";

  /**
   * RCS ID recorded flag
   */
  public static final boolean RCS_ID_RECORDED = 
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl.xsl");

  public static final Element appendTemplate(XMLDocument xslDoc, Element parent, String name) {
    return XSLFunction.appendElement(xslDoc, parent, TEMPLATE, ATTR_NAME, name);
  }

  public static final Element appendParam(XMLDocument xslDoc, Element parent, String name) {
    return XSLFunction.appendElement(xslDoc, parent, PARAM, ATTR_NAME, name);
  }

  public static final Element appendVariable(XMLDocument xslDoc, Element parent, String name) {
    return XSLFunction.appendElement(xslDoc, parent, VARIABLE, ATTR_NAME, name);
  }

  public static final Element appendVariable(XMLDocument xslDoc, Element parent, String name, String select) {
    Element variable = appendVariable(xslDoc, parent, name);
    variable.setAttribute(ATTR_SELECT, select);
    return variable;
  }

  public static final Element appendCall(XMLDocument xslDoc, Element parent, String name) {
    return XSLFunction.appendElement(xslDoc, parent, CALLTEMPLATE, ATTR_NAME, name);
  }

  public static final Element appendValueOf(XMLDocument xslDoc, Element parent, String select) {
    return XSLFunction.appendElement(xslDoc, parent, VALUEOF, ATTR_SELECT, select);
  }

  /**
   * A String select becomes the select attribute; any other object is cast to Node and appended as
   * content, so an object that is neither a String nor a Node throws ClassCastException.
   */
  public static final Element appendWithParam(XMLDocument xslDoc, Element parent, String name, Object select) {
    Element withParam = XSLFunction.appendElement(xslDoc, parent, WITHPARAM, ATTR_NAME, name);
    if (select instanceof String) {
      withParam.setAttribute(ATTR_SELECT, (String)select);
    } else {
      withParam.appendChild((Node)select);
    }
    return withParam;
  }

  /**
   * Passing null for both name and value makes appendElement skip the attribute, which gives a
   * bare xsl:choose.
   */
  public static final Element appendChoose(XMLDocument xslDoc, Element parent) {
    return XSLFunction.appendElement(xslDoc, parent, CHOOSE, null, null);
  }

  public static final Element appendWhen(XMLDocument xslDoc, Element parent, String test) {
    return XSLFunction.appendElement(xslDoc, parent, WHEN, ATTR_TEST, test);
  }

  public static final Element appendIf(XMLDocument xslDoc, Element parent, String test)
  {
    return appendElement(xslDoc, parent, IF, ATTR_TEST, test);
  }

  public static final Element appendOtherwise(XMLDocument xslDoc, Element parent) {
    return XSLFunction.appendElement(xslDoc, parent, OTHERWISE, null, null);
  }

  public static final Element appendElement(XMLDocument xslDoc, Element parent, String tag, String name, String value) {
    Element element = createXSLElement(xslDoc, tag);
    // With a null parent the element is still created but left detached, for the caller to attach
    // later.
    if (parent != null) parent.appendChild(element);
    if ((name != null) && (value!= null)) {
      element.setAttribute(name, value);
    }
    return element;
  }

  public static final Element createXSLElement(XMLDocument xslDoc, String tag) {
    // The qualified name is built by plain string concatenation; for example tag "if" gives
    // "xsl:if", and the new element belongs to xslDoc.
    return xslDoc.createElement(XSL_PREFIX_C + tag);

  }

  public static final Element appendNodeList(NodeList list, Element parent) {
    // The length is read once, before anything moves: with 3 nodes the list shrinks 3, 2, 1, 0,
    // whereas a loop that re-read getLength would stop after moving 2.
    int nLen = list.getLength();
    // Always takes the first item: appending moves it out of a live list
    for (int i = 0; i < nLen; i ++) {
      // Because of this cast, a non-element node in the list, such as a text node, throws
      // ClassCastException.
      parent.appendChild((Element)list.item(0));
    }
    return parent;
  }
}
