/*
 * Renders report components from a small sales document: a table, an HTML and a cube crosstab, a
 * data field, a chart and a list of values. The output is checked in fragments with all whitespace
 * removed. The render helper parses the data into a DataContainer and sets the layout, a number
 * type for /D/R/A, a US locale, a descending sort on /D/R/G and empty filters, then writes to a
 * buffer. Further tests cover the default engine, a nested formula, a top-N filter and a chart
 * filter on a nested field.
 */
package oracle.xdo.template.online.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.xdo11g.parser.v2.DOMParser;

import org.junit.jupiter.api.Test;

class ComponentRendererTest
{
    /**
     * There are four rows: East 2020 10, West 2020 5, East 2021 7 and East 2021 1. East totals 18
     * and all rows 23.
     */
    static final String DATA = "<D><R><G>East</G><Y>2020</Y><A>10</A></R><R><G>West</G><Y>2020</Y><A>5</A></R>"
        + "<R><G>East</G><Y>2021</Y><A>7</A></R><R><G>East</G><Y>2021</Y><A>1</A></R></D>";
    static final String TABLE = "<Report><Body><Table><DataTableColumn><repeatWith select=\"/D/R\">"
        + "<binding select=\"/D/R/G\"/></repeatWith></DataTableColumn><DataTableColumn>"
        + "<formula><Field>/D/R/A</Field></formula><Field>/D/R/A</Field></DataTableColumn></Table></Body></Report>";
    static final String CROSSTAB = "<Report><Body><Crosstab id=\"x\">"
        + "<Row><RowHeader><Property key=\"font-size\" value=\"9pt\"/><repeatWith select=\"/D/R\"><binding select=\"/D/R/G\"/></repeatWith></RowHeader></Row>"
        + "<Column><ColumnHeader><Property key=\"font-size\" value=\"9pt\"/><repeatWith select=\"/D/R\"><binding select=\"/D/R/Y\"/></repeatWith></ColumnHeader></Column>"
        + "<DataValues><RowData><Property key=\"function\" value=\"sum\"/><Field>/D/R/A</Field></RowData></DataValues></Crosstab></Body></Report>";

    static String render(ComponentRenderer.Type type, String layout) throws Exception
    {
        // The short form uses DATA and the XSLT engine.
        return render(type, layout, DATA, ComponentRenderer.EngineType.XSLT);
    }

    /** Renders with the given data; a null engine keeps the renderer's default. */
    static String render(ComponentRenderer.Type type, String layout, String data, ComponentRenderer.EngineType engine) throws Exception
    {
        DOMParser p = new DOMParser();
        p.parse(new ByteArrayInputStream(data.getBytes("UTF-8")));
        ComponentRenderer r = new ComponentRenderer(type);
        DataContainer dc = new DataContainer();
        dc.setData(p.getDocument());
        r.setDataContainer(dc);
        // Left null, the engine type stays at the renderer's default, which the default-engine
        // test relies on.
        if (engine != null)
            r.setEngineType(engine);
        r.setLayout(new ByteArrayInputStream(layout.getBytes("UTF-8")));
        Map<String, String> types = new HashMap<String, String>();
        types.put("/D/R/A", "number");
        r.setDataTypeMap(types);
        r.setLocale(Locale.US);
        r.setDataFieldPath("/D/R/G");
        r.setSortingOrder("descending");
        r.setFilterPath(new String[0]);
        r.setFilterValue(new String[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        r.render(out);
        // Removing whitespace lets the fragments below match whatever the indentation. It also
        // removes spaces inside tags, which is why the expected text reads tdclass or mclass.
        return out.toString("UTF-8").replaceAll("\\s", "");
    }

    @Test
    void componentsRenderFromXmlData() throws Exception
    {
        String table = render(ComponentRenderer.Type.TABLE, TABLE);
        // East lists its three amounts 10, 7 and 1, one row each.
        assertTrue(table.contains("<v>East</v><tr><m>10</m></tr><tr><m>7</m></tr><tr><m>1</m></tr>"), table);
        assertTrue(table.contains("<v>West</v><tr><m>5</m></tr>"), table);

        String html = render(ComponentRenderer.Type.HTML_CROSSTAB, CROSSTAB);
        assertTrue(html.contains("<span>2020</span></div></td><tdclass=\"C1\"colspan=\"1\"rowspan=\"1\"><div><span>2021</span>"), html);
        // The East row holds 10 for 2020 and 7 + 1 = 8 for 2021, summed by the sum function set on
        // the data values.
        assertTrue(html.contains("<span>East</span></div></td><tdclass=\"MC1\"><div><span>10</span></div></td><tdclass=\"MC1\"><div><span>8</span>"), html);

        String cube = render(ComponentRenderer.Type.CROSSTAB, CROSSTAB);
        // West has no 2021 row, so the cube shows 0 in that cell.
        assertTrue(cube.contains("<v>West</v><tr><mclass=\"M1\">5</m><mclass=\"M1\">0</m></tr>"), cube);

        String field = render(ComponentRenderer.Type.DATA_FIELD, "<F><Field id=\"f\"><Property key=\"function\" value=\"sum\"/><formula><function name=\"summation\">"
            + "<parameter><Field>/D/R/A</Field></parameter></function></formula></Field></F>");
        // The summation over every A gives 10 + 5 + 7 + 1 = 23.
        assertTrue(field.contains("id=\"f\"") && field.contains(">23</dataFieldValue>"), field);

        String chart = render(ComponentRenderer.Type.CHART, "<Report><Body><Chart><Property key=\"chartGType\" value=\"vbar\"/><Graph><LocalGridData><RowLabels>"
            + "<repeatWith select=\"/D/R\"><binding select=\"/D/R/G\"/></repeatWith></RowLabels><DataValues><RowData>"
            + "<repeatWith select=\"/D/R\"><binding select=\"/D/R/A\"/></repeatWith></RowData></DataValues>"
            + "</LocalGridData></Graph></Chart></Body></Report>");
        assertTrue(chart.contains("?><Graphxmlns") && chart.contains("graphType=\"BAR_VERT_CLUST\""), chart);
        // Chart rows group by G, so East's first cell is 10 + 7 + 1 = 18.
        assertTrue(chart.contains("<Label>East</Label><Label>West</Label></RowLabels><DataValues><RowData><Cell>18</Cell>"), chart);

        String lov = render(ComponentRenderer.Type.LIST, CROSSTAB);
        // The descending sort on the G field puts West ahead of East.
        assertTrue(lov.matches(".*<item><value>West</value>.*<item><value>East</value>.*"), lov);
    }

    @Test
    void xmlDataRendersWithTheDefaultEngine() throws Exception
    {
        String table = render(ComponentRenderer.Type.TABLE, TABLE, DATA, null);
        assertTrue(table.contains("<v>West</v><tr><m>5</m></tr>"), table);
    }

    @Test
    void tableFormulasAndFilters() throws Exception
    {
        // A summation over a multiplication gives the product of each row.
        String product = render(ComponentRenderer.Type.TABLE, "<Report><Body><Table><DataTableColumn><repeatWith select=\"/D/R\">"
            + "<binding select=\"/D/R/G\"/></repeatWith></DataTableColumn><DataTableColumn><formula><function name=\"summation\"><parameter>"
            + "<function name=\"multiplication\"><parameter><Field>/D/R/A</Field></parameter><parameter><Field>/D/R/Y</Field></parameter>"
            + "</function></parameter></function></formula><Field>/D/R/A</Field></DataTableColumn></Table></Body></Report>");
        // West's single row multiplies 5 by its year 2020, giving 10100.
        assertTrue(product.contains("<v>West</v><tr><m>10100</m></tr>"), product);

        // A top-N filter with a Value child on a field whose name holds an n keeps the N largest rows.
        String top = render(ComponentRenderer.Type.TABLE, "<Report><Body><Table><Filters><Filter operator=\"top_n\" field=\"/D/R/Amount\">"
            + "<Value>2</Value></Filter></Filters><DataTableColumn><Field>/D/R/G</Field></DataTableColumn><DataTableColumn>"
            + "<Field>/D/R/Amount</Field></DataTableColumn></Table></Body></Report>",
            "<D><R><G>East</G><Amount>10</Amount></R><R><G>West</G><Amount>5</Amount></R><R><G>North</G><Amount>7</Amount></R></D>",
            ComponentRenderer.EngineType.XSLT);
        // Of 10, 5 and 7 only East with 10 and North with 7 remain, and West's 5 is dropped.
        assertTrue(top.contains("<d0><tr><m>East</m><m>10</m></tr><tr><m>North</m><m>7</m></tr></d0>"), top);
    }

    @Test
    void chartFilterValueHoldingTheFieldName() throws Exception
    {
        String chart = render(ComponentRenderer.Type.CHART, "<Report><Body><Chart><Property key=\"chartGType\" value=\"vbar\"/><Filters>"
            + "<Filter operator=\"equal\" field=\"/D/G/R/C\"><Value>Cork</Value></Filter></Filters><Graph><LocalGridData><RowLabels>"
            + "<repeatWith select=\"/D/G\"><binding select=\"/D/G/N\"/></repeatWith><repeatWith select=\"/D/G/R\"><binding select=\"/D/G/R/C\"/>"
            + "</repeatWith></RowLabels><DataValues><RowData><repeatWith select=\"/D/G/R\"><binding select=\"/D/G/R/A\"/></repeatWith></RowData>"
            + "</DataValues></LocalGridData></Graph></Chart></Body></Report>",
            "<D><G><N>East</N><R><C>Cork</C><A>10</A></R></G><G><N>West</N><R><C>Cork</C><A>5</A></R></G></D>",
            ComponentRenderer.EngineType.XSLT);
        // Labels join the group's N value and the nested C value with a hyphen. Both rows pass the
        // Cork filter, and East keeps its amount 10.
        assertTrue(chart.contains("<Label>East-Cork</Label><Label>West-Cork</Label></RowLabels><DataValues><RowData><Cell>10</Cell>"), chart);
    }
}
