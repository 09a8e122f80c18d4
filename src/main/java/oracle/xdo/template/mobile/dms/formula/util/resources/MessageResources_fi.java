/*
 * Holds the Finnish text for the formula error messages as a ListResourceBundle whose keys map to
 * java.text.MessageFormat patterns. ListResourceBundle obtains the entries through getContents and
 * keeps its own lookup built from the shared static table. Unlike the quoted patterns in the other
 * locales, these print names and formula text bare, so none of them contain doubled apostrophes.
 * Counts and types are chosen through choice subformats driven by a numeric argument. main prints
 * sample messages built from English patterns and from two MessageUtil.format calls.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * This is the Finnish Resource bundle
 */
public class MessageResources_fi extends ListResourceBundle implements
                                                                        ResourcesKeys {

    /**
     * Public no-argument constructor, the form ResourceBundle.getBundle requires to instantiate a
     * class-based bundle; no fields are set here.
     */
    public MessageResources_fi() {
        super();
    }

    /**
     * MessageFormat Examples
     * The following tags can be used:
     * {<arg_number>,choice,<choice_format>[|<next_choice>]*}
     * <choice_format> ::= <choice_item>[<choice_format>]
     * <choice_item> ::= (<sep><int><prep><val>]
     * <sep> ::= '|' | '<' | '#'
     * <prep> ::= '=' | '#'
     * 0# = form for 0
     * 1# = form for 1
     * 1< = form for anything > 1
     */
    @Override
    public Object[][] getContents() {
        // Hands back the single static array rather than a copy. ListResourceBundle copies its
        // pairs into a map on the first lookup, so later edits to the array are not seen. A null
        // key or value there raises NullPointerException during that load, and a duplicated key
        // ends up with its last value.
        return contents;
    }

    /**
     * Key and pattern pairs in which the placeholder numbers keep the same roles as in the other
     * locale tables. In INVALID_OPERAND, {2}=0 shows counts {3} and {4}, 1 shows one type pair, 2
     * shows types {3}, {4} against {5}, {6}, and 3 or more adds only a newline. In ILLEGAL_ARG and
     * ILLEGAL_INDEX the range uses a hyphen, so {3}=1, {4}=1, {5}=3 prints "1 - 3", while {3}=0
     * prints only {4}.
     */
    static final Object[][] contents =
    { { "VALIDATION_ERROR",
        "\nVirhe: ei voi tarkistaa kaavaa: {0}\n\tTiedot: {1}" }, { "PARSE_ERROR",
                                                                     "\nVirhe: väärä avainsana {0} kohteessa {1}\n" }, { "INVALID_VAR",
                                                                                                                        "\nVirhe: virheellinen muuttuja {0} kohteessa {1}\n\tTiedot: {2}" }, { "UNMATCHED_PAIR",
                                                                                                                                                                                                    "\nVirhe: vastineeton {0} kohteessa {1} " +
                                                                                                                                                                                                    "\n\tOdotettiin, että {2} vastaa kohdetta {0}.\n" }, { "INVALID_OPERAND",
                                                                                                                                                                                                                                                                "\nVirhe: operaattori {0} kohteessa {1} " + // 0,1
                                                                                                                                                                                                                                                                "\n\t{2, choice, 0# Operandien määrä: {3}" +
                                                                                                                                                                                                                                                                "\n\tOdotettu määrä: {4}\n" + "|1#" + " Operandityyppi: {3}" +
                                                                                                                                                                                                                                                                "\n\tOdotettu tyyppi: {4}\n" + "|2#" + " Operandityypit: {3}, {4}" +
                                                                                                                                                                                                                                                                "\n\tOdotetut tyypit: {5}, {6}\n" + "|3#" + "\n}" }, { "ILLEGAL_ARG",
                                                                                                                                                                                                                                                                                                                            "\nVirhe: funktio {0} kohteessa {1} " + "\n\tArgumenttien määrä: {2} " + // 2
                                                                                                                                                                                                                                                                                                                            "\n\tOdotettu määrä: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n" }, { "INVALID_ARG",
                                                                                                                                                                                                                                                                                                                                                                                                               "\nVirhe: funktio {0} kohteessa {1} " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                               "\n\tArgumenttityyppi: {2}" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                               "\n\tOdotettu tyyppi: {3} sijainnissa {4}.\n" }, { "ILLEGAL_INDEX",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       "\nVirhe: funktio {0} kohteessa {1} " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       "\n\tVirheellinen indeksi: {2}" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       "\n\t     Odotettiin: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n" }, { "EVAL_ERROR",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       "\nVirhe: kohteen {0} arviointi kohteessa {1} epäonnistui.\n " } };

    /**
     * Demo that writes formatted sample messages to standard output. Its English patterns are
     * independent of the Finnish table, and argv is not used.
     */
    public static void main(String[] argv) {

        // Formula fragment passed as {1}; the same variable is reused for each later sample.
        String ftxt = " * 7";

        // Two-branch English operator pattern. {2}=0 prints the count lines; {2} of 1 or higher
        // prints the type lines, since values past the last limit use the final branch.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" + "|1#" + " Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" + "\n}";

        // Argument-count pattern whose {3} selects "{4}", "{4} to {5}" or "{4}+ " for 0, 1 and
        // anything above 1.
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument count: {2} " + // 2
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

        // Argument-type pattern that quotes {2} and {3} by doubling the apostrophe and leaves the
        // position {4} unquoted.
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument type: ''{2}''" + // 2
            "\n\tExpected type: ''{3}'' at position {4}.\n";

        // {2}=0, {3}=1, {4}=2. The count branch is chosen and then formatted a second time with
        // the same arguments, printing an operand count of 1 against an expected count of 2.
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1,
                                                          2));

        // Next sample formula: a quoted string times a number.
        ftxt = " \"txt\" * 7";
        // {2}=1 selects the types branch, which prints TEXT, NUMBER as the actual types and
        // NUMBER, NUMBER as the expected ones.
        System.out.println(MessageFormat.format(p, "*", ftxt, 1,
                                                          "TEXT", "NUMBER",
                                                          "NUMBER", "NUMBER"));

        ftxt = "LOCATE()";
        // Argument count {2}=1. Selector {3}=2 exceeds 1, so the expected text is {4} with a plus,
        // "2+ ".
        System.out.println(MessageFormat.format(f1, "LOCATE", ftxt,
                                                          1, 2, 2));

        ftxt = "SUM({DEPARTMENT_NAME})";
        // {2}=TEXT, {3}=NUMBER, {4}=1, giving "Argument type: 'TEXT'" and "Expected type: 'NUMBER'
        // at position 1".
        System.out.println(MessageFormat.format(f2, "SUM", ftxt,
                                                          "TEXT", "NUMBER", 1));

        // CASE formula with no END, used to show the unmatched-pair message.
        ftxt =
  "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

        String pair = "END";
        // Formats key UNMATCHED_PAIR through MessageUtil with CASE as {0} and END as {2}; the
        // bundle it reads is chosen inside MessageUtil.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR",
                                              "CASE", ftxt, pair));

        // Unbalanced parenthesis sample: "(" opens and ")" is the expected closing partner.
        ftxt = "3 * (5-1";
        pair = ")";
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",
                                              ftxt, pair));
    }
}
