/*
 * German text for the formula error messages, kept as a list bundle: getContents hands the
 * key/pattern table to ListResourceBundle, which serves lookups by key. The patterns are
 * MessageFormat strings whose numbered placeholders are filled from the caller's arguments. A main
 * method formats a few English test patterns directly, formats two keyed messages through
 * MessageUtil, and prints each result.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_de extends ListResourceBundle implements ResourcesKeys {

    /**
     * Returns the shared static table itself. Each row pairs a key with its German pattern, and a
     * key must match the one used for lookup or its entry is not found in this bundle.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * In INVALID_OPERAND, argument 2 picks the branch: 0 shows counts, 1 shows one type, 2 shows
     * two types, and 3 or more gives only a newline. A choice result that contains braces is
     * formatted again, so {3} to {6} inside it are filled from the same arguments. Double quotes
     * are literal, unlike single quotes, which MessageFormat treats as escapes.
     */
    static final Object[][] contents =
        { { "PARSE_ERROR",
            "\nFehler: Unzulässiges Schlüsselwort \"{0}\" in \"{1}\"\n" },
          { "INVALID_VAR" ,
            "\nFehler: Ungültige Variable \"{0}\" in \"{1}\"\n" + 
            "\tDetails: \n{2}\n" },
          { "UNMATCHED_PAIR" ,
            "\nFehler: Keine Übereinstimmung von \"{0}\" in \"{1}\" \n" +
            "\tErwartet: Übereinstimmung von \"{2}\" mit \"{0}\".\n" },
          { "INVALID_OPERAND",
            "\nFehler: Operator \"{0}\" in \"{1}\" \n\t{2, choice," + 
            " 0# Operand count: {3}\n\tErwartete Anzahl: {4}\n" + 
            "|1# Operandentyp: {3}\n\tErwarteter Typ: {4}\n" +
            "|2# Operandentypen: {3}, {4}\n\tErwartete Typen: {5}, {6}\n" + 
            "|3#\n}" },
          { "ILLEGAL_ARG", 
            "\nFehler: Funktion \"{0}\" in \"{1}\" \n\tArgumentenanzahl: " +
            "{2} \n\tErwartete Anzahl: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" 
          },
          { "INVALID_ARG", 
            "\nFehler: Funktion \"{0}\" in \"{1}\" \n\tArgumententyp: " +
            "\"{2}\"\n\tErwarteter Typ: \"{3}\" an Position {4}.\n" },
          { "ILLEGAL_INDEX", 
          "\nFehler: Funktion \"{0}\" in \"{1}\" \n\tUnzulässiger Index: {2}" +
          "\n\t     Erwartet: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n" },
          { "EVAL_ERROR"           ,
            "\nFehler: \"{0}\" in \"{1}\" konnte nicht ausgewertet werden.\n " },
          { "CROSSTAB_PREVIEW_SUMMARY" ,
            "Pivot-Tabellen-Vorschau" }
        };

    public static void main(String[] args) {
        
        String ftxt = " * 7";
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice," + 
                      " 0# Operand count: {3}\n\tExpected count: {4}" + 
                      "|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}" + 
                      "\n}";
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: " +
                    "{2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<" +
                    "{4}+ }\n";
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: " +
                    "''{2}''\n\tExpected type: ''{3}'' at position " +
                    "{4}.\n";

        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
        
        String ftxt2 = " \"txt\" * 7";
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER",
                                           "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        // Here {3} is 2, which falls in the 1< branch, so the line reads "Expected count: 2+ ".
        // The 2 in {4} is the only bound used.
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));
        String f2txt = "SUM({DEPARTMENT_NAME})";
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));
                

        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";

        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",f3txt2, ")"));

    }
}
