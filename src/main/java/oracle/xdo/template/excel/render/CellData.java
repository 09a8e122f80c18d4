/*
 * Mutable holder for one Cell element read from the data stream. Handlers fill in its attributes,
 * text value, link, skip row and override styles, and BookDataWriter receives it when the cell
 * ends. It also refers back to the group and the crosstab it belongs to.
 */
package oracle.xdo.template.excel.render;

import java.util.Hashtable;

import oracle.xdo.template.excel.render.crosstab.CrosstabData;

public class CellData{
  /**
   * Stays -1 until an Index attribute is read.
   */
  private int mIndex = -1;
  private String mCopy = null;
  private String mId = null;
  private String mField = null;
  private String mStyle = null;
  /**
   * 0 means no row mark; CellHandler stores only positive values.
   */
  private int mRowMark= 0;
  private String mValue = null;
  private LinkData mCurrentLink = null;
  private SkipRowData mCurrentSkipRow = null;
  /**
   * Starts as null, so setOverrideStyles must supply a table before addOverrideStyle is used.
   */
  private Hashtable mOverrideStyles = null;
  private GroupData mCurGroup = null;
  private CrosstabData mCurCrosstab = null;
  


  public CellData(){}

  public void setIndex(int index){
    mIndex = index;
  }

  public int getIndex(){
    return mIndex;
  }

  public void setCopy(String copy){
    mCopy = copy;
  }

  public String getId(){
    return mId;
  }

  public void setId(String id){
    mId = id;
  }

  public String getCopy(){
    return mCopy;
  }

  public void setField(String field){
    mField = field;
  }

  public String getField(){
    return mField;
  }

  public void setStyle(String style){
    mStyle = style;
  }

  public String getStyle(){
    return mStyle;
  }
  
  
  public void setRowMark(int rowMark){
    mRowMark = rowMark;
  }
  
  public int getRowMark(){
    return mRowMark;
  }
  
  
  public void setCurrentLink(LinkData link){
    mCurrentLink = link;
  }

  public LinkData getCurrentLink(){
    return mCurrentLink;
  }

  public void setCurrentSkipRow(SkipRowData skipRow){
    mCurrentSkipRow = skipRow;
  }

  public SkipRowData getCurrentSkipRow(){
    return mCurrentSkipRow;
  }
  
  public void setOverrideStyles(Hashtable styles){
    mOverrideStyles = styles;
  }
  
  public Hashtable getOverrideStyles(){
    return mOverrideStyles;
  }
  
  /**
   * Null values are ignored, while a null name makes Hashtable throw NullPointerException.
   */
  public void addOverrideStyle(String name, String value){
    if(value == null)
      return;
    mOverrideStyles.put(name, value);
  }

  public void setValue(String value){
    mValue = value;
  }

  public String getValue(){
    return mValue;
  }

  public void setCurGroup(GroupData curGroup){
    mCurGroup = curGroup;
  }

  public GroupData getCurGroup(){
    return mCurGroup; 
  }
  
  public void setCurrentCrosstab(CrosstabData crosstabData){
        mCurCrosstab = crosstabData;        
  }
  
  public CrosstabData getCurrentCrosstab(){
    return mCurCrosstab;
  }
}
