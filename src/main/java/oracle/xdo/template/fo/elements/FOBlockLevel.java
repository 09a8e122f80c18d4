/*
 * Base behaviour shared by block-level formatting objects: it parses break-before/after,
 * keep-together, keep-with-next and widow/orphan settings from a property set into byte fields
 * that layout code later reads through the getters. The doLayout and createAreaObject defaults
 * here return null, so real layout comes from subclasses. Layout reports its result through
 * createResultStatus. That method lazily creates one Status per object, then overwrites and
 * returns that same instance on every call, so a caller must read it before the next layout call
 * on the same object.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.util.Convert;

/**
 * FOBlockLevel is base class for block level Objects. Block level includes
 * block, block-container and various table/list elements.
 *
 */
public class FOBlockLevel extends FOObject implements FOLayoutable
{
  /**
   * Break kinds produced by getBreakInfo and getPageBreakInfo and stored in mBeforeBreak and
   * mAfterBreak; BREAK_AUTO (0) also means no break requested.
   */
  static public final byte BREAK_AUTO = 0;
  static public final byte BREAK_PAGE = 1;
  static public final byte BREAK_COLUMN = 2;
  static public final byte BREAK_EVEN_PAGE = 3;
  static public final byte BREAK_ODD_PAGE = 4;

  /**
   * Keep-together strength per context: 0 means none, -1 means "always", and any other value is an
   * integer strength truncated to a byte.
   */
  protected byte mKeepTogetherLine;
  protected byte mKeepTogetherColumn;
  protected byte mKeepTogetherPage;

  /**
   * Keep-with-next strength per context, using the same encoding as the keep-together fields.
   */
  protected byte mKeepWithNextLine;
  protected byte mKeepWithNextColumn;
  protected byte mKeepWithNextPage;

  protected byte mBeforeBreak;
  /**
   * Snapshot of mBeforeBreak taken at the end of setBreakBeforeInfo, so it still holds the parsed
   * value if mBeforeBreak is changed afterwards.
   */
  protected byte mBeforeBreakOriginal;
  protected byte mAfterBreak;

  /**
   * Created on first use by createResultStatus and reused after that.
   */
  protected Status mStatus;

  /**
   * Both stay -1 unless the area tree has widow/orphan handling enabled and the property is
   * present.
   */
  private byte mOrphans = -1;//por defecto estas dos son -1 lo que significa que no se toman en cuenta
  private byte mWidows = -1;//por defecto estas dos son -1 lo que significa que no se toman en cuenta
  private boolean mOrphanConditionViolated = Boolean.FALSE;
  private boolean mCheckForWidowCondition = Boolean.FALSE;

  /**
   * Default layout produces nothing; block subclasses override both overloads.
   */
  public Status doLayout(AreaTree aTree, RegionArea region) { return null; }

  public Status doLayout(AreaTree aTree, AreaInfo aInfo) { return null; }

  public AreaObject createAreaObject(AreaTree aTree,
                                     AreaInfo aInfo, FOProperties prop)
  {
    return null;
  }

  /**
   * Resets this object to rendering status 0 and recurses into every child so the whole subtree
   * can be laid out again; each child must implement FOLayoutable or the cast throws
   * ClassCastException.
   */
  public void unsetRenderStatus()
  {
    int len = mChildren.size();

    setRenderingStatus((byte)0);

    for (int i=0; i < len; i++) {
      FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);
      fobj.unsetRenderStatus();
    }
  }

  public void setBreakBeforeInfo(SimpleProperties prop)
  {
    // break-before wins; page-break-before is consulted only when break-before yields BREAK_AUTO,
    // e.g. break-before="auto" with page-break-before="always" gives BREAK_PAGE.
    mBeforeBreak = getBreakInfo(prop.getProperty(AttrKey.FO_BREAK_BEFORE));
    if (mBeforeBreak == 0) {
      mBeforeBreak = getPageBreakInfo(prop.getProperty(AttrKey.FO_PAGE_BREAK_BEFORE));
    }
    mBeforeBreakOriginal = mBeforeBreak;
  }

  public void setBreakAfterInfo(SimpleProperties prop)
  {
    mAfterBreak = getBreakInfo(prop.getProperty(AttrKey.FO_BREAK_AFTER));
    if (mAfterBreak == 0) {
      mAfterBreak = getPageBreakInfo(prop.getProperty(AttrKey.FO_PAGE_BREAK_AFTER));
    }
  }

  /**
   *  page-break-before="...|auto|always|avoid|left|right|inherit"
   */
  public byte getPageBreakInfo(String breakInfo)
  {
    // Matching ignores case; "left" maps to even page and "right" to odd page, while null, "auto",
    // "avoid", "inherit" and unknown values all give BREAK_AUTO.
    if (breakInfo == null)
    {
        return BREAK_AUTO;
    }
    else
    {
        if (breakInfo.equalsIgnoreCase("always"))
            return BREAK_PAGE;
        else if (breakInfo.equalsIgnoreCase("left"))
            return BREAK_EVEN_PAGE;
        else if (breakInfo.equalsIgnoreCase("right"))
            return BREAK_ODD_PAGE;
        else if (breakInfo.equalsIgnoreCase("avoid"))
            return BREAK_AUTO;
    }

    return BREAK_AUTO;
  }

  /**
   * Case-insensitive match of the XSL break values; null or any unrecognised value yields
   * BREAK_AUTO.
   */
  public byte getBreakInfo(String breakInfo)
  {
    if (breakInfo == null)
      return BREAK_AUTO;

    if (breakInfo.equalsIgnoreCase("page"))
      return BREAK_PAGE;
    else if (breakInfo.equalsIgnoreCase("column"))
      return BREAK_COLUMN;
    else if (breakInfo.equalsIgnoreCase("even-page"))
      return BREAK_EVEN_PAGE;
    else if (breakInfo.equalsIgnoreCase("odd-page"))
      return BREAK_ODD_PAGE;
    else
      return BREAK_AUTO;
  }

  protected boolean getSpanInfo()
  {
    // Missing span defaults to "none", so only span="all" (any case) returns true.
    String valStr = mProperties.getProperty(AttrKey.FO_SPAN, "none");
    if (valStr.equalsIgnoreCase("all"))
      return true;
    else
      return false;
  }

  /**
   * The getKeepWith* accessors read and write the keep-together fields, not the keep-with-next
   * ones.
   */
  public final byte getKeepWithLine()
  {
    return mKeepTogetherLine;
  }

  public final byte getKeepWithColumn()
  {
    return mKeepTogetherColumn;
  }

  public final byte getKeepWithPage()
  {
    return mKeepTogetherPage;
  }

  public final void setKeepWithLine(byte id)
  {
    mKeepTogetherLine = id;
  }

  public final void setKeepWithColumn(byte id)
  {
    mKeepTogetherColumn = id;
  }

  public final void setKeepWithPage(byte id)
  {
    mKeepTogetherPage = id;
  }

  public final byte getKeepWithNextLine()
  {
    return mKeepWithNextLine;
  }

  public final byte getKeepWithNextColumn()
  {
    return mKeepWithNextColumn;
  }

  public final byte getKeepWithNextPage()
  {
    return mKeepWithNextPage;
  }

  public final void setKeepWithNextLine(byte id)
  {
    mKeepWithNextLine = id;
  }

  public final void setKeepWithNextColumn(byte id)
  {
    mKeepWithNextColumn = id;
  }

  public final void setKeepWithNextPage(byte id)
  {
    mKeepWithNextPage = id;
  }

  protected void setKeepTogether(SimpleProperties prop)
  {
    setKeepTogether(this, prop);
  }

  /**
   * Static so it can fill any FOLayoutable, not only subclasses. All three fields are cleared to 0
   * first; the keep-together shorthand then sets all three, and the within-line/column/page
   * components override one field each. For example, keep-together="always" with
   * keep-together.within-page="5" gives line -1, column -1, page 5.
   */
  static void setKeepTogether(FOLayoutable obj, SimpleProperties prop)
  {
    obj.setKeepWithLine((byte)0);
    obj.setKeepWithColumn((byte)0);
    obj.setKeepWithPage((byte)0);

    String valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER);

    if (valStr != null) {
      byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithLine((byte)-1);
        obj.setKeepWithColumn((byte)-1);
        obj.setKeepWithPage((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          // Any text other than "always" or "auto" is converted to an int and cast to byte, so 300
          // becomes 44; a result of 0 leaves the fields as they are.
          val = (byte)Convert.convertInt(valStr);
          if (val != 0) {
          obj.setKeepWithLine(val);
          obj.setKeepWithColumn(val);
          obj.setKeepWithPage(val);
        }
      }
    }

    valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_LINE);
    if (valStr != null) {
      byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithLine((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          val = (byte)Convert.convertInt(valStr);
          if (val != 0)
          obj.setKeepWithLine(val);
      }
    }

    valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_COLUMN);
    if (valStr != null) {
      byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithColumn((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          val = (byte)Convert.convertInt(valStr);
          if (val != 0)
          obj.setKeepWithColumn(val);
      }
    }

    valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_PAGE);
    if (valStr != null) {
      byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithPage((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          val = (byte)Convert.convertInt(valStr);
          if (val != 0)
          obj.setKeepWithPage(val);
      }
    }
  }

  protected void setKeepWithNext(SimpleProperties prop)
  {
    setKeepWithNext(this, prop);
  }

  /**
   * Same scheme as setKeepTogether: clear all three fields, apply the keep-with-next shorthand,
   * then let each within-line/column/page component override its own field.
   */
  static void setKeepWithNext(FOLayoutable obj, SimpleProperties prop)
  {
    obj.setKeepWithNextLine((byte)0);
    obj.setKeepWithNextColumn((byte)0);
    obj.setKeepWithNextPage((byte)0);

    String valStr = prop.getProperty(AttrKey.FO_KEEP_WITH_NEXT);
    if (valStr != null) {
      byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithNextLine((byte)-1);
        obj.setKeepWithNextColumn((byte)-1);
        obj.setKeepWithNextPage((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          val = (byte)Convert.convertInt(valStr);
          if (val != 0) {
          obj.setKeepWithNextLine(val);
          obj.setKeepWithNextColumn(val);
          obj.setKeepWithNextPage(val);
        }
      }
    }

    valStr = prop.getProperty(AttrKey.FO_KEEP_WITH_NEXT_WITHIN_LINE);
    if (valStr != null) {
      byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithNextLine((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          val = (byte)Convert.convertInt(valStr);
          if (val != 0)
          obj.setKeepWithNextLine(val);
      }
    }

    valStr = prop.getProperty(AttrKey.FO_KEEP_WITH_NEXT_WITHIN_COLUMN);
    if (valStr != null) {
      byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithNextColumn((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          val = (byte)Convert.convertInt(valStr);
          if (val != 0)
          obj.setKeepWithNextColumn(val);
      }
    }

    valStr = prop.getProperty(AttrKey.FO_KEEP_WITH_NEXT_WITHIN_PAGE);
    if (valStr != null) {
          byte val;
      if (valStr.equalsIgnoreCase("always")) {
        obj.setKeepWithNextPage((byte)-1);
      }
      else if (!valStr.equalsIgnoreCase("auto")) {
          val = (byte)Convert.convertInt(valStr);
          if (val != 0)
          obj.setKeepWithNextPage(val);
      }
    }
  }

  public void setOrphans(SimpleProperties prop)
  {
    //Si la propiedad enable-widow-orphan no está activada retornar.
    if(!mATree.mEnableWidowOrphan)
        return;
      // A present value goes through Byte.parseByte, which throws NumberFormatException for
      // non-numeric text or numbers outside -128..127; an absent value resets to -1.
      String orphans = prop.getProperty(AttrKey.FO_ORPHANS);
      mOrphans = orphans != null ? Byte.parseByte(orphans) : -1;
  }

  public final byte getOrphans()
  {
    return mOrphans;
  }

  public void setWidows(SimpleProperties prop)
  {
    //Si la propiedad enable-widow-orphan no está activada retornar.
    if(!mATree.mEnableWidowOrphan)
        return;
      // Parsed exactly like orphans: an absent value gives -1 and an unparsable one throws
      // NumberFormatException.
      String widows = prop.getProperty(AttrKey.FO_WIDOWS);
      mWidows = widows != null ? Byte.parseByte(widows) : -1;
  }

  public final byte getWidows()
  {
    return mWidows;
  }

  protected void setOrphanConditionViolated(boolean orphanConditionViolated){
      mOrphanConditionViolated = orphanConditionViolated;
  }
  
  protected boolean getOrphanConditionViolated(){
      return mOrphanConditionViolated;
  }

  public boolean isCheckForWidowCondition() {
      return mCheckForWidowCondition;
  }

  public void setCheckForWidowCondition(boolean checkForWidowCondition) {
      this.mCheckForWidowCondition = checkForWidowCondition;
  }
  
  
  /**
   * Stores the status and area in the shared Status. Status 1 also bumps mLayoutCount, and status
   * 0 clears the resume flag on a non-null child. Any other code, such as 12, only records the
   * status.
   */
  public Status createResultStatus(byte status, AreaObject child)
  {
    if (mStatus == null)
      mStatus = new Status();

    mStatus.setStatus(status);
    mStatus.setArea(child);

    if (status == 1)
      mLayoutCount++;
    else if (status == 0) {
      // Try reflow, remove resume flag in the last child area.
      if (child != null)
        child.removeResumeFlag();
    }

    // Records the last status reported by this object for later reads through mPageLastStatus.
    mPageLastStatus = status;

    return mStatus;
  }

}
