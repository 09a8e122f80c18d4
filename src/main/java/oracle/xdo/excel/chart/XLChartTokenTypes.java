/*
 * Gathers fixed lookup data for chart parsing in one interface, whose fields are implicitly
 * public, static and final. The string tables give readable labels for enumerated fields, and the
 * short constants are record type codes: XLComponent.addChild, for one, compares a child's type
 * against CHART_AREA_FORMAT, so a constant's numeric value must not be changed. The tables hold
 * only text, so code that reads one with a raw field value must first check that value against the
 * table's length.
 */
package oracle.xdo.excel.chart;

public interface XLChartTokenTypes {

  String[] SERIES_TYPE = {
      "date", "numeric", "sequence", "text"
  };
  /**
   * Nine entries: five line styles, 'none' at position 5, then three gray patterns at positions 6
   * to 8.
   */
  String[] LINE_TYPE = {
      "solid", "dash", "dot", "dash-dot", "dash-dot-dot", "none", "dark gray pattern", "medium gray pattern",
      "light gray pattern"
  };
  /**
   * Position is the only key in these tables. The same text can recur, as 'reserved' does at
   * positions 1 to 3 here, so looking an entry up by its text finds only the first match.
   */
  String[] FRAME_TYPE = {
      "no border", "reserved", "reserved", "reserved", "with shadow"
  };
  String[] AI_TYPE = {
      "title or text", "values", "categories"
  };
  String[] AI_REF_TYPE = {
      "use default categories", "text or value", "linked to worksheet", "no used", "error reported"
  };
  String[] LINEFORM_TYPE = {
      "hairline", "narrow (single)", "medium (double)", "wide (triple)"
  };
  /**
   * TEXT_H_ALIGN and TEXT_V_ALIGN both keep 'unknown' at position 0, so the named alignments start
   * at 1 and 'center' sits at 2 in each.
   */
  String[] TEXT_H_ALIGN = {
      "unknown", "left", "center", "right", "justify"
  };
  String[] TEXT_V_ALIGN = {
      "unknown", "top", "center", "bottom", "justify"
  };
  String[] TEXT_BK_MODE = {
      "unknown", "transparent", "opaque"
  };
  /**
   * Covers the same four rotation cases as TICK_ROTATE further down, in different words; the two
   * tables are separate, so editing one leaves the other as it was.
   */
  String[] TEXT_ROTATION = {
      "no rotation", "top to bottom, upright", "90 degree counterclosewise", "90 degree clockwise"
  };
  /**
   * Eleven placements, from 0 'default' to 10 'moved'.
   */
  String[] TEXT_PLACEMENT = {
      "default", "outside", "inside", "center", "axis", "above", "below",
      "left", "right", "auto", "moved"
  };
  String[] AXIS_TYPE = {
      "category axis or x axis on a scatter chart", "value axis", "series axis"
  };
  String[] TICK_TYPE = {
      "invisible", "inside of axis line", "outside of axis line", "cross axis line"
  };
  String[] TICK_POSITION = {
      "invisible", "low end", "high end", "next to axis"
  };
  String[] TICK_MODE = {
      "transparent", "opaque"
  };
  String[] AXIS_LINE_FMT = {
      "axis line itself",
      "major grid line", "minor grid line", "walls or floor"
  };
  /**
   * Six legend positions; position 5 is the undocked case, not a side.
   */
  String[] LEGEND_TYPE = {
      "bottom", "corner", "top", "right", "left", "not docked or inside the plot area"
  };
  String[] LEGEND_SPACING = {
      "close", "medium", "open"
  };
  String[] AXIS_PARENT = {
      "main", "secondary"
  };
  /**
   * BOPPOP_PST has three chart styles starting at 0; BOPPOP_SPIT has four split modes, with
   * 'custom' at 3.
   */
  String[] BOPPOP_PST = {
      "normal", "pie of pie chart", "bar of pie chart"
  };
  String[] BOPPOP_SPIT = {
      "position", "value", "percent", "custom"
  };
  String[] CHARTLINE_TYPE = {
      "drop lines", "hi-lo lines", "series lines"
  };
  /**
   * Three entries, each naming the text group that a default-text setting applies to.
   */
  String[] DEFAULT_TEXT = {
      "default text characteristics for 'show lables' data lables",
      "default text characteristics for value and percentage data lables",
      "default text characteristics for all text in the char"
  };
  /**
   * Eight entries; the 'not used' fillers at positions 5 and 6 keep 'z axis' at position 7.
   */
  String[] LINK_OBJ_TYPE = {
      "unknown", "entire chart (chart title)",
      "y axis (y axis title)", "x axis (x axis title)",
      "data series or data point (data label)", "not used", "not used",
      "z axis (z axis title)"
  };
  String[] PIC_TYPE = {
      "unknown", "stretched",
      "stacked", "stacked ans scaled"
  };
  /**
   * Ten entries, of which only positions 2 and 9 name a format; every other position reads
   * 'unknown', so a value of 9 maps to 'bitmap'.
   */
  String[] PIC_FORMAT = {
      "unknown", "unknown", 
      "Metafile/PICT", "unknown", 
      "unknown", "unknown", "unknown", "unknown",
      "unknown", "bitmap"
  };
  String[] BUBBLE_SIZE = {
      "unknown", "bubble size is area", "bubble size is width"
  };
  /**
   * ERROR_BAR_TYPE and ERROR_BAR_SRC both put 'unknown' at 0, so their meaningful entries begin at
   * 1.
   */
  String[] ERROR_BAR_TYPE = {
      "unknown", "x-direction plus", "x-direction minus",
      "y-direction plus", "y-direction minus"
  };
  String[] ERROR_BAR_SRC = {
      "unknown", "percentage", "fixed value",
      "standard deviation", "custom", "standard error"
  };
  /**
   * Five trend line kinds with no 'unknown' placeholder, so position 0 is 'polynomial'.
   */
  String[] TRENDLINE_TYPE = {
      "polynomial", "exponential", "logarithmic", "power", "moving average"
  };
  String[] SHEET_PRP_PLOT = {
      "not plotted", "zero", "interpolated"
  };
  String[] TICK_ROTATE = {
      "no rotation",
      "text top-to-boom, letters upright",
      "text is rotated 90 degrees, counterclockwise",
      "text is rotated 90 degrees, clockwise"
  };
  /**
   * Sheet-level record codes. The (short) casts make every constant a 16-bit short, so it compares
   * directly with the short type taken from an XLUnknowElement.
   */
  short MSODRAWING = (short) 0x00EC;
  short AreaV = (short) 0x0045;
  short AreaNV = (short) 0x004D;
  short Area3dV = (short) 0x005B;
  short Area3dR = (short) 0x003B;
  short AreaA = (short) 0x0065;
  short AreaNA = (short) 0x006D;
  short Area3dA = (short) 0x007B;
  short Ref3dR = (short) 0x003A;
  short Ref3dV = (short) 0x005A;
  short BIFF_NUMBER = (short) 0x0203;
  short ZOOM_MAGNIFICATION = (short) 0x00A0;
  short USED_AREA = (short) 0x0200;
  short BOF = (short) 0x0809;
  
  /**
   * Chart record codes run from 0x1001 to 0x1067, and each CHART_UNKNOWN_ name ends in its own hex
   * value, which keeps name and code tied together when lines are moved.
   */
  short CHART_UNITS = (short) 0x1001;
  short CHART_CHART = (short) 0x1002;
  short CHART_SERIES = (short) 0x1003;
  short CHART_UNKNOWN_1004 = (short) 0x1004;
  short CHART_UNKNOWN_1005 = (short) 0x1005;
  short CHART_DATA_FORMAT = (short) 0x1006;
  short CHART_LINE_FORMAT = (short) 0x1007;
  short CHART_UKNOWN_1008 = (short) 0x1008;
  short CHART_MARKER_FORMAT = (short) 0x1009;
  short CHART_AREA_FORMAT = (short) 0x100A;
  short CHART_PIE_FORMAT = (short) 0x100B;
  short CHART_ATTACHED_LABEL = (short) 0x100C;
  short CHART_SERIES_TEXT = (short) 0x100D;
  short CHART_UNKNOWN_100E = (short) 0x100E;
  short CHART_UNKNOWN_100F = (short) 0x100F;
  short CHART_UNKNOWN_1010 = (short) 0x1010;
  short CHART_UNKNOWN_1011 = (short) 0x1011;
  short CHART_UNKNOWN_1012 = (short) 0x1012;
  short CHART_UNKNOWN_1013 = (short) 0x1013;
  short CHART_CHART_FORMAT = (short) 0x1014;
  short CHART_LEGEND = (short) 0x1015;
  short CHART_SERIES_LIST = (short) 0x1016;
  short CHART_BAR = (short) 0x1017;
  short CHART_LINE = (short) 0x1018;
  short CHART_PIE = (short) 0x1019;
  short CHART_AREA = (short) 0x101A;
  short CHART_SCATTER = (short) 0x101B;
  short CHART_CHART_LINE = (short) 0x101C;
  short CHART_AXIS = (short) 0x101D;
  short CHART_TICK = (short) 0x101E;
  short CHART_VALUE_RANGE = (short) 0x101F;
  short CHART_CAT_SER_RANGE = (short) 0x1020;
  short CHART_AXIS_LINE_FORMAT = (short) 0x1021;
  short CHART_FORMAT_LINK = (short) 0x1022;
  short CHART_UNKNOWN_1023 = (short) 0x1023;
  short CHART_DEFAULT_TEXT = (short) 0x1024;
  short CHART_TEXT = (short) 0x1025;
  short CHART_FONTX = (short) 0x1026;
  short CHART_OBJECT_LINK = (short) 0x1027;
  short CHART_UNKNOWN_1028 = (short) 0x1028;
  short CHART_UNKNOWN_1029 = (short) 0x1029;
  short CHART_UNKNOWN_102A = (short) 0x102A;
  short CHART_UNKNOWN_102B = (short) 0x102B;
  short CHART_UNKNOWN_102C = (short) 0x102C;
  short CHART_UNKNOWN_102D = (short) 0x102D;
  short CHART_UNKNOWN_102E = (short) 0x102E;
  short CHART_UNKNOWN_102F = (short) 0x102F;
  short CHART_UNKNOWN_1030 = (short) 0x1030;
  short CHART_UNKNOWN_1031 = (short) 0x1031;
  short CHART_FRAME = (short) 0x1032;
  short CHART_OBJECT_BEGIN = (short) 0x1033;
  short CHART_OBJECT_END = (short) 0x1034;
  short CHART_PLOT_AREA = (short) 0x1035;
  short CHART_UNKNOWN_1036 = (short) 0x1036;
  short CHART_UNKNOWN_1037 = (short) 0x1037;
  short CHART_UNKNOWN_1038 = (short) 0x1038;
  short CHART_UNKNOWN_1039 = (short) 0x1039;
  short CHART_3D = (short) 0x103A;
  short CHART_UNKNOWN_103B = (short) 0x103B;
  short CHART_PIC_FORMAT = (short) 0x103C;
  short CHART_DROP_BAR = (short) 0x103D;
  short CHART_RADAR = (short) 0x103E;
  short CHART_SURFACE = (short) 0x103F;
  short CHART_RADAR_AREA = (short) 0x1040;
  short CHART_AXIS_PARENT = (short) 0x1041;
  short CHART_UNKNOWN_1042 = (short) 0x1042;
  short CHART_LEGEND_XN = (short) 0x1043;
  short CHART_SHT_PROPS = (short) 0x1044;
  short CHART_SER_TO_CRT = (short) 0x1045;
  short CHART_AXES_USED = (short) 0x1046;
  short CHART_UNKNOWN_1047 = (short) 0x1047;
  short CHART_SBASE_REF = (short) 0x1048;
  short CHART_UNKNOWN_1049 = (short) 0x1049;
  short CHART_SER_PARENT = (short) 0x104A;
  short CHART_SER_AUX_TREND = (short) 0x104B;
  short CHART_UNKNOWN_104C = (short) 0x104C;
  short CHART_UNKNOWN_104D = (short) 0x104D;
  short CHART_IFMT = (short) 0x104E;
  short CHART_POS = (short) 0x104F;
  short CHART_AI_RUNS = (short) 0x1050;
  short CHART_AI = (short) 0x1051;
  short CHART_UNKNOWN_1052 = (short) 0x1052;
  short CHART_UNKNOWN_1053 = (short) 0x1053;
  short CHART_UNKNOWN_1054 = (short) 0x1054;
  short CHART_UNKNOWN_1055 = (short) 0x1055;
  short CHART_UNKNOWN_1056 = (short) 0x1056;
  short CHART_UNKNOWN_1057 = (short) 0x1057;
  short CHART_UNKNOWN_1058 = (short) 0x1058;
  short CHART_UNKNOWN_1059 = (short) 0x1059;
  short CHART_UNKNOWN_105A = (short) 0x105A;
  short CHART_SER_AUX_ERR_BAR = (short) 0x105B;
  short CHART_UNKNOWN_105C = (short) 0x105C;
  short CHART_SER_FMT = (short) 0x105D;
  /**
   * No constant holds 0x105E, between CHART_SER_FMT and CHART_3D_DATA_FORM, so a record of that
   * type matches none of these names.
   */
  short CHART_3D_DATA_FORM = (short) 0x105F;
  short CHART_FBI = (short) 0x1060;
  short CHART_BOPP_OP = (short) 0x1061;
  short CHART_AXC_EXT = (short) 0x1062;
  short CHART_DATA = (short) 0x1063;
  short CHART_PLOT_GROWTH = (short) 0x1064;
  short CHART_SI_INDEX = (short) 0x1065;
  short CHART_GEL_FRAME = (short) 0x1066;
  short CHART_BOPP_CUSTOM = (short) 0x1067;
}

// End of XLChartTokenTypes.java
