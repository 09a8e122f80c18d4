/*
 * Provides Croatian text for the formula error messages as a ListResourceBundle whose entries pair
 * a key with a java.text.MessageFormat pattern. getContents exposes the shared static table, and
 * ListResourceBundle builds its lookup map from it on the first request. Doubled apostrophes put
 * single quotes around each substituted name and formula. Choice subformats pick the operator
 * detail lines and the expected-count wording from numeric arguments. main prints sample messages
 * from English patterns and from two MessageUtil.format calls.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * This is the Croatian Resource bundle
 */
public class MessageResources_hr extends ListResourceBundle implements
                                                                        ResourcesKeys {

    /**
     * Public no-argument constructor, which ResourceBundle.getBundle requires for reflective
     * instantiation of a class-based bundle; no state is set.
     */
    public MessageResources_hr() {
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
        // Returns the static array itself, not a copy. ListResourceBundle copies it into a map on
        // the first lookup, so later changes are not seen; a null key or value throws
        // NullPointerException during that copy, and a duplicate key retains the last value.
        return contents;
    }

    /**
     * Key and pattern pairs. In INVALID_OPERAND, {2}=0 prints operand counts {3} and {4}, 1 prints
     * one type {3} against {4}, 2 prints {3}, {4} against {5}, {6}, and 3 or more prints only a
     * newline; a value below 0 uses the first branch, and a non-number throws
     * IllegalArgumentException. In ILLEGAL_ARG, {3}=1, {4}=1, {5}=3 yields "1 do 3", and {3}=0
     * yields just {4}.
     */
    static final Object[][] contents =
    { { "VALIDATION_ERROR",
        "\nPogreška: Provjera valjanosti formule nije uspjela: ''{0}''\n\tPojedinosti: ''{1}''" }, { "PARSE_ERROR",
                                                                                                      "\nPogreška: Nedopuštena ključna riječ ''{0}'' u ''{1}''\n" }, { "INVALID_VAR",
                                                                                                                                                                  "\nPogreška: Varijabla ''{0}'' u ''{1}'' nije valjana\n\tPojedinosti: {2}" }, { "UNMATCHED_PAIR",
                                                                                                                                                                                                                              "\nPogreška:  Neusklađeno ''{0}'' u ''{1}'' " +
                                                                                                                                                                                                                              "\n\tOčekivano da ''{2}'' odgovara ''{0}''.\n" }, { "INVALID_OPERAND",
                                                                                                                                                                                                                                                                          "\nPogreška:  Operator ''{0}'' u''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                          "\n\t{2, choice, 0# broj operanda: {3}" +
                                                                                                                                                                                                                                                                          "\n\točekivani broj: {4}\n" + "|1#" + " vrsta operanda: {3}" +
                                                                                                                                                                                                                                                                          "\n\točekivana vrsta: {4}\n" + "|2#" + " vrste operanda: {3}, {4}" +
                                                                                                                                                                                                                                                                          "\n\točekivane vrste: {5}, {6}\n" + "|3#" + "\n}" }, { "ILLEGAL_ARG",
                                                                                                                                                                                                                                                                                                                                      "\nPogreška:  Funkcija ''{0}'' u ''{1}'' " + "\n\tBroj argumenata: {2} " + // 2
                                                                                                                                                                                                                                                                                                                                      "\n\tOčekivani broj: {3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n" }, { "INVALID_ARG",
                                                                                                                                                                                                                                                                                                                                                                                                                    "\nPogreška:  Funkcija ''{0}'' u ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                    "\n\tVrsta argumenta: ''{2}''" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                    "\n\tOčekivana vrsta: ''{3}'' na položaju {4}.\n" }, { "ILLEGAL_INDEX",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          "\nPogreška:  Funkcija ''{0}'' u ''{1}'' " + // 0,1
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          "\n\tNedopušteni indeks: {2}" + // 2
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          "\n\t     Očekivano: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" }, { "EVAL_ERROR",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "\nPogreška:  Procjena ''{0}'' u ''{1}'' nije uspjela.\n " } };

    /**
     * Demo entry point that writes sample messages to standard output. It uses its own English
     * patterns plus two keyed lookups and ignores argv.
     */
    public static void main(String[] argv) {

        // Formula text for {1} of the first sample; it is reassigned for each later one.
        String ftxt = " * 7";

        // English operator pattern with a 0 branch for counts and a 1 branch for types. Values of
        // 2 or more also reach the 1 branch, since ChoiceFormat applies the last branch beyond its
        // final limit.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" + "|1#" + " Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" + "\n}";

        // Argument-count pattern. {3} selects "{4}", "{4} to {5}" or "{4}+ " for 0, 1 and above 1.
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument count: {2} " + // 2
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

        // Argument-type pattern in which the doubled apostrophes print the types {2} and {3}
        // between single quotes.
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' " +
            "\n\tArgument type: ''{2}''" + // 2
            "\n\tExpected type: ''{3}'' at position {4}.\n";

        // {2}=0 picks the count branch, which MessageFormat formats again with the same arguments,
        // printing an operand count of 1 and an expected count of 2.
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1,
                                                          2));

        // Text literal times a number, the operand-type sample.
        ftxt = " \"txt\" * 7";
        // {2}=1 prints the types branch with TEXT, NUMBER against expected NUMBER, NUMBER.
        System.out.println(MessageFormat.format(p, "*", ftxt, 1,
                                                          "TEXT", "NUMBER",
                                                          "NUMBER", "NUMBER"));

        ftxt = "LOCATE()";
        // {2}=1 is the count given. {3}=2 is above 1, so the expected count shows {4}=2 with a
        // plus, "2+ ".
        System.out.println(MessageFormat.format(f1, "LOCATE", ftxt,
                                                          1, 2, 2));

        ftxt = "SUM({DEPARTMENT_NAME})";
        // Reports argument type 'TEXT' against expected 'NUMBER' at position 1.
        System.out.println(MessageFormat.format(f2, "SUM", ftxt,
                                                          "TEXT", "NUMBER", 1));

        // CASE formula missing END, for the unmatched-pair sample.
        ftxt =
  "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

        String pair = "END";
        // Calls MessageUtil.format for UNMATCHED_PAIR with {0}=CASE, {1} the formula and {2}=END;
        // the bundle consulted is decided by MessageUtil.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR",
                                              "CASE", ftxt, pair));

        // Formula with an opening parenthesis that is never closed.
        ftxt = "3 * (5-1";
        pair = ")";
        // Reports "(" as unmatched in "3 * (5-1", with ")" as the expected partner.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",
                                              ftxt, pair));
    }
}
