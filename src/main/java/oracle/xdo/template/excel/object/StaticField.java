/*
 * Represents a template cell with fixed content as a leaf in the group tree. It records the cell's
 * row and column, its type and its value, and generateXSLT writes a Cell element that points back
 * to the template cell to copy. The parent group is assigned from outside and read by subclasses
 * such as SimpleField.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;

import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.Formula;

public class StaticField implements ITreeNode {

  /**
   * Cell type code: 0 numeric, 1 string, 2 formula and 4 boolean, as set by the setCellValue
   * overloads; 3 is the starting value, which the range constructor keeps.
   */
  private int               mType;
  /**
   * Zero-based {row, column}; getPosition returns this array itself, so callers see and can change
   * the same values.
   */
  private int[]             mPosition;
  private Group             mParentGroup;
  private CellValue         mCellValue;
  private String            mTransUnitId;

  public StaticField(Cell cell, int rowNo, int colNo) {
    mParentGroup = null;
    mType        = 3;
    mTransUnitId = null;

    mCellValue  = new CellValue();

    mPosition = new int[2];
    mPosition[0] = rowNo;
    mPosition[1] = colNo;

    // The type comes from the cell first; only the four handled codes also store a value, and any
    // other code keeps its type with no value.
    int cellType = cell.getType();
    setType(cellType);

    switch(cellType) {
      case 0: setCellValue( cell.getNumericValue() ); break;
      case 1: setCellValue( cell.getStringValue() );  break;
      case 2: setCellValue( cell.getFormula() );      break;
      case 4: setCellValue( cell.getBooleanValue() ); break;
    }

    this.setColumnSpan( cell.getColumnSpan());
    this.setRowSpan( cell.getRowSpan());
  }

  /**
   * Takes the top-left cell of the range and sets no value or spans.
   */
  public StaticField( CellRange r ){
    mParentGroup = null;
    mType  = 3;
    mTransUnitId = null;

    mCellValue = new CellValue();

    mPosition  = new int[2];
    mPosition[0] = r.getFirstRowNo();
    mPosition[1] = r.getFirstColNo();
  }

  public int[] getPosition() {
    return mPosition;
  }

  /**
   * As a leaf node, it ignores both level and children.
   */
  public void setLevel(int level) {
  }

  public void setParentGroup(Group parent) {
    mParentGroup = parent;
  }

  public Group getParentGroup() {
    return mParentGroup;
  }

  public void addChild(ITreeNode child) {
  }

  public int getType() {
    return mType;
  }

  public void setType(int type) {
    mType = type;
  }

  private void setCellValue(boolean value) {
    setType(4);
    mCellValue.mBoolean = value;
  }

  private void setCellValue(Formula formula) {
    setType(2);
    mCellValue.mFormula = formula;
  }

  private void setCellValue(double value) {
    setType(0);
    mCellValue.mNumeric = value;
  }

  private void setCellValue(String value) {
    setType(1);
    mCellValue.mStr = value;
  }

  public CellValue getCellValue() {
    return mCellValue;
  }

  private void setColumnSpan( int columnSpan ){
    mCellValue.mColumnSpan = columnSpan;
  }

  private void setRowSpan( int rowSpan ){
    mCellValue.mRowSpan = rowSpan;
  }

  public void setTransUnitId( String id ){
    mTransUnitId = id;
  }


  // Cell Index="" Copy="" id="" rowMark=""
  public void generateXSLT( PrintWriter out, int rowMark ){
    StringBuffer buffer = new StringBuffer();

    // For example, position {0, 2} with no id or row mark gives <Cell Index="2"
    // Copy="R1C3"></Cell>.
    buffer.append("<Cell Index=\"");
    buffer.append( mPosition[1] );
    buffer.append("\" Copy=\"");


    buffer.append('R');
    buffer.append( mPosition[0] + 1 );
    buffer.append('C');
    buffer.append( mPosition[1] + 1 );
    // The id attribute appears only after setTransUnitId has given a non-null value.
    if( mTransUnitId != null ){
      buffer.append("\" id=\"");
      buffer.append( mTransUnitId );
    }

    // For repeating rows.
    if(rowMark > 0){
        buffer.append("\" rowMark=\"");
        buffer.append(rowMark);
    }
    buffer.append("\">");

    buffer.append("</Cell>");
    out.println( buffer );

    buffer = null;
  }
}
