package oracle.xdo.template.eft;

import java.util.Vector;

import oracle.xdo.common.util.ThreadContext;

/**
 * A piece of an eText table cell with its kind (see EFTTextTokenTypes).
 */
public class EFTTextToken implements EFTTextTokenTypes
{
  private static final String[] CONTEXT = {"LEVEL", "END LEVEL", "DISPLAY CONDITION",
    "SORT ASCENDING", "SORT DESCENDING", "END FILLER BLOCK"};
  private static final String[] VALUE = {"NEW RECORD", "VARIABLE"};
  private static final String[] DEFINITION = {"REPLACE CHARACTERS", "BEGIN FILLER BLOCK",
    "FIELD DISPLAY CONDITION"};

  private String mValue;
  private int mType;

  public EFTTextToken(String value, int type)
  {
    mValue = value;
    mType = type;
  }

  public String getValue()
  {
    return mValue;
  }

  public int getType()
  {
    return mType;
  }

  private static boolean in(String[] list, String s)
  {
    for (int i = 0; i < list.length; i++)
      if (list[i].equals(s)) return true;
    return false;
  }

  /**
   * Splits a cell's text into tokens: each "&lt;KEYWORD&gt;" becomes a keyword token, the text
   * between them a plain-text token. Inside an open definition an unknown keyword is one of its
   * parameters; outside it is a setting.
   */
  public static Vector tokenizeText(Object pContext, String text)
  {
    Vector tokens = new Vector(2);
    int pos = 0;
    while (pos < text.length())
    {
      // A '<' with no later '>' ends the scan, and the rest, including that '<', is kept as text.
      int lt = text.indexOf('<', pos);
      int gt = lt < 0 ? -1 : text.indexOf('>', lt);
      if (lt < 0 || gt < 0)
      {
        addText(tokens, text.substring(pos));
        break;
      }
      addText(tokens, text.substring(pos, lt));
      String key = text.substring(lt + 1, gt).trim();
      // Keywords are matched and stored upper-cased, while text tokens keep their case.
      String k = key.toUpperCase();
      int type;
      // Context is checked before the "END " prefix, so END LEVEL and END FILLER BLOCK stay
      // context keywords.
      if (in(CONTEXT, k)) type = EFT_CONTEXT;
      else if (in(VALUE, k)) type = EFT_VALUE;
      else if (k.startsWith("DEFINE ") || k.startsWith("END ") || in(DEFINITION, k)) type = EFT_DEFINITION;
      else if (ThreadContext.currentContext().get(EFTTable.EFTDEFINITION) != null) type = EFT_DEFINITION_PARAM;
      else type = EFT_SETTING;
      tokens.addElement(new EFTTextToken(k, type));
      pos = gt + 1;
    }
    return tokens;
  }

  private static void addText(Vector tokens, String s)
  {
    // Blank runs are dropped, so " <LEVEL> x " yields LEVEL then "x".
    if (s.trim().length() > 0)
      tokens.addElement(new EFTTextToken(s.trim(), EFT_TEXT));
  }

  public String toString()
  {
    return "[" + mType + "] " + mValue;
  }
}
