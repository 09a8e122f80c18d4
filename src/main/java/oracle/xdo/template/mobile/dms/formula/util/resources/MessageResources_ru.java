/*
 * Provides the Russian patterns for formula error messages as a ListResourceBundle, which
 * ResourceBundle selects for the ru locale. Callers substitute the numbered arguments with
 * MessageFormat. Every instance returns one shared static table. A main method shows sample
 * English patterns and two keyed lookups formatted and printed.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_ru
    extends ListResourceBundle
    implements ResourcesKeys {
    public MessageResources_ru() {
    }

    /**
     * Hands back the static array itself, so ListResourceBundle loads its keys from the same
     * shared rows for each instance.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Values are MessageFormat patterns; each doubled quote '' becomes one printed apostrophe
     * around a placeholder. Unlike the other type slots, INVALID_ARG quotes the argument type {2}.
     * For INVALID_OPERAND, argument 2 acts as a branch index from 0 to 3, and any value of 3 or
     * more gives a bare newline. In the two count and index rows, argument 3 = 0 prints {4}, 1
     * prints "{4} to {5}", and 2 prints "{4}+". The chosen branch's own placeholders are filled
     * from the same argument list.
     */
    static final Object[][] contents = {
        { "VALIDATION_ERROR",
          "\nОшибка:  не удалось проверить формулу: ''{0}''\n" +
          "\tПодробности: ''{1}''" },
        { "PARSE_ERROR",
          "\nОшибка:  недопустимое ключевое слово ''{0}'' в ''{1}''\n" },
        { "INVALID_VAR",
          "\nОшибка:  недопустимая переменная ''{0}'' в ''{1}''\n" +
          "\tПодробности {2}" },
        { "UNMATCHED_PAIR",
          "\nОшибка:  несоответствие ''{0}'' в ''{1}'' \n" +
          "\tОжидалось ''{2}'' для соответствия ''{0}''.\n" },
        { "INVALID_OPERAND",
          "\nОшибка:  оператор ''{0}'' в ''{1}'' \n" +
          "\t{2, choice, 0# количество операндов: {3}\n" +
          "\tожидаемое количество: {4}\n" + "|1# тип операнда: {3}\n" +
          "\tожидаемый тип: {4}\n" + "|2# типы операнда: {3}, {4}\n" +
          "\tожидаемые типы: {5}, {6}\n" + "|3#\n}" },
        { "ILLEGAL_ARG",
          "\nОшибка:  функция ''{0}'' в ''{1}'' \n" +
          "\tКоличество аргументов: {2} \n" +
          "\tОжидаемое количество: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" },
        { "INVALID_ARG",
          "\nОшибка:  функция ''{0}'' в ''{1}'' \n" +
          "\tТип аргумента: ''{2}''\n" + "\tОжидаемый тип: ''{3}'' в положении {4}.\n" },
        { "ILLEGAL_INDEX",
          "\nОшибка:  функция ''{0}'' в ''{1}'' \n" + "\tНедопустимый указатель: {2}\n" +
          "\t     Ожидается: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" },
        { "EVAL_ERROR", "\nОшибка:  сбой оценки ''{0}'' в ''{1}''.\n " } };


    /**
     * Takes no input and prints to standard output. Only the two MessageUtil calls use a keyed
     * pattern; the rest format local English strings.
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

        // Choice value 0 yields the operand count branch: "Operand count: 1" then "Expected count:
        // 2".
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

        String ftxt2 = " \"txt\" * 7";

        // Choice value 1 yields the types branch. Its four type names fill {3} through {6}.
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT",
                                                "NUMBER", "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        // The range bound {3} is 2, so "1<" matches and the expected count reads "2+" rather than
        // a range.
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

        String f2txt = "SUM({DEPARTMENT_NAME})";

        // The result reads Argument type 'TEXT' and Expected type 'NUMBER' at position 1.
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT",
                                                "NUMBER", 1));

        String f3txt =
            "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        // Two UNMATCHED_PAIR lookups: a CASE missing END, and an open parenthesis missing its
        // close. Each passes the opening token, the formula and the expected closing token.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,
                                              "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,
                                              ")"));
    }
}
