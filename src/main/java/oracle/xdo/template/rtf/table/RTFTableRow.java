package oracle.xdo.template.rtf.table;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.FOTransformable;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.group.RTFStyleSheet;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parsed state of one RTF table row: row-level keywords set the fields here, while cell keywords
 * are routed to the cell being built until \cellx closes it. getTransformedFO writes this state
 * onto the FO cell, row and the enclosing fo:table.
 */
public final class RTFTableRow extends RTFProperty 
  implements FOTransformable, Cloneable
{
  // vertical alignment
  public static final int VALIGN_TOP = 1;
  public static final int VALIGN_BOTTOM = 2;
  // horizontal alignment
  public static final int HALIGN_LEFT = 0;
  public static final int HALIGN_CENTER = 1;
  public static final int HALIGN_RIGHT = 2;
  // direction of the cells
  public static final int DIRECTION_L2R = 0;
  public static final int DIRECTION_R2L = 1;  // \rtlrow

  /**
   * Row format tags kept in mRowType; only ROW_TYPE_OLD is tested, by isOldType. The no-argument
   * constructor uses ROW_TYPE_NEW.
   */
  public static final int ROW_TYPE_OLD = 1;
  public static final int ROW_TYPE_NEW = 2;

  // horizontal alignment of the row
  protected int     mHAlign;
  // The space to the right and left of every cell of the table row units are twips
  protected int     mTrgaph;
  // row is a header row
  protected boolean mTrhdr;
  // \trpaddl, \trpaddr, \trpaddt, \trpaddb
  //   left, right, top and bottom padding of every cell, twips
  protected int     mTrpaddl, mTrpaddr, mTrpaddt, mTrpaddb;
  // \trpaddfl, \trpaddfr, \trpaddft, \trpaddfb
  //   units of the paddings
  protected int     mTrpaddfl, mTrpaddfr, mTrpaddft, mTrpaddfb;
  // Last row of table
  protected boolean mLastrow;
  // The left position of the table in the target container in units of twips
  protected int     mTrleft;
  // The row height in units of twips.
  // If positive, the row height is a minimum
  // If negative, the row height is exact
  protected int mTrrh;
  // values taken from \trwWidth and \trftsWidth at the parse time
  protected int mTrwWidth;
  protected int mTrftsWidth;
  // Table borders for the current row.  
  protected Vector mBorders;
  /**
   * Cells in the order their \cellx keywords arrived; a cell is added only when \cellx closes it.
   */
  protected Vector mCells;
  // color table handed to the cells
  protected Vector mColors;
  protected Hashtable mStyleSheets;
  // current cells
  protected RTFTableCell   mCurrentCell = null;
  /**
   * Border that receives following brdr keywords; it stays set after a new trbrdr starts, so brdr
   * keywords always apply to the most recently opened row border.
   */
  protected RTFProperty    mCurrentBorder = null;
  // while we are not in a cell, keywords are applied to the table
  // row. But once we enter a cell, parsing is routed to the table cell.
  protected boolean mInCell;
  // paragraph properties of the row
  protected RTFProperty mParagraph = null;

  // nested row
  protected boolean mNestrow = false;

  // \irow
  protected int mIrow = -1;
  // \irowband
  protected int mIrowband = -1;
  // table look for the row
  protected boolean mTbllkhdrrows = false;
  protected boolean mTbllklastrow = false;
  protected boolean mTbllkhdrcols = false;
  protected boolean mTbllklastcol = false;
  protected boolean mTbllknorowband = false;
  protected boolean mTbllknocolband = false;

  /**
   * Table style number; -1 means none was given, which still yields the style id "ts-1" in
   * getTransformedFO.
   */
  protected int mTs = -1;
  protected int mDirection = DIRECTION_L2R;
  protected int mRowType = -1;

  public RTFTableRow()
  {
    this(ROW_TYPE_NEW);
  }
  
  public RTFTableRow(int type)
  {
    mRowType = type;
    mHAlign = HALIGN_LEFT;
    // Default cell gap of 72 twips, used unless \trgaph overrides it.
    mTrgaph = 72;
    // if these values are not given, we stick to 0 - xsl:fo defaults are 0pt.
    mTrpaddl = mTrpaddr = mTrpaddt = mTrpaddb = 0;
    // Padding unit defaults to 3 for all four sides even though the padding values default to 0.
    mTrpaddfl = mTrpaddfr = mTrpaddft = mTrpaddfb = 3;
    mLastrow = false;
    mTrleft = 0;
    mTrrh = 0;
    mBorders = new Vector(10);
    mCells = new Vector(4);
    mInCell = false;
    mTrhdr = false;
    mTrkeep = false;
  }

  /*---------------------------------------------------------------------
   * setter
   *--------------------------------------------------------------------*/
  
  // row alignment commands

  public final void setTrql()
  {
    mHAlign = HALIGN_LEFT;
  }

  public final void setTrqc()
  {
    mHAlign = HALIGN_CENTER;
  }

  public final void setTrqr()
  {
    mHAlign = HALIGN_RIGHT;
  }

  public final void setTrhdr()
  {
    mTrhdr = true;
  }
  
  public final void setTrgaph(int value)
  {
    mTrgaph = value;
  }
  
  public final void setTrpaddl(int value)
  {
    mTrpaddl = value;
  }

  public final void setTrpaddr(int value)
  {
    mTrpaddr = value;
  }

  public final void setTrpaddt(int value)
  {
    mTrpaddt = value;
  }

  public final void setTrpaddb(int value)
  {
    mTrpaddb = value;
  }

  public final void setTrpaddfl(int value)
  {
    mTrpaddfl = value;
  }

  public final void setTrpaddfr(int value)
  {
    mTrpaddfr = value;
  }

  public final void setTrpaddft(int value)
  {
    mTrpaddft = value;
  }

  public final void setTrpaddfb(int value)
  {
    mTrpaddfb = value;
  }

  // paragraph command
  public final void setParagraph(RTFProperty prop)
  {
    mParagraph = prop;
  }
  
  

  public final void setLastrow()
  {
    mLastrow = true;
  }
  
  public final void setTrleft(int value)
  {
    mTrleft = value;
  }

  public final void setTrrh(int value)
  {
    mTrrh = value;
  }

  public final void setNestrow()
  {
    mNestrow = true;
  }

  public final void setIrow(int value)
  {
    mIrow = value;
  }

  public final void setIrowband(int value)
  {
    mIrowband = value;
  }

  public final void setTs(int value)
  {
    mTs = value;
  }

  public final void setTbllkhdrrows()
  {
    mTbllkhdrrows = true;
  }
  
  public final void setTbllkhdrcols()
  {
    mTbllkhdrcols = true;
  }

  public final void setTbllklastrow()
  {
    mTbllklastrow = true;
  }

  public final void setTbllklastcol()
  {
    mTbllklastcol = true;
  }

  public final void setTbllknorowband()
  {
    mTbllknorowband = true;
  }

  public final void setTbllknocolband()
  {
    mTbllknocolband = true;
  }

  public final void setRtlrow()
  {
    mDirection = DIRECTION_R2L;
  }
  public final void setLtrrow()
  {
    mDirection = DIRECTION_L2R;
  }

  
  protected boolean mTrkeep;

  public final void setTrkeep()
  {
    mTrkeep = true;
  }

  public final void setColors(Vector colors)
  {
    mColors = colors;
  }

  public final void setStyleSheets(Hashtable styleSheets)
  {
    mStyleSheets = styleSheets;
  }

  public final void setTrwWidth(int value)
  {
    mTrwWidth = value;
  }

  public final void setTrftsWidth(int value)
  {
    mTrftsWidth = value;
  }


  public final void setRowType(int type)
  {
    mRowType = type;
  }
    


  /*---------------------------------------------------------------------
   * getter
   *--------------------------------------------------------------------*/
  
  public final boolean getTrhdr()
  {
    return mTrhdr;
  }

  
  public final int getTrgaph()
  {
    return mTrgaph;
  }
  
  public final int getTrpaddl()
  {
    return mTrpaddl;
  }

  public final int getTrpaddr()
  {
    return mTrpaddr;
  }

  public final int getTrpaddt()
  {
    return mTrpaddt;
  }

  public final int getTrpaddb()
  {
    return mTrpaddb;
  }

  public final int getTrpaddfl()
  {
    return mTrpaddfl;
  }

  public final int getTrpaddfr()
  {
    return mTrpaddfr;
  }

  public final int getTrpaddft()
  {
    return mTrpaddft;
  }

  public final int getTrpaddfb()
  {
    return mTrpaddfb;
  }
  
  public final int getTrleft()
  {
    return mTrleft;
  }

  public final int getTrrh()
  {
    return mTrrh;
  }
  
  public final Vector getBorders()
  {
    return mBorders;
  }

  public final Vector getCells()
  {
    return mCells;
  }

  public final RTFProperty getParagraph()
  {
    return mParagraph;
  }

  
  public final boolean getLastrow()
  {
    return mLastrow;
  }

  public final int getIrow()
  {
    return mIrow;
  }

  public final int getIrowband()
  {
    return mIrowband;
  }

  public final int getTs()
  {
    return mTs;
  }

  public final boolean getTbllkhdrrows()
  {
    return mTbllkhdrrows;
  }

  public final boolean getTbllkhdrcols()
  {
    return mTbllkhdrcols;
  }

  public final boolean getTbllklastrow()
  {
    return mTbllklastrow;
  }

  public final boolean getTbllklastcol()
  {
    return mTbllklastcol;
  }

  public final boolean getTbllknorowband()
  {
    return mTbllknorowband;
  }

  public final boolean getTbllknocolband()
  {
    return mTbllknocolband;
  }

  public final int getDirection()
  {
    return mDirection;
  }

  public final int getHAlign()
  {
    return mHAlign;
  }
  
  public final boolean getTrkeep()
  {
    return mTrkeep;
  }

  public final boolean isOldType()
  {
    return mRowType == ROW_TYPE_OLD;
  }

  public final int getTrwWidth()
  {
    return mTrwWidth;
  }

  public final int getTrftsWidth()
  {
    return mTrftsWidth;
  }
  /*---------------------------------------------------------------------
   * Utility functions to parse the RTF document
   *--------------------------------------------------------------------*/

  protected boolean parseDefaultKeyword(String keyword)
  {
    boolean rc = false;
    // Once a cell keyword has been seen, every later keyword goes to that cell, including trbrdr
    // and brdr, until \cellx resets mInCell.
    if(mInCell && mCurrentCell != null)
    {
      // the cell has more attributes
      mCurrentCell.parseKeyword(keyword);
    }
    else
    if(keyword.startsWith("trbrdr") && keyword.length() == 7)
    {
      // borders of the row
      mCurrentBorder = new RTFTableRowBorder();
      mBorders.addElement(mCurrentBorder);
      return mCurrentBorder.parseKeyword(keyword);
    }
    else
    if(keyword.startsWith("brdr") && mCurrentBorder != null)
    {
      // this is a command of the current border
      return mCurrentBorder.parseKeyword(keyword);
    }
    else
    if(keyword.startsWith("cl"))
    {
      if(mCurrentCell == null)
      {
        mCurrentCell = new RTFTableCell();
      }
      // following keywords go to the cell
      mInCell = true;
      return mCurrentCell.parseKeyword(keyword);
    }
    return rc;
  }

  protected boolean parseDefaultKeyword(String keyword, int value)
  {
    boolean rc = false;
    // \cellx is checked before the in-cell routing, so it always closes the cell, creating an
    // empty one first when no cl keyword preceded it.
    if(keyword.equals("cellx"))
    {
      // \cellx ends the cell definition: add the cell to the row
      if(mCurrentCell == null)
      {
        mCurrentCell = new RTFTableCell();
      }
      mCurrentCell.parseKeyword(keyword, value);
      mCells.addElement(mCurrentCell);
      // The color table is handed over after the cell is stored; setColors must run before any
      // later step reads colors from the cell.
      mCurrentCell.setColors(mColors);
      mCurrentCell = null;
      mInCell = false;
      // cell is parsed
      return true;
    }
    // no, check if we are in the cell
    if(mInCell)
    {
      // pass to the cell parser
      return mCurrentCell.parseKeyword(keyword, value);
    }
    else
    if(keyword.startsWith("brdr") && mCurrentBorder != null)
    {
      // this is a command of the current border
      return mCurrentBorder.parseKeyword(keyword, value);
    }
    else
    if(keyword.startsWith("cl"))
    {
      if(mCurrentCell == null)
      {
        mCurrentCell = new RTFTableCell();
      }
      // following keywords go to the cell
      mInCell = true;
      return mCurrentCell.parseKeyword(keyword, value);
    }
    return rc;
  }

  /*---------------------------------------------------------------------
   * FOTransformable implementation
   *--------------------------------------------------------------------*/

  public static final int getTopBottomBorderWidth(Vector borders)
  {
    int t = 0;
    RTFTableRowBorder border = null;
    for(int i = 0; i < borders.size(); i++)
    {
      border = (RTFTableRowBorder)borders.elementAt(i);
      // top (1) or bottom (4)
      if((border.getLocation() == 1) ||
         (border.getLocation() == 4))
      {
        t += border.getWidth();
      }
    }
    return t;
  }
  
  /**
   * Largest width at a location over the row border and every cell border, e.g. row 10 and cells
   * 15, 5 gives 15.
   */
  public final float getBiggestBorderWidth(int location)
  {
    // check the largest border at same location for both row and cell 
    float w = getBorderWidth(location);
    for(int i = 0; i < mCells.size(); i++)
    {
      float j = ((RTFTableCell)mCells.elementAt(i)).getBorderWidth(location);
      if(j > w) w = j;
    }
    return w;
  }

  /**
   * Returns the first matching border only, so a duplicate location later in mBorders is ignored;
   * 0 when none matches.
   */
  public final float getBorderWidth(int location)
  {
    int t = 0;
    RTFTableRowBorder border = null;
    for(int i = 0; i < mBorders.size(); i++)
    {
      border = (RTFTableRowBorder)mBorders.elementAt(i);
      if(border.getLocation() == location)
      {
        return border.getWidth();
      }
    }
    return 0.0F;
  }

 /* Sets the cell paddings and height, the keep attributes of the row
  * and the indent, style and alignment of the enclosing fo:table.
  */
  
  public Node getTransformedFO(XMLDocument document, Node row, Node cell)
  {
    Element e = (Element)cell;
    Element r = (Element)row;
    
    // cell paddings from the row
    e.setAttribute("padding-top", String.valueOf(mTrpaddt));
    e.setAttribute("padding-bottom", String.valueOf(mTrpaddb));
    e.setAttribute("padding-start", String.valueOf(mTrpaddl));
    e.setAttribute("padding-end", String.valueOf(mTrpaddr));

    // border widths at top (1), bottom (4), left (2) and right (3)
    e.setAttribute("padding-top-adjust", String.valueOf(getBorderWidth(1)));
    e.setAttribute("padding-bottom-adjust", String.valueOf(getBorderWidth(4)));
    e.setAttribute("padding-left-adjust", String.valueOf(getBorderWidth(2)));
    e.setAttribute("padding-right-adjust", String.valueOf(getBorderWidth(3)));

    // The row height is reduced by half of the top and bottom border widths.
    int adjHeight = getTopBottomBorderWidth(mBorders);
    if(mTrrh > 0)
      e.setAttribute("height", twipToPointString(mTrrh - adjHeight/2.0F));

    else if(mTrrh < 0)
      e.setAttribute("height", twipToPointString(-mTrrh - adjHeight/2.0F));
    else /* no row height given */
      e.setAttribute("height", twipToPointString(-mTrrh));
    
    if(mTrkeep)
    {
       r.setAttribute("keep-together", "always");
    }

    if(mTrhdr)
    {
      // header row
      r.setAttribute("keep-with-next", "always");
    }

    // goto the enclosing table
    Element table = (Element)row.getParentNode().getParentNode();
    while(!"fo:table".equals(table.getTagName()))
    {
      table = (Element)table.getParentNode();
    }
    // mTrleft can have a negative value; nested rows get no extra 108 twips
    table.setAttribute("start-indent", twipToPointString(mTrleft+(mNestrow?0:108)));
    // find style sheet name for the table style number
    table.setAttribute("style-id", "ts"+Integer.toString(getTs()));
    // Style sheets are looked up under "tsEX" plus the style number; mStyleSheets must be set
    // before this call.
    RTFStyleSheet ss = (RTFStyleSheet)mStyleSheets.get("tsEX"+Integer.toString(getTs()));
    if(ss != null)
    {
      String styleName = ss.getStyleSheetName();
      table.setAttribute("style-name", styleName);
    }

    // the row alignment goes to the table
    if(mHAlign != HALIGN_LEFT)
    {
      table.setAttribute("text-align", mHAlign == HALIGN_CENTER?"center":"right");
    }

    // table look flags
    r.setAttribute("xdo-first-row", "" + mTbllkhdrrows);
    r.setAttribute("xdo-last-row", "" + mTbllklastrow);
    r.setAttribute("xdo-first-col", "" + mTbllkhdrcols);
    r.setAttribute("xdo-last-col", "" + mTbllklastcol);
    r.setAttribute("xdo-banded-row", "" + !mTbllknorowband);
    r.setAttribute("xdo-banded-col", "" + !mTbllknocolband);
    return row;
  }
  
  public boolean parseText(String text)
  {
    return super.parseText(text);
  }

  /**
   * Shallow copy: the clone shares mBorders, mCells, mColors and mStyleSheets with this row.
   */
  public final synchronized Object clone()
  {
    try
    {
      RTFTableRow row = (RTFTableRow)super.clone();
      return row;
    }
    catch(CloneNotSupportedException e)
    {
      Logger.log(e);
      return null;
    }
  }

  /**
   * RTF-like dump for logging; row height appears only when positive.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(256);
    sb.append("\\trgaph").append(mTrgaph);
    if(mTrrh > 0) sb.append("\\trrh").append(mTrrh);
    sb.append("\\trleft").append(mTrleft);
    sb.append(mTrkeep?"\\trkeep":"");
    sb.append(mBorders);
    sb.append(mLastrow?"\\lastrow":"");
    sb.append("\\trpaddl").append(mTrpaddl);
    sb.append("\\trpaddr").append(mTrpaddr);
    sb.append("\\trpaddt").append(mTrpaddt);
    sb.append("\\trpaddb").append(mTrpaddb);
    sb.append("\\trpaddfl").append(mTrpaddfl);
    sb.append("\\trpaddfr").append(mTrpaddfr);
    sb.append("\\trpaddft").append(mTrpaddft);
    sb.append("\\trpaddfb").append(mTrpaddfb);
    sb.append(mCells);
    return sb.toString();
  }
}
