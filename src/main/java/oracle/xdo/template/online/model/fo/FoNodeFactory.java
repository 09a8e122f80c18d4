/*
 * Builds FO element objects by name for the XSL-FO document held by a model state manager.
 * setModelStateManager must run first, because it caches that manager's XSL-FO document, which
 * every created element is bound to. createElement looks the name up in Fo.mMap to get a Type,
 * switches on its sequence id, constructs the matching FoNode subclass with a namespace and
 * prefixed name, and passes it through a logging step. createElementWithChildText builds on
 * createElement to add one text child.
 */
package oracle.xdo.template.online.model.fo;

import oracle.xdo.template.online.model.api.Fo;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.api.INodeFactory;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.IResultNodeFactory;

import org.w3c.dom.Node;

public class FoNodeFactory implements IResultNodeFactory, Fo
{

    /**
     * Set only by setModelStateManager, which also reads mXslfoDoc from it.
     */
    IModelStateManager mMdl;
    /**
     * Owner document for every element this factory builds; it stays null until
     * setModelStateManager runs, so elements created earlier get a null document.
     */
    XDODocument mXslfoDoc;

    public XDODocument getDocumentNode()
    {
        return mXslfoDoc;
    }

    public void setModelStateManager(IModelStateManager mdl)
    {
        mMdl = mdl;
        mXslfoDoc = mMdl.getXslfoDocumentNode();
    }

    public IModelStateManager getModelStateManager()
    {
        return mMdl;
    }

    public Type getType(String elemName)
    {
        // Gives null when elemName is not a key in Fo.mMap; the cast expects every map value to be
        // a Type.
        return (Type)Fo.mMap.get(elemName);
    }

    /**
     * Logs the element's qualified name at finer level and returns the element unchanged, so each
     * case below can wrap a constructor in one expression.
     */
    private XDOElement getElement(XDOElement elem)
    {
        if(elem == null)
        {
            sLog.warning("Constructing FO element failed!");
        }
        else
        {
            sLog.finer("FO element name: "+elem.getNodeName());
        }
        return elem;
    }

    /**
     * elemName is the unprefixed name: an element whose name resolves to BLOCK from "x" is built
     * as FoBlock named "fo:x" in the XSL-FO namespace.
     */
    public XDOElement createElement(String elemName)
    {
         Type tp = getType(elemName);

         // dispatch on the sequence id registered for the element name
         switch(tp.getSeqId())
         {
            case INodeFactory.ROOT            :                return getElement(new FoRoot(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.LAYOUT_MASTER_SET             :  return getElement(new FoLayoutMasterSet(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.SIMPLE_PAGE_MASTER:              return getElement(new FoSimplePageMaster(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.REGION_BEFORE                 :  return getElement(new FoRegionBefore(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.REGION_BODY                   :  return getElement(new FoRegionBody(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.REGION_AFTER                  :  return getElement(new FoRegionAfter(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.PAGE_SEQUENCE                 :  return getElement(new FoPageSequence(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.TITLE        :                   return getElement(new FoTitle(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.STATIC_CONTENT              :    return getElement(new FoStaticContent(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.FLOW                         :   return getElement(new FoFlow(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));            
            case INodeFactory.BLOCK                        :   return getElement(new FoBlock(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.INLINE                       :   return getElement(new FoInline(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));            
            case INodeFactory.TABLE                         :        return getElement(new FoTable(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.TABLE_HEADER                   :          return getElement(new FoTableHeader(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.TABLE_BODY                      :       return getElement(new FoTableBody(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.TABLE_FOOTER                  :                   return getElement(new FoTableFooter(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.TABLE_COLUMN                   :                 return getElement(new FoTableColumn(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.TABLE_ROW                      :                  return getElement(new FoTableRow(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.TABLE_CELL                     :                       return getElement(new FoTableCell(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName)); 
            case INodeFactory.INSTREAM_FOREIGN_OBJECT: return getElement(new FoInstreamForeignObject(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            case INodeFactory.EXTERNAL_GRAPHIC       : return getElement(new FoExternalGraphic(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:"+elemName));
            // The one case outside the XSL-FO namespace: it uses the extensions namespace and the
            // "xdofo:" prefix instead of "fo:".
            case INodeFactory.TABLE_HORIZ_BREAK         :     
            return getElement(new XDOFoTableHorizontalBreak(mXslfoDoc, "http://xmlns.oracle.com/oxp/fo/extensions", "xdofo:"+elemName));
            // Sequence ids with no case print to standard error and fall through to return null,
            // so callers must check the result.
            default:
            System.err.println("Unsupported operation for "+elemName);
         }

        return null;

    }
    
    /**Creates a FO element with a String nested inside it 
     */
    public XDOElement createElementWithChildText(String elemName, String childText)
    {
        // createElement may return null here.
        XDOElement elem = createElement(elemName);
        // Both the element and the text node are adopted into mXslfoDoc before appendChild joins
        // them, since DOM rejects appending a node owned by another document.
        mXslfoDoc.adoptNode(elem);
        Node node = mXslfoDoc.createTextNode(childText);
        mXslfoDoc.adoptNode(node);
        // A null childText leaves the element empty; the text node is still created and adopted
        // first but never attached.
        if(childText != null) elem.appendChild(node);        
        return elem;
    }

}
