/*
 * Supplies Traditional Chinese MessageFormat patterns for formula errors as a ListResourceBundle
 * that ResourceBundle lookup can resolve by the zh_TW suffix. Callers supply the name as {0}, the
 * formula text as {1}, and detail values in later indexes. The main method prints English sample
 * messages formatted directly, then two UNMATCHED_PAIR messages requested by key through
 * MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Each key must match the other locale bundles so the same lookup works in every language.
 */
public class MessageResources_zh_TW extends ListResourceBundle implements ResourcesKeys {
  /**
   * Returns the shared static array rather than building a new one.
   */
  public Object[][] getContents() { return contents; }
  
  /**
   * INVALID_ARG names the position {4} before the expected type {3}; MessageFormat takes arguments
   * by index, so the order in the text is free. Ranges use 到 as the separator: ILLEGAL_INDEX with
   * {3}=1, {4}=0 and {5}=9 shows 0 到 9, {3}=0 shows 0, and {3}=3 shows 0+. Split pieces such as
   * "{2, cho" + "ice, ..." only work once joined, so edits must keep the whole pattern valid.
   */
  static final Object[][] contents = { 
                                       { "PARSE_ERROR",
                                         "\n" + "錯誤:  ''{1}'' 中的關鍵字" +
                                         " ''{0}'' 無效" + '\n'
                                       },
                                       { "INVALID_VAR",
                                         "\n" + "錯誤:  ''{1}'' 中的變數 ''{0}''" +
                                         " 無效" + '\n' + "\t" + "詳細資訊 " + '\n' + "{2}" + '\n'
                                       },
                                       {"UNMATCHED_PAIR",
                                         "\n" + "錯誤:  ''{1}'' 中有不成對的 ''{0}" +
                                         "'' " + '\n' + "\t" + "預期 ''{2}''" +
                                         " 要和 ''{0}'' 成對." + '\n'
                                      },
                                      {"INVALID_OPERAND",
                                        "\n" + "錯誤:  ''{1}'' 中的運算子 ''{0}'' " + '\n' + "\t" + "{2, cho" +
                                        "ice, 0# 運算元數目: {3}" +
                                        '\n' + "\t" + "預期的數目: {4}" + '\n' + '|' +
                                        "1# 運算元類型: {3}" + '\n' + "\t" +
                                        "預期的類型: {4}" + '\n' + '|' +
                                        "2# 運算元類型: {3}, {4}" + '\n' + "\t" +
                                        "預期的類型: {5}, {6}" + '\n' + '|' +
                                        "3#\n}"
                                      },
                                      { "ILLEGAL_ARG",
                                        "\n" + "錯誤:  ''{1}'' 中" + "的函" +
                                        "數 ''{0}'' " + '\n' + "\t" +
                                        "引數" + "數目" + ": " + "{2} " + '\n' +
                                        "\t" + "預期的" + "數目" + ": {3, choice, 0#{4" +
                                        "}|1#{4} 到 {5" + "}|1<{4}+ }" + '\n'
                                      },
                                      { "INVALID_ARG",
                                        "\n" + "錯誤:  ''{1}'' 中的函數 ''{0}'' " + '\n' + "\t" + "引數" +
                                        "類型: " + "''{2}''" + '\n' + "\t" + "位置" +
                                        " {4} 的預期類型: ''{3}''." + '\n'
                                      },
                                      { "ILLEGAL_INDEX",
                                        "\n" + "錯誤:  ''{1}'' 中的函" + "數 ''{0}'' " + '\n' + "\t" +
                                        "索引無效" + ": {2}" + '\n' + "\t " +
                                        "    預期為:" + " {3, choice, 0#{4}|1#" +
                                        "{4} 到 {5}|1<" +
                                        "{4}+ }" + '\n'
                                      },
                                      { "EVAL_ERROR",
                                        "\n" + "錯誤:  評估 ''{1}'' 中的 ''{0}''" +
                                        " 失敗." + '\n' + ' '
                                      },
                                      {"CROSSTAB_PREVIEW_SUMMARY",
                                      "樞紐分析表預覽"}
                                    };


  /**
   * Exercises the patterns by printing formatted results; it changes no state.
   */
  public static void main(String[] args)
  {
    String ftxt=" * 7";
    // Two-branch choice on {2}: counts for 0, operand and expected types for 1 and above.
    String p="\n" + "Error:  Oper" +
             "ator ''{0}'' " + "in ''{1}'' " + '\n' +
             "\t" + "{2, cho" +
             "ice, 0# Operand count: {3}" +
             '\n' + "\t" + "Expected count:" +
             " {4}" + '|' + "1# Operand types:" +
             " {3}, {4}" + '\n' +
             "\t" + "Expected types: {5}, {6}" +
             '\n' + '}';

    // Same range rule as ILLEGAL_ARG, with the English word to instead of 到.
    String f1="\n" + "Error:  Function ''" +
              "{0}'' in ''{1}''" + " " + '\n' + "\t" +
              "Argument count:" + " {2} " +
              '\n' + "\t" + "Expected count:" +
              " {3, choice, 0#{4}|1#{4} to " +
              "{5}|1<{4}+ }" + '\n';

    // Position {4} comes last in this English pattern, whereas the bundle's INVALID_ARG puts it
    // first.
    String f2="\n" + "Error:  Function ''" +
              "{0}'' in ''{1}''" + " " + '\n' + "\t" +
              "Argument type: ''{2}''" + '\n' + "\t" +
              "Expected type: ''{3}'' at position {4}" + "." +
              '\n';

    // Branch 0: prints Operand count: 1 and Expected count: 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

     String ftxt2=" \"txt\" * 7";
     // Branch 1: uses all four type arguments, TEXT, NUMBER, NUMBER and NUMBER.
     System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt="LOCATE()";
    // {3}=2 goes past the 1 limit, so the output reads Expected count: 2+.
    System.out.println(MessageFormat.format(f1,"LOCATE", f1txt, 1, 2, 2));

    String f2txt="SUM({DEPARTMENT_NAME})";
    // Function SUM is reported with argument type 'TEXT', expected 'NUMBER' at position 1.
    System.out.println(MessageFormat.format(f2,"SUM", f2txt, "TEXT", "NUMBER", 1));
    
    String f3txt="CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2="3 * (5-1";
    // Reports CASE as unmatched, with END expected to close it.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,"END"));
    // The formula 3 * (5-1 has an open parenthesis, so ( is reported with ) as the expected match.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,")"));
  }
}
