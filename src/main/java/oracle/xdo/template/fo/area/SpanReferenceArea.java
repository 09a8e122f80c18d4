/*
 * Holds the flow columns of one span as NormalFlowReferenceArea children: either columns placed
 * side by side across the span's content width, or one full-width column when spanning.
 * getNextArea creates the first column, and after that trims and reuses the current column while
 * it has height left. hasMoreColumn compares the columns created against the column count.
 * Resizing and both output paths visit the columns in the order they were created.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.Edge;

/**
 * The SpanReferenceArea is the parent of NormalFlow Reference Areas.
 */
public class SpanReferenceArea extends AreaObject
{
  public byte mColumnCount;
  public int mColumnGap;
  public boolean mIsSpan; // if "span=true". (Note: default(false))

  /**
   * The last column made by createNormalFlowRefArea. getNextArea reads it whenever mChildren is
   * not empty, which relies on columns being added only through that method.
   */
  private transient NormalFlowReferenceArea mCurrentColumn;

  public SpanReferenceArea(AreaInfo aInfo, Direction dir, Edge edge,
                           byte columncount, int columngap)
  {
    mDir = dir;
    mEdge = edge;
    mColumnCount = columncount; 
    mColumnGap = columngap; 
    // A count below 1 becomes 1 and a negative gap becomes 0, so the width division in
    // createNormalFlowRefArea never divides by zero.
    if (mColumnCount < 1)
    {
      mColumnCount = 1;
    }
    if (mColumnGap < 0)
    {
      mColumnGap = 0;
    }
    mBorder = null;
    mPadding = null;
    mCombinedRect = new CombinedRectangle(aInfo.mRectangle, null, null, null, 
                                          mReferenceOrientation);
  }

  public void setSpanInfo(boolean isSpan)
  {
    mIsSpan = isSpan;
  }

  /**
   * Creates the first column if none exists; otherwise drops trailing
   * children of the current column that are not yet generated and returns
   * the current column if it still has space, or null.
   */
  public BlockArea getNextArea(boolean span)
  {
    if (mChildren.isEmpty())
    {
      NormalFlowReferenceArea normalArea = createNormalFlowRefArea(span);
      return normalArea;
    }
    int len = mCurrentColumn.mChildren.size();
    for (int i = (len - 1); i >= 0; i--)
    {
      AreaObject area = (AreaObject)mCurrentColumn.mChildren.elementAt(i);
      if ((area.mOutputStatus & 2) == 2)
      {
        break;
      }
      mCurrentColumn.mChildren.removeElementAt(i);
    }
    
    // Stack direction 1 asks for the block-direction space left in the column; with no height
    // left, null is returned.
    AreaInfo info = mCurrentColumn.getAvailableAreaInfo(1);
      
    if (info.mRectangle.height > 0)
    {
      return mCurrentColumn;
    }
    return null;
  }

  protected NormalFlowReferenceArea createNormalFlowRefArea(boolean span)
  {
    AreaRectangle part = mCombinedRect.getContentRect();
    // Columns start at the top of the span's content box.
    part.y = 0;
    NormalFlowReferenceArea norm;
    if (span)
    {
      norm = new NormalFlowReferenceArea(part, mDir, mEdge);
      norm.mParent = this;
      mChildren.addElement(norm);
    }
    else
    {
      // Example: content width 500, gap 20 and 2 columns give a width of 240. The loop adds width
      // plus gap once per existing column, so the second column starts 260 to the right of the
      // first.
      int width = (part.width - mColumnGap * (mColumnCount - 1)) / mColumnCount;
      part.width = width;
      int len = mChildren.size();
      for (int i = 0; i < len; i++)
      {
        part.x += (width + mColumnGap);
      }
      norm = new NormalFlowReferenceArea(part, mDir, mEdge);
      norm.mParent = this;
      mChildren.addElement(norm);
    }
    mCurrentColumn = norm;
    return norm;
  }

  public boolean hasMoreColumn()
  {
    // True while fewer columns than mColumnCount exist; a full-width spanning column counts as
    // one.
    if (mChildren.size() < mColumnCount)
    {
      return true;
    }
    else
    {
      return false;
    }  
  }

  public void updateRectangle(byte stackDir)
  {
    int size = mChildren.size();
    for (int i = 0; i < size; i++)
    {
      NormalFlowReferenceArea flow = (NormalFlowReferenceArea)mChildren.elementAt(i);
      // Columns are sized with stack direction 1 before the span measures itself from them.
      flow.updateRectangle((byte) 1);
    }
    super.updateRectangle(stackDir);
  }  
  

  public void doOutput(Generator gen)
  {
    calculateAbsolutePosition();
    beginArea(gen);
    
    int len = mChildren.size();
    for (int i = 0; i < len; i++)
    {
      NormalFlowReferenceArea flow = (NormalFlowReferenceArea)mChildren.elementAt(i);
      flow.doOutput(gen);
    }
    endArea(gen); 
  }

  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    mCombinedRect.setAreaLocation(0, 0); // Set the reference.
    calculateAbsolutePosition(); // Sets the absolute values.
    
    int len = mChildren.size();
    for (int i = 0; i < len; i++)
    {
      NormalFlowReferenceArea flow = (NormalFlowReferenceArea)mChildren.elementAt(i);
      flow.doFlowOutput(gen);
    }
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.SPAN_REFERENCE; 
  }

}
