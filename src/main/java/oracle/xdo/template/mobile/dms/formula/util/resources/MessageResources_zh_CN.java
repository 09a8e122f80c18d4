/*
 * Supplies Simplified Chinese error message patterns as a ListResourceBundle, each key paired with
 * a MessageFormat pattern that takes positional arguments. Quoted values use doubled single
 * quotes, and choice subformats pick text from a numeric argument. The main method prints sample
 * formatted messages.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_zh_CN
  extends ListResourceBundle
  implements ResourcesKeys
{
    public MessageResources_zh_CN()
    {
    }

    public Object[][] getContents()
    {
         return contents;
    }

    /**
     * ILLEGAL_INDEX reuses the range choice. For example, with {2}=5, {3}=1, {4}=0 and {5}=3 the
     * expected line reads "0 to 3", because the chosen branch text is formatted again with the
     * same arguments.
     */
    static final Object[][] contents = {
      {"VALIDATION_ERROR", 
       "\n错误: 无法验证公式: ''{0}''\n\t详细信息: ''{1}''"},
      {"PARSE_ERROR", 
       "\n错误:  ''{1}'' 中的关键字 ''{0}'' 非法\n"}, 
      {"INVALID_VAR", 
       "\n错误: ''{1}'' 中的变量 ''{0}'' 无效\n\t详细信息: {2}"}, 
      {"UNMATCHED_PAIR", 
       "\n错误:  ''{1}'' 中的 ''{0}'' 不匹配 \n\t预期 ''{2}'' 与 ''{0}'' 匹配。\n"},
      {"INVALID_OPERAND",
        "\n错误:  ''{1}'' 中的运算符 ''{0}''\n" +
       "\t{2, choice, 0# 操作数计数: {3}\n" +
       "\t预期计数: {4}\n" +
       "|1# 操作数类型: {3}\n" +
       "\t预期类型: {4}\n" +
       "|2# 操作数类型: {3}, {4}\n" +
       "\t预期类型: {5}, {6}\n" +
       "|3#\n" +
       "}"}, 
      
      {"ILLEGAL_ARG", 
       "\n错误:  ''{1}'' 中的函数 ''{0}''\n" +
       "\t参数计数: {2} \n" +
       "\t预期计数: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"}, 
      {"INVALID_ARG", 
       "\n错误:  ''{1}'' 中的函数 ''{0}'' \n" +
       "\t参数类型: ''{2}''\n" +
       "\t预期类型: ''{3}'', 位于位置{4}。\n"}, 
      {"ILLEGAL_INDEX", 
       "\n错误:  ''{1}'' 中的函数 ''{0}''\n" +
       "\t非法索引: {2}\n" +
       "\t     预期: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"}, 
      {"EVAL_ERROR", 
       "\n错误:  未能评估 ''{1}'' 中的 ''{0}''。\n "}
      
    };
        
    
    /**
     * For testing only.
     * @param args  arguments
     */
    public static void main(String[] args)
    {
      String ftxt = " * 7";
      String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
       "\t{2, choice, 0# Operand count: {3}\n" +
       "\tExpected count: {4}" +
       "|1# Operand types: {3}, {4}\n"+
       "\tExpected types: {5}, {6}\n"+
       "}";
      String f1 ="\nError:  Function ''{0}'' in ''{1}'' \n" +
        "\tArgument count: {2} \n" +
        "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        
      String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
        "\tArgument type: ''{2}''\n" +
        "\tExpected type: ''{3}'' at position {4}.\n";
      // Argument 2 is 0, so the first branch prints operand count 1 and expected count 2.
      System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
      
      ftxt = " \"txt\" * 7";
      // Argument 2 is 1, so the second branch lists TEXT, NUMBER against NUMBER, NUMBER.
      System.out.println(MessageFormat.format(p, "*", ftxt, 1, "TEXT","NUMBER", "NUMBER", "NUMBER"));
      
      ftxt = "LOCATE()";
      // Argument 3 is 2, so the "1<" branch turns {4}=2 into "2+".
      System.out.println(MessageFormat.format(f1, "LOCATE", ftxt, 1, 2, 2));
      
      ftxt = "SUM({DEPARTMENT_NAME})";
      System.out.println(MessageFormat.format(f2, "SUM", ftxt, "TEXT", "NUMBER", 1));
      
      ftxt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
      String condTxt = "3 * (5-1";
      // Formats by key through MessageUtil, for an unclosed CASE and then an unclosed parenthesis.
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", ftxt, "END"));
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", condTxt, ")"));
      

    }  

}
