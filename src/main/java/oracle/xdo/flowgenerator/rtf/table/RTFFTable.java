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
import oracle.xdo.flowgenerator.rtf.ParagraphRender;
import oracle.xdo.flowgenerator.rtf.RTFObjectStack;

/**
 * RTF Flow Generator Table class.
 * Writes the RTF output of a table.
 */
public class RTFFTable implements FlowGenerator
{
  public final static String RCS_ID = "$Header$";

  private TableAttribute mAtt;
  private TmpOutputStream mTmpOut;
  private RTFObjectStack mStack;
  private RTFFRow mPreviousRow = null;

  public RTFFTable(TableAttribute ta, 
                   TmpOutputStream tmpOut, 
                   RTFObjectStack s)
  {
    mAtt = ta;
    mTmpOut = tmpOut;
    mStack = s;

    // Leading space is emitted as a margin paragraph at the current nest level, then closed with
    // \par, so it lands before the table's first \trowd.
    float spaceBefore = ta.getSpaceBefore();
    if (spaceBefore > 0)
    {
      ParagraphRender paraRen = mStack.getParagraphRender();
      paraRen.renderMarginParagraph(spaceBefore, mStack.getNestLevel());
      mTmpOut.println("\\par");
    }

  }

  /**
   * A table accepts only rows. Content, nested tables and cell calls that reach this object mean
   * the start/end calls are unbalanced, so they are logged and dropped.
   */
  public void addParagraph(Paragraph para)
  {
    // ignored. 
    Logger.log("Table structure is not correct. " +
               "Cannot add a paragraph to a table.",
               5);
  }

  public void addList(List list)
  {
    // ignored. 
    Logger.log("Table structure is not correct. " +
               "Cannot add a list to a table.",
               5);
  }

  public void startTable(TableAttribute ta)
  {
    // ignored. 
    Logger.log("Table structure is not correct. " +
               "Cannot start a table in a table.",
               5);
  }
 
  public void endTable()
  {
    // Trailing space is rendered one nest level up, because this table's own level is popped only
    // at the end of this method.
    float spaceAfter = mAtt.getSpaceAfter();
    if (spaceAfter > 0)
    {
      int nestLevel = mStack.getNestLevel();

      ParagraphRender paraRender = mStack.getParagraphRender();
      paraRender.renderMarginParagraph(spaceAfter, nestLevel - 1);

      // Only a top-level table gets a closing \par after the margin paragraph; nested tables leave
      // the paragraph open for the enclosing cell.
      if (nestLevel == 1)
      {
        mTmpOut.println("\\par");
      }
    }
    // Popping is done last so the getNestLevel call above still sees this table on the stack.
    mStack.pop();
  }

  public void startRow()
  {
    startRow(null);
  }

  public void startRow(RowAttribute ra)
  {
    // Each row is pushed onto the shared stack; row-level calls then go to the row rather than
    // this table, which is why endRow here only logs.
    mStack.push(new RTFFRow(ra, this, mTmpOut, mStack));
  }

  public void endRow()
  {
    // ignored. 
    Logger.log("Table structure is not correct. " +
               "start/end table does not match.",
               5);
  }

  public void startCell(CellAttribute ca)
  {
    // ignored. 
    Logger.log("Table structure is not correct. " +
               "Cannot start a cell in a table.",
               5);
  }

  public void endCell()
  {
    // ignored. 
    Logger.log("Table structure is not correct. " +
               "start/end table does not match.",
               5);
  }
  
  // following are also not implemented.
  public void open(String filepath) throws IOException
  {
    // no implementation
  }

  public void open(OutputStream out)
  {
    // no implementation
  }

  public void close()
  {
    // no implementation
  }

  public void newPage(PageInfo info)
  {
    // no implementation
  }

  public void newPage()
  {
    // no implementation
  }

  public void setLocale(String locale)
  {
    // no implementation
  }

  public void setProperties(Properties props)
  {
    // no implementation
  }

  public void setDocumentTitle(String title)
  {
    // no implementation
  }

  public void setInitialPageNumber(int pageNum)
  {
    // no implementation
  }

  public void setDefaultTabWidth(float defaultTabWidth)
  {
    // no implementation
  }

  public void setListStyles(ListStyleManager listStyleManager)
  {
    // no implementation
  }

  public ListStyleManager getListStyles()
  {
    // no implementation
    return null;
  }

  public Font getFont(String family, int style, float size, int color)
  {
    // no implementation
    return null;
  }

  public Font getFont(String family, 
                      int style, 
                      float size, 
                      int color,
                      int bgcolor)
  {
    // no implementation
    return null;
  }

  public void startHeader()
  {
    // no implementation
  }
  
  // HEADER_ALL, HEADER_FIRST, HEADER_ODD, or HEADER_EVEN
  public void startHeader(int type)
  {
    // no implementation
  }
  
  public void endHeader()
  {
    // no implementation
  }

  public void clearHeader()
  {
    // no implementation
  }

  public void startFooter()
  {
    // no implementation
  }

  // HEADER_ALL, HEADER_FIRST, HEADER_ODD, or HEADER_EVEN
  public void startFooter(int type)
  {
    // no implementation    
  }
  
  public void endFooter()
  {
    // no implementation
  }

  public void clearFooter()
  {
    // no implementation    
  }

  public void startHtmlDiv(String id, Properties attributes)
  {
    // no implementation    
  }

  public void endHtmlDiv()
  {
    // no implementation    
  }
  
  // helper operation to get the table attribute
  public TableAttribute getTableAttribute()
  {
    return mAtt;
  }

  // helper operation to keep the previous row,
  // so that vertical alignment can be correctly printed out. 
  public void preservePreviousRow(RTFFRow row)
  {
    mPreviousRow = row;
  }

  public RTFFRow getPreviousRow()
  {
    return mPreviousRow;
  }

  // no error
  public Vector getErrors()
  {
    // A fresh empty Vector is returned on each call, so callers may modify it without affecting
    // later calls.
    return new Vector();
  }

}
