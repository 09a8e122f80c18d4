package oracle.xdo.template.excel.render;

import java.util.HashSet;

import org.xml.sax.AttributeList;

/**
 * Base of the markup handlers: each registers the element names it handles, and the parser
 * asks it per event. The level and element of the last event it accepted stay readable through
 * getLevel and getCurrentElement.
 */
public abstract class XMLHandlerImpl implements IXMLHandler
{
  protected BookDataParser mBookParser = null;
  protected BookDataWriter mBookWriter = null;
  /** Set while the handler's element is open, for handlers that initialise once per element. */
  protected boolean mEntryFlag = false;

  private HashSet mStartEls = new HashSet();
  private HashSet mEndEls = new HashSet();
  private HashSet mCharEls = new HashSet();
  /**
   * Stays -1 until the first accepted event.
   */
  private int mLevel = -1;
  private String mCurrentElement = null;

  /**
   * Names are stored lower-cased, and accept lower-cases the event name, so matching ignores case.
   */
  protected void registerInterestStartEls(String name) { mStartEls.add(name.toLowerCase()); }
  protected void registerInterestEndEls(String name) { mEndEls.add(name.toLowerCase()); }
  protected void registerInterestChars(String name) { mCharEls.add(name.toLowerCase()); }

  private boolean accept(HashSet set, String name, int level)
  {
    if (name == null || !set.contains(name.toLowerCase())) return false;
    // Level and element change only on a match, so after a rejected query they still hold the last
    // accepted event.
    mLevel = level;
    // Kept in the case the event used, not lower-cased.
    mCurrentElement = name;
    return true;
  }

  /**
   * These queries are not side-effect free: a true answer records the event's level and name for
   * the handler.
   */
  public boolean interestedStartElement(String name, int level) { return accept(mStartEls, name, level); }
  public boolean interestedEndElement(String name, int level) { return accept(mEndEls, name, level); }
  public boolean interestedChars(String name, int level) { return accept(mCharEls, name, level); }

  /** Nesting depth of the element of the current event (0 for the root). */
  protected int getLevel() { return mLevel; }

  protected String getCurrentElement() { return mCurrentElement; }

  public void setContext(BookDataParser p, BookDataWriter w)
  {
    mBookParser = p;
    mBookWriter = w;
  }

  public void startElement(String name, AttributeList atts) { }
  public void endElement(String name) { }
  public void characters(String chars) { }
}
