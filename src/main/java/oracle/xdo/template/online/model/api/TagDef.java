package oracle.xdo.template.online.model.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Names shared by the XSL modelers and presenters: the element and variable names of the
 * hypercube model ("d0".."dN" levels, "m1".. measures), the XSL variable names of the generated
 * stylesheets, the CSS class selectors of measure cells, and the render and model kinds.
 * Each array is indexed by level (or measure) number.
 */
public interface TagDef
{
    /** The output a stylesheet is generated for. */
    enum RenderType { HTML, HTML_SELECTOR, FO, XML_DATA }

    /** The kind of component a model is built for. */
    enum ModelContextType { TABLE, CROSSTAB, CHART, IMAGE, LIST }

    String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

    RenderType HTML = RenderType.HTML;
    RenderType HTML_SELECTOR = RenderType.HTML_SELECTOR;
    RenderType FO = RenderType.FO;
    RenderType XML_DATA = RenderType.XML_DATA;

    ModelContextType TABLE = ModelContextType.TABLE;
    ModelContextType CROSSTAB = ModelContextType.CROSSTAB;
    ModelContextType CHART = ModelContextType.CHART;
    ModelContextType IMAGE = ModelContextType.IMAGE;

    /** Levels of the model tree. */
    String[] D = Names.of("d", "");
    /** Measures of a model row. */
    String[] M = Names.of("m", "");
    /** Row and column cube variables, one per level. */
    String[] RCUBE = Names.of("rcube", "");
    String[] CCUBE = Names.of("ccube", "");
    /** Row/column tuple, span and position variables. */
    String[] RT = Names.of("rt", "");
    String[] CT = Names.of("ct", "");
    String[] RS = Names.of("rs", "");
    String[] CS = Names.of("cs", "");
    String[] RP = Names.of("rp", "");
    String[] CP = Names.of("cp", "");
    String[] POS = Names.of("pos", "");
    /** Row and column header decorators, and measure label decorators. */
    String[] R_DECOR = Names.of("rdecor", "");
    String[] C_DECOR = Names.of("cdecor", "");
    String[] LDECOR = Names.of("ldecor", "");
    /** Attribute value templates naming the class of a row/column total header. */
    String[] RTATTR = Names.of("'rt", "'");
    String[] CTATTR = Names.of("'ct", "'");
    /** CSS selectors of subtotal headers. */
    String[] RTPRPT = Names.of(".rtp", "");
    String[] CTPRPT = Names.of(".ctp", "");
    /** CSS selectors of measure cells, subtotal and grand total cells/rows, and labels. */
    String[] MC = Names.of(".mc", "");
    String[] MSTC = Names.of(".mstc", "");
    String[] MGTC = Names.of(".mgtc", "");
    String[] MSTR = Names.of(".mstr", "");
    String[] MGTR = Names.of(".mgtr", "");
    String[] ML = Names.of(".ml", "");
    String[] MSTL = Names.of(".mstl", "");
    String[] MGTL = Names.of(".mgtl", "");
    /** The same classes as XPath string literals. */
    String[] MCREF = Names.of("'mc", "'");
    String[] MSTCREF = Names.of("'mstc", "'");
    String[] MGTCREF = Names.of("'mgtc", "'");
    String[] MLREF = Names.of("'ml", "'");
    String[] MSTLREF = Names.of("'mstl", "'");
    String[] MGTLREF = Names.of("'mgtl", "'");

    /** Layout aggregate name to the function the generated XSL uses. */
    Map<String, String> FORMULA_MAP = Names.map("sum", "sum", "count", "count", "avg", "avg",
        "average", "avg", "max", "max", "min", "min", "runningTotal", "sum", "runningTotal_0", "sum",
        "cumsum", "sum", "cumsum_0", "sum", "label", "label");

    /** Layout condition operator to the model's operator code. */
    Map<String, String> OPERATOR_MAP = Names.map("=", "eq", "equal", "eq", "!=", "ne", "not-equal", "ne",
        ">", "gt", "greater-than", "gt", ">=", "ge", "greater-than-equal", "ge",
        "<", "lt", "less-than", "lt", "<=", "le", "less-than-equal", "le");

    final class Names
    {
        static final int LEVELS = 32;

        static String[] of(String prefix, String suffix)
        {
            String[] a = new String[LEVELS];
            for (int i = 0; i < LEVELS; i++)
                a[i] = prefix + i + suffix;
            return a;
        }

        static Map<String, String> map(String... kv)
        {
            Map<String, String> m = new HashMap<String, String>();
            for (int i = 0; i < kv.length; i += 2)
                m.put(kv[i], kv[i + 1]);
            return Collections.unmodifiableMap(m);
        }
    }
}
