package oracle.xdo.template.rtf.group;

/**
 * A document-level RTF group (font table, colour table, style sheet, ...). The parser sends it
 * the keywords and text found until the group that opened it closes; mLevel counts the groups
 * opened inside it.
 */
public abstract class RTFGroup
{
  protected String mName;
  /**
   * Rises on begingroup and falls on endgroup. Subclasses use it to tell the entry level from
   * nested groups.
   */
  protected int mLevel = 0;
  /**
   * Stored for the caller; this class does not read it.
   */
  protected int mBeginLevel = 0;

  public RTFGroup()
  {
    this(null);
  }

  public RTFGroup(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }

  public void setBeginLevel(int level)
  {
    mBeginLevel = level;
  }

  public int getBeginLevel()
  {
    return mBeginLevel;
  }

  public abstract boolean handleKeyword(String keyword);

  public abstract boolean handleKeyword(String keyword, int parameter);

  public abstract void handleText(String text);

  public void begingroup()
  {
    mLevel++;
  }

  public void endgroup()
  {
    mLevel--;
  }
}
