/*
 * Supplies Brazilian Portuguese patterns for formula error messages as a ListResourceBundle, so a
 * ResourceBundle lookup for the pt_BR locale returns these strings. Callers then fill the strings
 * with MessageFormat arguments. The static contents table is shared by every instance. The main
 * method is a demo that prints sample English patterns to show how argument positions and choice
 * branches expand.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_pt_BR
    extends ListResourceBundle
    implements ResourcesKeys {
    public MessageResources_pt_BR() {
    }

    /**
     * Returns the static array itself rather than a copy, so every instance builds its key lookup
     * from the same rows.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row pairs a key with a MessageFormat pattern, where '' prints one literal quote. In
     * INVALID_OPERAND, argument 2 picks a branch: 0 shows the counts {3} and {4}, 1 shows one
     * operand type, 2 shows two types and expected {5} and {6}, and 3 or more prints only a
     * newline. In ILLEGAL_ARG, argument 3 gives exactly {4} for 0, the range "{4} to {5}" for 1,
     * and "{4}+" above 1. Because the chosen branch holds braces, it is formatted again with the
     * same arguments.
     */
    static final Object[][] contents = {
        { "VALIDATION_ERROR", "\nErro: Falha na validação da fórmula: ''{0}''\n\tDetalhes: ''{1}''" },
        { "PARSE_ERROR", "\nErro: palavra-chave ''{0}'' inválida em ''{1}''\n" },
        { "INVALID_VAR", "\nErro: variável ''{0}'' inválida em ''{1}''\n\tDetalhes :{2}" },
        { "UNMATCHED_PAIR",
          "\nErro: ''{0}'' não correspondido em ''{1}'' \n" + "\t''{2}'' esperado para corresponder a ''{0}''.\n" },
        { "INVALID_OPERAND",
          "\nErro:  Operador ''{0}'' em ''{1}'' \n" +
          "\t{2, choice, 0# Contagem de operandos: {3}\n" +
          "\tContagem esperada: {4}\n" + "|1# Tipo de operando: {3}\n" +
          "\tTipo esperado: {4}\n" + "|2# Tipos de operando: {3}, {4}\n" +
          "\tTipos esperados: {5}, {6}\n" + "|3#\n}" },
        { "ILLEGAL_ARG",
          "\nErro: função ''{0}'' em ''{1}'' \n" + "\tContagem de argumentos: {2} \n" +
          "\tContagem esperada: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" },
        { "INVALID_ARG",
          "\nErro: função ''{0}'' em ''{1}'' \n" + "\tTipo de argumento: {2} \n" +
          "\tTipo esperado: ''{3}'' na posição {4}.\n" },
        { "ILLEGAL_INDEX",
          "\nErro: função ''{0}'' em ''{1}'' \n" + "\tÍndice inválido: {2}\n" +
          "\tEsperado: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" },
        { "EVAL_ERROR", "\nErro: falha na avaliação de ''{0}'' em ''{1}''.\n " }

    };

    /**
     * Takes no command-line input and prints to standard output; all but the last two calls use
     * local English patterns, not the rows above.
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

        // Argument 2 is 0, so the first branch prints "Operand count: 1" and "Expected count: 2".
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

        String ftxt2 = " \"txt\" * 7";

        // Argument 2 is 1, so this prints "Operand types: TEXT, NUMBER" and "Expected types:
        // NUMBER, NUMBER". Pattern p defines no branch 2.
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT",
                                                "NUMBER", "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        // Here {3} is 2, which is past 1, so the expected count prints as "2+" beside an argument
        // count of 1.
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

        String f2txt = "SUM({DEPARTMENT_NAME})";

        // Prints Argument type 'TEXT' and Expected type 'NUMBER' at position 1. The doubled quotes
        // in f2 come out as single quotes.
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT",
                                                "NUMBER", 1));

        String f3txt =
            "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        // Passes the key UNMATCHED_PAIR, the opening token, the formula text and the expected
        // closing token to MessageUtil.format.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,
                                              "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,
                                              ")"));
    }

}
