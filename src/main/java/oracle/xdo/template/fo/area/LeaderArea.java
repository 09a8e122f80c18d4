/*
 * Builds the area for one fo:leader. The constructor reads the pattern, the rule properties and
 * the length, works out a fixed width or marks the leader as variable, measures it and records
 * whether it fits the offered space. updateRectangle takes the font height from GlyphArea, raises
 * it to the rule thickness when needed and forces the width to the leader length. doOutput draws a
 * rule or repeats the dot or content string along that width.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.common.font.Font;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.util.Convert;

/**
 * fo:leader: a space, a rule, dots or repeated content along a length. A leader without a fixed
 * length (leader-length.maximum of 100%, the default) grows when its line is justified.
 */
public class LeaderArea extends GlyphArea
{
  /** 0 space, 1 rule, 2 dots, 3 use-content */
  protected byte    mLeaderPattern;
  /** the fixed length, -1 for a variable length, below -1 a negative length (hanging indent) */
  protected int     mLeaderLength;
  protected boolean mIsVariableLength;
  protected int     mRuleThickness;
  protected String  mRuleStyle;
  protected String  mContent;
  /**
   * Width the area takes, in millipoints: 0 for a variable leader, otherwise the length, never
   * negative.
   */
  protected int     mDataWidth;
  protected byte    mStatus;

  public LeaderArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    String pattern = prop.getProperty(AttrKey.FO_LEADER_PATTERN, "space");
    // An unknown pattern name falls back to 0 (space), which doOutput draws as nothing.
    mLeaderPattern = "rule".equals(pattern) ? (byte)1 : "dots".equals(pattern) ? (byte)2
                     : "use-content".equals(pattern) ? (byte)3 : (byte)0;
    mRuleThickness = Convert.convertLength(prop.getProperty(AttrKey.FO_RULE_THICKNESS, "1pt"));
    mRuleStyle = prop.getProperty(AttrKey.FO_RULE_STYLE, "solid");
    String len = prop.getProperty(AttrKey.FO_LEADER_LENGTH_OPTIMUM);
    if(len == null) len = prop.getProperty(AttrKey.FO_LEADER_LENGTH);
    int room = areaInfo.mRectangle.width;
    // A missing length and an explicit 100% both make the leader variable, starting with zero
    // width.
    if(len == null || "100%".equals(len.trim()))
    {
      mIsVariableLength = true;
      mLeaderLength = -1;
      mDataWidth = 0;
    }
    else
    {
      mLeaderLength = FOProperties.isRelativeNumber(len) ? Convert.convertLength(len, room)
                                                         : Convert.convertLength(len);
      // A computed -1 would read as the variable marker, so it becomes -2 and stays among the
      // negative lengths.
      if(mLeaderLength == -1) mLeaderLength = -2;
      mDataWidth = Math.max(mLeaderLength, 0);
    }
    if(mLeaderPattern == 3)
      setLeaderPattern(prop.getProperty(AttrKey.FO_LEADER_CONTENT, ""), mLeaderLength, -1);
    else if(mLeaderPattern == 2)
      setLeaderPattern(".", mLeaderLength, -1);
    updateRectangle();
    int height = mCombinedRect.getContentHeight();
    // Too long is checked first: with a room of 100000 and a 150000 leader the status is 2, even
    // if the height also overflows. A negative room never counts as too long.
    if(mDataWidth > room && room >= 0) mStatus = 2;
    else if(height > areaInfo.mRectangle.height) mStatus = 1;
  }

  /** Sets the content repeated along the leader. */
  protected void setLeaderPattern(String content, int length, int count)
  {
    mContent = content;
  }

  public boolean isVariableLength()
  {
    return mIsVariableLength;
  }

  public int getLeaderLength()
  {
    return mLeaderLength;
  }

  /** 0 if the leader fits, 1 if it is too high, 2 if it is too long for the space. */
  public byte getStatus()
  {
    return mStatus;
  }

  public void updateRectangle()
  {
    super.updateRectangle();
    if(mLeaderPattern == 1 && mRuleThickness > mCombinedRect.getContentHeight())
      mCombinedRect.setContentHeight(mRuleThickness);
    // Replaces the text width measured by the superclass, so the width is the leader length and
    // not the width of mData.
    mCombinedRect.setContentWidth(mDataWidth);
  }

  public void doOutput(Generator gen)
  {
    calculateAbsolutePosition();
    beginArea(gen);
    float x = mCombinedRect.getContentX() / 1000f;
    float base = (mCombinedRect.getContentY() + mBaselinePos) / 1000f;
    float width = mCombinedRect.getContentWidth() / 1000f;
    gen.setColor(mCol.mR, mCol.mG, mCol.mB);
    if(mLeaderPattern == 1 && width > 0)
    {
      float t = mRuleThickness / 1000f;
      gen.setLineWidth(t);
      if("dotted".equals(mRuleStyle)) gen.setDashPattern(new int[] {1, 2}, 0);
      else if("dashed".equals(mRuleStyle)) gen.setDashPattern(new int[] {6, 3}, 0);
      // The line is offset from the baseline by half the thickness.
      gen.drawLine(x, base - t / 2, x + width, base - t / 2);
      gen.setDashPattern(null, 0);
    }
    else if((mLeaderPattern == 2 || mLeaderPattern == 3) && mContent != null && mContent.length() > 0)
    {
      Font f = getFont(gen);
      float w = f.getWidth(mContent);
      if(w > 0)
      {
        // Only whole copies are drawn: a width of 30pt and a 4pt dot give 7 copies.
        int n = (int)(width / w);
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < n; i++) sb.append(mContent);
        gen.setFont(f);
        // The leftover space goes in front, so the copies end at the leader's end: 30 - 7 * 4 =
        // 2pt is skipped at the start.
        gen.setTextPosition(x + (width - n * w), base);
        gen.drawText(sb.toString());
      }
    }
    endArea(gen);
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.LEADER;
  }
}
