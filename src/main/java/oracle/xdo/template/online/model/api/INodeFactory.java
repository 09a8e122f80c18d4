/*
 * Declares the contract shared by node factories. Each factory returns its model's XDODocument and
 * holds the IModelStateManager through which it can reach the other factories, set and read
 * through a setter and getter pair. Most of the interface is int tokens identifying node kinds,
 * built as offsets from ELEMENT (40) in bands for report layout, chart, XSL control, XSL-FO and
 * HTML nodes. The XSL-FO tokens equal the ids of the same-named Fo.Type constants, so the two
 * lists must change together.
 */
package oracle.xdo.template.online.model.api;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
* This is the interface all node factories for various node types must implement.
 */
public interface INodeFactory  {
  /**
   * Get an XDODocument for this model type
   */  
  public XDODocument getDocumentNode();

  /***************************************************************************
  ****************************************************************************
  * Define the node token constants for the various types of nodes
  * ------------------- -----------------------------------------------------
  *  0 REPORT_TYPE      -> Fixed type of report
  * 40 ELEMENT          -> Base for the various types of nodes for a derived
  *                        ElementNode class. (see below)
  *
  * The following list defines specific Element node types that a factory will
  * be responsible for 
  *
  * 202 CHART           -> Chart Node
  * 310 DATA_LABEL      -> Chart Data label Node
  * 320 BACKGROUND      -> Chart background Node
  * 324 LEGEND_AREA     -> Chart legend area Node
  */ 
    
  /***************************************************************************
  *                        DocumentModelNode                                  
  */
  public static final int REPORT_TYPE = 0;
  /**
   * The report-type values 0 and 2 form their own set, separate from the element tokens, which
   * start at ELEMENT.
   */
  public static final int CHART_TYPE = 2;

  /**
   * Every element token below is an offset from this base, directly or through CHART, STYLESHEET
   * or LIST. Changing it therefore shifts all of them, including the XSL-FO tokens that must stay
   * equal to the Fo.Type ids. No two element tokens here share a value; keep it that way when
   * adding one.
   */
  public static final int ELEMENT = 40;
  public static final int REPORT = ELEMENT + 2;
  public static final int PROPERTY = ELEMENT + 4;
  public static final int PAGE = ELEMENT + 6;
  public static final int BODY = ELEMENT + 8;
  public static final int HEADER = ELEMENT + 10;
  /**
   * FOOTER takes the odd value 51 between HEADER (50) and GRID (52). Other odd values such as 89
   * and 91 also sit between the even steps, so check both neighbors before taking a slot.
   */
  public static final int FOOTER = ELEMENT + 11;
  public static final int GRID = ELEMENT + 12;
  public static final int ROW = ELEMENT + 14;
  public static final int CELL = ELEMENT + 16;
  public static final int COLUMN = ELEMENT + 18;
  public static final int TEXT = ELEMENT + 22;
  public static final int REPORT_HEADER = ELEMENT + 24;
  public static final int REPORT_FOOTER = ELEMENT + 26;
  public static final int PAGE_BREAK = ELEMENT + 30;
  public static final int IMG = ELEMENT + 32;

  public static final int TEXT_BOX = ELEMENT + 46;
  public static final int IMAGE = ELEMENT + 48;
  public static final int EXTERNAL_IMAGE = ELEMENT + 49;
  public static final int REPEAT_WITH = ELEMENT + 50;

  public static final int REPEAT_SECTION = ELEMENT + 51;
  public static final int BINDING = ELEMENT + 52;
  public static final int DYNAMIC_IMAGE = ELEMENT + 54;  

  /**
   * Chart (200)
   */
  public static final int CHART = 162 + ELEMENT;
  /**
   * Chart structure tokens count from CHART (202): GRAPH 204, COL_LABELS 208, ROW_LABELS 210,
   * DATA_VALUES 212, ROW_DATA 214.
   */
  public static final int GRAPH = CHART + 2;
  public static final int COL_LABELS = CHART + 6;
  public static final int ROW_LABELS = CHART + 8;
  public static final int DATA_VALUES = CHART + 10;
  public static final int ROW_DATA = CHART + 12;
  
  /*
   * Chart (310) 
   */
  public static final int DATA_LABEL = 270 + ELEMENT;
  public static final int DATA_CELL = 272 + ELEMENT;

  /**
   * Chart Elements (320)
   */
  public static final int BACKGROUND = 280 + ELEMENT;
  public static final int IMAGE_SIZE = 282 + ELEMENT;
  public static final int LEGEND_AREA = 284 + ELEMENT;
  public static final int LEGEND_TEXT = 286 + ELEMENT;
  public static final int MARKER_TEXT = 288 + ELEMENT;
  public static final int O1AXIS = 292 + ELEMENT;
  public static final int O1MAJOR_TICK = 296 + ELEMENT;
  public static final int O1TICK_LABEL = 300 + ELEMENT;
  public static final int O1TITLE = 304 + ELEMENT;
  public static final int X1TITLE = 306 + ELEMENT;
  public static final int PLOT_AREA = 308 + ELEMENT;
  public static final int CHART_TITLE = 312 + ELEMENT;
  public static final int X1MAJOR_TICK = 314 + ELEMENT;
  /**
   * X1AXIS is 355, between X1MAJOR_TICK (354) and Y1AXIS (356), so this band has no free value
   * left around it.
   */
  public static final int X1AXIS = 315 + ELEMENT;  
  public static final int Y1AXIS = 316 + ELEMENT;
  public static final int Y1MAJOR_TICK = 320 + ELEMENT;
  public static final int Y1TICK_LABEL = 324 + ELEMENT;
  public static final int Y1TITLE = 328 + ELEMENT;  
  public static final int Y2AXIS = 332 + ELEMENT;
  public static final int Y2MAJOR_TICK = 336 + ELEMENT;
  public static final int Y2TICK_LABEL = 340 + ELEMENT;
  public static final int Y2TITLE = 344 + ELEMENT;
  public static final int GRAPH_FONT = 346 + ELEMENT;

  /**
   * Support for pie graph
   */
  public static final int PIE_LABEL = 350 + ELEMENT;

  /**
   * Support for local grid data
   */
  public static final int LOCAL_GRID_DATA = 358 + ELEMENT;

  public static final int SERIES = 370 + ELEMENT;

  /**
   * Logical Elements (420) 
   */
  public static final int SERIES_ITEMS = 380 + ELEMENT;

  /**
   * Support for slice labels
   */
  public static final int SLICE_LABEL = 390 + ELEMENT;
  

  /**
   * Control Elements (510)
   */
  public static final int STYLESHEET = 470 + ELEMENT;

  /**
   * Tokens for the XSL control nodes.
   */

  public static final int PARAM = STYLESHEET + 2;
  /**
   * XSL control tokens step by two from STYLESHEET (510): PARAM 512, VARIABLE 514, and so on up to
   * OUTPUT at 530.
   */
  public static final int VARIABLE = STYLESHEET + 4;
  public static final int TEMPLATE = STYLESHEET + 6;
  public static final int FOR_EACH = STYLESHEET + 8;
  public static final int FOR_EACH_GROUP = STYLESHEET + 10;
  public static final int VALUE_OF = STYLESHEET + 12;
  public static final int SORT = STYLESHEET + 14;
  public static final int COPY = STYLESHEET + 16;
  public static final int IF = STYLESHEET + 18;
  public static final int OUTPUT = STYLESHEET + 20;

  /**
   *  Additional tokens for xsl-fo support
   */
  public static final int ROOT = 770 + ELEMENT;
  /**
   * XSL-FO tokens start at ROOT, 770 + 40 = 810, and each equals the Fo.Type of the same name. For
   * example, Fo.BLOCK is 830 and BLOCK here is 770 + 40 + 20.
   */
  public static final int LAYOUT_MASTER_SET = 770 + ELEMENT + 2;
  public static final int SIMPLE_PAGE_MASTER = 770 + ELEMENT + 4;
  public static final int REGION_BEFORE = 770 + ELEMENT + 6;
  public static final int REGION_BODY = 770 + ELEMENT + 8;
  public static final int REGION_AFTER = 770 + ELEMENT + 10;
  public static final int PAGE_SEQUENCE = 770 + ELEMENT + 12;
  public static final int TITLE = 770 + ELEMENT + 14;
  public static final int STATIC_CONTENT = 770 + ELEMENT + 16;
  public static final int FLOW = 770 + ELEMENT + 18;
  public static final int BLOCK = 770 + ELEMENT + 20;
  public static final int INLINE = 770 + ELEMENT + 22;

  /**
   * CROSSTAB (833), HEADER_CELL (836) and COLUMN_CELL (837) sit in gaps of the FO sequence and
   * have no Fo.Type counterpart.
   */
  public static final int CROSSTAB = 770 + ELEMENT + 23;
  public static final int TABLE = 770 + ELEMENT + 24;
  public static final int TABLE_HEADER = 770 + ELEMENT + 25;
  public static final int HEADER_CELL = 770 + ELEMENT + 26;
  public static final int COLUMN_CELL = 770 + ELEMENT + 27;
  public static final int TABLE_BODY = 770 + ELEMENT + 28;
  public static final int TABLE_FOOTER = 770 + ELEMENT + 30;
  public static final int TABLE_COLUMN = 770 + ELEMENT + 32;

  public static final int TABLE_ROW = 770 + ELEMENT + 34;
  public static final int TABLE_CELL = 770 + ELEMENT + 36;

  /**
   * FIELD is 847, one past TABLE_CELL and one below INSTREAM_FOREIGN_OBJECT (848), so no other
   * token fits in this slot.
   */
  public static final int FIELD = TABLE_CELL + 1;
  public static final int INSTREAM_FOREIGN_OBJECT = 770 + ELEMENT + 38;

  public static final int EXTERNAL_GRAPHIC = 770 + ELEMENT + 40;
  public static final int TABLE_HORIZ_BREAK = 770 + ELEMENT + 44;
  public static final int LIST = 770 + ELEMENT + 46;

 /**
  * Additional tokens for HTML support
  */
  public static final int U = LIST + 46;
  /**
   * HTML tokens are offsets from LIST (856): U 902, B 904, I 912, FONT 914, BR 930, P 940, SPAN
   * 944, DIV 948. Moving LIST moves all of them.
   */
  public static final int B = LIST + 48;
  public static final int I = LIST + 56;
  public static final int FONT = LIST + 58;
  public static final int BR = LIST + 74;
  public static final int P = LIST + 84;
  public static final int SPAN = LIST + 88;
  public static final int DIV = LIST + 92;
  
  /**
   * Pairs with getModelStateManager. The manager gives the factory access to the model's documents
   * and to the other factories that IModelStateManager declares.
   */
  public void setModelStateManager(IModelStateManager registry);
  public IModelStateManager getModelStateManager();

}
