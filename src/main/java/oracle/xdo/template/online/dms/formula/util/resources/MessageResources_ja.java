/*
 * Supplies the Japanese formula error messages. The contents table maps each message key to a
 * MessageFormat pattern whose numbered placeholders take the operator or function name, the
 * formula text and the details, and getContents exposes that table to ListResourceBundle. The main
 * method prints English sample patterns formatted directly with MessageFormat, plus two
 * UNMATCHED_PAIR messages built by MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Japanese resources for formula error messages
 *
 **/
public class MessageResources_ja extends  ListResourceBundle implements ResourcesKeys {

  /**
   * In ILLEGAL_ARG and ILLEGAL_INDEX, argument 3 picks the expected-range text: 0 prints {4}, 1
   * prints '{4} - {5}', and any value above 1 prints '{4}+'. Because the chosen text contains
   * braces, MessageFormat formats it again with the same arguments.
   */
  static final Object[][] contents = {
    {"PARSE_ERROR",
     "\nエラー: ''{1}''内の''{0}''は不正なキーワードです\n"},

    {"INVALID_VAR",
     "\nエラー: ''{1}''内の''{0}''は無効な変数です\n\t詳細 \n{2}\n"},

    {"UNMATCHED_PAIR",
     "\nエラー: ''{1}''内の''{0}''は一致しません\n" +
     "\t''{2}''と''{0}''の一致を期待していました。\n"},

    {"INVALID_OPERAND",
     "\nエラー: ''{1}''内の演算子''{0}''\n\t" +
                      "{2, choice, 0# Operand count: {3}\n" + 
                                "\tExpected count: {4}\n" + 
                          "|1# Operand type: {3}\n" +
                                "\tExpected type: {4}\n" + 
                          "|2# Operand types: {3}, {4}\n" + 
                                "\tExpected types: {5}, {6}\n" + 
                          "|3#\n" + 
                       "}"},


    {"ILLEGAL_ARG",
     "\nエラー: ''{1}''内の関数''{0}'' \n" +
     "\t引数の数: {2} \n" + 
     "\t予期した数: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},

    {"INVALID_ARG",
     "\nエラー: ''{1}''内の関数''{0}'' \n" +
     "\t引数タイプ: ''{2}''\n" + 
     "\t予期したタイプ: ''{3}''、位置{4}。\n"},

    {"ILLEGAL_INDEX", 
     "\nエラー: ''{1}''内の関数''{0}'' \n" +
     "\t不正な索引: {2}\n" + 
     "\t     予期した索引: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},

    {"EVAL_ERROR", 
     "\nエラー: ''{1}''内の''{0}''の評価に失敗しました。\n "},

    {"CROSSTAB_PREVIEW_SUMMARY",
     "ピボット表のプレビュー"}


  };

  public Object[][] getContents() {
    return contents;
  }

  // Prints sample formatted messages
  public static void main(String[] args){
    String ftxt = " * 7";

    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
               "\t{2, choice, 0# Operand count: {3}\n" + 
                                   "\tExpected count: {4}" + 
                             "|1# Operand types: {3}, {4}\n" +
                                   "\tExpected types: {5}, {6}" +
                         "\n}";

    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
                "\tArgument count: {2} \n" +
                "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
                "\tArgument type: ''{2}''\n" + 
                "\tExpected type: ''{3}'' at position {4}.\n";

    System.out.println( MessageFormat.format( p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format( p, "*", ftxt2, 1, "TEXT", 
                                             "NUMBER", "NUMBER", "NUMBER" ));

    String f1txt = "LOCATE()";
    // Argument 3 is 2, which is above the 1< limit, so the expected count prints as '2+ '; passing
    // 1 instead would print '2 to 2'.
    System.out.println( MessageFormat.format( f1, "LOCATE", f1txt, 1, 2, 2 ));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println( MessageFormat.format( f2, "SUM", f2txt, 
                         "TEXT", "NUMBER", 1 ));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    // The arguments follow the UNMATCHED_PAIR pattern: {0} is the unmatched token, {1} the formula
    // text and {2} the closer expected to pair with it.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));

  }


}
