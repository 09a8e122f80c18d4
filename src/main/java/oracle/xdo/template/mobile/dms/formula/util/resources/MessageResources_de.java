/*
 * Holds German formula-error messages as a ListResourceBundle table that pairs each key with a
 * java.text.MessageFormat pattern, whose placeholders take the operator or function name, the
 * formula text and details. The main method is a console demo that formats English sample patterns
 * and two UNMATCHED_PAIR cases.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * Localizable strings for Formula package.
 *
 **/
public class MessageResources_de extends ListResourceBundle
  implements ResourcesKeys {

  /**
   * Returns the static table; a key missing from it is looked up in the parent bundle, so keys
   * must match the other locale variants.
   */
  public Object[][] getContents() {
    // Quotes in these patterns are written as \" because a lone apostrophe would open a
    // MessageFormat quoted section and leave later placeholders unfilled. INVALID_OPERAND selects
    // on argument 2: 0 reports counts, 1 one type, 2 two types, and 3 or more only a line break.
    return contents;
  }

  // START: Resource Strings
  static final Object[][] contents = {
    {"VALIDATION_ERROR", // Error in formula
      "\nFehler: Folgende Formel konnte nicht validiert werden: " +
      "\"{0}\"\n\tDetails: \"{1}\""
    },
    {"PARSE_ERROR", // Unexpected token
      "\nFehler: Unzulässiges Schlüsselwort \"{0}\" in \"{1}\"\n"
    },
    {"INVALID_VAR", // Invalid variable
      "\nFehler: Ungültige Variable \"{0}\" in \"{1}\"\n\tDetails: {2}"
    },
    {"UNMATCHED_PAIR", // unmatched pair
      "\nFehler: Keine Übereinstimmung von \"{0}\" in \"{1}\" \n" +
      "\tErwartet: Übereinstimmung von \"{2}\" mit \"{0}\".\n"
    },
    {"INVALID_OPERAND", // invalid operand
      "\nFehler: Operator \"{0}\" in \"{1}\" \n" +
      "\t" +
      "{2, choice, 0# Operand count: {3}\n\t" +
      "Erwartete Anzahl: {4}\n" +
      "|1# Operandentyp: {3}\n\t" +
      "Erwarteter Typ: {4}\n" +
      "|2# Operandentypen: {3}, {4}\n\t" +
      "Erwartete Typen: {5}, {6}\n" +
      "|3#\n" +
      '}'
    },
    {"ILLEGAL_ARG", // illegal argument count
      "\nFehler: Funktion \"{0}\" in \"{1}\" \n" +
      "\tArgumentenanzahl: {2} \n" +
      "\tErwartete Anzahl: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    {"INVALID_ARG", // invalid arg type
      "\nFehler: Funktion \"{0}\" in \"{1}\" \n" +
      "\tArgumententyp: \"{2}\"\n" +
      "\tErwarteter Typ: \"{3}\" an Position {4}.\n"
    },
    {"ILLEGAL_INDEX", // Illegal index
      "\nFehler: Funktion \"{0}\" in \"{1}\" \n" +
      "\tUnzulässiger Index: {2}\n" +
      "\t     Erwartet: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    {"EVAL_ERROR", // Evaluation error
      "\nFehler: \"{0}\" in \"{1}\" konnte nicht ausgewertet werden.\n "
    }
  };
  // END: Resource Strings

  public static void main(String args[]) {
    String ftxt = " * 7";
    // Offers only choices 0 and 1, so any selector of 1 or more takes the type branch; each
    // doubled apostrophe prints one.
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
      "\t" +
      "{2, choice, 0# Operand count: {3}\n\t" +
      "Expected count: {4}" +
      "|1# Operand types: {3}, {4}\n\t" +
      "Expected types: {5}, {6}" +
      "\n" +
      '}';
    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
      "\tArgument count: {2} \n" +
      "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
      "\tArgument type: ''{2}''\n" +
      "\tExpected type: ''{3}'' at position {4}.\n";

    // Selector 0 prints Operand count: 1 and Expected count: 2, with no closing line break because
    // that branch has none.
    System.out.println(
      MessageFormat.format(p,
                           new Object[] {"*", ftxt,
                                         Integer.valueOf(0), Integer.valueOf(1),
                                         Integer.valueOf(2)
                           }
        ));
    String ftxt2 = " \"txt\" * 7";
    System.out.println(
      MessageFormat.format(p,
                           new Object[] {"*", ftxt2,
                                         Integer.valueOf(1), "TEXT", "NUMBER",
                                         "NUMBER", "NUMBER"
                           }
        ));
    String f1txt = "LOCATE()";
    // Argument 3 is 2, which is above 1, so the choice yields {4}+ and prints Expected count: 2+ ;
    // a 1 would print 2 to {5}, because MessageFormat leaves a placeholder with no argument as
    // written.
    System.out.println(
      MessageFormat.format(f1,
                           new Object[] {"LOCATE", f1txt,
                                         Integer.valueOf(1), Integer.valueOf(2),
                                         Integer.valueOf(2)
                           }
        ));
    String f2txt = "SUM({DEPARTMENT_NAME})";
    // The braces inside the formula text are argument data, so they print literally and are not
    // read as placeholders.
    System.out.println(
      MessageFormat.format(f2,
                           new Object[] {"SUM", f2txt,
                                         "TEXT", "NUMBER", Integer.valueOf(1)
                           }
        ));
    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    System.out.println(
      MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(
      MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
