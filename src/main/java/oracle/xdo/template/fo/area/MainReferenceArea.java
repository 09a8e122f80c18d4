package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.Edge;

/**
 * The main reference area of the body region: a stack of span areas, each split into the
 * region's columns (or one column for span="all").
 */
public class MainReferenceArea extends BlockArea
{
  private byte mColumnCount;
  private int  mColumnGap;
  private SpanReferenceArea mCurrentSpan;

  public MainReferenceArea(CombinedRectangle rect, Direction dir, Edge edge, byte columnCount,
                           int columnGap)
  {
    mDir = dir;
    mEdge = edge;
    mColumnCount = columnCount;
    mColumnGap = columnGap;
    mCombinedRect = new CombinedRectangle(rect);
  }

  /**
   * The column to lay the next block into. A block with another span setting than the current
   * span starts a new span below the content laid out so far.
   */
  public AreaObject getNextArea(boolean span)
  {
    // A span is started when none exists yet or when the span setting changes. Consecutive blocks
    // with the same setting share one span.
    if(mCurrentSpan == null || mCurrentSpan.mIsSpan != span)
    {
      int y = 0;
      if(mCurrentSpan != null)
      {
        // The current span is closed first so that its height covers its content. The next span
        // then starts directly below it.
        mCurrentSpan.updateRectangle((byte)1);
        y = mCurrentSpan.mCombinedRect.getAreaY() + mCurrentSpan.mCombinedRect.getAreaHeight();
      }
      AreaRectangle content = mCombinedRect.getContentRect();
      // The new span is full width and gets only the height left below y. For example, a content
      // height of 700000 with y at 500000 leaves 200000.
      AreaInfo info = new AreaInfo(new AreaRectangle(0, y, content.width, content.height - y), mDir);
      // Null means the region has no height left for another span.
      if(info.mRectangle.height <= 0)
        return null;
      // A span="all" area gets a single column whatever the region's column count.
      SpanReferenceArea sp = new SpanReferenceArea(info, mDir, mEdge, span ? 1 : mColumnCount, mColumnGap);
      sp.setSpanInfo(span);
      sp.mParent = this;
      mChildren.addElement(sp);
      mCurrentSpan = sp;
    }
    return mCurrentSpan.getNextArea(span);
  }

  /**
   * This is false until the first span has been created.
   */
  public boolean hasMoreColumn()
  {
    return mCurrentSpan != null && mCurrentSpan.hasMoreColumn();
  }

  /** The next column of the current span, or null if it has no more. */
  public AreaObject getNextColumn(boolean span)
  {
    if(!hasMoreColumn())
      return null;
    return mCurrentSpan.createNormalFlowRefArea(span);
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.MAIN_REFERENCE;
  }
}
