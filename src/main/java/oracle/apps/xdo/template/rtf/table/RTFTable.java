/*
 * Converts RTF table rows and cells, gathered while RTF keywords are parsed, into an XSL-FO table
 * with columns, header, body, footer and rows. Parsing fills mRows through setTrowd and the
 * keyword and text delegates, and addCellFO collects each cell's transformed FO element in order;
 * getTransformedFO must run after both are complete. It builds a column grid from the cell offsets
 * and gives each row cell the next collected element. It also rewrites xdo-context-open and
 * xdo-context-close command elements found in cells into XSL constructs that wrap cells, columns,
 * rows or whole row groups. The open-context cache, the root stack and the column, row and
 * row-span context collections are instance state carried across every cell and row of one
 * transform.
 */
package oracle.apps.xdo.template.rtf.table;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.template.rtf.FOContext;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.FOTransformable;
import oracle.apps.xdo.template.rtf.PDFPropertyProvider;
import oracle.apps.xdo.template.rtf.RTFContextProvider;
import oracle.apps.xdo.template.rtf.RTFFixUp;
import oracle.apps.xdo.template.rtf.RTFProperty;
import oracle.apps.xdo.template.rtf.XSLFOConstants;
import oracle.apps.xdo.template.rtf.group.RTFGroupProvider;
import oracle.apps.xdo.template.rtf.group.RTFStyleSheet;
import oracle.apps.xdo.template.rtf.group.RTFStyleSheetGroup;
import oracle.apps.xdo.template.rtf.util.ContextPool;
import oracle.apps.xdo.template.rtf.util.ObjectSorter;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * An RTF table, transformed into an XSL-FO table.
  */
public class RTFTable
        extends RTFProperty
        implements FOTransformable, XSLFOConstants {
    public static final String RCS_ID =
            "$Header: /export/home/builder/cvsroot/ej/java/rtf/table/RTFTable.java,v 1.45 2005/11/04 01:13:31 builder Exp $";
    /**
     * Initialized from the result of recording RCS_ID, so the registration runs when the class is
     * initialized.
     */
    public static final boolean RCS_ID_RECORDED =
            VersionInfo.recordClassVersion(RCS_ID,
                                           "oracle.apps.xdo.template.rtf.table");

    /**
     * Attribute put on a close command element whose cell spans several rows; it counts the
     * further rows the context stays open and is decremented by the first cell of each later row.
     */
    public static final String ATTR_CUR_SPAN = "current-span";
    /**
     * Rows in the order \trowd added them; setRowType and handleOldRowTypes may remove entries
     * before the transform.
     */
    protected Vector mRows = new Vector(5);
    /**
     * Cell FO elements in document order; getTransformedFO hands them out with one running index
     * across all rows, so their order must match the order of the cell definitions in mRows.
     */
    protected Vector mTransformedCells = new Vector(5);
    /**
     * Most recently added row; the keyword and text parsing methods delegate to it, so setTrowd
     * must run before any of them.
     */
    protected RTFTableRow mCurrentRow = null;
    protected boolean mNestrow;
    /**
     * Per row, maps each grid column to the index of the cell covering it; built lazily on the
     * first vertically merged start cell, and read by mergeUp, getColumnIndex and getVerticalSpan.
     */
    protected int[][] mHSpanMatrix = null;
    // -----------------------------------------------------------------------
    // Context handling
    // -----------------------------------------------------------------------
    protected Stack mTableContextSwitch = new Stack();
    /**
     * Column, cell and column-definition open commands gathered during a row; parseColumnContext
     * consumes and clears them at the end of that row.
     */
    protected Vector mColumnContexts = new Vector(3);
    /**
     * Row open commands gathered during a row; parseRowContext moves each to the start of its
     * table row and empties the vector.
     */
    protected Vector mRowContexts = new Vector(3);
    /**
     * Close commands keyed by xdo-id whose handling is deferred because their cell spans more
     * rows; they are fed back into the closing list of the first cell of each later row.
     */
    protected Hashtable mRowSpanContext = new Hashtable(3);
    // -----------------------------------------------------------------------
    protected transient Hashtable mOpenContextCache;
    // -----------------------------------------------------------------------
    protected RTFGroupProvider mGroupProvider;
    protected PDFPropertyProvider mPropertyProvider;
    protected int mLevel;
    /**
     * First grid offset for tables whose widths are not percentages.
     */
    protected static final Integer ZERO = new Integer(0);
    protected Vector mColors;
    protected Hashtable mStyleSheets;
    /**
     * Key under which loadCommands stores the Vector of xdo-ids in document order, since a
     * Hashtable keeps no order.
     */
    public static final String HASH_SEQ_KEY = "_";
    /**
     * Context codes compared as strings with each command's xdofo:ctx attribute to choose column,
     * cell, column-definition, row or block handling.
     */
    public static final String COLUMN_CTX = String.valueOf(20);
    public static final String CELL_CTX = String.valueOf(21);
    public static final String COLUMNDEF_CTX =
        String.valueOf(23);
    public static final String ROW_CTX = String.valueOf(24);
    public static final String BLOCK_CTX = String.valueOf(3);
    // -----------------------------------------------------------------------
    protected int mCurrentRowType = 2;// default row type

    /**
     * With no providers, mColors and mStyleSheets stay null and the style sheet lookups in
     * getTransformedFO are skipped.
     */
    public RTFTable() {
        this(null, null);
    }

    public RTFTable(RTFGroupProvider gp, PDFPropertyProvider pp) {

        // A new cache per instance, so xdo-ids opened in one table never match closes seen by
        // another.
        mOpenContextCache = new Hashtable(10);
        mGroupProvider = gp;
        mPropertyProvider = pp;
        mNestrow = false;
        mLevel = 0;
        // Colors and style sheets are only taken when a group provider is given.
        if (mGroupProvider != null) {
            mColors = mGroupProvider.getColorGroup().getColors();
            mStyleSheets =
                    mGroupProvider.getStyleSheetGroup().getStyleSheets();
        }
    }

    /**
      * Operator for \trowd
      */
    public void setTrowd() {
        // Each \trowd starts a new row of the current type and makes it the current row.
        addRow(new RTFTableRow(mCurrentRowType));
    }

    /**
      * Operators for \nestrow and \nesttableprops
      */
    public void setNestrow() {
        // Needs at least one row, since lastElement throws NoSuchElementException on an empty
        // Vector.
        mNestrow = true;
        ((RTFTableRow)mRows.lastElement()).setNestrow();
    }

    /**
      * Set the table level
      */
    public void setLevel(int l) {
        mLevel = l;
    }

    /**
      * Get the current row
      * @return RTFTableRow  The current table row
      */
    public RTFTableRow getCurrentRow() {
        return mCurrentRow;
    }

    /**
      * Get the internal nestrow property
      * @return boolean  The current nestrow is true or false
      */
    public boolean getNestrow() {
        return mNestrow;
    }

    /**
      * Get the level of this table
      * @return int  The variable <code>mLevel</code>
      */
    public int getLevel() {
        return mLevel;
    }

    /**
     * Count of roots still pushed; after a transform a nonzero value means some row-wrapping open
     * context never met its close.
     */
    public int getFinalContextSize() {
        return mTableContextSwitch.size();
    }

    public void setRowType(int rowType) {
        mCurrentRowType = rowType;

        // Switching to the new row type drops any old type rows already added
        if (rowType == 2) {
            RTFTableRow row = null;

            // Walks backwards so removing an element does not shift rows that are still to be
            // checked.
            for (int i = mRows.size() - 1; i >= 0; i--) {
                row = (RTFTableRow)mRows.elementAt(i);

                if (row.isOldType()) {
                    mRows.removeElementAt(i);
                }
            }
        }
    }

    /**
     * The row receives the table's color and style sheet tables, which are null when no group
     * provider was given.
     */
    public void addRow(RTFTableRow row) {
        mRows.addElement(row);
        mCurrentRow = row;
        mCurrentRow.setColors(mColors);
        mCurrentRow.setStyleSheets(mStyleSheets);
    }

    public void addCellFO(Element fo) {
        mTransformedCells.addElement(fo);
    }

    /**
     * Each cell fills as many consecutive grid columns as its native padding with its own index;
     * for example paddings 2 and 1 give the row [0, 0, 1]. Paddings must already be set by
     * getColumnWidth, and their sum in a row must not exceed columns.
     */
    protected void populateHSpanMatrix(int columns) {
        mHSpanMatrix = new int[mRows.size()][columns];

        int tempColumn = 0; // temp column index
        RTFTableCell tempCell = null; // temp RTFTableCell storage for a row
        Vector tempCells = null; // temp cells holder for a row

        for (int r = 0; r < mRows.size(); r++) {
            tempColumn = 0;
            tempCells =
                    ((RTFTableRow)mRows.elementAt(r)).getCells();

            for (int c = 0; c < tempCells.size(); c++) {
                tempCell =
                        (RTFTableCell)tempCells.elementAt(c);

                for (int i = 0;
                     i < tempCell.getNativePadding(); i++) {
                    mHSpanMatrix[r][tempColumn++] = c;
                }
            }
        }
    }

    /**
     * Collects every element named tag under the context node. For each wrapper with children, its
     * first child, which must be an element, is keyed by its xdo-id, moved to the wrapper's place,
     * the wrapper is removed and the xdo-id attribute dropped. Wrappers without children are left
     * untouched. Returns null when no such tag exists.
     */
    protected static final Hashtable loadCommands(FOContext context,
                                                  String tag) {
        Element node = context.getContextNode();
        Hashtable commands = null;
        Vector cmdKeys = null;

        NodeList cmdsList = node.getElementsByTagName(tag);
        Node parent = null;
        NodeList children = null;
        int length = cmdsList.getLength();
        Element child = null;
        String uId = null;

        if (length > 0) {
            commands = new Hashtable(length);
            cmdKeys = new Vector(length);

            for (int i = 0; i < length; i++) {
                node = (Element)cmdsList.item(i);
                parent = node.getParentNode();
                children = node.getChildNodes();

                if (children.getLength() > 0) {
                    child = (Element)children.item(0);

                    // detach the <xdo-*> </xdo-*> wrapper tags
                    uId = child.getAttribute("xdo-id");
                    commands.put(uId, child);
                    cmdKeys.addElement(uId);

                    node.removeChild(child);
                    parent.insertBefore(child, node);
                    parent.removeChild(node);
                    child.removeAttribute("xdo-id");
                }
            }

            // A repeated xdo-id keeps only its last element in the table but appears twice in this
            // sequence.
            commands.put(HASH_SEQ_KEY, cmdKeys);
        }

        return commands;
    }

    /**
     * Copies every entry, including the HASH_SEQ_KEY sequence, replacing values already stored
     * under the same key.
     */
    protected static final void copyAllHashes(Hashtable newContexts,
                                              Hashtable oldContexts) {
        Enumeration keys = oldContexts.keys();
        Object key = null;

        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            newContexts.put(key, oldContexts.get(key));
        }
    }

    /**
     * True for the column, cell and column-definition codes, which all resolve against cell and
     * column indexes.
     */
    protected static final boolean isColumnContext(Element node) {
        return (COLUMN_CTX.equals(node.getAttribute("xdofo:ctx"))
                || CELL_CTX.equals(node.getAttribute("xdofo:ctx"))
                || COLUMNDEF_CTX.equals(node.getAttribute("xdofo:ctx")));
    }

    protected static final boolean isRowContext(Element node) {
        return ROW_CTX.equals(node.getAttribute("xdofo:ctx"));
    }

    /**
     * Handles the open and close commands of one cell. Column commands get a start index and are
     * detached, row commands are queued, opens with no close in the cell wrap the current row
     * group and switch the root, and opens closed in the same cell wrap just the enclosed content.
     * Closes then record end indexes, defer for row spans, or pop the root stack.
     */
    protected static final void parseXSLContext(XMLDocument doc,
                                                FOContext newContext,
                                                Hashtable cache,
                                                Stack tableContext,
                                                Vector columnContext,
                                                Vector rowContext,
                                                Hashtable rowSpanContext,
                                                boolean rootRow,
                                                RTFGroupProvider gp,
                                                int pos) {
        Hashtable open = loadCommands(newContext, "xdo-context-open");
        Hashtable close = loadCommands(newContext, "xdo-context-close");
        String key = null;
        Element cmdEl = null;
        // The cell index j, stored as start and end index for column contexts.
        String sPos = String.valueOf(pos);
        RTFContextProvider p =
            ((RTFContextProvider)getRuntimeObj(doc, "parser"));

        p.getLineNumber();

        if (open != null) {
            // Opens go into the shared cache, so a close in a later cell or row can still find its
            // open by id.
            copyAllHashes(cache, open);

            Vector keys = (Vector)open.get(HASH_SEQ_KEY);

            for (int i = 0; i < keys.size(); i++) {
                key = (String)keys.elementAt(i);
                cmdEl = (Element)open.get(key);

                // Detached here; parseColumnContext reinserts it around the right cells and
                // columns at the end of the row.
                if (isColumnContext(cmdEl)) {
                    cmdEl.setAttribute("xdofo:start-idx", sPos);
                    columnContext.addElement(cmdEl);
                    cmdEl.getParentNode().removeChild(cmdEl);
                } else if (isRowContext(cmdEl)) {
                    rowContext.addElement(cmdEl);
                } else if (close == null || !close.containsKey(key)) {
                    Element el = newContext.getParentNode();
                    Element root = newContext.getRootNode();

                    // find the ancestor directly below the root
                    while (el.getParentNode() != root) {
                        el = (Element)el.getParentNode();
                    }

                    root.removeChild(el);
                    cmdEl.getParentNode().removeChild(cmdEl);
                    root.appendChild(cmdEl);
                    cmdEl.appendChild(el);

                    // flag the row as repeated by rows
                    setRowRepeatAttribute((Element)el, "R");

                    FOTemplate.addPositionVariable(doc, cmdEl, true);
                    newContext.setRootNode(cmdEl);
                    // The old root is saved; the matching close pops it so later rows return to
                    // it.
                    tableContext.push(root);
                } else {
                    // context be already enclosed by a pair of begin/end tags
                    // just substitute the tags
                    Node openTag = cmdEl;
                    Node movePoint = openTag.getParentNode();
                    FOContext aSubtreeContext =
                        new FOContext(movePoint.getParentNode().getParentNode(),
                                      movePoint.getParentNode(),
                                      movePoint);
                    Node closeTag = (Node)close.get(key);

                    // an xsl:attribute is moved out as a whole
                    if ("xsl:attribute".equals(((Element)closeTag).getTagName())) {
                        adjustXSLAttribute((Element)openTag,
                                           (Element)closeTag);
                    } else {
                        aSubtreeContext.seperateContextAt(openTag, closeTag);
                    }

                    // Removed so the close loop below finds null for this key in the sequence and
                    // skips it.
                    close.remove(key);

                    // xdofo: elements are resolved by RTFFixUp; other XSL elements get a position
                    // variable.
                    if (((Element)openTag).getTagName().startsWith("xdofo:")) {
                        RTFFixUp.fixUpElements(doc, (Element)openTag, gp,
                                               null);
                    } else {
                        FOTemplate.addPositionVariable(doc, (Element)openTag,
                                                       true);
                    }
                }
            }
        }

        // rootRow is true only for the first appended cell of a row, so deferred row-span closes
        // are fed in once per row.
        int spanRows = 0;

        // only the first handled cell of a row closes row span contexts
        if (rootRow) {
            spanRows = rowSpanContext.size();
        }

        if (spanRows > 0) {
            // With no closes in this cell an empty close table is made to carry the deferred ones.
            if (close == null) {
                close = new Hashtable(spanRows);

                Vector tmpKeys = new Vector(spanRows);

                close.put(HASH_SEQ_KEY, tmpKeys);
            }

            Vector closeKeys = (Vector)close.get(HASH_SEQ_KEY);
            Enumeration keys = rowSpanContext.keys();

            // Hashtable enumeration order is unspecified, so deferred closes are not handled in
            // document order.
            while (keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                closeKeys.addElement(key);
                close.put(key, rowSpanContext.get(key));
            }
        }

        if (close != null) {
            Vector keys = (Vector)close.get(HASH_SEQ_KEY);

            for (int i = 0; i < keys.size(); i++) {
                key = (String)keys.elementAt(i);
                cmdEl = (Element)close.get(key);

                // Only closes whose open was cached earlier in this table are honored; the rest
                // are logged as illegal.
                if (cmdEl != null && cache.containsKey(key)) {
                    if (cmdEl.getParentNode() != null) {
                        cmdEl.getParentNode().removeChild(cmdEl);
                    }

                    Element openCtx = (Element)cache.get(key);

                    // A column context only records its end cell index; wrapping happens in
                    // parseColumnContext.
                    if (columnContext.contains(openCtx)) {
                        openCtx.setAttribute("xdofo:end-idx", String.valueOf(sPos));
                    } else if (!rowContext.contains(openCtx)) {
                        if (tableContext.size() > 0) {
                            String curSpan = cmdEl.getAttribute(ATTR_CUR_SPAN);
                            boolean done = false;

                            // A span counter means the close was deferred; for a cell spanning 3
                            // rows the first pass sets 2, the next row lowers it to 1, and the
                            // third row reaches 0, removes the entry and pops the root.
                            if (curSpan.length() > 0) {
                                int sizeRS = Integer.parseInt(curSpan);

                                sizeRS--;

                                if (sizeRS > 0) {
                                    cmdEl.setAttribute(ATTR_CUR_SPAN,
                                                       String.valueOf(sizeRS));
                                    done = true;
                                } else {
                                    cmdEl.removeAttribute(ATTR_CUR_SPAN);
                                    rowSpanContext.remove(key);
                                }
                            } else {
                                final String ATTR_RS =
                                    "number-rows-spanned";

                                String valRS =
                                    newContext.getContextNode().getAttribute(ATTR_RS);

                                // A missing, "1" or unparsable value leaves the close to be
                                // handled now.
                                if (!"".equals(valRS)
                                        && !"1".equals(valRS)) {
                                    int sizeRS;

                                    try {
                                        sizeRS = Integer.parseInt(valRS);
                                    } catch (Exception e) {
                                        sizeRS = 1;
                                    }

                                    if (sizeRS > 1) {
                                        // may be the context from nested table
                                        cmdEl.setAttribute(ATTR_CUR_SPAN,
                                                           String.valueOf(sizeRS
                                                                          - 1));
                                        rowSpanContext.put(key, cmdEl);
                                        done = true;
                                    }
                                }
                            }

                            // The context ends here: the previous root is restored and the root
                            // being left is resolved if it is an xdofo: element.
                            if (!done) {
                                newContext.getParentNode();
                                Element root = newContext.getRootNode();

                                newContext.setRootNode((Node)tableContext.pop());

                                if (root.getTagName().startsWith("xdofo:")) {
                                    RTFFixUp.fixUpElements(doc, root, gp,
                                                           null);
                                }
                            }
                        } else { // table begin not found
                            // The close belongs to a row-group wrapper but no root was saved, so
                            // it is only logged.
                            ContextPool.log(doc,
                                            "Missing begin table XSL context for: " +
                                            cmdEl.getTagName(),
                                            5);
                        }
                    }
                } else if (cmdEl != null) { // no matching open context
                    ContextPool.log(doc,
                                    "Illegal closing table XSL context for: " +
                                    cmdEl.getTagName(), 5);
                }
            }
        }
    }

    /**
     * The close tag must be a child of the open tag's parent, or removeChild fails. The open tag
     * then moves in front of that parent, or in front of the grandparent when it has the block
     * context code.
     */
    private static final void adjustXSLAttribute(Element openTag,
                                                 Element closeTag) {
        // pull the xsl:attribute out in front of its enclosing node
        Node parent = openTag.getParentNode();
        Node targetParent = null;

        parent.removeChild(closeTag);

        // for a block context, move one level further up
        if (BLOCK_CTX.equals(openTag.getAttribute("xdofo:ctx"))) {
            parent = (Node)parent.getParentNode();
        }

        targetParent = parent.getParentNode();
        targetParent.insertBefore(openTag, parent);
    }

    /**
     * Acts only when every row is of the old type; a single new-type row leaves the vector
     * unchanged.
     */
    private static final void handleOldRowTypes(Vector rows,
                                                Vector transformed) {
        int size = rows.size();
        RTFTableRow row = null;
        int numCells = 0;

        // First, check if this is an old style table at all
        for (int i = 0; i < size; i++) {
            row = (RTFTableRow)rows.elementAt(i);

            if (!(row.isOldType() == true)) {
                return;
            } else {
                numCells += row.getCells().size();
            }
        }

        // Removal at index i shifts later rows, so with four rows the removals at 0 and then 1
        // drop the original rows 0 and 2 and keep 1 and 3.
        if (numCells > transformed.size()) {
            // more cells than transformed cells: drop rows from the head of the table
            for (int i = 0; i < size / 2; i++) {
                rows.removeElementAt(i);
            }
        }

        return;
    }

    /**
      * Transform this RTF structure to FO structure.
      * @param doc XMLDocument The DOM document handle
      * @param switchContext Node  If given, the table is appended to it and it is returned
      */
    public Node getTransformedFO(XMLDocument doc, Node root,
                                 Node switchContext) {
        // Computes the grid first, which also sets each cell's native padding used below;
        // widths[0] is 0, or the total width for percentage tables, and the rest are ascending
        // offsets.
        Integer[] widths = getColumnWidth(mRows);
        Element table = FOTemplate.createFOElement(doc, "table");
        // Running index into mTransformedCells shared by all rows.
        int currentCell = 0;
        // One slot per grid column; the loop below fills slots up to widths.length - 2, so the
        // last stays null.
        Element[] colEls = new Element[widths.length];

        boolean ltr = true;
        boolean inHeader = false;
        RTFTableRow aRow = null;
        String tabInd = "";

        // Handle any special row types stored in mRows if we're dealing with an old table
        handleOldRowTypes(mRows, mTransformedCells);

        // Use these variables to keep position within a repeating table during xsl-fo transformations
        table.appendChild(FOTemplate.createXSLVariableElement(doc,
                                                              "_XDOFOPOS2",
                                                              "number(1)"));
        table.appendChild(FOTemplate.createXSLVariableElement(doc,
                                                              "_XDOFOTOTAL",
                                                              "number(1)"));

        if (mRows.size() > 0) {
            aRow = (RTFTableRow)mRows.elementAt(0);

            // Direction, header flag and indent all come from the first row only.
            ltr = (aRow.getDirection() == 0);
            inHeader = aRow.getTrhdr();

            int tabIndType = aRow.getTrftsWidth();
            int tabIndWidth = aRow.getTrwWidth();

            // Type 2 is in fiftieths of a percent, so 2500 / 50 = 50.0 gives "50.0%"; type 3 is
            // converted from twips to points.
            if (tabIndType == 2) {
                // percentage width: (TableIndentWidth / 50) + "%"
                Float tabIndPercIndentF = new Float(tabIndWidth / 50.0f);

                tabInd = tabIndPercIndentF + "%";
            } else if (tabIndType == 3) {
                // width in twips, converted to points
                tabInd = twipToPointString((float)tabIndWidth);
            }
        }

        if (!ltr) {
            // Set the direction of the table to be "right to left"
            table.setAttribute("writing-mode", "rl-tb");
        }

        // if the value of 1st element > 0, then set a table prop "width"
        boolean forcedWidth = false;

        // Only percentage tables can have a positive first entry, so forcedWidth means widths are
        // percentages and the table gets a fixed width.
        if (widths[0].intValue() > 0) {
            forcedWidth = true;
            table.setAttribute("width", twipToPointString(widths[0].floatValue()));
        }

        for (int i = 1; i < widths.length; i++) {
            Element col = FOTemplate
                    .createFOElement(doc, "table-column");

            // A column is the gap between neighboring offsets; offsets 1440 and 2880 give two
            // columns of 1440, or with forced width 2500 and 5000 give 50% each.
            int w = widths[i].intValue() -
                    (i > 1 ? widths[i - 1].intValue() : 0);

            if (!forcedWidth) {
                col.setAttribute("column-width",
                                 twipToPointString((float)w));
            } else {
                col.setAttribute("column-width",
                                 w / 50.0f + "%");
            }

            table.appendChild(col);
            colEls[i - 1] = col;
        }

        // All three groups are created, but header and footer are inserted only if a row goes into
        // them.
        Element header =
                FOTemplate.createFOElement(doc, "table-header");
        Element body =
                FOTemplate.createFOElement(doc, "table-body");
        Element footer =
                FOTemplate.createFOElement(doc, "table-footer");

        table.appendChild(body);

        // Rows are appended to parentFO, which changes to the body after header rows, to the
        // footer for a marked last row, or to a new root after a context switch.
        Element parentFO = (inHeader ? header : body);

        Hashtable styleSheetHash = null;

        if (mGroupProvider != null) {
            styleSheetHash =
                    mGroupProvider.getStyleSheetGroup().getStyleSheets();
        }

        // With no rows (aRow is null) or no group provider the lookup is skipped.
        RTFStyleSheet styleSheet = null;
        if (aRow != null && styleSheetHash != null) {
            styleSheet =
                    (RTFStyleSheet)styleSheetHash.get("tsEX" +
                                                      aRow.getTs());
        }
        String refForASTemplate = null;

        // An auto-format template is made once per table, only when the style sheet has none yet,
        // and its name is used by call-template for repeated rows.
        if (styleSheet != null &&
            styleSheet.getAutoFormatElement() == null) {
            Element autoStyle = RTFStyleSheetGroup.createAutoFormatTemplate(doc, styleSheet, mRows);

            if (autoStyle != null) {
                doc.getDocumentElement().appendChild(autoStyle);
                refForASTemplate = autoStyle.getAttribute("name");
            }
        }

        // Once true it stays true, and every later cell skips its property transformation.
        boolean useAutoStyle = false;

        for (int r = 0; r < mRows.size(); r++) {
            Element tableRow = FOTemplate.createFOElement(doc, "table-row");
            RTFTableRow row = (RTFTableRow)mRows.elementAt(r);
            Vector rowCells = row.getCells();

            // Header rows must lead the table: once a non-trhdr row switches to the body, inHeader
            // is never set again.
            if (inHeader) {
                // when row no. 0 is a trhdr
                if (r == 0) {
                    table.insertBefore(header, body);
                } else if (row.getTrhdr()) {
                    // common case, no change
                } else {
                    // when meet a non trhdr, switch out
                    parentFO = body;
                    inHeader = false;
                }
            } else if (r == mRows.size() - 1 &&
                       isFooter(mTransformedCells, currentCell,
                                rowCells.size())) {
                // the last row may be marked as a table footer
                table.insertBefore(footer, body);
                parentFO = footer;
            }

            parentFO.appendChild(tableRow);

            // Grid columns used by earlier cells of the row; with offsets [0, 1440, 2880, 4320], a
            // second cell of padding 2 after one of padding 1 gets 4320 - 1440 = 2880.
            int blank = 0; // accumulation of spanned columns
            Element[] cellEls = new Element[rowCells.size()];
            // True until the first cell is appended, so only that cell handles deferred row-span
            // closes.
            boolean handlingXSL = true;

            for (int j = 0; j < rowCells.size(); j++) {
                Element child = null;
                String repeatAttr = null;
                Element child2keep = null;
                RTFTableCell cell = (RTFTableCell)rowCells.elementAt(j);

                // Fewer transformed cells than cell definitions yields empty table cells.
                if (currentCell < mTransformedCells.size()) {
                    child = (Element)mTransformedCells.elementAt(currentCell++);
                } else {
                    // fewer transformed cells than cell definitions
                    child = FOTemplate.createFOElement(doc, "table-cell");
                }

                cellEls[j] = child;

                // Start of a vertical merge: the span is the count of following rows merged into
                // the same grid column.
                if (cell.getClvmgf()) {
                    // Set the number-rows-spanned to be > 1
                    // Check to populate hspan matrix
                    if (mHSpanMatrix == null) {
                        populateHSpanMatrix(widths.length - 1);
                    }

                    child.setAttribute("number-rows-spanned",
                                       String.valueOf(getVerticalSpan(r, j)));
                }

                int thisCellPadding = cell.getNativePadding();

                if (!useAutoStyle) {
                    if (row.getTs() >= 0 && styleSheetHash != null) {
                        styleSheet =
                                (RTFStyleSheet)styleSheetHash.get("tsEX" +
                                                                  row.getTs());

                        RTFStyleSheetGroup.applyAutoFormat(styleSheet, row,
                                                           cell,
                                                           r, j,
                                                           mRows.size(),
                                                           rowCells.size(),
                                                           r -
                                                           row.getIrowband());
                    }

                    // Take care of the row (e.g. table-columns) and cell (e.g. cols spanned) properties
                    row.getTransformedFO(doc, tableRow,
                                         (Element)child);

                    cell.setWidth(widths[blank + thisCellPadding].intValue() -
                                  (blank > 0 ? widths[blank].intValue() : 0));

                    // The magnitude of the row height is used, so -300 and 300 both give 300.
                    cell.setHeight((row.getTrrh() != 0 ?
                                    (row.getTrrh() > 0 ? row.getTrrh() :
                                     -(row.getTrrh())) : 0));
                    cell.getTransformedFO(doc, tableRow, (Element)child);
                }

                // Advanced for merged cells too, so later cells in the row keep correct widths.
                blank += thisCellPadding;

                // A merged cell is not appended; mergeUp hands its content to the start cell, and
                // needs mHSpanMatrix already built by an earlier merge start.
                if (cell.getClvmrg()) { // if this node is to be merged
                    mergeUp(r, j, (Element)child);
                } else { // normal case
                    tableRow.appendChild(child);

                    // setup column span about RTFSplitColumn
                    child2keep = (Element)child;
                    // When the cell holds a split-column marker it returns an xsl:for-each
                    // wrapping the cell, which becomes the context node.
                    child =
                            parseSplitColumn(doc,
                                (XMLElement)child,
                                widths, colEls, j, forcedWidth);

                    FOContext newContext =
                            new FOContext(parentFO, tableRow, child);
                    parseXSLContext(doc, newContext, mOpenContextCache,
                                    mTableContextSwitch, mColumnContexts,
                                    mRowContexts, mRowSpanContext,
                                    handlingXSL, mGroupProvider, j);

                    // After a switch the command element is the root, so later rows are appended
                    // inside it.
                    if (newContext.isSwitched()) {
                        parentFO = newContext.getRootNode();
                    }

                    // Read after parseSplitColumn and parseXSLContext, which append C and R to it.
                    repeatAttr = tableRow.getAttribute("xdofo:repeat");

                    if (!useAutoStyle) {
                        useAutoStyle = (repeatAttr.length() > 0 &&
                                        refForASTemplate != null);
                    }

                    // The cell is replaced by an auto-format call template whose cnt parameter
                    // takes over the cell's children.
                    if (useAutoStyle) {
                        Node temp = child2keep.getParentNode();

                        temp.removeChild(child2keep);
                        temp.appendChild(createAutoFormatCall(doc,
                                refForASTemplate, r, j, mRows.size(),
                                rowCells.size(), r - row.getIrowband(),
                                twipToPointString(row.getTrrh()),
                                1, child2keep, repeatAttr));
                    }

                    handlingXSL = false;
                }

                // Called on the for-each when one was made, otherwise on the cell element.
                cell.wrapFlowContainer(doc, (Element)child);
            }

            // Column and row contexts are resolved per row, using this row's cell elements.
            parseColumnContext(doc, mColumnContexts, colEls, cellEls);
            parseRowContext(doc, mRowContexts);
        }

        if (widths.length > 0) {
            adjustTableIndent(doc, (XMLElement)table, tabInd);
        }

        // The summary is set on the table before any wrapping.
        parseSummary(doc, table);

        // From here parentFO is the table, or the horizontal-break element now wrapping it, rather
        // than a row group.
        parentFO = parseHBandRHTable(doc, table);

        // With a switch context, the result is appended to it and the switch context is returned
        // instead.
        if (switchContext != null) {
            switchContext.appendChild(parentFO);

            return switchContext;
        } else {
            return parentFO;
        }
    }

    public final float getTopPadding() {
        // Half the widest top border of the first row; needs at least one row.
        return ((RTFTableRow)mRows.elementAt(0)).getBiggestBorderWidth(1) / 2.0f;
    }

    public final float getBottomPadding() {
        // Half the widest bottom border of the last row; needs at least one row.
        return ((RTFTableRow)mRows.elementAt(mRows.size() - 1)).getBiggestBorderWidth(4) / 2.0f;
    }

    protected final boolean isFooter(Vector cells, int cur, int num) {
        Element cell = null;

        // Checks num cells from cur, stopping at the end of the vector, and removes the first
        // footer marker it finds.
        for (int i = cur; i < cur + num && i < cells.size(); i++) {
            cell = (Element)cells.elementAt(i);

            NodeList footers =
                    cell.getElementsByTagName("xdofo:table-footer");

            if (footers.getLength() > 0) {
                Node footer = footers.item(0);

                footer.getParentNode().removeChild(footer);

                return true;
            }
        }

        return false;
    }

    protected final void adjustTableIndent(XMLDocument doc,
                                           XMLElement table, String tabInd) {
        // Maps right to end and left to start for xdofo:align; any other value is kept as given.
        String textAlign = table.getAttribute("text-align");
        String align = "start";

        if (textAlign != "") {
            if (textAlign.equalsIgnoreCase("right")) {
                align = "end";
            } else if (textAlign.equalsIgnoreCase("left")) {
                align = "start";
            } else {
                align = textAlign;
            }
        }

        table.setAttribute("xdofo:align", align);

        // A percentage indent above 100 is clamped, so "150.0%" becomes "100%"; an indent not
        // ending in % leaves an empty width.
        if (textAlign.length() > 0) {

            // Convert the tableIndentWidth to a string, limited to 100%
            String tabIndent = "";

            if (tabInd.endsWith("%")) {
                float tabIndF = 0;

                tabIndF =
                        Float.parseFloat(tabInd.substring(0, tabInd.length() - 1));

                if (tabIndF > 100.0) {
                    tabIndent = "100%";
                } else {
                    tabIndent = tabIndF + "%";
                }
            }

            if (!align.equalsIgnoreCase("start")) {
                table.setAttribute("width", tabIndent);
            }

            NodeList nodes =
                    table.getElementsByTagName("fo:table-row");
            FOTemplate.createFOElement(doc, "table-cell");
            int size = nodes.getLength();
            Vector allRows = new Vector(size);
            Element row = null;

            for (int i = 0; i < size; i++) {
                row = (Element)nodes.item(i);

                // Keeps only rows whose nearest fo:table ancestor is this table, leaving rows of
                // nested tables out.
                if (table == FOContext.findContext(row, "fo:table")) {
                    allRows.addElement(row);
                }
            }

            if ("center".equals(textAlign)) {
                Element refObj = null;
                NodeList parentH =
                        table.getChildrenByTagName("fo:table-header");

                refObj = (Element)parentH.item(0);
                if (refObj == null) {
                    parentH =
                            table.getChildrenByTagName("fo:table-footer");
                    refObj = (Element)parentH.item(0);
                    if (refObj == null) {
                        parentH =
                                table.getChildrenByTagName("fo:table-body");
                        refObj = (Element)parentH.item(0);
                    }
                }

                if (refObj != null) {
                    for (int i = 0; i < allRows.size(); i++) {
                        row = (Element)allRows.elementAt(i);
                    }
                }
            }
        }
    }

    /**
     * With text-align set, the table gets full width, a proportional first column and an empty
     * leading cell in each of its own rows. For center, a trailing column goes before the first
     * header, footer or body and each row gains a trailing empty cell.
     */
    protected final void adjustTableIndent(XMLDocument doc, XMLElement table) {
        String align = table.getAttribute("text-align");

        if (align.length() > 0) {
            table.setAttribute("width", "100%");

            Element addColumn =
                    FOTemplate.createFOElement(doc, "table-column");

            addColumn.setAttribute("column-width",
                                   "proportional-column-width(1)");
            table.insertBefore(addColumn, table.getFirstChild());

            NodeList nodes =
                    table.getElementsByTagName("fo:table-row");
            Element tCell = FOTemplate.createFOElement(doc, "table-cell");
            int size = nodes.getLength();
            Vector allRows = new Vector(size);
            Element row = null;

            for (int i = 0; i < size; i++) {
                row = (Element)nodes.item(i);

                if (table == FOContext.findContext(row, "fo:table")) {
                    allRows.addElement(row);
                    // Shallow clones, so every row gets its own empty cell.
                    row.insertBefore(tCell.cloneNode(false),
                                     row.getFirstChild());
                }
            }

            // fix up header #OR# footer, no mix-used header / footer.
            if ("center".equals(align)) {
                Element refObj = null;
                NodeList parentH =
                        table.getChildrenByTagName("fo:table-header");

                refObj = (Element)parentH.item(0);
                if (refObj == null) {
                    parentH =
                            table.getChildrenByTagName("fo:table-footer");
                    refObj = (Element)parentH.item(0);
                    if (refObj == null) {
                        parentH =
                                table.getChildrenByTagName("fo:table-body");
                        refObj = (Element)parentH.item(0);
                    }
                }

                if (refObj != null) {
                    table.insertBefore(addColumn.cloneNode(false), refObj);
                    for (int i = 0; i < allRows.size(); i++) {
                        row = (Element)allRows.elementAt(i);
                        row.appendChild(tCell.cloneNode(false));
                    }
                }
            }
        }
    }

    /**
     * Walks backwards so that, as each context becomes the first child of its row, earlier
     * contexts end up in front and document order is kept.
     */
    protected static final void parseRowContext(XMLDocument doc,
                                                Vector rowContext) {
        Element rowCtx = null;

        for (int i = rowContext.size() - 1; i >= 0; i--)
        {
            rowCtx =
                    (Element)rowContext.elementAt(i);

            Element tableCell =
                    FOContext.findContext(rowCtx, "fo:table-row");

            // Contexts not inside a table row stay where they are but are still dropped from the
            // vector.
            if (tableCell != rowCtx && tableCell != null) {
                rowCtx.getParentNode().removeChild(rowCtx);

                Node first = tableCell.getFirstChild();

                if (first != null) {
                    tableCell.insertBefore(rowCtx, first);
                } else {
                    tableCell.appendChild(rowCtx);
                }
            }

            rowContext.removeElement(rowCtx);
        }
    }

    /**
     * Column code contexts wrap their cells and their table-column elements; column-definition
     * contexts wrap only the columns; cell contexts wrap only the cells. lastDef is a deep clone
     * of the latest column or definition context and wraps the columns.
     */
    protected static final void parseColumnContext(XMLDocument doc,
                                                   Vector columnContext,
                                                   Element[] tblColumns,
                                                   Element[] cells) {
        if (columnContext.size() == 0) {
            return;
        }

        Element lastDef = null;
        boolean isDef = false;
        boolean needDef = false;
        Element mayDef = null;
        int startIdx = 0;
        int endIdx = 0;
        Element colCtx = null;

        for (int i = 0; i < columnContext.size(); i++) {
            isDef = false;
            needDef = false;
            colCtx = (Element)columnContext.elementAt(i);
            isDef =
                    COLUMN_CTX.equals(colCtx.getAttribute("xdofo:ctx"));
            needDef =
                    COLUMNDEF_CTX.equals(colCtx.getAttribute("xdofo:ctx"));

            if (isDef || needDef) {
                lastDef = (Element)colCtx.cloneNode(true);
            }

            startIdx =
                    Integer.parseInt(colCtx.getAttribute("xdofo:start-idx"));

            // With no end index the range ends at 0, so it covers only column 0 when the start is
            // 0 and is empty otherwise.
            if (colCtx.getAttribute("xdofo:end-idx").equalsIgnoreCase("")) {
                endIdx = 0;
            } else {
                endIdx =
                        Integer.parseInt(colCtx.getAttribute("xdofo:end-idx"));
            }

            // Out-of-range indexes skip the wrapping, but the context still gets its position
            // variable below.
            if (startIdx < cells.length && endIdx < cells.length &&
                startIdx < tblColumns.length &&
                endIdx < tblColumns.length) {
                if (isDef || needDef) {

                    boolean innerCase = false;

                    mayDef =
                            (Element)tblColumns[startIdx].getParentNode();

                    // When the start column is already inside an xsl:for-each with the same
                    // select, such as one from parseSplitColumn, the columns are not wrapped
                    // again.
                    if ("xsl:for-each".equals(mayDef.getTagName()) &&
                        "xsl:for-each".equals(lastDef.getTagName())) {
                        innerCase =
                                mayDef.getAttribute("select").equals(lastDef.getAttribute("select"));
                    }

                    for (int k = startIdx; k <= endIdx; k++) {
                        if (!needDef) {
                            FOContext.insertContextBefore(colCtx,
                                                          cells[k]);
                        }

                        if (!innerCase) {
                            FOContext.insertContextBefore(lastDef,
                                                          tblColumns[k]);

                            // Each cell in range must carry number-columns-spanned, since parseInt
                            // of an empty value throws NumberFormatException; the extra spanned
                            // columns join the same wrapper.
                            int span =
                                    Integer.parseInt(cells[k].getAttribute("number-columns-spanned"));

                            for (int nested = 1; nested < span; nested++) {
                                lastDef.appendChild(tblColumns[k +
                                                    nested]);
                            }
                        }
                    }
                } else {
                    for (int k = startIdx; k <= endIdx; k++) {
                        FOContext.insertContextBefore(colCtx, cells[k]);
                    }
                }
            }

            FOTemplate.addPositionVariable(doc, colCtx, true);

            if (isDef) {
                FOTemplate.addPositionVariable(doc, lastDef, true);
            }
        }

        // Cleared so the next row starts with no column contexts.
        columnContext.removeAllElements();
    }

    protected static final Element createAutoFormatCall(XMLDocument doc,
            String name, int r, int c,
            int rows, int cells,
            int rowBand, String h,
            int SplitColumn, Element cnt,
            String repeat) {
        // Builds an xsl:call-template with parameters r, c, tr, tc, rhd, h, nrs and cnt for the
        // auto-format template.
        Element output = FOTemplate.createXSLElement(doc, "call-template");

        output.setAttribute("name", name);

        StringBuffer selectVal = new StringBuffer(100);

        // R offsets the row and total rows by the XSL variables, C offsets the column by
        // position() and the total cells, and with neither the row is offset by _XDOFOTOTAL; for r
        // = 2 with R the row is "number(2) - 1 + $_XDOFOPOS2".
        boolean byRows = repeat.indexOf("R") >= 0;
        boolean byCells = repeat.indexOf("C") >= 0;
        boolean byToken = (!byRows && !byCells);

        selectVal.append("number(").append(String.valueOf(r)).append(byRows ?
                ") - 1 + $_XDOFOPOS2" : byToken ? ") -1 + $_XDOFOTOTAL" :
                                                               ")");
        output.appendChild(FOTemplate.createXSLWithParamElement(doc, "r",
                selectVal.toString()));
        selectVal.setLength(0);
        selectVal.append("number(").append(String.valueOf(c)).append(byCells ?
                ") - 1 + position()" :
                ")");
        output.appendChild(FOTemplate.createXSLWithParamElement(doc, "c",
                selectVal.toString()));
        selectVal.setLength(0);
        selectVal.append("number(").append(String.valueOf(rows)).append(byRows ?
                ") - 1 + $_XDOFOTOTAL" :
                ")");
        output.appendChild(FOTemplate.createXSLWithParamElement(doc, "tr",
                selectVal.toString()));
        selectVal.setLength(0);
        selectVal.append("number(").append(String.valueOf(cells)).append(byCells ?
                ") - 1 + $_XDOFOTOTAL" :
                ")");
        output.appendChild(FOTemplate.createXSLWithParamElement(doc, "tc",
                selectVal.toString()));
        output.appendChild(FOTemplate.createXSLWithParamElement(doc, "rhd",
                "number(" + rowBand + ")"));
        output.appendChild(FOTemplate.createXSLWithParamElement(doc, "h",
                "string('" + h + "')"));
        output.appendChild(FOTemplate.createXSLWithParamElement(doc, "nrs",
                "number(" + SplitColumn + ")"));

        Element child =
                FOTemplate.createXSLWithParamElement(doc, "cnt", null);
        Node temp = null;
        NodeList list = cnt.getChildNodes();

        // The child list is live, so it shrinks as each first child moves and the loop moves all
        // of them in order.
        while (list.getLength() > 0) {
            temp = cnt.getFirstChild();
            cnt.removeChild(temp);
            child.appendChild(temp);
        }

        output.appendChild(child);

        return output;
    }

    /**
      * Handle the summary: taken from an xdofo:table-summary tag if present,
      * otherwise a generated one.
      */
    protected static final Element parseSummary(XMLDocument doc, Element node) {
        // The first summary marker's name is used and the marker removed; without one a numbered
        // default is generated.
        NodeList list =
                node.getElementsByTagName("xdofo:table-summary");
        String summary = null;

        if (list.getLength() > 0) {
            Element open = (Element)list.item(0);

            summary = open.getAttribute("name");
            open.getParentNode().removeChild(open);
        } else {
            summary = getNextTableSummary(doc);
        }

        node.setAttribute("xdofo:table-summary", summary);

        return node;
    }

    /**
      * Check the horizontal break and mark the possible row header.
      */
    protected static final Element parseHBandRHTable(XMLDocument doc,
            Element node) {
        // Only the first horizontal-break marker is considered, and only while it has no status.
        NodeList list =
                node.getElementsByTagName("xdofo:horizontal-break-table");
        int size = list.getLength();
        Element hbBeginEl = null;
        String rhCount = "0";

        if (size > 0) {
            hbBeginEl = (Element)list.item(0);

            if ("".equals(hbBeginEl.getAttribute("xdofo:status"))) {
                // wrap the table into the horizontal break element, only once
                FOTemplate.createNullElement(doc, "temp").appendChild(hbBeginEl);
                hbBeginEl.appendChild(node);
                // The status marks the wrapper as used, so a later call on an enclosing table
                // skips it.
                hbBeginEl.setAttribute("xdofo:status", "1");
                rhCount =
                        ((Element)hbBeginEl).getAttribute("row-header-count");
            } else {
                hbBeginEl = null;
            }
        }

        list = node.getElementsByTagName("xdofo:row-header-columns");

        size = list.getLength();

        Element ele = null;

        // The first row-header marker is removed; its count is used only when no break wrapper was
        // made.
        if (size > 0) {
            ele = (Element)list.item(0);

            if (hbBeginEl == null) {
                rhCount =
                        ((Element)ele).getAttribute("row-header-count");
                hbBeginEl = node;
            }

            ele.getParentNode().removeChild(ele);
        }

        node.setAttribute("xdofo:row-header-count", rhCount);

        // Returns the break wrapper when one was made, otherwise the table.
        return (hbBeginEl != null ? hbBeginEl : node);
    }

    /**
     * True when every character is a digit; an empty string also gives true.
     */
    protected static final boolean isInteger(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            if (ch < '0' || ch > '9') {
                return false;
            }
        }

        return true;
    }

    /**
     * Without a split-column header or data marker the cell is returned unchanged. Otherwise its
     * table-columns are made repeatable through an xsl:for-each and the cell is wrapped in another
     * for-each. currentCol is the cell's index in its row, and splitNo is its column span, 1 by
     * default.
     */
    protected static final Element parseSplitColumn(XMLDocument doc,
            XMLElement cell,
            Integer[] widths,
            Element[] cols,
            int currentCol,
            boolean forcedWidth) {
        boolean isHeader = true;
        NodeList headerNode =
                cell.getElementsByTagName("xdofo:split-column-header");
        NodeList widthExpr =
                cell.getElementsByTagName("xdofo:split-column-width");
        NodeList unitExpr =
                cell.getElementsByTagName("xdofo:split-column-width-unit");
        int splitNo = 1;
        String nColSpan = cell.getAttribute("number-columns-spanned");
        Element widthNode = null;
        Element unitNode = null;
        Element pointTo = cell;
        int columnCount = 0;

        if (nColSpan.length() > 0) {
            splitNo = Integer.parseInt(nColSpan);
        }

        if (headerNode.getLength() < 1) {
            // fall back to the data node
            headerNode =
                    cell.getElementsByTagName("xdofo:split-column-data");
            isHeader = false;
        }

        if (headerNode.getLength() > 0) {
            Element headNode = (Element)headerNode.item(0);

            if (widthExpr.getLength() > 0) {
                widthNode = (Element)widthExpr.item(0);

                if (unitExpr.getLength() > 0) {
                    unitNode = (Element)unitExpr.item(0);
                }
            }

            StringBuffer expr = new StringBuffer(64);
            StringBuffer attributes = new StringBuffer(100);
            String select = headNode.getAttribute("select");
            String nodeName = null;
            String unifyExpr = ""; // the filter part, e.g. "[1]"
            boolean simpleCase = true;

            int cutIdx = select.indexOf("[");
            int sepIdx = select.indexOf("/", cutIdx + 1);

            String rootDiffer = "[1]"; // default to split from this node!

            // a trailing filter without any following path step
            if (cutIdx > 0 && sepIdx < 0) {
                unifyExpr = select.substring(cutIdx, select.length());

                if (unifyExpr.length() > 2) {
                    simpleCase = isInteger(unifyExpr.substring(1, unifyExpr.length() - 1));
                }

                // remove the filter part of the select expression
                select = select.substring(0, cutIdx);
            }

            if (select.indexOf("/") >= 0) {
                nodeName =
                        select.substring(select.lastIndexOf("/") + 1, select.length());
            } else {
                nodeName = select;
            }

            Element parentForEach = null;
            String unit = (forcedWidth ? "%" : "pt");

            for (int index = currentCol;
                 index < currentCol + splitNo; index++) {
                Element anyChild = cols[index];

                // Column width in points from twips divided by 20, or in percent from fiftieths
                // divided by 50; a 1440 twip column gives 72.0.
                float completeWt = (widths[index + 1].intValue() -
                              (index > 0 ?
                               widths[index].intValue() : 0)) / (forcedWidth ?
                        50.0f : 20.0f);

                // Slots no longer holding a fo:table-column, such as one replaced by an earlier
                // for-each, are skipped.
                if (anyChild.getTagName().equals("fo:table-column")) {
                    columnCount++;

                    attributes.append("{");

                    if (widthNode != null) {
                        if (unitNode != null) {
                            attributes.append("concat(string(").append("number(")
                                    .append(widthNode.getAttribute("select")).append(")")
                                    .append("*number(").append(unitNode.getAttribute("select"))
                                    .append(")), '").append(unit).append("')");
                        } else {
                            attributes.append("concat(string(").append(completeWt)
                                    .append("*number(").append(widthNode.getAttribute("select"))
                                    .append(")").append(" div sum(../")
                                    .append(widthNode.getAttribute("select"))
                                    .append(")), '").append(unit).append("')");
                        }
                    } else {
                        // split the width evenly over all repeated columns
                        attributes.append("concat(string(").append(completeWt)
                                         .append(" div count(../")
                                         .append(nodeName)
                                         .append(unifyExpr)
                                         .append(")), '").append(unit).append("')");
                    }

                    attributes.append("}");
                    anyChild.setAttribute("column-width", attributes.toString());

                    // The first column gets a new for-each such as "(a/b/..)[1]/b[1]"; further
                    // columns of the span join the same for-each.
                    if (columnCount == 1) {
                        expr.append("(").append(select)
                                    .append("/..)").append(rootDiffer).append("/")
                                    .append(nodeName).append(unifyExpr);
                        parentForEach = FOTemplate.createXSLElement(doc, "for-each");
                        parentForEach.setAttribute("select", expr.toString());
                        FOContext.insertContextBefore(parentForEach,
                                                      anyChild);
                    } else {
                        // add to the same for-each node
                        parentForEach.appendChild(anyChild);
                    }

                    attributes.setLength(0);
                }
            }

            setRowRepeatAttribute((Element)pointTo.getParentNode(), "C");

            Element forEach;

            // Header cells repeat with the same select as the columns; data cells use the plain
            // select, with the filter re-added only when it is not a plain number.
            if (isHeader) {
                if (parentForEach != null) {
                    forEach =
                            (Element)parentForEach.cloneNode(false);
                } else {
                    forEach =
                            FOTemplate.createXSLElement(doc, "for-each");
                    forEach.setAttribute("select",
                                         "(" + select + "/..)" + rootDiffer + "/" +
                                         nodeName + unifyExpr);
                }
            } else {
                forEach =
                        FOTemplate.createXSLElement(doc, "for-each");
                forEach.setAttribute("select",
                                     select + (simpleCase ? "" : unifyExpr));
            }

            FOContext.insertContextBefore(forEach, pointTo);
            FOTemplate.addPositionVariable(doc, forEach);
            pointTo = forEach;
            // header has been used
            headNode.getParentNode().removeChild(headNode);

            if (widthNode != null) {
                widthNode.getParentNode().removeChild(widthNode);

                if (unitNode != null) {
                    unitNode.getParentNode().removeChild(unitNode);
                }
            }

            // The slot now holds the cell's for-each, not a fo:table-column.
            cols[currentCol] = pointTo;
        }

        return pointTo;
    }

    protected static final void setRowRepeatAttribute(Element cas,
            String value) {
        String oldVal = cas.getAttribute("xdofo:repeat");

        // Appends, so an R followed by a C gives "RC".
        cas.setAttribute("xdofo:repeat", oldVal + value);

        return;
    }


    /**
     * The content goes to the nearest earlier merge start in the same grid column; if none exists
     * the content is not placed anywhere.
     */
    protected void mergeUp(int row, int column, Element cell) {
        int sinkColumn = getColumnIndex(row, column);
        RTFTableCell tCell = null;
        RTFTableRow tRow = null;

        if (sinkColumn >= 0) {
            // The nearest earlier row whose cell in the same grid column starts a vertical merge
            // receives this content.
            for (int i = row - 1; i >= 0; i--) {
                tRow = (RTFTableRow)mRows.elementAt(i);
                tCell =
                        (RTFTableCell)tRow.getCells().elementAt(mHSpanMatrix[i][sinkColumn]);

                if (tCell.getClvmgf()) { // first cell of the vertical merge
                    tCell.mergeCell(cell);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first grid column covered by the cell, or -1 if it covers none; in row [0, 0, 1]
     * cell 1 gives 2.
     */
    protected int getColumnIndex(int row, int column) {
        int res = -1;

        for (int i = 0; i < mHSpanMatrix[row].length; i++) {
            if (mHSpanMatrix[row][i] == column) {
                res = i;

                break;
            }
        }

        return res;
    }

    /**
     * Counts the start row plus each following merged row in the same grid column; a start at row
     * 0 with merged rows 1 and 2 and an unmerged row 3 gives 3.
     */
    protected int getVerticalSpan(int row, int column) {
        int retval = 1;
        int colIndex = getColumnIndex(row, column);

        if (colIndex >= 0) {
            int r = row + 1;
            RTFTableCell tCell = null;
            RTFTableRow tRow = null;

            for (; r < mHSpanMatrix.length; r++) {
                tRow = (RTFTableRow)mRows.elementAt(r);
                tCell =
                        (RTFTableCell)tRow.getCells().elementAt(mHSpanMatrix[r][colIndex]);

                if (!tCell.getClvmrg()) {
                    break;
                }
            }

            retval = r - row;
        }

        return retval;
    }

    /**
      * Collect the sorted column offsets of all rows and set the
      * horizontal span of every cell.
      */
    protected static final Integer[] getColumnWidth(Vector rows) {
        // The first cell of the first row decides percentage mode. Offsets are right edges
        // relative to trleft, or running sums of clwWidth in percentage mode; each distinct offset
        // is kept once and sorted.
        int biggerWidth = 0;
        int size = 0;
        int prevCell = 0;

        Vector cellOffsets = new Vector();
        RTFTableCell lastCell = null;
        RTFTableRow row = null;
        Vector cells = null;
        boolean percentage = false;

        if (rows.size() > 0) {
            row = (RTFTableRow)rows.elementAt(0);

            if (row.getCells().size() > 0) {
                lastCell =
                        (RTFTableCell)row.getCells().elementAt(0);

                if (lastCell.getClftsWidth() == 2) {
                    percentage = true;
                }
            }

            for (int r = 0; r < rows.size(); r++) { // all rows
                row = (RTFTableRow)rows.elementAt(r);
                cells = row.getCells();
                prevCell = 0;

                for (int c = 0; c < cells.size(); c++) { // All cells in row
                    lastCell = (RTFTableCell)cells.elementAt(c);

                    Integer theWidth = null;

                    if (!percentage) {
                        theWidth = new Integer(lastCell.getCellx() -
                                               row.getTrleft());
                    } else {
                        prevCell += lastCell.getClwWidth();
                        theWidth = new Integer(prevCell);
                    }

                    if (cellOffsets.indexOf(theWidth) < 0) {
                        cellOffsets.addElement(theWidth);
                    }
                }

                // The widest row is taken from the last cell's right edge even in percentage mode.
                int thisMax = lastCell.getCellx() - row.getTrleft();

                if (thisMax > biggerWidth) {
                    biggerWidth = thisMax;
                }
            }

            // all offsets in ascending order
            ObjectSorter.sort(cellOffsets);

            // assign the horizontal span of each cell from the offsets
            int diff = 0;

            for (int r = 0; r < rows.size(); r++) // all rows
            {
                row = (RTFTableRow)rows.elementAt(r);
                cells = row.getCells();
                prevCell = 0; // actually this is the current position
                diff = 0;

                for (int c = 0; c < cells.size(); c++) { // All cells in row
                    lastCell = (RTFTableCell)cells.elementAt(c);

                    int click = 0;

                    if (!percentage) {
                        click = lastCell.getCellx() - row.getTrleft();
                    } else {
                        prevCell += lastCell.getClwWidth();
                        click = prevCell;
                    }

                    for (int w = 0; w < cellOffsets.size(); w++) {
                        // Offsets are distinct, so at most one w matches. With sorted offsets
                        // [1440, 2880, 4320] and a row ending at 2880 and 4320, the first cell
                        // gets 1 - 0 - 0 + 1 = 2 and diff 1, and the second 2 - 1 - 1 + 1 = 1.
                        if (((Integer)cellOffsets.elementAt(w)).intValue() == click) {
                            lastCell.setNativePadding((w - c) -
                                                      diff + 1);
                            diff += lastCell.getNativePadding() - 1;
                        }
                    }
                }
            }
        }

        // first entry: 0, or the total width for percentage tables
        if (!percentage) {
            // With no rows the result is just [0].
            cellOffsets.insertElementAt(ZERO, 0);
        } else {
            cellOffsets.insertElementAt(new Integer(biggerWidth), 0);
        }

        size = cellOffsets.size();

        Integer[] ww = new Integer[size];

        for (int t = 0; t < size; t++) {
            ww[t] = (Integer)cellOffsets.elementAt(t);
        }

        return ww;
    }

    @Override
    public boolean parseDefaultKeyword(String name) {
        // Delegates to the current row, so setTrowd must have run first.
        return mCurrentRow.parseKeyword(name);
    }

    @Override
    public boolean parseDefaultKeyword(String name, int value) {
        return mCurrentRow.parseKeyword(name, value);
    }

    @Override
    public boolean parseText(String text) {
        return mCurrentRow.parseText(text);
    }

    public static final String getNextTableSummary(Object context) {
        // The counter is kept per context under slot 20; the first call returns "Template Table 1"
        // and stores 2.
        Integer nextCount =
                (Integer)ContextPool.getContext(context,
                                                20);
        int i;

        if (nextCount == null) {
            i = 1;
        } else {
            i = nextCount.intValue();
        }

        StringBuffer retVal = new StringBuffer(15);

        retVal.append("Template Table").append(' ').append(String.valueOf(i));
        ContextPool.addContext(context, 20,
                               new Integer(i + 1));

        return retVal.toString();
    }

}
