package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_ro
    extends ListResourceBundle
    implements ResourcesKeys {
    public MessageResources_ro() {
    }

    /**
     * Returns the shared static table directly, so all instances read the same key and pattern
     * pairs.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Rows keep the same keys and placeholder positions as the other locale bundles, so a caller's
     * argument list fits any of them. ILLEGAL_ARG and ILLEGAL_INDEX write a range as "{4} - {5}":
     * argument 3 = 1 with {4} = 1 and {5} = 3 prints "1 - 3". A value of 0 prints just {4}, and 2
     * or more prints "{4}+". In INVALID_OPERAND, argument 2 values of 0, 1 and 2 pick the count,
     * single-type and two-type texts, and larger values print only a newline.
     */
    static final Object[][] contents = {
        { "VALIDATION_ERROR", "\nEroare:  E\u015fec la validarea formulei: ''{0}''\n" + "\tDetalii: ''{1}''" },
        { "PARSE_ERROR", "\nEroare: Cuvânt cheie ilegal ''{0}'' în ''{1}''\n" },
        { "INVALID_VAR", "\nEroare:  Variabilă nevalidă ''{0}'' în ''{1}''\n" + "\tDetalii {2}" },
        { "UNMATCHED_PAIR",
          "\nEroare: ''{0}'' necorespunzător în ''{1}'' \n" +
          "\tSe a\u015ftepta ca ''{2}'' să corespundă cu ''{0}''.\n" },
        { "INVALID_OPERAND",
          "\nEroare: Operator ''{0}'' în ''{1}'' \n" +
          "\t{2, choice, 0# Total operanzi: {3}\n" +
          "\tSe a\u015ftepta totalul: {4}\n" + "|1# Tipul de operand: {3}\n" +
          "\tSe a\u015ftepta tipul: {4}\n" + "|2# Tipurile de operanzi: {3}, {4}\n" +
          "\tSe a\u015fteptau tipurile: {5}, {6}\n" + "|3#\n}" },
        { "ILLEGAL_ARG",
          "\nEroare: Func\u0163ia ''{0}'' din ''{1}'' \n" + "\tTotal argumente: {2} \n" +
          "\tSe a\u015ftepta totalul: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n" },
        { "INVALID_ARG",
          "\nEroare: Func\u0163ia ''{0}'' din ''{1}'' \n" + "\tTip argument: {2} \n" +
          "\tSe a\u015ftepta tipul: ''{3}'' la pozi\u0163ia {4}.\n" },
        { "ILLEGAL_INDEX",
          "\nEroare: Func\u0163ia ''{0}'' din ''{1}'' \n" + "\tIndex ilegal: {2}\n" +
          "\t     Se a\u015ftepta: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n" },
        { "EVAL_ERROR", "\nEroare: Evaluarea ''{0}'' din ''{1}'' a e\u015fuat.\n " }
    };

    /**
     * Demo entry point: it ignores its arguments and writes each formatted message to standard
     * output.
     */
    public static void main(String arg[]) {
        String ftxt = " * 7";
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
            "\t{2, choice, 0# Operand count: {3}\n" + "\tExpected count: {4}" +
            "|1# Operand types: {3}, {4}\n" + "\tExpected types: {5}, {6}\n" +
            "}";
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
            "\tArgument count: {2} \n" +
            "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
            "\tArgument type: ''{2}''\n" +
            "\tExpected type: ''{3}'' at position {4}.\n";

        // With argument 2 set to 0, the first branch prints count 1 against an expected count of
        // 2. The extra argument 2 is not used by that branch.
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

        String ftxt2 = " \"txt\" * 7";

        // Choice value 1 selects the types branch, which fills {3} to {6} with TEXT, NUMBER,
        // NUMBER, NUMBER.
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT",
                                                "NUMBER", "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        // Arguments map to {0} = LOCATE, {1} = formula text, {2} = 1 and {3} = {4} = 2. Since {3}
        // is above 1, the expected count shows "2+".
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

        String f2txt = "SUM({DEPARTMENT_NAME})";

        // Position 1 and the type names fill the quoted slots of f2.
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT",
                                                "NUMBER", 1));

        String f3txt =
            "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        // Both calls use the UNMATCHED_PAIR key, first for an unclosed CASE expecting END, then
        // for an unclosed parenthesis expecting ")".
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,
                                              "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,
                                              ")"));
    }
}
