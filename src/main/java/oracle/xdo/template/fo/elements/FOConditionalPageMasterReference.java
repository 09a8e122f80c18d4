/*
 * Parses the page-position, odd-or-even and blank-or-not-blank conditions of a page master
 * reference. getPageReference returns this object when any one of them matches the given page
 * number and status, and null otherwise. A condition left unset never matches, so a reference with
 * no conditions never selects itself.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;

public final class FOConditionalPageMasterReference extends FOObject
                          implements FoPageReference
{
  private static final byte
      NOT_DEFINED              = 0,
      PAGE_FIRST               = 1,
      PAGE_LAST                = 2,
      PAGE_REST                = 3,
      PAGE_ANY                 = 4,
      PAGE_ONLY                = 5;

  private static final byte EVENODD_EVEN = 1;
  private static final byte EVENODD_ODD  = 2;
  private static final byte EVENODD_ANY  = 3;

  private static final byte BLANK_BLANK    = 1;
  private static final byte BLANK_NOTBLANK = 2;
  private static final byte BLANK_ANY      = 3;

  String    mMasterReference;
  byte      mPagePos;
  byte      mOddEven;
  byte      mBlankOrNot;

  /*
   *  (master-reference, page-position?, odd-or-even?,
   *   blank-or-not-blank?)
   */
  public void init(FOObject parentObj, SimpleProperties prop)
  {
    // Does not call super.init: it links itself to the tree, expands attribute sets, then drops
    // its property map and child list and reads the attributes straight from prop.
    mATree = parentObj.mATree;
    expandAttributeSet(prop, false);

    // all property reserved for layout.
    mProperties = null;
    mChildren = null;

    setParent(parentObj);
    parentObj.addChild(this);

    mMasterReference = prop.getProperty(AttrKey.FO_MASTER_REFERENCE);
    mPagePos = getPagePos(prop.getProperty(AttrKey.FO_PAGE_POSITION));
    mOddEven = getOddEven(prop.getProperty(AttrKey.FO_ODD_OR_EVEN));
    mBlankOrNot = getBlankOrNot(prop.getProperty(AttrKey.FO_BLANK_OR_NOT_BLANK));
  }

  /**
   * The three checks are OR-ed; for page-position="first" and odd-or-even="even", page 4 with
   * status 2 fails the position test but passes the even test, so this is returned.
   */
  public FoPageReference getPageReference(int pageNumber, byte status)
  {
    if (checkPagePos(pageNumber, status) ||
        checkOddEven(pageNumber, status) ||
        checkBlankOrNot(pageNumber, status))
      return this;
    else
      return null;
  }

  /**
   * Nothing to undo or reset, because the matching state is fixed at init.
   */
  public void cancelPageReference() { }
  public String getMasterReference() { return mMasterReference; }
  public void reset() { }

  public boolean hasLastPageMaster()
  {
    // True for page-position "last" or "only".
    return (mPagePos == PAGE_LAST || mPagePos == PAGE_ONLY);
  }

  private byte getPagePos(String posStr)
  {
    if (posStr == null)
      return  NOT_DEFINED;

    // Any unrecognised value becomes PAGE_ANY, which matches every status.
    if (posStr.equalsIgnoreCase("first"))
      return PAGE_FIRST;
    else if (posStr.equalsIgnoreCase("last"))
      return PAGE_LAST;
    else if (posStr.equalsIgnoreCase("rest"))
      return PAGE_REST;
    else if (posStr.equalsIgnoreCase("only"))
      return PAGE_ONLY;
    else
      return PAGE_ANY;
  }

  /**
   * Statuses matched: "only" needs 3, "first" 1 or 3, "last" 2 or 3, "rest" anything but 1 or 3,
   * "any" everything, and unset nothing.
   */
  private boolean checkPagePos(int pageNum, byte stat)
  {
    if (mPagePos == PAGE_ANY)
      return true;

    if (mPagePos == PAGE_ONLY)
    {
      if (stat == 3)
        return true;
    }

    if (mPagePos == PAGE_FIRST)
    {
      if (stat == 1 || stat == 3)
        return true;
    }

    if (mPagePos == PAGE_LAST)
    {
      if (stat == 2 || stat == 3)
        return true;
    }

    // "rest" matches every status except the first page (status 1) and the only page (status 3).
    if (mPagePos == PAGE_REST)
      return (stat != 1 && stat != 3);

    return false;
  }

  private byte getOddEven(String oddStr)
  {
    if (oddStr == null)
      return  NOT_DEFINED;

    // Unknown values become EVENODD_ANY, which checkOddEven never matches.
    if (oddStr.equalsIgnoreCase("even"))
      return EVENODD_EVEN;
    else if (oddStr.equalsIgnoreCase("odd"))
      return EVENODD_ODD;
    else
      return EVENODD_ANY;
  }

  /**
   * Page 0 counts as even; a negative odd page gives pageNum%2 == -1 (e.g. -3) and matches neither
   * test.
   */
  private boolean checkOddEven(int pageNum, byte stat)
  {
    // check even.
    if (pageNum%2 == 0 && mOddEven == EVENODD_EVEN)
      return true;

    // check odd.
    if (pageNum%2 == 1 && mOddEven == EVENODD_ODD)
      return true;

    return false;
  }

  private byte getBlankOrNot(String blnkStr)
  {
    if (blnkStr == null)
      return  NOT_DEFINED;

    // Unknown values become BLANK_ANY, which checkBlankOrNot never matches.
    if (blnkStr.equalsIgnoreCase("blank"))
      return BLANK_BLANK;
    else if (blnkStr.equalsIgnoreCase("not-blank"))
      return BLANK_NOTBLANK;
    else
      return BLANK_ANY;
  }

  private boolean checkBlankOrNot(int pageNum, byte stat)
  {
    // "blank" matches only status 4 and "not-blank" only status 8.
    if (mBlankOrNot == BLANK_BLANK)
    {
      if (stat == 4)
        return true;
    }

    if (mBlankOrNot == BLANK_NOTBLANK)
    {
      if (stat == 8)
        return true;
    }

    return false;
  }
}
