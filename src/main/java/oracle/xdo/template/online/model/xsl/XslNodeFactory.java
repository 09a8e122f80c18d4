/*
 * Builds elements in the XSL Transform namespace, prefixed "xsl:", all owned by the document taken
 * from the model state manager. setModelStateManager must run first, because it caches that
 * document in mXslfoDoc and every create method builds against it. createElement is the core. It
 * looks the local name up through getType and returns a plain XDOElement for unknown names.
 * Otherwise it picks a typed XslNode subclass by the type's sequence id. The convenience builders
 * call createElement and then set attributes such as name, select or test, or append a child.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.api.INodeFactory;
import oracle.xdo.template.online.model.api.XSLFOConstants;
import oracle.xdo.template.online.model.api.Xsl;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.IResultNodeFactory;
import oracle.xdo.template.online.model.util.XDOModelStateManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XSL Node factory. Generates xsl elements in the XSL Transform namespace
 * on the document of the model state manager.
 * Known xsl elements are looked up in the enumerator &lt;Xsl.Type&gt;.
 * 
 */
public class XslNodeFactory 
  implements Xsl, IResultNodeFactory, XSLFOConstants {

  /**
   * Set only through setModelStateManager; getModelStateManager casts it to XDOModelStateManager,
   * so any other IModelStateManager implementation makes that getter throw ClassCastException.
   */
  IModelStateManager mMdl;
  /**
   * Null until setModelStateManager runs; every element this factory creates is built against this
   * document.
   */
  XDODocument mXslfoDoc;
  
  public XslNodeFactory() {
    super();
  }

  /**
   * Call before any create method, since the document cached here is what they build on; a null
   * mdl throws NullPointerException here.
   */
  public void setModelStateManager(IModelStateManager mdl) {
    mMdl = mdl;
    mXslfoDoc = mMdl.getXslfoDocumentNode();
  }

  public XDOModelStateManager getModelStateManager() {
    return (XDOModelStateManager)mMdl;
  }

  public XDODocument getDocumentNode() {
    return mXslfoDoc;
  }

  /**
   * Gives the same result as createVariableWithNameAndSelect: an xsl:variable with name and select
   * attributes.
   */
  public XDOElement createAttributedVariable(String name, String value) {
      XDOElement elem = createElement ("variable");
      elem.setAttribute ("name", name);
      elem.setAttribute ("select", value);
      
      return elem;
  }

  /**
   * Returns null for a name with no entry in mMap, which createElement treats as an unknown
   * element; the cast assumes every mapped value is a Type.
   */
  public Type getType(String elemName) {
    return (Type)mMap.get(elemName);
  }

  /**
   * Passes the element through unchanged and only logs; a null draws a warning but no exception.
   */
  private XDOElement getElement(XDOElement elem) {
    if (elem == null) {
      sLog.warning("Constructing Xsl-fo element failed!");
    } else {
      sLog.finer("Xsl-fo element name: "+elem.getNodeName());
    }
    return elem;
  }

  /**
   * Fallback for names without a Type, so "foo" becomes a plain XDOElement named xsl:foo in the
   * XSLT namespace.
   */
  protected XDOElement createDefaultElement (String name) {
    return new XDOElement(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name);
  }

  /**
   * A known Type whose sequence id matches no case reaches the default branch, prints to stderr
   * and returns null. The convenience builders below would then throw NullPointerException when
   * setting attributes.
   */
  public XDOElement createElement(String name) {
    XDOElement elem = null;

    Xsl.Type tp = getType(name);
    if (tp == null)
    { return createDefaultElement(name); }

    // dispatch on the sequence id of the xsl element type
    switch (tp.getSeqId()) {

      case INodeFactory.STYLESHEET                  :
        XDOElement xslRoot = new XslStylesheet(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name);
        return getElement(xslRoot);
      case INodeFactory.TEMPLATE                    :
        return getElement(new XslTemplate(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      case INodeFactory.PARAM                       :
        return getElement(new XslParam(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      case INodeFactory.VARIABLE                    :
        return getElement(new XslVariable(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      case INodeFactory.FOR_EACH                    :
        return getElement(new XslForEach(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      case INodeFactory.FOR_EACH_GROUP              :
        return getElement(new XslForEachGroup(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      case INodeFactory.VALUE_OF                    :
        return getElement(new XslValueOf(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      case INodeFactory.SORT                        :
        return getElement(new XslSort(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      case INodeFactory.IF                        :
        return getElement(new XslIf(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      // Builds an XslIf as well, so callers cannot distinguish this type from IF by class.
      case INodeFactory.OUTPUT                          :
        return getElement(new XslIf(mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:"+name));
      default : System.err.println("Unsupported operation for "+name);
    }
  
    return elem;
  }
  
  /**
   * The disable-output-escaping attribute is written only when the flag is true; otherwise it is
   * absent rather than set to "no".
   */
  public XDOElement createValueOfElement(String selectPath, boolean disableOuputEscaping) {
      XDOElement valueOf = createElement("value-of");  
      valueOf.setAttribute("select", selectPath);
      if (disableOuputEscaping) 
      {
          valueOf.setAttribute("disable-output-escaping", "yes");
      }
      
      return valueOf;
  }
  
  /**
   * The given child becomes the first and only child of the new if element, after its test
   * attribute is set.
   */
  public XDOElement createIfElementWithTestAndChild(String testCondition, Element child) {
      XDOElement ifElem = createElement("if");
      ifElem.setAttribute("test", testCondition);
      ifElem.appendChild(child);
      return ifElem;
  }
  
  public XDOElement createElementWithSelect(String elemName, String pathName) { 
      XDOElement elem = createElement(elemName);
      elem.setAttribute("select", pathName);
      return elem;
  }
  
  public XDOElement createVariableWithNameAndSelect(String name, String pathName) { 
      XDOElement elem = createElement("variable");
      elem.setAttribute("name", name);
      elem.setAttribute("select", pathName);
      return elem;
  }
  
  /**
   * The text node is always created, but it is attached only when childText is not null. A null
   * childText therefore yields a param carrying just its name attribute.
   */
  public XDOElement createParamElement(String attrVal, String childText) {
      XDOElement param = createElement("param");
      param.setAttribute("name", attrVal);
      mXslfoDoc.adoptNode(param);
      
      Node node = mXslfoDoc.createTextNode(childText);
      mXslfoDoc.adoptNode(node);
      
      if (childText!=null)
      {
          param.appendChild(node);
      }
      
      return param;
  }
}
