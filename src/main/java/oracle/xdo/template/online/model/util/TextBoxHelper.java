package oracle.xdo.template.online.model.util;

import java.util.Stack;

import oracle.xdo.template.online.model.shared.XDOElement;

/**
 * Text box data required for report generation
 *
 */
public class TextBoxHelper extends BaseNodeHelper {
    // default display is block
    String mDisplay = "block";

    /**
     * text box in table cell
     */
    XDOElement mTblCellParent = null;
    /**
     * font size stack to save font size value
     */
    Stack mFontSizeStack = null;

    /**
     * Is page info box.
     *
     * <xdo:template pageInfo='true'>
     */
    boolean bIsPageInfoBox = false;

    /**
     * The stack is held by reference, not copied, so pushes and pops by other code are seen here.
     */
    public TextBoxHelper(IResultNodeFactory nodeFactory,
                         Stack<String> fontSizeStack) {
        super(nodeFactory);
        mFontSizeStack = fontSizeStack;
    }

    /**
     * pageInfo="true"
     *
     * @param b
     */
    public void setPageInfoBox(boolean b) {
        bIsPageInfoBox = b;
    }

    /**
     * Whether this is a page info box
     *
     * @return
     */
    public boolean isPageInfoBox() {
        return this.bIsPageInfoBox;
    }

    /**
     * Set FontSize Stack
     *
     * @param stack
     */
    public void setFontSizeStack(Stack stack) {
        // Replaces the reference given at construction; a null value is stored as it is.
        mFontSizeStack = stack;
    }

    /**
     * Get font size stack to get font size info
     *
     * @return
     */
    public Stack<String> getFontSizeStack() {
        return mFontSizeStack;
    }

    /**
     * Set parent of table cell.
     * 
     * <xdo:cell><xdo:text /></xdo:cell>
     * 
     *
     * @param parent
     */
    public void setTableCellParent(XDOElement parent) {
        mTblCellParent = parent;
    }

    /**
     *  <xdo:cell><xdo:text /></xdo:cell>
     *
     * @return
     */
    public XDOElement getTableCellParent() {
        return mTblCellParent;
    }

    @Override
    public int getHelperType() {
        // A fixed type code that callers can use to tell this helper apart from others that share
        // BaseNodeHelper.
        return 140;
    }

    /**
     * Get Display value
     *
     * @return
     */
    public String getDisplay() {
        return mDisplay;
    }

    /**
     * Set value of display
     *
     * @param val display value
     */
    public void setDisplay(String val) {
        // No check is made here; any string, including null, replaces the "block" default.
        mDisplay = val;
    }
}
