/*
 * Collects a table cell's RTF properties as the parser calls the keyword setters, then writes them
 * as attributes on an fo:table-cell element. Each border keyword opens a new RTFBorder and makes
 * it current. Later keywords beginning with "brdr" go to that current border, so a border's style
 * keywords must follow its side keyword. getTransformedFO remembers the cell element it fills, and
 * mergeCell can only move content into a cell after that call. clone gives the copy its own border
 * list, though the RTFBorder objects in that list are shared.
 */
package oracle.xdo.template.rtf.table;

import java.util.Vector;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.basic.RTFBorder;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The definition of a table cell in a row (\clbrdrt ... \cellxN): its borders, shading, vertical
 * alignment, merge flags, padding and right edge; written on the fo:table-cell.
 */
public class RTFTableCell extends RTFProperty implements Cloneable
{
  protected int mCellx = 0;
  protected int mClftsWidth = 0;
  protected int mClwWidth = 0;
  protected boolean mClvmgf = false;
  protected boolean mClvmrg = false;
  protected int mClcbpat = 0;
  protected int mVAlign = 0;
  /**
   * The value -1 means unset, and getTransformedFO writes a padding attribute only for values of 0
   * or more, so 0 produces an explicit zero padding.
   */
  protected int mPadl = -1, mPadr = -1, mPadt = -1, mPadb = -1;
  /**
   * getTransformedFO writes this as number-columns-spanned only when it is above 1, so the default
   * of 1 adds nothing.
   */
  protected int mNativePadding = 1;
  protected int mWidth = 0;
  protected int mHeight = 0;
  /**
   * One entry per border keyword, in the order read; repeating a side adds another entry instead
   * of replacing the first.
   */
  protected Vector mBorders = new Vector(4);
  /**
   * Stays null until the first border keyword, so any "brdr" keyword before then falls through to
   * the superclass.
   */
  protected RTFBorder mCurrentBorder = null;
  /**
   * The colour table, which mClcbpat indexes starting from 1.
   */
  protected Vector mColors = null;
  protected Element mElement = null;

  private void newBorder(int location)
  {
    mCurrentBorder = new RTFBorder() { };
    mCurrentBorder.setLocation(location);
    mBorders.addElement(mCurrentBorder);
  }

  public void setClbrdrt() { newBorder(RTFBorder.BORDER_TOP); }
  public void setClbrdrl() { newBorder(RTFBorder.BORDER_LEFT); }
  public void setClbrdrr() { newBorder(RTFBorder.BORDER_RIGHT); }
  public void setClbrdrb() { newBorder(RTFBorder.BORDER_BOTTOM); }
  public void setTsbrdrt() { newBorder(RTFBorder.BORDER_TOP); }
  public void setTsbrdrl() { newBorder(RTFBorder.BORDER_LEFT); }
  public void setTsbrdrr() { newBorder(RTFBorder.BORDER_RIGHT); }
  public void setTsbrdrb() { newBorder(RTFBorder.BORDER_BOTTOM); }

  public void setCellx(int v) { mCellx = v; }
  public void setClftsWidth(int v) { mClftsWidth = v; }
  public void setClwWidth(int v) { mClwWidth = v; }
  public void setClvmgf() { mClvmgf = true; }
  public void setClvmrg() { mClvmrg = true; }
  public void setClcbpat(int v) { mClcbpat = v; }
  /**
   * The values 0, 1 and 2 become display-align before, center and after; the \ts forms set the
   * same field, so whichever keyword comes last wins.
   */
  public void setClvertalt() { mVAlign = 0; }
  public void setClvertalc() { mVAlign = 1; }
  public void setClvertalb() { mVAlign = 2; }
  public void setTsvertalt() { mVAlign = 0; }
  public void setTsvertalc() { mVAlign = 1; }
  public void setTsvertalb() { mVAlign = 2; }
  public void setTscellcbpat(int v) { mClcbpat = v; }
  // Word writes the top padding as \clpadl and the left one as \clpadt
  public void setClpadl(int v) { mPadt = v; }
  public void setClpadt(int v) { mPadl = v; }
  public void setClpadr(int v) { mPadr = v; }
  public void setClpadb(int v) { mPadb = v; }

  /** border styles (\brdrs, \brdrwN, ...) go to the last border */
  public boolean parseKeyword(String keyword)
  {
    // The keyword arrives without its backslash, so with a border open, "brdrw" with parameter 15
    // goes to that border.
    if (keyword.startsWith("brdr") && mCurrentBorder != null)
    {
      return mCurrentBorder.parseKeyword(keyword);
    }
    return super.parseKeyword(keyword);
  }

  public boolean parseKeyword(String keyword, int parameter)
  {
    if (keyword.startsWith("brdr") && mCurrentBorder != null)
    {
      return mCurrentBorder.parseKeyword(keyword, parameter);
    }
    return super.parseKeyword(keyword, parameter);
  }

  public int getCellx() { return mCellx; }
  public int getClftsWidth() { return mClftsWidth; }
  public int getClwWidth() { return mClwWidth; }
  public boolean getClvmgf() { return mClvmgf; }
  public boolean getClvmrg() { return mClvmrg; }
  public int getNativePadding() { return mNativePadding; }
  public void setNativePadding(int v) { mNativePadding = v; }
  public void setWidth(int v) { mWidth = v; }
  public void setHeight(int v) { mHeight = v; }
  public void setColors(Vector colors) { mColors = colors; }

  public float getBorderWidth(int location)
  {
    return RTFBorder.getBorderWidth(mBorders, location);
  }

  public Node getTransformedFO(XMLDocument doc, Element row, Element cell)
  {
    // Stored so that mergeCell has a target; until this runs, mergeCell returns without doing
    // anything.
    mElement = cell;
    if (mNativePadding > 1)
    {
      cell.setAttribute("number-columns-spanned", String.valueOf(mNativePadding));
    }
    if (mHeight > 0)
    {
      // mHeight is in twips and goes through twipToPointString; a value of 0 leaves the attribute
      // off.
      cell.setAttribute("height", twipToPointString(mHeight));
    }
    RTFBorder.setBorderAttributes(cell, mBorders, mColors);
    // mClcbpat is 1-based: with a three-entry colour table, \clcbpat2 reads elementAt(1), while 0
    // or any index above the size writes no background.
    if (mClcbpat > 0 && mColors != null && mClcbpat <= mColors.size())
    {
      cell.setAttribute("background-color", ((RTFColor) mColors.elementAt(mClcbpat - 1)).toHexString());
    }
    // With no vertical keyword, mVAlign stays 0 and the cell gets "before".
    cell.setAttribute("display-align", mVAlign == 1 ? "center" : mVAlign == 2 ? "after" : "before");
    if (mPadl >= 0) cell.setAttribute("padding-start", twipToPointString(mPadl));
    if (mPadr >= 0) cell.setAttribute("padding-end", twipToPointString(mPadr));
    if (mPadt >= 0) cell.setAttribute("padding-top", twipToPointString(mPadt));
    if (mPadb >= 0) cell.setAttribute("padding-bottom", twipToPointString(mPadb));
    return cell;
  }

  /** the content of a cell merged into this one (\clvmrg below \clvmgf) moves here */
  public void mergeCell(Element cell)
  {
    if (mElement == null || cell == mElement)
    {
      return;
    }
    Node n = cell.getFirstChild();
    while (n != null)
    {
      // The next sibling is read first because appendChild moves n out of cell, and after the move
      // n's sibling would be read in its new parent instead.
      Node next = n.getNextSibling();
      // Only children that have children of their own are moved; empty blocks and bare text nodes
      // stay in the merged cell.
      if (n.getFirstChild() != null)
      {
        mElement.appendChild(n);
      }
      n = next;
    }
  }

  /** a table cell needs block content: an empty cell gets an empty block */
  public void wrapFlowContainer(XMLDocument doc, Element cell)
  {
    // Only a cell with no child node at all gets the block.
    if (cell.getFirstChild() == null)
    {
      cell.appendChild(FOTemplate.createFOBlockElement(doc));
    }
  }

  public Object clone()
  {
    try
    {
      RTFTableCell c = (RTFTableCell) super.clone();
      // Vector.clone is shallow, so the copy can add borders without touching this list, but the
      // RTFBorder entries and mCurrentBorder still point to the same objects.
      c.mBorders = (Vector) mBorders.clone();
      return c;
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  public String toString()
  {
    return "\\cellx" + mCellx;
  }
}
