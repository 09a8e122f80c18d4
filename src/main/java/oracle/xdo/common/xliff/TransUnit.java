package oracle.xdo.common.xliff;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One XLIFF translation unit: its id (keyword), source and target text, note, maximum length,
 * the untranslatable tokens taken out of the source, and whether it is to be left untranslated.
 */
public class TransUnit
{
  private String mKeyword;
  private String mSource;
  private String mTarget;
  private String mNote;
  private int mMaxLen;
  private Vector mUntransList;
  private boolean mIgnorable;

  public TransUnit(String keyword, String source, String note, int maxLen, Vector untransList)
  {
    mKeyword = keyword;
    mSource = source;
    mNote = note;
    mMaxLen = maxLen;
    mUntransList = untransList;
  }

  /**
   * Reads a trans-unit element: the id, source, target and note texts, the maxwidth (-1 when
   * absent), the prop texts as the untranslatable tokens, and translate="no" as ignorable.
   */
  public static TransUnit getTransUnitByElement(Element e)
  {
    String width = e.getAttribute(CommonXLIFFUtil.XLIFF_ATTR_MAXWIDTH);
    NodeList props = e.getElementsByTagName(CommonXLIFFUtil.XLIFF_PROP_NAME);
    Vector untrans = new Vector(props.getLength());
    for (int i = 0; i < props.getLength(); i++)
      untrans.addElement(props.item(i).getTextContent());
    TransUnit unit = new TransUnit(e.getAttribute(CommonXLIFFUtil.XLIFF_ATTR_ID),
                                   childText(e, CommonXLIFFUtil.XLIFF_SOURCE_NAME),
                                   childText(e, CommonXLIFFUtil.XLIFF_NOTE_NAME),
                                   width.length() > 0 ? Integer.parseInt(width) : -1, untrans);
    unit.setTargetValue(childText(e, CommonXLIFFUtil.XLIFF_TARGET_NAME));
    unit.setIgnorable("no".equals(e.getAttribute(CommonXLIFFUtil.XLIFF_ATTR_TRANSLATE)));
    return unit;
  }

  /** The text of the first child element of that name, or null. */
  private static String childText(Element e, String name)
  {
    NodeList nl = e.getElementsByTagName(name);
    return nl.getLength() > 0 ? nl.item(0).getTextContent() : null;
  }

  public String getKeyword()
  {
    return mKeyword;
  }

  public String getSourceValue()
  {
    return mSource;
  }

  public String getTargetValue()
  {
    return mTarget;
  }

  public void setTargetValue(String target)
  {
    mTarget = target;
  }

  public String getNote()
  {
    return mNote;
  }

  public int getMaxLen()
  {
    return mMaxLen;
  }

  public Vector getUntransList()
  {
    return mUntransList;
  }

  public boolean isIgnorable()
  {
    return mIgnorable;
  }

  public void setIgnorable(boolean ignorable)
  {
    mIgnorable = ignorable;
  }
}
