/*
 * DOM document built on the parser's XMLDocument that carries a model state manager, a user object
 * and a nesting level for the model. Visitors reach it through accept, which casts to the nested
 * Visitor interface. A static map from DOM node-type codes to their constant names backs
 * getNodeTypeName. createNodeFromType uses that name to warn when asked for a type other than
 * element, attribute, text, comment or document fragment, and the superclass still creates the
 * node in every case.
 */
package oracle.xdo.template.online.model.shared;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.util.XDONodeInterface;
import oracle.xdo.template.online.model.util.XDOVisitor;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XDODocument extends XMLDocument implements XDONodeInterface
{
  public interface Visitor
  {
    public void visit(Document document);
  }


  protected static Logger sLog =
    XDOLoggerManager.getLogger("oracle.xdo.template.online.model.shared");

  private Object mObj;

  /**
   * Package-visible, starts at 0 and is what getNodeLevel reports.
   */
  int mLevel = 0;


  @Override
  public int getNodeLevel()
  {
    return mLevel;
  }


  @Override
  public Object getUserObject()
  {
    return mObj;
  }


  @Override
  public void setUserObject(Object obj)
  {
    mObj = obj;
  }


  @Override
  public void accept(XDOVisitor aVistor)
  {
    accept((Visitor) aVistor);
  }


  public void accept(Visitor vistor)
  {
    vistor.visit(this);
  }

  IModelStateManager mMdl;


  public IModelStateManager getModelStateManager()
  {
    return mMdl;
  }


  public XDODocument(IModelStateManager aMdl)
  {
    super();
    mMdl = aMdl;

    // Fills the shared static map that getNodeTypeName reads.
    initNodeTypeMap();
  }

  private static Map sNodeTypeMap = new HashMap();


  private static void initNodeTypeMap()
  {
    sNodeTypeMap.put(new Short(Node.ELEMENT_NODE), "ELEMENT_NODE");
    sNodeTypeMap.put(new Short(Node.ATTRIBUTE_NODE), "ATTRIBUTE_NODE");
    sNodeTypeMap.put(new Short(Node.TEXT_NODE), "TEXT_NODE");
    sNodeTypeMap.put(new Short(Node.CDATA_SECTION_NODE), "CDATA_SECTION_NODE");
    sNodeTypeMap.put(new Short(Node.ENTITY_REFERENCE_NODE), "ENTITY_REFERENCE_NODE");
    sNodeTypeMap.put(new Short(Node.ENTITY_NODE), "ENTITY_NODE");
    sNodeTypeMap.put(new Short(Node.PROCESSING_INSTRUCTION_NODE), "PROCESSING_INSTRUCTION_NODE");
    sNodeTypeMap.put(new Short(Node.COMMENT_NODE), "COMMENT_NODE");
    sNodeTypeMap.put(new Short(Node.DOCUMENT_NODE), "DOCUMENT_NODE");
    sNodeTypeMap.put(new Short(Node.DOCUMENT_TYPE_NODE), "DOCUMENT_TYPE_NODE");
    sNodeTypeMap.put(new Short(Node.DOCUMENT_FRAGMENT_NODE), "DOCUMENT_FRAGMENT_NODE");
    sNodeTypeMap.put(new Short(Node.NOTATION_NODE), "NOTATION_NODE");
    sNodeTypeMap.put(new Short(Node.NOTATION_NODE), "NOTATION_NODE");
  }


  public static String getNodeTypeName(short aNodeType)
  {
    String tyName = (String) sNodeTypeMap.get(new Short(aNodeType));
    // A code with no entry returns null after the warning, so callers must handle a null name.
    if (tyName == null || tyName.length() == 0)
      sLog.warning("Unsupported node type: " + aNodeType);
    return tyName;
  }


  @Override
  public XMLNode createNodeFromType(short type, String namespace, String qname)
  {
    switch (type) {
      case Node.ELEMENT_NODE:
      case Node.ATTRIBUTE_NODE:
      case Node.TEXT_NODE:
      case Node.COMMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
        return super.createNodeFromType(type, namespace, qname);
      default:
        // Unlisted types fall through to the same superclass call below, so the warning is the
        // only difference.
        sLog.warning("Unexpected node type: " + getNodeTypeName(type));
    }
    ;
    return super.createNodeFromType(type, namespace, qname);
  }
}
