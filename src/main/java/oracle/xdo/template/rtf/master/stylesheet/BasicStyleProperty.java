/*
 * Shared base for stylesheet helpers. It holds a style context, the list of RTF properties to
 * convert and one StyleNode per property category, with mStyleNode pointing at the node that
 * handles the current property. Subclasses call init to create any missing category nodes, then
 * sort each control word into a category with the prefix tests. The tests are plain startsWith
 * checks, so one word can match several of them and the order of testing decides its category.
 */
package oracle.xdo.template.rtf.master.stylesheet;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.template.rtf.master.stylesheet.node.AlignmentNode;
import oracle.xdo.template.rtf.master.stylesheet.node.BorderNode;
import oracle.xdo.template.rtf.master.stylesheet.node.FormatNode;
import oracle.xdo.template.rtf.master.stylesheet.node.IndentNode;
import oracle.xdo.template.rtf.master.stylesheet.node.PaddingNode;
import oracle.xdo.template.rtf.master.stylesheet.node.SpacingNode;
import oracle.xdo.template.rtf.master.stylesheet.node.StyleNode;
import oracle.xdo.template.rtf.master.stylesheet.node.TableCellNode;
import oracle.xdo.template.rtf.master.stylesheet.node.TableRowNode;
import oracle.xdo.template.rtf.master.util.RTF2XSLConstants;

public abstract class BasicStyleProperty implements RTF2XSLConstants
{
    public static final String  RCS_ID="$Header: xdo/src/oracle/xdo/template/rtf/master/stylesheet/BasicStyleProperty.java /main/2 2009/03/20 21:30:10 jdoe Exp $";
    /**
     * Evaluated when the class is initialized, which registers the header string with VersionInfo.
     */
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.rtf.master.stylesheet");
   
    protected StyleSheetContext mContext = null;
    protected Vector            mRTFStyleProperties = null;
    /**
     * Node that handles the next property. init gives it a plain StyleNode until a category node
     * is made current.
     */
    protected StyleNode         mStyleNode = null;
    protected StyleNode         mBorderNode = null;
    protected StyleNode         mFormatNode = null;
    protected StyleNode         mAlignmentNode = null;
    protected StyleNode         mPaddingNode = null;
    protected StyleNode         mSpacingNode = null;
    protected StyleNode         mIndentNode = null;
    protected StyleNode         mTableCellNode = null;
    protected StyleNode 		mTableRowNode = null;

    /**
     * A null argument is ignored and the previous current node stays.
     */
    public void setCurrentNode(StyleNode node)
    {
        if ( node != null )
        {
            mStyleNode = node;
        }
    }

    public void setStyleSheetContext(StyleSheetContext ctx)
    {
        if (ctx != null )
        {
            mContext = ctx;
        }
    }

    /**
     * Creates only the nodes that are still null, so a second call keeps the existing nodes and
     * whatever state they hold.
     */
    public void init()
    {
        if ( mStyleNode == null )
        {
            mStyleNode = new StyleNode();
        }

        if ( mBorderNode == null )
        {
            mBorderNode = new BorderNode();
        }

        if ( mPaddingNode == null )
        {
            mPaddingNode = new PaddingNode();
        }

        if ( mIndentNode == null )
        {
            mIndentNode = new IndentNode();
        }

        if ( mSpacingNode == null )
        {
            mSpacingNode = new SpacingNode();
        }

        if ( mAlignmentNode == null )
        {
            mAlignmentNode = new AlignmentNode();
        }

        if ( mFormatNode == null )
        {
            mFormatNode = new FormatNode();
        }

        if ( mTableCellNode == null )
        {
            mTableCellNode = new TableCellNode();
        }
        
        if ( mTableRowNode == null )
        {
            mTableRowNode = new TableRowNode();
        }
    }


    /**
     * Tests run in a fixed order: cell, row, alignment, border, spacing, indent, with FormatNode
     * as the fallback. For example, trbrdrb matches tr and gives TableRowNode before the border
     * test is reached. lisa gives SpacingNode, because spacing is tested before indent would match
     * li.
     */
    public String getStyleNodeType(String ctrlword)
    {
        if ( isTableCellNode(ctrlword) )
        {
            return "TableCellNode";
        }
        else if ( isTableRowNode(ctrlword) )
        {
            return "TableRowNode";
        }
        else if ( isAlignmentNode(ctrlword) )
        {
            return "AlignmentNode";
        }
        else if ( isBorderNode(ctrlword) )
        {
            return "BorderNode";

        }
        else if ( isSpacingNode(ctrlword) )
        {
            return "SpacingNode";

        }
        else if ( isIndentNode(ctrlword) )
        {
            return "IndentNode";

        }
        else
        {
            return "FormatNode";
        }

    }


    /**
     * A null list keeps the earlier list. The context is applied either way, and a null context is
     * ignored.
     */
    public void setRTFStyleProperties(Vector properties, StyleSheetContext ctx)
    {
        if ( properties != null )
        {
            mRTFStyleProperties = properties;
        }

        setStyleSheetContext(ctx);
    }


    public Vector getRTFStyleProperties()
    {
        return mRTFStyleProperties;
    }


    public static final boolean isTableCellNode(String ctrlword)
    {
        if ( (ctrlword.startsWith("ts")) ||
             (ctrlword.startsWith("cl")) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    public static final boolean isTableRowNode(String ctrlword)
    {
        if ( (ctrlword.startsWith("tr")) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static final boolean isAlignmentNode(String ctrlword)
    {
        if ( (ctrlword.startsWith("q")) ||
            (ctrlword.startsWith("fa")) )
        {
            return true;
        }
        else
        {
            return false;
        }


    }


    public static final boolean isBorderNode(String ctrlword)
    {
        // The br prefix alone already matches any brdr word.
        if ( (ctrlword.startsWith("brdr")) ||
             (ctrlword.startsWith("br")) ||
             (ctrlword.startsWith("tsbr")) ||
             (ctrlword.startsWith("trbr")) )
        {
            return true;
        }
        else
        {
            return false;
        }

    }


    public static final boolean isSpacingNode(String ctrlword)
    {
        // lis is listed here, but li also matches it in isIndentNode, so the caller's test order
        // decides between the two.
        if ( (ctrlword.startsWith("sa"))
        	 || (ctrlword.startsWith("sb"))
        	 || (ctrlword.startsWith("lis")) )
        {
            return true;
        }
        else
        {
            return false;
        }

    }


    public static final boolean isIndentNode(String ctrlword)
    {
        if ( (ctrlword.startsWith("li"))
        	 || (ctrlword.startsWith("ri"))
        	 || (ctrlword.startsWith("cu")) )
        {
            return true;
        }
        else
        {
            return false;
        }

    }
}
