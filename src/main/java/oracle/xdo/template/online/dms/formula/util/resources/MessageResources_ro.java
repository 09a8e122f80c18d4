/*
 * Carries the Romanian patterns for the formula error messages in a ListResourceBundle, which gets
 * them from the static table that getContents returns. A caller selects a pattern by key and
 * supplies values for its numbered slots. Choice slots inside some patterns change the wording
 * based on a numeric argument. The main method is a manual print check that formats English sample
 * patterns directly and two messages through MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_ro extends ListResourceBundle implements ResourcesKeys{

  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * The backslash-u sequences are Java Unicode escapes that become letters at compile time, so
   * MessageFormat only sees ordinary characters. ILLEGAL_ARG and ILLEGAL_INDEX print a range with
   * a dash: argument 3 equal to 1, with {4}=1 and {5}=3, gives "1 - 3". For 3 or more, the
   * INVALID_OPERAND choice leaves only a line break.
   */
  static final Object[][] contents =
  {
    {"PARSE_ERROR",
      "\nEroare: Cuvânt cheie ilegal ''{0}'' în ''{1}''\n"},
    
    {"INVALID_VAR",
      "\nEroare: Variabilă nevalidă ''{0}'' în ''{1}''\n\tDetalii \n{2}\n"},
    
    {"UNMATCHED_PAIR",
      "\nEroare: ''{0}'' necorespunzător în ''{1}'' \n\tSe a\u015ftepta ca ''{2}'' să corespundă cu ''{0}''.\n"},
    
    {"INVALID_OPERAND",
      "\nEroare: Operator ''{0}'' în ''{1}'' " +
      "\n\t{2, choice, " +
      "0# Total operanzi: {3}" +
      "\n\tSe a\u015ftepta totalul: {4}" +
      "\n|1# Tipul de operand: {3}" +
      "\n\tSe a\u015ftepta tipul: {4}" +
      "\n|2# Tipurile de operanzi: {3}, {4}" +
      "\n\tSe a\u015fteptau tipurile: {5}, {6}" +
      "\n|3#\n}"},

    {"ILLEGAL_ARG",
      "\nEroare: Func\u0163ia ''{0}'' din ''{1}'' \n\tTotal argumente: {2} "+
      "\n\tSe a\u015ftepta totalul: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},

    {"INVALID_ARG",
      "\nEroare: Func\u0163ia ''{0}'' din ''{1}'' \n\tTip argument: {2} " +
        "\n\tSe a\u015ftepta tipul: ''{3}'' la pozi\u0163ia {4}.\n"},
    
    {"ILLEGAL_INDEX",
      "\nEroare: Func\u0163ia ''{0}'' din ''{1}'' \n\tIndex ilegal: {2}" +
        "\n\t     Se a\u015ftepta: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},

    {"EVAL_ERROR",
        "\nEroare: Evaluarea ''{0}'' din ''{1}'' a e\u015fuat.\n "
    },

    {"CROSSTAB_PREVIEW_SUMMARY", "Previzualizare tabel pivot"}
  };
  
  public static void main(String[] args) {
    // test
    String p, f1, f2;
    String ftxt, f1txt, f2txt, f3txt, f3txt2, ftxt2;
    ftxt = " * 7";
    p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
    f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
    // With 0 in argument 2, the count branch prints an operand count of 1 and an expected count of
    // 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2)));
    ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format(p, "*", ftxt2, Integer.valueOf(1), "TEXT", "NUMBER", "NUMBER", "NUMBER"));
    f1txt = "LOCATE()";
    // Argument 3 is 2, which is above 1, so the expected count prints as 2+ against the reported
    // count of 1.
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));
    f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", Integer.valueOf(1)));
    
    f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    f3txt2 = "3 * (5-1";
    // MessageUtil gets the key followed by CASE, the formula text and END, which fill slots 0 to
    // 2.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  
  }
}
