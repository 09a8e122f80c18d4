/*
 * Stores the Japanese forms of the formula error messages in a list resource bundle. Each key maps
 * to a MessageFormat pattern whose slots receive the operator or function name, the formula text,
 * and counts or types. Lookups for a Japanese locale read these rows through getContents. main
 * prints sample English patterns and two UNMATCHED_PAIR results so their layout can be checked by
 * eye.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/*
 *  Formatting language is surrounded by {}
 */

public class MessageResources_ja extends ListResourceBundle
    implements ResourcesKeys {
    
    /**
     * ListResourceBundle turns the returned rows into its key map; the shared static array is
     * handed over directly.
     */
    @Override
    public Object[][] getContents() { return contents; }

    /**
     * Placeholders are indexed, so the Japanese order can put the formula {1} before the name {0}
     * without changing what callers pass. In ILLEGAL_ARG and ILLEGAL_INDEX a value of 1 in
     * argument 3 prints "{4} - {5}", so 1, 3 and 5 give "3 - 5".
     */
    static final Object[][] contents = {
    {
        "VALIDATION_ERROR", 
        "\nエラー:  式: ''{0}''の検証に失敗しました\n\t詳細: ''{1}''"
    },
    {
      "PARSE_ERROR",
      "\nエラー: ''{1}''内の''{0}''は不正なキーワードです\n"
    },
    {
      "INVALID_VAR",
      "\nエラー: ''{1}''内の''{0}''は無効な変数です\n\t詳細: {2}"
    },
    {
      "UNMATCHED_PAIR",
      "\nエラー: ''{1}''内の''{0}''は一致しません\n\t''{2}''と''{0}''の一致を期待していました。\n"
    },
    {
      "INVALID_OPERAND",
      "\nエラー: ''{1}''内の演算子''{0}''\n" +
      "\t{2, choice, 0# Operand count: {3}\n" +
      "\tExpected count: {4}\n" +
      "|1# Operand type: {3}\n" +
      "\tExpected type: {4}\n" +
      "|2# Operand types: {3}, {4}\n" +
      "\tExpected types: {5}, {6}\n" +
      "|3#\n" +
      "}"
    },
    {
      "ILLEGAL_ARG",
      "\nエラー: ''{1}''内の関数''{0}'' \n" +
      "\t引数の数: {2} \n" +
      "\t予期した数: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"
    },
    {
      "INVALID_ARG",
      "\nエラー: ''{1}''内の関数''{0}'' \n" +
      "\t引数タイプ: ''{2}''\n" +
      "\t予期したタイプ: ''{3}''、位置{4}。\n"
    },
    {
      "ILLEGAL_INDEX",
      "\nエラー: ''{1}''内の関数''{0}'' \n" +
      "\t不正な索引: {2}\n" +
      "\t     予期した索引: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"
    },
    {
      "EVAL_ERROR",
      "\nエラー: ''{1}''内の''{0}''の評価に失敗しました。\n " 
    },
    };


    /**
     * Self-check entry point that prints to standard output; it takes no input and ignores srgs.
     */
    public static void main(String srgs[])
    {
        // check if it is in correct format
        
        // test - " * 7" is the formula
        String ftxt = " * 7";

        // The choice has only the count and types branches; the closing brace ends the choice, and
        // the final "\n" sits inside the last branch.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
        // Argument 2 is 0, so the first branch prints the operand count 1 and the expected count 2
        // after a second formatting pass.
        System.out.println(MessageFormat.format(p, new Object[]{
                                                    "*", 
                                                    ftxt, 
                                                    Integer.valueOf(0),
                                                    Integer.valueOf(1), 
                                                    Integer.valueOf(2)
                                                }));
 
        // test - " "txt" * 7" is the formula
        String ftxt2 = " \"txt\" * 7";

        // Value 1 selects the types branch, which reads arguments 3 through 6, so all seven
        // entries are used.
        System.out.println(MessageFormat.format(p, new Object[]{
                                                    "*", 
                                                    ftxt2, 
                                                    Integer.valueOf(1),
                                                    "TEXT",
                                                    "NUMBER",
                                                    "NUMBER",
                                                    "NUMBER"
                                                }));   

        // test - Function2 for requires argument
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        // Formula text for a function called with no arguments.
        String f1txt = "LOCATE()";

        // The choice on argument 3 gets 2, which is above 1; the branch "{4}+" prints "2+" next to
        // the argument count 1.
        System.out.println(MessageFormat.format(f1, new Object[]{
                                                    "LOCATE", 
                                                    f1txt, 
                                                    Integer.valueOf(1),
                                                    Integer.valueOf(2), 
                                                    Integer.valueOf(2)
                                                }));       

        // test - Function2 invalid argument type
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

        // Formula that passes a text field to SUM.
        String f2txt = "SUM({DEPARTMENT_NAME})";

        // Five arguments for a pattern with five plain slots, giving TEXT against NUMBER at
        // position 1.
        System.out.println(MessageFormat.format(f2, new Object[]{
                                                    "SUM", 
                                                    f2txt, 
                                                    "TEXT",
                                                    "NUMBER", 
                                                    Integer.valueOf(1)
                                                }));       

        // test - unmatched CASE and parenthesis
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        // Arithmetic formula left with an open parenthesis.
        String f3txt2 = "3 * (5-1";

        // The message comes from the key through MessageUtil. {0} appears twice in the pattern, so
        // "CASE" is named twice and "END" once.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "CASE", 
                                                    f3txt, 
                                                    "END"
                                                }));  

        // Repeats the same key for the parenthesis case, with "(" as the token and ")" as the one
        // expected.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "(", 
                                                    f3txt2, 
                                                    ")"
                                                }));  

    }

}
