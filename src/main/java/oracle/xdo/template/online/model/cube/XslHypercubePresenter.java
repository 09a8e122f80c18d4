/*
 * Builds the XSLT that renders a data cube, with nested row levels, column levels and measures, as
 * HTML or other table markup, producing stylesheet DOM elements that are appended to mXslRoot.
 * Subclasses implement generateXsl and call these helpers. attachMakeCellTemplates adds the shared
 * named templates. attachForEachRepeatingRow builds the nested row loops. The recursive
 * makeChooseSection, attachRowLevelCells and makeOtherwiseContent fill in label, subtotal and
 * column-section cells for each level. Row, column and measure counts are copied from the modeler
 * in the constructor. Most branches depend on mXslContext and on whether the modeler is a table or
 * crosstab modeler. The generated templates call one another by name, so renaming one means
 * changing every call site here.
 */
package oracle.xdo.template.online.model.cube;

import java.util.Map;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFormulaHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  XSL Generation Utility
 */
public abstract class XslHypercubePresenter extends XDOXslPresenter
{
    /**
     * Model state manager copied from mModeler in the constructor; within this class it is only
     * assigned, and makeDriverTemplate reads the manager through mCubeModeler instead.
     */
    protected XDOModelStateManager mModelMgr = null;
    /**
     * Attribute name, span attribute and element name used by makeColumnWidth; when the width
     * attribute is exactly "column-width", the width string is converted to an FO length before it
     * is set.
     */
    protected String mColumnWidthAttr = null;
    protected String mColumnSpanAttr = null;
    protected String mColumnElement = null;

    public final static int REGULAR = 0;
    public final static int SUBTOTAL = 1;
    public final static int GRANDTOTAL = 2;

    /**
     * Whether subtotal rows are indented. It starts true and is replaced only when both this
     * presenter and the modeler are crosstab types; makeChooseSection reads it to add one extra
     * row to a level's label-cell span.
     */
    protected boolean bRowSubtotalIndent = true;
    
    /**
     * XPath test evaluated inside the generated cellFormatting template, where $currSet is the
     * current condition and $val and $val2 are the variables built by makeVariable. Both operands
     * go through number(). LT and LE are written with swapped operands, so every clause uses > or
     * >=. The lhs and rhs names in makeCellFormattingTemplate must stay "val" and "val2", or this
     * string refers to undefined variables.
     */
    protected final static String sConditionalNumberFormatPredict = 
        "$currSet[@op='GT'] and number($val) > number($val2) " +
        "or $currSet[@op='LT'] and number($val2) > number($val) " +
        "or $currSet[@op='EQ'] and number($val) = number($val2) " +
        "or $currSet[@op='NE'] and number($val) != number($val2) " +
        "or $currSet[@op='GE'] and number($val) >= number($val2) " +
        "or $currSet[@op='LE'] and number($val2) >= number($val)";

    /**
     * Text counterpart of the numeric test: both operands are passed through xdoxslt:trim and
     * compared without number(). It is used for conditions whose type is not 'number'. LT and LE
     * again swap operands so each clause uses > or >=.
     */
    protected final static String sConditionalTextFormatPredict =
        "$currSet[@op='EQ'] and xdoxslt:trim($val) = xdoxslt:trim($val2) " +
        "or $currSet[@op='NE'] and xdoxslt:trim($val) != xdoxslt:trim($val2) " +
        "or $currSet[@op='GT'] and xdoxslt:trim($val) > xdoxslt:trim($val2) " +
        "or $currSet[@op='LT'] and xdoxslt:trim($val2) > xdoxslt:trim($val) " +
        "or $currSet[@op='GE'] and xdoxslt:trim($val) >= xdoxslt:trim($val2) " +
        "or $currSet[@op='LE'] and xdoxslt:trim($val2) >= xdoxslt:trim($val)";
    
    /**
     * The same object that is handed to the superclass, kept with its cube type so that level
     * counts, subtotal flags, total positions and filterEmptyElement can be read without a cast.
     */
    protected XslHypercubeModeler mCubeModeler = null;

    protected XslHypercubePresenter(XslHypercubeModeler modeler,
                                    XslContextType xslContext)
    {
        super (modeler, xslContext);
        // The indent flag is taken from the modeler only for a crosstab presenter paired with a
        // crosstab modeler; every other combination keeps the default true.
        if( this instanceof XslCrosstabPresenter && modeler instanceof XslCrosstabModeler )
        {
            this.bRowSubtotalIndent = 
                        ((XslCrosstabModeler)modeler).isSubtotalRowIndent();
        }
        mCubeModeler = modeler;
        // Cached into inherited fields; attachStaticHeaderRow, for example, reads mNumRowLevels
        // instead of asking the modeler again.
        this.mNumRowLevels = modeler.getRowLevelCount();
        this.mNumColLevels = modeler.getColLevelCount();
        this.mNumMeasures = modeler.getMeasureCount();
        this.mModelMgr = mModeler.mModelMgr;
    }

    protected void attachMakeCellTemplates()
    {
        // Appends the shared cell templates in a fixed order, with applyDecoration last.
        // makeCellTemplate already appends its template to mXslRoot itself. Appending the returned
        // node again here moves that same node, per DOM appendChild, so each cell template still
        // appears only once.
        mXslRoot.appendChild(makeValueFormattingTemplate());
        mXslRoot.appendChild(makeConditionalFormattingTemplate());
        mXslRoot.appendChild(makeCellTemplate("makeCell", false));
        mXslRoot.appendChild(makeCellTemplate("makeSpannedCell", true));
        mXslRoot.appendChild(makeDataCellTemplate());
        
        // Only crosstab modelers get measureLabelTemplate, the summary variant
        // totalMeasureTemplate (true) and the plain measureTemplate (false).
        if( mCubeModeler instanceof XslCrosstabModeler )
        {
            mXslRoot.appendChild(createMeasureLabelTemplate());
            mXslRoot.appendChild(createMeasureTemplate(true));
            mXslRoot.appendChild(createMeasureTemplate(false));
        }
        
        mXslRoot.appendChild(makeApplyDecorationTemplate("applyDecoration"));
    }
    
    public abstract XMLDocument generateXsl(String mainTemplateName);

    protected void attachStaticHeaderRow(Element tbl)
    {
        // The path built below points at the d0 child of the column cube root variable. For
        // example, it has the form "$" + CCUBE[0] + "/" + D[0]. The run-time tests below count its
        // children.
        int numMeasures = mCubeModeler.getNumberOfMeasures();
        String c0 = "$" + TagDef.CCUBE[0];
        String d0Path = c0 + "/" + TagDef.D[0];

        Element ifTest = null;
        // Grand-total label cells are generated only when a total column position is set and is
        // not "none". The generated if-test then skips them at run time when the column root holds
        // no v values.
        String total_col = mCubeModeler.getTotalPosition(false); 
        if (total_col != null && !total_col.equals("none"))
        { // Put grand total measure name
            ifTest = createIf("count(" + d0Path + "/v)!=0");
            if( this.mXslContext == XDOXslPresenter.HTML &&
                this.mXslContext == null )
            {
                Element ctemp = createCallTemplate("makeMeasureLabelTemplate");
                ifTest.appendChild(ctemp);
                for( int i=1; i<=numMeasures; i++ )
                {
                    String styleName = "style"+i;
                    String stURI = this.mXslContext == XDOXslPresenter.HTML?
                        TagDef.MGTLREF[i]:
                        "$Measure/" + TagDef.LDECOR[i] + "/" + "grandtotal";
                    ctemp.appendChild(this.createWithParam(styleName, stURI));
                }
                ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
                ctemp.appendChild(createWithParam("labelDecor", "$decoration/decorator"));
            }
            else
            { 
                // Grand-total labels come from measureLabelTemplate, which loops over the
                // grandtotal label decorators under $Measure and makes one cell per entry.
                Element ctemp = createCallTemplate("measureLabelTemplate");
                ifTest.appendChild(ctemp);
                ctemp.appendChild(createWithParam("label-decorator", "$Measure/label-decorator/grandtotal"));
                ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
                ctemp.appendChild(createWithParam("labelDecor", "$decoration/decorator"));
            }
        }
        Element row = createElement(TR);
        tbl.appendChild(row);
        // The blank corner cell is output only when the column root has no d1 children. It spans
        // one column per row level, and getSpan keeps this at least 1, so three row levels give
        // cspan '3'. Its class is the literal 'C' in HTML; otherwise it is the column decorator's
        // tile.
        String testStr = "count(" + d0Path + "/d1)=0";
        Element ifTestForSpannedCell = createIf(testStr);
        Element ctemp2 = createCallTemplate("makeSpannedCell");
        ctemp2.appendChild(createWithParam("rspan", "'1'"));
        ctemp2.appendChild(createWithParam("cspan", "'" + getSpan(mNumRowLevels) + "'"));
        String pval = mXslContext == XDOXslPresenter.HTML? "'C'": "$decoration/col-decorator/tile";
        ctemp2.appendChild(createWithParam("cls", pval));
        ctemp2.appendChild(createWithParam("field", "' '"));
        ctemp2.appendChild(createWithParam("decorator", "$decoration/decorator"));
        ifTestForSpannedCell.appendChild(ctemp2);
        row.appendChild(ifTestForSpannedCell);
        // Any grand-total label cells follow the corner cell in the same header row.
        if (ifTest != null)
            row.appendChild(ifTest);
    }

    /**
     * template for data visualization
     * @param matchName
     * @return
     */
    protected Element makeDriverTemplate(String matchName)
    {
        XMLDocument mXslDoc = this.mXslDoc;
        XDOXslModeler mModeler = this.mModeler;
        // Creates the match template that drives the transformation and returns it so the caller
        // can fill it. For FO it is simply appended. For other render types it is placed before
        // the first existing xsl:template, which may first be turned into a named template. The
        // formula evaluation template is added last when formulas are in use.
        Element tmp =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:template");
        tmp.setAttribute("match", matchName);
        // FO output returns here, so the root-template rewrite and the formula template below are
        // not produced for it.
        if( this.mModelContext.getRenderType() == TagDef.FO )
        {
            this.mXslRoot.appendChild(tmp);
            return tmp;
        } 
        else if( this.mModelContext.getRenderType() == TagDef.XML_DATA )
        {
            // XML_DATA output first gets the global parameters and the modeler's main template.
            // The cast requires mModeler to be an XslCrosstabModeler on this path.
            createGlobalParameters(this.mXslRoot);
            Element mainTemplate = ((XslCrosstabModeler)this.mModeler).getMainTemplate();
            if( mainTemplate != null )
                this.mXslRoot.appendChild(mainTemplate);
        }
        
        // turn an existing root template into the named "crosstabModel" template
        NodeList nl = ((XMLElement)this.mXslRoot).getChildrenByTagName("xsl:template");
        // Only the first xsl:template child is examined. If it matches "/", it loses its match and
        // becomes the named template crosstabModel, taking a ctxSet parameter. The driver template
        // is inserted before that first template whether or not it was renamed; with no templates
        // present, the driver template is just appended.
        if( nl != null && nl.getLength() > 0 )
        {
            Element tmp1 = (Element) nl.item(0);
            String match = tmp1.getAttribute("match");
            if( match != null && match.equals("/") )
            {
                tmp1.removeAttributeNode(tmp1.getAttributeNode("match"));
                tmp1.setAttribute("name", "crosstabModel");
                Node v = tmp1.getFirstChild();
                // XSLT requires xsl:param to come before other template content, so the parameter
                // goes in front of the old first child. That child is then dropped if it was an
                // xsl:variable, and the parameter takes its place.
                tmp1.insertBefore(createParam("ctxSet"), v);
                if( "xsl:variable".equals(v.getNodeName()))
                {
                    ((XMLElement)tmp1).removeChild(v);
                }
            }
            
            this.mXslRoot.insertBefore(tmp, tmp1);
        }
        else
        {
            this.mXslRoot.appendChild(tmp);
        }
        
        // The expression evaluation template from XDOFormulaHelper is appended only when the
        // model's formula tag is exactly "formula". makeDataCell's formula branch and
        // subtotalRowTemplate call an evalExpr template.
        if( "formula".equals(this.mCubeModeler.mModelMgr.getFormulaTag()))
        {
            Element formulaTemplate = XDOFormulaHelper.createEvalExpressionTemplate(this.mXslTemplateFactory);
            this.mXslRoot.appendChild(formulaTemplate);
        }
        return tmp;
    }

    /**
     * template for data visualization
     *
     *
     *
     * @return
     */
    protected Element makeColumnTotalAtRow(int currRowLevel)
    {
        int numMeasures = mCubeModeler.getNumberOfMeasures();
        int rLevels = mCubeModeler.getRowLevelCount();
        String p = "$" + TagDef.CCUBE[0] + "/" + TagDef.D[0];
        // The grand-total column cells for one row level are wrapped in a run-time test that the
        // column root has v values.
        Element ifTest = createIf(" count(" + p + "/v) != 0 ");
        // At the leaf level the values come from the current row node RCUBE[level]; above it they
        // come from the subtotal row variable RT[level]. For example, with two row levels, level 1
        // reads "$" + RT[1] and level 2 reads "$" + RCUBE[2].
        String
            rx = currRowLevel == rLevels ? "$" + TagDef.RCUBE[currRowLevel] : "$" + TagDef.RT[currRowLevel];
        generateLeafCells(ifTest, numMeasures, rx);
        return ifTest;
    }

    /**
     * template for data visualization
     *
     * @param span
     * @param width
     *
     * @return
     */
    protected Element makeColumnWidth(String span, String width)
    {
        // Builds one column-definition element with the given span. A null or empty width becomes
        // "50px". A width with a dot is cut at its last dot, and "px" is restored if the original
        // ended with it: "120.75px" becomes "120px".
        Element colgroup = createElement(this.mColumnElement);
        colgroup.setAttribute(this.mColumnSpanAttr, span);
        String w = width;
        if (width == null || width.length() == 0)
            w = "50px";
        int ind = w.lastIndexOf(".");
        if (ind >= 0)
        {
            w = w.substring(0, ind);
            if (width.endsWith("px"))
                w += "px";
        }
        String newWidth = w;
        // With the "column-width" attribute, pixel widths go through convertMeasure and any other
        // unit through convertFoLength. Any other attribute name takes the truncated string
        // unchanged.
        if( "column-width".equals(this.mColumnWidthAttr) )
        {
            if( w.endsWith("px") )
                newWidth = XDODataUtility.convertMeasure(newWidth);
            else
                newWidth = XDODataUtility.convertFoLength(w);
        }
        colgroup.setAttribute(mColumnWidthAttr, newWidth);
        return colgroup;
    }

    /**
     * template for data visualization
     *
     * @param table
     * @param numRowLevels
     *
     * @return
     */
    protected Element attachForEachRepeatingRow(Element table,
                                                int numRowLevels)
    {
        // Builds nested for-each loops from the innermost row level outward. Each pass wraps the
        // loop from the previous pass, and only the outermost loop is attached to the table. The
        // returned TR sits inside the innermost loop, so the caller adds the leaf row's cells to
        // it. Every loop defines POS[i] as its position and RCUBE[i] as its current node.
        Element row = createElement(TR);
        Element prevForEach = null;
        for (int i = numRowLevels; i > 0; i--)
        {
            String pos = TagDef.POS[i];
            String sel = TagDef.D[i];
            // Table modelers iterate tr elements at the innermost level. Level 1 always selects
            // from the root path $RCUBE[0]/D[0], so a single-level table loop selects "$" +
            // RCUBE[0] + "/" + D[0] + "/tr".
            if( i==numRowLevels && this.mModeler instanceof XslTableModeler )
            {
                sel = "tr";
            }
            if (i == 1)
            {
                if( !(this.mModeler instanceof XslTableModeler))
                {
                    sel = "$" + TagDef.RCUBE[0] + "/" + TagDef.D[0] + "/" + TagDef.D[i];
                }
                else
                {
                    sel = "$" + TagDef.RCUBE[0] + "/" + TagDef.D[0] + "/" + sel;
                }
            }
            Element forEach = createForEach(sel);
            forEach.appendChild(createVariable(pos, "position()"));
            forEach.appendChild(createVariable(TagDef.RCUBE[i], "."));
            if (i == numRowLevels)
            {
                forEach.appendChild(row);
            }
            else
            {
                // The row span of the current group is the number of leaf rows anywhere beneath
                // it: tr elements for tables, otherwise the deepest level's D element.
                String leaf = this.mModeler instanceof XslTableModeler ? "tr" : TagDef.D[numRowLevels];
                String rs = "count(.//" + leaf + ")";

                int numGroups = numRowLevels-1;
                // For tables, subtotal rows (str elements) of deeper groups also take up rows, so
                // their counts are added. With numRowLevels=4 and i=1, j=0 adds " + count(d2/str)"
                // and j=1 adds " + count(d2/" + D[3] + "/str)". The first step is the literal "d"
                // plus the level number.
                if( this.mModeler instanceof XslTableModeler && i<numGroups )
                {
                    for( int j=0; j<numGroups-i; j++ )
                    {
                        //count(d9) + count(d9/d7)
                        int ind = i+1;
                        String dpath = "d"+ind;
                        for( int k=0; k<j; k++ )
                        {
                            dpath += "/" + TagDef.D[ind+k+1];
                        }
                        rs += " + count(" + dpath + "/str" + ")";
                    }
                }
                String s = i == 1 ? TagDef.RCUBE[0] + "/" + TagDef.D[0] :
                TagDef.RCUBE[i - 1];
                // RT[i] selects the sibling at this position shifted by the level's offset
                // variable RP[i], under the parent level's node; level 1 uses the root path.
                String posAggr = "$" + pos + " + $" + TagDef.RP[i];
                String rt = "$" + s + "/" + TagDef.D[i] + "[" + posAggr + "]";
                // For indented crosstab subtotals, RT becomes a neighbouring sibling instead. If
                // the subtotal comes after its group, it is the previous sibling ($pos - 1) and
                // the span counts the leaf rows under the current node. If the subtotal comes
                // before its group, it is the next sibling ($pos + 1) and the span counts the leaf
                // rows under $RT[i].
                if( this.mCubeModeler.isSubtotalRowIndent() &&
                    this instanceof XslCrosstabPresenter )
                {
                    if( !this.mCubeModeler.isSubtotalRowBeforeIndent() )
                    {
                        rs = "count(.//d"+numRowLevels+")";
                        rt = "../" + TagDef.D[i] + "[-1+$pos" + i + "]";
                    }
                    else
                    {
                        rs = "count($"+TagDef.RT[i]+"//d"+numRowLevels+")";
                        rt = "../" + TagDef.D[i] + "[1+$pos" + i + "]";
                    }
                }
                
                if( !(this.mModeler instanceof XslTableModeler) )
                {
                    forEach.appendChild(createVariable(TagDef.RT[i], rt));
                }
                
                // The span is named RS[i+1], and makeOtherwiseContent for level i reads it as
                // RS[lvl+1]. It is declared after RT[i] because the before-indent span expression
                // refers to $RT[i]. The inner loop is appended after both, so these variables are
                // in scope inside it.
                forEach.appendChild(createVariable(TagDef.RS[i + 1], rs));
                forEach.appendChild(prevForEach);
                
                if( this.mModeler instanceof XslTableModeler )
                {
                    XslTableModeler tblModeler = (XslTableModeler)this.mModeler;
                    XMLElement elem = tblModeler.getSubtotalRowAt(i);
                    if( elem != null )
                    {
                        // lcnt counts the subtotal rows configured at levels below i, so this
                        // level's decoration is row lcnt+1 of the row section. With subtotals at
                        // levels 0, 1 and 2 and i=2, lcnt=2 and the row is row[3].
                        Map<Integer, XMLElement> subMap = mCubeModeler.getSubtotalRows();    
                        int lcnt = 0;
                        for( Map.Entry<Integer, XMLElement> ent : subMap.entrySet() )
                        {
                            if( ent.getKey().intValue() < i )
                                lcnt++;
                        }
                        
                        Element subRowTemp = createCallTemplate("subtotalRowTemplate");
                        subRowTemp.appendChild(createWithParam("row", "$decoration/row-section/row[" + String.valueOf(lcnt+1) + "]"));
                        subRowTemp.appendChild(createWithParam("data-set", "./" + "str" + "/" + "m"));
                        forEach.appendChild(subRowTemp);
                    }
                }
            }
            prevForEach = forEach;
        }
        // prevForEach stays null when numRowLevels is zero or less, and then nothing is attached.
        // Otherwise the level-0 subtotal row is appended after the loops, so it follows all group
        // rows. It uses decoration row[1] and the root str/m values.
        if( prevForEach != null )
        {
            table.appendChild(prevForEach);
            
            if( this.mModeler instanceof XslTableModeler )
            {
                XslTableModeler tblModeler = (XslTableModeler)this.mModeler;
                XMLElement elem = tblModeler.getSubtotalRowAt(0);
                if( elem != null )
                {
                    Element subRowTemp = createCallTemplate("subtotalRowTemplate");
                    subRowTemp.appendChild(createWithParam("row", "$decoration/row-section/row[" + String.valueOf(1) + "]"));
                    subRowTemp.appendChild(createWithParam("data-set", "$model/R0/d0/str/m"));
                    table.appendChild(subRowTemp);
                }
            }
        }
        return row;
    }

    /**
     * template for data visualization
     *
     * @param tbl
     * @param lvlCnt
     * @param isRow
     */
    protected void generatePositionVariables(Element tbl,
                                             int lvlCnt,
                                             boolean isRow)
    {
        // For each level it declares the level's decorator, which is the (i+1)-th decorator of the
        // row or column section. Every level after the first also gets an offset variable computed
        // by makePositionOffset. Its node-set path keeps only ancestors that have v children. For
        // i=2 the path is "$ctx/" + D[0] + "/" + D[1] + "[count(v)!=0]/" + D[2].
        String ctxSet = isRow ? TagDef.RCUBE[0] : TagDef.CCUBE[0];
        for (int i = 0; i < lvlCnt; i++)
        {
            String decor = isRow ? TagDef.R_DECOR[i + 1] : TagDef.C_DECOR[i + 1];
            String sect = isRow ? "row-section" : "col-section";
            String decorPath = "$decoration/" + sect + "/decorator[" + (i + 1) + "]";

            tbl.appendChild(createVariable(decor, decorPath));
            if (i > 0)
            {
                String pos = isRow ? TagDef.RP[i] : TagDef.CP[i];
                Element var = createVariable(pos);
                Element callTemplate = createCallTemplate("makePositionOffset");
                var.appendChild(callTemplate);
                String midStr1 = TagDef.D[1];
                if (lvlCnt > 1)
                {
                    for (int k = 1; k < i; k++)
                    {
                        midStr1 += "[count(v)!=0]" + "/" + TagDef.D[k + 1];
                    }
                }
                String path = "$" + ctxSet + "/" + TagDef.D[0] + "/" + midStr1;
                callTemplate.appendChild(createWithParam("nodeSet", path));
                tbl.appendChild(var);
            }
        }
    }

    protected Element makeCellTemplate(String name, boolean bSpanned)
    {
        String fld = "field";
        String decor = "decorator";

        // The template is appended to mXslRoot here and also returned, so callers that append the
        // result again only move it.
        Element tmp = createTemplate(name);
        this.mXslRoot.appendChild(tmp);
        // cspan and rspan parameters exist only on templates not named makeCell, and only for HTML
        // or spanned variants. makeSpannedCell always has them.
        if( (this.mXslContext == XDOXslPresenter.HTML ||
             bSpanned) && !"makeCell".equals(name))
        {
            tmp.appendChild(createParam("cspan"));
            tmp.appendChild(createParam("rspan"));
        }
        tmp.appendChild(createParam("cls"));
        tmp.appendChild(createParam(fld));
        tmp.appendChild(createParam(decor));

        Element td = createElement(TD);
        tmp.appendChild(td);
        if (this.mXslContext == XDOXslPresenter.HTML)
        {
            td.appendChild(createAttribute("class", "$cls"));
            if( bSpanned )
            {
                td.appendChild(createAttribute("colspan", "$cspan"));
                td.appendChild(createAttribute("rowspan", "$rspan"));
            }
        }
        else
        {
            // Outside HTML, makeCell styles through set-properties. The spanned variant uses
            // set-spanned-cell-properties with the spans, and its cell also gets an
            // xdofo:rowspancell-repeat-nextpage attribute with the text "true".
            if( "makeCell".equals(name) )
            {
                Element ctForCell = createCallTemplate("set-properties");
                ctForCell.appendChild(createWithParam("rset", "$cls"));
                td.appendChild(ctForCell);
            }
            else
            {
                Element ctForCell = createCallTemplate("set-spanned-cell-properties");
                ctForCell.appendChild(createWithParam("rset", "$cls"));
                ctForCell.appendChild(createWithParam("rspan", "$rspan"));
                ctForCell.appendChild(createWithParam("cspan", "$cspan"));
                
                XMLDocument ownerDoc = (XMLDocument)td.getOwnerDocument();
                XMLElement attrElem = ownerDoc.createElement("xsl" + ":" + "attribute");
                attrElem.setAttribute("name", "xdofo:rowspancell-repeat-nextpage");
                attrElem.setAttribute("xdofo:ctx", "block");
                attrElem.addText("true");
                td.appendChild(attrElem);
                                
                td.appendChild(ctForCell);
            }
        }

        // The formatted value is appended after all attribute-producing children. XSLT allows
        // xsl:attribute on the enclosing element only before any content is output.
        Element ct = null;
        {
            ct = createCallTemplate("applyValueFormatting");
            ct.appendChild(createWithParam("value", "$" + fld));
            ct.appendChild(createWithParam("cls", "$cls"));
            ct.appendChild(createWithParam(decor, "$" + decor));
        }
        td.appendChild(ct);
        return tmp;
    }

    protected Element makeValueCellTemplate()
    {
        String fld = "field";
        String decor = "decorator";

        // Value cell used by subtotalRowTemplate. Whatever the output context, it styles through
        // set-properties and wraps the formatted value in an mDIV element.
        Element tmp = createTemplate("makeValueCell");
        tmp.appendChild(createParam("cls"));
        tmp.appendChild(createParam(fld));
        tmp.appendChild(createParam(decor));

        Element td = createElement(TD);
        tmp.appendChild(td);
        Element ctForCell = createCallTemplate("set-properties");
        ctForCell.appendChild(createWithParam("rset", "$cls"));
        td.appendChild(ctForCell);

        Element ct = null;
        {
            ct = createCallTemplate("applyValueFormatting");
            ct.appendChild(createWithParam("value", "$" + fld));
            ct.appendChild(createWithParam("cls", "$cls"));
            ct.appendChild(createWithParam(decor, "$" + decor));
        }
        
        Element blk = createElement(this.mDIV);
        blk.appendChild(ct);
        td.appendChild(blk);
        
        return tmp;
    }

    protected Element makeDataCellTemplate()
    {
        // Formats one measure's value set, argv. Without decorator content it prints string($argv)
        // in an mDIV element. With a decorator, $decorator/func picks the computation: formula
        // evaluates $argv/expr, sum adds the values filtered by filterEmptyElement, count counts
        // the nodes, average divides the sum by the count, and anything else prints the string.
        Element tmp = createTemplate("makeDataCell");
        tmp.appendChild(createParam("cls"));
        tmp.appendChild(createParam("decorator"));
        tmp.appendChild(createParam("argv"));

        Element td = null;
        {
            td = createElement(TD);
            tmp.appendChild(td);
        }
        Element choose0 = createChoose();
        
        // Styling is attached before the choose element, so any attributes precede the cell
        // content.
        if( this.mXslContext != HTML )
        {
            Element ctForCell = createCallTemplate("set-properties");
            ctForCell.appendChild(createWithParam("rset", "$cls"));
            td.appendChild(ctForCell);
        }
        else
        {
            td.appendChild(createAttribute("class", "$cls"));
        }
        
        td.appendChild(choose0);
        Element when0 = createWhen("count($decorator/node())!=0");
        choose0.appendChild(when0);
        
        Element ot0 = createOtherwise();
        Element sp = createElement(this.mDIV);
        sp.appendChild(createValueOf("string($argv)"));
        ot0.appendChild(sp); 
        choose0.appendChild(ot0);
        
        Element choose1 = createChoose();
        when0.appendChild(choose1);
        
        Element when10 = createWhen("count($argv)=0 or count($argv/expr[.!=''])=0");
        
        Element whenFormula = createWhen("$decorator/func='formula'");
        Element valueVar = createVariable("value");
        whenFormula.appendChild(valueVar);
        Element callTemp = createCallTemplate("evalExpr");
        callTemp.appendChild(createWithParam("exprNode", "$argv/expr"));
        valueVar.appendChild(callTemp);
        whenFormula.appendChild(makeCallTemplateForValueFormatting("number($value)"));
        
        Element when11 = createWhen("$decorator/func='sum'");
        
        // filterEmptyElement is pasted directly after $argv, so it must be text that is valid
        // right after a node-set variable, such as a predicate.
        String aggregation = "sum($argv" + this.mCubeModeler.filterEmptyElement +")";
        when11.appendChild(makeCallTemplateForValueFormatting(aggregation));
        
        Element when12 = createWhen("$decorator/func='count'");
        when12.appendChild(makeCallTemplateForValueFormatting("count($argv)"));
        
        Element when13 = createWhen("$decorator/func='average'");
        when13.appendChild(makeCallTemplateForValueFormatting("sum($argv) div count($argv)"));
        
        Element ot1 = createOtherwise();
        ot1.appendChild(makeCallTemplateForValueFormatting("string($argv)"));        
        
        // The first matching xsl:when wins, so the order of these appends sets precedence: the
        // argv-empty test, then formula, sum, count, average, and finally the string fallback.
        choose1.appendChild(when10);
        choose1.appendChild(whenFormula);
        choose1.appendChild(when11);
        choose1.appendChild(when12);
        choose1.appendChild(when13);
        choose1.appendChild(ot1);
        
        return tmp;
    }
    
    private Element makeCallTemplateForValueFormatting(String sel)
    {
        // Shared call used by each aggregate branch. It passes the computed selection as value and
        // forwards the cell's class and decorator.
        Element callTempForSum = createCallTemplate("applyValueFormatting");
        callTempForSum.appendChild(createWithParam("value", sel));
        callTempForSum.appendChild(createWithParam("cls", "$cls"));
        callTempForSum.appendChild(createWithParam("decorator", "$decorator"));
        return callTempForSum;
    }

    protected Element makeValueFormattingTemplate()
    {
        // Formats one value: the number formatter has priority over the date formatter, and both
        // fall back to the raw value. Each branch first calls conditionalFormatting, which can add
        // style attributes or properties to the enclosing cell and so must run before
        // applyDecoration outputs content.
        Element tmp = createTemplate("applyValueFormatting");

        tmp.appendChild(createParam("value"));
        tmp.appendChild(createParam("cls"));
        tmp.appendChild(createParam("decorator"));
        Element chooseElem = createChoose();
        tmp.appendChild(chooseElem);

        Element whenElem = createWhen("count($decorator/formatter/text())!=0");
        chooseElem.appendChild(whenElem);

        whenElem.appendChild(makeCondFormatCall());
        String valSel =
            "xdoxslt:xdo_format_number($_XDOXSLTCTX, $value, $decorator/formatter)";
        whenElem.appendChild(makeCallApplyDecoration(valSel));

        // date formatter support
        Element whenElemDate = createWhen("count($decorator/date-formatter/text())!=0");
        chooseElem.appendChild(whenElemDate);
        
        whenElemDate.appendChild(makeCondFormatCall());
        String valSelDate =
            "xdoxslt:xdo_format_date($_XDOXSLTCTX, $value, $decorator/date-formatter)";
        whenElemDate.appendChild(makeCallApplyDecoration(valSelDate));
        
        Element otherwiseElem = createOtherwise();
        chooseElem.appendChild(otherwiseElem);
        otherwiseElem.appendChild(makeCondFormatCall());
        otherwiseElem.appendChild(makeCallApplyDecoration("$value"));
        return tmp;
    }

    /**
     * call of the applyDecoration template
     * @param fieldValue
     * @return
     */
    private Element makeCallApplyDecoration(String fieldValue)
    {
        // Passes the formatted string as field and the raw $value as dataCell, so the decoration
        // step can see both forms.
        Element ct = createCallTemplate("applyDecoration");
        ct.appendChild(createWithParam("cls", "$cls"));
        ct.appendChild(createWithParam("decorator", "$decorator"));
        ct.appendChild(createWithParam("field", fieldValue));
        ct.appendChild(createWithParam("dataCell", "$value"));
        return ct;
    }

    private Element makeCondFormatCall()
    {
        // Starts the conditional-formatting recursion at condition 1 over the disjunction entries
        // under the decorator's tile.
        Element callTemp = createCallTemplate("conditionalFormatting");
        callTemp.appendChild(createWithParam("val", "$value"));
        String paramVal =
            "$decorator/tile/conditionalFormatting/disjunction";
        callTemp.appendChild(createWithParam("condSet", paramVal));
        callTemp.appendChild(createWithParam("condId", "number(1)"));
        return callTemp;
    }

    /**
     * template for cell visualization
     *
     * @return
     */
    protected Element makeConditionalFormattingTemplate()
    {
        // Checks conditions one by one, starting at condId. The first match emits its style and
        // stops. Otherwise the template calls itself with condId+1, and the chain ends once condId
        // exceeds the count. With two conditions and no match, the calls run with 1, 2 and 3, and
        // the third fails the if-test and outputs nothing.
        Element tmp = createTemplate("conditionalFormatting");
        tmp.appendChild(createParam("val")); //cell value
        tmp.appendChild(createParam("condSet")); //condition nodeSet
        tmp.appendChild(createParam("condId")); //condition index

        //<xsl:if test="count($condSet) >= $condId">
        Element ifTest = createIf("count($condSet) >= $condId");
        tmp.appendChild(ifTest);
        Element chooseElem = createChoose();
        ifTest.appendChild(chooseElem);

        // EQ and NE compare the trimmed cell value, while GT, LT, GE and LE use the untrimmed
        // value. BETWEEN includes both ends: value[1] <= val <= value[2].
        String whenPredict1 =
           "$condSet[$condId][@op='EQ'] and xdoxslt:trim($val) = $condSet[$condId]/value " +
           " or $condSet[$condId][@op='NE'] and xdoxslt:trim($val) != $condSet[$condId]/value";
        String whenPredict2 = 
             "$condSet[$condId][@op='GT'] and $val > $condSet[$condId]/value "+
               "or $condSet[$condId][@op='LT'] and $condSet[$condId]/value > $val " +
               "or $condSet[$condId][@op='GE'] and $val >= $condSet[$condId]/value " +
               "or $condSet[$condId][@op='LE'] and $condSet[$condId]/value >= $val";
        String whenBetweenPredict =
            "$condSet[$condId][@op='BETWEEN'] and $val >= $condSet[$condId]/value[1] " +
                "and $condSet[$condId]/value[2] >= xdoxslt:trim($val)";
        
        Element whenElem1 = createWhen(whenPredict1);
        Element whenElem2 = createWhen(whenPredict2);
        Element whenBetweenElem = createWhen(whenBetweenPredict);
        chooseElem.appendChild(whenElem1);
        chooseElem.appendChild(whenElem2);
        chooseElem.appendChild(whenBetweenElem);

        // HTML gets a style attribute taken from the matched condition. Other outputs get three
        // separate set-properties calls, one per branch, because a DOM node can have only one
        // parent.
        if( this.mXslContext == HTML )
        {
            whenElem1.appendChild(createAttribute("style",
                                          "$condSet[$condId]/style"));
            whenElem2.appendChild(createAttribute("style",
                                          "$condSet[$condId]/style"));
            whenBetweenElem.appendChild(createAttribute("style",
                                          "$condSet[$condId]/style"));
        }
        else // fo
        {
            Element callTemp11 = createCallTemplate("set-properties");
            callTemp11.appendChild(createWithParam("rset", "$condSet[$condId]"));

            Element callTemp12 = createCallTemplate("set-properties");
            callTemp12.appendChild(createWithParam("rset", "$condSet[$condId]"));

            whenElem1.appendChild(callTemp11);
            whenElem2.appendChild(callTemp12);
            
            Element callTemp2 = createCallTemplate("set-properties");
            callTemp2.appendChild(createWithParam("rset", "$condSet[$condId]"));
            whenBetweenElem.appendChild(callTemp2);
        }
        
        //<xsl:otherwise>
        Element otherwiseElem = createOtherwise();
        chooseElem.appendChild(otherwiseElem);
        Element callTemp = createCallTemplate("conditionalFormatting");
        callTemp.appendChild(createWithParam("val","$val"));
        callTemp.appendChild(createWithParam("condSet","$condSet"));
        callTemp.appendChild(createWithParam("condId","1+$condId"));
        otherwiseElem.appendChild(callTemp);
        return tmp;
    }
    
    /**
     * template for conditional styling, which recurses over the condition set
     *
     * @return
     */
    protected Element makeConditionalStylingTemplate()
    {
        // Same first-match recursion as conditionalFormatting, but every operator compares the
        // trimmed value, and the result is always a style attribute whatever the output context.
        // attachMakeCellTemplates does not append this template.
        Element tmp = createTemplate("conditionalStyling");
        tmp.appendChild(createParam("val")); //cell value
        tmp.appendChild(createParam("condSet")); //condition nodeSet
        tmp.appendChild(createParam("condId")); //condition index

        //<xsl:if test="count($condSet) >= $condId">
        Element ifTest = createIf("count($condSet) >= $condId");
        tmp.appendChild(ifTest);
        Element chooseElem = createChoose();
        ifTest.appendChild(chooseElem);

        String whenPredict =
            "$condSet[$condId][@op='EQ'] and xdoxslt:trim($val) = $condSet[$condId]/value " +
             "or $condSet[$condId][@op='NE'] and xdoxslt:trim($val) != $condSet[$condId]/value " +
             "or $condSet[$condId][@op='GT'] and xdoxslt:trim($val) > $condSet[$condId]/value " +
             "or $condSet[$condId][@op='LT'] and $condSet[$condId]/value > xdoxslt:trim($val) " +
             "or $condSet[$condId][@op='GE'] and xdoxslt:trim($val) >= $condSet[$condId]/value " +
             "or $condSet[$condId][@op='LE'] and $condSet[$condId]/value >= xdoxslt:trim($val)";
        String whenBetweenPredict =
        "$condSet[$condId][@op='BETWEEN'] and xdoxslt:trim($val) >= $condSet[$condId]/value[1] " +
            "and $condSet[$condId]/value[2] >= xdoxslt:trim($val)";
        Element whenElem = createWhen(whenPredict);
        Element whenBetweenElem = createWhen(whenBetweenPredict);
        chooseElem.appendChild(whenElem);
        chooseElem.appendChild(whenBetweenElem);
        

        whenElem.appendChild(createAttribute("style",
                                      "$condSet[$condId]/style"));
        whenBetweenElem.appendChild(createAttribute("style",
                                      "$condSet[$condId]/style"));
        
        Element otherwiseElem = createOtherwise();
        chooseElem.appendChild(otherwiseElem);
        Element callTemp = createCallTemplate("conditionalStyling");
        callTemp.appendChild(createWithParam("val","$val"));
        callTemp.appendChild(createWithParam("condSet","$condSet"));
        callTemp.appendChild(createWithParam("condId","1+$condId"));
        otherwiseElem.appendChild(callTemp);
        return tmp;
    }
    /**
     * template for cell visualization
     *
     * @param isSubtotal
     *
     * @return
     */
    protected Element makeSummaryMeasureTemplate(boolean isSubtotal)
    {
        // Produces makeSubtotalMeasureTemplate or makeGrandtotalMeasureTemplate, with parameters
        // style1 to styleN plus measure and measureArgv. It makes one makeDataCell call per
        // measure, in measure order.
        int measureCnt = this.mCubeModeler.getMeasureCount();
        String tempName = isSubtotal ? "makeSubtotalMeasureTemplate" : "makeGrandtotalMeasureTemplate";
        Element tmp = createTemplate(tempName);

        for (int i = 1; i <= measureCnt; i++)
        {
            String styleName = "style" + i;
            tmp.appendChild(createParam(styleName));
        }
        tmp.appendChild(createParam("measure"));
        tmp.appendChild(createParam("measureArgv"));
        for (int i = 1; i <= measureCnt; i++)
        {
            Element ctmp = createCallTemplate("makeDataCell");
            String total = isSubtotal ? "subtotal" : "grandtotal";
            String styleVal = "$style" + i;
            // HTML takes the class from the matching style parameter. Other outputs read the
            // subtotal or grandtotal entry of the i-th measure decorator.
            String clsURI = this.mXslContext == HTML?
                styleVal:"$measure/decorator["+ i +"]/" + total;
            ctmp.appendChild(createWithParam("cls",clsURI));
            // With a single measure the decorator path carries no index, so it selects every
            // decorator child, not only the first.
            String measure_decor = measureCnt == 1 ? "$measure/decorator" :"$measure/decorator[" + i
            + "]";
            ctmp.appendChild(createWithParam("decorator", measure_decor));
            ctmp.appendChild(createWithParam("argv",
                                             "$measureArgv/" + TagDef.M[i]));
            tmp.appendChild(ctmp);
        }
        return tmp;
    }

    /**
     * template for label measure
     *
     * @return template element to generate label for measure
     */
    protected Element createMeasureLabelTemplate()
    {
        // Loops over the label-decorator parameter, making one makeCell per entry. The label text
        // comes from each entry's label child. The class is the entry's cls attribute in HTML and
        // the entry itself otherwise.
        String labelSet = "labelSet";
        String decor = "label-decorator";
        String decorParam = "labelDecor";

        Element tmp = createTemplate("measureLabelTemplate");
        tmp.appendChild(createParam("label-decorator"));
        tmp.appendChild(createParam(labelSet));
        tmp.appendChild(createParam(decorParam));

        Element forEach = createXslElement("for-each");
        forEach.setAttribute("select", "$" + decor);
        Element ctmp = createCallTemplate("makeCell");
        forEach.appendChild(ctmp);
        String clsID = this.mXslContext == HTML? "./@cls":".";
        ctmp.appendChild(createWithParam("cls", clsID));
        ctmp.appendChild(createWithParam("field", "./label"));
        ctmp.appendChild(createWithParam("decorator",
                                         "$" + decorParam));
        tmp.appendChild(forEach);
        return tmp;
    }

    /**
     * generate measure label template
     *
     * @return measure label template
     */
    protected Element makeMeasureLabelTemplate()
    {
        this.mCubeModeler.getMeasureCount();
        // Shares the name measureLabelTemplate with createMeasureLabelTemplate. This version loops
        // over labelSet instead, and passes the whole label-decorator parameter as the class of
        // every cell.
        Element tmp = createTemplate("measureLabelTemplate");
        {
            String labelSet = "labelSet";
            String decor = "label-decorator";
            String decorParam = "labelDecor";
            tmp.appendChild(createParam(decor));
            tmp.appendChild(createParam(labelSet));
            tmp.appendChild(createParam(decorParam));

            Element forEach = createXslElement("for-each");
            forEach.setAttribute("select", "$" + labelSet);
            Element ctmp = createCallTemplate("makeCell");
            forEach.appendChild(ctmp);
            ctmp.appendChild(createWithParam("cls", "$" + decor));
            ctmp.appendChild(createWithParam("field", "label"));
            ctmp.appendChild(createWithParam("decorator", "$" + decorParam));
            tmp.appendChild(forEach);
        }
        return tmp;
    }

    /**
     * generate an empty totalMeasureTemplate
     *
     * @return
     */
    protected Element makeTotalMeasureTemplate()
    {
        this.mCubeModeler.getMeasureCount();
        // Returns a named template with no parameters and no body, so calls to
        // totalMeasureTemplate produce no output.
        return createTemplate("totalMeasureTemplate");
    }

    /**
     * generate makeMeasure template
     *
     * @return maker measure template
     */
    protected Element makeMeasureTemplate()
    {
        // Makes one makeDataCell call per measure. The class is MCREF[i] in HTML, or the i-th
        // decorator's tile otherwise. The value set is the i-th measure element under measureArgv.
        Element tmp = createTemplate("makeMeasureTemplate");
        tmp.appendChild(createParam("measure"));
        tmp.appendChild(createParam("measureArgv"));
        int measureCnt = this.mCubeModeler.getMeasureCount();

        for (int i = 1; i <= measureCnt; i++)
        {
            Element ctmp = createCallTemplate("makeDataCell");
            String clsURI = this.mXslContext == HTML?
                TagDef.MCREF[i]:
                "$measure/decorator[" +i+ "]/" + "tile";
            ctmp.appendChild(createWithParam("cls", clsURI));
            String measure_decor = measureCnt == 1 ? "$measure/decorator" :"$measure/decorator[" + i + "]";
            ctmp.appendChild(createWithParam("decorator", measure_decor));
            ctmp.appendChild(createWithParam("argv",  "$measureArgv/" + TagDef.M[i]));
            tmp.appendChild(ctmp);
        }
        return tmp;
    }
    
    /**
     * generate measure template, or total measure template for summaries
     *
     * @return measure template
     */
    protected Element createMeasureTemplate(boolean forSummary)
    {
        // Loops over the measure-decorator parameter rather than a fixed measure count, so the
        // number of cells follows the decorators at run time. The summary variant reads each
        // decorator's aggregate child.
        String tmpName = forSummary ? "totalMeasureTemplate" : "measureTemplate";
        Element tmp = createTemplate(tmpName);
        
        tmp.appendChild(createParam("measure-decorator"));
        tmp.appendChild(createParam("measure"));
        tmp.appendChild(createParam("measureArgv"));

        Element forEach = createXslElement("for-each");
        String loopOver = "$" + "measure-decorator";
        String predict = "[$index]";
        forEach.setAttribute("select", loopOver);
        tmp.appendChild(forEach);

        {
            forEach.appendChild(createXslVariable("index", "position()"));
            Element ctmp = createCallTemplate("makeDataCell");
            forEach.appendChild(ctmp);
            
            String clsURI =  this.mXslContext == HTML?
                "./@cls":".";            
            ctmp.appendChild(createWithParam("cls", clsURI));
            String decorSelect = "totalMeasureTemplate".equals(tmpName) ?
                                "$measure/decorator[$index]/aggregate":
                                "$measure/decorator[$index]";

            ctmp.appendChild(createWithParam("decorator", decorSelect));
            // argv selects the value at the same position as the current decorator. For the third
            // decorator, $index is 3 and argv is $measureArgv/M[0][3].
            ctmp.appendChild(createWithParam("argv",  "$measureArgv/" + TagDef.M[0] + predict));
        }
        return tmp;
    }

    int getSpan(int span)
    {
        // Zero or negative spans become 1, so the header corner cell always spans at least one
        // column.
        return span <= 0 ? 1 : span;
    }
    
    /**
     * generate otherwise template
     *
     * @param ot
     * @param lvl
     * @param rLevels
     */
    protected void makeOtherwiseContent(Element ot, int lvl, int rLevels)
    {
        // Emits a level's label cell only on the first leaf row of its group. The test requires
        // every deeper position variable to equal 1. With lvl=0 and rLevels=3 it becomes "$" +
        // POS[1] + "=1 and $" + POS[2] + "=1 and $" + POS[3] + "=1".
        String testStr = "$" + TagDef.POS[lvl + 1] + "=1";
        String tilePath = "$" + TagDef.R_DECOR[lvl];
        String nonSummaryTilePath = tilePath +  "/tile";
        String rattr = "'" + TagDef.RCUBE[lvl] + "'";
        for (int i = lvl; i < rLevels - 1; i++)
        {
            testStr += " and $" + TagDef.POS[i + 2] + "=1";
        }

        Element tif = createIf(testStr);
        
        // The row span is the RS[lvl+1] count declared by attachForEachRepeatingRow. Indented
        // crosstab subtotals add one row, because the subtotal takes a row of its own.
        String rs = "$" + TagDef.RS[lvl + 1];
        if( this instanceof XslCrosstabPresenter && this.mCubeModeler.isSubtotalRowIndent() )
        {
            rs = "1+" + rs;
        }
        Element ct1 = createCallTemplate("makeSpannedCell");
        ct1.appendChild(createWithParam("rspan", rs));
        ct1.appendChild(createWithParam("cspan", "'" + 1 + "'"));
        String paramVal = this.mXslContext == HTML? rattr:  nonSummaryTilePath;
        ct1.appendChild(createWithParam("cls", paramVal));
        String fldRowLevel1 = "$" + TagDef.RCUBE[lvl] + "/v";
        ct1.appendChild(createWithParam("field", fldRowLevel1));
        ct1.appendChild(createWithParam("decorator", tilePath));
        tif.appendChild(ct1);
        ot.appendChild(tif);
    }

    /**
     * generate template
     *
     * @param lvl
     * @param rLevels
     * @param cLevels
     *
     * @return template to generate dope vectors for row
     */
    protected Element makeChooseSection(int lvl, int rLevels, int cLevels)
    {
        // Recursive builder for one row level; it returns null once lvl reaches rLevels. The
        // choose element splits on whether the level's node has v values. Each call places the
        // next level's choose, or the leaf and subtotal cells, inside one of its two branches, so
        // nesting grows by one per level.
        if( lvl >= rLevels )
            return null;
            
        Element choose = createChoose();
        String arg = "$" + TagDef.RCUBE[lvl] + "/v";
        String whenCondition = "count(" + arg + ")=0";
        Element when1 = createWhen(whenCondition);
        choose.appendChild(when1);
                
        Element ot1 = createOtherwise();
        choose.appendChild(ot1);
        
        
        // When subtotals come before their group, the when branch carries the next level. At the
        // last grouping level it instead gets the label cell plus an if on the leaf position being
        // 1 that holds this level's cells. Otherwise the when branch holds this level's subtotal
        // cells directly.
        if( this.mCubeModeler.isSubtotalRowBeforeIndent() )
        {        
            if( lvl + 1 < rLevels )
            {
                Element chooseElem = makeChooseSection(lvl + 1, rLevels, cLevels);
                when1.appendChild(chooseElem);
            }
            else // lvl + 1 == rLevels, leaf element
            {
                Element tif2 = createIf("$" + TagDef.POS[rLevels] + " = 1");
                
                makeOtherwiseContent(ot1, lvl, rLevels);
                
                ot1.appendChild(tif2);
                attachRowLevelCells(tif2, lvl, rLevels, cLevels);
            }
        }
        else
        {
            attachRowLevelCells(when1, lvl, rLevels, cLevels);
        }
        
        //lvl is 0-indexed
        String tilePath = "$" + TagDef.R_DECOR[lvl];
        String nonSummaryTilePath = tilePath + "/tile";
        String rattr = "'" + TagDef.RCUBE[lvl] + "'";
        if( lvl < rLevels-1 )
        {
            makeOtherwiseContent(ot1, lvl, rLevels);

            // In the otherwise branch of non-table modelers, the next level's choose nests there,
            // or this level's row cells go there when subtotals come first. Tables recurse only
            // while two more levels remain; at that point they emit the next level's label cell
            // and the leaf cells taken from RCUBE[lvl+2].
            if( !(this.mModeler instanceof XslTableModeler) )
            {
                if( !this.mCubeModeler.isSubtotalRowBeforeIndent() )
                {
                    Element chooseElem = makeChooseSection(lvl + 1, rLevels, cLevels);
                    ot1.appendChild(chooseElem);
                }
                else
                {
                    attachRowLevelCells(ot1, lvl, rLevels, cLevels);
                }
            }
            else if( lvl + 2 < rLevels )
            {
                Element chooseElem = makeChooseSection(lvl + 1, rLevels, cLevels);
                ot1.appendChild(chooseElem);
            }
            else 
            { // generate for table
                makeOtherwiseContent(ot1, lvl+1, rLevels);

                String rx = "$" + TagDef.RCUBE[lvl + 2];
                int numMeasures = this.mModeler.getNumberOfMeasures();
                generateLeafCells(ot1, numMeasures, rx);
            }
        }
        else
        {
            // At the last grouping level, with subtotals after the group, the label cell is
            // emitted once per group (position 1). Its span is RS[lvl+1], plus one when indented.
            if( !this.mCubeModeler.isSubtotalRowBeforeIndent() )
            {
                String testStr2 = "$" + TagDef.POS[lvl+1] + "=1";
                Element tif3 = createIf(testStr2);
                ot1.appendChild(tif3);
                String rs3 = "$" + TagDef.RS[lvl + 1];
                if( this instanceof XslCrosstabPresenter && this.bRowSubtotalIndent )
                {
                    rs3 = "1+" + rs3;
                }
                Element ct3 = createCallTemplate("makeSpannedCell");
                ct3.appendChild(createWithParam("rspan", rs3));
                ct3.appendChild(createWithParam("cspan", "'" + 1 + "'"));
                String pval = this.mXslContext == HTML? rattr:  nonSummaryTilePath;
                ct3.appendChild(createWithParam("cls", pval));
                ct3.appendChild(createWithParam("field", "$" + TagDef.RCUBE[lvl] + "/v"));
                ct3.appendChild(createWithParam("decorator", tilePath));
                tif3.appendChild(ct3);
            }
            
            // The leaf-level row cells go into the otherwise branch when subtotals follow their
            // group, and into the when branch when they come first.
            if( !this.mCubeModeler.isSubtotalRowBeforeIndent() )
                attachRowLevelCells(ot1, lvl+1, rLevels, cLevels);
            else
                attachRowLevelCells(when1, lvl+1, rLevels, cLevels);
        }
        return choose;
    }

    /**
     * generate leaf tables
     *
     * @param lvl
     * @param rLevels
     *
     * @return element
     */
    Element makeInsertRowCell(int lvl, int rLevels)
    {
        // Label cell that spans the group's leaf rows plus one. The variable names use the
        // literals "RT" and "d". With lvl=1 and rLevels=3, rspan is "1+count($RT1//d3)" and field
        // is "$RT1/v".
        Element cell = createCallTemplate("makeSpannedCell");
        String leaf = "d" + rLevels;
        String ind = String.valueOf(lvl);
        cell.appendChild(createWithParam("rspan",
                                         "1+count($RT" + ind + "//" + leaf + ")"));
        cell.appendChild(createWithParam("cspan", "1"));

        String tilePath = "$" + TagDef.R_DECOR[lvl];
        String paramVal = this.mXslContext == HTML? "'" + TagDef.RCUBE[lvl] + "'":tilePath +  "/" + "tile";
        cell.appendChild(createWithParam("cls", paramVal));
        cell.appendChild(createWithParam("field", "$RT" + ind + "/v"));
        cell.appendChild(createWithParam("decorator", tilePath));
        return cell;
    }

    /**
     * generate template
     *
     * @param parent
     * @param lvl
     * @param rLevels
     * @param cLevels
     */
    protected void attachRowLevelCells(Element parent, int lvl, int rLevels,
                                  int cLevels)
    {

        // Emits one row's label cell, then the column-section call and the grand-total cells.
        // Above the leaf, the cell shows RCUBE[lvl]/label and spans the remaining row-header
        // columns. At the leaf, a plain makeCell shows RCUBE[lvl]/v.
        String rL = TagDef.RCUBE[lvl] + (lvl < rLevels ? "/label" : "/v");
        String rx = lvl == rLevels?
            "$" + TagDef.RCUBE[lvl]:
            "$" + TagDef.RT[lvl];
        int offset = 0;
        if( this instanceof XslCrosstabPresenter && this.mCubeModeler.isSubtotalRowIndent() )
        {
            offset = 1;
        }
        // cspan = rLevels - lvl + 1 - offset. With rLevels=3 and lvl=1 it is '3'; an indented
        // crosstab subtotal gives '2', because the indent column is already filled.
        String csp = "'" + (rLevels - lvl + 1 - offset) + "'";
        String cVal = lvl < rLevels ? TagDef.RTATTR[lvl] :"'" + TagDef.RCUBE[lvl] + "'";

        Element cell = null;
        if( lvl < rLevels )
        {
            cell = createCallTemplate("makeSpannedCell");
            cell.appendChild(createWithParam("rspan", "'1'"));
            cell.appendChild(createWithParam("cspan", csp));
        }
        else
        {
            cell = createCallTemplate("makeCell");
        }

        String tilePath = "$" + TagDef.R_DECOR[lvl];
        String summaryTilePath = lvl < rLevels? tilePath + "/" + "subtotal":tilePath + "/" + "tile";
        String paramVal = this.mXslContext == HTML? cVal:summaryTilePath;
        cell.appendChild(createWithParam("cls", paramVal));
        cell.appendChild(createWithParam("field", "$" + rL));
        cell.appendChild(createWithParam("decorator", tilePath));
        parent.appendChild(cell);
        Element ifTest = makeColumnTotalAtRow(lvl);
        if (cLevels > 0)
        {
            // The column template suffix is cLevels-1, so with two column levels leaf rows call
            // makeColumnSection_1 and subtotal rows call makeSubtotalColumnSection_1. Position
            // offsets CP[1] to CP[cLevels-1] are passed through unchanged.
            String colSectTempName = lvl == rLevels ? "makeColumnSection_" + (cLevels - 1) :
                "makeSubtotalColumnSection_" + (cLevels - 1);
            Element ct = createCallTemplate(colSectTempName);
            ct.appendChild(createWithParam("ModelContext", "$model-context"));
            ct.appendChild(createWithParam("RX", rx));
            for (int j = 1; j < cLevels; j++)
            {
                ct.appendChild(createWithParam(TagDef.CP[j], "$" + TagDef.CP[j]));
            }
            
            // prepareGrandColumnTotal sets whether the grand-total cells come before or after the
            // column cells. With no column levels, only the grand-total cells are appended.
            prepareGrandColumnTotal(parent, ifTest, ct);
        }
        else
        {
            parent.appendChild(ifTest);
        }
    }
    
    protected void generateLeafCells(Element parent, int numMeasures, String rx)
    {
        // Makes one data cell per measure from rx. With several measures, each reads its own m[i]
        // and decorator[i]; with one measure, unindexed paths are used.
        for (int i = 1; i <= numMeasures; i++)
        {
            String tailStr = numMeasures > 1 ? "/m[" + i + "]" : "/m";
            String measureDecor = numMeasures > 1 ? "$Measure/decorator[" + i + "]" : "$Measure/decorator";
                    
            Element ctr = createCallTemplate("makeDataCell");
            parent.appendChild(ctr);
            // The class is the grandtotal style, or the tile style for table modelers. Crosstab
            // presenters format through the decorator's aggregate child.
            String clsURI = this.mXslContext == HTML? TagDef.MGTCREF[i] :
                measureDecor + "/grandtotal";
            if( this.mModeler instanceof XslTableModeler )
                clsURI = this.mXslContext == HTML? TagDef.MGTCREF[i] :
                            measureDecor + "/tile";
            ctr.appendChild(createWithParam("cls", clsURI));
            
            if( this instanceof XslCrosstabPresenter )
                measureDecor += "/aggregate";
            
            ctr.appendChild(createWithParam("decorator", measureDecor));
            ctr.appendChild(createWithParam("argv", rx + tailStr));
        }
    }
    
    protected void prepareGrandColumnTotal(Element parent, Element test, Element colTemp)
    {
        // add grand total column
        String beforeOrAfter = mCubeModeler.mGlobalTotalColStyle.get("total-column");
        if( beforeOrAfter != null && !"none".equals(beforeOrAfter))
        {
            if( "before".equals(beforeOrAfter) )
            {
                parent.appendChild(test);
                if( colTemp != null )
                    parent.appendChild(colTemp);
            }
            else if( "after".equals(beforeOrAfter) )
            {
                if( colTemp != null )
                    parent.appendChild(colTemp);
                
                parent.appendChild(test);
            }
        }
        else
        {
            if( colTemp != null )
                parent.appendChild(colTemp);
        }
    }
    
    protected Element createSubtotalRowTemplate()
    {
        String param1 = "row";
        String param2 = "data-set";
        
        // Renders one subtotal row from a row-decoration element and its data set. Each cell
        // element of the row is paired by position with the matching data-set entry.
        Element tmp = createTemplate("subtotalRowTemplate");
        tmp.appendChild(createParam(param1));
        tmp.appendChild(createParam(param2));
        Element row = null;
        if( this.mXslContext == null || 
            this.mXslContext == HTML )
        {
            row = createElement(TR);
        }
        else 
        {
            row = createElement(TR);
        }
        tmp.appendChild(row);
        
        Element forEach = createXslElement("for-each");
        forEach.setAttribute("select", "$" + param1+ "/cell");
        
        forEach.appendChild(createXslVariable("index", "position()"));
        Element measureCell = createXslVariable("measureCell", "$" + param2 + "[$index]");
        forEach.appendChild(measureCell);
        
        // The cell's value is the result of evalExpr when the data entry has an expr child, and
        // the entry's string value otherwise.
        Element cellValue = createVariable("cellValue");
        forEach.appendChild(cellValue);
        Element vChoose = createChoose();
        cellValue.appendChild(vChoose);
        Element whenElem = createWhen("$measureCell/expr");
        Element otherwiseElem = createOtherwise();
        vChoose.appendChild(whenElem);
        vChoose.appendChild(otherwiseElem);
        
        Element callTemp = createCallTemplate("evalExpr");
        callTemp.appendChild(createWithParam("exprNode", "$measureCell/expr"));
        whenElem.appendChild(callTemp);
        otherwiseElem.appendChild(createValueOf("$measureCell"));
        
        // Each cell is rendered by makeValueCell, using the decoration cell itself as its
        // decorator.
        Element ctmp = createCallTemplate("makeValueCell");
        forEach.appendChild(ctmp);
        String clsID = this.mXslContext == HTML? "./@cls":".";
        ctmp.appendChild(createWithParam("cls", clsID));
        ctmp.appendChild(createWithParam("field", "$cellValue" ));
        ctmp.appendChild(createWithParam("decorator", "." ));
        row.appendChild(forEach);
        
        return tmp;
    }
    
    protected Element createTableHeaderTemplate()
    {
        String decor = "label-decorator";
        // Header row template: makes one makeCell per label-decorator entry, with the text taken
        // from the entry's text attribute.
        Element tmp = createTemplate("tableHeaderTemplate");
        tmp.appendChild(createParam("label-decorator"));
        
        Element forEach = createXslElement("for-each");
        forEach.setAttribute("select", "$" + decor);
        Element ctmp = createCallTemplate("makeCell");
        forEach.appendChild(ctmp);
        
        String clsID = this.mXslContext == HTML? "./@cls":".";
        ctmp.appendChild(createWithParam("cls", clsID));
        ctmp.appendChild(createWithParam("field", "./@text"));
        ctmp.appendChild(createWithParam("decorator", "."));
        tmp.appendChild(forEach);
        
        return tmp; 
    }
    
    protected Element createGenerateTopElementsTemplate()
    {
        // Copies the first topCnt elements of contextSet after sorting them on their child at
        // sortSelectIndex. The order and data type are given through attribute value templates.
        // position() inside a sorted for-each follows the sorted order, so the topCnt limit
        // applies after sorting. Only one level of children is rebuilt, with each child's string
        // value.
        Element tmp = createTemplate("generateTopElements");
        String ctx = "contextSet";
        tmp.appendChild(createParam(ctx));
        tmp.appendChild(createParam("topCnt"));
        tmp.appendChild(createParam("sortSelectIndex"));
        tmp.appendChild(createParam("sortOrder"));
        tmp.appendChild(createParam("dataType"));
        
        Element forEach0 = createForEach("$" + ctx);
        tmp.appendChild(forEach0);

        Element sort = createXslElement("sort", "select", "*[$sortSelectIndex]");
        sort.setAttribute("order", "{$sortOrder}");
        sort.setAttribute("data-type", "{$dataType}");
        forEach0.appendChild(sort);

        Element elemIf = createIf("$topCnt >= position()");
        forEach0.appendChild(elemIf);

        Element xslElem0 = createXslElement("element", "name", "{name(.)}");
        elemIf.appendChild(xslElem0);

        Element forEach1 = createForEach("*");
        xslElem0.appendChild(forEach1);

        Element xslElem1 = createXslElement("element", "name", "{name(.)}");
        forEach1.appendChild(xslElem1);

        xslElem1.appendChild(createValueOf("."));
        
        return tmp; 
    }
    
    protected Element makeVariable(String varName, String index, String valOf)
    {
        // Builds a variable holding one comparison operand. If the condition's index exceeds the
        // number of m cells, it reads the md entry at the excess position: with 3 m cells and
        // index 5, idx is 2 and the value is md[2]. If the index node exists, it reads the m cell
        // at that position. Otherwise it uses valOf.
        Element var0 = createVariable(varName);
        String testStr = "$currSet/"+index;
        Element chooseElem = createChoose();
        var0.appendChild(chooseElem);
        
        Element whenElem0 =  createWhen(testStr + " > "+"count($cellSet/m)");
        whenElem0.appendChild(createVariable("idx", testStr +" - "+"count($cellSet/m)"));
        whenElem0.appendChild(createValueOf("$cellSet/md[$idx]"));
        chooseElem.appendChild(whenElem0);

        Element whenElem = createWhen(testStr);
        whenElem.appendChild(createValueOf("$cellSet/m[position()=$currSet/"+index+"]"));
        chooseElem.appendChild(whenElem);

        Element otherwiseElem = createOtherwise();
        chooseElem.appendChild(otherwiseElem);
        otherwiseElem.appendChild(createValueOf(valOf));
        return var0;
    }

    protected Element makeCellFormattingTemplate()
    {
        TagDef.RenderType rtype = this.mModelContext.getRenderType();
        String decor = "decor";
        String cellSet = "cellSet";
        String lhs = "val";
        String rhs = "val2";
        
        // Recursive row-level conditional formatting: the current condition is taken at position
        // condId, and the operands come from makeVariable. A matching branch attaches properties
        // and stops the chain. A non-match calls the template again with condId+1, passing every
        // parameter through unchanged.
        Element tmp = createTemplate("cellFormatting");
        tmp.appendChild(createParam("rowIndex"));
        tmp.appendChild(createParam("index")); // position within row set
        tmp.appendChild(createParam(decor)); //xdo-decor
        tmp.appendChild(createParam(cellSet)); //rowset
        tmp.appendChild(createParam("condSet")); //condition nodeSet
        tmp.appendChild(createParam("condId")); //condition index
    
        //<xsl:if test="count($condSet) >= $condId">
        Element ifTest = createIf("count($condSet) >= $condId");
        tmp.appendChild(ifTest);
        ifTest.appendChild(createVariable("currSet", "$condSet[position()=$condId]"));
        ifTest.appendChild(makeVariable(lhs, "lhs_index", "$cellSet/m[position()=$index]"));
        ifTest.appendChild(makeVariable(rhs, "rhs_index", "$currSet/value"));
      
        Element parentChoose = createChoose();
        ifTest.appendChild(parentChoose);
        // For XML_DATA output, a TEXT_DECORATION condition is tested first. It applies its style
        // whatever the value type, and it ends the recursion.
        if( this.mModelContext.getRenderType() == TagDef.XML_DATA)
         {
             String textDecorationTest = "$currSet[@op='TEXT_DECORATION']";
             Element whenTextDecoration = createWhen(textDecorationTest);
             parentChoose.appendChild(whenTextDecoration);
             whenTextDecoration.appendChild(createAttribute("style", "$currSet/style"));
         } 

        //<xsl:when test="$currSet/type=&apos;number&apos;">
        String parentTest = "$currSet/type='number'";
        Element whenElem0 = createWhen(parentTest);
        parentChoose.appendChild(whenElem0);
        
        Element chooseElem = createChoose();
        whenElem0.appendChild(chooseElem);
      
        String whenPredict = sConditionalNumberFormatPredict;
        
         // Numeric BETWEEN includes both ends and uses the left operand only, converted with
         // number().
         String whenBetweenPredict =
                    "$currSet[@op='BETWEEN'] and number($" + lhs + ") >= $currSet/value[1] " +
                    "and $currSet/value[2] >= number($" + lhs + ")";
        
        // MOD matches on even row indexes, which gives alternating-row styling; for XML_DATA,
        // attachProperties turns it into a bgcolor attribute.
        String moduloPredict = "$currSet[@op='MOD'] and $rowIndex mod 2 = 0";
        
        Element whenElem = createWhen(whenPredict);
        Element whenBetweenElem = createWhen(whenBetweenPredict);
        Element whenModElem = createWhen(moduloPredict);
        
        attachProperties(rtype, "$currSet", whenElem);
        attachProperties(rtype, "$currSet", whenBetweenElem);
        attachProperties(rtype, "$currSet", whenModElem);
        
        chooseElem.appendChild(whenElem);
        chooseElem.appendChild(whenBetweenElem);
        chooseElem.appendChild(whenModElem);

        //<otherwise>
        Element otherwiseElem = createOtherwise();
        chooseElem.appendChild(otherwiseElem);
      
        Element callTemp = createCallTemplate("cellFormatting");
        callTemp.appendChild(createWithParam("rowIndex","$rowIndex"));
        callTemp.appendChild(createWithParam("index","$index"));
        callTemp.appendChild(createWithParam("decor","$" + decor));
        callTemp.appendChild(createWithParam("cellSet","$" + cellSet));
        callTemp.appendChild(createWithParam("condSet","$condSet"));
        callTemp.appendChild(createWithParam("condId","1+$condId"));
        otherwiseElem.appendChild(callTemp);
      
        Element otherwiseElem0 = createOtherwise();
        parentChoose.appendChild(otherwiseElem0);
      
      
        Element chooseElem2 = createChoose();
        otherwiseElem0.appendChild(chooseElem2);
      
          // Conditions whose type is not 'number' use the trimmed text tests. The text BETWEEN
          // compares $val directly, without number() or trimming.
          String whenPredict2 = sConditionalTextFormatPredict;
          String whenBetweenPredict2 =
                       "$currSet[@op='BETWEEN'] and $" + lhs + " >= $currSet/value[1] " +
                       "and $currSet/value[2] >= $" + lhs;
          Element whenElem2 = createWhen(whenPredict2);
          Element whenBetweenElem2 = createWhen(whenBetweenPredict2);
          attachProperties(rtype, "$currSet", whenElem2);
          attachProperties(rtype, "$currSet", whenBetweenElem2);
          chooseElem2.appendChild(whenElem2);
          chooseElem2.appendChild(whenBetweenElem2);

          //<xsl:otherwise>
          Element otherwiseElem2 = createOtherwise();
          chooseElem2.appendChild(otherwiseElem2);
          Element callTemp2 = createCallTemplate("cellFormatting");
          callTemp2.appendChild(createWithParam("rowIndex","$rowIndex"));
          callTemp2.appendChild(createWithParam("index","$index"));
          callTemp2.appendChild(createWithParam("decor","$" + decor));
          callTemp2.appendChild(createWithParam("cellSet","$" + cellSet));
          callTemp2.appendChild(createWithParam("condSet","$condSet"));
          callTemp2.appendChild(createWithParam("condId","1+$condId"));
          otherwiseElem2.appendChild(callTemp2);
          return tmp;
    }
    
    private void attachProperties(TagDef.RenderType rType, String selSet, Element parent)
    {
        // XML_DATA output gets an attribute: bgcolor for the MOD branch, detected because its test
        // contains "MOD" after position 0, and style for every other branch. Other outputs get a
        // set-properties call on the given set.
        Element child = null;
        if( rType == TagDef.XML_DATA)
        {
            String test = parent.getAttribute("test");
            if( test.indexOf("MOD") > 0 ) // alternating rows get a background color
            {
                child = createAttribute("bgcolor", selSet + "/bgcolor");
            }
            else
                child = createAttribute("style", selSet + "/style");
        }
        else
        {
            child = createCallTemplate("set-properties");
            child.appendChild(createWithParam("rset", selSet));
        }
        parent.appendChild(child);
    }
    
    protected void createGlobalParameters(Element stylesheet)
    {
        // Delegates to a new XslTemplateFactory bound to this stylesheet document, which writes
        // the global parameters into the given stylesheet element.
        XslTemplateFactory templateFactory = new XslTemplateFactory(mXslDoc);
        templateFactory.createGlobalParameters(stylesheet);
    }
}
