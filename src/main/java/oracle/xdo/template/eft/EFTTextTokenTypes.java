package oracle.xdo.template.eft;

/**
 * Kinds of the text found in an eText template's table cells: plain text, or a keyword written
 * in angle brackets ("&lt;NEW RECORD&gt;").
 */
public interface EFTTextTokenTypes
{
  /** Plain text: a value, an expression or a column title. */
  public static final int EFT_TEXT = 1;
  /** A context keyword: LEVEL, END LEVEL, DISPLAY CONDITION, SORT ..., END FILLER BLOCK. */
  public static final int EFT_CONTEXT = 3;
  /** A setting of the setup table, such as TEMPLATE TYPE or OUTPUT CHARACTER SET. */
  public static final int EFT_SETTING = 4;
  /** A keyword that takes a value: NEW RECORD, VARIABLE. */
  public static final int EFT_VALUE = 5;
  /** Opens or closes a definition: DEFINE ..., END ..., REPLACE CHARACTERS, ... */
  public static final int EFT_DEFINITION = 6;
  /** A parameter of the definition being read, such as BASE LEVEL or DELIMITER. */
  public static final int EFT_DEFINITION_PARAM = 7;
}
