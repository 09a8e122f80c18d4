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
        DOMParser p = new DOMParser();
        p.parse(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        ComponentRenderer r = new ComponentRenderer(type);
        DataContainer dc = new DataContainer();
        dc.setData(p.getDocument());
        r.setDataContainer(dc);
        r.setEngineType(ComponentRenderer.EngineType.XSLT);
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
        return out.toString("UTF-8").replaceAll("\\s", "");
    }

    @Test
    void componentsRenderFromXmlData() throws Exception
    {
        String table = render(ComponentRenderer.Type.TABLE, TABLE);
        assertTrue(table.contains("<v>East</v><tr><m>10</m></tr><tr><m>7</m></tr><tr><m>1</m></tr>"), table);
        assertTrue(table.contains("<v>West</v><tr><m>5</m></tr>"), table);

        String html = render(ComponentRenderer.Type.HTML_CROSSTAB, CROSSTAB);
        assertTrue(html.contains("<span>2020</span></div></td><tdclass=\"C1\"colspan=\"1\"rowspan=\"1\"><div><span>2021</span>"), html);
        assertTrue(html.contains("<span>East</span></div></td><tdclass=\"MC1\"><div><span>10</span></div></td><tdclass=\"MC1\"><div><span>8</span>"), html);

        String cube = render(ComponentRenderer.Type.CROSSTAB, CROSSTAB);
        assertTrue(cube.contains("<v>West</v><tr><mclass=\"M1\">5</m><mclass=\"M1\">0</m></tr>"), cube);

        String field = render(ComponentRenderer.Type.DATA_FIELD, "<F><Field id=\"f\"><Property key=\"function\" value=\"sum\"/><formula><function name=\"summation\">"
            + "<parameter><Field>/D/R/A</Field></parameter></function></formula></Field></F>");
        assertTrue(field.contains("id=\"f\"") && field.contains(">23</dataFieldValue>"), field);

        String chart = render(ComponentRenderer.Type.CHART, "<Report><Body><Chart><Property key=\"chartGType\" value=\"vbar\"/><Graph><LocalGridData><RowLabels>"
            + "<repeatWith select=\"/D/R\"><binding select=\"/D/R/G\"/></repeatWith></RowLabels><DataValues><RowData>"
            + "<repeatWith select=\"/D/R\"><binding select=\"/D/R/A\"/></repeatWith></RowData></DataValues>"
            + "</LocalGridData></Graph></Chart></Body></Report>");
        assertTrue(chart.contains("?><Graphxmlns") && chart.contains("graphType=\"BAR_VERT_CLUST\""), chart);
        assertTrue(chart.contains("<Label>East</Label><Label>West</Label></RowLabels><DataValues><RowData><Cell>18</Cell>"), chart);

        String lov = render(ComponentRenderer.Type.LIST, CROSSTAB);
        assertTrue(lov.matches(".*<item><value>West</value>.*<item><value>East</value>.*"), lov);
    }
}
