/*
 * Tests the online report engine from layout XML to output. Layouts written as strings are zipped
 * and turned into XSL-FO stylesheets by the table engine, and one test renders such a stylesheet
 * with FOProcessor against DATA to check the visible text. Other tests drive the crosstab, HTML
 * crosstab and data-field engines from the same factory, or reach into mMgr on the implementation
 * to build DOM trees, visitors and node factories directly. The helpers stylesheet, html and data
 * build fresh engine inputs on every call, so tests share only the DATA string.
 */
package oracle.xdo.template.online.engine.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.OnlineReportProcessor;
import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.cube.XslTableModeler;
import oracle.xdo.template.online.model.dom.XDOCrosstab;
import oracle.xdo.template.online.model.dom.XDOTableBody;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.LOVContext;
import oracle.xdo.template.online.model.util.TableSortInfo;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo11g.parser.v2.DOMParser;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

class XDOReportEngineImplTest
{
    /**
     * Three rows with group G and amount A: East twice (10 and 7) and West once (5), so the
     * amounts total 22 and only the two East rows have A above 6.
     */
    static final String DATA = "<D><R><G>East</G><A>10</A></R><R><G>West</G><A>5</A></R><R><G>East</G><A>7</A></R></D>";

    @Test
    void layoutBecomesAnXslFoStylesheetThatRendersTheTable() throws Exception
    {
        // Column fragment left open so each use can append its own content and the closing
        // DataTableColumn tag.
        String col = "<DataTableColumn><Property key=\"width\" value=\"60px\"/><DataTableHeader>"
            + "<Property key=\"font-size\" value=\"9pt\"/></DataTableHeader>";
        // A standalone 13pt field, then a two-column table: the first column repeats over /D/R
        // showing G, the second wraps A in a formula element followed by a plain Field.
        String layout = "<Report><Page><Body><Field><Property key=\"font-size\" value=\"13pt\"/>"
            + "<binding select=\"/D/R/G\"/></Field><Table>" + col + "<repeatWith select=\"/D/R\"><binding select=\"/D/R/G\"/>"
            + "</repeatWith></DataTableColumn>" + col + "<formula><Field>/D/R/A</Field></formula><Field>/D/R/A</Field>"
            + "</DataTableColumn></Table></Body></Page></Report>";
        ByteArrayOutputStream xsl = stylesheet(layout);
        assertTrue(xsl.toString("UTF-8").contains("<fo:inline font-size=\"13pt\">"), "layout Property of a field");

        FOProcessor fop = new FOProcessor();
        fop.setData(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        fop.setTemplate(new ByteArrayInputStream(xsl.toByteArray()));
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        fop.setOutput(html);
        fop.setOutputFormat(FOProcessor.FORMAT_HTML);
        fop.generate();
        // Drops the style block, turns every tag into a space and collapses whitespace, leaving
        // the cell text in reading order.
        String text = html.toString("UTF-8").replaceAll("(?s)<style.*</style>", "").replaceAll("<[^>]*>", " ")
            .replaceAll("\\s+", " ").trim();
        // Header G A, then East 10, East 7, West 5: the rows come out grouped by G, not in data
        // order (East, West, East).
        assertTrue(text.contains("G A East 10 East 7 West 5"), text);
    }

    @Test
    void columnsWithoutFormulaTakeTheirField() throws Exception
    {
        String col = "<DataTableColumn><Property key=\"width\" value=\"60px\"/><DataTableHeader>"
            + "<Property key=\"font-size\" value=\"9pt\"/></DataTableHeader>";
        String layout = "<Report><Page><Body><Table>" + col + "<Field>/D/R/G</Field></DataTableColumn>"
            + col + "<Field>/D/R/A</Field></DataTableColumn></Table></Body></Page></Report>";
        ByteArrayOutputStream xsl = stylesheet(layout);
        // A column whose only child is a Field selects A[.!=''], which skips A nodes with an empty
        // value.
        assertTrue(xsl.toString("UTF-8").contains("<xsl:value-of select=\"A[.!='']\"/>"), xsl.toString("UTF-8"));
        // a running total in one layout leaves the next layout's stylesheet as it was
        stylesheet(layout.replace("<Field>/D/R/A", "<Property key=\"formula\" value=\"runningTotal\"/><Field>/D/R/A"));
        // The output must match the first stylesheet exactly.
        assertEquals(xsl.toString("UTF-8"), stylesheet(layout).toString("UTF-8"));
    }

    @Test
    void listOfValuesKeepsTheFilteredRows() throws Exception
    {
        DOMParser p = new DOMParser();
        p.parse(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        // Values come from /D/R/G, with /D/R/A typed as number so a filter on it compares
        // numerically.
        LOVContext lov = new LOVContext(p.getDocument(), "/D/R/G", Collections.singletonMap("/D/R/A", "number"));
        lov.putFilter("/D/R/A", "greater-than", "6");
        // The filter becomes a predicate on the row context, with A taken relative to /D/R.
        assertEquals("/D/R[number(A) > 6]", lov.getFilteredContextPath());
        XDOReportEngine eng = OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.CROSSTAB);
        String out = eng.getLOVs(lov, java.util.Locale.US).getDocumentElement().getTextContent();
        // Only the rows with A of 10 and 7 pass, both East, so the text is EastEast; duplicate
        // values are kept.
        assertEquals("EastEast", out);
    }

    @Test
    void htmlCrosstabFiltersApplyToTheirOwnRequestOnly() throws Exception
    {
        // Crosstab whose rows are keyed by G, with the sum of A in the data cells.
        String crosstab = "<Report><Body><Crosstab id=\"x\"><Row><RowHeader><Property key=\"font-size\" value=\"9pt\"/>"
            + "<repeatWith select=\"/D/R\"><binding select=\"/D/R/G\"/></repeatWith></RowHeader></Row><DataValues><RowData>"
            + "<Property key=\"function\" value=\"sum\"/><Field>/D/R/A</Field></RowData></DataValues></Crosstab></Body></Report>";
        XDOReportEngine eng = OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.HTML_CROSSTAB);
        // The paths and values arrays are parallel: filtering G to West must drop every East row.
        String filtered = html(eng, crosstab, new String[] {"/D/R/G"}, new String[] {"West"});
        assertTrue(filtered.contains("West") && !filtered.contains("East"), filtered);
        // The same engine object runs again with no filter; seeing both regions shows the West
        // filter did not stay on the engine.
        String all = html(eng, crosstab, null, null);
        assertTrue(all.contains("East") && all.contains("West"), all);
    }

    @Test
    void dataFieldWithoutFormulaIsSummed() throws Exception
    {
        // One data field summing A over all rows: 10 + 5 + 7 = 22.
        String layout = "<F><Field id=\"g\"><Property key=\"function\" value=\"sum\"/><Field>/D/R/A</Field></Field></F>";
        XDOReportEngine eng = OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.DATAFIELD);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty filter arrays exclude no rows.
        eng.transformDataFields(new ByteArrayInputStream(layout.getBytes("UTF-8")), data(), Collections.singletonMap("/D/R/A", "number"),
            java.util.Locale.US, new String[0], new String[0]).print(out);
        String text = out.toString("UTF-8");
        assertTrue(text.contains("id=\"g\"") && text.contains(">22</dataFieldValue>"), text);
    }

    @Test
    void textBoxOfLineBreaksLeavesTheNextBoxBesideIt() throws Exception
    {
        // The first text box holds only a line break; the second is display block with a
        // paragraph.
        String layout = "<Report><Page><Body><TextBox><br/></TextBox><TextBox><Property key=\"display\" value=\"block\"/>"
            + "<p>after</p></TextBox></Body></Page></Report>";
        String xsl = stylesheet(layout).toString("UTF-8");
        // The first box's inline must close inside its own block before the second box opens a new
        // fo:block.
        assertTrue(xsl.contains("</fo:inline></fo:block><fo:block><fo:block"), xsl);
    }

    @Test
    void crosstabVisitorPlacesItsContextVariableInTheTable() throws Exception
    {
        // Cast to the implementation to reach mMgr and prepareDomTree.
        XDOReportEngineImpl eng = (XDOReportEngineImpl)OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.TABLE);
        // prepareDomTree parses the layout into typed nodes, so the Crosstab element can be cast
        // to XDOCrosstab.
        XDOCrosstab node = (XDOCrosstab)eng.prepareDomTree(new ByteArrayInputStream("<Report><Crosstab/></Report>".getBytes("UTF-8")))
            .getElementsByTagName("Crosstab").item(0);
        XDOElement parent = (XDOElement)eng.mMgr.getFoNodeFactory().createElement("block");
        // The pushed block is the parent printed below, where the visitor's output is expected to
        // land.
        eng.mMgr.push(parent);
        new XDOCrosstabVisitor(new XDONodeVisitor(eng.mMgr)).visit(node);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parent.print(out);
        // The ctxSet variable must be the first child of fo:table.
        assertTrue(out.toString("UTF-8").contains("<fo:table><xsl:variable name=\"ctxSet\""), out.toString("UTF-8"));
    }

    @Test
    void aChartElementWithoutATypeEntryIsNotCreated() throws Exception
    {
        XDOReportEngineImpl eng = (XDOReportEngineImpl)OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.TABLE);
        // X1Axis yields null from the chart factory rather than a generic element.
        assertNull(eng.mMgr.getChartNodeFactory().createElement("X1Axis"));
    }

    @Test
    void tableBodyOfALayoutIsATableBody() throws Exception
    {
        XDOReportEngineImpl eng = (XDOReportEngineImpl)OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.TABLE);
        Object body = eng.prepareDomTree(new ByteArrayInputStream("<Report><Table><TableBody/></Table></Report>".getBytes("UTF-8")))
            .getElementsByTagName("TableBody").item(0);
        assertTrue(body instanceof XDOTableBody, body.getClass().getName());
    }

    @Test
    void tableModelerGeneratesTheModelDocument() throws Exception
    {
        DOMParser p = new DOMParser();
        p.parse(new ByteArrayInputStream("<Table id=\"t1\"/>".getBytes("UTF-8")));
        XslTableModeler modeler = new XslTableModeler(new XslModelContext(TagDef.TABLE, TagDef.HTML, null, ""),
            new XMLDocument(), new XDOModelStateManager(p.getDocument()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        modeler.generateModel((XMLElement)p.getDocument().getDocumentElement()).print(out);
        // The expected Table carries no id attribute and gains an empty tree-decoration child.
        assertTrue(out.toString("UTF-8").contains("<Table><tree-decoration/></Table>"), out.toString("UTF-8"));
    }

    @Test
    void sortedColumnsFollowTheirNumericPriorityAndAllStay() throws Exception
    {
        XDOReportEngineImpl eng = (XDOReportEngineImpl)OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.TABLE);
        // Four sort fields: G with priority 10, A with 9, then B and C with no priority.
        String layout = "<Report><Field sortOrder=\"ascending\" sortPriority=\"10\">/D/R/G</Field>"
            + "<Field sortOrder=\"ascending\" sortPriority=\"9\">/D/R/A</Field><Field sortOrder=\"descending\">/D/R/B</Field>"
            + "<Field sortOrder=\"ascending\">/D/R/C</Field></Report>";
        NodeList fields = eng.prepareDomTree(new ByteArrayInputStream(layout.getBytes("UTF-8"))).getElementsByTagName("Field");
        TableSortInfo info = new TableSortInfo();
        for (int i = 0; i < fields.getLength(); i++)
            info.addColumnSortInfo(i, (XDOElement)fields.item(i), false);
        info.populateSortInfo(new HashMap<String, String>());
        // A (9) comes before G (10), so priorities compare as numbers, not as strings where "10"
        // sorts first; B and C follow in document order and none is dropped.
        assertEquals("[1, 0, 2, 3]", info.getForEachSortIndexMap().values().toString());
    }

    /**
     * Builds the hypercube model for a layout with optional parallel filter arrays, and returns
     * its printed output without the style block.
     */
    private static String html(XDOReportEngine eng, String layout, String[] paths, String[] values) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        eng.createHypercubeModel(new ByteArrayInputStream(layout.getBytes("UTF-8")), data(),
            Collections.singletonMap("/D/R/A", "number"), java.util.Locale.US, paths, values).print(out);
        return out.toString("UTF-8").replaceAll("(?s)<style.*</style>", "");
    }

    private static oracle.xdo11g.parser.v2.XMLDocument data() throws Exception
    {
        // Parses DATA into a new document on every call.
        DOMParser p = new DOMParser();
        p.parse(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        return p.getDocument();
    }

    /** The table report engine's stylesheet for the layout, zipped as the engine reads it. */
    private static ByteArrayOutputStream stylesheet(String layout) throws Exception
    {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        // The engine reads the layout from a zip entry named layout.xml.
        z.putNextEntry(new ZipEntry("layout.xml"));
        z.write(layout.getBytes("UTF-8"));
        // Closing writes the zip's central directory; the bytes are incomplete before it.
        z.close();
        XDOReportEngine eng = OnlineReportProcessor.instance().createReportEngine(XDOReportContext.IRType.TABLE);
        ByteArrayOutputStream xsl = new ByteArrayOutputStream();
        eng.convertXmlDesignToXslfo(new ByteArrayInputStream(zip.toByteArray())).print(xsl);
        return xsl;
    }

    @Test
    void malformedLayoutFailsInsteadOfGivingNoStylesheet()
    {
        // Unclosed Page and Report tags must raise XDOEngineException rather than yield an empty
        // stylesheet.
        assertThrows(XDOEngineException.class, () -> stylesheet("<Report><Page>"));
    }
}
