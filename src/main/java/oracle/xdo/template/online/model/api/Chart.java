/*
 * Declares the chart node kinds as Type constants, each pairing a name with a sequence number,
 * plus a name-to-Type map and string constants for tuple variables and member names. As interface
 * fields they are implicitly public, static and final, and are built once when the interface is
 * initialised. Type does not override equals, so two Types with the same name and number, such as
 * Chart.CHART and Elem.CHART, remain different objects.
 */
package oracle.xdo.template.online.model.api;

import java.util.HashMap;
import java.util.Hashtable;

public interface Chart {

    // General chart properties
    public final static Type CHART = new Type("Chart", 202);
    public final static Type GRAPH = new Type("Graph", 204);
    public final static Type LOCAL_GRID_DATA = new Type("LocalGridData", 398);
    public final static Type COL_LABELS = new Type("ColLabels", 208);
    public final static Type ROW_LABELS = new Type("RowLabels", 210);
    public final static Type DATA_VALUES = new Type("DataValues", 212);
    public final static Type ROW_DATA = new Type("RowData", 214);
    public final static Type IMAGE_SIZE = new Type("ImageSize", 322);

    // Painting properties
    public final static Type TITLE = new Type("Title", 352);
    public final static Type LEGEND_AREA = new Type("LegendArea", 324);
    public final static Type LEGEND_TEXT = new Type("LegendText", 326);
    public final static Type BACKGROUND = new Type("Background", 320);
    public final static Type PLOT_AREA = new Type("PlotArea", 348);
    public final static Type X1MAJOR_TICK = new Type("X1MajorTick", 354);
    public final static Type Y1MAJOR_TICK = new Type("Y1MajorTick", 360);
    public final static Type Y2MAJOR_TICK = new Type("Y2MajorTick", 376);
    public final static Type MARKER_TEXT = new Type("MarkerText", 328);

    // Axis properties
    public final static Type O1TICK_LABEL = new Type("O1TickLabel", 340);
    public final static Type O1AXIS = new Type("O1Axis", 332);
    public final static Type O1TITLE = new Type("O1Title", 344);
    public final static Type X1TITLE = new Type("X1Title", 346);
    public final static Type X1AXIS = new Type("X1Axis", 355);
    public final static Type Y1TICK_LABEL = new Type("Y1TickLabel", 364);
    public final static Type Y1AXIS = new Type("Y1Axis", 356);
    public final static Type Y1TITLE = new Type("Y1Title", 368);
    public final static Type Y2TICK_LABEL = new Type("Y2TickLabel", 380);
    public final static Type Y2AXIS = new Type("Y2Axis", 372);
    public final static Type Y2TITLE = new Type("Y2Title", 384);
    public final static Type GRAPH_FONT = new Type("GraphFont", 386);

    // Pie label, series and slice properties
    public final static Type PIE_LABEL = new Type("PieLabel", 390);
    public final static Type SERIES = new Type("Series", 410);
    public final static Type SERIES_ITEMS = new Type("SeriesItems", 420);
    public final static Type SLICE_LABEL = new Type("SliceLabel", 430);
    /**
     * Declared after every Type constant it stores, because the map constructor reads them in
     * textual order; placed above them it would store nulls. Not every constant is a key:
     * ColLabels, RowLabels, DataValues, RowData and X1Axis return null from it.
     */
    final static ChartMap mMap = new ChartMap();

    public final static String R_TUPLES = "r-tuples";
    public final static String C_TUPLES = "c-tuples";
    /**
     * Each selector is the matching variable name with a leading $ and a trailing /tuple, so
     * r-tuples becomes $r-tuples/tuple, selecting the tuple children of that XSL variable.
     */
    public final static String R_TUPLES_SEL = "$r-tuples/tuple";
    public final static String C_TUPLES_SEL = "$c-tuples/tuple";
    /**
     * Eight ordinal names indexed from 0, so index 2 gives third; index 8 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static String[] TUPLE_MEMBER = { "first", "second", "third", "fourth", "fifth",
                                                  "sixth", "seventh", "eighth" };
    /**
     * Same eight slots as TUPLE_MEMBER: index 0 gives measure_1 and index 7 gives measure_8.
     */
    public final static String[] MEASURE_MEMBER = { "measure_1", "measure_2", "measure_3",
                                                    "measure_4", "measure_5", "measure_6",
                                                    "measure_7", "measure_8" };

    /**
     * Keys are the exact type names and are case-sensitive, so Chart finds CHART but chart returns
     * null.
     */
    @SuppressWarnings("unchecked")
    static class ChartMap extends HashMap<String, Type> {
        public ChartMap() {
            super.put("Chart", CHART);
            super.put("PieLabel", PIE_LABEL);
            super.put("Graph", GRAPH);
            super.put("ImageSize", IMAGE_SIZE);
            super.put("LocalGridData", LOCAL_GRID_DATA);
            // layout properties
            super.put("Title", TITLE);
            super.put("LegendArea", LEGEND_AREA);
            super.put("LegendText", LEGEND_TEXT);
            super.put("Background", BACKGROUND);
            super.put("PlotArea", PLOT_AREA);
            super.put("X1MajorTick", X1MAJOR_TICK);
            super.put("Y1MajorTick", Y1MAJOR_TICK);
            super.put("Y2MajorTick", Y2MAJOR_TICK);
            super.put("MarkerText", MARKER_TEXT);
            // end layout
            // axis props
            super.put("O1TickLabel", O1TICK_LABEL);
            super.put("O1Axis", O1AXIS);
            super.put("O1Title", O1TITLE);
            super.put("X1Title", X1TITLE);
            // y1
            super.put("Y1TickLabel", Y1TICK_LABEL);
            super.put("Y1Axis", Y1AXIS);
            super.put("Y1Title", Y1TITLE);
            // y2
            super.put("Y2TickLabel", Y2TICK_LABEL);
            super.put("Y2Axis", Y2AXIS);
            super.put("Y2Title", Y2TITLE);

            // end axis props
            super.put("GraphFont", GRAPH_FONT);
            // series props
            super.put("SeriesItems", SERIES_ITEMS);
            super.put("Series", SERIES);

            // pie chart props
            super.put("SliceLabel", SLICE_LABEL);
        }
    }

    final static class Type {
        static Hashtable mMap;

        /**
         * The only constructor sets this, so the default 0 is always replaced.
         */
        int mIntSeqId = 0;
        String mType;

        public Type(String typeName, int seqId) {
            mIntSeqId = seqId;
            mType = typeName;
        }

        public String getTypeName() {
            return mType;
        }


        public int getSeqId() {
            return mIntSeqId;
        }

        @Override
        public String toString() {
            // Gives the bare name, so printing a Type shows only its name and not its sequence
            // number.
            return mType;
        }
    }

}
