/*
 * Swedish message bundle for formula errors, picked by ResourceBundle for Swedish locales through
 * the _sv suffix: getContents exposes a table of key and MessageFormat pattern pairs that
 * ListResourceBundle indexes. Callers fill the numbered slots, and ''{0}'' and ''{1}'' render the
 * operator or function name and the formula text in single quotes. main only prints sample
 * messages.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_sv extends ListResourceBundle implements ResourcesKeys
{
  /**
   * A key absent from this table is looked up in the parent bundle chain instead, so the keys
   * mirror those of the sibling locale files.
   */
  static final Object[][] contents = {
    {"PARSE_ERROR",
    "\nFel: Otillåtet nyckelord, ''{0}'', i ''{1}''\n"},
    {"INVALID_VAR",
    "\nFel: Ogiltig variabel, ''{0}'', i ''{1}''\n\tDetaljer \n{2}\n"},
    {"UNMATCHED_PAIR",
    "\nFel: Omatchad ''{0}'' i ''{1}'' \n\tFörväntade ''{2}'' för att matcha ''{0}''.\n"},
    {"INVALID_OPERAND",
    "\nFel:  Operatorn ''{0}'' i ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}\n|1# Operand type: {3}\n\tExpected type: {4}\n|2# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n|3#\n}"},
    {"ILLEGAL_ARG",
    "\nFel: Funktionen ''{0}'' i ''{1}'' \n\tAntal argument: {2} \n\tFörväntat antal: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},
    {"INVALID_ARG",
    "\nFel: Funktionen ''{0}'' i ''{1}'' \n\tArgumenttyp: ''{2}''\n\tFörväntad typ: ''{3}'' på positionen {4}.\n"},
    {"ILLEGAL_INDEX",
    "\nFel: Funktionen ''{0}'' i ''{1}'' \n\tOtillåtet index: {2}\n\t     Förväntade: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},
    {"EVAL_ERROR",
    "\nFel: Utvärdering av ''{0}'' i ''{1}'' utfördes inte.\n "},
    {"CROSSTAB_PREVIEW_SUMMARY",
    "Förhandsgr. pivottabell"},
  };
  
  
  /**
   * ListResourceBundle reads this array when it builds its lookup table, so every entry needs a
   * non-null key and a non-null value.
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
    // The first call omits arguments 5 and 6, which does no harm because branch 0 of the choice
    // uses only {3} and {4}.
    System.out.println(MessageFormat.format(p, "*", ftxt, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2))); 
    String ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format(p, "*", ftxt2, Integer.valueOf(1), "TEXT", "NUMBER", "NUMBER", "NUMBER"));
    String f1txt = "LOCATE()";
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));    
    String f2txt = "SUM({DEPARTMENT_NAME})";
    // "SUM" and its formula fill {0} and {1}, TEXT and NUMBER fill the actual and expected types,
    // and 1 fills the argument position.
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER",  Integer.valueOf(1)));
    
    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";     
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
      
   } 
}
