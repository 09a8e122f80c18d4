/*
 * Integer codes for the token kinds of an XPath tokenizer, with tokenImage giving a printable form
 * for each code by array index. The named codes skip some values: indexes 1 to 4, 8, 10, 12, 14,
 * 16, 49 and 50 have images but no constant here. Those images are whitespace characters, keyword
 * forms without a leading space, a semicolon and a comma.
 */
package oracle.xdo.template.rtf.xpath;

 public interface XPathParserConstants {

  int EOF = 0;
  int LITERAL = 5;
  int NUMBER = 6;
  int DIV = 7;
  int OR = 9;
  int AND = 11;
  int MOD = 13;
  int MULTIPLY = 15;
  int STAR = 17;
  int WSPACE = 18;
  int AXIS_NAME = 19;
  int FUNCTION_NAME = 20;
  int XSLT20_FUNCTION_NAME = 21;
  int EXT_FUNCTION_NAME = 22;
  int PI = 23;
  int COMMENT = 24;
  int TEXT = 25;
  int NODE = 26;
  int NAME_COLON_STAR = 27;
  int QNAME = 28;
  int NCNAME = 29;
  int EQUALS = 30;
  int NOTEQUALS = 31;
  int GT = 32;
  int LT = 33;
  int GTE = 34;
  int LTE = 35;
  int PLUS = 36;
  int MINUS = 37;
  int VBAR = 38;
  int SLASH_SLASH = 39;
  int SLASH = 40;
  int DOT_DOT = 41;
  int DOT = 42;
  int AT = 43;
  int LBR = 44;
  int RBR = 45;
  int LSQBR = 46;
  int RSQBR = 47;
  int DOLLAR_QNAME = 48;

  /**
   * Same value as EOF, so the two can only be told apart by where the code is used.
   */
  int DEFAULT = 0;

  /**
   * Indexed by token code: tokenImage[DIV] is the leading-space form " div", while index 8 holds
   * "div" without it.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\r\"",
    "\"\\n\"",
    "\"\\t\"",
    "<LITERAL>",
    "<NUMBER>",
    "\" div\"",
    "\"div\"",
    "\" or\"",
    "\"or\"",
    "\" and\"",
    "\"and\"",
    "\" mod\"",
    "\"mod\"",
    "\" *\"",
    "\"*\"",
    "<STAR>",
    "<WSPACE>",
    "<AXIS_NAME>",
    "<FUNCTION_NAME>",
    "<XSLT20_FUNCTION_NAME>",
    "<EXT_FUNCTION_NAME>",
    "<PI>",
    "<COMMENT>",
    "<TEXT>",
    "<NODE>",
    "<NAME_COLON_STAR>",
    "<QNAME>",
    "<NCNAME>",
    "\"=\"",
    "\"!=\"",
    "<GT>",
    "<LT>",
    "<GTE>",
    "<LTE>",
    "\"+\"",
    "\"-\"",
    "\"|\"",
    "\"//\"",
    "\"/\"",
    "\"..\"",
    "\".\"",
    "\"@\"",
    "\"(\"",
    "\")\"",
    "\"[\"",
    "\"]\"",
    "<DOLLAR_QNAME>",
    "\";\"",
    "\",\"",
  };

}
