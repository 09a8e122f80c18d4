package oracle.xdo.template.rtf.table;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.template.rtf.FOContext;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.FOTransformable;
import oracle.xdo.template.rtf.PDFPropertyProvider;
import oracle.xdo.template.rtf.RTFContextProvider;
import oracle.xdo.template.rtf.RTFFixUp;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xdo.template.rtf.group.RTFStyleSheet;
import oracle.xdo.template.rtf.group.RTFStyleSheetGroup;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xdo.template.rtf.util.ObjectSorter;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An RTF table; collects the table rows and transforms them
 * into an XSL-FO table.
 */
public class
  RTFTable
    extends RTFProperty
    implements FOTransformable, XSLFOConstants
{

    protected Vector mRows;
    // FOElements of transformed cells
    protected Vector mTransformedCells;
    protected RTFTableRow mCurrentRow;

    protected int[][] mHSpanMatrix;    // The horizontal span matrix

    protected boolean mNestrow;        // this table is nested table
    protected int mLevel;              // the nested table level

    protected RTFGroupProvider mGroupProvider;
    protected PDFPropertyProvider mPropertyProvider;

    protected Stack mTableContextSwitch;

    protected Vector mColumnContexts;
    protected Vector mRowContexts;
    protected Hashtable mRowSpanContext;
    protected transient Hashtable mOpenContextCache;

    protected Vector mColors;
    protected Hashtable mStyleSheets;


    protected static final Integer ZERO = new Integer(0);

    protected int mCurrentRowType = 2;

    public static final String HASH_SEQ_KEY = "_";
    public static final String COLUMN_CTX = String.valueOf(20);
    public static final String CELL_CTX = String.valueOf(21);
    public static final String COLUMNDEF_CTX = String.valueOf(23);
    public static final String ROW_CTX = String.valueOf(24);
    public static final String BLOCK_CTX = String.valueOf(3);

    public static final String ATTR_CUR_SPAN = "current-span";


/**
 * Constructor
 */
    public RTFTable() {
        this(null, null);
    }


/**
 * Constructor providing group providers
 * @param rprovider RTF Group provider
 * @param pprovider PDF property provider
 */
    public RTFTable(RTFGroupProvider rprovider, PDFPropertyProvider pprovider) {
        // initialize table specific properties
        mRows = new Vector(5);
        mTransformedCells = new Vector(5);
        mCurrentRow = null;
        mHSpanMatrix = null;

        mTableContextSwitch = new Stack();
        mColumnContexts = new Vector(3);
        mRowContexts = new Vector(3);
        mRowSpanContext = new Hashtable(3);
        mOpenContextCache = new Hashtable(10);

        // initialize the providers
        mGroupProvider = rprovider;
        mPropertyProvider = pprovider;

        // initialize nest-row specific properties
        mNestrow = false;
        mLevel = 0;

        // Colors and style sheets are only taken when a group provider is given.
        if (mGroupProvider != null) {
            mColors = mGroupProvider.getColorGroup().getColors();
            mStyleSheets = mGroupProvider.getStyleSheetGroup().getStyleSheets();
        }
    }


/**
 * Add and initalize a new row to the table
 */
    public void setTrowd() {
        this.addRow(new RTFTableRow(mCurrentRowType));
    }


/**
 * Nested table row is defined
 */
    public void setNestrow() {
        // Needs at least one row already added; it marks the last row.
        mNestrow = true;
        ((RTFTableRow) mRows.lastElement()).setNestrow();
    }

/**
 * Set the nested table level
 * @param level the nested table level
 */
    public void setLevel(int level) {
        mLevel = level;
    }


/**
 *  Get the current row
 * @return the RTFTableRow 
 */
    public RTFTableRow getCurrentRow() {
        return mCurrentRow;
    }
    

/**
 *  Get the nested table state
 * @return nested row status
 */
    public boolean getNestrow() {
        return mNestrow;
    }


/**
 * Get the level
 * @return the nest level
 */
    public int getLevel() {
        return mLevel;
    }


/**
 * Return the stack size after FO generation
 * this is used to verify the table structure
 */
    public int getFinalContextSize() {
        return mTableContextSwitch.size();
    }

    /**
     * Switching to type 2 drops every row already collected as the old type. Later setTrowd calls
     * then create rows of the new type.
     */
    public void setRowType(int type) {
        this.mCurrentRowType = type;
        // remove all rows of the old type
        if(type == 2) {
            for(int i = mRows.size() -1; i >= 0; i--) {
                RTFTableRow trow = (RTFTableRow) mRows.elementAt(i);
                if(trow.isOldType()) {
                    mRows.removeElementAt(i);
                }
             }
         }
    }
    
    
/**
 * Append a new table row to this table
 * @param prop the RTFTableRow object
 */
    public void addRow(RTFTableRow prop) {
        mRows.addElement(prop);
        mCurrentRow = prop;
        
        // Add color references and stylesheets reference
        mCurrentRow.setColors(mColors);
        mCurrentRow.setStyleSheets(mStyleSheets);
    }


/**
 * Add a transformed cell FO
 * @param e The transformed cell FO
 */
    public void addCellFO(Element e) {
        mTransformedCells.addElement(e);
    }


/**
* Populate the table horizontal span matrix
* @param size number of column the table contains
*/
    protected void populateHSpanMatrix(int size) {
        // One row per table row and one slot per column. The size must equal the number of
        // boundaries minus the leading zero slot, or k overruns the array.
        mHSpanMatrix = new int[mRows.size()][size];
        RTFTableCell tcell = null;
        int i, j, k, l;
        Vector tcells;

        for (i = 0; i < mRows.size(); i++) {
            for (k = 0, j = 0, tcells = ((RTFTableRow) mRows.elementAt(i)).getCells(); j < tcells.size(); j++) {
                tcell = (RTFTableCell) tcells.elementAt(j);
                // Each cell fills as many matrix slots as it spans columns. Every slot holds the
                // cell's index in its row, so a column maps back to the cell covering it.
                for (l = 0; l < tcell.getNativePadding(); l++, k++) {
                    mHSpanMatrix[i][k] = j;
                }
            }
        }
    }
    
    
    /**
     * Builds a map from the xdo-id of each found context command to its element. Each command
     * replaces its wrapper node and loses the xdo-id. Key "_" holds the ids in document order.
     * Returns null when the tag does not occur.
     */
    protected static final Hashtable loadCommands(FOContext foc, String ctx)
    {
        Element context = foc.getContextNode();
        Hashtable map = null;
            Vector seq = null;
            NodeList list = null;

            list = context.getElementsByTagName(ctx);

            Node group = null;
            Node inline = null;
            Element command = null;
            String attr = null;
            
            int k = list.getLength();
            
            if(k > 0)
            {
                map = new Hashtable(k);
                seq = new Vector(k);
                
                for(int i = 0; i < k; i++)
                {
                    // get the group node
                    group = list.item(i);
                    inline = group.getParentNode();
                    
                    // get the child "FO" node
                    NodeList subnodes = group.getChildNodes();
                    
                    
                    // A wrapper with no children is skipped, left in place and not recorded.
                    if(subnodes.getLength() > 0)
                    {
                        command = (Element) subnodes.item(0);
                        
                        // map it
                        attr = command.getAttribute("xdo-id");
                        map.put(attr, command);
                        seq.addElement(attr);
                        
                        // remove from parent
                        group.removeChild(command);
                        
                        // and insert it before the group node
                        inline.insertBefore(command, group);
                        
                        // and remove the group node
                        inline.removeChild(group);
                        
                        // remove the xdo-id attribute
                        command.removeAttribute("xdo-id");
                    }
                
                }
                
                // put the sequencer index
                map.put(HASH_SEQ_KEY, seq);
            }

            //return null if no elements with requested context
            return map;
    }
    
    
    protected static final void copyAllHashes(Hashtable dest, Hashtable src)
    {
        Enumeration keys = src.keys();
        Object o = null;
        while(keys.hasMoreElements())
        {
            o = keys.nextElement();
            dest.put(o, src.get(o));
        }
    }

    protected static final boolean isColumnContext(Element command)
    {
        return COLUMN_CTX.equals(command.getAttribute("xdofo:ctx")) ||
               CELL_CTX.equals(command.getAttribute("xdofo:ctx")) ||
               COLUMNDEF_CTX.equals(command.getAttribute("xdofo:ctx"))
               ;
    }
    
    protected static final boolean isRowContext(Element command)
    {
        return ROW_CTX.equals(command.getAttribute("xdofo:ctx"));
    }
    
    /**
     * Load XDO Context from S-FOT 
     */
    protected static final void parseXSLContext(XMLDocument doc, FOContext foc, Hashtable openContextCache, Stack tableContextSwitch, Vector columnContexts, Vector rowContexts, Hashtable rowSpanContexts, boolean newRow, RTFGroupProvider groupProvider, int cellidx)
    {
        Hashtable openMap = loadCommands(foc, "xdo-context-open");
        Hashtable closeMap = loadCommands(foc, "xdo-context-close");
        String idx = String.valueOf(cellidx);
        
        // the sub f-context
        FOContext subfoc = null;
        
        // current node
        Element command = null;
        
        ((RTFContextProvider) getRuntimeObj(doc, "parser")).getLineNumber();
        
        if(openMap != null)
        {
            // merge
            copyAllHashes(openContextCache, openMap);
            
            Vector seq = (Vector) openMap.get(HASH_SEQ_KEY);
            Object id = null;
            
            for(int i = 0; i < seq.size(); i++)
            {
                // sequence of the context
                id = seq.elementAt(i);
            
                // get the parent command
                command = (Element) openMap.get(id);
                
                // only for column levels context
                if(isColumnContext(command))
                {
                    command.setAttribute("xdofo:start-idx", idx);
                    columnContexts.addElement(command);
                    
                    command.getParentNode().removeChild(command);
                    
                }
                else if(isRowContext(command)) {
                    rowContexts.addElement(command);                   
                }
                else
                {
                    foc.getContextNode();

                    
                    // close command exist ???
                    if(closeMap != null && closeMap.containsKey(id))
                    {

                        // get the parent XSL command node (inline)
                        Node inline = command.getParentNode();
                        
                        // create a sub f-context
                        subfoc = new FOContext(inline.getParentNode().getParentNode(), inline.getParentNode(), inline);
                        
                        
                        // get the closing command
                        Node closeNode = (Node) closeMap.get(id);

                        if("xsl:attribute".equals(((Element) closeNode).getTagName()))
                        {
                            adjustXSLAttribute(command, (Element) closeNode);
                        }
                        else
                        {
                            // let f-context seperate the body/block
                            subfoc.seperateContextAt(command, closeNode);

                        }
                        
                        // remove from close map
                        closeMap.remove(id);
                        
                        // fixup
                        if(command.getTagName().startsWith("xdofo:"))
                        {
                            RTFFixUp.fixUpElements(doc, command, groupProvider, null);
                        }
                        else
                        {
                            // add position 
                            FOTemplate.addPositionVariable(doc, command, true);
                        }

                    }
                    else
                    {
                        // no close command in this cell: wrap the row
                        // with the command and make it the new root
                        Element row = foc.getParentNode();
                        Element body = foc.getRootNode();
                        // Climb from the cell up to the direct child of the current root, which is
                        // the table row. The whole row is then put under the command.
                        while(row.getParentNode() != body)
                        {
                            row = (Element) row.getParentNode();
                        }
                        
                        body.removeChild(row);
                        
                        command.getParentNode().removeChild(command);
                        
                        body.appendChild(command);
                        
                        command.appendChild(row);
                        
                        // adding repeat attribute
                        setRowRepeatAttribute(row, "R");
                        
                        // add position 
                        FOTemplate.addPositionVariable(doc, command, true);
                        
                        // The command becomes the new root, so later rows are appended inside it
                        // until the matching close pops the old root.
                        foc.setRootNode(command);
                        
                        
                        tableContextSwitch.push(body);
                        
                    }
                
                }


                
            }

        }
        
       
        int size = 0;
        
        // Held row-span closes are replayed only on the first cell of each row, so each row lowers
        // the count once.
        if(newRow) {
            size = rowSpanContexts.size();
        }
       
        
            // add the pending row span contexts
            if(size > 0)
            {
            
                Vector seq;
                if(closeMap == null)
                {
                    // construct one!
                    closeMap = new Hashtable(size);
                    seq = new Vector(size);
                    closeMap.put(HASH_SEQ_KEY, seq);
                }
                else
                {
                    seq = (Vector) closeMap.get(HASH_SEQ_KEY);
                }
                
                // put all to the sequence
                Enumeration enu = rowSpanContexts.keys();
                
                while(enu.hasMoreElements())
                {
                    Object id = enu.nextElement();
                    
                    seq.addElement(id);
                    closeMap.put(id, rowSpanContexts.get(id));
                
                }
                
            }
        
        if(closeMap != null)
        {
            Vector seq = (Vector) closeMap.get(HASH_SEQ_KEY);
        
            // match the opening command and save to the block position
        
            for(int i = 0; i < seq.size(); i++)
            {

                // ID
                Object id = seq.elementAt(i);
                // get the command node
                command = (Element) closeMap.get(id);
               
                // A close whose id was never opened is logged as illegal and left in place.
                if(command != null && openContextCache.containsKey(id))
                {
                    
                    if(command.getParentNode() != null)
                    {
                        command.getParentNode().removeChild(command);
                    }

                    Element begin = (Element) openContextCache.get(id);

                    // close column
                    if(columnContexts.contains(begin))
                    {
                        begin.setAttribute("xdofo:end-idx", String.valueOf(idx));
                    }
                    // close row
                    else if(rowContexts.contains(begin))
                    {
                        // nothing to do here
                    }
                    // close row span
                    else
                    {
                        // close it
                        // restore root

                        
                        if(tableContextSwitch.size() > 0)
                        {
                        
                            String curSpan = command.getAttribute(ATTR_CUR_SPAN);
                            
                            int sn;
                            if(curSpan.length() > 0)
                            {
                                // On a later row, count down the remaining span. While rows
                                // remain, the close is held back; at zero it goes on and restores
                                // the root.
                                sn = (Integer.parseInt(curSpan)) - 1;
                                
                                if(sn > 0)
                                {
                                    command.setAttribute(ATTR_CUR_SPAN, String.valueOf(sn));
                                    continue;
                                }
                                else
                                {
                                    command.removeAttribute(ATTR_CUR_SPAN);
                                    
                                    // remove from row span list
                                    rowSpanContexts.remove(id);

                                    // don't continue here
                                }
                                
                            }
                            else
                            {
                                // get the row span count
                                String span = foc.getContextNode().getAttribute("number-rows-spanned");
                                
                                // On the first close of a vertical span of more than one row, the
                                // close is held back. It is recorded with the remaining count so
                                // later rows reach this branch again. An unparseable span counts
                                // as 1 and closes at once.
                                if(!"".equals(span) && !"1".equals(span))
                                {
                                    
                                    try
                                    {
                                        sn = Integer.parseInt(span);
                                    }
                                    catch(Exception e)
                                    {
                                        sn = 1;
                                    }
                                    
                                    // more then one row, record it
                                    if(sn > 1)
                                    {
                                        command.setAttribute(ATTR_CUR_SPAN, String.valueOf(sn - 1));
                                        rowSpanContexts.put(id, command);
                                        continue;
                                    }

                                }
                            }
                            
                            foc.getParentNode();
                            Element body = foc.getRootNode();


                            // Undo the switch made when the command wrapped the row: restore the
                            // body that was pushed, so the following rows land outside the
                            // repeated command.
                            foc.setRootNode((Node) tableContextSwitch.pop());
                            
                            if(body.getTagName().startsWith("xdofo:"))
                            {
                                RTFFixUp.fixUpElements(doc, body, groupProvider, null);
                            }
                            
                        }
                        else
                        {
                            // warning
                            ContextPool.log(doc, "Missing begin table XSL context for: " + command.getTagName(),
                                            5);
                        }
                        
                        
                    }
                
                }
                else if(command != null)
                {
                    // warning
                    ContextPool.log(doc, "Illegal closing table XSL context for: " + command.getTagName(),
                                    5);
                }
            
            }
            
            
        
        }
       
       
    }


    /**
     * Moves the xsl:attribute start command in front of its parent inline, or in front of the
     * parent's parent for block context, and drops the end command. The attribute then applies to
     * the enclosing element.
     */
    private static final void adjustXSLAttribute(Element start, Element end)
    {
        Node parent = start.getParentNode();
        
        // remove the end command
        parent.removeChild(end);
        
        // get the block/body parent
        if(BLOCK_CTX.equals(start.getAttribute("xdofo:ctx")))
        {
            parent = parent.getParentNode();
        }
        
        // put the begin in front of it
        parent.getParentNode().insertBefore(start, parent);
    }
    
    /**
     * Runs only when every row is of the old type. If those rows have more cells than there are
     * transformed cells, rows are removed from the front.
     */
    private static final void handleOldRowTypes(Vector rows, Vector forows)
    {
         int i = 0, l = rows.size(), size = 0;
     
         for(; i < l; i++) {
             RTFTableRow trow = (RTFTableRow) rows.elementAt(i);
             if(! trow.isOldType()) return;
             // Any row of the new type ends the check at once and leaves the rows unchanged.
             size += trow.getCells().size();
         }

         if(size > forows.size()) {
             for(i = 0; i < l / 2; i++) {
                 // Each removal shifts the later rows down, so index i skips one row each time.
                 // The list is walked by index while it shrinks.
                 rows.removeElementAt(i);
             }
         }
    }


/**
 * 
 * @param document RTF to FO transformer source document
 * @param root root FO element
 * @param context parent FO element
 * @return FO element of the table
 */
    @Override
    public Node getTransformedFO(XMLDocument document, Node root, Node context) {
        // Parse the rows to get the column width
        Integer[] cols = getColumnWidth(mRows);

        // initialize table related variables
        int i, j, k = 0;
        Element[] columns = new Element[cols.length];
        Element[] cells = null;
        Element table = FOTemplate.createFOElement(document, "table");
        Element cw = null;
        boolean l2r = true; // side to side
        boolean hdr = false;
        RTFTableRow trow = null;
        String tableWidth = "";

        // Reparse mRows and mTransformedCells for supporting OLD_TABLE and NEW_TABLE at the same time.
        handleOldRowTypes(mRows, mTransformedCells);

        table.appendChild(
                FOTemplate.createXSLVariableElement(
                        document,
                        "_XDOFOPOS2",
                        "number(1)")
                );
        
        table.appendChild(
                FOTemplate.createXSLVariableElement(
                        document,
                        "_XDOFOTOTAL",
                        "number(1)")
                );

        if (mRows.size() > 0) {
            trow = (RTFTableRow) mRows.elementAt(0);
            l2r= (trow.getDirection() == 0);
            hdr= trow.getTrhdr();

            // set the table width 
            int trftsWidth = trow.getTrftsWidth();
            int trwWidth = trow.getTrwWidth();
            // Width type 2 is in fiftieths of a percent, so 5000 gives 100.0%. Type 3 is in twips.
            if (trftsWidth == 2) {
                Float width = new Float(trwWidth / 50f);
                tableWidth = width + "%";
            } else if (trftsWidth == 3) {
                tableWidth = twipToPointString((float) trwWidth);
            }
        }

        if (!l2r) table.setAttribute("writing-mode", "rl-tb");

        // add column-width
        // first add spacer
        boolean isPercentWidth = false;

        if (cols[0].intValue() > 0) {
            isPercentWidth = true;
            table.setAttribute("width", twipToPointString(cols[0].floatValue()));
        }

        for (i = 1; i < cols.length; i++) {
            cw = FOTemplate.createFOElement(document, "table-column");
            // Columns are the gaps between neighbouring boundaries. Example: boundaries
            // 0,1440,4320 give widths 1440 and 2880.
            int width = (cols[i].intValue() - (i > 1 ? cols[i - 1].intValue() : 0));
            if (!isPercentWidth) {
                cw.setAttribute("column-width", twipToPointString((float) width));
            } else {
                // In percent mode the boundaries are in fiftieths of a percent, so 2500 gives
                // 50.0%.
                cw.setAttribute("column-width", (width / 50f) + "%");
            }
            table.appendChild(cw);
            columns[i - 1] = cw;
        }

        // prepare the header body and footer sections
        Element header = FOTemplate.createFOElement(document, "table-header");
        Element body = FOTemplate.createFOElement(document, "table-body");
        Element footer = FOTemplate.createFOElement(document, "table-footer");

        // add the body 
        table.appendChild(body);


        // pointer to the current section
        Element current = (hdr) ? header : body;

        Vector tcells;

        RTFStyleSheet ss = null;
        Element aftmpl = null;

        RTFTableCell tcell;
                
        Hashtable styleSheets = null;
        if (mGroupProvider != null) {
            styleSheets = mGroupProvider.getStyleSheetGroup().getStyleSheets();
        }

        Element cell = null;

        Element call;
        Element oddCell;
        String tmplname = null;

        FOContext foc;

        StringBuffer xslSB;
        
        int colPos;

        int nativePadding;
        Element row;
        boolean newRow;

        // trow is null when there are no rows; the lookup is then skipped.
        if (trow != null && styleSheets != null) {
            ss = (RTFStyleSheet)styleSheets.get("tsEX" + trow.getTs());
        }
        if (ss != null) {
            aftmpl = ss.getAutoFormatElement();
            if (aftmpl == null) {
                aftmpl = RTFStyleSheetGroup.createAutoFormatTemplate(document, ss, mRows);
                if (aftmpl != null) {
                    document.getDocumentElement().appendChild(aftmpl);
                    tmplname = aftmpl.getAttribute("name");
                }
            }
        }
        boolean useTemplate = false;
    

        // do it for all rows in the stack
        for (i = 0; i < mRows.size(); i++) {

            // add the table row (tr)
            row = FOTemplate.createFOElement(document, "table-row");
            
            
            trow = (RTFTableRow) mRows.elementAt(i);
            tcells = trow.getCells();

            // Leading rows marked as header go to the header section. The first row without the
            // mark switches to the body for good. Only the last row, and only when no header is
            // active, is tested for a footer marker.
            if (hdr) {

                // handle table header and footer
                if (i == 0) {
                    table.insertBefore(header, body);
                } else if (!(trow.getTrhdr())) {
                    current = body;
                    hdr = false;
                }
            } else if (i == mRows.size() - 1 && isFooter(mTransformedCells, k, tcells.size())) {
                table.insertBefore(footer, body);
                current = footer;
            }

            current.appendChild(row);

            l2r = trow.getDirection() == 0;


            //Process the contents of all cells on the current row

            // this indicates the column position
            colPos = 0;

            // reset the columns array
            cells = new Element[tcells.size()];


            newRow = true;

            // iterator through the columns of the row
            for (j = 0; j < tcells.size(); j++) {
                cell = null;
                call = null;

                tcell = (RTFTableCell) tcells.elementAt(j);

                // k runs over the transformed cells across all rows. It stays valid only while
                // rows and cells line up one to one; extra cells get an empty table-cell.
                if (k < mTransformedCells.size()) {
                    cell = (Element) mTransformedCells.elementAt(k++);
                } else {
                    cell = FOTemplate.createFOElement(document, "table-cell");
                }

                cells[j] = cell;

                // let's handle row span
                if (tcell.getClvmgf()) {
                    if (mHSpanMatrix == null) {
                        populateHSpanMatrix(cols.length - 1);
                    }
                    cell.setAttribute("number-rows-spanned", String.valueOf(getVerticalSpan(i, j)));
                }


                nativePadding = tcell.getNativePadding();

                if (!useTemplate) {
                    // prepare the table cell (td) attributes
                    if (trow.getTs() >= 0 && styleSheets != null) {
                        RTFStyleSheetGroup.applyAutoFormat(
                                (RTFStyleSheet)styleSheets.get("tsEX" + trow.getTs()),
                                trow, 
                                tcell, i, j, mRows.size(), tcells.size(), i - trow.getIrowband());
                    }
                    trow.getTransformedFO(document, row, cell);

                    // The cell width is the distance from its first boundary to the boundary
                    // nativePadding columns further on.
                    tcell.setWidth(cols[colPos + nativePadding].intValue() - cols[colPos].intValue());
                    // Row height may be given negative; only its size is used.
                    tcell.setHeight(trow.getTrrh() != 0 ?
                                    (trow.getTrrh() > 0 ? trow.getTrrh() : -trow.getTrrh())  : 0);
                    tcell.getTransformedFO(document, row, cell);
                }

                // add the appropriate padding
                colPos += nativePadding;
                
                // A cell that continues a vertical merge is not appended to the row. Its content
                // goes into the cell that started the merge.
                if (tcell.getClvmrg()) {
                    mergeUp(i, j, cell);
                } else {

                    row.appendChild(cell);

                    // handle split columns
                    oddCell = cell;
                    // After a split column, cell is the for-each wrapper, and later contexts are
                    // built around it instead of the table cell.
                    cell = parseSplitColumn(document, (XMLElement)cell, cols, columns, j, isPercentWidth);

                    // handle XDO context
                    foc = new FOContext(current, row, cell);
                    parseXSLContext(document, foc, mOpenContextCache, mTableContextSwitch, mColumnContexts, mRowContexts, mRowSpanContext, newRow, mGroupProvider, j);


                    // handle open/close FO COMMANDS
                    xslSB = (StringBuffer)ContextPool.getContext(document, 48);
                    // The XSL code buffered in context 48 is applied to this cell, then replaced
                    // with an empty buffer so the next cell starts clean.
                    FOContext.handleXslCode(foc, xslSB.toString());
                    ContextPool.addContext(document, 48, new StringBuffer());

                    // swtich root ??
                    if (foc.isSwitched()) {
                        current = foc.getRootNode();
                    }


                    String repeat = row.getAttribute("xdofo:repeat");

                    if (!useTemplate) {
                        // Once a repeating row meets an auto format template, every later cell is
                        // emitted as a call-template instead of formatted inline.
                        useTemplate = (repeat.length() > 0) && (tmplname != null);
                    }

                    if (useTemplate) {
                        Node p = oddCell.getParentNode();
                        p.removeChild(oddCell);
                        p.appendChild(createAutoFormatCall(document, tmplname, i, j, mRows.size(), tcells.size(), i - trow.getIrowband(), twipToPointString(trow.getTrrh()), 1, oddCell, repeat));
                    }


                    // Only the first appended cell of a row counts as a new row for replaying held
                    // row spans.
                    newRow = false;
                }

                // handle multiple FLOW in one table cell
                tcell.wrapFlowContainer(document, cell);

            }



            // parse column context

            parseColumnContext(document, mColumnContexts, columns, cells);

            parseRowContext(document, mRowContexts);


        }

        // adjust the table indentation and alignment
        if (cols.length > 0) {
            if (cols[0].intValue() > 0) {
                adjustTableIndent(document, (XMLElement) table, tableWidth);
            } else {
                adjustTableIndent(document, (XMLElement) table, tableWidth);
            }
        }

        // parse the accessibility attributes
        parseSummary(document, table);
        parseAccessibilityRowHeader(document, table);
        table = parseHBandRHTable(document, table);
        parseTableFixeHeight(document, table);

        if (context != null) {
            context.appendChild(table);
            return context;
        }

        return table;
    }


/**
 * Get the first row's biggest line width of border
 */
    public final float getTopPadding()
    {
        return ((RTFTableRow) mRows.elementAt(0)).getBiggestBorderWidth(1) / 2.0F;
    }
    
    
/**
 * Get the last row's biggest line width of border
 */
    public final float getBottomPadding()
    {
        return ((RTFTableRow) mRows.elementAt(mRows.size() - 1)).getBiggestBorderWidth(4) / 2.0F;
    }
    
    
/**
 * Whether the row is a footer
 * @param cells transformed table cells
 * @param start index of the first cell of the row
 * @param size number of cells in the row
 * @return true if a cell of the row marks a table footer
 */

    protected final boolean isFooter(Vector cells, int start, int size) {
        // examines whether any cell in the current row
        // contains an xdofo:table-footer marker
        NodeList nl;
        Node n;
        // Only the cells of the row from start on are checked. The first footer marker found is
        // removed so it does not show in the output.
        for (int i = start; i < start + size && i < cells.size(); i++) {
            nl = ((Element) cells.elementAt(i)).getElementsByTagName("xdofo:table-footer");
            if (nl.getLength() > 0) {
                // remove the footer marker from the cell
                n = nl.item(0);
                n.getParentNode().removeChild(n);
                return true;
            }
        }
        return false;
    }


/**
 * 
 * @param doc RTF to FO transformer source document
 * @param table XMLElement of the FO transformed table node
 * @param tableWidth The defined table width
 */
    protected final void adjustTableIndent(XMLDocument doc, XMLElement table, String tableWidth) {
        String align = table.getAttribute("text-align");
        String xdofo_align = "start";
        if (align.length() > 0) {
           if(align.equalsIgnoreCase("right")) {
                xdofo_align = "end";
           } else if (align.equalsIgnoreCase("left")) {
                xdofo_align = "start";
           } else {
                xdofo_align = align;
          }
        }

        table.setAttribute("xdofo:align", xdofo_align);

        String updatedTableWidth= "";
        if (tableWidth.endsWith("%")) {
            updatedTableWidth = tableWidth.substring(0, tableWidth.length() - 1);
            float tableWidthInNum = Float.parseFloat(updatedTableWidth);
            // Widths above 100% are clamped to 100%.
            if (tableWidthInNum > 100) {
                table.setAttribute("width", "100%");
            } else {
                table.setAttribute("width", tableWidthInNum + "%");
            }
        }
        if (align.length() > 0) {
            // collect the rows of this table, not of nested tables
            NodeList rows = table.getElementsByTagName("fo:table-row");
            int l = rows.getLength();
            Vector myrows = new Vector(l);
            int i = 0;
            Element e;
            for (i = 0; i < l; i++) {
                e = (Element) rows.item(i);
                // getElementsByTagName also finds rows of nested tables. Only rows whose nearest
                // fo:table is this one are kept.
                if (table == FOContext.findContext(e, "fo:table")) {
                    myrows.addElement(e);
                }
            }
            Element columnend;
            if ("center".equals(align)) {
                columnend = (Element) table.getChildrenByTagName("fo:table-header").item(0);
                if (columnend == null) {
                    columnend = (Element) table.getChildrenByTagName("fo:table-footer").item(0);
                    if (columnend == null) {
                        columnend = (Element) table.getChildrenByTagName("fo:table-body").item(0);
                    }
                }
                if (columnend != null) {
                    for (i = 0; i < myrows.size(); i++) {
                        e = (Element) myrows.elementAt(i);
                    }
                }
            }
        }
    }

    protected static final void parseRowContext(XMLDocument doc, Vector rowContexts)
    {
        Element command;

        Element row = null;
        
        // Walks backwards so that removing the current element does not shift the ones still to
        // come.
        for(int i = rowContexts.size() -1; i>=0; i --)
        {
            command = (Element) rowContexts.elementAt(i);

            // get the row
            row = FOContext.findContext(command, "fo:table-row");
            
            // The command is moved only when it sits inside a table row. Either way it leaves the
            // pending list.
            if(row != command && row != null)
            {

                // move it from the inline into the row
                command.getParentNode().removeChild(command);
            
                // get the first child
                Node e = row.getFirstChild();
            
                if(e != null)
                {
                    row.insertBefore(command, e);
                }
                else
                {
                    row.appendChild(command);
                }
            }
            
            rowContexts.removeElement(command);
        }
    }


/**
 * 
 * @param doc RTF to FO transformer source document
 * @param columnContexts Commands context in the columns of the table
 * @param columns Array includes elements of the columns of the table
 * @param cells Array includes the cells
 */
    protected static final void parseColumnContext(
            XMLDocument doc,
            Vector columnContexts,
            Element[] columns,
            Element[] cells
            )
    {
        if(columnContexts.size() == 0)
            return;
        
        Element ctx1 = null;        // the marker for the column level
        Element ctx2 = null;        // the marker for the column def level
        
        Element ctx3 = null;
        boolean duplicated = false;
        
        // do for all context commands
        for(int i = 0; i < columnContexts.size(); i++)
        {
            duplicated = false;
            
            // get the context command
            ctx1 = (Element) columnContexts.elementAt(i);
            
            // for column or column def level!
            boolean isColumnLevel = COLUMN_CTX.equals(ctx1.getAttribute("xdofo:ctx")); 
            boolean isDefLevel = COLUMNDEF_CTX.equals(ctx1.getAttribute("xdofo:ctx"));    
            
            
            if(isColumnLevel || isDefLevel)
            {
                // clone the context for the column definitions
                ctx2 = (Element) ctx1.cloneNode(true);
            }
            
            // get the start and end values
            int start = Integer.parseInt(ctx1.getAttribute("xdofo:start-idx"));
            int end = 0;
            
            // A context never closed has an empty end index and is treated as ending at cell 0.
            if(ctx1.getAttribute("xdofo:end-idx").equalsIgnoreCase("")) {
                end = 0;
            }
            
            else {
                end = Integer.parseInt(ctx1.getAttribute("xdofo:end-idx"));
            }
            
            if(start < cells.length && end < cells.length
                && start < columns.length && end < columns.length
            )
            {
                // cell level context
                if(! (isColumnLevel || isDefLevel))
                {
                    for(int j = start; j <= end; j++)
                    {
                        FOContext.insertContextBefore(ctx1, cells[j]);
                    }    // for                

                }
                
                // column or column def level context
                else
                {
                    // get the current parent of the start column
                    ctx3 = (Element) columns[start].getParentNode();
                    
                    if("xsl:for-each".equals(ctx3.getTagName()) && "xsl:for-each".equals(ctx2.getTagName()))
                    {
                        // If the column is already inside a for-each with the same select, the
                        // column definitions are not wrapped a second time.
                        duplicated = ctx3.getAttribute("select").equals(ctx2.getAttribute("select"));
                    }
                    
                    for(int j = start; j <= end; j++)
                    {
                        if(! isDefLevel)
                        {
                            FOContext.insertContextBefore(ctx1, cells[j]);
                        }

                        if(!duplicated)
                        {
                            FOContext.insertContextBefore(ctx2, columns[j]);

                            // The clone also takes in the columns covered by a spanning cell, so
                            // they repeat together.
                            int colspan = Integer.parseInt(cells[j].getAttribute("number-columns-spanned"));
                            
                            for(int k = 1; k < colspan; k++)
                            {
                                ctx2.appendChild(columns[j + k]);
                            }
                        }
                        

                    }

                }

            }            
                
                // add position 
            FOTemplate.addPositionVariable(doc, ctx1, true);
            if(isColumnLevel)
                FOTemplate.addPositionVariable(doc, ctx2, true);
        }        
        
        columnContexts.removeAllElements();
    }


/**
 * Create the xsl:call-template element calling the auto format template
 * with the row/column position parameters; the children of the cell
 * are moved into the "cnt" parameter.
 */
    protected static final Element createAutoFormatCall(
                XMLDocument doc,
                String tmplname,
                int i,
                int j, 
                int tr,
                int tc,
                int hdr,
                String h,
                int nrs,
                Element cell,
                String repeat) {
        Element call= FOTemplate.createXSLElement(doc, "call-template");
        call.setAttribute("name", tmplname);
        StringBuffer sb= new StringBuffer(100);
        boolean repr= repeat.indexOf("R") >=0,
                repc= repeat.indexOf("C") >=0,
                norep= (!repr && !repc);


        // With row repeat, the row number is offset by the running $_XDOFOPOS2. With no repeat at
        // all it uses $_XDOFOTOTAL. Column repeat alone keeps the fixed index.
        sb.append("number(").append(String.valueOf(i)).append(repr ?
                            ") - 1 + $_XDOFOPOS2" : norep ? ") -1 + $_XDOFOTOTAL" : ")");

        call.appendChild(FOTemplate.createXSLWithParamElement(doc, "r", sb.toString()));
        sb.setLength(0);

        sb.append("number(").append(String.valueOf(j)).append(repc ?
                            ") - 1 + position()" : ")");

        call.appendChild(FOTemplate.createXSLWithParamElement(doc, "c", sb.toString()));
        sb.setLength(0);

        sb.append("number(").append(String.valueOf(tr)).append(repr ?
                            ") - 1 + $_XDOFOTOTAL" : ")");
        
        call.appendChild(FOTemplate.createXSLWithParamElement(doc, "tr", sb.toString()));
        sb.setLength(0);
        
        sb.append("number(").append(String.valueOf(tc)).append(repc ?
                            ") - 1 + $_XDOFOTOTAL" : ")");

        call.appendChild(FOTemplate.createXSLWithParamElement(doc, "tc", sb.toString()));

        call.appendChild(FOTemplate.createXSLWithParamElement(doc, "rhd", "number(" + hdr + ")"));
        call.appendChild(FOTemplate.createXSLWithParamElement(doc, "h", "string('" + h + "')"));
        call.appendChild(FOTemplate.createXSLWithParamElement(doc, "nrs", "number(" + nrs + ")"));
        Element cnt= FOTemplate.createXSLWithParamElement(doc, "cnt", null);
        Node tmp;
        NodeList nl= cell.getChildNodes();
        // The cell's children are moved one by one into the cnt parameter. The live child list
        // shrinks, so the loop ends when it is empty.
        while (nl.getLength() > 0) {
            tmp= cell.getFirstChild();
            cell.removeChild(tmp);
            cnt.appendChild(tmp);
        }
        call.appendChild(cnt);
        return call;
    }

/**
 * Get the  summary value
 * @param doc RTF to FO transformer source document
 * @param table fo transformed table
 * @return fo transformed table with the add attribute xdofo:table-summary
 */
    protected static final Element parseSummary(XMLDocument doc, Element table){
        
        NodeList nl= table.getElementsByTagName("xdofo:table-summary");
        int l= nl.getLength();

        Element se; 
        String summary;
        if (l > 0) {
            se= (Element) nl.item(0);
            summary= se.getAttribute("name");

            se.getParentNode().removeChild(se);
        } else {
            
            summary= getNextTableSummary(doc);
        }
        table.setAttribute("xdofo:table-summary", summary);
        return table;
    }



/**
 * Get the accessibility row header label
 * @param doc RTF to FO transformer source document
 * @param table fo transformed table
 * @return fo transformed table with the add attribute xdofo:acc-row-header
 */
    protected static final Element parseAccessibilityRowHeader(XMLDocument doc, Element table){
        
        NodeList nl= table.getElementsByTagName("xdofo:acc-row-header");
        int l= nl.getLength();

        Element se;
        String rowHeader = "";

        if (l > 0) {
            se= (Element) nl.item(0);
            rowHeader= se.getAttribute("name");
            se.getParentNode().removeChild(se);
        }

        if(rowHeader.startsWith("'"))
        {
            rowHeader = rowHeader.substring(1, rowHeader.length());
        }
        if(rowHeader.endsWith("'"))
        {
            rowHeader = rowHeader.substring(0, rowHeader.length() - 1);
        }

        if (!rowHeader.equalsIgnoreCase("")) {
            table.setAttribute("xdofo:acc-row-header", rowHeader);
        }

        return table;
    }


    protected static final Element parseHBandRHTable(XMLDocument doc, Element table) {
        String rhcount = "0";
        NodeList nl= table.getElementsByTagName("xdofo:horizontal-break-table");
        int l= nl.getLength();
        Element result= null;
        if (l > 0) {
            result= (Element) nl.item(0);
            // Only a horizontal-break marker without a status takes the table as its child. It is
            // then marked with status 1 so it is not used twice. The caller is given the marker
            // instead of the table.
            if ("".equals(result.getAttribute("xdofo:status"))) {
                Element te= FOTemplate.createNullElement(doc, "temp");
                te.appendChild(result);
                result.appendChild(table);
                result.setAttribute("xdofo:status", "1");
                rhcount= result.getAttribute("row-header-count");
            } else {
                result= null;
            }
        }
        nl = table.getElementsByTagName("xdofo:row-header-columns");
        l = nl.getLength();
        if (l > 0) {
            Element rhcolumn= (Element) nl.item(0);
            // The row-header count from the column marker is used only when no horizontal-break
            // marker took the table.
            if (result == null) {
                rhcount= rhcolumn.getAttribute("row-header-count");
                result= table;
            }
            rhcolumn.getParentNode().removeChild(rhcolumn);
        }
        table.setAttribute("xdofo:row-header-count", rhcount);
        return result != null? result : table;
    }
    
/**
 * Get the xdofo:fixed-height value
 * @param doc RTF to FO transformer source document
 * @param table fo transformed table
 * @return fo transformed table with the add attribute xdofo:fixed-height
 */
    protected static final Element parseTableFixeHeight(XMLDocument doc, Element table){
        
        NodeList list = table.getElementsByTagName("xdofo:fixed-height");
        String value = "";

        if (list.getLength() > 0) {
            Element elem = (Element) list.item(0);
            value = elem.getAttribute("name");
            value = value.replace("'", "");

            elem.getParentNode().removeChild(elem);
            table.setAttribute("xdofo:fixed-height", value);
            
        }
        return table;
    }

    /**
     * An empty string counts as an integer.
     */
    protected static final boolean isInteger(String s) {
        char c;
        for (int i= 0; i < s.length(); i++) {
            c= s.charAt(i);
            if (!(c >='0' && c <= '9')) return false;
        }
        return true;
    }


/**
 * Handles the split column in RTF, all elements under 
 * xdofo:split-column-header/xdofo:split-column-data in the table
 * need to be moved besides the related "table-colum" element,
 * so the data elements will be outside of the "fo:table" element
 * as the docs says that:
 *   <fo:table> = [fo:table-column]* caption? table-header? table footer? table-body+
 * @param doc RTF to FO transformer source document
 * @param cell the table cell
 * @param width the column boundaries
 * @param columns the table column elements
 * @param index the index of the cell
 * @param isPercentWidth whether the widths are percentages
 * @return the new context element of the cell
 */
    protected static final Element parseSplitColumn(
            XMLDocument doc,
            XMLElement cell,
            Integer[] width,
            Element[] columns,
            int index,
            boolean isPercentWidth)
    {

        boolean isHeader = true;
        
        NodeList nl = cell.getElementsByTagName("xdofo:split-column-header");
        NodeList nlw = cell.getElementsByTagName("xdofo:split-column-width");
        NodeList nlwu = cell.getElementsByTagName("xdofo:split-column-width-unit");
        
        
        int colspan = 1;
        
        String spanStr = cell.getAttribute("number-columns-spanned");
        
        Element rc = null;
        Element wc = null;
        Element wcu = null;
        
        
        
        Element context = cell;

        int j = 0;
        
        if(spanStr.length() > 0)
        {
            colspan = Integer.parseInt(spanStr);
        }
        

        
        
        if(nl.getLength() < 1)
        {
            nl = cell.getElementsByTagName("xdofo:split-column-data");
            isHeader = false;
        }
        
        if(nl.getLength() > 0)
        {
            rc = (Element) nl.item(0);
           
            // the width node tag
            if(nlw.getLength() > 0)
            {
                wc = (Element) nlw.item(0);
                
                // the width node tag: the unit of the width
                if(nlwu.getLength() > 0)
                {
                    wcu = (Element) nlwu.item(0);
                }
            }
            

            
            StringBuffer sb1 = new StringBuffer(64);
            StringBuffer sb2 = new StringBuffer(100);
            
            // parse the /path/to/repeat(Index)/end -----------------------------
            String s = rc.getAttribute("select");
            
            String idx = null;
            String basePath = null;
            String pre = "";
            
            int k;
            
            boolean isInt = true;
            
            // find repeating index
            int i = s.indexOf("[");
            
            // find the end slash if any
            k = s.indexOf("/", i + 1);
        
            // trailing index without a following path
            if(i > 0 && k < 0)
            {
                // as prefix, will be append to all others
                pre = s.substring(i, s.length());
                
                if(pre.length() > 2)
                {
                    // With a numeric predicate, the data for-each leaves the suffix off the
                    // select. Any other predicate is kept.
                    isInt = isInteger(pre.substring(1, pre.length() - 1));
                }
                // eliminate index number
                basePath = s.substring(0, i);
                idx = "[1]";
            }
            // otherwise use the path as is
            else
            {
                idx = "[1]";
                basePath = s;
            }
            
            
            // get the last element name of the XPATH
            String leafName = ((basePath.indexOf("/") >= 0) ? 
                    basePath.substring(basePath.lastIndexOf("/") + 1, basePath.length()) : basePath);


            Element repeat = null;
            Element repeat2 = null;
            
            // columns ---------------------------------------------------------------
            
            String unit = isPercentWidth ? "%" : "pt";
            for(i = index; i < index + colspan; i++) {
                
                Element column= columns[i];
                // the column width in percent or points
                float actualWidth= (width[i+1].intValue() - (i > 0 ? width[i].intValue() : 0))/
                                      (isPercentWidth ? 50f : 20.0F);
                if (column.getTagName().equals("fo:table-column")) {
                    j++;
                    sb2.append("{");
                    // get or calculate the column width
                    if(wc != null)
                    {
                        // width and unit elements exist
                        if(wcu != null)
                        {
                            sb2.append("concat(string(")
                               .append("number(").append(wc.getAttribute("select")).append(")")
                               .append("*number(").append(wcu.getAttribute("select")).append(")), '")
                               .append(unit)
                               .append("')");
                        }
                        // just width element w/o unit
                        else
                        {
                            // share the column width by the relative widths
                            sb2.append("concat(string(")
                               .append(actualWidth).append("*number(").append(wc.getAttribute("select")).append(")")
                               .append(" div sum(../").append(wc.getAttribute("select")).append(")), '")
                               .append(unit)
                               .append("')");
                        }
                    }
                    else
                    {
                        sb2.append("concat(string(")
                           .append(actualWidth)
                           .append(" div count(../").append(leafName).append(pre).append(")), '")
                           .append(unit)
                           .append("')");
                    }
                    
                    sb2.append("}");
                    column.setAttribute("column-width", sb2.toString());
                    // The first real column gets the repeating for-each. The columns after it
                    // covered by the span are moved inside that same for-each.
                    if (j == 1) {
                        sb1.append("(").append(basePath).append("/.." + ")").append(idx).append("/").append(leafName).append(pre);
                        repeat = FOTemplate.createXSLElement(doc, "for-each");
                        repeat.setAttribute("select", sb1.toString());
                        FOContext.insertContextBefore(repeat, column);
                    } else {
                        repeat.appendChild(column);
                    }
                    sb2.setLength(0);
                }
            }

            
            // Mark the row for repeating columns
            setRowRepeatAttribute((Element)context.getParentNode(), "C");

            if(isHeader)
            {
                if(repeat != null)
                {
                    repeat2= (Element)repeat.cloneNode(false);
                }
                else 
                {
                    repeat2 = FOTemplate.createXSLElement(doc, "for-each");
                    repeat2.setAttribute("select", "(" + basePath + "/.." + ")" + idx + "/" + leafName + pre);
                }
            }
            else
            {
                repeat2 = FOTemplate.createXSLElement(doc, "for-each");
                repeat2.setAttribute("select", basePath + (isInt ? "" : pre));
            }
            
            FOContext.insertContextBefore(repeat2, context);
            
            // add position 
            FOTemplate.addPositionVariable(doc, repeat2);
            
            context = repeat2;
            
            
            // remove unused elements -------------------------------
            rc.getParentNode().removeChild(rc);
            if (wc != null) {
                wc.getParentNode().removeChild(wc);
                if (wcu != null) {
                    wcu.getParentNode().removeChild(wcu);
                }
            }

            // The context now stands for the first column, so column contexts parsed later wrap
            // the repeat element.
            columns[index] = context;
            
           
            
        }


        return context;
    }


/**
 * Append a repeat type to the xdofo:repeat attribute of the row
 * @param row the row element
 * @param type the repeat type, e.g. "R" or "C"
 */
    protected static final void setRowRepeatAttribute(Element row, String type)
    {
        // Repeat types pile up, so a row can carry both "R" and "C".
        row.setAttribute("xdofo:repeat", row.getAttribute("xdofo:repeat") + type);
    }


/**
 * Merge the cell into the cells of the prior rows that start a
 * vertical merge in the same column
 * @param rowIdx The index of the row contains the cell
 * @param cellIdx The index of the cell
 * @param cell The cell to be merged
 */
    protected void mergeUp(int rowIdx, int cellIdx, Element cell)
    {

        int colIdx = getColumnIndex(rowIdx, cellIdx);

        if (colIdx >= 0) {
            // look up in prior rows for the first cell of the merge
            for (int i = rowIdx - 1; i >= 0; i--) {
                // mHSpanMatrix must already be filled. It is built when the first clvmgf cell is
                // seen, and that cell always comes before the cells that merge into it.
                RTFTableCell tcell =
                                     (RTFTableCell)((RTFTableRow)mRows.elementAt(i)).getCells().elementAt(mHSpanMatrix[i][colIdx]);

                // The nearest earlier row whose cell in this column starts a merge takes the cell.
                if (tcell.getClvmgf()) {
                    tcell.mergeCell(cell);
                    break;
                }

            }
        }
    }


/**
 * 
 * @param rowIdx the index of the row
 * @param cellIdx the index of the cell
 * @return int the index of the column
 */
    protected int getColumnIndex(int rowIdx, int cellIdx) {
        // Returns the first column covered by the cell, or -1 when no slot holds this cell index.
        int colIdx = -1;
        for (int i = 0; i < mHSpanMatrix[rowIdx].length; i++) {
            if (mHSpanMatrix[rowIdx][i] == cellIdx) {
                colIdx = i;
                break;
            }
        }

        return colIdx;
    }


/**
 * Get the vertical span
 * @param rowIdx the index of the row
 * @param cellIdx the index of the cell
 * @return int the spanned rows
 */
    protected int getVerticalSpan(int rowIdx, int cellIdx) {
        int colIdx = getColumnIndex(rowIdx, cellIdx);

        if (colIdx >= 0) {
            int i = rowIdx +1;
            // Keep counting the rows below whose cell in the same column continues the merge
            // (clvmrg). Example: a start at row 2 with merges in rows 3 and 4 and a plain cell in
            // row 5 gives 5 - 2 = 3.
            while (i < mHSpanMatrix.length) {
                RTFTableCell tcell =
                                     (RTFTableCell)((RTFTableRow)mRows.elementAt(i)).getCells().elementAt(mHSpanMatrix[i][colIdx]);

                if (tcell.getClvmrg()) {
                    i++;
                } else {
                    break;
                }
            }
            return i - rowIdx;
        }

        // A cell with no column slot in the matrix spans just its own row.
        return 1;
    }


/**
 * Return the sorted table column boundaries; the first element is zero,
 * or the maximum table width for percent widths
 * @param rows the table rows
 * @return the array contains the column boundaries
 */
    protected static final Integer[] getColumnWidth(Vector rows) {

        boolean isPercent = false;
        int maxWidth= 0;
        int currentPercent= 0;
        Vector cols= new Vector();
        if (rows.size() > 0) {
            RTFTableCell cell= null;
            Integer cw= null;
            Vector cells= null;
            RTFTableRow row= (RTFTableRow)rows.elementAt(0);
            if(row.getCells().size()>0){
                cell= (RTFTableCell) row.getCells().elementAt(0);
                // Only the first cell of the first row decides whether the whole table uses
                // percent widths (type 2) or twips.
                if(cell.getClftsWidth() == 2){
                    isPercent= true;
                }
            }
            int i, j; 
            for (j= 0; j < rows.size(); j++) {
                row= (RTFTableRow) rows.elementAt(j);
                cells= row.getCells();
                currentPercent= 0;
                for (i= 0; i < cells.size(); i++) {
                    cell= (RTFTableCell) cells.elementAt(i);
                    if (!isPercent) {
                        cw= new Integer(cell.getCellx() - row.getTrleft());
                    } else {
                        int cw1= cell.getClwWidth();
                        currentPercent+= cw1;
                        cw= new Integer(currentPercent);
                    }
                    // Boundaries are collected once per distinct value from every row, so rows
                    // with different cell edges share one column grid.
                    if (cols.indexOf(cw) < 0) cols.addElement(cw);
                }
                // Only the last cell of each row is used here. For percent tables its right edge
                // in twips becomes the table width, stored in slot zero.
                if (cell != null && row != null) {
                    int k= cell.getCellx() - row.getTrleft();
                    if (k > maxWidth) maxWidth= k;
                }
            }
            ObjectSorter.sort(cols);
            // now get the native padding values
            for (j= 0; j < rows.size(); j++) {
                row= (RTFTableRow) rows.elementAt(j);
                cells= row.getCells();
                int span= 0;
                currentPercent= 0;
                for (i= 0; i < cells.size(); i++) {
                    cell= (RTFTableCell) cells.elementAt(i);
                    int width= 0;
                    if (!isPercent) {
                        width= cell.getCellx() - row.getTrleft();
                    } else {
                        int cw1= cell.getClwWidth();
                        currentPercent+= cw1;
                        width= currentPercent;
                    }
                    for (int k= 0; k < cols.size(); k++) {
                        if (((Integer)cols.elementAt(k)).intValue() == width) {
                            // Native padding is how many column boundaries this cell covers.
                            // Boundary k is the sorted position of its right edge, and i + span is
                            // how many boundaries the earlier cells covered. Example: boundaries
                            // 0,1000,2000,3000; cells end at 1000 and 3000. The first gets 0-0-0+1
                            // = 1; the second gets 2-1-0+1 = 2.
                            cell.setNativePadding(k - i - span  + 1);
                            span += cell.getNativePadding() - 1;
                        }
                    }
                }
            }
        }

        // insert the first element
        if(!isPercent){
            // The leading zero lets column i be measured as cols[i] - cols[i-1], and the first
            // column as cols[1] - 0.
            cols.insertElementAt(ZERO, 0);
        }else{
            // For percent tables slot zero holds the widest row in twips rather than a boundary.
            // getTransformedFO turns any positive slot zero into the table width and switches the
            // columns to percentages.
            cols.insertElementAt(new Integer(maxWidth), 0);
        }

        int s= cols.size();
        Integer[] ca= new Integer[s];
        for(int i= 0; i < s; i++) ca[i]= (Integer)cols.elementAt(i);
        return ca;
    }


/**
 * Parse the default keywords
 * @param keyword the RTF keyword
 * @return boolean
 */
    @Override
    public boolean parseDefaultKeyword(String keyword) {
        return mCurrentRow.parseKeyword(keyword);
    }


/**
 * Parse the default keywords
 * @param keyword the RTF keyword
 * @param parameter the RTF keyword parameter
 * @return boolean
 */
    @Override
    public boolean parseDefaultKeyword(String keyword, int parameter) {
        return mCurrentRow.parseKeyword(keyword, parameter);
    }


/**
 * Parse text of RTF keywords
 * @param text the RTF keyword text
 * @return boolean
 */
    @Override
    public boolean parseText(String text) {
        return mCurrentRow.parseText(text);
    }

    public static final String getNextTableSummary(Object key) {

        // get number of tables

        Integer tableCount= (Integer)ContextPool.getContext(key,
                20);

        // calculate the current table number
        int count;
        // The counter in context 20 starts at 1, so tables are named "Template Table 1", "Template
        // Table 2" and so on for each key.
        if(tableCount == null){
            count= 1;
        }else{
         count= tableCount.intValue();
        }

        // compose and return the summary table
        StringBuffer sb= new StringBuffer(15);
        sb.append("Template Table").append(' ').append(String.valueOf(count));
        // increase number of tables
        ContextPool.addContext(key, 20, new Integer(++count));
        return sb.toString();
    }

}
