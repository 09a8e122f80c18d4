package oracle.xdo.template.eft.def;

import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * EFT Sequence Definition: a counter kept in the variable of the definition's name. It starts at
 * START AT, grows by one at the end of each RECORD or LEVEL (INCREMENT BASIS) that uses it, and
 * starts again at each new instance of the level named by RESET AT LEVEL.
 */
public class EFTSeqDefinition extends EFTDefinition
{
  public static final int INCREMENT_RECORD = 11;
  public static final int INCREMENT_LEVEL = 12;
  public static final int INCREMENT_RECORD_COUNTER = 13;
  public static final int RESET_NEVER = 1;
  public static final int RESET_AT_LEVEL = 2;

  /** The key of the record counter of a record. */
  public static final String makeRefKey(String recordName)
  {
    // For example, PAYMENT gives PAYMENT_RC. The converter looks up keys of this form in the
    // sequence table.
    return recordName + "_RC";
  }

  public int getIncre()
  {
    // A missing INCREMENT BASIS, or any value other than LEVEL or RECORD_COUNTER, means RECORD.
    String basis = getParameter("INCREMENT BASIS");
    if (basis == null) return INCREMENT_RECORD;
    basis = basis.trim().toUpperCase();
    if (basis.equals("LEVEL")) return INCREMENT_LEVEL;
    if (basis.equals("RECORD_COUNTER")) return INCREMENT_RECORD_COUNTER;
    return INCREMENT_RECORD;
  }

  /** The level whose end alone increments the sequence; null for any. */
  public String getIncreLevelName()
  {
    return null;
  }

  public int getReset()
  {
    String level = getResetLevel();
    // PERIODIC_SEQUENCE never resets within a run. RTF2EFTParser lists these sequences so they can
    // go on between runs.
    return level == null || level.length() == 0 || "PERIODIC_SEQUENCE".equalsIgnoreCase(level)
      ? RESET_NEVER : RESET_AT_LEVEL;
  }

  public String getResetLevel()
  {
    String level = getParameter("RESET AT LEVEL");
    return level == null ? null : level.trim();
  }

  private String getStart()
  {
    String start = getParameter("START AT");
    // A blank or missing START AT gives 1. The value is placed unquoted inside number(...), so it
    // is read as an XPath expression.
    return start == null || start.trim().length() == 0 ? "1" : start.trim();
  }

  /** Sets the counter to its start value. */
  public Element getXSL(XMLDocument doc, Element current)
  {
    super.getXSL(doc, current);
    makeResetNumberCall(doc, current);
    return current;
  }

  public void makeNextNumberCall(XMLDocument doc, Element parent)
  {
    // Reads the variable and adds one, so 41 becomes 42.
    XSLFunction.appendValueOf(doc, parent,
      getSVString(getName(), "number(" + getGVString(getName()) + ") + 1"));
  }

  public void makeResetNumberCall(XMLDocument doc, Element parent)
  {
    XSLFunction.appendValueOf(doc, parent, getSVString(getName(), "number(" + getStart() + ")"));
  }
}
