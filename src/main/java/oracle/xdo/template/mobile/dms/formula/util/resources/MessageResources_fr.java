/*
 * Provides the French error-message text for the formula code as a ListResourceBundle of key and
 * java.text.MessageFormat pattern pairs. Lookups go through ListResourceBundle, which builds its
 * map from getContents on first use, so the static table is shared by all instances. French
 * elisions such as d'arguments and l'évaluation are written with doubled apostrophes outside any
 * choice branch, so each prints as one apostrophe. Names and formulas sit between doubled
 * apostrophes so that they print quoted. main is a standalone printer of sample messages.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * This is the French Resource bundle
 */
public class MessageResources_fr extends ListResourceBundle implements
                                                                        ResourcesKeys {

    /**
     * Public no-argument constructor, as ResourceBundle.getBundle requires for reflective creation
     * of a class-based bundle; it holds no state.
     */
    public MessageResources_fr() {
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
        // Returns the shared array itself. ListResourceBundle loads its entries into its own map
        // once, so changes after the first lookup are not reflected. A null key or value there
        // raises NullPointerException during that load, and with a repeated key the later entry
        // wins.
        return contents;
    }

    /**
     * Key and pattern pairs. In INVALID_OPERAND, {2} selects the detail: 0 gives counts, 1 gives a
     * single type, 2 gives two type pairs, and 3 or above gives just a newline; negative values
     * fall into the 0 branch, and a non-number there makes MessageFormat throw
     * IllegalArgumentException. For ILLEGAL_ARG and ILLEGAL_INDEX, {3}=1, {4}=2, {5}=4 prints "2
     * to 4", and {3}=5 prints "2+ ".
     */
    static final Object[][] contents =
    { { "VALIDATION_ERROR",
        "\nErreur : échec de la validation de la formule : ''{0}''\n\tDétails : ''{1}''" }, { "PARSE_ERROR",
                                                                                                "\nErreur : mot-clé ''{0}'' interdit dans ''{1}''\n" }, { "INVALID_VAR",
                                                                                                                                                             "\nErreur : variable non valide ''{0}'' dans ''{1}''\n\tDétails : {2}" }, { "UNMATCHED_PAIR",
                                                                                                                                                                                                                         "\nErreur : ''{0}'' ne correspond pas dans ''{1}'' " +
                                                                                                                                                                                                                         "\n\t''{2}'' doit correspondre à ''{0}''.\n" }, { "INVALID_OPERAND",
                                                                                                                                                                                                                                                                     "\nErreur : opérateur ''{0}'' dans ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                     "\n\t{2, choice, 0# Operand count: {3}" +
                                                                                                                                                                                                                                                                     "\n\tExpected count: {4}\n" + "|1#" + " Operand type: {3}" +
                                                                                                                                                                                                                                                                     "\n\tExpected type: {4}\n" + "|2#" + " Operand types: {3}, {4}" +
                                                                                                                                                                                                                                                                     "\n\tExpected types: {5}, {6}\n" + "|3#" + "\n}" }, { "ILLEGAL_ARG",
                                                                                                                                                                                                                                                                                                                                         "\nErreur : fonction ''{0}'' dans ''{1}'' " + "\n\tNombre d''arguments : {2} " + // 2
                                                                                                                                                                                                                                                                                                                                         "\n\tNombre attendu : {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" }, { "INVALID_ARG",
                                                                                                                                                                                                                                                                                                                                                                                                                                      "\nErreur : fonction ''{0}'' dans ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                                      "\n\tType d''argument : ''{2}''" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                                      "\n\tType attendu : ''{3}'' en position {4}.\n" }, { "ILLEGAL_INDEX",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                              "\nErreur : fonction ''{0}'' dans ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                              "\n\tIndex interdit : {2}" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                              "\n\t     Attendu : {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" }, { "EVAL_ERROR",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "\nErreur : échec de l''évaluation de ''{0}'' dans ''{1}''.\n " } };

    /**
     * Demo entry point. It prints English sample messages and two keyed messages to standard
     * output and does not read argv.
     */
    public static void main(String[] argv) {

        // First sample formula, given as {1}; later samples reassign it.
        String ftxt = " * 7";

        // English operator pattern with branches for 0 and 1. With no branch for 2, every {2} of 1
        // or more uses the types text.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" + "|1#" + " Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" + "\n}";

        // Argument-count pattern with a three-way choice on {3}: exactly {4}, a range from {4} to
        // {5}, or {4} and more.
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument count: {2} " + // 2
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

        // Argument-type pattern. Each doubled apostrophe prints one quote, wrapping the types {2}
        // and {3}.
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument type: ''{2}''" + // 2
            "\n\tExpected type: ''{3}'' at position {4}.\n";

        // {2}=0 chooses the count branch, whose braces are then filled from the same argument
        // list: "Operand count: 1", "Expected count: 2".
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1,
                                                          2));

        // A text literal multiplied by 7, for the operand-type sample.
        ftxt = " \"txt\" * 7";
        // With {2}=1, the types branch prints TEXT, NUMBER against expected NUMBER, NUMBER.
        System.out.println(MessageFormat.format(p, "*", ftxt, 1,
                                                          "TEXT", "NUMBER",
                                                          "NUMBER", "NUMBER"));

        ftxt = "LOCATE()";
        // Count {2}=1. {3}=2 lands in the 1< branch and prints {4}=2 followed by a plus.
        System.out.println(MessageFormat.format(f1, "LOCATE", ftxt,
                                                          1, 2, 2));

        ftxt = "SUM({DEPARTMENT_NAME})";
        // Shows type 'TEXT' where 'NUMBER' was expected at position 1.
        System.out.println(MessageFormat.format(f2, "SUM", ftxt,
                                                          "TEXT", "NUMBER", 1));

        // CASE formula missing its END keyword.
        ftxt =
  "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

        String pair = "END";
        // Passes key UNMATCHED_PAIR and three arguments to MessageUtil.format; {0}=CASE is
        // reported unmatched and {2}=END is its expected partner.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR",
                                              "CASE", ftxt, pair));

        // Parenthesis sample: "3 * (5-1" opens "(" without the closing ")".
        ftxt = "3 * (5-1";
        pair = ")";
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",
                                              ftxt, pair));
    }
}
