/*
 * The three-argument constructor checks its inputs and creates the element. processProperties then
 * walks the property list, sorts each control word into a category node inherited from
 * BasicStyleProperty and lets that node write into the element through handleNode. The category
 * nodes are created once per helper and reused for every property of their category. startProcess
 * and endProcess are empty.
 */
package oracle.xdo.template.rtf.master.stylesheet;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.master.MasterTemplateException;
import oracle.xdo.template.rtf.master.util.RTF2XSLConstants;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Builds a ParagraphStyle element (with style-name, style-type and style-id
 * attributes) from the RTF control words of one paragraph style.
 **/
public class ParagraphStyleSheetHelper extends BasicStyleProperty implements StyleSheetHelper, RTF2XSLConstants
{
    public static final String  RCS_ID="$Header: xdo/src/oracle/xdo/template/rtf/master/stylesheet/ParagraphStyleSheetHelper.java /main/4 2009/06/08 17:38:21 jdoe Exp $";
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.rtf.master.stylesheet");
                                       
    protected Element   mElement;
    protected XMLDocument mDocument;

    /**
     * Leaves the document and element null, so processProperties would hand nulls to handleNode.
     * The three-argument constructor is the one that builds a usable helper.
     */
    public ParagraphStyleSheetHelper()
    {
        super();
        init();
    }

    /**
     * Checks the properties, the context and the document, in that order. Each null is logged at
     * level 5 and thrown; because the throw sits inside the try, it is logged again at level 4 and
     * rewrapped, so callers receive a MasterTemplateException that wraps another one.
     */
    public ParagraphStyleSheetHelper(Vector    properties,
                                    StyleSheetContext ctx,
                                    XMLDocument document) throws Exception
    {
        super();

        try
        {
            if ( properties == null )
            {
                Logger.log( "Error: Invalid properties passed in ParagraphStyleSheetHelper",
                            5);
                throw new MasterTemplateException("Error: Invalid properties passed in ParagraphStyleSheetHelper");
            }

            this.mRTFStyleProperties = properties;

            if ( ctx != null )
            {
                setStyleSheetContext(ctx);
            }
            else
            {
                Logger.log( "Error: invalid stylesheetcontext passed in ParagraphStyleSheetHelper",
                            5);
                throw new MasterTemplateException("Error: invalid stylesheetcontext passed in ParagraphStyleSheetHelper ");
            }

            if ( document != null )
            {
                this.mDocument = document;
                this.mElement = (Element)mDocument.createElement("ParagraphStyle");
                mElement.setAttribute("style-name", mContext.getStyleName());
                // style-type is always 11 here, whatever type the context carries; the name and id
                // come from the context.
                mElement.setAttribute("style-type", Integer.toString(11));
                mElement.setAttribute("style-id", mContext.getStyleID());
            }
            else
            {
                Logger.log( "Error: invalid styleDocument passed in ParagraphStyleSheetHelper",
                            5);
                throw new MasterTemplateException("Error: invalid styleDocument passed in ParagraphStyleSheetHelper ");
            }

            // init runs last, after the element exists, and creates the category nodes that
            // processProperties needs.
            init();
        }
        catch (Exception e)
        {
              Logger.log( " Error in calling ParagraphStyleSheetHelper",
                          4);
              throw new MasterTemplateException(e);
        }
    }


    public void startProcess()
    {
    }

    public void endProcess()
    {
    }

    public Element getXMLElement()
    {
        return mElement;
    }

    /**
     * Handles the properties in list order; a null or empty list leaves the element with only its
     * three attributes. For each RTFNode the control word and parameter become an attribute on the
     * matching category node. That node is made current and is given the document, element and
     * context through handleNode.
     */
    public void processProperties()
    {
        int index = 0;
        int size = 0;

        if ( mRTFStyleProperties != null )
        {
            size = mRTFStyleProperties.size();
        }

        RTFNode tempNode = null;

        for ( ; index<size ; index++)
        {
          tempNode = (RTFNode) this.mRTFStyleProperties.get(index);
              String name = tempNode.getCtrlWord();
              String value = tempNode.getParamter();

              // Indent is tested before spacing here, unlike in getStyleNodeType, so a lis word
              // lands on the indent node.
              if ( isTableCellNode(name) )
              {
                  this.mTableCellNode.setAttribute(name,value);
                  setCurrentNode(mTableCellNode);
              }
              else if ( isTableRowNode(name) )
              {
                  this.mTableRowNode.setAttribute(name,value);
                  setCurrentNode(mTableRowNode);
              }
              else if ( isAlignmentNode(name) )
              {
                  this.mAlignmentNode.setAttribute(name,value);
                  setCurrentNode(mAlignmentNode);
              }
              else if ( isBorderNode(name) )
              {
                  this.mBorderNode.setAttribute(name,value);
                  setCurrentNode(mBorderNode);
              }
              else if ( isIndentNode(name) )
              {
                  this.mIndentNode.setAttribute(name,value);
                  setCurrentNode(mIndentNode);
              }
              else if ( isSpacingNode(name) )
              {
                  this.mSpacingNode.setAttribute(name,value);
                  setCurrentNode(mSpacingNode);
              }
              else
              {
                  this.mFormatNode.setAttribute(name,value);
                  setCurrentNode(mFormatNode);
              }

              mStyleNode.handleNode(mDocument, mElement, mContext);
          }
    }

}
