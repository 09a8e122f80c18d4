/*
 * Holds one crosstab field as parsed: its index, initial value, name, label and the Vector of
 * FieldElement objects collected for it.
 */
package oracle.xdo.template.excel.render.crosstab;

import java.util.Vector;

public class Field
{

  private int             mIndex;
  /**
   * Stays -1 unless an InitValue attribute sets it.
   */
  private int             mInitValue = -1;
  private String          mFieldName;
  private String          mFieldLabel;
  /**
   * Null until the first field element is added; FieldElementHandler creates the Vector on demand.
   */
  private Vector          mFieldElements;

  public void setIndex(int index)
  {
    mIndex = index;
  }

  public int getIndex()
  {
    return mIndex;
  }

  public void setInitValue(int initValue)
  {
    mInitValue = initValue;
  }

  public int getInitValue()
  {
    return mInitValue;
  }

  public void setFieldName(String fieldName)
  {
    mFieldName = fieldName;
  }

  public String getFieldName()
  {
    return mFieldName;
  }

  public void setFieldLabel(String fieldLabel)
  {
    mFieldLabel = fieldLabel;
  }

  public String getFieldLabel()
  {
    return mFieldLabel;
  }

  public void setFieldElements(Vector fldElements)
  {
    mFieldElements = fldElements;
  }

  public Vector getFieldElements()
  {
    return mFieldElements;
  }

}
