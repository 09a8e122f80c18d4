/*
 * Carries Danish formula-error messages as a ListResourceBundle: each key names a
 * java.text.MessageFormat pattern filled with the operator or function name, the formula text and
 * details. The main method is a demo only, printing English sample patterns and two UNMATCHED_PAIR
 * messages from MessageUtil.format.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Localizable strings for Formula package.
 *
 **/
public class MessageResources_da extends ListResourceBundle
  implements ResourcesKeys {

  /**
   * Returns the static table; keys missing here are resolved from the parent bundle, so they must
   * match the other variants exactly.
   */
  public Object[][] getContents() {
    // Each doubled apostrophe prints one, so ''{0}'' shows the value in single quotes; in choice
    // patterns the selected text is parsed again with the same arguments, which fills the {3} to
    // {6} placeholders inside it.
    return contents;
  }

  // START: Resource Strings
  static final Object[][] contents = {
    {"VALIDATION_ERROR", // Error in formula
      "\nFejl: Kunne ikke validere formlen: ''{0}''\n" +
      "\tDetaljer: ''{1}''"
    },
    {"PARSE_ERROR", // Unexpected token
      "\nFejl: Ulovligt nøgleord ''{0}'' i ''{1}''\n"
    },
    {"INVALID_VAR", // Invalid variable
      "\nFejl: Ugyldig variabel ''{0}'' i ''{1}''\n\tDetaljer: {2}"
    },
    {"UNMATCHED_PAIR", // unmatched pair
      "\nFejl: Umatchet ''{0}'' i ''{1}'' \n" +
      "\tForventede, at ''{2}'' matchede ''{0}''.\n"
    },
    {"INVALID_OPERAND", // invalid operand
      "\nFejl: Operatoren ''{0}'' i ''{1}'' \n" +
      "\t" +
      "{2, choice, 0# Operandantal: {3}\n\t" +
      "Forventet antal: {4}\n" +
      "|1# Operandtype: {3}\n\t" +
      "Forventet type: {4}\n" +
      "|2# Operandtyper: {3}, {4}\n\t" +
      "Forventede typer: {5}, {6}\n" +
      "|3#\n" +
      '}'
    },
    {"ILLEGAL_ARG", // illegal argument count
      "\nFejl: Funktionen ''{0}'' i ''{1}'' \n" +
      "\tArgumentantal: {2} \n" +
      "\tForventet antal: {3, choice, 0#{4}|1#{4} til {5}|1<{4}+ }\n"
    },
    {"INVALID_ARG", // invalid arg type
      "\nFejl: Funktionen ''{0}'' i ''{1}'' \n" +
      "\tArgumenttype: ''{2}''\n" +
      "\tForventet: ''{3}'' på positionen {4}.\n"
    },
    {"ILLEGAL_INDEX", // Illegal index
      "\nFejl: Funktionen ''{0}'' i ''{1}'' \n" +
      "\tUlovligt indeks: {2}\n" +
      "\t     Forventede: {3, choice, 0#{4}|1#{4} til {5}|1<{4}+ }\n"
    },
    {"EVAL_ERROR", // Evaluation error
      "\nFejl: Evaluering af ''{0}'' i ''{1}'' fejlede.\n "
    }
  };
  // END: Resource Strings

  public static void main(String args[]) {
    String ftxt = " * 7";
    // Has choices 0 and 1 only, unlike INVALID_OPERAND in the table, so selectors of 1, 2 and
    // above all take the type branch.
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

    System.out.println(
      MessageFormat.format(p,
                           new Object[] {"*", ftxt,
                                         Integer.valueOf(0), Integer.valueOf(1),
                                         Integer.valueOf(2)
                           }
        ));
    String ftxt2 = " \"txt\" * 7";
    // Selector 1 prints Operand types: TEXT, NUMBER and Expected types: NUMBER, NUMBER.
    System.out.println(
      MessageFormat.format(p,
                           new Object[] {"*", ftxt2,
                                         Integer.valueOf(1), "TEXT", "NUMBER",
                                         "NUMBER", "NUMBER"
                           }
        ));
    String f1txt = "LOCATE()";
    // Argument 3 is 2; the choice limits are 0, 1 and just above 1, so 2 selects the last one and
    // prints Expected count: 2+ .
    System.out.println(
      MessageFormat.format(f1,
                           new Object[] {"LOCATE", f1txt,
                                         Integer.valueOf(1), Integer.valueOf(2),
                                         Integer.valueOf(2)
                           }
        ));
    String f2txt = "SUM({DEPARTMENT_NAME})";
    // Formats SUM with Argument type: 'TEXT' and Expected type: 'NUMBER' at position 1; the braces
    // in f2txt print as given.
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
    // The unclosed parenthesis in 3 * (5-1 is reported with ( as the opening token and ) as the
    // one expected.
    System.out.println(
      MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
