/*
 * Resolves the margin and space properties of one area into four physical side values and optional
 * Space objects. The constructor first expands a "margin" shorthand into the four side properties,
 * writing them back into the given FOProperties, then converts each side with
 * Convert.convertLength. Space start, end, before and after are then mapped through the Edge's
 * index fields to a physical side, and each one present overrides that side's margin with its
 * optimum. hasMargin tells whether any side ends up nonzero.
 */
package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

import oracle.xdo.template.fo.util.Convert;

public final class Margin implements Serializable
{
  /**
   * AttrKey constants for the four side margins and the start, end, before and after space
   * components read by setSpaces.
   */
  static final private AttrKey fPropMarginTop = AttrKey.FO_MARGIN_TOP;
  static final private AttrKey fPropMarginBottom =  AttrKey.FO_MARGIN_BOTTOM;
  static final private AttrKey fPropMarginLeft = AttrKey.FO_MARGIN_LEFT;
  static final private AttrKey fPropMarginRight = AttrKey.FO_MARGIN_RIGHT;
  static final private AttrKey fPropSpaceStart = AttrKey.FO_SPACE_START;
  static final private AttrKey fPropSpaceStartOpt = AttrKey.FO_SPACE_START_OPTIMUM;
  static final private AttrKey fPropSpaceStartMin = AttrKey.FO_SPACE_START_MINIMUM;
  static final private AttrKey fPropSpaceStartMax = AttrKey.FO_SPACE_START_MAXIMUM;
  static final private AttrKey fPropSpaceStartPre = AttrKey.FO_SPACE_START_PRECEDENCE;
  static final private AttrKey fPropSpaceStartCon = AttrKey.FO_SPACE_START_CONDITIONALITY;
  static final private AttrKey fPropSpaceEnd = AttrKey.FO_SPACE_END;
  static final private AttrKey fPropSpaceEndOpt = AttrKey.FO_SPACE_END_OPTIMUM;
  static final private AttrKey fPropSpaceEndMin = AttrKey.FO_SPACE_END_MINIMUM;
  static final private AttrKey fPropSpaceEndMax = AttrKey.FO_SPACE_END_MAXIMUM;
  static final private AttrKey fPropSpaceEndPre = AttrKey.FO_SPACE_END_PRECEDENCE;
  static final private AttrKey fPropSpaceEndCon = AttrKey.FO_SPACE_END_CONDITIONALITY;
  static final private AttrKey fPropSpaceBefore = AttrKey.FO_SPACE_BEFORE;
  static final private AttrKey fPropSpaceBeforeOpt = AttrKey.FO_SPACE_BEFORE_OPTIMUM;
  static final private AttrKey fPropSpaceBeforeMin = AttrKey.FO_SPACE_BEFORE_MINIMUM;
  static final private AttrKey fPropSpaceBeforeMax = AttrKey.FO_SPACE_BEFORE_MAXIMUM;
  static final private AttrKey fPropSpaceBeforePre = AttrKey.FO_SPACE_BEFORE_PRECEDENCE;
  static final private AttrKey fPropSpaceBeforeCon = AttrKey.FO_SPACE_BEFORE_CONDITIONALITY;
  static final private AttrKey fPropSpaceAfter = AttrKey.FO_SPACE_AFTER;
  static final private AttrKey fPropSpaceAfterOpt = AttrKey.FO_SPACE_AFTER_OPTIMUM;
  static final private AttrKey fPropSpaceAfterMin = AttrKey.FO_SPACE_AFTER_MINIMUM;
  static final private AttrKey fPropSpaceAfterMax = AttrKey.FO_SPACE_AFTER_MAXIMUM;
  static final private AttrKey fPropSpaceAfterPre = AttrKey.FO_SPACE_AFTER_PRECEDENCE;
  static final private AttrKey fPropSpaceAfterCon = AttrKey.FO_SPACE_AFTER_CONDITIONALITY;

  /**
   * Side lengths as returned by Convert.convertLength; when built from properties,
   * Integer.MIN_VALUE marks a side with no value.
   */
  public int mMarginTop;
  public int mMarginBottom;
  public int mMarginLeft;
  public int mMarginRight;

  /**
   * Null unless the matching space property was set; a set one replaces the margin value on its
   * side.
   */
  public Space mSpaceTop;
  public Space mSpaceBottom;
  public Space mSpaceRight;
  public Space mSpaceLeft;

  /**
   * Supplies the side index that each of start, end, before and after maps to in setSpace.
   */
  private Edge mEdge;

  /** constructor for one which has no margin */
  public Margin()
  {
    mMarginTop = 0;
    mMarginBottom = 0;
    mMarginLeft = 0;
    mMarginRight = 0;

    mSpaceTop = null;
    mSpaceBottom = null;
    mSpaceRight = null;
    mSpaceLeft = null;

    // Sides are 0 here, not Integer.MIN_VALUE, and the edge is built from a default Direction.
    mEdge = new Edge(new Direction());

  }

  /** constructor */
  public Margin(FOProperties prop, Edge edge)
  {
    mEdge = edge;
    String data;

    // Expansion runs before the side reads, and its puts replace any margin-top, -bottom, -left or
    // -right already in prop, so the shorthand wins over individual sides and the caller's set is
    // changed.
    data = prop.getProperty(AttrKey.FO_MARGIN);
    if(data != null) { doMargin(prop, data); }
    // read value for each edge
    setMMarginTop(prop.getProperty(fPropMarginTop));
    setMMarginBottom(prop.getProperty(fPropMarginBottom));
    setMMarginLeft(prop.getProperty(fPropMarginLeft));
    setMMarginRight(prop.getProperty(fPropMarginRight));
    // for space start/end/before/after
    setSpaces(prop);
  }

  /**
   * Runs after the side margins are read, so a space's optimum overrides the margin on its side.
   */
  private void setSpaces(FOProperties prop)
  {
    String data, opt, min, max, prec, cond;

    data = prop.getProperty(fPropSpaceStart);
    opt = prop.getProperty(fPropSpaceStartOpt);
    // A space is applied only when its base value or its optimum component is present; minimum,
    // maximum, precedence or conditionality alone are ignored.
    if((data != null) || (opt != null))
    {
      min = prop.getProperty(fPropSpaceStartMin);
      max = prop.getProperty(fPropSpaceStartMax);
      prec = prop.getProperty(fPropSpaceStartPre);
      cond = prop.getProperty(fPropSpaceStartCon);
      // The Edge index decides which physical side this start space fills.
      setSpace(mEdge.mEdgeStartIdx, data, opt, min, max, prec, cond);
    }

    data = prop.getProperty(fPropSpaceEnd);
    opt = prop.getProperty(fPropSpaceEndOpt);
    if((data != null) || (opt != null))
    {
      min = prop.getProperty(fPropSpaceEndMin);
      max = prop.getProperty(fPropSpaceEndMax);
      prec = prop.getProperty(fPropSpaceEndPre);
      cond = prop.getProperty(fPropSpaceEndCon);
      setSpace(mEdge.mEdgeEndIdx, data, opt, min, max, prec, cond);
    }

    data = prop.getProperty(fPropSpaceBefore);
    opt = prop.getProperty(fPropSpaceBeforeOpt);
    if((data != null) || (opt != null))
    {
      min = prop.getProperty(fPropSpaceBeforeMin);
      max = prop.getProperty(fPropSpaceBeforeMax);
      prec = prop.getProperty(fPropSpaceBeforePre);
      cond = prop.getProperty(fPropSpaceBeforeCon);
      setSpace(mEdge.mEdgeBeforeIdx, data, opt, min, max, prec, cond);
    }

    data = prop.getProperty(fPropSpaceAfter);
    opt = prop.getProperty(fPropSpaceAfterOpt);
    if((data != null) || (opt != null))
    {
      min = prop.getProperty(fPropSpaceAfterMin);
      max = prop.getProperty(fPropSpaceAfterMax);
      prec = prop.getProperty(fPropSpaceAfterPre);
      cond = prop.getProperty(fPropSpaceAfterCon);
      setSpace(mEdge.mEdgeAfterIdx, data, opt, min, max, prec, cond);
    }
  }

  /**
   * An index outside 1 to 4 matches no case, so the space is dropped and the margins stay
   * unchanged.
   */
  private void setSpace(byte dir, String val, String opt,
                        String min, String max, String prec, String cond)
  {
    // dir: 1 = top, 2 = left, 3 = bottom, 4 = right
    switch(dir)
    {
      case 1:
        mSpaceTop = new Space(val);
        mSpaceTop.setMinimum(min);
        mSpaceTop.setMaximum(max);
        mSpaceTop.setOptimum(opt);
        mSpaceTop.setPrecedence(prec);
        mSpaceTop.setConditionality(cond);
        // The side margin takes the optimum only after all component setters have run.
        mMarginTop = mSpaceTop.mOptimum;
        break;
      case 2:
        mSpaceLeft = new Space(val);
        mSpaceLeft.setMinimum(min);
        mSpaceLeft.setMaximum(max);
        mSpaceLeft.setOptimum(opt);
        mSpaceLeft.setPrecedence(prec);
        mSpaceLeft.setConditionality(cond);
        mMarginLeft = mSpaceLeft.mOptimum;
        break;
      case 3:
        mSpaceBottom = new Space(val);
        mSpaceBottom.setMinimum(min);
        mSpaceBottom.setMaximum(max);
        mSpaceBottom.setOptimum(opt);
        mSpaceBottom.setPrecedence(prec);
        mSpaceBottom.setConditionality(cond);
        mMarginBottom = mSpaceBottom.mOptimum;
        break;
      case 4:
        mSpaceRight = new Space(val);
        mSpaceRight.setMinimum(min);
        mSpaceRight.setMaximum(max);
        mSpaceRight.setOptimum(opt);
        mSpaceRight.setPrecedence(prec);
        mSpaceRight.setConditionality(cond);
        mMarginRight = mSpaceRight.mOptimum;
        break;
    }
  }

  /**
   * Splits the trimmed shorthand on spaces and assigns the pieces in the order the case comments
   * give. Example: "1in  2in 3in" splits into "1in", "2in" and "3in" with numOfEntry 3, giving top
   * 1in, left and right 2in, bottom 3in. Only the space character separates values; a tab stays
   * inside a piece.
   */
  private void doMargin(FOProperties prop,
                         String margin)
  {
    String marginPiece[];

    byte arrayIdx = 0;
    int start = 0;
    int count;
    int numOfEntry = 1;
    marginPiece  = new String[4];

    char buf[] = margin.trim().toCharArray();
    int len = buf.length;

    int i;
    for(i = 0; i < len; i++)
    {
      if(buf[i] == ' ')
      {
        count = i - start;
        marginPiece[arrayIdx] = new String(buf, start, count);
        arrayIdx++;
        numOfEntry++;

        while(buf[i+1] == ' ') i++;
        start = i+1;
      }
    }
    // Captures the text after the last separator, or the whole string when there is none.
    count = i - start;
    marginPiece[arrayIdx] = new String(buf, start, count);


    /* <margin> ::= <margin-width>{1,4}
       <margin-width> ::= <length> | <percentage> | auto
     */
    switch(numOfEntry)
    {
      case 1:
         /* one value for all four sides */
           prop.put(AttrKey.FO_MARGIN_TOP, margin);
           prop.put(AttrKey.FO_MARGIN_BOTTOM, margin);
           prop.put(AttrKey.FO_MARGIN_RIGHT, margin);
           prop.put(AttrKey.FO_MARGIN_LEFT, margin);
           break;
      case 2:
         /* (top/bottom) and (right/left) */
           prop.put(AttrKey.FO_MARGIN_TOP, marginPiece[0]);
           prop.put(AttrKey.FO_MARGIN_BOTTOM, marginPiece[0]);
           prop.put(AttrKey.FO_MARGIN_RIGHT, marginPiece[1]);
           prop.put(AttrKey.FO_MARGIN_LEFT, marginPiece[1]);
           break;
      case 3:
         /* top, (right/left) and bottom */
           prop.put(AttrKey.FO_MARGIN_TOP , marginPiece[0]);
           prop.put(AttrKey.FO_MARGIN_RIGHT, marginPiece[1]);
           prop.put(AttrKey.FO_MARGIN_LEFT, marginPiece[1]);
           prop.put(AttrKey.FO_MARGIN_BOTTOM, marginPiece[2]);
           break;
      case 4:
         /* top, right, bottom, left */
           prop.put(AttrKey.FO_MARGIN_TOP , marginPiece[0]);
           prop.put(AttrKey.FO_MARGIN_RIGHT, marginPiece[1]);
           prop.put(AttrKey.FO_MARGIN_BOTTOM, marginPiece[2]);
           prop.put(AttrKey.FO_MARGIN_LEFT, marginPiece[3]);
           break;
     }
  }
  /**
   * Null marks the side as unset with Integer.MIN_VALUE, which hasMargin treats like 0.
   */
  public void setMMarginBottom(String val)
  {
    if(val == null)
    {
      mMarginBottom = Integer.MIN_VALUE;
    }
    else
    {
      mMarginBottom = Convert.convertLength(val);
    }
  }
  public void setMMarginLeft(String val)
  {
    if(val == null)
    {
      mMarginLeft = Integer.MIN_VALUE;
    }
    else
    {
      mMarginLeft = Convert.convertLength(val);
    }
  }
  public void setMMarginRight(String val)
  {
    if(val == null)
    {
      mMarginRight= Integer.MIN_VALUE;
    }
    else
    {
      mMarginRight= Convert.convertLength(val);
    }
  }
  public void setMMarginTop(String val)
  {
    if(val == null)
    {
      mMarginTop= Integer.MIN_VALUE;
    }
    else
    {
      mMarginTop= Convert.convertLength(val);
    }
  }

  /** returns if the margin is set*/
  static public boolean hasMargin(Margin me)
  {
    if(me == null) { return false; }

    // Example: top 0 with the other sides Integer.MIN_VALUE gives false; any side with another
    // value, negative included, gives true.
    if((me.mMarginBottom == Integer.MIN_VALUE || me.mMarginBottom == 0)&&
       (me.mMarginLeft   == Integer.MIN_VALUE || me.mMarginLeft == 0)&&
       (me.mMarginRight  == Integer.MIN_VALUE || me.mMarginRight== 0)&&
       (me.mMarginTop    == Integer.MIN_VALUE || me.mMarginTop== 0))
    { return false; }
    else { return true; }
  }
}
