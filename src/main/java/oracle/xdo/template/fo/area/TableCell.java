/*
 * Builds and draws one table cell area. The constructor reads spans, border-collapse,
 * vertical-align and wrap-option, and shrinks the content rectangle by margin, border and padding.
 * During layout, updateRectangle sizes the cell from its children. At output time,
 * doVerticalAlignment shifts the children before absolute positions are worked out. doOutput then
 * draws the background, the children and the border inside an optional clip, while doFlowOutput
 * sends start and end cell events to a flow layout generator, steered by bits in mOutputStatus.
 */
package oracle.xdo.template.fo.area;

import java.util.Properties;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Color;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Margin;
import oracle.xdo.template.fo.elements.table.FOTableCell;
import oracle.xdo.template.fo.util.Convert;

public class TableCell extends BlockContainerArea
{
	public static final int BORDER_COLLAPSE_COLLAPSE = 0;
	public static final int BORDER_COLLAPSE_SEPARATE = 1;

  /**
   * The default used when no border-collapse property is given; collapse-with-precedence is also
   * treated as plain collapse.
   */
  public static final int BORDER_COLLAPSE_CWP = BORDER_COLLAPSE_COLLAPSE;

	/**
	 * Matching ignores case; a missing or unrecognized value, such as "inherit", keeps defaultVal.
	 */
	protected static int getBorderCollapseProperty(FOProperties prop,
																								 int defaultVal)
	{
		int borderCollapse = defaultVal;
		String val = prop.getProperty(AttrKey.FO_BORDER_COLLAPSE);
		if (val == null)
		{
			borderCollapse = defaultVal;
		}
		else if (val.equalsIgnoreCase("collapse"))
		{
			borderCollapse = BORDER_COLLAPSE_COLLAPSE;
		}
		else if (val.equalsIgnoreCase("separate"))
		{
			borderCollapse = BORDER_COLLAPSE_SEPARATE;
		}
		else if (val.equalsIgnoreCase("collapse-with-precedence"))
		{
			borderCollapse = BORDER_COLLAPSE_COLLAPSE;
		}

		return borderCollapse;
	}

	/**
	 * Stored in thousandths of a generator unit, since doOutput divides each field by 1000; null
	 * means no clipping is done.
	 */
	public AreaRectangle mClipRect = null;

  /**
   * Both spans default to 1 from the FO properties and are passed to the generic generator only
   * when positive.
   */
  public int mColumnsSpanned;
  public int mRowsSpanned;

	/* from FO */
	public String mValign;

	/* as FO tree ref */
	private FOTableCell mFOTableCell;

	/* as reference */
	private int mColumnIndex;

  /* for flow layout generator */
  private boolean mWrapOption = true;

	public TableCell(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
	{
		super(aTree, aInfo, prop);

		// get column and row spans
    mColumnsSpanned = Convert.convertInt(prop.getProperty(AttrKey.FO_NUMBER_COLUMNS_SPANNED, "1")); 
    mRowsSpanned = Convert.convertInt(prop.getProperty(AttrKey.FO_NUMBER_ROWS_SPANNED, "1"));

    // Any value not recognized falls back to collapse.
    mBorderCollapse = getBorderCollapseProperty(prop, BORDER_COLLAPSE_CWP);

		// Check Predefined Size property
		if (mPredefinedHeight < 0)
		{
			// A negative predefined size left by the superclass is replaced by the size offered in
			// aInfo.
			mPredefinedHeight = aInfo.mPredefinedHeight;
		}
		if (mPredefinedWidth < 0)
		{
			mPredefinedWidth = aInfo.mPredefinedWidth;
		}

		// With the margin forced to zero, only border and padding reduce the content box.
		mMargin = new Margin(); 	// set cell margin to 0

		AreaRectangle content = mCombinedRect.getAreaRect();
		content.subtractMargin(mMargin);
		// collapsed borders take only half their width from the content
    if (mBorderCollapse == BORDER_COLLAPSE_COLLAPSE)
    {
      // For example, a left border of 2000 removes 1000 from the content width when collapsed, but
      // the full 2000 when separate.
      content.subtractBorder(mBorder, 0.5f);
    }
    else
    {
      content.subtractBorder(mBorder);
    }
		content.subtractPadding(mPadding);
		mCombinedRect.setContentRect(content);

    // Baseline is the default and is handled the same as top by doVerticalAlignment, so no shift
    // is made.
    mValign = prop.getProperty(AttrKey.FO_VERTICAL_ALIGN, "baseline");

    String wrapOption = prop.getProperty(AttrKey.FO_WRAP_OPTION, "wrap");
    // Any value other than "wrap", in any case, turns wrapping off for the flow generator.
    mWrapOption = "wrap".equalsIgnoreCase(wrapOption);
	}


	// reimplement super class method
	@Override
	public void updateRectangle( byte stackDir )
	{
		int newWidth      = 0;
		int newHeight     = 0;
		byte targetDir;

		// A stackDir of 1 picks the block direction, anything else the inline direction. A target
		// of 3 sums child heights and keeps the widest width; any other target sums widths and
		// keeps the tallest height.
		if (stackDir == 1)
		{
			targetDir = mDir.getBlockDir();
		}
		else
		{
			targetDir = mDir.getInlineDir();
		}

		int len = mChildren.size();
		for (int i = 0; i < len; i++)
		{
			AreaObject ar = (AreaObject)(mChildren.elementAt(i));

			if (targetDir == 3)
			{
				newHeight += ar.mCombinedRect.getAreaHeight();

				if (newWidth < ar.mCombinedRect.getAreaWidth())
				{
					newWidth = ar.mCombinedRect.getAreaWidth();
				}
			}
			else
			{
				newWidth  += ar.mCombinedRect.getAreaWidth();

				if (newHeight < ar.mCombinedRect.getAreaHeight())
				{
					newHeight = ar.mCombinedRect.getAreaHeight();
				}
			}
		}

		// Check Predefined Height
		if (newHeight < mPredefinedHeight)
		{
			newHeight = mPredefinedHeight;
		}

		if (newWidth < mPredefinedWidth)
		{
			newWidth = mPredefinedWidth;
		}

		// Update Rect
		if (targetDir == 3)
		{
			mCombinedRect.setContentHeight(newHeight);
		}
		else
		{
			mCombinedRect.setContentHeight(newHeight);
		}
	}

  /**
   * Every child is cast to BlockArea. The shift is the content height minus the summed child area
   * heights, halved for middle or center: content 20000 with children 12000 moves each child down
   * 4000 for middle and 8000 for bottom, while an unknown value moves nothing.
   */
  public void doVerticalAlignment()
  {
		if (mValign.equalsIgnoreCase("baseline") ||
        mValign.equalsIgnoreCase("top"))
    {
      return;
    }

    int len = mChildren.size();
    if (len == 0)   return;

    int diff        = 0;
    int areaHeight  = 0;

    len = mChildren.size();
    for (int i = 0; i < len; i++)
    {
      BlockArea b = (BlockArea)(mChildren.elementAt(i));
      
      areaHeight += b.mCombinedRect.getAreaHeight();
    }
    if (mValign.equalsIgnoreCase("middle") ||
       mValign.equalsIgnoreCase("center"))
    {
      // Integer division drops an odd remainder, so an odd gap leaves the extra unit below the
      // children.
      diff = (mCombinedRect.getContentHeight() - areaHeight) / 2;
    }
    else if (mValign.equalsIgnoreCase("bottom"))
    {
      diff = mCombinedRect.getContentHeight() - areaHeight;
    }

    for (int i = 0; i < len; i++)
    {
      BlockArea b = (BlockArea)(mChildren.elementAt(i));

      b.mCombinedRect.changeY(diff);
      
    }
  }

  @Override
  protected void outBackground(Generator gen)
  {
    // Nothing is drawn, and no background area is opened, unless there is a color or an image.
    if (mBg == null)    return;
    if ((mBg.mCol == null) &&
       (mBg.getBgImage(gen) == null))    return;
               

    gen.beginArea(Generator.LayoutArea.BACKGROUND);

    Image BGImage = mBg.getBgImage(gen);
    // The background covers the content plus padding, cut to mClipRect when one is set.
    AreaRectangle bgRect = mCombinedRect.getContentRect();

    if (mPadding != null)
    {
      bgRect.addPadding(mPadding);
    }

    if (mClipRect != null)
    {
      bgRect = bgRect.intersection(mClipRect);
    }


    // Dividing by 1000 turns area units into generator units.
    float sx = (float)(bgRect.x) / 1000;
    float sy = (float)(bgRect.y) / 1000;
    float width  = (float)(bgRect.width) / 1000;
    float height = (float)(bgRect.height) / 1000;

		// adjust from outside edge to center of border.(background has no transparency)
		float TBwidth=0, BBwidth=0, LBwidth=0, RBwidth=0;
		// Each edge grows by half its border width so the fill reaches the border center: a left
		// border of 1.0 and a right border of 2.0 move sx left by 0.5 and widen the fill by 1.5.
		if (mBorder != null)
		{
			if (mBorder.mTop != null)
			{
				TBwidth = (float)(mBorder.mTop.getWidth()) / 1000;
			}
			if (mBorder.mBottom != null)
			{
				BBwidth = (float)(mBorder.mBottom.getWidth()) / 1000;
			}
			if (mBorder.mLeft != null)
			{
				LBwidth = (float)(mBorder.mLeft.getWidth()) / 1000;
			}
			if (mBorder.mRight != null)
			{
				RBwidth = (float)(mBorder.mRight.getWidth()) / 1000;
			}

			// change areas
			sx = sx - LBwidth / 2;
			sy = sy - TBwidth / 2;
			width  = width  + LBwidth / 2 + RBwidth / 2;
			height = height + TBwidth / 2 + BBwidth / 2;
		}

    if (mBg.mCol != null)
    {
			Color col = mBg.mCol;

			gen.setColor( col.mR, col.mG, col.mB );
			gen.fillRect( sx, sy, width, height );
    }

    if (BGImage != null)
    {
      //
      // Draw Background Image
      //
      if (mBg.mHPos != null)
      {
        // An explicit background position replaces the border-adjusted origin and is worked out
        // from the unadjusted bgRect; the image is drawn at its own width and height.
        sx = mBg.getBgPosH(bgRect.x, bgRect.y, bgRect.width, bgRect.height);
        sx /= 1000;
      }

      if (mBg.mVPos != null)
      {
        sy = mBg.getBgPosV(bgRect.x, bgRect.y, bgRect.width, bgRect.height);
        sy /= 1000;
      }

      gen.drawImage( sx, sy, BGImage.getWidth(), BGImage.getHeight(), BGImage);
    }

    gen.endArea(Generator.LayoutArea.BACKGROUND);
  }


	/**
	 * Vertical alignment runs before absolute positions are worked out, so the child shifts are
	 * included. The clip is opened before the background and children and closed before the border
	 * is drawn.
	 */
	@Override
	public void doOutput( Generator gen )
	{
    // first, do vertical align
    doVerticalAlignment();

    // second, calculate absolute positions
    calculateAbsolutePosition();

    // Process Clip Rect....
		if (mClipRect != null)
		{
			// tricky! convert clip rect position to generator position
			if (mDir.getInlineDir() == 0)
			{
				// In inline direction 0, the clip rectangle is offset by the parent's content
				// origin.
				mClipRect.moveLocation(mParent.mCombinedRect.getContentX(),
															 mParent.mCombinedRect.getContentY());
			}
			else if (mDir.getInlineDir() == 2)
			{
				int areaX = mClipRect.x;
				
				// In inline direction 2, the clip's x is taken as a distance from the parent's
				// right edge: with parent x 0, width 100000, clip x 10000 and width 30000, the
				// clip ends at x 60000.
				mClipRect.moveLocation(-1 * areaX, 0);
				int diff = (mParent.mCombinedRect.getContentX() + 
										mParent.mCombinedRect.getContentWidth() - 
										(mClipRect.width + areaX));
				mClipRect.moveLocation(diff, 
															 mParent.mCombinedRect.getContentY());
			}
			
			gen.startClip((float)(mClipRect.x) / 1000,
										(float)(mClipRect.y) / 1000,
										(float)(mClipRect.width) / 1000,
										(float)(mClipRect.height) / 1000);

      // pass clipping rect to border
      if (mBorder != null)
        mBorder.setParentClipping(mClipRect);
		}


    Properties attrs = new Properties();

    // for generic output
    if (mRowsSpanned > 0)
    {
      attrs.put(Generator.LayoutAttributes.TABLE_ROWSPAN, mRowsSpanned);
    }

    if (mColumnsSpanned > 0)
    {
      attrs.put(Generator.LayoutAttributes.TABLE_COLSPAN, mColumnsSpanned);
    }

    // Only block direction 3 with inline direction 0 or 2 sets a writing mode; other combinations
    // send none.
    if (mDir.getBlockDir() == 3)
    {
      if (mDir.getInlineDir() == 0)
      {
        attrs.put(Generator.LayoutAttributes.WRITING_MODE, Generator.LA_WritingMode.TB_LR);
      }
      else
      if (mDir.getInlineDir() == 2)
      {
        attrs.put(Generator.LayoutAttributes.WRITING_MODE, Generator.LA_WritingMode.TB_RL);
      }
    }
    
		beginArea(gen, attrs);

		// The ID is written first inside the area, before the background and children.
		outID(gen);

    // Process Background Colour
    // Background Color and Image
    outBackground(gen);

		int len = mChildren.size();
		for (int i = 0; i < len; i++)
		{
			AreaObject area = (AreaObject)(mChildren.elementAt(i));

			area.doOutput(gen);
		}

		if (mClipRect != null)
		{
			gen.endClip();
		}

		// do draw  XSL Area Border
    AreaRectangle content = mCombinedRect.getContentRect();
		// The border is drawn last so it lies over the background and children, with half-width
		// handling for collapsed borders.
		BorderArea.outBorder(gen, content, mPadding, mBorder, mBorderCollapse);

		endArea(gen);
	}

  /**
   * Bit 1 marks the first part: subtracting 1 clears it, so the cell is started only once. Bit 4
   * with bit 2 clear ends the cell and resets the status. A status of 5 opens and closes in one
   * call, 1 only opens, and 4 only closes.
   */
  @Override
  public void doFlowOutput( FlowLayoutGenerator gen )
  {
    // first, do vertical align
    doVerticalAlignment();

    // second, calculate absolute positions
    calculateFlowAbsolutePosition();

    if ((mOutputStatus & 1) == 1) // first part of table cell
    {
      --mOutputStatus;

      outFlowBackground(gen);

      outFlowBorder(gen);
      
      // The area rectangle is passed in generator units, together with spans, valign, orientation,
      // column index and wrap flag.
      gen.startTableCell((float)(mCombinedRect.getAreaX()) / 1000,
                         (float)(mCombinedRect.getAreaY()) / 1000,
                         (float)(mCombinedRect.getAreaWidth()) / 1000,
                         (float)(mCombinedRect.getAreaHeight()) / 1000,
                         mColumnsSpanned,
                         mRowsSpanned,
                         mValign,
                         getTextOrientation(),
                         mColumnIndex,
                         mWrapOption);
    }

    int len = mChildren.size();
    for (int i = 0; i < len; i++)
    {
      AreaObject area = (AreaObject)(mChildren.elementAt(i));

      area.doFlowOutput(gen);
    }

    if ((mOutputStatus & 2) != 2)
    {
      if ((mOutputStatus & 4) == 4) // last part of table cell
      {
        mOutputStatus = 0;
        gen.endTableCell();
       }
    }
  }


	public FOTableCell getFOTableCell()
	{
		return mFOTableCell;
	}


	public void setFOTableCell( FOTableCell tc )
	{
		mFOTableCell = tc;
	}

  /**
   * Returns the reference orientation of a sole BlockContainerArea child, and 0 in every other
   * case, including no children.
   */
  private int getTextOrientation()
  {
    int len = mChildren.size();
    if (len == 1)
    {
      AreaObject area = (AreaObject)(mChildren.elementAt(0));

			if (area instanceof BlockContainerArea)
			{
        return area.mReferenceOrientation;
			}
    }

    return 0;
  }

	/**
	 * Stored only to be passed to startTableCell in doFlowOutput.
	 */
	public void setColumnIndex( int cIndex )
	{
		mColumnIndex = cIndex;
	}


	@Override
	protected Generator.LayoutArea getAreaType()
	{
		return Generator.LayoutArea.TABLE_CELL;
	}

}
