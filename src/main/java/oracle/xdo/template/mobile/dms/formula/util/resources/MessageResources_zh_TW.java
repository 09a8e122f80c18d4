/*
 * Holds the Traditional Chinese (zh_TW) versions of the formula error messages as a
 * ListResourceBundle, each entry a key paired with a MessageFormat pattern whose numbered
 * arguments the caller fills in. In these patterns a doubled quote prints one literal quote, and
 * each choice section picks its wording from a numeric argument. The main method prints sample
 * messages built from English copies of some patterns and from two MessageUtil calls.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_zh_TW extends ListResourceBundle
                                     implements ResourcesKeys {
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Bundle lookups match on the first element of each pair, so only the second element should be
   * translated; renaming a key means that message is no longer found under the old key.
   */
  static final Object[][] contents =
  {
    {"VALIDATION_ERROR",
     "\n錯誤:  " +
     "無法驗證公式: ''{0}''\n" +
     "\t詳細資訊: ''{1}''"},
    {"PARSE_ERROR", "\n錯誤:  ''{1}'' 中的關鍵字 ''{0}'' 無效\n"},
    {"INVALID_VAR",
     "\n錯誤:  " +
     "''{1}'' 中的變數 ''{0}'' 無效\n\t詳細資訊: {2}"},
    {"UNMATCHED_PAIR",
     "\n錯誤:  " +
     "''{1}'' 中有不成對的 ''{0}'' \n" +
     "\t預期 ''{2}'' 要和 ''{0}'' 成對.\n"},
    {"INVALID_OPERAND",
     "\n錯誤:  " +
     "''{1}'' 中的運算子 ''{0}'' \n" +
     "\t{2, choice, " +
     "0# 運算元數目: {3}\n" +
     "\t預期的數目: {4}\n" +
     "|1# 運算元類型: {3}\n" +
     "\t預期的類型: {4}\n" +
     "|2# 運算元類型: {3}, {4}\n" +
     "\t預期的類型: {5}, {6}\n" +
     "|3#\n" +
     "}"},
    {"ILLEGAL_ARG",
     "\n錯誤:  " +
     "''{1}'' 中的函數 ''{0}'' \n" +
     "\t引數數目: {2} \n" +
     "\t預期的數目: {3, choice, 0#{4}|1#{4} 到 {5}|1<{4}+ }\n"},
    {"INVALID_ARG",
     "\n錯誤:  " +
     "''{1}'' 中的函數 ''{0}'' \n" +
     "\t引數類型: ''{2}''\n" +
     "\t位置 {4} 的預期類型: ''{3}''.\n"},
    {"ILLEGAL_INDEX",
     "\n錯誤:  " +
     "''{1}'' 中的函數 ''{0}'' \n" +
     "\t索引無效: {2}\n" +
     "\t     預期為: {3, choice, 0#{4}|1#{4} 到 {5}|1<{4}+ }\n"},
    {"EVAL_ERROR",
     "\n錯誤:  評估 ''{1}'' 中的 ''{0}'' 失敗.\n "},
  };

  public static void main(String[] args)
  {
    String ftxt = " * 7";
    String p = "\nError:  " +
               "Operator ''{0}'' in ''{1}'' \n" +
               "\t{2, choice, " +
                  "0# Operand count: {3}\n" +
                  "\tExpected count: {4}" +
                  "|1# Operand types: {3}, {4}\n" +
                  "\tExpected types: {5}, {6}\n" +
                  "}";
    String f1 = "\nError:  " +
                "Function ''{0}'' in ''{1}'' \n" +
                "\tArgument count: {2} \n" +
                "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    String f2 = "\nError:  " +
                "Function ''{0}'' in ''{1}'' \n" +
                "\tArgument type: ''{2}''\n" +
                "\tExpected type: ''{3}'' at position {4}.\n";
    // Argument 2 is 0, so the count branch is chosen, printing operand count 1 against expected
    // count 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";
    // Argument 2 is 1, so the types branch is chosen, printing TEXT, NUMBER against expected
    // NUMBER, NUMBER.
    System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt = "LOCATE()";
    // Argument 3 is 2, which falls in the 1< range of the choice, so the expected count prints as
    // 2+ from argument 4.
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    // These two calls go through MessageUtil with the UNMATCHED_PAIR key rather than formatting a
    // local pattern.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
