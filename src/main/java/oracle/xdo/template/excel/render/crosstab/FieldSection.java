/*
 * Holds one field section of a crosstab: its axis, set from the Axis attribute without checking it
 * against the HEADING_AXIS values, and the one Field currently being parsed.
 */
package oracle.xdo.template.excel.render.crosstab;

public class FieldSection
{
  public static final String HEADING_AXIS_PAGE = "page";
  public static final String HEADING_AXIS_COLUMN = "column";
  public static final String HEADING_AXIS_ROW = "row";
  public static final String HEADING_AXIS_HIDDEN = "hidden";


  private String              mAxis;
  private Field             mField;

  public void setAxis(String axis)
  {
    mAxis = axis;
  }

  public String getAxis()
  {
    return mAxis;
  }

  public void setField(Field field)
  {
    mField = field;
  }

  public Field getField()
  {
    return mField;
  }

}
