/*
 * Gives the Slovak patterns for formula error messages as a ListResourceBundle, which
 * ResourceBundle picks for the sk locale. Callers format the patterns with MessageFormat
 * arguments. One static table serves all instances. A main method prints English demo patterns and
 * two keyed lookups to show the argument expansion.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_sk
    extends ListResourceBundle
    implements ResourcesKeys {
    public MessageResources_sk() {
    }

    /**
     * Returns the shared static array, not a copy, so every instance exposes identical rows.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * These patterns contain no doubled quotes, so placeholders are printed without surrounding
     * apostrophes. Any single apostrophe added here would start a quoted section and stop the
     * braces after it from being substituted. INVALID_OPERAND branches on argument 2 (0 for
     * counts, 1 for one type, 2 for two types, 3 or more for a newline). ILLEGAL_ARG and
     * ILLEGAL_INDEX branch on argument 3, where 1 with {4} = 0 and {5} = 2 prints "0 to 2".
     */
    static final Object[][] contents = {
        { "VALIDATION_ERROR", "\nChyba: Nepodarilo sa overiť vzorec: {0}\n\tDetaily: {1}" },
        { "PARSE_ERROR", "\nChyba: Neprípustné kľúčové slovo {0} v {1}\n" },
        { "INVALID_VAR", "\nChyba: Neplatná premenná {0} v {1}\n\tDetaily: {2}" },
        { "UNMATCHED_PAIR",
          "\nChyba: Nespárované {0} v {1} \n" +
          "\tOčakáva sa {2} na párovanie s {0}.\n" },
        { "INVALID_OPERAND",
          "\nChyba: Operátor {0} v {1} \n" +
          "\t{2, choice, 0# počet operandov: {3}\n" + "\tOčakávaný počet: {4}\n" +
          "|1# typ operandu: {3}\n" + "\tOčakávaný typ: {4}\n" +
          "|2# typy operandov: {3}, {4}\n" + "\tOčakávané typy: {5}, {6}\n" +
          "|3#\n}" },
        { "ILLEGAL_ARG",
          "\nChyba: Funkcia {0} v {1} \n" +
          "\tPočet argumentov: {2} \n" +
          "\tOčakávaný počet: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" },
        { "INVALID_ARG",
          "\nChyba: Funkcia {0} v {1} \n" + "\tTyp argumentu: {2}\n" +
          "\tOčakávaný typ: {3} na pozícii {4}.\n" },
        { "ILLEGAL_INDEX",
          "\nChyba: Funkcia {0} v {1} \n" + "\tNeprípustný index: {2} \n" +
          "\t     Očakávaný: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" },
        { "EVAL_ERROR", "\nChyba: Vyhodnotenie {0} v {1} zlyhalo.\n " } };

    /**
     * Demo only: it ignores its arguments and prints each message to standard output.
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

        // Choice value 0 selects the count text, so it shows count 1 and expected count 2.
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

        String ftxt2 = " \"txt\" * 7";

        // Choice value 1 selects the type text, filling {3} to {6} with TEXT, NUMBER, NUMBER,
        // NUMBER.
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT",
                                                "NUMBER", "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        // With {3} = 2 the last choice applies, giving expected count "2+" for an argument count
        // of 1.
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

        String f2txt = "SUM({DEPARTMENT_NAME})";

        // Fills type TEXT, expected NUMBER and position 1 into f2.
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT",
                                                "NUMBER", 1));

        String f3txt =
            "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        // Sends the key UNMATCHED_PAIR with the opening token, the formula and the expected
        // closing token to MessageUtil.format, once for CASE and END and once for the parentheses.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,
                                              "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,
                                              ")"));
    }
}
