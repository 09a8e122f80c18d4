/*
 * Defines the border style codes 0 to 13 as int constants; CellAttribute implements the interface
 * so it can use the names without qualification.
 */
package oracle.xdo.flowgenerator;

/**
 * The border styles of paragraphs, cells and tables.
 */
public interface BorderType
{
  /**
   * The starting value of all four border types in CellAttribute.
   */
  public static final int BORDER_NONE        =  0;
  public static final int BORDER_HIDDEN      =  1;
  public static final int BORDER_DOTTED      =  2;
  public static final int BORDER_DASHED      =  3;
  public static final int BORDER_SMALLDASH   =  4;
  public static final int BORDER_DASHDOT     =  5;
  public static final int BORDER_DASHDOT2    =  6;
  public static final int BORDER_SOLID       =  7;
  public static final int BORDER_DOUBLE      =  8;
  public static final int BORDER_GROOVE      =  9;
  public static final int BORDER_RIDGE       = 10;
  public static final int BORDER_INSET       = 11;
  public static final int BORDER_OUTSET      = 12;
  public static final int BORDER_TRIPPLE     = 13;
}
