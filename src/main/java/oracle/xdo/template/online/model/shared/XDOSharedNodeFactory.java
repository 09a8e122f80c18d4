/*
 * Builds the shared result elements, each owned by the document that the model state manager
 * returns from getXslfoDocumentNode. setModelStateManager must run before any create call, because
 * it caches that document. createElement maps the element name to a type through the inherited
 * mMap and switches on the type's sequence id to pick one of six element subclasses.
 * createElementWithChildText wraps that call and adds an optional text child.
 */
package oracle.xdo.template.online.model.shared;

import oracle.xdo.template.online.model.api.Elem;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.api.INodeFactory;
import oracle.xdo.template.online.model.util.IResultNodeFactory;

import org.w3c.dom.Node;

public class XDOSharedNodeFactory implements Elem, IResultNodeFactory
{
  IModelStateManager mMdl;
  XDODocument mXslfoDoc;


  @Override
  public void setModelStateManager(IModelStateManager aMdl)
  {
    mMdl = aMdl;
    mXslfoDoc = mMdl.getXslfoDocumentNode();
  }


  @Override
  public IModelStateManager getModelStateManager()
  {
    return mMdl;
  }


  @Override
  public XDODocument getDocumentNode()
  {
    return mXslfoDoc;
  }


  @Override
  public Type getType(String elemName)
  {
    return (Type) mMap.get(elemName);
  }


  private XDOElement getElement(XDOElement elem)
  {
    if (elem == null)
      sLog.warning("Constructing shared element failed!");
    else
      sLog.finer("Shared element name: " + elem.getNodeName());
    return elem;
  }


  @Override
  public XDOElement createElement(String name)
  {
    // The name must have an entry in the map, because a null type fails on getSeqId.
    Elem.Type tp = getType(name);
    int seqId = tp.getSeqId();

    switch (seqId) {

      case INodeFactory.COL_LABELS:
        return getElement(new XDOColLabels(mXslfoDoc, null, name));

      case INodeFactory.ROW_LABELS:
        return getElement(new XDORowLabels(mXslfoDoc, null, name));

      case INodeFactory.DATA_VALUES:
        return getElement(new XDODataValues(mXslfoDoc, null, name));

      case INodeFactory.ROW_DATA:
        return getElement(new XDORowData(mXslfoDoc, null, name));

      case INodeFactory.DATA_LABEL:
        return getElement(new XDODataLabel(mXslfoDoc, null, name));

      case INodeFactory.DATA_CELL:
        return getElement(new XDODataCell(mXslfoDoc, null, name));

      default:
        // A known name whose sequence id is not one of the six shared kinds returns null after a
        // severe log entry.
        sLog.severe("Node " + name + " is not a shared result node.");
        return null;
    }
  }


  public XDOElement createElementWithChildText(String elemName, String childText)
  {
    XDOElement elem = this.createElement(elemName);
    mXslfoDoc.adoptNode(elem);
    Node textNode = mXslfoDoc.createTextNode(childText);
    mXslfoDoc.adoptNode(textNode);

    // A text node is created even for null text, but it is attached only when the text is
    // non-null.
    if (childText != null)
      elem.appendChild(textNode);

    return elem;
  }

}
