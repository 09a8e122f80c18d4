/*
 * Supplies Simplified Chinese MessageFormat patterns for formula errors as a ListResourceBundle
 * named with the zh_CN suffix for locale lookup. Each pattern quotes the name in {0} and the
 * formula text in {1}, and adds counts, types or positions in higher indexes. The main method
 * prints sample messages from English patterns and two UNMATCHED_PAIR messages fetched by key
 * through MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Keys in contents must stay identical to those in the other locale bundles.
 */
public class MessageResources_zh_CN extends ListResourceBundle implements ResourcesKeys {
  /**
   * Gives ListResourceBundle the static array each time it is asked.
   */
  public Object[][] getContents() { return contents; }
  
  /**
   * Choice limits are lower bounds: in INVALID_OPERAND, {2}=2.5 still picks branch 2, a negative
   * value falls to branch 0, and 3 or above yields only a newline. Patterns keep ASCII quotes
   * doubled, as in ''{1}'', so the value prints quoted and is not read as a literal. INVALID_ARG
   * ends with a full-width stop right after {4}; for example, position 2 prints as 2。.
   */
  static final Object[][] contents = { 
                                       { "PARSE_ERROR",
                                         "\n" + "错误" + ":  ''{1}'' 中的" + "关" +
                                         "键字 ''{0}'' 非法" + "\n"
                                       },
                                       { "INVALID_VAR",
                                         "\n" + "错误" + ":  ''{1}'' 中的" + "变" +
                                         "量 ''{0}'' 无效" + "\n" + "\t" + "详细信息 " + '\n' + "{2}" + '\n'
                                       },
                                       {"UNMATCHED_PAIR",
                                         "\n" + "错误" + ":  ''{1}'' 中的 ''{0}''" +
                                         " 不匹配 " + '\n' + "\t" + "预期 ''{2}''" +
                                         " 与 ''{0}'' 匹配。" + '\n'
                                      },
                                      {"INVALID_OPERAND",
                                        "\n" + "错误" + ":  ''{1}'' 中的运算符 ''{0}''" + '\n' + "\t" + "{2, choice, 0# 操作数计数: {3}" +
                                        '\n' + "\t" + "预期计数: {4}" + '\n' + '|' +
                                        "1# 操作数类型: {3}" + '\n' + "\t" + "预期类型: {4}" + '\n' + '|' + "2# 操" +
                                        "作数类型: {3}, {4}" + '\n' + "\t" + "预期类型: {5}, {6}" + '\n' + '|' +
                                        "3#\n}"
                                      },
                                      { "ILLEGAL_ARG",
                                        "\n" + "错误" + ":  ''{1}'' 中的函数 " +
                                        "''{0}''" + '\n' + "\t" + "参数计数: {2} " + '\n' + "\t" + "预期计数: {3, " +
                                        "choice, 0#{4}|1#{4} to {5}|1<{4}+ }" + '\n'
                                      },
                                      { "INVALID_ARG",
                                        "\n" + "错误" + ":  ''{1}'' 中的函数 " +
                                        "''{0}''" + " " + '\n' + "\t" + "参数类型:" +
                                        " ''{2}''" + '\n' + "\t" + "预期类型: ''{3}''" +
                                        ", 位于位置" + "{4}。" + '\n'
                                      },
                                      { "ILLEGAL_INDEX",
                                        "\n" + "错误" + ":  ''{1}'' 中的函数 " +
                                        "''{0}''" + '\n' + "\t" + "非法索引: {2}" + '\n' + "\t " + "    " +
                                        "预期: {3, choice, 0#{4}|1#{4} to {5}|1<" + "{4}+ }" + '\n'
                                      },
                                      { "EVAL_ERROR",
                                        "\n" + "错误" + ":  未能评估 " +
                                        "''{1}'' 中的 ''{0}''" + "。"
                                        + "\n "
                                      },
                                      {"CROSSTAB_PREVIEW_SUMMARY",
                                      "数据透视表预览"}
                                    };

  
  /**
   * Formats English sample patterns, then calls MessageUtil with the UNMATCHED_PAIR key for two
   * formulas.
   */
  public static void main(String[] args)
  {
    String ftxt=" * 7";
    // Choice on {2}: 0 gives count lines built from {3} and {4}, and 1 or more gives type lines
    // built from {3} to {6}.
    String p="\n" + "Error" + ": " +
             " Operator ''{0}'' " +
             "in ''{1}'' " +
             "" + '\n' + "\t" +
             "{2, choice, 0# Operand co" +
             "unt: {3}" + '\n' +
             "\t" + "Expected count:" +
             " {4}" + '|' + "1# " +
             "Operand types:" + " {3}, {4}" +
             '\n' + "\t" + "Expected types:" +
             " {5}, {6}" + '\n' + '}';

    // Expected count is 1#{4} to {5} only when {3} is exactly 1; 0 shows {4} alone, and anything
    // above 1 shows {4}+.
    String f1="\n" + "Error" + ":  Function " +
              "''{0}'' in ''{1}'' " +
              '\n' + "\t" + "Argument co" +
              "unt: {2} " + '\n' +
              "\t" + "Expected count: {3, " +
              "choice, 0#{4}|1#{4} to {5}|1<" +
              "{4}+ }" +
              '\n';

    String f2="\n" + "Error" + ":  Function " +
              "''{0}'' in ''{1}'' " +
              '\n' + "\t" + "Argument ty" +
              "pe: ''{2}''" + '\n' +
              "\t" + "Expected type: ''{3}''" +
              " at position {4}." + '\n';

    // Prints the count branch: Operand count: 1, Expected count: 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

     String ftxt2=" \"txt\" * 7";
     // Prints the type branch, with TEXT and NUMBER as operand types and NUMBER, NUMBER as
     // expected.
     System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt="LOCATE()";
    // Expected count comes out as 2+ because {3} is 2.
    System.out.println(MessageFormat.format(f1,"LOCATE", f1txt, 1, 2, 2));

    String f2txt="SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2,"SUM", f2txt, "TEXT", "NUMBER", 1));
      
    String f3txt="CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2="3 * (5-1";
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,"END"));
    // Arguments map to ( as {0}, 3 * (5-1 as {1}, and ) as {2}.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,")"));
  }
}
