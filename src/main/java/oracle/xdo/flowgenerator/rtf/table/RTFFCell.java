/*
 * Collects the content of one RTF table cell. Paragraphs, lists and nested tables go straight to
 * the shared output through the renderers held by the object stack, and endCell closes the cell
 * and pops it off the stack. The cell remembers what kind of content came last, because a
 * paragraph's mark is written only when more content follows, and otherwise the cell-end command
 * closes it. Row and table calls are logged as structure errors, and the document-level calls do
 * nothing.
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

public class RTFFCell implements FlowGenerator, Cloneable
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/rtf/table/RTFFCell.java /main/13 2012/07/02 14:54:07 devuser2 Exp $";

  private TmpOutputStream mTmpOut;
  private RTFObjectStack mStack;
  private CellAttribute mAtt;
  /**
   * Nest level read from the stack when the cell is created, with 1 for a top-level table; it
   * chooses between \cell and \nestcell and gives the \itap value.
   */
  private int mNestLevel;
  //If the cell is row-spanning, the status
  public static final int RS_NORMAL = 0;
  public static final int RS_FIRST = 1;
  public static final int RS_CONT = 2;
  /**
   * RS_FIRST for a cell spanning several rows, RS_CONT for the blank copies a row inserts under
   * such a cell, RS_NORMAL otherwise.
   */
  private int mRowSpanStatus; 
  private static final int LC_NO_CONTENT = 0;
  private static final int LC_PARA = 1;
  private static final int LC_TABLE = 2;
  private static final int LC_LIST = 3;

  /**
   * Kind of the latest content; it decides whether a held-back paragraph mark must be written and
   * whether endCell adds a blank paragraph.
   */
  private int mLastContent = LC_NO_CONTENT;
  private boolean mIsBlank = true;
  /**
   * Font current at the end of the last paragraph, used to format the cell-end command; it stays
   * null until a paragraph is added.
   */
  private Font mCurFont = null;

  public RTFFCell(CellAttribute ca, TmpOutputStream tmpOut, RTFObjectStack s)
  {
    mAtt = ca;
    mTmpOut = tmpOut;
    mStack = s;
    mNestLevel = s.getNestLevel();
    if(ca.getRowSpan() > 1)
      mRowSpanStatus = RS_FIRST;
    else
      mRowSpanStatus = RS_NORMAL;
  }

  public void addParagraph(Paragraph para)
  {
    // The previous paragraph's mark was held back and is written now, because more content follows
    // it in this cell.
    if(mLastContent == LC_PARA)
    {
      //Need to add a paragraph mark for the previous paragraph.
      mStack.getParagraphRender().printPar(mCurFont);
    }
      
    mStack.getParagraphRender().render(para, mNestLevel, mAtt);
    mCurFont = para.getCurrentFont();
    mLastContent = LC_PARA;

    //A blank paragraph leaves the cell blank.
    if(!para.isBlank())
      mIsBlank = false;
  }
  
  public void addList(List list)
  {
    if(mLastContent == LC_PARA)
    {
      //Need to add a paragraph mark for the previous paragraph.
      mStack.getParagraphRender().printPar(mCurFont);
    }
    
    mStack.getListRender().render(list, mNestLevel);
    mLastContent = LC_LIST;
    mIsBlank = false;
  }

  public void startTable(TableAttribute ta)
  {  
    if(mLastContent == LC_PARA)
    {
      //Need to add a paragraph mark for the previous paragraph.
      mStack.getParagraphRender().printPar(mCurFont);
    }

    // Pushing the table raises the stack's nest level, so rows and cells created inside it get the
    // next deeper level.
    RTFFTable table = new RTFFTable(ta, mTmpOut, mStack);
    mStack.push(table);
    
    // With space after the table, the cell is treated as ending in a paragraph: endCell writes
    // only the cell command, and a following paragraph first gets a paragraph mark.
    if(ta.getSpaceAfter() > 0)
      mLastContent = LC_PARA;
    else 
      mLastContent = LC_TABLE;
      
    mIsBlank = false;
  }

  public void endTable()
  {
    Logger.log("Table structure is not correct. start/end table does not match.", 5);
  }
  
  public void startRow()
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }

  public void startRow(RowAttribute ra)
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }
  
  public void endRow()
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }

  public void startCell(CellAttribute ca) 
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }
  
  //Output the \cell(s) command at the end of the current cell.
  public void endCell()
  {
    String endCmd = "";
    // After a paragraph the cell command alone closes the cell. Otherwise a blank in-table
    // paragraph comes first, with \itap when nested, so level 2 writes "\pard\intbl\itap2" and
    // then "\nestcell".
    switch(mLastContent)
    {
      case LC_PARA : 
          if(mNestLevel == 1)
            endCmd = "\\cell";
          else
            endCmd = "\\nestcell";
          break;
      case LC_NO_CONTENT:
      case LC_TABLE:
      case LC_LIST:
          if(mNestLevel == 1)
          {
            //Add a blank paragraph for the table structure
            mTmpOut.print("\\pard\\intbl");
            endCmd = "\\cell";
          }
          else 
          {
            //This is the end of a nested table cell.
            //Write a blank paragraph for the table structure
            mTmpOut.print("\\pard\\intbl\\itap" + mNestLevel);
            endCmd = "\\nestcell";
          }
          break;
    }
    // When a font is known, the command is wrapped in a group with that font's text attributes, so
    // the cell mark is formatted like the last text.
    if(mCurFont != null)
    {
      mTmpOut.print("{" + mStack.getParagraphRender().getTextAttr(mCurFont));
      mTmpOut.print(endCmd);
      mTmpOut.print("}");
    }
    else
      mTmpOut.print(endCmd);
    mTmpOut.println("");
    // Removes this cell from the top of the stack, where the row's startCell pushed it.
    mStack.pop();
  }

  protected Font getCurFont()
  {
    return mCurFont;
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

  public CellAttribute getCellAttribute()
  {
    return mAtt;
  }

  public void setCellAttribute(CellAttribute ca)
  {
    mAtt = ca;
  }

  public void setRowSpanStatus(int stat)
  {
    mRowSpanStatus = stat;
  }

  public int getRowSpanStatus()
  {
    return mRowSpanStatus;
  }
  
  public int getRowSpan()
  {
    return mAtt.getRowSpan();
  }

  public void setRowSpan(int rs)
  {
    mAtt.setRowSpan(rs);
  }

  public int getColSpan()
  {
    return mAtt.getColSpan();
  }
  
  public Vector getErrors()
  {
    return new Vector();
  }

  public Object clone()
  {
    try
    {
      // Fields are copied shallowly, but the cell attribute is cloned, so changing the copy's row
      // span leaves the original cell's attribute untouched.
      RTFFCell c = (RTFFCell) super.clone();
      c.setCellAttribute((CellAttribute)mAtt.clone());
      return c;
    }
    catch(CloneNotSupportedException e)
    {
      throw new InternalError(e.getMessage());
    }
  }
}
