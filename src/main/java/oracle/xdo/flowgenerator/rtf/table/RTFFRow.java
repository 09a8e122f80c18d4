/*
 * Builds one RTF table row: startCell creates each RTFFCell and pushes it on the object stack, and
 * endRow writes the row definition and terminator, pops the row and hands it to the table as the
 * previous row. Blank continuation cells for row-spanning cells above are added before each new
 * cell and again at the row's end. A top-level row needs its definition before its cells, so it is
 * inserted at an output mark taken in the constructor; a nested row writes it after its cells.
 */
package oracle.xdo.flowgenerator.rtf.table;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.rtf.RTFObjectStack;

public class RTFFRow implements FlowGenerator
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/rtf/table/RTFFRow.java /main/6 2009/10/15 15:41:24 devuser3 Exp $";

  private TmpOutputStream mTmpOut;
  private RTFObjectStack mStack;
  private RTFFTable mTable;
  private RTFFRow mPrevRow;
  /**
   * Output position recorded only for top-level rows; endRow inserts the row definition there,
   * ahead of the cell text already written.
   */
  private int mMark;
  Vector mCells = new Vector();
  /**
   * Column position after the last added cell, the sum of the column spans added so far.
   */
  private int mNextPos = 0;
  private TableAttribute mTableAtt;
  private RowAttribute mRowAtt;
  private int mNestLevel;

  public RTFFRow(RowAttribute ra, RTFFTable table, TmpOutputStream tmpOut, RTFObjectStack s)
  {
    mRowAtt = ra;
    mTable = table;
    mTableAtt = table.getTableAttribute();
    mTmpOut = tmpOut;
    mStack = s;
    mNextPos = 0;
    mPrevRow = table.getPreviousRow();
    mNestLevel = s.getNestLevel();
    if(mNestLevel == 1)
      mMark = tmpOut.mark();
  }

  public TableAttribute getTableAttribute()
  {
    return mTableAtt;
  }

  public RowAttribute getRowAttribute()
  {
    return mRowAtt;
  }

  public void addParagraph(Paragraph para)
  {
    Logger.log("Table structure is not correct. Cannot add a paragraph to a row.", 5);
  }
  
  public void addList(List list)
  {
    Logger.log("Table structure is not correct. Cannot add a list to a row.", 5);
  }
  
  public void startTable(TableAttribute ta)
  {  
    Logger.log("Table structure is not correct. Cannot start a table in a row.", 5);
  }

  public void endTable()
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);
  }
  
  public void startRow()
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);
  }

  public void startRow(RowAttribute ra)
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);
  }
  
  public void endRow()
  {
    TableRender tableRen = mStack.getTableRender();
    // Fills the trailing positions still covered by spanning cells from above before the
    // definition is printed, so that the definition includes them.
    insertRowSpanCells();

    if(mNestLevel == 1)
    {
      // Writes the definition at the mark taken in the constructor, before this row's cells, then
      // repeats it after them ahead of \row.
      mTmpOut.startInsert(mMark);
      tableRen.printTableDef(this);
      mTmpOut.endInsert();

      //Repeat the row definition at the end of the row
      tableRen.printTableDef(this);

      mTmpOut.println("\\row");
    }
    else
    {
      //Nested table
      mTmpOut.println("{\\*\\nesttableprops ");
      // The definition goes after the cells inside the nesttableprops group opened just above,
      // followed by \nestrow and a \nonesttables paragraph.
      tableRen.printTableDef(this);
      mTmpOut.println("\\nestrow}{\\nonesttables\\par}");
    }
    mStack.pop();
    // This row becomes the previous row for the next one, so its spanning cells, including
    // continuations, carry on downward.
    mTable.preservePreviousRow(this);
    mPrevRow = null;
  }

  public void startCell(CellAttribute ca)
  {
    RTFFCell c;
    // Continuation cells for spans from the row above go in first, so the new cell lands at the
    // next free column.
    insertRowSpanCells();
    c = new RTFFCell(ca, mTmpOut, mStack);
    addCell(c);
    mStack.push(c);
  }
  
  public void endCell()
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);
  }

  public void open(String filepath) throws IOException
  {
  }
  
  public void open(OutputStream out)
  {
  }
  
  public void close()
  {
  }
  
  public void newPage(PageInfo info)
  {
  }
  
  public void newPage()
  {
  }
  
  public void setLocale(String locale)
  {
  }
  
  public void setProperties(Properties props)
  {
  }

  public void setDocumentTitle(String title)
  {
  }

  public void setInitialPageNumber(int pageNum)
  {
  }
  
  public void setDefaultTabWidth(float defaultTabWidth)
  {
  }
  
  public void setListStyles(ListStyleManager listStyleManager)
  {
  }
  
  public ListStyleManager getListStyles()
  {
    return null;
  }
  
  public Font getFont(String family, int style, float size, int color)
  {
    return null;
  }
  
  public Font getFont(String family, int style, float size, int color, int bgcolor)
  {
    return null;
  }

  public void startHeader()
  {
  }
  
  public void startHeader(int type)
  {
  }
  
  public void endHeader()
  {
  }
  
  public void clearHeader()
  {
  }
  
  public void startFooter()
  {
  }
  
  public void startFooter(int type)
  {
  }
  
  public void endFooter()
  {
  }
  
  public void clearFooter()
  {
  }

  public void startHtmlDiv(String id, Properties attributes)
  {
  }

  public void endHtmlDiv()
  {
  }

  public void addCell(RTFFCell cell)
  {
    mCells.addElement(cell);
    mNextPos += cell.getColSpan();
  }

  public Vector getCells()
  {
    return mCells;
  }

  public int getNextPos()
  {
    return mNextPos;
  }

  /**
   * Walks the cells summing column spans until pos falls inside one: with spans 2 and 1, positions
   * 0 and 1 give the first cell, 2 gives the second and 3 gives null.
   */
  public RTFFCell getCellByPosition(int pos)
  {
    RTFFCell c;
    int curPos = 0;
    int colSpan;
    for(int i=0; i < mCells.size(); i++)
    {
      c = (RTFFCell) mCells.elementAt(i);
      colSpan = c.getColSpan();
      if(pos >= curPos && pos < curPos + colSpan)
        return c;
      curPos += colSpan;
    }
    return null;
  }

  private void renderBlankCell(RTFFCell dummy)
  {
    // The copy shares the original cell's last font, so the blank cell is formatted like the cell
    // it continues; with no text attributes no group is written.
    String textAttr = mStack.getParagraphRender().getTextAttr(dummy.getCurFont());
    if(mNestLevel == 1)
    {
      if(!textAttr.equals(""))
        mTmpOut.println("\\pard\\intbl {" + textAttr + "\\cell}");
      else
        mTmpOut.println("\\pard\\intbl\\cell");
    }
    else
    {
      if(!textAttr.equals(""))
        mTmpOut.println("\\pard\\intbl\\itap" + mNestLevel + " {" + textAttr + "\\nestcell}");
      else
        mTmpOut.println("\\pard\\intbl\\itap" + mNestLevel + "\\nestcell");
    }
  }

  private void insertRowSpanCells()
  {
    RTFFCell c;
    RTFFCell dummy;
    
    if(mPrevRow == null)
      return;

    // Each step looks up the previous row's cell at mNextPos, which addCell advances, and stops at
    // the first position that has no cell or whose cell spans only one row.
    for(int i=mNextPos; i < mPrevRow.getNextPos(); i++)
    {
      c = mPrevRow.getCellByPosition(mNextPos);
      if(c == null)
        break;
      else if(c.getRowSpan() > 1)
      {
        // The copy has one less row span and is marked as a continuation: a cell spanning 3 rows
        // gives a copy spanning 2, which gives a copy spanning 1 in the next row, and nothing
        // below that.
        dummy = (RTFFCell) c.clone();
        dummy.setRowSpan(c.getRowSpan() - 1);
        dummy.setRowSpanStatus(RTFFCell.RS_CONT);
        addCell(dummy);
        renderBlankCell(dummy);
      }
      else
        break;
    }
  }

  public Vector getErrors()
  {
    return new Vector();
  }
}
