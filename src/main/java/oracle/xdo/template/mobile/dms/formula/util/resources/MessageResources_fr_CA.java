/*
 * Supplies French-Canadian error-message text for the formula code as a ListResourceBundle of key
 * and java.text.MessageFormat pattern pairs. ListResourceBundle reads the shared static table
 * through getContents and answers lookups from a map it builds once. Through the standard
 * candidate chain, a fr_CA request finds these entries before those of the fr bundle. Operator
 * details and expected counts come from choice subformats selected by a numeric argument. main
 * prints English demonstration messages and two keyed messages to standard output.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * This is the French-Canadian Resource bundle
 */
public class MessageResources_fr_CA extends ListResourceBundle implements
                                                                          ResourcesKeys {

    /**
     * Public no-argument constructor, which ResourceBundle.getBundle needs in order to create this
     * class-based bundle; it initializes nothing.
     */
    public MessageResources_fr_CA() {
        super();
    }

    /**
     * MessageFormat Examples
     *    The following tags can be used:
     *      {<arg_number>,choice,<choice_format>[|<next_choice>]*}
     *    <choice_format> ::= <choice_item>[<choice_format>]
     *    <choice_item> ::= (<sep><int><prep><val>]
     *    <sep> ::= '|' | '<' | '#'
     *    <prep> ::= '=' | '#'
     * 0# = form for 0
     * 1# = form for 1
     * 1< = form for anything > 1
     */
    @Override
    public Object[][] getContents() {
        // The same static array is returned on every call. ListResourceBundle copies it into a map
        // on first use, so later edits to the array are not seen; a null entry raises
        // NullPointerException at that point, and a repeated key keeps the last value. In
        // INVALID_OPERAND, {2}=0 shows counts, 1 a single type, 2 two type pairs, and 3 or more
        // only a newline. The expected-count choices use "à", so {3}=1, {4}=1, {5}=3 prints "1 à
        // 3".
        return contents;
    }

    /**
     * Each entry is a key and a MessageFormat pattern. The keys must equal those of the other
     * locale bundles, so a fr_CA lookup finds its own text before falling back to a parent bundle.
     * Apostrophes in French words are written doubled, as in d''opérande and l''évaluation, or
     * quadrupled inside a choice branch that holds placeholders, so they print once and do not
     * start a quoted section. Placeholder numbers are positional, with
     * {0} the name and {1} the formula.
     */
    static final Object[][] contents =
    { { "VALIDATION_ERROR",
        "\nErreur: Échec de la validation de la formule : ''{0}''\n\tDétails : ''{1}''" }, { "PARSE_ERROR",
                                                                                            "\nErreur :  Mot clé non valide ''{0}'' dans ''{1}''\n" }, { "INVALID_VAR",
                                                                                                                                                       "\nErreur : Variable ''{0}'' non valide dans ''{1}''\n\tDétails: {2}" }, { "UNMATCHED_PAIR",
                                                                                                                                                                                                                   "\nErreur :  ''{0}'' sans correspondance dans ''{1}'' " +
                                                                                                                                                                                                                   "\n\tCorrespondance attendue entre ''{2}'' et ''{0}''.\n" }, { "INVALID_OPERAND",
                                                                                                                                                                                                                                                               "\nErreur :  Opérateur ''{0}'' dans ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                               "\n\t{2, choice, 0#Nombre d''''opérandes : {3}" +
                                                                                                                                                                                                                                                               "\n\tNombre attendu : {4}\n" + "|1#Type d''''opérande : {3}" +
                                                                                                                                                                                                                                                               "\n\tType attendu : {4}\n" + "|2#Types d''''opérande : {3}, {4}" +
                                                                                                                                                                                                                                                               "\n\tTypes attendus : {5}, {6}\n" + "|3#" + "\n}" }, { "ILLEGAL_ARG",
                                                                                                                                                                                                                                                                                                                               "\nErreur :  Fonction ''{0}'' dans ''{1}'' " + "\n\tNombre d''arguments : {2} " + // 2
                                                                                                                                                                                                                                                                                                                               "\n\tNombre attendu : {3, choice, 0#{4}|1#{4} à {5}|1<{4}+ }\n" }, { "INVALID_ARG",
                                                                                                                                                                                                                                                                                                                                                                                                                             "\nErreur :  Fonction ''{0}''dans ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                             "\n\tType d''argument : ''{2}''" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                             "\n\tType attendu : ''{3}'' à la position {4}.\n" }, { "ILLEGAL_INDEX",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "\nErreur : Fonction ''{0}'' dans ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "\n\tIndex non valide : {2}" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "\n\t     Attendu : {3, choice, 0#{4}|1#{4} à {5}|1<{4}+ }\n" }, { "EVAL_ERROR",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "\nErreur :  Échec de l''évaluation de ''{0}'' dans ''{1}''.\n " } };

    /**
     * Demo that prints sample messages to standard output. Its English patterns are formatted
     * directly and do not come from the fr_CA table; argv is ignored.
     */
    public static void main(String[] argv) {

        // Formula text for {1} in the first sample, reassigned before each later one.
        String ftxt = " * 7";

        // English operator pattern with only 0 and 1 branches, so any {2} of 1 or greater uses the
        // types text because ChoiceFormat applies the final branch past its last limit.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" + "|1#" + " Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" + "\n}";

        // Argument-count pattern. {3}=0 prints {4}, {3}=1 prints "{4} to {5}", and {3} above 1
        // prints "{4}+ ".
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument count: {2} " + // 2
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

        // Argument-type pattern with quoted types {2} and {3} and an unquoted position {4}.
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument type: ''{2}''" + // 2
            "\n\tExpected type: ''{3}'' at position {4}.\n";

        // {2}=0 selects the count branch, and MessageFormat re-formats that branch with the same
        // arguments to print 1 operand against an expected 2.
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1,
                                                          2));

        // Sample where a text literal is multiplied, used for the operand-type message.
        ftxt = " \"txt\" * 7";
        // {2}=1 gives the types branch: TEXT, NUMBER found and NUMBER, NUMBER expected.
        System.out.println(MessageFormat.format(p, "*", ftxt, 1,
                                                          "TEXT", "NUMBER",
                                                          "NUMBER", "NUMBER"));

        ftxt = "LOCATE()";
        // Argument count 1; selector {3}=2 is above 1, so "2+ " prints from {4}=2.
        System.out.println(MessageFormat.format(f1, "LOCATE", ftxt,
                                                          1, 2, 2));

        ftxt = "SUM({DEPARTMENT_NAME})";
        // Prints 'TEXT' as the argument type and 'NUMBER' as expected at position 1.
        System.out.println(MessageFormat.format(f2, "SUM", ftxt,
                                                          "TEXT", "NUMBER", 1));

        // CASE formula without END, used in the unmatched-pair sample.
        ftxt =
  "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

        String pair = "END";
        // Formats UNMATCHED_PAIR through MessageUtil with CASE unmatched and END expected; the
        // locale used is settled inside MessageUtil.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR",
                                              "CASE", ftxt, pair));

        // Unclosed-parenthesis formula for the second unmatched-pair sample.
        ftxt = "3 * (5-1";
        pair = ")";
        // {0}="(" and {2}=")", so the message reports the opening parenthesis as lacking its
        // closer.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",
                                              ftxt, pair));
    }
}
