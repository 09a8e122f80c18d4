/*
 * Supplies Spanish text for the formula error messages as a ListResourceBundle, mapping each key
 * to a java.text.MessageFormat pattern whose numbered placeholders the caller fills in.
 * getContents hands the static contents table to ListResourceBundle, which builds its key lookup
 * from it on the first request. The table is therefore the only state, and every instance shares
 * it. Patterns put doubled apostrophes around names and formula text so a single literal quote
 * prints around each value, and they choose wording with choice subformats keyed on a numeric
 * argument. main formats English sample patterns directly, passes two keyed messages to
 * MessageUtil.format, and prints each result.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 *This is the Spanish resource bundle
 */
public class MessageResources_es extends ListResourceBundle implements
                                                                        ResourcesKeys {

    /**
     * Public no-argument constructor, which ResourceBundle.getBundle needs in order to create a
     * class-based bundle by reflection; it adds no state of its own.
     */
    public MessageResources_es() {
        super();
    }

    /**
     * MessageFormat Examples
     *	The following tags can be used:
     *	  {<arg_number>,choice,<choice_format>[|<next_choice>]*}
     *	<choice_format> ::= <choice_item>[<choice_format>]
     *	<choice_item> ::= (<sep><int><prep><val>]
     *	<sep> ::= '|' | '<' | '#'
     *	<prep> ::= '=' | '#'
     * 0# = form for 0
     * 1# = form for 1
     * 1< = form for anything > 1
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy. ListResourceBundle reads it once
        // into its own lookup map, so changes made to the array after the first lookup do not show
        // through getString. A null key or value makes that first load throw NullPointerException,
        // and a repeated key keeps the value that comes last.
        return contents;
    }

    /**
     * Key and pattern pairs. In INVALID_OPERAND, argument {2} picks the detail block: 0 gives
     * operand count {3} against expected {4}; 1 gives one type {3} against {4}; 2 gives types {3},
     * {4} against {5}, {6}; 3 or more gives only a newline. A value below 0 takes the first
     * branch, and a non-numeric {2} makes MessageFormat throw IllegalArgumentException. In
     * ILLEGAL_ARG and ILLEGAL_INDEX, {3} picks the expected-count text, so {3}=1, {4}=1, {5}=3
     * prints "1 a 3".
     */
    static final Object[][] contents =
    { { "VALIDATION_ERROR", "\nError: Fallo al validar la fórmula: ''{0}''\n\tDetalles: ''{1}''" }, { "PARSE_ERROR",
                                                                                                      "\nError: Palabra clave no válida ''{0}'' en ''{1}''\n" }, { "INVALID_VAR",
                                                                                                                                                                  "\nError: Variable no válida ''{0}'' en ''{1}''\n\tDetalles: {2}" }, { "UNMATCHED_PAIR",
                                                                                                                                                                                                                              "\nError:  ''{0}'' no coincidente en ''{1}'' " +
                                                                                                                                                                                                                              "\n\tSe esperaba que ''{2}'' coincidiera con ''{0}''.\n" }, { "INVALID_OPERAND",
                                                                                                                                                                                                                                                                                          "\nError:  Operador ''{0}'' en ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                          "\n\t{2, choice, 0# Recuento de operandos: {3}" +
                                                                                                                                                                                                                                                                                          "\n\tRecuento esperado: {4}\n" + "|1#" + " Tipo de operando: {3}" +
                                                                                                                                                                                                                                                                                          "\n\tTipo esperado: {4}\n" + "|2#" + " Tipos de operandos: {3}, {4}" +
                                                                                                                                                                                                                                                                                          "\n\tTipos esperados: {5}, {6}\n" + "|3#" + "\n}" }, { "ILLEGAL_ARG",
                                                                                                                                                                                                                                                                                                                                              "\nError:  Función ''{0}'' en ''{1}'' " + "\n\tRecuento de argumentos: {2} " + // 2
                                                                                                                                                                                                                                                                                                                                              "\n\tRecuento esperado: {3, choice, 0#{4}|1#{4} a {5}|1<{4}+ }\n" }, { "INVALID_ARG",
                                                                                                                                                                                                                                                                                                                                                                                                                          "\nError:  Función ''{0}'' en ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                          "\n\tTipo de argumento: {2} " + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                          "\n\tTipo esperado: ''{3}'' en la posición {4}.\n" }, { "ILLEGAL_INDEX",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "\nError:  Función ''{0}'' en ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "\n\tÍndice no válido: {2}" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "\n\t     Recuento esperado: {3, choice, 0#{4}|1#{4} a {5}|1<{4}+ }\n" }, { "EVAL_ERROR",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    "\nError:  Fallo de evaluación de ''{0}'' en ''{1}''.\n " } };

    /**
     * Demo entry point that prints sample messages to standard output and ignores its arguments.
     * The three English patterns below are formatted directly and are separate from the Spanish
     * table; only the last two calls go through a bundle key.
     */
    public static void main(String[] argv) {

        // Formula text for argument {1} of the first operator message; it is reassigned before
        // each later call.
        String ftxt = " * 7";

        // English operator pattern with only two choice branches, 0 for counts and 1 for a pair of
        // types. Any {2} of 1 or more takes the second branch, because ChoiceFormat uses the last
        // branch for values past its final limit.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" + "|1#" + " Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" + "\n}";

        // Argument-count pattern. {3} chooses the expected text: 0 prints {4}, 1 prints "{4} to
        // {5}", and anything above 1 prints "{4}+ ".
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument count: {2} " + // 2
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

        // Argument-type pattern. The doubled apostrophes print the types {2} and {3} between
        // single quotes, while {4} prints as a plain position number.
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument type: ''{2}''" + // 2
            "\n\tExpected type: ''{3}'' at position {4}.\n";

        // The values 0, 1 and 2 land in {2}, {3} and {4}. {2}=0 picks the count branch, and
        // because that branch contains braces MessageFormat formats it again with the same
        // arguments, giving "Operand count: 1" and "Expected count: 2".
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1,
                                                          2));

        // Reassigned so the next message shows a quoted text literal multiplied by a number.
        ftxt = " \"txt\" * 7";
        // {2}=1 picks the types branch, filling {3}, {4} with TEXT, NUMBER and {5}, {6} with
        // NUMBER, NUMBER.
        System.out.println(MessageFormat.format(p, "*", ftxt, 1,
                                                          "TEXT", "NUMBER",
                                                          "NUMBER", "NUMBER"));

        ftxt = "LOCATE()";
        // {2}=1 is the argument count. {3}=2 falls in the 1< branch, which prints {4}=2 followed
        // by a plus, as "2+ ".
        System.out.println(MessageFormat.format(f1, "LOCATE", ftxt,
                                                          1, 2, 2));

        ftxt = "SUM({DEPARTMENT_NAME})";
        // Prints type 'TEXT' against expected 'NUMBER' at position 1; the integer 1 is rendered
        // through the default-locale number format.
        System.out.println(MessageFormat.format(f2, "SUM", ftxt,
                                                          "TEXT", "NUMBER", 1));

        // CASE expression with no closing END, used as {1} of the unmatched-pair message.
        ftxt =
  "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

        String pair = "END";
        // Looks up UNMATCHED_PAIR through MessageUtil with {0}=CASE, {1} the formula and {2}=END,
        // so the message names CASE as unmatched and END as its expected partner. Which
        // translation prints depends on how MessageUtil chooses the bundle.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR",
                                              "CASE", ftxt, pair));

        // Same key again, this time for an unclosed parenthesis: {0} is "(" and {2} is ")".
        ftxt = "3 * (5-1";
        pair = ")";
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",
                                              ftxt, pair));
    }
}
