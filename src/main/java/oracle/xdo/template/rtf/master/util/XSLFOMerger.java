/*
 * Merges style definitions from a master style template into an XSL-FO stylesheet built from an
 * RTF template, editing that RTF document in place. Setting the style template builds lookups from
 * its StyleProperties element: styles by style-name, named xsl:template elements, and copies of
 * the header and footer static content. merge() then walks each fo:page-sequence, swaps static
 * content for the stored copies, sends flow content to the block, loop and table handlers, and
 * finally copies the named templates across. The table handlers share row, column, flag and style
 * fields across calls, and a per-table map of CellIndex records lets each cell drop a border that
 * its upper or left neighbour already draws.
 */
package oracle.xdo.template.rtf.master.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.master.MasterTemplateException;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * All merge state lives in instance fields that merge() never resets, so both documents must be
 * set, through the two-argument constructor or the two setters, before merge() runs.
 */
public class XSLFOMerger implements RTF2XSLConstants, XSLFOConstants {

    private XMLDocument    mMasterTemplateXSLDoc         = null;

    private XMLDocument    mRTFXSLDoc                    = null;

    private XMLDocument    mMergedDoc                    = null;

    /**
     * Maps each style-name attribute found under StyleProperties to its element.
     * setStyleNameLookupTable rebuilds it, and paragraph and table styling both look names up
     * here.
     */
    private Hashtable      mStyleNameLookupTable         = new Hashtable(1);

    /**
     * Sub-styles of the table style in use, keyed by the name attribute of each
     * fo:table_specific_style, such as first-row or table-row. A new table is built whenever a
     * table or table header is handled.
     */
    private Hashtable      mSubTableStyleSheet           = new Hashtable(1);

    /**
     * Named xsl:template elements from the style root, keyed by name. handleFOTableCell checks it
     * to decide whether a cell becomes an xsl:call-template.
     */
    private Hashtable      mXSLTemplates                 = new Hashtable(1);

    /**
     * handleFOTable pushes each table's style-name here and pops it again at once.
     * handleFOTableHeader pops from it only when it is not empty.
     */
    private Stack          mNestedTableStyleStack        = new Stack();

    /**
     * Style name in use: set by handleFOTable, handleFOTableHeader and mergeParagraphStyleSheet,
     * and read by the cell handlers, setCreateCallTemplateMode and createCallTemplateElement.
     * mergeStyleForTableCell saves and restores it around nested tables.
     */
    private String         mStyleName;

    private String         mStyleID;

    /**
     * style-name of the table most recently entered by handleFOTable; the header handler falls
     * back to it.
     */
    private String         mCurrentTableStyleName;

    /**
     * Comma-separated position list of the current cell as built by getRowColPosition, for example
     * first-row,first-col,table-row.
     */
    private String         mRowColPosition;

    private int            mStyleType;

    private Element        mCurrentElement               = null;

    private Element        mHeaderStyle                  = null;

    private Element        mFooterStyle                  = null;

    private Element        mRoot                         = null;

    /**
     * 1-based row of the current cell in its table. The Vector overload of handleFOTableRow
     * advances it once per row, and initRowColPosition resets it.
     */
    private int            mRowNumber                    = 1;

    /**
     * 1-based column of the current cell, taken from the cell's index in its row.
     */
    private int            mColNumber                    = 1;

    /**
     * Running total of the rows counted so far in the current table. It equals the true last row
     * only once every row group of the table has been counted.
     */
    private int            mLastRowNumber                = 0;

    /**
     * Number of cells in the row being handled, used as the last column number.
     */
    private int            mLastColNumber                = 0;

    /**
     * Style flags read from the xdo-* attributes of each row: first and last row and column
     * styling, and row or column banding. Every row overwrites them.
     */
    private boolean        mFirstRowStyle                = false;

    private boolean        mLastRowStyle                 = false;

    private boolean        mFirstColStyle                = false;

    private boolean        mLastColStyle                 = false;

    private boolean        mBandedRow                    = false;

    private boolean        mBandedCol                    = false;

    /**
     * True when cells should become xsl:call-template elements. Each row sets it from
     * xdofo:repeat, and when it is false setCreateCallTemplateMode recomputes it for each cell.
     */
    private boolean        mCreateCallTemplateMode       = false;

    private boolean        mIsSameFOTable                = true;

    private static final int   STRING = 1;

    private static final int   INT    = 0;

    protected final int    RTF_XSL                       = 10;

    protected final int    MASTER_XSL                    = 11;

    private static final String[] TAGNAME_LOOKUP  =
      { "xsl:stylesheet", "xsl:template", "fo:root", "fo:page-sequence" };

    private static final String[] PAGE_CONTENT = {"fo:static-content","fo:flow"};
    
    /**
     * Name of the sub-style used as the default cell style: table-header while header rows are
     * handled and table-row otherwise.
     */
    private String mTableRowAttr  =  "table-row";
        
    /**
     * Record of one styled cell's final border values and element. It is kept in the per-table
     * cell map so that the cell to its right and the cell below can remove a shared border that
     * would otherwise be drawn twice.
     */
    private class CellIndex {
        
        /**
         * The cNum.
         */
        private int cNum;
        
        /**
         * The rNum.
         */
        private int rNum;
        
        /**
         * The top.
         */
        private String top;
        
        /**
         * The bottom.
         */
        private String bottom;
        
        /**
         * The left.
         */
        private String left;
        
        /**
         * The right.
         */
        private String right;
        
        /**
         * Element from template with all merged attributes.
         */
        private Element element;

        /**
         * True when the bottom border came from odd-row or even-row banding and may still give way
         * to the top of the cell below. Corner and first-row bottoms set it false, and so does a
         * lower cell that has removed it.
         */
        private boolean brBottom;
        
        /**
         * Set when column banding supplied this cell's left border; the last-column rules read it.
         */
        private boolean bcLeft;
        /**
         * Constructor for CellIndex.
         */
        public CellIndex(int cNum, int rNum) {
            super();
            this.cNum = cNum;
            this.rNum = rNum;
        }

        /**
         * Returns the top.
         * @return String
         */
        public String getTop() {
            return top;
        }

        /**
         * Sets the top.
         * @param top The top to set
         */
        public void setTop(String top) {
            this.top = top;
        }

        /**
         * Returns the bottom.
         * @return String
         */
        public String getBottom() {
            return bottom;
        }
        public boolean isBottom() {
            // True only when a bottom value was recorded and it does not contain the word none; an
            // unset bottom gives false.
            return null!=bottom&&(null==bottom||!bottom.contains("none"));
        }
        /**
         * Sets the bottom.
         * @param bottom The bottom to set
         */
        public void setBottom(String bottom) {
            this.bottom = bottom;
        }

        /**
         * Returns the left.
         * @return String
         */
        public String getLeft() {
            return left;
        }

        /**
         * Sets the left.
         * @param left The left to set
         */
        public void setLeft(String left) {
            this.left = left;
        }

        /**
         * Returns the right.
         * @return String
         */
        public String getRight() {
            return right;
        }
        
        public boolean isRight() {
            // True only when a right value was recorded and it does not contain the word none; the
            // cell to the right uses this to decide whether to draw its own left side.
            return null!=right&&(null==right||!right.contains("none"));
        }

        /**
         * Sets the right.
         * @param right The right to set
         */
        public void setRight(String right) {
            this.right = right;
        }

        /**
         * Returns the element.
         * @return Element
         */
        public Element getElement() {
            return element;
        }

        /**
         * Sets the element.
         * @param element The element to set
         */
        public void setElement(Element element) {
            this.element = element;
        }

        /**
         * Returns the brBottom.
         * @return boolean
         */
        public boolean isBrBottom() {
            return brBottom;
        }

        /**
         * Sets the brBottom.
         * @param brBottom The brBottom to set
         */
        public void setBrBottom(boolean brBottom) {
            this.brBottom = brBottom;
        }

        /**
         * Returns the bcLeft.
         * @return boolean
         */
        public boolean isBcLeft() {
            return bcLeft;
        }

        /**
         * Sets the bcLeft.
         * @param bcLeft The bcLeft to set
         */
        public void setBcLeft(boolean bcLeft) {
            this.bcLeft = bcLeft;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            // Combines the owning merger, both indexes and the four border strings, which matches
            // equals; the element and the two flags are left out. The cell map is keyed by getKey
            // strings, so neither method affects its lookups.
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((bottom == null) ? 0 : bottom.hashCode());
            result = prime * result + cNum;
            result = prime * result + ((left == null) ? 0 : left.hashCode());
            result = prime * result + rNum;
            result = prime * result + ((right == null) ? 0 : right.hashCode());
            result = prime * result + ((top == null) ? 0 : top.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            CellIndex other = (CellIndex) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (bottom == null) {
                if (other.bottom != null)
                    return false;
            } else if (!bottom.equals(other.bottom))
                return false;
            if (cNum != other.cNum)
                return false;
            if (left == null) {
                if (other.left != null)
                    return false;
            } else if (!left.equals(other.left))
                return false;
            if (rNum != other.rNum)
                return false;
            if (right == null) {
                if (other.right != null)
                    return false;
            } else if (!right.equals(other.right))
                return false;
            if (top == null) {
                if (other.top != null)
                    return false;
            } else if (!top.equals(other.top))
                return false;
            return true;
        }

        /**
         * Returns the outerType.
         * @return XSLFOMerger
         */
        private XSLFOMerger getOuterType() {
            return XSLFOMerger.this;
        }
    
    }

    /**
     * define constructor
     */
    public XSLFOMerger() {
    }

    /**
     * define constructor
     *
     * @param quickStyleModelDoc
     * @param rtfDoc
     */
    public XSLFOMerger(XMLDocument quickStyleModelDoc,
                           XMLDocument rtfDoc) {
        // The style template is set first so its lookup tables are ready. The RTF document then
        // becomes the document that merge() edits.
        setStyleTemplateXSLDoc(quickStyleModelDoc);
        setRTFXSLDoc(rtfDoc);
    }

    public void initRowColPosition() {
        // Runs at the start of each styled table. mLastRowNumber starts at 0 because
        // handleFOTableRow adds each row group's size to it.
        mRowNumber = 1;
        mColNumber = 1;
        mLastRowNumber = 0;
        mLastColNumber = 0;
    }

    public void appendChildren(Element element, NodeList children) {
        // Copies the live NodeList first. Appending an element moves it out of its old parent,
        // which shifts the indexes of a live list and would skip every second child.
        Node[] snapshot = new Node[children.getLength()];
        for (int i = 0; i < snapshot.length; i++) {
            snapshot[i] = children.item(i);
        }
        for (int i = 0; i < snapshot.length; i++) {
            Node child = snapshot[i];
            if (child != null) {
                // Elements are moved as they are and text is copied into new text nodes of the
                // merged document. Any other node kind, such as a comment, is not carried over.
                if (child instanceof Element) {
                    element.appendChild(child);
                } else if (child instanceof Text) {
                    String value = child.getNodeValue();
                    if ((value != "") && (value != null)) {
                        element.appendChild(mMergedDoc.createTextNode(value));
                    }
                }
            }
        }
    }

    public final XMLDocument getMergedXSLDoc() {
        // The merged document is the RTF document passed to setRTFXSLDoc, edited in place.
        return mMergedDoc;
    }

    public String getRowColPosition(int row_num, int col_num) {

        // Builds a comma-separated list of sub-style names for a cell: corner names first, then
        // one edge name, then a banding name, with table-row always last. Example: with the
        // first-row and first-col flags set, row 1 column 1 gives
        // nw-cell,first-row,first-col,table-row. With only column banding, an inner cell gives an
        // empty leading part, then ,odd-col or ,even-col as isEven decides, then ,table-row.
        String position = "";

        // The comparisons with mLastRowNumber and mLastColNumber rely on handleFOTableRow having
        // set both before the cell is handled.
        if ((col_num == 1) && (row_num == 1) && mFirstRowStyle &&
            mFirstColStyle) {

            position = "nw-cell,first-row,first-col";

        } else if ((col_num == 1) && (row_num == 1) && mFirstRowStyle &&
                   (mFirstColStyle == false)) {

            position = "nw-cell,first-row";
        } else if ((col_num == 1) && (row_num == 1) &&
                   (mFirstRowStyle == false) && mFirstColStyle) {

            position = "nw-cell,first-col";
        } else if ((row_num == mLastRowNumber) && (col_num == 1) &&
                   mLastRowStyle && mFirstColStyle) {

            position = "sw-cell,last-row,first-col";
        } else if ((row_num == mLastRowNumber) && (col_num == 1) &&
                   (mLastRowStyle == false) && mFirstColStyle) {

            position = "sw-cell,first-col";
        } else if ((row_num == mLastRowNumber) && (col_num == 1) &&
                   mLastRowStyle &&
                   (mFirstColStyle == false) && mLastColStyle) {

            position = "sw-cell,last-row";
        } else if ((row_num == mLastRowNumber) && (col_num == 1) &&
                   mLastRowStyle &&
                   (mFirstColStyle == false) && (mLastColStyle == false)) {

            position = "sw-cell,last-row";
        } else if ((row_num == mLastRowNumber) && (col_num == 1) &&
                   (mLastRowStyle == false) && mFirstColStyle) {

            position = "sw-cell,first-col";
        } else if ((row_num == 1) && (col_num == mLastColNumber) &&
                   mFirstRowStyle && mLastColStyle) {

            position = "ne-cell,first-row,last-col";
        } else if ((row_num == 1) && (col_num == mLastColNumber) &&
                   mFirstRowStyle && (mLastColStyle == false)) {

            position = "ne-cell,first-row";
        } else if ((row_num == 1) && (col_num == mLastColNumber) &&
                   (mFirstRowStyle == false) && mLastColStyle) {

            position = "ne-cell,last-col";
        } else if ((row_num == mLastRowNumber) && (col_num == mLastColNumber) &&
                   mLastRowStyle && mLastColStyle) {

            position = "se-cell,last-row,last-col";
        } else if ((row_num == mLastRowNumber) && (col_num == mLastColNumber) &&
                   mLastRowStyle && (mLastColStyle == false)) {

            position = "se-cell,last-row";
        } else if ((row_num == mLastRowNumber) && (col_num == mLastColNumber) &&
                   (mLastRowStyle == false) && mLastColStyle) {

            position = "se-cell,last-col";
        } else if ((col_num == 1) && mFirstColStyle) {
            position = "first-col";
        } else if ((col_num == mLastColNumber) && mLastColStyle) {
            position = "last-col";
        } else if ((row_num == 1) && mFirstRowStyle) {
            position = "first-row";
        } else if ((row_num == mLastRowNumber) && mLastRowStyle) {
            position = "last-row";
        }

        // Column banding applies only when row banding is off; when both flags are set, only the
        // row banding name is added.
        if ((mBandedRow == false) && mBandedCol) {
            if (XSLFOElementUtility.isEven(col_num)) {
                position = position + ",even-col";
            } else if (XSLFOElementUtility.isEven(col_num) == false) {
                position = position + ",odd-col";
            }
        } else if (mBandedRow) {
            // With a styled first row, banding counts from the row after it: row 2 is tested as 1
            // and row 3 as 2, so the first data row is always treated as row 1.
            int adjusted = row_num;
            if(mFirstRowStyle)
                adjusted = adjusted-1;
            if (XSLFOElementUtility.isEven(adjusted)) {
                 position = position + ",even-row";
             } else if (XSLFOElementUtility.isEven(adjusted) == false) {
                 position = position + ",odd-row";
             }
         }

        // Appended in every case, so every cell also collects the generic table-row sub-style,
        // after its more specific names.
        position=position+",table-row";
        
        return position;
    }


    public Element getParagraphStyleSheet(String stylename, String tagname) {

        // Looks the style element up by name and returns its first child with the given tag, such
        // as fo:inline or fo:block. A null name, or a name with no style, gives null.
        Element paragraphStyleSheetElement = null;
        Element matchedElement = null;

        if (stylename != null) {
            paragraphStyleSheetElement =
                    (Element)mStyleNameLookupTable.get(stylename);

            // style names missing from the lookup table yield null
            if (paragraphStyleSheetElement != null) {
                matchedElement =
                        XSLFOElementUtility.getFirstChildNodeByTagName(paragraphStyleSheetElement, tagname);
            }

        }

        return matchedElement;
    }

    public Element getMatchedSubTableStyle(String subTableStyleName) {
        // Returns a sub-style whose key occurs anywhere inside subTableStyleName. When several
        // keys occur, the one enumerated last wins, and Hashtable enumeration order is
        // unspecified.
        Enumeration keys = mSubTableStyleSheet.keys();
        String stylename;
        Element matchedElement = null;
        for (int i = 0; i < mSubTableStyleSheet.size(); i++) {
            stylename = keys.nextElement().toString();
            if (subTableStyleName.indexOf(stylename) >= 0) {
                matchedElement =
                        (Element)mSubTableStyleSheet.get(stylename);
            }
        }
        return matchedElement;
    }

    /**
     * Sets the classified RTF XSL as XMLDocument
     *
     * @param rtfDoc
     */
    public void setRTFXSLDoc(XMLDocument rtfDoc) {
        // A null document is ignored and the earlier one is kept.
        if (rtfDoc != null) {
            mMergedDoc = rtfDoc;
        }
    }

    /**
     * Sets the Master Template XSL as XMLDocument
     *
     * @param masterDoc
     */
    public void setStyleTemplateXSLDoc(XMLDocument masterDoc) {
        if (masterDoc != null) {
            // Order matters: setStyleNameLookupTable sets mRoot, which setXSLTemplates then reads.
            // A null document leaves every lookup unchanged.
            mMasterTemplateXSLDoc = masterDoc;
            setStyleNameLookupTable();
            setHeaderFooterStyle();
            setXSLTemplates();
        }
    }

    public void setHeaderFooterStyle() {
        // The document's first child is cast to Element, so that node must be an element. Only its
        // direct children are checked, and a later region-header or region-footer replaces an
        // earlier one. Deep clones are kept so later edits to either document do not reach them.
        Element root =
                (Element)mMasterTemplateXSLDoc.getChildNodes().item(0);
        NodeList lists = root.getChildNodes();
        Element child;
        for (int i = 0; i < lists.getLength(); i++) {
            if ((lists.item(i)) instanceof Element) {
                child = (Element)lists.item(i);
                if (XSLFOElementUtility.isFOStaticContentElement(child)) {
                    if (child.getAttribute("flow-name").equalsIgnoreCase("region-header")) {
                        mHeaderStyle = (Element)child.cloneNode(true);
                    } else if (child.getAttribute("flow-name").equalsIgnoreCase("region-footer")) {
                        mFooterStyle = (Element)child.cloneNode(true);
                    }
                }
            }
        }
    }

    /**
     * set the Style nameLookup table
     *
     */
    public void setStyleNameLookupTable() {
        // Takes the first StyleProperties element that getChildrenByTagName returns. When there is
        // none, mRoot becomes null and the lookup table keeps its earlier contents.
        mRoot =
                (Element)mMasterTemplateXSLDoc.getChildrenByTagName("StyleProperties").item(0);

        if (mRoot != null) {
            NodeList lists = mRoot.getChildNodes();
            mStyleNameLookupTable = new Hashtable();
            for (int i = 0; i < lists.getLength(); i++) {
                if (((lists.item(i)) instanceof Element) &&
                    (lists.item(i) != null)) {
                    Element child = (Element)lists.item(i);
                    String style_name = child.getAttribute("style-name");
                    // Every element child is keyed by its style-name attribute; a repeated name
                    // keeps the later element.
                    mStyleNameLookupTable.put(style_name, child);
                }
            }
        }
    }

    public void setXSLTemplates() {
        // Reads mRoot, so setStyleNameLookupTable must run first. Templates without a name
        // attribute are skipped, a repeated name keeps the later template, and entries are added
        // to the table without clearing it.
        Vector lists =
                XSLFOElementUtility.getAllChildNodeByTagName(mRoot, "xsl:template");
        if (mXSLTemplates == null) {
            mXSLTemplates = new Hashtable();
        }
        for (int i = 0; i < lists.size(); i++) {
            Element elem = (Element)lists.get(i);
            if (elem.hasAttribute("name")) {
                mXSLTemplates.put(elem.getAttribute("name"), elem);
            }
        }
    }

    public void setSubTableStyleSheet(Element tableStyle) {
        // Rebuilds the sub-style table from every fo:table_specific_style under the given table
        // style, keyed by its name attribute. A repeated name keeps the later element.
        Vector lists =
                XSLFOElementUtility.getAllChildNodeByTagName(tableStyle,
                                                             "fo:table_specific_style");
        mSubTableStyleSheet = new Hashtable(1);
        Element subStyle;

        for (int i = 0; i < lists.size(); i++) {
            subStyle = (Element)lists.get(i);
            mSubTableStyleSheet.put(subStyle.getAttribute("name"), subStyle);
        }

    }


    public void setAttributes(Element element, Hashtable AttrHash) {
        // Copies each attribute of the element into AttrHash, keyed by AttrKey.getAttrKey of its
        // name. A null element or one without attributes adds nothing.
        if ((element != null) && element.hasAttributes()) {
            NamedNodeMap attributes = element.getAttributes();
            int size = attributes.getLength();
            for (int index = 0; index < size; index++) {
                String attr_name = attributes.item(index).getNodeName();
                String attr_value = attributes.item(index).getNodeValue();
                AttrKey.getAttrKey(attr_name);
                AttrHash.put(AttrKey.getAttrKey(attr_name), attr_value);
            }
        }
    }

    /**
     *
     * @return the fo:page-sequence elements of the merged document
     * @throws Exception
     */
    private NodeList getStartElements() throws Exception {
        NodeList foSequences = null;

        try {
            // Looks page sequences up by local name in the XSL-FO namespace, so the prefix the
            // document uses does not matter. A failure is logged and rethrown as
            // MasterTemplateException.
            foSequences = mMergedDoc.getElementsByTagName("page-sequence",
                                                          "http://www.w3.org/1999/XSL/Format");
        } catch (Exception e) {
            Logger.log(e.getMessage(), 4);
            throw new MasterTemplateException(e.getMessage());
        }

        return foSequences;
    }

    public Element createCallTemplateElement() {
        // Builds an xsl:call-template to the template named mStyleName and passes the current row,
        // column and sizes as XPath expressions. Example: mRowNumber 3, mColNumber 2 and
        // mLastColNumber 4 give r = number(2)- 1 + $_XDOFOPOS2, c = number(1), tr = number(3) - 1
        // + $_XDOFOTOTAL and tc = number(4).
        Element callTemplateElement = mMergedDoc.createElement("xsl:call-template");
        callTemplateElement.setAttribute("name", mStyleName);

        Element temp = mMergedDoc.createElement("xsl:with-param");

        temp.setAttribute("name", "r");

        // r and c are 0-based; tr adds 1 back to r, so it equals mRowNumber.
        int r = mRowNumber - 1;
        temp.setAttribute("select", "number(" + r + ")- 1 + $_XDOFOPOS2");
        callTemplateElement.appendChild(temp);

        temp = mMergedDoc.createElement("xsl:with-param");
        temp.setAttribute("name", "c");

        int c = mColNumber - 1;
        temp.setAttribute("select", "number(" + c + ")");
        callTemplateElement.appendChild(temp);

        temp = mMergedDoc.createElement("xsl:with-param");
        temp.setAttribute("name", "tr");

        int tr = r + 1;
        temp.setAttribute("select",
                          "number(" + tr + ") - 1 + $_XDOFOTOTAL");
        callTemplateElement.appendChild(temp);

        temp = mMergedDoc.createElement("xsl:with-param");
        temp.setAttribute("name", "tc");

        int tc = mLastColNumber;
        temp.setAttribute("select", "number(" + tc + ")");
        callTemplateElement.appendChild(temp);

        temp = mMergedDoc.createElement("xsl:with-param");
        // rhd, h and nrs always receive the same fixed values.
        temp.setAttribute("name", "rhd");
        temp.setAttribute("select", "number(0)");
        callTemplateElement.appendChild(temp);

        temp = mMergedDoc.createElement("xsl:with-param");
        temp.setAttribute("name", "h");
        temp.setAttribute("select", "string('0.0pt')");
        callTemplateElement.appendChild(temp);

        temp = mMergedDoc.createElement("xsl:with-param");
        temp.setAttribute("name", "nrs");
        temp.setAttribute("select", "number(1)");
        callTemplateElement.appendChild(temp);

        temp = mMergedDoc.createElement("xsl:with-param");
        // cnt gets no select. handleFOTableCell fills it with the original cell's children and
        // finds it as the last with-param, so it must stay the last one appended.
        temp.setAttribute("name", "cnt");
        callTemplateElement.appendChild(temp);

        return callTemplateElement;
    }

    /**
     * this is the main function. First, this function gets 'fo:page-sequence
     * fo:static-content' and 'fo:page-sequence fo:flow' out and then calls
     * other functions
     *
     * @throws Exception
     */
    public void merge() throws Exception {
        // Visits every fo:page-sequence in document order. Static content in each goes to
        // handleFooterHeaderStyleSheet. For fo:flow, every element that getAllChildNodeByTagName
        // returns for each CHILD_TAGNAME_LOOKUP name is sent to the block, for-each-group or
        // for-each handler; other elements are left alone.
        Vector lists = new Vector();
        NodeList startElements = getStartElements();
        NodeList list = null;

        Element temp = null;
        if (startElements != null) {
                Element startElement;
                for (int s = 0; s < startElements.getLength();
                     s++) {

                    startElement = (Element)startElements.item(s);
                    list = startElement.getChildNodes();

                    for (int i = 0; i < list.getLength(); i++) {
                        // Only children whose node name starts with fo are examined. This also
                        // passes over text nodes, whose node name is #text.
                        if (list.item(i).getNodeName().startsWith("fo")) {
                            if ((list.item(i)) instanceof Element) {

                                temp = (Element)list.item(i);
                            }

                            if (XSLFOElementUtility.isFOStaticContentElement(temp)) {
                                String flowName = temp.getAttribute("flow-name");
                                handleFooterHeaderStyleSheet(temp);
                            } else if ("fo:flow".equals(temp.getTagName())) {
                                for(int index= 0; index < CHILD_TAGNAME_LOOKUP.length; index ++)
                                {
                                  Vector children = XSLFOElementUtility.getAllChildNodeByTagName(temp,
                                                                           CHILD_TAGNAME_LOOKUP[index]);
                                  for(int count = 0; count < children.size(); count++)
                                  {
                                      Element child = (Element)children.get(count);                          
                                      if(XSLFOElementUtility.isFOBlockElement(child))
                                      {
                                          handleFOBlock(child);
                                      }                             
                                      else if (XSLFOElementUtility.isXSLForEachGroupElement(child)) {
                                          // Top-level loops get a null cell map; a table reached
                                          // through them builds its own map in handleFOTable.
                                          handleXSLForEachGroup(child,null);
                                      }
                                      else if (XSLFOElementUtility.isXSLForEachElement(child)) {
                                          this.handleXSLForEach(child,null);
                                      }
                                  }                                                   
                                }
                            }
                }
                    }
                }
        }

        // copy the named <xsl:template> elements of the master template into
        // the merged doc, replacing templates of the same name
        Element mUpdatedRoot =
            XSLFOElementUtility.getFirstChildNodeByTagName(mMergedDoc, "xsl:stylesheet");
        Vector lists1 =
            XSLFOElementUtility.getAllChildNodeByTagName(mUpdatedRoot,
                                                         "xsl:template");
                                                         
        // When the RTF stylesheet holds two templates with the same name, the later one overwrites
        // the earlier here, so only the later one can be replaced.
        Hashtable rtf_xsl_call_templates= new Hashtable(5);
        for(int i = 0; i < lists1.size(); i++){
            Element child = (Element)lists1.get(i);
            rtf_xsl_call_templates.put(child.getAttribute("name"),child);
        }
         
        Vector templates =
            XSLFOElementUtility.getAllChildNodeByTagName(mRoot, "xsl:template");
            
        for (int i = 0; i < templates.size(); i++) {
            Element elem ;
            elem = (Element)templates.get(i);
            // The deep clone is adopted so the merged document owns it and the master template's
            // own nodes stay unchanged.
            Element elem_copy = (Element)elem.cloneNode(true);     
            
            if (elem.hasAttribute("name")) {
                String xsl_call_template_name = elem.getAttribute("name"); 
                elem_copy =  (Element) mMergedDoc.adoptNode(elem_copy);
                if(rtf_xsl_call_templates.containsKey(xsl_call_template_name)){
                    // Replacing rather than appending keeps the replaced template at its old
                    // position; master templates with new names are appended at the end of the
                    // stylesheet.
                    mUpdatedRoot.replaceChild(elem_copy,(Element)rtf_xsl_call_templates.get(xsl_call_template_name)); 
                }
                else {
                    mUpdatedRoot.appendChild(elem_copy);                    
                }                    
                
            }
        }
    }

    /**
     * merge the general header style sheet
     *
     * @param element
     * @param styleElement
     */
    public void mergeHeaderFooterStyle(Element element,
                                           Element styleElement) {
                                               
        // Swaps the static-content element for a copy of the master style element. The copy is
        // adopted, so the stored style element stays available for every page sequence.
        Element parent = (Element)element.getParentNode();
        
        Element adoptedStyleElement = (Element)mMergedDoc.adoptNode(styleElement.cloneNode(true));
        // Inserting before removing keeps the new content at the old element's position among its
        // siblings.
        parent.insertBefore(adoptedStyleElement, element);
        parent.removeChild(element);
    }

    public void mergeXSLTemplate() {
    }

    /**
     * merge the paragraph style sheet
     */
    public void mergeParagraphStyleSheet(Element element) {
        String message = "";
        String inline = "fo:inline";
        // Overwrites the shared mStyleName with the inline's style-name. Later table-cell handling
        // also reads it until a table sets it again.
        mStyleName = element.getAttribute("style-name");

        Element matchedInlineElement =
                getParagraphStyleSheet(mStyleName, inline);
        Element matchedBlockElement = null;
        String block = "fo:block";
        matchedBlockElement = getParagraphStyleSheet(mStyleName, block);
        // The parent block is fetched while the inline is still attached. The matched fo:inline
        // then replaces the inline and the matched fo:block's attributes go to that block; each
        // step is skipped when the style has no such element or the name is unknown.
        Element blockElement = (Element)element.getParentNode();

        if (matchedInlineElement != null) {
            XSLFOElementUtility.replaceElement(matchedInlineElement, element,
                                               this.mMergedDoc);
        }
        if (matchedBlockElement != null) {
            XSLFOElementUtility.replaceAttributes(matchedBlockElement,
                                                  blockElement);
        }
    }


    private void setCreateCallTemplateMode()
    {
        // Sets call-template mode when a template under the style root carries the current style
        // name and at least one xsl:param, and stops at the first such template. Otherwise the
        // mode stays false.
        Vector templates = XSLFOElementUtility.getAllChildNodeByTagName(mRoot, "xsl:template");
        for (int i = 0; i < templates.size(); i++) {
            Element elem = (Element)templates.get(i);
            if(elem.getAttribute("name").equals(mStyleName)){
                mCreateCallTemplateMode  = XSLFOElementUtility.getAllChildNodeByTagName(elem,"xsl:param").size()>0; 
                if(mCreateCallTemplateMode)
                   return;
            }
            
        }
    }
    
    /**
     * FO Table merge function
     *
     * @param tablecell
     */
    public void handleFOTableCell(Element tablecell, boolean isHeader, boolean isForeach, HashMap<String, CellIndex> cellInfoMap) {

        // Chooses a master style for one cell and applies it, in one of three ways. A style whose
        // only sub-style is the default one is copied whole. A named template that takes
        // parameters turns the cell into an xsl:call-template. Otherwise the attributes of every
        // sub-style named in the cell's position list are merged. The default sub-style is the
        // fallback, and when there is no style at all the cell is searched for nested tables and
        // styled inlines.
        String subCellStyleName = "";
        Element table_cell = (Element)tablecell;
        Element table_cell_style = null;
        Element block_in_cell_style = null;
        Element inline_in_cell_style = null;
        Element matchedCellStyle = null;
        Element updatedTableCell=null;
        Map<String, String> cell = new HashMap<>();
        Map<String, String> block = new HashMap<>();
        Map<String, String> inline = new HashMap<>();

        // now we need to have a table RowColPosition in forms of string
        if (isHeader) {
            // Header cells are always placed in row 1, so when first-row is set they take
            // first-row and corner sub-styles whatever their real row.
            mRowColPosition = getRowColPosition(1, mColNumber);
        } else {
            mRowColPosition = getRowColPosition(mRowNumber, mColNumber);
        }

        // Neighbour checks only look one row up, so the entry two rows above in this column is
        // dropped to keep the map small. Example: row 4, column 2 removes key 2x2.
        if (mRowNumber - 2 > 0)
            cellInfoMap.remove(getKey(mColNumber, mRowNumber - 2));

        // default style for the current row kind
        Element defaultCellStyle =
                (Element)mSubTableStyleSheet.get(mTableRowAttr);
    
        // When the row did not turn call-template mode on through xdofo:repeat, it is derived from
        // the named template's parameters.
        if(mCreateCallTemplateMode==false)
        {
            setCreateCallTemplateMode();
        }
        // With exactly one sub-style, and that one the default, it is copied whole. The position
        // list is not used, so the block, cell and inline maps stay empty and no border rule finds
        // a key.
        if ((mSubTableStyleSheet.size() == 1) && (defaultCellStyle != null)) {
            matchedCellStyle = (Element)defaultCellStyle.cloneNode(true);
        } else if (mXSLTemplates.containsKey(mStyleName) &&  mCreateCallTemplateMode){
            Element parent = (Element)table_cell.getParentNode();
            updatedTableCell = createCallTemplateElement();
            updatedTableCell =  (Element) mMergedDoc.adoptNode(updatedTableCell);
            Element lastChild = XSLFOElementUtility.getLastChildNodeByTagName(updatedTableCell, "xsl:with-param");
            NodeList children = table_cell.getChildNodes();
            parent.replaceChild(updatedTableCell,table_cell);
            appendChildren(lastChild,children);
            matchedCellStyle = (Element)lastChild.cloneNode(true);    
        } else {
            if (mRowColPosition.indexOf(",") >= 0) {

                // Each name in the list is looked up in turn, and names without a sub-style are
                // passed over.
                String[] pos = mRowColPosition.split(",");
                for (int i = 0; i < pos.length; i++) {
                    matchedCellStyle =
                            (Element)mSubTableStyleSheet.get(pos[i]);
                    if (matchedCellStyle != null) {
                        Element blockElement =
                                XSLFOElementUtility.getFirstChildNodeByTagName(matchedCellStyle,
                                                                               "fo:block");
                        if (blockElement != null) {
                            NamedNodeMap attr_block =
                                    blockElement.getAttributes();
                            for (int j = 0; j < attr_block.getLength();
                                 j++) {
                                Node temp = attr_block.item(j);
                                // Only the first value seen for an attribute is kept, so earlier
                                // names in the list win. Example: for
                                // first-row,first-col,table-row, a block font-weight from
                                // first-row beats one from first-col or table-row.
                                if (block.get(temp.getNodeName()) == null) {
                                    block.put(temp.getNodeName(),
                                              temp.getNodeValue());
                                }
                            }
                        }

                        Element cellElement =
                                XSLFOElementUtility.getFirstChildNodeByTagName(matchedCellStyle,
                                                                               "fo:table-cell");
                        if (cellElement != null) {
                            NamedNodeMap attr_cell =
                                    cellElement.getAttributes();
                            for (int j = 0; j < attr_cell.getLength();
                                 j++) {
                                Node temp = attr_cell.item(j);
                                if (cell.get(temp.getNodeName()) == null) {
                                    // Border attributes are stored with the position name as a
                                    // prefix, such as first-row_border-top, so each position keeps
                                    // its own borders and the border rules can tell where a value
                                    // came from. Other cell attributes are merged without a
                                    // prefix, and the first value wins.
                                    if (temp.getNodeName().startsWith("border")){
                                        cell.put(pos[i] + "_" +
                                              temp.getNodeName(),
                                              temp.getNodeValue());
                                    }
                                    else {
                                        cell.put(temp.getNodeName(),
                                              temp.getNodeValue());    
                                    }
                                }
                            }
                        }

                        Element inlineElement =
                                XSLFOElementUtility.getFirstChildNodeByTagName(matchedCellStyle,
                                                                               "fo:inline");
                        if (inlineElement != null) {
                            NamedNodeMap attr_inline =
                                    inlineElement.getAttributes();
                            for (int j = 0; j < attr_inline.getLength();
                                 j++) {
                                Node temp = attr_inline.item(j);
                                if (inline.get(temp.getNodeName()) == null) {
                                    inline.put(temp.getNodeName(),
                                               temp.getNodeValue());
                                }
                            }
                        }
                    }
                }


            } else if (mRowColPosition.indexOf(",") < 0) {
                matchedCellStyle =
                        (Element)mSubTableStyleSheet.get(mRowColPosition);
            }
        } 

        // After the list loop, matchedCellStyle holds the lookup of the last name, table-row, so
        // the cell element is rebuilt from that sub-style while the maps carry the more specific
        // values. When it is null, the default sub-style for the section is used.
        if (matchedCellStyle == null && defaultCellStyle != null) {
            matchedCellStyle = (Element)defaultCellStyle.cloneNode(true);
        }

        if (matchedCellStyle != null) {
            table_cell_style =
                    XSLFOElementUtility.getFirstChildNodeByTagName(matchedCellStyle,
                                                                       "fo:table-cell");
            block_in_cell_style =
                    XSLFOElementUtility.getFirstChildNodeByTagName(matchedCellStyle,
                                                                       "fo:block");
            inline_in_cell_style =
                    XSLFOElementUtility.getFirstChildNodeByTagName(matchedCellStyle,
                                                                       "fo:inline");
            if(updatedTableCell==null)
                mergeStyleForTableCell(table_cell, table_cell_style,
                                   block_in_cell_style,
                                   inline_in_cell_style, block, cell, inline,
                                   isHeader, isForeach,cellInfoMap);
        } else {
            // With no style at all, nested tables and styled inlines in the cell's first block are
            // still handled.
            handleNonMatchedFOTableCell(tablecell);
        }
    }

    /**
     * handle the case where no matched found which means there are
     * either formating elements or fo:table nestedly in cell
     *
     * @param tablecell
     */
    public void handleNonMatchedFOTableCell(Element tablecell) {
        // Looks only at the direct element children of the cell's first fo:block. Nested tables
        // are merged with their own style, and inlines with a style-name get paragraph styling.
        Element foBlock =
                XSLFOElementUtility.getFirstChildNodeByTagName(tablecell,
                                                             "fo:block");

        if (foBlock != null) {

            NodeList lists = foBlock.getChildNodes();
            for (int j = 0; j < lists.getLength(); j++) {
                if ((lists.item(j)) instanceof Element) {
                    Element temp =
                            (Element)lists.item(j);

                    if (XSLFOElementUtility.isFOTableElement(temp)) {
                        handleFOTable(temp);
                    } else if (XSLFOElementUtility.isFOInlineElement(temp) &&
                               XSLFOElementUtility.containsStyleNameAttribute(temp)) {
                        mergeParagraphStyleSheet(temp);
                    }
                }

            }
        }
    }

    public void mergeStyleForTableCell(Element table_cell,
                                       Element cell_style,
                                       Element block_style,
                                       Element inline_style,
                                       Map<String, String> block,
                                       Map<String, String> cell,
                                       Map<String, String> inline,
                                       boolean isHeader, boolean isForeach, HashMap<String, CellIndex> cellInfoMap) {
        // Applies the chosen master styles to one cell. Each fo:block gets the collected block
        // attributes and each of its fo:inline elements the inline ones. The cell element is then
        // replaced from the master fo:table-cell style, and borders are set by the cell's place in
        // the table. Finally the cell's borders and element are stored in cellInfoMap for its
        // right and lower neighbours.
        Element MTCellStyle = (Element)cell_style;
        Element MTInlineStyle = (Element)inline_style;
        Element tablecellElement = table_cell;
        Element fo_table;

        Vector tableblocks =
                XSLFOElementUtility.getAllChildNodeByTagName(tablecellElement,
                                                             "fo:block");

        if (tableblocks != null) {

            for (int count = 0; count < tableblocks.size(); count++) {
                Element tableblock =
                        (Element)tableblocks.elementAt(count);
                fo_table =
                        XSLFOElementUtility.getFirstChildNodeByTagName(tableblock,
                                                                       "fo:table");
                // Nested tables are handled before the outer block is restyled. handleFOTable
                // resets the shared row, column and style state, so it is saved and restored here.
                if(fo_table!=null){
                    int savedRow = mRowNumber, savedCol = mColNumber;
                    int savedLastRow = mLastRowNumber, savedLastCol = mLastColNumber;
                    boolean savedFirstRow = mFirstRowStyle, savedLastRowStyle = mLastRowStyle;
                    boolean savedFirstCol = mFirstColStyle, savedLastColStyle = mLastColStyle;
                    boolean savedBandedRow = mBandedRow, savedBandedCol = mBandedCol;
                    boolean savedCallTemplate = mCreateCallTemplateMode;
                    String savedStyleName = mStyleName, savedTableStyle = mCurrentTableStyleName;
                    String savedRowAttr = mTableRowAttr;
                    Hashtable savedSubStyles = mSubTableStyleSheet;
                    handleFOTable(fo_table);
                    mRowNumber = savedRow;
                    mColNumber = savedCol;
                    mLastRowNumber = savedLastRow;
                    mLastColNumber = savedLastCol;
                    mFirstRowStyle = savedFirstRow;
                    mLastRowStyle = savedLastRowStyle;
                    mFirstColStyle = savedFirstCol;
                    mLastColStyle = savedLastColStyle;
                    mBandedRow = savedBandedRow;
                    mBandedCol = savedBandedCol;
                    mCreateCallTemplateMode = savedCallTemplate;
                    mStyleName = savedStyleName;
                    mCurrentTableStyleName = savedTableStyle;
                    mTableRowAttr = savedRowAttr;
                    mSubTableStyleSheet = savedSubStyles;
                }
                // text-align is removed from each block before the collected block attributes are
                // applied; handleFOTable has already copied the default alignment onto the
                // fo:table.
                tableblock.removeAttribute("text-align");
                XSLFOElementUtility.replaceAttributes(block, tableblock);

                Element tableinline = null;

                Vector tableinlines =
                        XSLFOElementUtility.getAllChildNodeByTagName(tableblock,
                                                                     "fo:inline");

                if (tableinlines != null) {

                    for (int i = 0; i < tableinlines.size(); i++) {
                        tableinline =
                                (Element)tableinlines.elementAt(i);
                        if ((tableinline != null) &&
                            (tableinline.getAttribute("style-name") !=
                             mStyleName)) {
                            String inline_stylename =
                                tableinline.getAttribute("style-name");
                            if (inline_stylename.equals("Normal") == false) {
                                MTInlineStyle =
                                        getParagraphStyleSheet(inline_stylename,
                                                               "fo:inline");
                            }
                        }
                        // Every fo:inline in the block receives the collected inline attributes.
                        XSLFOElementUtility.replaceAttributes(inline,
                                                              tableinline);
                    }
                }
            }
        }

        // replaceElement returns the element now standing in the cell's place. When it returns
        // null, no borders are set and nothing is recorded, so the neighbours find no entry for
        // this cell.
        Element updatedElement =
        XSLFOElementUtility.replaceElement(MTCellStyle, tablecellElement,
                                           mMergedDoc);
        if(updatedElement != null )           
        {
            XSLFOElementUtility.replaceAttributes(cell, updatedElement);
            // Each side follows one pattern: setOddEvenBorder applies table-row and banding
            // values, then setBorder overrides them with corner, first or last row, and first or
            // last column values. The branch is chosen by the cell's place and the first match
            // wins, so a table with one cell uses the top-left rules.
            CellIndex cellIndex =new CellIndex(mColNumber, mRowNumber);
            // Top-left cell: there is no neighbour to compare with, so all four sides take their
            // values directly, with nw-cell and first-row keys as overrides.
            if (mColNumber == 1 && mRowNumber == 1) {                
                setOddEvenBorder(updatedElement, cell, true, false, false, false, false, false,cellIndex);
                setBorder(updatedElement, cell, true, false, false, false, true, true, false, false ,true,false,false,false,false,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, true, false, false, false, false,cellIndex);
                setBorder(updatedElement, cell, true, false, false, false, true, true, false, false,false,true,false,false,false,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, true, false, true, false,cellIndex);
                setBorder(updatedElement, cell, true, false, false, false, true, true, false, false,false,false,true,false,true,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, true,cellIndex);                
                setBorder(updatedElement, cell, true, false, false, false, true, true, false,false,false,false,false,true,false,true,cellIndex);
            }else if (mColNumber == 1 && mRowNumber != 1 && mRowNumber != mLastRowNumber) {
                boolean keepcell = true;
                CellIndex topCell = (CellIndex)cellInfoMap.get(getKey(mColNumber,mRowNumber-1));
                // When the upper cell draws a visible bottom that did not come from banding, this
                // cell's top is not set at all, so that edge is drawn once, by the upper cell.
                if(topCell!=null && topCell.isBottom()){
                    if(topCell.isBrBottom()) { //When Row Band
                        //Keep top border
                        setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                        setBorder(updatedElement, cell, false, false, false, false, false, true, false, false,true,false,false,false,true,false,cellIndex);
                        // The upper bottom is removed only when this cell's top is non-empty and
                        // not none. keepcell then becomes false, so the next row treats this
                        // cell's bottom as fixed.
                        if(topCell.isBottom() && topCell.getElement()!= null && !updatedElement.getAttribute("border-top").isEmpty() && !updatedElement.getAttribute("border-top").contains("none")) {//Always delete top border
                            topCell.getElement().removeAttribute("border-bottom");
                            keepcell = false;
                        }
                    }
                }
                else {//Common Cell
                    // The upper cell draws no visible bottom, so this cell sets its own top in the
                    // normal way.
                    setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                    setBorder(updatedElement, cell, false, false, false, false, false, true, false, false ,true,false,false,false,true,false,cellIndex);
                }
                setOddEvenBorder(updatedElement, cell, false, true, false, false, true, false,cellIndex);
                setBorder(updatedElement, cell, false, false, false, false, false, true, false, false,false,true,false,false,false,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, true, false, true, false,cellIndex);
                setBorder(updatedElement, cell, false, false, false, false, false, true, false, false,false,false,true,false,true,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, true,cellIndex);                
                setBorder(updatedElement, cell, false, false, false, false, false, true, false,false,false,false,false,true,false,true,cellIndex);
                // Stored so the next row's cell in this column knows whether this bottom may give
                // way to its top.
                cellIndex.setBrBottom(keepcell);
            } else if (mColNumber == 1 && mRowNumber == mLastRowNumber) {
                CellIndex topCell = (CellIndex)cellInfoMap.get(getKey(mColNumber,mRowNumber-1));
                setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                setBorder(updatedElement, cell, false, false, true, false, false, true, false, true ,true,false,false,false,true,false,cellIndex);
                if(cellIndex.isBrBottom()){
                    if(updatedElement.getAttribute("border-top") !=null &&! updatedElement.getAttribute("border-top").isEmpty()) {
                        if(XSLFOElementUtility.isEven(mLastRowNumber) && topCell!=null && topCell.getBottom()!=null) {
                            if(topCell.isBottom() && topCell.getElement()!=null) {//Always delete top border
                                topCell.getElement().removeAttribute("border-bottom");
                            }
                        }
                        else if(topCell!=null && topCell.isBottom()){
                            updatedElement.removeAttribute("border-top");
                        }
                    }
                }
                else if(updatedElement.getAttribute("border-top") !=null &&! updatedElement.getAttribute("border-top").isEmpty() && topCell!=null && topCell.isBottom()&& topCell.getElement()!=null) {//Always delete top border
                    topCell.getElement().removeAttribute("border-bottom");   
                }
                                                                    
                setOddEvenBorder(updatedElement, cell, false, true, false, false, false, false,cellIndex);
                setBorder(updatedElement, cell, false, false, true, false, false, true, false, true,false,true,false,false,false,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, true, false, false, false,cellIndex);
                setBorder(updatedElement, cell, false, false, true, false, false, true, false, true,false,false,true,false,false,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, true,cellIndex);
                setBorder(updatedElement, cell, false, false, true, false, false, true, false,true,false,false,false,true,false,true,cellIndex);
            } else if (mColNumber != 1 && mRowNumber == 1 && mColNumber != mLastColNumber) {
                // First row, inner column: the left side is set only when the left neighbour has
                // no visible right border, so a shared vertical edge is drawn once.
                CellIndex leftCell= (CellIndex)cellInfoMap.get(getKey(mColNumber-1,mRowNumber));
                setOddEvenBorder(updatedElement, cell, true, false, false, false, false, false,cellIndex);
                setBorder(updatedElement, cell, false, false, false, false, true, false, false, false ,true,false,false,false,false,false,cellIndex);
                if(leftCell == null || (leftCell!=null && !leftCell.isRight())){
                    setOddEvenBorder(updatedElement, cell, false, true, false, false, false, true,cellIndex);
                    setBorder(updatedElement, cell, false, false, false, false, true, false, false, false,false,true,false,false,false,true,cellIndex);    
                }
                setOddEvenBorder(updatedElement, cell, false, false, true, false, true, false,cellIndex);
                setBorder(updatedElement, cell, false, false, false, false, true, false, false, false,false,false,true,false,true,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, true,cellIndex);
                setBorder(updatedElement, cell, false, false, false, false, true, false,false,false,false,false,false,true,false,true,cellIndex);
            } else if (mColNumber == mLastColNumber && mRowNumber == 1) {
                setOddEvenBorder(updatedElement, cell, true, false, false, false, false, false,cellIndex);
                setBorder(updatedElement, cell, false, true, false, false, true, false, true, false ,true,false,false,false,false,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, true, false, false, false, true,cellIndex);
                setBorder(updatedElement, cell, false, true, false, false, true, false, true,false,false,true,false,false,false,true,cellIndex);
                if(updatedElement.getAttribute("border-left")!=null && !  updatedElement.getAttribute("border-left").isEmpty()) {
                    CellIndex leftCell= (CellIndex)cellInfoMap.get(getKey(mColNumber-1,mRowNumber));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null) {
                        leftCell.getElement().removeAttribute( "border-right");
                    }
                }                
                
                setOddEvenBorder(updatedElement, cell, false, false, true, false, true, false,cellIndex);
                setBorder(updatedElement, cell, false, true, false, false, true, false, true, false,false,false,true,false,true,false,cellIndex);
                
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, false,cellIndex);
                setBorder(updatedElement, cell, false, true, false, false, true, false,true,false,false,false,false,true,false,false,cellIndex);
            } else if (mColNumber == mLastColNumber && mRowNumber != mLastRowNumber && mRowNumber != 1) {
                boolean keepcell = true;
                CellIndex topCell = (CellIndex)cellInfoMap.get(getKey(mColNumber,mRowNumber-1));
                CellIndex leftCell= (CellIndex)cellInfoMap.get(getKey(mColNumber-1,mRowNumber));                
                if(topCell!=null && topCell.isBottom()){
                    if(topCell.isBrBottom()) { //When Row Band
                        //Keep top border
                        setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                        setBorder(updatedElement, cell, false, false, false, false, false, false, true,false,true,false,false,false,true,false,cellIndex);
                        if(topCell!=null && topCell.getBottom()!=null && topCell.getElement()!= null && !updatedElement.getAttribute("border-top").isEmpty() && !updatedElement.getAttribute("border-top").contains("none")) {//Always delete top border
                            topCell.getElement().removeAttribute("border-bottom");
                            keepcell = false;
                        }
                    }
                }
                else {//Common Cell
                    setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                    setBorder(updatedElement, cell, false, false, false, false, false,false, true, false ,true,false,false,false,true,false,cellIndex);
                }
                
                if((cell.get("last-col_border-left")!=null &&  !cell.get("last-col_border-left").contains("none"))) {
                    updatedElement.setAttribute("border-left", cell.get("last-col_border-left"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null) {//Always delete right border
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else {
                    setOddEvenBorder(updatedElement, cell, false, true, false, false, false, true,cellIndex);
                    // When banding supplied the left side and the neighbour has no visible right
                    // border, this cell's border-right is removed. When the neighbour does draw
                    // one and this left is visible, the neighbour's right border goes.
                    if(cellIndex.isBcLeft()&&(leftCell==null||(leftCell!=null && !leftCell.isRight()))){
                        updatedElement.removeAttribute("border-right");
                    }                
                    else if(cellIndex.isBcLeft() && !updatedElement.getAttribute("border-left").isEmpty()&& ! updatedElement.getAttribute("border-left").contains("none")) {
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                
                setOddEvenBorder(updatedElement, cell, false, false, true, false, true, false,cellIndex);
                setBorder(updatedElement, cell, false, false, false, false, false, false, true, false,false,false,true,false,true,false,cellIndex);
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, false,cellIndex);
                setBorder(updatedElement, cell, false, false, false, false, false, false, true,false,true,false,false,true,false,false,cellIndex);
                cellIndex.setBrBottom(keepcell);
            } else if (mColNumber == mLastColNumber && mRowNumber == mLastRowNumber) {
                CellIndex topCell = (CellIndex)cellInfoMap.get(getKey(mColNumber,mRowNumber-1));
                CellIndex leftCell= (CellIndex)cellInfoMap.get(getKey(mColNumber-1,mRowNumber));
                if(cell.get("se-cell_border-top")!=null) {
                    updatedElement.setAttribute("border-top", cell.get("se-cell_border-top"));
                    if(topCell!=null && topCell.getBottom()!= null && topCell.getElement()!=null) {
                        topCell.getElement().removeAttribute("border-bottom");
                    }
                } else if(cell.get("last-row_border-top")!=null){
                    updatedElement.setAttribute("border-top", cell.get("last-row_border-top"));
                    if(topCell!=null && topCell.getBottom()!= null && topCell.getElement()!=null) {
                        topCell.getElement().removeAttribute("border-bottom");
                    }
                    
                }
                else {
                    setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                    setBorder(updatedElement, cell, false, false, false, true, false, false, true, true,true,false,false,false,true,false,cellIndex);
                    if(updatedElement.getAttribute("border-top") !=null &&! updatedElement.getAttribute("border-top").isEmpty()) {
                        if(XSLFOElementUtility.isEven(mLastRowNumber) && topCell!=null && topCell.getBottom()!=null) { //When Row Band
                            if(topCell.isBottom() && topCell.getElement()!=null) {//Always delete top border
                                topCell.getElement().removeAttribute("border-bottom");
                            }
                        }
                        else if(topCell!=null && topCell.isBottom()){
                           updatedElement.removeAttribute("border-top"); 
                        }
                    }
                }
                
                // The left border comes from the first key found in a fixed order: se-cell left,
                // last-row vertical, last-col left, odd-row and even-row vertical, odd-col and
                // even-col vertical, then table-row vertical. Each choice removes the left
                // neighbour's right border.
                if(cell.get("se-cell_border-left")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("se-cell_border-left"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null) {
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else if(cell.get("last-row_border-vertical-style")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("last-row_border-vertical-style"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null) {
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else if(cell.get("last-col_border-left")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("last-col_border-left"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null){
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else if(cell.get("odd-row_border-vertical-style")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("odd-row_border-vertical-style"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null){
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else if(cell.get("even-row_border-vertical-style")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("even-row_border-vertical-style"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null){
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else if(cell.get("odd-col_border-vertical-style")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("odd-col_border-vertical-style"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null){
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else if(cell.get("even-col_border-vertical-style")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("even-col_border-vertical-style"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null){
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                else if(cell.get("table-row_border-vertical-style")!=null) {
                    updatedElement.setAttribute("border-left", cell.get("table-row_border-vertical-style"));
                    if(leftCell!=null && leftCell.getRight()!=null && leftCell.getElement()!=null){
                        leftCell.getElement().removeAttribute("border-right");
                    }
                }
                
                
                setOddEvenBorder(updatedElement, cell, false, false, true, false, false, false,cellIndex);                
                setBorder(updatedElement, cell, false, false, false, true, false, false, true, true,false,false,true,false,false,false,cellIndex);

                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, false,cellIndex);                
                setBorder(updatedElement, cell, false, false, false, true, false, false,true,true,false,false,false,true,false,false,cellIndex);
            } else if ((mColNumber != 1) && (mColNumber != mLastColNumber) && (mRowNumber == mLastRowNumber)) {
                CellIndex topCell = (CellIndex)cellInfoMap.get(getKey(mColNumber,mRowNumber-1));
                CellIndex leftCell= (CellIndex)cellInfoMap.get(getKey(mColNumber-1,mRowNumber));

                if(cell.get("last-row_border-top")!= null && ! cell.get("last-row_border-top").contains("none"))
                {
                    updatedElement.setAttribute("border-top", cell.get("last-row_border-top"));
                    if(topCell!=null && topCell.getBottom()!=null && topCell.getElement()!=null){
                        topCell.getElement().removeAttribute("border-bottom");
                    }
                } else 
                {
                    setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);                     
                    setBorder(updatedElement, cell, false, false, false, false, false, false, false, true ,true,false,false,false,true,false,cellIndex);
                    if(updatedElement.getAttribute("border-top") !=null && ! updatedElement.getAttribute("border-top").isEmpty()){
                        if(XSLFOElementUtility.isEven(mLastRowNumber) && topCell!=null && topCell.getBottom()!=null) { //When Row Band
                           if(topCell!=null && topCell.getBottom()!=null &&topCell.getElement()!=null){//Always delete top border
                               topCell.getElement().removeAttribute("border-bottom");
                            }
                        }
                        else if(topCell!=null && topCell.getBottom()!=null){
                            updatedElement.removeAttribute("border-top");
                        }
                     }
                }
                // The left side is set only when the left neighbour has no visible right border.
                if(leftCell==null|| (leftCell!=null && !leftCell.isRight())) {
                    setOddEvenBorder(updatedElement, cell, false, true, false, false, false, true,cellIndex);
                    setBorder(updatedElement, cell, false, false, false, false, false, false, false, true,false,true,false,false,false,true,cellIndex);
                }
                setOddEvenBorder(updatedElement, cell, false, false, true, false, false, false,cellIndex);                
                setBorder(updatedElement, cell, false, false, false, false, false, false, false,true,false,false,true,false,false,false,cellIndex);                
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, true,cellIndex);                
                setBorder(updatedElement, cell, false, false, false, false, false, false,false,true,false,false,false,true,false,true,cellIndex);
            }else{
                // Interior cells take only table-row and banding borders, and their top and left
                // sides follow the same neighbour rules as the edge cells.
                boolean keepcell = true;
                CellIndex topCell = (CellIndex)cellInfoMap.get(getKey(mColNumber,mRowNumber-1));
                CellIndex leftCell= (CellIndex)cellInfoMap.get(getKey(mColNumber-1,mRowNumber));
                if(topCell!=null && topCell.isBottom()){
                    if(topCell.isBrBottom()) { //When Row Band
                        //Keep top border
                        setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                        if(topCell.isBottom() && topCell.getElement()!= null && !updatedElement.getAttribute("border-top").isEmpty() && !updatedElement.getAttribute("border-top").contains("none")) {//Always delete top border
                            topCell.getElement().removeAttribute("border-bottom");
                            keepcell = false;
                        }
                    }
                }
                else {//Common Cell
                    setOddEvenBorder(updatedElement, cell, true, false, false, false, true, false,cellIndex);
                }
                if(leftCell==null|| (leftCell!=null && !leftCell.isRight())) {
                    setOddEvenBorder(updatedElement, cell, false, true, false, false, false, true,cellIndex);
                }
                setOddEvenBorder(updatedElement, cell, false, false, true, false, true, false,cellIndex);                
                setOddEvenBorder(updatedElement, cell, false, false, false, true, false, true,cellIndex);                
                cellIndex.setBrBottom(keepcell);
            }
            // Only non-empty border values are recorded; getAttribute gives an empty string for a
            // missing attribute.
            if(updatedElement.getAttribute("border-right") !=null && ! updatedElement.getAttribute("border-right").isEmpty()){
                cellIndex.setRight(updatedElement.getAttribute("border-right"));
            }
            if(updatedElement.getAttribute("border-bottom") !=null && ! updatedElement.getAttribute("border-bottom").isEmpty()){
                cellIndex.setBottom(updatedElement.getAttribute("border-bottom"));
            }
            if(updatedElement.getAttribute("border-left") !=null && ! updatedElement.getAttribute("border-left").isEmpty()){
                cellIndex.setLeft(updatedElement.getAttribute("border-left"));
            }
            if(updatedElement.getAttribute("border-top") !=null && ! updatedElement.getAttribute("border-top").isEmpty()){
                cellIndex.setTop(updatedElement.getAttribute("border-top"));
            }
            cellIndex.setElement(updatedElement);
            // Keyed as column x row, for example 2x3. The cell to the right reads it as its left
            // neighbour and the cell below as its top neighbour.
            cellInfoMap.put(getKey(mColNumber, mRowNumber), cellIndex); 
        }                     
    }
/**
 * add border for each cell.
 * @param updatedElement
 * @param cell
 * @param nwCol
 * @param neCol
 * @param swCol
 * @param seCol
 * @param firstRow
 * @param firstCol
 * @param lastCol
 * @param lastRow
 * @param top
 * @param left
 * @param bottom
 * @param right
 * @param horizontal
 * @param vertical
 * @param cellIndex
 */
    private void setBorder(Element updatedElement, Map<String, String> cell,boolean nwCol, boolean neCol, boolean swCol, boolean seCol, boolean firstRow,
                             boolean firstCol, boolean lastCol, boolean lastRow, boolean top, boolean left, boolean bottom, boolean right,
                             boolean horizontal, boolean vertical,CellIndex cellIndex) {
        
        // Sets at most one border per call, since the body is a single else-if chain, and callers
        // set exactly one of top, left, bottom and right. Corner keys (nw, ne, sw, se) are tried
        // first, then first-row, last-row, first-col and last-col, each only when its place flag
        // is set. Example: for the top-left cell with top set, nw-cell_border-top beats
        // first-row_border-top when both exist.
        if(nwCol && top && cell.get("nw-cell_border-top")!=null){
            updatedElement.setAttribute("border-top", cell.get("nw-cell_border-top"));
        }
        else if(neCol && top && cell.get("ne-cell_border-top")!=null){
            updatedElement.setAttribute("border-top", cell.get("ne-cell_border-top"));
        }
        else if(swCol && top && cell.get("sw-cell_border-top")!=null){
            updatedElement.setAttribute("border-top", cell.get("sw-cell_border-top"));
        }
        else if(seCol && top && cell.get("se-cell_border-top")!=null){
            updatedElement.setAttribute("border-top", cell.get("se-cell_border-top"));
        }        
        else if(nwCol && bottom && cell.get("nw-cell_border-bottom")!=null){
            // A corner bottom from nw or ne does not come from banding, so the next row must not
            // remove it.
            updatedElement.setAttribute("border-bottom", cell.get("nw-cell_border-bottom"));
            cellIndex.setBrBottom(false);
        }    
        else if(neCol && bottom && cell.get("ne-cell_border-bottom")!=null){
            updatedElement.setAttribute("border-bottom", cell.get("ne-cell_border-bottom"));
            cellIndex.setBrBottom(false);
        }    
        else if(swCol && bottom && cell.get("sw-cell_border-bottom")!=null){
            updatedElement.setAttribute("border-bottom", cell.get("sw-cell_border-bottom"));
        }    
        else if(seCol && bottom && cell.get("se-cell_border-bottom")!=null){
            updatedElement.setAttribute("border-bottom", cell.get("se-cell_border-bottom"));
        }    
        else if(nwCol && left && cell.get("nw-cell_border-left")!=null){
            updatedElement.setAttribute("border-left", cell.get("nw-cell_border-left"));
        }    
        else if(neCol && left && cell.get("ne-cell_border-left")!=null){
            updatedElement.setAttribute("border-left", cell.get("ne-cell_border-left"));
        }    
        else if(swCol && left && cell.get("sw-cell_border-left")!=null){
            updatedElement.setAttribute("border-left", cell.get("sw-cell_border-left"));
        }    
        else if(seCol && left && cell.get("se-cell_border-left")!=null){
            updatedElement.setAttribute("border-left", cell.get("se-cell_border-left"));
        }    
        else if(nwCol && right && cell.get("nw-cell_border-right")!=null){
            updatedElement.setAttribute("border-right", cell.get("nw-cell_border-right"));
        }    
        else if(neCol && right && cell.get("ne-cell_border-right")!=null){
            updatedElement.setAttribute("border-right", cell.get("ne-cell_border-right"));
        }    
        else if(swCol && right && cell.get("sw-cell_border-right")!=null){
            updatedElement.setAttribute("border-right", cell.get("sw-cell_border-right"));
        }    
        else if(seCol && right && cell.get("se-cell_border-right")!=null){
            updatedElement.setAttribute("border-right", cell.get("se-cell_border-right"));
        }  
        else if(firstRow && right && !vertical && cell.get("first-row_border-right")!=null){
            updatedElement.setAttribute("border-right", cell.get("first-row_border-right"));
        }
        else if(firstRow && left && !vertical && cell.get("first-row_border-left")!=null){
            updatedElement.setAttribute("border-left", cell.get("first-row_border-left"));
        }
        else if(firstRow && top && cell.get("first-row_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("first-row_border-top"));
        }
        else if(firstRow && bottom && cell.get("first-row_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("first-row_border-bottom"));
            cellIndex.setBrBottom(false);
        }
        else if(firstRow && vertical && cell.get("first-row_border-vertical-style")!=null){
            if(left) {
                updatedElement.setAttribute("border-left", cell.get("first-row_border-vertical-style"));
            }
            else if(right) {
                updatedElement.setAttribute("border-right", cell.get("first-row_border-vertical-style"));
            }
        }
        else if(lastRow &&  right && !vertical && cell.get("last-row_border-right")!=null){
            updatedElement.setAttribute("border-right", cell.get("last-row_border-right"));
        }
        else if(lastRow &&  left && !vertical && cell.get("last-row_border-left")!=null) {
            updatedElement.setAttribute("border-left", cell.get("last-row_border-left"));
        }
        else if(lastRow &&  top && cell.get("last-row_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("last-row_border-top"));
        }
        else if(lastRow &&  bottom && cell.get("last-row_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("last-row_border-bottom"));
        }
        else if(lastRow && vertical && cell.get("last-row_border-vertical-style")!=null){
             if(left) {
                 updatedElement.setAttribute("border-left", cell.get("last-row_border-vertical-style"));
             }
             else if(right) {
                 updatedElement.setAttribute("border-right", cell.get("last-row_border-vertical-style"));
             }
        }
        else if(firstCol && right && cell.get("first-col_border-right")!=null) {
             updatedElement.setAttribute("border-right", cell.get("first-col_border-right"));
        }
        else if(firstCol && left && cell.get("first-col_border-left")!=null) {
            updatedElement.setAttribute("border-left", cell.get("first-col_border-left"));
        }
        else if(firstCol && top && !horizontal && cell.get("first-col_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("first-col_border-top"));
        }
        else if(firstCol && bottom && !horizontal && cell.get("first-col_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("first-col_border-bottom"));
        }
        else if(firstCol && horizontal && cell.get("first-col_border-horizontal")!=null){
            if(bottom) {
                updatedElement.setAttribute("border-bottom", cell.get("first-col_border-horizontal"));
            }
            else if(top) {
                updatedElement.setAttribute("border-top", cell.get("first-col_border-horizontal"));
            }
        }
        else if(lastCol && right && cell.get("last-col_border-right")!=null) {
             updatedElement.setAttribute("border-right", cell.get("last-col_border-right"));
        }
        else if(lastCol && left && cell.get("last-col_border-left")!=null) {
            updatedElement.setAttribute("border-left", cell.get("last-col_border-left"));
        }
        else if(lastCol && top && !horizontal &&  cell.get("last-col_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("last-col_border-top"));
        }
        else if(lastCol && bottom && !horizontal &&  cell.get("last-col_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("last-col_border-bottom"));
        }
        else if(lastCol && horizontal && cell.get("last-col_border-horizontal")!=null){
            if(bottom) {
                updatedElement.setAttribute("border-bottom", cell.get("last-col_border-horizontal"));
            }
            else if(top) {
                updatedElement.setAttribute("border-top", cell.get("last-col_border-horizontal"));
            }
        }
    }
    /**
     * add Odd And Even Border
     * @param updatedElement
     * @param cell
     * @param top
     * @param left
     * @param bottom
     * @param right
     * @param horizontal
     * @param vertical
     * @param cellIndex
     */
    private void setOddEvenBorder(Element updatedElement, Map<String, String> cell, boolean top, boolean left, boolean bottom, boolean right, boolean horizontal, boolean vertical,CellIndex cellIndex) {
    
        // generic table-row borders first, then the banded ones
        if(right && !vertical && cell.get("table-row_border-right")!=null) {
            // Two independent chains: the first sets at most one table-row border and the second
            // at most one banding border. The second runs afterwards, so a banding value replaces
            // a table-row value on the same side. Keys exist only for positions in the cell's
            // list, so odd-row values appear only on cells that banding marked odd.
            updatedElement.setAttribute("border-right", cell.get("table-row_border-right"));
        }
        else if(left && !vertical && cell.get("table-row_border-left")!=null){
            updatedElement.setAttribute("border-left", cell.get("table-row_border-left"));
        }
        else if(top && !horizontal && cell.get("table-row_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("table-row_border-top"));
        }
        else if(bottom && !horizontal && cell.get("table-row_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("table-row_border-bottom"));
        }
        else if(horizontal && cell.get("table-row_border-horizontal")!=null){
            if(bottom) {
                updatedElement.setAttribute("border-bottom", cell.get("table-row_border-horizontal"));
            }
            else if(top) {
                updatedElement.setAttribute("border-top", cell.get("table-row_border-horizontal"));
            }
        }
        else if(vertical && cell.get("table-row_border-vertical-style")!=null){
            if(left) {
                updatedElement.setAttribute("border-left", cell.get("table-row_border-vertical-style"));
            }
            else if(right) {
                updatedElement.setAttribute("border-right", cell.get("table-row_border-vertical-style"));
            }
        }
        
        // Column banding is tried before row banding, so when both supply the same side only the
        // column value is used.
        if(right && cell.get("odd-col_border-right")!=null) {
            updatedElement.setAttribute("border-right", cell.get("odd-col_border-right"));
        }
        else if(left && cell.get("odd-col_border-left")!=null) {
            updatedElement.setAttribute("border-left", cell.get("odd-col_border-left"));
            // Marks the left side as coming from column banding, which the last-column rules in
            // mergeStyleForTableCell read.
            cellIndex.setBcLeft(true);
        }
        else if(top && !horizontal &&  cell.get("odd-col_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("odd-col_border-top"));
        }
        else if(bottom && !horizontal &&  cell.get("odd-col_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("odd-col_border-bottom"));
        }
        else if(horizontal && cell.get("odd-col_border-horizontal")!=null){
            if(bottom) {
                updatedElement.setAttribute("border-bottom", cell.get("odd-col_border-horizontal"));
            }
            else if(top) {
                updatedElement.setAttribute("border-top", cell.get("odd-col_border-horizontal"));
            }
        }
        else if(right && cell.get("even-col_border-right")!=null) {
            updatedElement.setAttribute("border-right", cell.get("even-col_border-right"));
        }
        else if(left && cell.get("even-col_border-left")!=null) {
            updatedElement.setAttribute("border-left", cell.get("even-col_border-left"));
            cellIndex.setBcLeft(true);
        }
        else if(top && !horizontal &&  cell.get("even-col_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("even-col_border-top"));
        }
        else if(bottom && !horizontal &&  cell.get("even-col_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("even-col_border-bottom"));
        }
        else if(horizontal && cell.get("even-col_border-horizontal")!=null){
            if(bottom) {
                updatedElement.setAttribute("border-bottom", cell.get("even-col_border-horizontal"));
            }
            else if(top) {
                updatedElement.setAttribute("border-top", cell.get("even-col_border-horizontal"));
            }
        }
        
        else if(right && !vertical &&  cell.get("odd-row_border-right")!=null) {
            updatedElement.setAttribute("border-right", cell.get("odd-row_border-right"));
        }
        else if(left && !vertical &&  cell.get("odd-row_border-left")!=null) {
            updatedElement.setAttribute("border-left", cell.get("odd-row_border-left"));
        }
        else if(top && cell.get("odd-row_border-top")!=null) {
            // A row-banding top or bottom marks the cell so that the cell below may replace this
            // bottom with its own top.
            updatedElement.setAttribute("border-top", cell.get("odd-row_border-top"));
            cellIndex.setBrBottom(true);
        }
        else if(bottom && cell.get("odd-row_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("odd-row_border-bottom"));
            cellIndex.setBrBottom(true);
        }
        else if(vertical && cell.get("odd-row_border-vertical-style")!=null){
             if(left) {
                 updatedElement.setAttribute("border-left", cell.get("odd-row_border-vertical-style"));
             }
             else if(right) {
                 updatedElement.setAttribute("border-right", cell.get("odd-row_border-vertical-style"));
             }
        }
        else if(right && !vertical &&  cell.get("even-row_border-right")!=null) {
            updatedElement.setAttribute("border-right", cell.get("even-row_border-right"));
        }
        else if(left && !vertical &&  cell.get("even-row_border-left")!=null) {
            updatedElement.setAttribute("border-left", cell.get("even-row_border-left"));
        }
        else if(top && cell.get("even-row_border-top")!=null) {
            updatedElement.setAttribute("border-top", cell.get("even-row_border-top"));
            cellIndex.setBrBottom(true);
        }
        else if(bottom && cell.get("even-row_border-bottom")!=null) {
            updatedElement.setAttribute("border-bottom", cell.get("even-row_border-bottom"));
            cellIndex.setBrBottom(true);
        }
        else if(vertical && cell.get("even-row_border-vertical-style")!=null){
             if(left) {
                 updatedElement.setAttribute("border-left", cell.get("even-row_border-vertical-style"));
             }
             else if(right) {
                 updatedElement.setAttribute("border-right", cell.get("even-row_border-vertical-style"));
             }
        }
    }

    /**
     * deal with the FO table element
     * @param fo_table
     */
    public void handleFOTable(Element fo_table) {

        // Merges one table that has a style-name. It resets the row and column counters, loads the
        // table's sub-styles and copies the default block's text-align onto the table. It then
        // handles every header section first, and bodies and loops after that, all sharing one new
        // cell map. Other tables are left as they are.
        Element tableStyleSheetElement = null;

        if (XSLFOElementUtility.containsStyleNameAttribute(fo_table) ) {
            // Each table gets a fresh cell map, so border checks never reach into another table,
            // nested ones included.
            HashMap<String, CellIndex> is=new HashMap<>();
            initRowColPosition();
            NodeList children = fo_table.getChildNodes();

            Element child = null;

            String stylename = fo_table.getAttribute("style-name");
            mNestedTableStyleStack.push(stylename);
            mCurrentTableStyleName = stylename;
            mTableRowAttr = "table-row";
            
            if(mNestedTableStyleStack.isEmpty() == false){
                              // The stack was pushed just above, so it is never empty here; the
                              // pop returns this table's own style-name and leaves the stack as it
                              // was before.
                              mStyleName = mNestedTableStyleStack.pop().toString();
                          }
                          else {
                            mStyleName=mCurrentTableStyleName;
                          }    
            
            tableStyleSheetElement =
                (Element)mStyleNameLookupTable.get(mStyleName);
            setSubTableStyleSheet(tableStyleSheetElement);
            Element tableStyle = (Element)mSubTableStyleSheet.get(mTableRowAttr);
            Element wholeTableBlockStyle = XSLFOElementUtility.getFirstChildNodeByTagName(tableStyle, "fo:block");
            if(wholeTableBlockStyle !=null && wholeTableBlockStyle.hasAttribute("text-align")) {
                // The default sub-style's block alignment is moved to the table, since
                // mergeStyleForTableCell removes text-align from each cell block.
                fo_table.setAttribute("text-align", wholeTableBlockStyle.getAttribute("text-align"));
            }
            
            for(int i=0;i<children.getLength();i++) {
            
                // Table headers are styled here, before the bodies, with the header handler.
                if( (children.item(i) instanceof Element) && XSLFOElementUtility.isFOTableHeaderElement((Element)children.item(i))) { //Try to check table header first
                    handleFOTableHeader((Element)children.item(i),is);
                }                              
            
            }
            // The bodies and loops that follow use the "table-row" sub-style as their default again.
            mTableRowAttr = "table-row";
            // Bodies and loops are handled in document order after all headers, so their row
            // numbers continue after the header rows.
            for(int i=0;i<children.getLength();i++) {
                if ( (children.item(i) instanceof Element)) {
                    child = (Element)children.item(i);
                    if ( XSLFOElementUtility.isFOTableBodyElement(child)) {
                        handleFOTableBody(child,is);
                    }
                    else if(XSLFOElementUtility.isXSLForEachElement(child)) {
                        handleXSLForEach(child,is);
                    }               
                    else if(XSLFOElementUtility.isXSLForEachGroupElement(child)){
                        handleXSLForEachGroup(child,is);
                    }
                }                                    
            }
                       
            // mFirstRowStyle holds the flag of the last row handled. When it is set, the
            // stylesheet template named mStyleName gets the odd-row and even-row background
            // colours copied into each xsl:when whose xsl:comment mentions odd or even rows.
            if (mFirstRowStyle) {
                Vector lists = new Vector();
                XSLFOElementUtility.getElementByTagName(mMergedDoc,
                                                        "xsl:template",
                                                        lists);
                  Element elem = null;
                for (int i = 0; i < lists.size(); i++) {
                    elem = (Element) lists.get(i);
                    String style_name = elem.getAttribute("name");
                    // The search stops at the template named after the table style.
                    if (style_name != null && style_name.equals(mStyleName)) {
                        break;
                    }
                    
                }

                if (elem != null) {
                    Vector whenElements = new Vector();
                    XSLFOElementUtility.getElementByTagName(elem,
                                                            "xsl:when",
                                                            whenElements);

                    Element oddRowStyle =
                            (Element)mSubTableStyleSheet.get("odd-row");
                    // Only the odd-row cell style's background-color is copied; without that
                    // sub-style the odd branches are left unchanged.
                    if (oddRowStyle != null) {
                        Element tablecellStyle =
                                XSLFOElementUtility.getFirstChildNodeByTagName(oddRowStyle,
                                                                               "fo:table-cell");
                        for (int i = 0; i < whenElements.size(); i++) {
                            Element whenElement =
                                    (Element)whenElements.elementAt(i);

                            Element commentElement =
                                    XSLFOElementUtility.getFirstChildNodeByTagName(whenElement,
                                                                                   "xsl:comment");

                            // Each xsl:when must contain an xsl:comment, because its text is read
                            // without a null check.
                            String comment = commentElement.getTextContent();
                            if (comment != null &&
                                (comment.contains("H/odd") ||
                                 comment.contains("odd Row"))) {
                                 Element tablecellElement = XSLFOElementUtility.getFirstChildNodeByTagName(whenElement,"fo:table-cell"); 
                                 tablecellElement.setAttribute("background-color",tablecellStyle.getAttribute("background-color"));                         
                            }
                        }
                    }
                    Element evenRowStyle =
                            (Element)mSubTableStyleSheet.get("even-row");
                    if (evenRowStyle != null) {
                        Element tablecellStyle =
                                XSLFOElementUtility.getFirstChildNodeByTagName(evenRowStyle, "fo:table-cell");
                        for (int i = 0; i < whenElements.size(); i++) {
                            Element whenElement =
                                    (Element)whenElements.elementAt(i);
                            Element commentElement =
                                    XSLFOElementUtility.getFirstChildNodeByTagName(whenElement,
                                                                                   "xsl:comment");
                            String comment = commentElement.getTextContent();
                            if (comment != null &&
                                (comment.contains("H/even") ||
                                 comment.contains("even Row"))) {
                                Element tablecellElement = XSLFOElementUtility.getFirstChildNodeByTagName(whenElement,"fo:table-cell"); 
                                tablecellElement.setAttribute("background-color",tablecellStyle.getAttribute("background-color"));                            
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * handleFOTableBody
     * @param tablebody
     */
    public void handleFOTableBody(Element tablebody,HashMap<String, CellIndex> is) {
        // Rows directly in the body are handled first, then xsl:for-each-group and xsl:for-each
        // children. Both loop kinds go through handleXSLForEach, which styles the rows and cells
        // inside them.
        Element tablebodyElement = (Element)tablebody;
        if (tablebody != null ) {

            Vector fo_tablerows =
                    XSLFOElementUtility.getAllChildNodeByTagName(tablebodyElement, "fo:table-row");
            
            handleFOTableRow(fo_tablerows,false,false,is);
    
            Vector xsl_foreachgroup_elements = null;
            xsl_foreachgroup_elements = XSLFOElementUtility.getAllChildNodeByTagName(tablebodyElement,"xsl:for-each-group");
            Element xsl_foreachgroup = null;
            for(int i=0;i< xsl_foreachgroup_elements.size();i++){
                xsl_foreachgroup = (Element) xsl_foreachgroup_elements.elementAt(i);
                handleXSLForEach(xsl_foreachgroup,is);  
            } 
                 
            Vector xsl_foreach_elements = null;
            xsl_foreach_elements = XSLFOElementUtility.getAllChildNodeByTagName(tablebodyElement,"xsl:for-each");
            Element xsl_foreach = null;
            for(int i=0;i< xsl_foreach_elements.size();i++){
                xsl_foreach = (Element) xsl_foreach_elements.elementAt(i);
                handleXSLForEach(xsl_foreach,is);              
            }              
        } else {
            Logger.log("invalid fo:Tablebody element", 1);
        }
    }

    /**
     * handleFOTableHeader
     * @param tableheader
     */
    public void handleFOTableHeader(Element tableheader,HashMap<String, CellIndex> is) {
        Element tableheaderElement = (Element)tableheader;
        // Header cells use the "table-header" sub-style as their default. handleFOTable sets
        // "table-row" again for the rest of the table.
        mTableRowAttr = "table-header";
        
        // handleFOTable pops whatever it pushes, so the stack is empty here and the name comes
        // from mCurrentTableStyleName, the enclosing table's style.
        if(mNestedTableStyleStack.isEmpty() == false){
                          mStyleName = mNestedTableStyleStack.pop().toString();
                      }
                      else {
                        mStyleName=mCurrentTableStyleName;
                      }    
        
        Element tableStyleSheetElement=(Element) mStyleNameLookupTable.get(mStyleName);
        // Sub-styles are reloaded for that name before the header rows, which then use
        // table-header as their default.
        setSubTableStyleSheet(tableStyleSheetElement);
        if (tableheader != null ) {

            Vector fo_tablerows =
                    XSLFOElementUtility.getAllChildNodeByTagName(tableheaderElement,
                                                                 "fo:table-row");
                                                                                  
           // Header rows pass isHeader, so their cells are positioned as row 1.
           handleFOTableRow(fo_tablerows,true,false,is);            
               
            Vector xsl_foreachgroup_elements = null;
            xsl_foreachgroup_elements = XSLFOElementUtility.getAllChildNodeByTagName(tableheaderElement,"xsl:for-each-group");
            Element xsl_foreachgroup = null;
            for(int i=0;i< xsl_foreachgroup_elements.size();i++){
                xsl_foreachgroup = (Element)xsl_foreachgroup_elements.elementAt(i);
                handleXSLForEach(xsl_foreachgroup,is);
            }                                                  
                                                                          
            Vector xsl_foreach_elements = null;
            xsl_foreach_elements = XSLFOElementUtility.getAllChildNodeByTagName(tableheaderElement,"xsl:for-each");
            Element xsl_foreach = null;
            for(int i=0;i< xsl_foreach_elements.size();i++){
                xsl_foreach = (Element) xsl_foreach_elements.elementAt(i);
                handleXSLForEach(xsl_foreach,is);
            }                                                          
            
        } else {
             Logger.log("invalid fo:Tablebody element", 1);
        }
    }

    /**
     * handleFOTableRow
     * @param fo_tablerows
     */
    public void handleFOTableRow(Vector fo_tablerows, boolean isHeader, boolean isForeach, HashMap<String, CellIndex> is) {      
        // Adds the group's size to mLastRowNumber before its rows are handled, so the last row
        // grows as each section of the table is reached. Example: one header row and then three
        // body rows give mLastRowNumber 1 during the header and 4 during the body, whose rows are
        // numbered 2 to 4.
        int lastRowNumber = 0;  
        if(fo_tablerows.size() > 0 ){            
         lastRowNumber = mLastRowNumber+fo_tablerows.size();         
         mLastRowNumber = lastRowNumber;
         Element fo_tablerow;
            for(int i=0;i<fo_tablerows.size();i++){
                fo_tablerow = (Element) fo_tablerows.get(i);
                // The flags are read again from each row's xdo-* attributes. A missing attribute
                // reads as an empty string and parses as false.
                mFirstRowStyle = Boolean.parseBoolean(fo_tablerow.getAttribute("xdo-first-row"));                
                mLastRowStyle  = Boolean.parseBoolean(fo_tablerow.getAttribute("xdo-last-row"));                
                mFirstColStyle = Boolean.parseBoolean(fo_tablerow.getAttribute("xdo-first-col"));                
                mLastColStyle  = Boolean.parseBoolean(fo_tablerow.getAttribute("xdo-last-col"));                
                mBandedRow     = Boolean.parseBoolean(fo_tablerow.getAttribute("xdo-banded-row"));                
                mBandedCol     = Boolean.parseBoolean(fo_tablerow.getAttribute("xdo-banded-col")); 
                handleFOTableRow(fo_tablerow, isHeader, isForeach, is);                                     
                // Only this overload advances mRowNumber; rows reached through loops keep the
                // current row number.
                mRowNumber = mRowNumber+1;
            }            
         
        }                  
    }
    
    public void handleFOTableRow( Element tablerow, boolean isHeader, boolean isForeach, HashMap<String, CellIndex> is) {      
            // Cells come from the row's first xsl:if when it has one. Otherwise an xsl:for-each
            // child is handled as a loop and no cells are taken here. Otherwise the row's own
            // fo:table-cell children are used.
            Element fo_tablerow = tablerow;
            Element xslElement=null;
            Vector table_cells=new Vector(1);
            if(XSLFOElementUtility.getFirstChildNodeByTagName(fo_tablerow,"xsl:if")!=null)
            {
                xslElement= XSLFOElementUtility.getFirstChildNodeByTagName(fo_tablerow,"xsl:if");
                table_cells = XSLFOElementUtility.getAllChildNodeByTagName(xslElement, "fo:table-cell");
            }
            else if(XSLFOElementUtility.getFirstChildNodeByTagName(fo_tablerow,"xsl:for-each")!=null) {
                xslElement= XSLFOElementUtility.getFirstChildNodeByTagName(fo_tablerow,"xsl:for-each");
                handleXSLForEach(xslElement,is);
            }
            else {
               table_cells = XSLFOElementUtility.getAllChildNodeByTagName(fo_tablerow, "fo:table-cell");
            }    
            
            // xdofo:repeat turns the row's cells into call-templates when a matching named
            // template exists; otherwise each cell recomputes the mode.
            if(fo_tablerow.hasAttribute("xdofo:repeat")){
                mCreateCallTemplateMode =true;
            } else {
                mCreateCallTemplateMode =false;
            }                          
            
            if(table_cells != null){
                // The cell count becomes the last column number, and columns are numbered from 1
                // in row order; when no cells were taken it becomes 0.
                mLastColNumber = table_cells.size();
             for(int cell_count = 0; cell_count < table_cells.size(); cell_count++){
                 mColNumber = cell_count+1;
                 Element fo_tablecell = (Element)table_cells.get(cell_count);
                 handleFOTableCell(fo_tablecell,isHeader,isForeach,is);                                     
              }
         }              
    }

    /**
     * handleFOBlock
     * @param foblockElement
     */
    public void handleFOBlock(Element foblockElement) {
        // Sends the block's direct element children on: styled tables to handleFOTable, styled
        // inlines to paragraph merging, and for-each-group loops and xdofo elements to their
        // handlers. Other children are left unchanged.
        Element element = (Element)foblockElement;

        if (element != null) {
            NodeList lists = element.getChildNodes();           
            for (int j = 0; j < lists.getLength(); j++) {
                if ((lists.item(j)) instanceof Element) {
                    Element child =
                        (Element)lists.item(j);

                    if (XSLFOElementUtility.isFOTableElement(child) && XSLFOElementUtility.containsStyleNameAttribute(child)) {
                        handleFOTable(child);
                    } else if (XSLFOElementUtility.isFOInlineElement(child) && XSLFOElementUtility.containsStyleNameAttribute(child)) {
                        mergeParagraphStyleSheet(child);
                    } else if (XSLFOElementUtility.isXSLForEachGroupElement(child)) {
                        handleXSLForEachGroup(child,null);
                    } else if (XSLFOElementUtility.isXDOFOElement(child)) {
                        handleXDOFOElement(child);               
                    } else if (XSLFOElementUtility.isFOInstreamForeignObject(child)) {                    
                        
                    }     
                }
            }
        }
    }


    public void handleXDOFOElement(Element xdofoElement) {
        // Merges fo:table elements that are direct children of the xdofo element; handleFOTable
        // itself skips tables without a style-name.
        Element child = null;
        NodeList children = null;            
        if(xdofoElement!= null){
            children = xdofoElement.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if ( (children.item(i) instanceof Element)) {
                    child = (Element)children.item(i);
                    if (XSLFOElementUtility.isFOTableElement(child)) {
                        handleFOTable(child);
                    }
                }
            }
        }
    }
    
    public void handleXSLForEachGroup(Element xslElement, HashMap<String, CellIndex> is) {

        // walk the child elements recursively to reach nested blocks and tables
        Element element = (Element)xslElement;
        // Passes the caller's cell map on to nested loops, so rows inside them stay in the same
        // table's border tracking; blocks start tables with maps of their own.
        if (element != null) {
                NodeList lists = element.getChildNodes();
                for (int j = 0; j < lists.getLength(); j++) {
                    if ((lists.item(j)) instanceof Element) {
                        Element temp = (Element)lists.item(j);
                        if (XSLFOElementUtility.isFOBlockElement(temp)) {
                            handleFOBlock(temp);
                        }                    
                        else if(XSLFOElementUtility.isXSLForEachElement(temp)){
                            handleXSLForEach(temp,is);                    
                        } 
                        else if(XSLFOElementUtility.isXSLForEachGroupElement(temp)){
                            handleXSLForEachGroup(temp,is);     
                        } 
                    }
                }
         }       
    }
    
    public void handleXSLForEach( Element foreachElement, HashMap<String, CellIndex> is) { 
         /* 
         * xsl:for-each can contain rows, cells, blocks and nested loops,
         * so the children are handled recursively
         */       
         Element element = (Element)foreachElement;
         // Rows inside the loop are handled with isForeach set and do not advance mRowNumber.
         // Cells directly in the loop are handled against the current row and column.
         if(element!= null){            
                          
             NodeList lists = element.getChildNodes();
            
             for(int j=0;j<lists.getLength();j++){
                 
                 if((lists.item(j)) instanceof Element ){
                                        
                     Element child = (Element) lists.item(j);            
                          
                     if(XSLFOElementUtility.isFOTableRowElement(child)){
                         handleFOTableRow(child,false,true,is);
                     }                 
                     else if(XSLFOElementUtility.isFOTableCellElement(child)){
                         handleFOTableCell(child,false,true,is);                     
                     }
                     else if(XSLFOElementUtility.isFOBlockElement(child)){
                         handleFOBlock(child);
                     }             
                     else if(XSLFOElementUtility.isXSLForEachElement(child)){
                        handleXSLForEach(child,is);
                     }  
                     else if(XSLFOElementUtility.isXSLForEachGroupElement(child)){
                        handleXSLForEachGroup(child,is);                        
                     }                                                                                        
                 }          
             }
           }
        
    }
    
    public void handleFooterHeaderStyleSheet(Element element) {
        
        // The header flow-name is compared ignoring case and the footer's exactly. With no stored
        // copy from the style template, the static content is left unchanged.
        if ("region-header".equalsIgnoreCase(element.getAttribute("flow-name"))) {
            if (mHeaderStyle != null) {
                mergeHeaderFooterStyle(element,mHeaderStyle);
            }
        } else if ("region-footer".equals(element.getAttribute("flow-name"))) {
            if (mFooterStyle != null) {
                mergeHeaderFooterStyle(
                    element, mFooterStyle);
            }
        }
    }
    
    private static String getKey(int cNum, int rNum){
        // Column first, then row: column 3, row 2 gives 3x2.
        return cNum + "x" + rNum;
    }
}
