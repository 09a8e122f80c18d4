/*
 * Holds one element of a crosstab field: its index, position, text value, level, span, slice
 * index, expansion flag and annotation.
 */
package oracle.xdo.template.excel.render.crosstab;

public class FieldElement
{
  /**
   * Index, position and span default to 0 when the data omits them.
   */
  private int               mIndex;
  private int               mPosition;
  private String            mValue;
  /**
   * Level, slice index and expansion flag start at -1 and keep that value when the matching child
   * element is absent, since FieldElementHandler sets them only from element text.
   */
  private int               mLevel          = -1;
  private int               mSpan;
  private int               mSliceIndex     = -1;
  private int               mIsExpanded     = -1;
  /**
   * Null unless an Annotation element is present.
   */
  private String            mAnnotation     = null;

  public void setIndex(int index)
  {
    mIndex = index;
  }

  public int getIndex()
  {
    return mIndex;
  }

  public void setPosition(int position)
  {
    mPosition = position;
  }

  public int getPosition()
  {
    return mPosition;
  }

  public void setValue(String value)
  {
    mValue = value;
  }

  public String getValue()
  {
    return mValue;
  }

  public void setLevel(int level)
  {
    mLevel = level;
  }

  public int getLevel()
  {
    return mLevel;
  }

  public void setSpan(int span)
  {
    mSpan = span;
  }

  public int getSpan()
  {
    return mSpan;
  }

  public void setSliceIndex(int sliceIndex)
  {
    mSliceIndex = sliceIndex;
  }

  public int getSliceIndex()
  {
    return mSliceIndex;
  }

  public void setIsExpanded(int isExpanded)
  {
    mIsExpanded = isExpanded;
  }

  public int getIsExpanded()
  {
    return mIsExpanded;
  }

  public void setAnnotation(String annotation)
  {
    mAnnotation = annotation;
  }

  public String getAnnotation()
  {
    return mAnnotation;
  }

}
