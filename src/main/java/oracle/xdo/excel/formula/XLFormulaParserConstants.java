/*
 * Integer token kinds for the formula grammar; each kind is also an index into tokenImage, which
 * holds the printable form of that kind.
 */
package oracle.xdo.excel.formula;

/**
 * This interface provides string literal constants.
 */

public interface XLFormulaParserConstants {

  /**
   * Kinds 1 to 4 have no constant here; tokenImage lists them as space, tab, carriage return and
   * newline literals.
   */
  int EOF = 0;
  int CELL = 5;
  int WORKBOOK_NAME = 6;
  int R1C1_REF = 7;
  int COLUMN = 8;
  int BOOLEAN = 9;
  int IDENTIFIER = 10;
  int ABSOLUTE_REF = 11;
  int FLOAT = 12;
  int INTEGER = 13;
  int DIGIT = 14;
  int LETTER = 15;
  int SPECIAL_CHARS = 16;
  int CHAR_LITERAL = 17;
  int PERCENT_OPERATOR = 18;
  int EXPO_OPERATOR = 19;
  int MULTI_OPERATOR = 20;
  int UNARY_OPERATOR = 21;
  int LOGIC_OPERATOR = 22;
  int EQ_OPERATOR = 23;
  int CONCAT_OPERATOR = 24;
  int LBR = 25;
  int RBR = 26;
  int LCBR = 27;
  int RCBR = 28;
  int COMMA = 29;
  int ERROR = 30;

  int DEFAULT = 0;

  /**
   * Indexed by kind: for example, tokenImage[ABSOLUTE_REF] (11) is "$". Entries 31 to 33 ("!",
   * ":", ";") have no named constant.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\r\"",
    "\"\\n\"",
    "<CELL>",
    "<WORKBOOK_NAME>",
    "<R1C1_REF>",
    "<COLUMN>",
    "<BOOLEAN>",
    "<IDENTIFIER>",
    "\"$\"",
    "<FLOAT>",
    "<INTEGER>",
    "<DIGIT>",
    "<LETTER>",
    "\"_\"",
    "<CHAR_LITERAL>",
    "\"%\"",
    "\"^\"",
    "<MULTI_OPERATOR>",
    "<UNARY_OPERATOR>",
    "<LOGIC_OPERATOR>",
    "\"=\"",
    "\"&\"",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\",\"",
    "<ERROR>",
    "\"!\"",
    "\":\"",
    "\";\"",
  };

}
