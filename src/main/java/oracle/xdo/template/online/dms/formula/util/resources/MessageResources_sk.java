/*
 * Slovak message bundle: each key maps to a MessageFormat pattern, ListResourceBundle serves it
 * through getContents, and ResourceBundle chooses the class for Slovak locales by the _sk suffix.
 * Unlike the sibling bundles, these patterns put no quotes around {0} and {1}, so the keyword and
 * formula text appear bare. main just prints sample formatted messages.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_sk extends ListResourceBundle implements ResourcesKeys
{ 
  /**
   * In ILLEGAL_ARG and ILLEGAL_INDEX, argument 3 shapes the expected value: 0 prints {4} alone, 1
   * prints the range "{4} to {5}", and anything above 1 prints "{4}+", an open lower bound.
   */
  static final Object[][] contents = {
    {"PARSE_ERROR",
    "\nChyba: Neprípustné kľúčové slovo {0} v {1}\n"},
    {"INVALID_VAR",
    "\nChyba: Neplatná premenná {0} v {1}\n\tDetaily \n{2}\n"},
    {"UNMATCHED_PAIR",
    "\nChyba: Nespárované {0} v {1} \n\tOčakáva sa {2} na párovanie s {0}.\n"},
    {"INVALID_OPERAND",
    "\nChyba: Operátor {0} v {1} \n\t{2, choice, 0# počet operandov: {3}\n\tOčakávaný počet: {4}\n|1# typ operandu: {3}\n\tOčakávaný typ: {4}\n|2# typy operandov: {3}, {4}\n\tOčakávané typy: {5}, {6}\n|3#\n}"},
    {"ILLEGAL_ARG",
    "\nChyba: Funkcia {0} v {1} \n\tPočet argumentov: {2} \n\tOčakávaný počet: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},
    {"INVALID_ARG",
    "\nChyba: Funkcia {0} v {1} \n\tTyp argumentu: {2}\n\tOčakávaný typ: {3} na pozícii {4}.\n"},
    {"ILLEGAL_INDEX",
    "\nChyba: Funkcia {0} v {1} \n\tNeprípustný index: {2} \n\t     Očakávaný: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},
    {"EVAL_ERROR",
    "\nChyba: Vyhodnotenie {0} v {1} zlyhalo.\n "},
    {"CROSSTAB_PREVIEW_SUMMARY",
    "Ukážka kontingenčnej tabuľky"},  
    };
    
  
  /**
   * Hands out the static array without copying; each pattern's placeholder numbering must match
   * the order in which arguments are passed.
   */
  public Object[][] getContents() {
    return contents;
  }
    
//just for debugging only
  public static void main(String[] args)
  {      
    String ftxt = " * 7";
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
    System.out.println(MessageFormat.format(p, "*", ftxt, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2))); 
    String ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format(p, "*", ftxt2, Integer.valueOf(1), "TEXT", "NUMBER", "NUMBER", "NUMBER"));
    String f1txt = "LOCATE()";
    // Argument 3 is 2, which is above 1, so the expected count prints as "2+" with {4} = 2.
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));    
    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER",  Integer.valueOf(1)));
    
    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";     
    // Both calls pass the same key with different pair tokens: CASE with END, and an opening
    // parenthesis with its closer.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
      
   } 
}
