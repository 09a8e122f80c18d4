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
    enum ModelContextType
    {
        TABLE("Table"), CROSSTAB("Crosstab"), CHART("Chart"), IMAGE("Image"), LIST("List");

        private final String mName;

        ModelContextType(String name) { mName = name; }

        /** The layout element name of the component. */
        public String getName() { return mName; }
    }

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
    /** Measures of a model row: "m" elements, read by position. */
    String[] M = Names.same("m");
    /** Row and column cube variables, one per level. */
    String[] RCUBE = Names.of("R", "");
    String[] CCUBE = Names.of("C", "");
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
    String[] LDECOR = Names.of("label-decorator[", "]");
    /** Attribute value templates naming the class of a row/column total header. */
    String[] RTATTR = Names.of("'RT", "'");
    String[] CTATTR = Names.of("'CT", "'");
    /** CSS selectors of subtotal headers. */
    String[] RTPRPT = Names.of(".RT", "");
    String[] CTPRPT = Names.of(".CT", "");
    /** CSS selectors of measure cells, subtotal and grand total cells/rows, and labels. */
    String[] MC = Names.of(".MC", "");
    String[] MSTC = Names.of(".MSTC", "");
    String[] MGTC = Names.of(".MGTC", "");
    String[] MSTR = Names.of(".MSTRC", "");
    String[] MGTR = Names.of(".MGTRC", "");
    String[] ML = Names.of(".ML", "");
    String[] MSTL = Names.of(".MLST", "");
    String[] MGTL = Names.of(".MLGT", "");
    /** The same classes as XPath string literals. */
    String[] MCREF = Names.of("'MC", "'");
    String[] MSTCREF = Names.of("'MSTC", "'");
    String[] MGTCREF = Names.of("'MGTC", "'");
    String[] MLREF = Names.of("'ML", "'");
    String[] MSTLREF = Names.of("'MLST", "'");
    String[] MGTLREF = Names.of("'MLGT", "'");

    /** Layout aggregate name to the function the generated XSL uses. */
    Map<String, String> FORMULA_MAP = Names.map("sum", "sum", "count", "count", "avg", "avg",
        "average", "avg", "max", "max", "min", "min", "runningTotal", "sum", "runningTotal_0", "sum",
        "cumsum", "sum", "cumsum_0", "sum", "label", "label");

    /** Layout condition operator to the model's operator code. */
    Map<String, String> OPERATOR_MAP = Names.map("=", "EQ", "equal", "EQ", "!=", "NE", "not-equal", "NE",
        ">", "GT", "greater-than", "GT", ">=", "GE", "greater-than-equal", "GE",
        "<", "LT", "less-than", "LT", "<=", "LE", "less-than-equal", "LE");

    final class Names
    {
        /**
         * Every name array holds 32 entries, indexed 0 to 31; a level or measure index of 32 or
         * more throws.
         */
        static final int LEVELS = 32;

        /**
         * For example, of("d", "") gives "d0" to "d31", and of("'RT", "'") gives "'RT0'", a quoted
         * literal.
         */
        static String[] of(String prefix, String suffix)
        {
            String[] a = new String[LEVELS];
            for (int i = 0; i < LEVELS; i++)
                a[i] = prefix + i + suffix;
            return a;
        }

        /**
         * Every entry holds the same name, so M[i] is "m" for every i and measures are told apart
         * by position.
         */
        static String[] same(String name)
        {
            String[] a = new String[LEVELS];
            java.util.Arrays.fill(a, name);
            return a;
        }

        /**
         * Arguments are key/value pairs. An odd count throws on the last key, and a repeated key
         * keeps its last value. The result cannot be modified.
         */
        static Map<String, String> map(String... kv)
        {
            Map<String, String> m = new HashMap<String, String>();
            for (int i = 0; i < kv.length; i += 2)
                m.put(kv[i], kv[i + 1]);
            return Collections.unmodifiableMap(m);
        }
    }
}
