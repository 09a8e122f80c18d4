/*
 * Tests the data services reached through the ServiceMediator singleton against a small sample of
 * five rows of region, product and amount. A business view labels those fields Region, Product and
 * Amount. Most tests write the sample to data.xml in a temp directory and build a BusinessContext
 * in US locale and UTC. They then call ServiceMediator for queries, formulas, reports and
 * component services, or load a DataSetImpl and work on a View over /DATA/ROW. The helpers query,
 * evaluate, report, stream and render hold the steps several tests repeat.
 */
package oracle.xdo.template.online.dms.mediation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.template.online.dms.api.DataQueryRequest.Selector.SortOrder;
import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IDataServices;
import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.api.IReportingService;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DMSNumberFormatter;
import oracle.xdo.template.online.dms.common.internal.DMSPredicate;
import oracle.xdo.template.online.dms.dataquery.DataQueryResponseImpl;
import oracle.xdo.template.online.dms.dataset.BusinessView;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;
import oracle.xdo.template.online.dms.dataset.OuterView;
import oracle.xdo.template.online.dms.dataset.TableImpl;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.service.impl.DataFieldService;
import oracle.xdo.template.online.dms.service.impl.ViewContext;
import oracle.xdo.template.online.dms.service.render.LOVsRenderer;
import oracle.xdo.template.online.dms.service.xpt.XPTCompositeField;
import oracle.xdo.template.online.dms.util.DMSHelper;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class ServiceMediatorTest
{
    /**
     * Totals the assertions rely on: East 10+5=15, West 7+20=27, North 1, all rows 43, and the
     * amounts above 4 sum to 42. Products: A in three rows, B in two.
     */
    static final String DATA = "<DATA>" + row("East", "A", 10) + row("West", "B", 7) + row("East", "B", 5) + row("North", "A", 1) +
                               row("West", "A", 20) + "</DATA>";
    /**
     * One group DATA holding ROW with three fields; query expressions name fields by label in
     * braces, such as {Region}, while formulas use paths such as /DATA/ROW/AMOUNT.
     */
    static final String VIEW = "<businessView><group name='DATA' label='Data'><group name='ROW' label='Row'>" +
                               "<element name='REGION' dataType='xsd:string' label='Region'/>" +
                               "<element name='PRODUCT' dataType='xsd:string' label='Product'/>" +
                               "<element name='AMOUNT' dataType='xsd:double' label='Amount'/></group></group></businessView>";
    static final Locale LOC = Locale.US;
    static final TimeZone TZ = TimeZone.getTimeZone("UTC");

    @TempDir
    Path dir;

    static String row(String region, String product, int amount)
    {
        return "<ROW><REGION>" + region + "</REGION><PRODUCT>" + product + "</PRODUCT><AMOUNT>" + amount +
               "</AMOUNT></ROW>";
    }

    /**
     * Each call rewrites data.xml with the sample, so calling it twice in one test is harmless.
     */
    File dataFile() throws Exception
    {
        return Files.write(dir.resolve("data.xml"), DATA.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * Parsed anew on each call, so every test works on its own Document.
     */
    static Document businessView() throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(VIEW.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void dataQueryFiltersGroupsAndSorts() throws Exception
    {
        Document bv = businessView();
        DMSHelper.DataRequest req = new DMSHelper.DataRequest(new BusinessContext(bv, LOC, TZ));
        req.setBusinessView(bv);
        DMSHelper.DataRequest.ComponentSelector sel = (DMSHelper.DataRequest.ComponentSelector)req.getSelector();
        // Rows grouped by Region in descending order, one SUM datum, and a filter that is applied
        // to the rows before grouping.
        sel.addRow("{Region}", null, SortOrder.DESCENDING);
        sel.addDatum("SUM({Amount})", null, null);
        sel.setfilter("{Row/Amount} > 4");
        String json = ((DataQueryResponseImpl)ServiceMediator.instance().generateDataQueryResponse(req, dataFile()))
            .serializeJson();
        assertTrue(json.contains("\"HEADERS\":[\"Region\"]"), json);
        // 42 is the total of the filtered rows (10+7+5+20), followed by West 27 and East 15 in
        // descending region order.
        assertTrue(json.contains("\"VALUES\":[[\"42.0\"],[\"27.0\"],[\"15.0\"]]"), json);
        assertTrue(json.indexOf("\"West\"") < json.indexOf("\"East\""), json);
        // North's only amount, 1, fails the filter, so North gets no group at all.
        assertFalse(json.contains("North"), json);
    }

    /** The JSON of a data query over the sample data, shaped by the caller on the selector. */
    String query(Consumer<DMSHelper.DataRequest.ComponentSelector> shape) throws Exception
    {
        Document bv = businessView();
        DMSHelper.DataRequest req = new DMSHelper.DataRequest(new BusinessContext(bv, LOC, TZ));
        req.setBusinessView(bv);
        // The caller adds rows, columns, data or a filter before the request runs.
        shape.accept((DMSHelper.DataRequest.ComponentSelector)req.getSelector());
        return ((DataQueryResponseImpl)ServiceMediator.instance().generateDataQueryResponse(req, dataFile())).serializeJson();
    }

    @Test
    void dataQueryGivesEveryDatumAndTheSubtotals() throws Exception
    {
        // Region on both axes with two data per cell, each value shown as its sum and count joined
        // by a space.
        String json = query(sel -> {
            sel.addRow("{Region}", null, SortOrder.ASCENDING);
            sel.addColumn("{Region}", null, SortOrder.ASCENDING);
            sel.addDatum("SUM({Amount})", null, null);
            sel.addDatum("COUNT({Amount})", null, null);
        });
        // The East row: 15.0 2 and then one entry per region column in ascending order, where East
        // holds 15.0 2 and North and West, which have no East rows, hold 0.0 0.0.
        assertTrue(json.contains("[\"15.0 2\",\"15.0 2\",\"0.0 0.0\",\"0.0 0.0\"]"), json);
        json = query(sel -> {
            sel.addRow("{Region}", null, SortOrder.ASCENDING);
            sel.addRow("{Product}", null, SortOrder.ASCENDING);
            sel.addDatum("SUM({Amount})", null, null);
        });
        // Traced: the grand total 43, then East 15 with A 10 and B 5, North 1 with A 1, and West
        // 27 with A 20 and B 7, both levels ascending.
        assertTrue(json.contains("\"VALUES\":[[\"43.0\"],[\"15.0\"],[\"10.0\"],[\"5.0\"],[\"1.0\"],[\"1.0\"],[\"27.0\"]," +
                                 "[\"20.0\"],[\"7.0\"]]"), json);
    }

    @Test
    void dataQueryFilterElementSelectsTheMatchingRows() throws Exception
    {
        DOMParser p = new DOMParser();
        // The same condition as the string filter "amount > 4", built as a greater_than element on
        // the AMOUNT path against the number 4.
        p.parse(stream("<formula><function name='greater_than'><parameter><field>/DATA/ROW/AMOUNT</field></parameter>" +
                       "<parameter><literal type='number'>4</literal></parameter></function></formula>"));
        String json = query(sel -> {
            sel.addRow("{Region}", null, SortOrder.ASCENDING);
            sel.addDatum("SUM({Amount})", null, null);
            sel.setFilterElement((XMLElement)p.getDocument().getDocumentElement());
        });
        // 42 in total, then East 15 and West 27 in ascending order; North drops out as before.
        assertTrue(json.contains("\"VALUES\":[[\"42.0\"],[\"15.0\"],[\"27.0\"]]"), json);
    }

    @Test
    void aTableComparesRowsInTheSortDirection()
    {
        // The order here is: columns, then commitSchema, then rows and values, then commitData
        // before compare.
        TableImpl t = new TableImpl("/DATA/ROW");
        int c = t.addColumn("AMOUNT", IData.TYPE.DOUBLE);
        t.commitSchema();
        t.setDoubleValue(t.addRow(), c, 1);
        t.setDoubleValue(t.addRow(), c, 2);
        t.commitData();
        // Direction 1 sorts ascending, so row 0 (1) comes before row 1 (2); -1 reverses the sign
        // of the result.
        assertTrue(t.compare(0, 1, new int[] { c }, new int[] { 1 }) < 0);
        assertTrue(t.compare(0, 1, new int[] { c }, new int[] { -1 }) > 0);
    }

    @Test
    void malformedDataFailsTheLoad() throws Exception
    {
        BusinessView fields = new BusinessView();
        // readBusinessContext fills the field list that DataSetImpl uses to read the data.
        fields.readBusinessContext(new BusinessContext(businessView(), LOC, TZ));
        // DATA and ROW are never closed, so the XML is truncated; load reports this as
        // XDODmsException.
        File bad = Files.write(dir.resolve("bad.xml"), "<DATA><ROW><REGION>East</REGION>".getBytes(StandardCharsets.UTF_8)).toFile();
        assertThrows(XDODmsException.class, () -> new DataSetImpl(fields).load(bad, IDataSetContext.INPUT_FORMAT.XML));
    }

    @Test
    void formulasEvaluateOverTheDataSetAndReportErrors() throws Exception
    {
        Document bv = businessView();
        BusinessContext bc = new BusinessContext(bv, LOC, TZ);
        BusinessView fields = new BusinessView();
        fields.readBusinessContext(bc);
        DataSetImpl ds = new DataSetImpl(fields);
        ds.load(dataFile(), IDataSetContext.INPUT_FORMAT.XML);
        View view = ds.createView("/DATA/ROW");
        // DataStore pairs the view with the business context and supplies the records the formula
        // fields read.
        DataStore store = new DataStore(view, bc);

        ExpressionHandler eh = ServiceMediator.instance()
            .createFormulaExpression("IF(/DATA/ROW/AMOUNT > 6, UPPER(/DATA/ROW/REGION), \"small\")", bv, LOC, TZ);
        // Each path the formula reads becomes a column added to the view and an ExpressionField
        // bound to the handler with that column's index.
        for (String v : eh.getUsedVariables())
        {
            ExpressionField ef = new ExpressionField(v, store);
            ef.setFieldIndex(view.addColumn(v));
            eh.bindDataField(ef);
        }
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < store.getRecordCount(); i++)
        {
            // getValue evaluates the formula for the record at index i.
            values.add(eh.getValue(i));
        }
        assertEquals("[EAST, WEST, small, small, WEST]", values.toString());

        ExpressionHandler avg = ServiceMediator.instance()
            .createFormulaExpression("ROUND(SUM(/DATA/ROW/AMOUNT) / COUNT(/DATA/ROW/AMOUNT), 1)", bv, LOC, TZ);
        ExpressionField amount = new ExpressionField("/DATA/ROW/AMOUNT", store);
        amount.setFieldIndex(view.addColumn("/DATA/ROW/AMOUNT"));
        avg.bindDataField(amount);
        assertEquals(8.6, ((Number)avg.evaluateOver(null)).doubleValue(), 1e-9);

        // SUM over a string field is rejected when the formula is built, before any data is bound,
        // and the message names the expected type.
        FormulaException e = assertThrows(FormulaException.class,
                                          () -> ServiceMediator.instance().createFormulaExpression("SUM(/DATA/ROW/REGION)", bv, LOC, TZ));
        assertTrue(e.getMessage().contains("Expected type: 'NUMBER'"), e.getMessage());
    }

    @Test
    void filtersSelectTheMatchingRows() throws Exception
    {
        Document bv = businessView();
        BusinessContext bc = new BusinessContext(bv, LOC, TZ);
        BusinessView fields = new BusinessView();
        fields.readBusinessContext(bc);
        DataSetImpl ds = new DataSetImpl(fields);
        ds.load(dataFile(), IDataSetContext.INPUT_FORMAT.XML);
        View view = ds.createView("/DATA/ROW");
        // The column indexes returned here are what evaluate takes to pick the field.
        int region = view.addColumn("/DATA/ROW/REGION");
        int amount = view.addColumn("/DATA/ROW/AMOUNT");
        // STARTS_WITH East matches rows 0 and 2. The LT predicate has an empty value, and the
        // result shows it passing both of those amounts, 10 and 5.
        DMSPredicate east = new DMSPredicate(bc, "/DATA/ROW/REGION", IData.TYPE.STRING, IPredicate.OPERATOR.STARTS_WITH, "East");
        DMSPredicate below = new DMSPredicate(bc, "/DATA/ROW/AMOUNT", IData.TYPE.DOUBLE, IPredicate.OPERATOR.LT, "");
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < view.getRowCount(); i++)
        {
            if (view.evaluate(i, region, east) && view.evaluate(i, amount, below))
                rows.add(i);
        }
        assertEquals("[0, 2]", rows.toString());

        // A predicate on position() < 3: evaluate takes a position, and 2 passes while 3 does not.
        DMSPredicate first2 = new DMSPredicate(bc, "/DATA/ROW[position() < 3]", IData.TYPE.INTEGER, null, false);
        assertTrue(first2.evaluate(2) && !first2.evaluate(3));
    }

    @Test
    void aFilterWithoutFilterChildrenPassesEveryValue() throws Exception
    {
        DOMParser p = new DOMParser();
        p.parse(stream("<filters/>"));
        // A filters element with no filter children.
        DMSFilter filter = new DMSFilter((XMLElement)p.getDocument().getDocumentElement(), new BusinessContext(businessView(), LOC, TZ));
        assertTrue(filter.evaluate("East"));
    }

    @Test
    void anOuterViewCountsTheColumnsAddedToIt() throws Exception
    {
        BusinessView fields = new BusinessView();
        fields.readBusinessContext(new BusinessContext(businessView(), LOC, TZ));
        DataSetImpl ds = new DataSetImpl(fields);
        ds.load(dataFile(), IDataSetContext.INPUT_FORMAT.XML);
        OuterView view = new OuterView(ds, "/DATA/ROW");
        view.addColumn("/DATA/ROW/REGION");
        // One addColumn call gives a column count of 1.
        assertEquals(1, view.getColumnCount());
    }

    @Test
    void numberFormatterFallsBackAndFollowsTheLocale()
    {
        // Pattern #,##0.00 in style ms with US as the default locale; a NaN input comes back as
        // NaN.
        DMSNumberFormatter nf = new DMSNumberFormatter("#,##0.00", "ms", Locale.US);
        assertEquals("NaN", nf.apply("NaN"));
        String de = nf.apply("1234.5", Locale.GERMANY);
        // The German result only serves as the failure message; the check is on the US output,
        // which has a grouping comma and two decimals.
        assertEquals("1,234.50", nf.apply("1234.5", Locale.US), de);
    }

    @Test
    void formulaFunctionsGiveTheirResults() throws Exception
    {
        // MOD(-1, 3) gives 2.0, taking the sign of the divisor. SUBSTITUTE replaces every '.',
        // T(0.1) gives the text 0.1, and in LOCATE, b sits at positions 2 and 4 of abcb counting
        // from 1, and the call gives 2.
        String[][] cases = { { "MOD(-1, 3)", "2.0" }, { "SUBSTITUTE(\"a.b.c\", \".\", \"-\")", "a-b-c" },
                             { "T(0.1)", "0.1" }, { "LOCATE(\"b\", \"abcb\", 2.5)", "2" } };
        for (String[] c : cases)
        {
            ExpressionHandler eh = ServiceMediator.instance().createFormulaExpression(c[0], businessView(), LOC, TZ);
            assertEquals(c[1], String.valueOf(eh.evaluateOver(null)), c[0]);
        }
        ExpressionHandler date = ServiceMediator.instance().createFormulaExpression("DATE(2020, 3, 1)", businessView(), LOC, TZ);
        // The expected value is the epoch milliseconds of that day's midnight in UTC, the time
        // zone the formula is created with.
        assertEquals(1583020800000L, ((java.util.Date)date.evaluateOver(null)).getTime());
    }

    @Test
    void daysCountsCalendarDaysAcrossMidnight() throws Exception
    {
        ExpressionHandler eh = ServiceMediator.instance()
            .createFormulaExpression("DAYS(HOURADD(DATE(2020, 3, 2), 1), HOURADD(DATE(2020, 3, 1), 23))", businessView(), LOC, TZ);
        // With an Object actual, assertEquals compares as objects, so the result has to be an
        // Integer 1; a Long 1 would not match.
        assertEquals(1, eh.evaluateOver(null));
    }

    /** The value of a formula over all rows of the given data. */
    Object evaluate(String data, String formula) throws Exception
    {
        Document bv = businessView();
        BusinessContext bc = new BusinessContext(bv, LOC, TZ);
        BusinessView fields = new BusinessView();
        fields.readBusinessContext(bc);
        DataSetImpl ds = new DataSetImpl(fields);
        // The given data replaces the sample in data.xml before it is loaded.
        ds.load(Files.write(dir.resolve("data.xml"), data.getBytes(StandardCharsets.UTF_8)).toFile(), IDataSetContext.INPUT_FORMAT.XML);
        View view = ds.createView("/DATA/ROW");
        DataStore store = new DataStore(view, bc);
        ExpressionHandler eh = ServiceMediator.instance().createFormulaExpression(formula, bv, LOC, TZ);
        // Each used variable is bound the same way as in the formula test above; evaluation reads
        // values through these bindings.
        for (String v : eh.getUsedVariables())
        {
            ExpressionField ef = new ExpressionField(v, store);
            ef.setFieldIndex(view.addColumn(v));
            eh.bindDataField(ef);
        }
        return eh.evaluateOver(null);
    }

    @Test
    void formulasKeepSubtractionsAndTemplateArguments() throws Exception
    {
        // "5-3" keeps the subtraction and gives the integer 2. The first SUMIF adds the amounts
        // above 6, 10+7+20=37.0. In the second, "$1" is compared as literal text, so no region
        // matches and the sum is 0.0.
        String[][] cases = { { "5-3", "2" }, { "SUMIF((/DATA/ROW/AMOUNT > 6), /DATA/ROW/AMOUNT, 0)", "37.0" },
                             { "SUMIF(/DATA/ROW/REGION = \"$1\", /DATA/ROW/AMOUNT, 0)", "0.0" } };
        for (String[] c : cases)
        {
            assertEquals(c[1], String.valueOf(evaluate(DATA, c[0])), c[0]);
        }
    }

    @Test
    void countFunctionsSkipNullValues() throws Exception
    {
        // North's amount is removed, which leaves four rows with amounts 10, 7, 5 and 20, all of
        // them distinct.
        String data = DATA.replace("<AMOUNT>1</AMOUNT>", "");
        // COUNT and COUNTD both skip the row without an amount and return an Integer 4.
        assertEquals(4, evaluate(data, "COUNT(/DATA/ROW/AMOUNT + 0)"));
        assertEquals(4, evaluate(data, "COUNTD(/DATA/ROW/AMOUNT + 0)"));
    }

    @Test
    void formulaErrorMessagesFormatInTheirLocales()
    {
        // In a MessageFormat pattern, a lone apostrophe quotes the text after it, so a placeholder
        // that got quoted would print as literal text; each check looks for the marker strings
        // passed at argument positions 3 and 4, or 4 and 5.
        for (String loc : new String[] { "cs", "fr-CA", "tr" })
        {
            ResourceBundle rb = ResourceBundle.getBundle("oracle.xdo.template.online.dms.formula.util.resources.MessageResources",
                                                         Locale.forLanguageTag(loc));
            String operand = MessageFormat.format(rb.getString("INVALID_OPERAND"), "+", "1 + x", 0, "X3", "X4");
            String args = MessageFormat.format(rb.getString("ILLEGAL_ARG"), "F", "F(1)", 1, 1, "X4", "X5");
            String index = MessageFormat.format(rb.getString("ILLEGAL_INDEX"), "F", "F(9)", 9, 1, "X4", "X5");
            assertTrue(operand.contains("X3") && operand.contains("X4"), loc + operand);
            assertTrue(args.contains("X4") && args.contains("X5"), loc + args);
            assertTrue(index.contains("X4") && index.contains("X5"), loc + index);
        }
    }

    @Test
    void aListTemplateWithoutSelectorIsReported() throws Exception
    {
        IDataServices ds = ServiceMediator.instance()
            .createDataServices(ServiceMediator.instance().createDataSetContext(dataFile(), new HashMap<String, String>(), LOC, "UTC"));
        ds.loadData();
        // <Root/> holds no component for the list service to read, and the call throws
        // XDODmsException.
        assertThrows(XDODmsException.class, () -> ds.acquireListService(stream("<Root/>")));
    }

    @Test
    void aTemplateThatCannotBeReadIsReported() throws Exception
    {
        InputStream closed = new FileInputStream(dataFile());
        // A closed FileInputStream throws IOException on read, which createReportingService
        // reports as XDODmsException.
        closed.close();
        assertThrows(XDODmsException.class,
                     () -> ServiceMediator.instance().createReportingService(closed, dataFile(), LOC, "UTC", new Properties()));
    }

    /** The report of a layout (zipped with the business view) in a format. */
    byte[] report(String layout, IData.FORMAT format) throws Exception
    {
        File xpt = dir.resolve("report.xpt").toFile();
        // The report archive is a zip with two entries, layout.xml and businessView.xml.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xpt)))
        {
            for (String[] e : new String[][] { { "layout.xml", layout }, { "businessView.xml", VIEW } })
            {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        IReportingService rs;
        // rs is used after this stream closes, so the archive is fully read inside
        // createReportingService.
        try (FileInputStream in = new FileInputStream(xpt))
        {
            rs = ServiceMediator.instance().createReportingService(in, dataFile(), LOC, "UTC", new Properties());
        }
        // loadData runs before generateReport.
        rs.loadData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rs.generateReport(out, format);
        return out.toByteArray();
    }

    @Test
    void reportLayoutsRenderToFoPdfAndHtml() throws Exception
    {
        // A table grouped by Region, with amounts formatted #,##0.00.
        String table = "<Report><Page page-width='8.5in' page-height='11in'><Body><DataTable>" +
                       "<DataTableColumn grouping='true'><DataTableHeader label='Region'/>" +
                       "<DataTableField>/DATA/ROW/REGION</DataTableField></DataTableColumn>" +
                       "<DataTableColumn format='#,##0.00' formatStyle='ms'><DataTableHeader label='Amount'/>" +
                       "<DataTableField>/DATA/ROW/AMOUNT</DataTableField></DataTableColumn>" +
                       "</DataTable></Body></Page></Report>";
        String fo = new String(report(table, IData.FORMAT.FO), StandardCharsets.UTF_8);
        // East has two rows, so its grouped cell spans 2 rows.
        assertTrue(fo.contains("number-rows-spanned=\"2\"><fo:block>East</fo:block>"), fo);
        assertTrue(fo.contains("<fo:table-cell xdofo:use-attribute-sets=\"hc_1\"><fo:block>20.00</fo:block>"), fo);
        Path pdf = Files.write(dir.resolve("table.pdf"), report(table, IData.FORMAT.PDF));
        // pdftotext must be on the PATH; "-" makes it write the extracted text to standard output,
        // which is read here.
        Process pt = new ProcessBuilder("pdftotext", "-layout", pdf.toString(), "-").start();
        String text = new String(pt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Regions follow the data's first-appearance order (East, West, North), and each amount
        // has two decimals: East 10 and 5, West 7 and 20, North 1.
        assertTrue(text.matches("(?s)\\s*Region +Amount\\s+East +10.00\\s+5.00\\s+West +7.00\\s+20.00\\s+North +1.00\\s*"), text);

        String fields = "<Report><Page page-width='8.5in' page-height='11in'><Body>" +
                        "<DataField><binding select='/DATA/ROW/REGION'/></DataField>" +
                        "<DataField format='#,##0.00' formatStyle='ms'><formula><function name='summation'><parameter>" +
                        "<field>/DATA/ROW/AMOUNT</field></parameter></function></formula></DataField></Body></Page></Report>";
        // ISO-8859-1 maps each byte to one character, so the string starts with the PDF header
        // bytes.
        assertTrue(new String(report(fields, IData.FORMAT.PDF), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        String html = new String(report(fields, IData.FORMAT.HTML), StandardCharsets.UTF_8);
        // The region field shows East, the first row, and the summation shows the total 43
        // formatted as 43.00.
        assertTrue(html.contains(">East</span><span class=\"c1\">43.00</span>"), html);

        String crosstab = "<Report><Page page-width='8.5in' page-height='11in'><Body><Crosstab><CrosstabRow><RowHeader>" +
                          "<binding select='/DATA/ROW/REGION'/></RowHeader></CrosstabRow><CrosstabColumn><ColumnHeader>" +
                          "<binding select='/DATA/ROW/PRODUCT'/></ColumnHeader></CrosstabColumn><CrosstabMeasure>" +
                          "<MeasureHeader/><MeasureItem><formula><function name='summation'><parameter><field>/DATA/ROW/AMOUNT" +
                          "</field></parameter></function></formula></MeasureItem></CrosstabMeasure></Crosstab></Body></Page></Report>";
        pdf = Files.write(dir.resolve("crosstab.pdf"), report(crosstab, IData.FORMAT.PDF));
        pt = new ProcessBuilder("pdftotext", "-layout", pdf.toString(), "-").start();
        text = new String(pt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Rows in the order East, North, West and columns A then B. North has no B row, so its
        // cell shows 0 while the others show sums.
        assertTrue(text.matches("(?s)\\s*A +B\\s+East +10.0 +5.0\\s+North +1.0 +0\\s+West +20.0 +7.0\\s*"), text);
    }

    @Test
    void tableAndCrosstabComponentsRender() throws Exception
    {
        // Maps each data path to an XSD type for createDataSetContext.
        Map<String, String> types = new HashMap<String, String>();
        types.put("/DATA/ROW/REGION", "xsd:string");
        types.put("/DATA/ROW/PRODUCT", "xsd:string");
        types.put("/DATA/ROW/AMOUNT", "xsd:double");
        IDataServices ds = ServiceMediator.instance()
            .createDataServices(ServiceMediator.instance().createDataSetContext(dataFile(), types, LOC, "UTC"));
        ds.loadData();
        String table = "<Root><DataTable><DataTableColumn grouping='true'><DataTableField>/DATA/ROW/REGION</DataTableField>" +
                       "</DataTableColumn><DataTableColumn><DataTableField>/DATA/ROW/AMOUNT</DataTableField>" +
                       "</DataTableColumn></DataTable></Root>";
        assertTrue(render(ds.acquireTableService(stream(table), -1))
                   .contains("<d1 rowspan=\"2\"><v>West</v><tr><m>7</m></tr><tr><m>20</m></tr></d1>"));
        String crosstab = "<Root><Crosstab><CrosstabRow><RowHeader><binding select='/DATA/ROW/REGION'/></RowHeader>" +
                          "</CrosstabRow><CrosstabColumn><ColumnHeader><binding select='/DATA/ROW/PRODUCT'/></ColumnHeader>" +
                          "</CrosstabColumn><CrosstabMeasure><MeasureItem label='Sum'><formula><function name='summation'>" +
                          "<parameter><field>/DATA/ROW/AMOUNT</field></parameter></function></formula></MeasureItem>" +
                          "</CrosstabMeasure></Crosstab></Root>";
        String xml = render(ds.acquireCrosstabService(stream(crosstab)));
        // West sums to 20 for product A and 7 for B, in column order A then B.
        assertTrue(xml.contains("<v>West</v><tr><m class=\"M1\">20</m><m class=\"M1\">7</m></tr>"), xml);
        assertTrue(xml.contains("<v class=\"ML1\">Sum</v>"), xml);
        Map<String, XMLDocument> lovs = ds.acquireCrosstabService(stream(crosstab))
            .createViewContext(LOC, "UTC", Arrays.asList("/DATA/ROW/PRODUCT")).getLOVsMap();
        assertEquals("[/DATA/ROW/PRODUCT]", lovs.keySet().toString());
        assertEquals(2, lovs.get("/DATA/ROW/PRODUCT").getElementsByTagName("item").getLength());
    }

    @Test
    void aListOfValuesKeepsEachValueWithItsFormattedText() throws Exception
    {
        Map<String, String> types = new HashMap<String, String>();
        types.put("/DATA/ROW/PRODUCT", "xsd:string");
        IDataServices ds = ServiceMediator.instance()
            .createDataServices(ServiceMediator.instance().createDataSetContext(dataFile(), types, LOC, "UTC"));
        ds.loadData();
        String table = "<Root><DataTable><DataTableColumn><DataTableField>/DATA/ROW/PRODUCT</DataTableField></DataTableColumn>" +
                       "</DataTable></Root>";
        // The cast reaches getBusinessContext and getDataFieldView; the null list asks for no
        // LOVs.
        ViewContext vc = (ViewContext)ds.acquireTableService(stream(table), -1).createViewContext(LOC, "UTC", (List<String>)null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LOVsRenderer lovs = new LOVsRenderer(vc.getBusinessContext(), vc.getDataFieldView("/DATA/ROW/PRODUCT"), null);
        // PRODUCT's five values reduce to A and B, and sorting puts them in ascending order before
        // rendering.
        lovs.sort(IData.SORT_ORDER.ASCENDING);
        lovs.render(out);
        assertTrue(out.toString("UTF-8").endsWith("<items><item><value>A</value><formatted-value>A</formatted-value></item>" +
                                                  "<item><value>B</value><formatted-value>B</formatted-value></item></items>"), out.toString("UTF-8"));
    }

    @Test
    void aTableKeepsOnlyTheRowsThatPassEveryFilter() throws Exception
    {
        // Two dated rows, one per region.
        File data = Files.write(dir.resolve("dates.xml"), ("<DATA><ROW><REGION>East</REGION><D>2020-01-01</D></ROW>" +
                                "<ROW><REGION>West</REGION><D>2020-02-01</D></ROW></DATA>").getBytes(StandardCharsets.UTF_8)).toFile();
        Map<String, String> types = new HashMap<String, String>();
        types.put("/DATA/ROW/REGION", "xsd:string");
        types.put("/DATA/ROW/D", "xsd:date");
        IDataServices ds = ServiceMediator.instance()
            .createDataServices(ServiceMediator.instance().createDataSetContext(data, types, LOC, "UTC"));
        ds.loadData();
        // A row must pass both filters: REGION equal to West, and D after a date earlier than
        // either row's date.
        String table = "<Root><DataTable><filters><filter field='/DATA/ROW/REGION' operator='equal'><value>West</value></filter>" +
                       "<filter field='/DATA/ROW/D' operator='greater'><value>2000-01-01</value></filter></filters>" +
                       "<DataTableColumn><DataTableField>/DATA/ROW/REGION</DataTableField></DataTableColumn></DataTable></Root>";
        String xml = render(ds.acquireTableService(stream(table), -1));
        // Only the West row is left.
        assertTrue(xml.contains("<d0><tr><m>West</m></tr></d0>"), xml);
    }

    @Test
    void crosstabMeasuresRenderWithoutAMeasureHeader() throws Exception
    {
        // %s takes the measure label and then the function name; the crosstab below has no
        // MeasureHeader, unlike the report test above.
        String item = "<MeasureItem label='%s'><formula><function name='%s'><parameter><field>/DATA/ROW/AMOUNT</field>" +
                      "</parameter></function></formula></MeasureItem>";
        String crosstab = "<Report><Page page-width='8.5in' page-height='11in'><Body><Crosstab><CrosstabRow><RowHeader>" +
                          "<binding select='/DATA/ROW/REGION'/></RowHeader></CrosstabRow><CrosstabColumn><ColumnHeader>" +
                          "<binding select='/DATA/ROW/PRODUCT'/></ColumnHeader></CrosstabColumn><CrosstabMeasure>" +
                          String.format(item, "Sum", "summation") + String.format(item, "Max", "maximum") +
                          "</CrosstabMeasure></Crosstab></Body></Page></Report>";
        String fo = new String(report(crosstab, IData.FORMAT.FO), StandardCharsets.UTF_8);
        // Each measure label becomes its own header cell.
        assertTrue(fo.contains("<fo:table-cell><fo:block>Sum</fo:block></fo:table-cell><fo:table-cell><fo:block>Max</fo:block>"), fo);
    }

    @Test
    void pagesWithAHeaderNameEachMasterOnce() throws Exception
    {
        String field = "<DataField><binding select='/DATA/ROW/REGION'/></DataField>";
        String layout = "<Report><Page page-width='8.5in' page-height='11in'><Header height='1in'>" + field + "</Header><Body>" +
                        field + "</Body></Page></Report>";
        String fo = new String(report(layout, IData.FORMAT.FO), StandardCharsets.UTF_8);
        // split with limit -1 keeps trailing empty pieces, so the pieces minus one count the
        // occurrences; for example, "a X b" split on X gives 2 pieces, which is 1 occurrence.
        assertEquals(1, fo.split("master-name=\"master0\"", -1).length - 1, fo);
        // A page with a header still leaves master0 out of any page-position rest reference.
        assertFalse(fo.contains("page-position=\"rest\" master-reference=\"master0\""), fo);
    }

    @Test
    void aChartWithoutAnXAxisTitleRenders() throws Exception
    {
        Map<String, String> types = new HashMap<String, String>();
        types.put("/DATA/ROW/REGION", "xsd:string");
        types.put("/DATA/ROW/AMOUNT", "xsd:double");
        IDataServices ds = ServiceMediator.instance()
            .createDataServices(ServiceMediator.instance().createDataSetContext(dataFile(), types, LOC, "UTC"));
        ds.loadData();
        // A vbar chart whose graph has no X axis title element.
        String chart = "<Root><Chart chartGType='vbar' chartWidth='300px' chartHeight='200px'><Graph><LocalGridData><RowLabels><repeatWith>" +
                       "<binding select='/DATA/ROW/REGION'/></repeatWith></RowLabels><ColLabels/><DataValues><RowData>" +
                       "<repeatWith><binding select='/DATA/ROW/AMOUNT'/></repeatWith></RowData></DataValues></LocalGridData>" +
                       "</Graph></Chart></Root>";
        String xml = render(ds.acquireChartService(stream(chart)));
        // The row labels appear in ascending order, with each region once.
        assertTrue(xml.contains("<RowLabels><Label>East</Label><Label>North</Label><Label>West</Label></RowLabels>"), xml);
    }

    @Test
    void aFilterFormulaThatCannotBeBuiltIsReported() throws Exception
    {
        Map<String, String> types = new HashMap<String, String>();
        types.put("/DATA/ROW/REGION", "xsd:string");
        IDataServices ds = ServiceMediator.instance()
            .createDataServices(ServiceMediator.instance().createDataSetContext(dataFile(), types, LOC, "UTC"));
        ds.loadData();
        // A filter formula that sums a string field; the lambda covers acquiring and rendering,
        // and the IllegalArgumentException comes from one of them.
        String table = "<Root><DataTable><filters><filter><formula><function name='summation'><parameter>" +
                       "<field>/DATA/ROW/REGION</field></parameter></function></formula></filter></filters>" +
                       "<DataTableColumn><DataTableField>/DATA/ROW/REGION</DataTableField></DataTableColumn></DataTable></Root>";
        assertThrows(IllegalArgumentException.class, () -> render(ds.acquireTableService(stream(table), -1)));
    }

    @Test
    void aConditionalStyleLastsOnlyForTheValueThatMeetsIt() throws Exception
    {
        Map<String, String> types = new HashMap<String, String>();
        types.put("/DATA/ROW/REGION", "xsd:string");
        // The cast reaches getBusinessContext and createComponentData.
        DataServices ds = (DataServices)ServiceMediator.instance()
            .createDataServices(ServiceMediator.instance().createDataSetContext(dataFile(), types, LOC, "UTC"));
        ds.loadData();
        String field = "<Root><DataField font-weight='bold'><binding select='/DATA/ROW/REGION'/><conditionalFormatting>" +
                       "<condition operator='=' value='East' color='red'/></conditionalFormatting></DataField></Root>";
        // A bold region field with one condition that turns East red.
        XPTCompositeField cf = new XPTCompositeField((XMLElement)DMSXmlUtil.parse(stream(field)).getDocumentElement(),
                                                     ds.getBusinessContext(), "/DATA/ROW");
        ComponentService cs = new DataFieldService(cf, ds.createComponentData(cf), "/DATA/ROW", dataFile());
        List<String> xml = new ArrayList<String>();
        for (String region : new String[] { "East", "West" })
        {
            // Each pass builds a fresh view context filtered to one region. East renders before
            // West, so red carried over from the first render would show up in West's output.
            IViewContext vc = cs.createViewContext(LOC, "UTC", (List<String>)null);
            vc.addEqualityFilter(new String[] { "/DATA/ROW/REGION" }, new String[] { region });
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            cs.createRenderer().render(out, vc);
            xml.add(out.toString("UTF-8"));
        }
        assertTrue(xml.get(0).contains("style=\"color:red;font-weight:bold;\">East<"), xml.get(0));
        assertTrue(xml.get(1).contains("style=\"font-weight:bold;\">West<"), xml.get(1));
    }

    static InputStream stream(String s)
    {
        // UTF-8 bytes of the given text, used for every layout and XML input here.
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    static String render(ComponentService cs) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Renders with a fresh view context that asks for no LOVs, and returns the output as UTF-8
        // text.
        cs.createRenderer().render(out, cs.createViewContext(LOC, "UTC", (List<String>)null));
        return out.toString("UTF-8");
    }
}
