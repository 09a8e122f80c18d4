/*
 * Writes the RTF row definition for one table row: \trowd, then row alignment, direction, header
 * and keep flags, height and padding, then for each cell its merge, alignment, orientation,
 * shading and border controls, each closed by a \cellx right edge. It extends Render, whose print,
 * println and twips helpers write to the stream set in the constructor. Colors are resolved
 * through the ParagraphRender's ColorTable. printTableDef takes everything from the RTFFRow: its
 * table and row attributes and its cells, which must be RTFFCell instances.
 */
package oracle.xdo.flowgenerator.rtf.table;

import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.rtf.ColorTable;
import oracle.xdo.flowgenerator.rtf.FontTable;
import oracle.xdo.flowgenerator.rtf.ParagraphRender;
import oracle.xdo.flowgenerator.rtf.Render;

/**
 * The class to spit out RTF table definition. 
 * 
 */
public class TableRender extends Render
{
  public final static String  RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/rtf/table/TableRender.java /main/11 2017/01/12 23:14:11 sacjha Exp $";

  private ParagraphRender mParaRender;
  private FontTable mFontTable;
  private ColorTable mColorTable;

  /**
   * Fills the inherited mOut and mLocale fields that Render's helpers use, and takes the font and
   * color tables from paraRender.
   */
  public TableRender(ParagraphRender paraRender, 
                     TmpOutputStream out, String locale)
  {
    mOut = out;
    mParaRender = paraRender;
    mFontTable = paraRender.getFontTable();
    mColorTable = paraRender.getColorTable();
    mLocale = locale;
  }
  
  /**
   * Prints definition of a row. 
   * This method calculates real column widths, considering 
   * cell spans and adjusting zero column widths.
   */ 
  public void printTableDef(RTFFRow row)
  {
    TableAttribute ta = row.getTableAttribute();
    RowAttribute ra = row.getRowAttribute();
    Vector colWidths = ta.getColumnWidths();
    float curx = 0;
    int pos = 0;

    Vector cells = row.getCells();
    // An empty width list gets a single 72 entry appended to the vector from getColumnWidths, so
    // the last-element fallback below always has a value to read.
    if( colWidths.size() == 0 )
    {
      Logger.log("No table column width specified.", 
                 5);

      // 1 inch default
      colWidths.addElement(new Float(72));  
    }
        
    println("\\trowd");

    // Values 1 and 3 both emit the right-justified \trqr, 2 emits the centred \trqc, and any other
    // value writes nothing, leaving RTF's default.
    switch( ta.getAlignment() )
    {
    case 1:
    case 3:
      println("\\trqr");
      break;
    case 2:
      println("\\trqc");
      break;
    default:
      break;
    }

    // RTL row
    if (isBidiLocale())
    {
      println("\\rtlrow");
    }

    if( ra != null && ra.getIsHeader() )
    {
      println("\\trhdr");
    }

    if( ra != null && ra.getKeepTogether())
    {
      println("\\trkeep");
    }

    // check if vertical text is in the row
    boolean hasVerticaltext = false;
    for (int i = 0; i < cells.size(); i++)
    {

      RTFFCell cell = (RTFFCell)(cells.elementAt(i));
      CellAttribute ca = cell.getCellAttribute();

      if (ca.getTextOrientation() != 0)
      {
        hasVerticaltext = true;
        break;
      }
    }

    // Min row height( \trrh )  is honored only when 
    // vertical text is in a row. 
    if (ra != null)
    {
      float maxRowHeight = ra.getMaxRowHeight();
      float rowHeight = ra.getRowHeight();

      // MaxRowHeight supercedes RowHeight. 
      if (maxRowHeight > RowAttribute.ROW_HEIGHT_NOT_DEFINED && rowHeight >= maxRowHeight)
      {
        println("\\trrh-" + twips(maxRowHeight));
      }
      else
      {
        if (hasVerticaltext)
        {
          if (rowHeight != RowAttribute.ROW_HEIGHT_NOT_DEFINED)
          {
            println("\\trrh" + twips(rowHeight));
          }
        }
      }
    }

    // row margin
    float leftMargin = ta.getStartMargin();

    // Every \cellx below is an absolute right edge, so a non-zero start margin also becomes the
    // starting point of the running edge curx.
    if (leftMargin != 0)
    {
      println("\\trleft" + twips(leftMargin));

      // Next cell's \cellx position must take this
      // margin into account. So set curx to this leftMargin. 
      curx = leftMargin;
    }

    // row padding.
    if (cells != null && cells.size() > 0)
    {
      // RTF padding is row-wide, so only the first cell's padding is written; each side needs its
      // \trpaddf*3 unit flag, and zero or negative padding writes nothing.
      RTFFCell firstCell = (RTFFCell)(cells.elementAt(0));
      if (firstCell != null)
      {
        CellAttribute ca = firstCell.getCellAttribute();

        float padt = ca.getTopPadding();
        float padb = ca.getBottomPadding();
        float pads = ca.getStartPadding();
        float pade = ca.getEndPadding();

        if (padt > 0) {
          // 3: the unit of trpaddt is twips. 
          println("\\trpaddt" + twips(padt) + "\\trpaddft3");
        }
        if (padb > 0)
        {
          // 3: the unit of trpaddb is twips. 
          println("\\trpaddb" + twips(padb) + "\\trpaddfb3");
        }
        if (pads > 0)
        {
          println("\\trpaddl" + twips(pads) + "\\trpaddfl3");
        }
        if (pade > 0)
        {
          println("\\trpaddr" + twips(pade) + "\\trpaddfr3");
        }
      }
    }


    // spit out cell definitions
    for (int i = 0; i < cells.size(); i++)
    {
      RTFFCell cell = (RTFFCell)(cells.elementAt(i));
      CellAttribute ca = cell.getCellAttribute();

      // Status 1 writes \clvmgf, the first cell of a vertical merge, and 2 writes \clvmrg, a cell
      // merged into the one above; other values write neither.
      int rsstat = cell.getRowSpanStatus();

      if (rsstat == 1)
      {
        print("\\clvmgf");
      }
      else if (rsstat == 2)
      {
        print("\\clvmrg");
      }
      
      // vertical alignment
      int valign = ca.getVerticalAlignment();
      switch(valign)
      {
        case 1:
          print("\\clvertalc");
          break;
        case 2:
          print("\\clvertalb");
          break;
        default:
          break;
      }

      // cell text orientation
      int textOrientation = ca.getTextOrientation();

      switch (textOrientation)
      {
        // vertical rotated 90 degrees clockwise
        case 1:
          print("\\cltxtbrl");
          break;
        // vertical rotated 90 degrees counterclockwise
        case 2:
          print("\\cltxbtlr");
          break;
        default:
          break;
      }

      // background color 
      int bgcolor = mColorTable.getColorNo(ca.getBackGroundColor());
    
      print("\\clcbpat" + bgcolor);

      // borders
      
      String topBorderString = 
        getBorderString(ca.getTopBorderType(), ca.getTopBorderWidth());
      String bottomBorderString = 
        getBorderString(ca.getBottomBorderType(), ca.getBottomBorderWidth());
      String startBorderString = 
        getBorderString(ca.getStartBorderType(), ca.getStartBorderWidth());
      String endBorderString = 
        getBorderString(ca.getEndBorderType(), ca.getEndBorderWidth());

      // A null border string writes no control for that side; a written border is followed by its
      // \brdrcf color, which RTF applies to the border just before it.
      if (topBorderString != null)
      {
        print("\\clbrdrt" + topBorderString);
        print("\\brdrcf" + mColorTable.getColorNo(ca.getTopBorderColor()));
      }

      if (bottomBorderString != null)
      {
        print("\\clbrdrb" + bottomBorderString);
        print("\\brdrcf" + mColorTable.getColorNo(ca.getBottomBorderColor()));
      }

      if (startBorderString != null)
      {
        print("\\clbrdrl" + startBorderString);
        print("\\brdrcf" + mColorTable.getColorNo(ca.getStartBorderColor()));
      }

      if (endBorderString != null)
      {
        print("\\clbrdrr" + endBorderString);
        print("\\brdrcf" + mColorTable.getColorNo(ca.getEndBorderColor()));
      }

      println("");

      // pos walks the column widths across all cells, so a cell spanning n columns adds n widths
      // to curx; past the list the last width is reused and a zero width becomes 100. E.g. widths
      // [100, 0, 50] with cells spanning 2 then 1 give edges 200 and 250.
      for( int j=0; j<ca.getColSpan(); j++)
      {
        Float colw;
        if( pos < colWidths.size())
        {
          colw = (Float)(colWidths.elementAt(pos));
        }
        else
        {
          Logger.log("Less column widths for a table.", 
                     1);
          colw = (Float)(colWidths.elementAt(colWidths.size() - 1));
        }
        
        float w = colw.floatValue();
        if( w == 0 )
        {
          Logger.log("Column width is 0.", 
                     5);
          w = 100;
        }
        curx += w;
        pos ++;
      }
      
      // Right edges below 13 are raised to 13, the RTF minimum, so a tiny first column still gets
      // a usable \cellx.
      int cellx = twips(curx);

      // "Minimum space between cells is 13 twips." from the spec. 
      if (cellx < 13)
      {
        cellx = 13;
      }

      println("\\cellx" + cellx);
    }
  }

}
