/*
 * Collects each info entry's text under the keyword that opens it. Only the first plain keyword at
 * level 1 names an entry; later keywords and all numeric keywords are ignored.
 */
package oracle.xdo.template.rtf.group;

import java.util.Hashtable;

/**
 * The information group, {\info {\title ...}{\author ...}...}; entries are kept by keyword.
 */
public class RTFInfoGroup extends RTFGroup
{
  public static final String PROPERTY_NAME = "info";

  protected Hashtable mInfos = new Hashtable(10);
  protected RTFInfo mCurrent = null;

  public RTFInfoGroup()
  {
    super(PROPERTY_NAME);
  }

  public RTFInfo getInfoByName(String name)
  {
    return (RTFInfo) mInfos.get(name);
  }

  public boolean handleKeyword(String keyword)
  {
    if (mLevel == 1 && mCurrent == null)
    {
      mCurrent = new RTFInfo(keyword);
      mInfos.put(keyword, mCurrent);
    }
    return true;
  }

  public boolean handleKeyword(String keyword, int parameter)
  {
    return true;
  }

  public void handleText(String text)
  {
    if (mCurrent != null)
    {
      mCurrent.appendText(text);
    }
  }

  public void endgroup()
  {
    // Checked before super.endgroup lowers mLevel, so the entry closes with its own group and any
    // text after it is dropped.
    if (mLevel == 1)
    {
      mCurrent = null;
    }
    super.endgroup();
  }
}
