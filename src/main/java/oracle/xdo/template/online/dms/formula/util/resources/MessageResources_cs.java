/*
 * Provides Czech formula-error messages as a ListResourceBundle whose rows pair a key with a
 * java.text.MessageFormat pattern for the operator or function name, the formula text and details.
 * The main method is a demo that prints English sample patterns and two UNMATCHED_PAIR messages
 * built by MessageUtil.format.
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
public class MessageResources_cs extends ListResourceBundle
  implements ResourcesKeys {

  /**
   * Returns the static rows; a key not listed here falls back to the parent bundle, so keys must
   * be kept identical across locale variants.
   */
  public Object[][] getContents() {
    // Here ''{0}'' prints the value between single quotes, since MessageFormat turns a doubled
    // apostrophe into one, while a lone apostrophe would start a quoted section and stop its
    // placeholders being filled. INVALID_OPERAND picks on argument 2: 0 gives counts, 1 one type,
    // 2 two types, and 3 or more just a line break.
    return contents;
  }

  // START: Resource Strings
  static final Object[][] contents = {
    {"VALIDATION_ERROR", // Error in formula
      "\nChyba:  Selhalo ověření platnosti vzorce: ''{0}''\n" +
      "\tPodrobnosti: ''{1}''"
    },
    {"PARSE_ERROR", // Unexpected token
      "\nChyba:  Neplatné klíčové slovo ''{0}'' v ''{1}''\n"
    },
    {"INVALID_VAR", // Invalid variable
      "\nChyba:  Neplatná proměnná ''{0}'' v ''{1}''\n\tDetaily {2}"
    },
    {"UNMATCHED_PAIR", // unmatched pair
      "\nChyba:  Neodpovídající ''{0}'' v ''{1}''\n" +
      "\tOčekávána shoda ''{2}'' s ''{0}''.\n"
    },
    {"INVALID_OPERAND", // invalid operand
      "\nChyba:  Operátor ''{0}'' v ''{1}'' \n" +
      "\t" +
      "{2, choice, 0# počet operandů: {3}\n" +
      "\tOčekávaný počet: {4}\n" +
      "|1# Typ operandu: {3}\n" +
      "\tOčekávaný typ: {4}\n" +
      "|2# Typy operandů: {3}, {4}\n" +
      "\tOčekávané typy: {5}, {6}\n" +
      "|3#\n" +
      '}'
    },
    {"ILLEGAL_ARG", // illegal argument count
      "\nChyba:  Funkce ''{0}'' v ''{1}'' \n" +
      "\tPočet argumentů: {2} \n" +
      "\tOčekávaný počet: {3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n"
    },
    {"INVALID_ARG", // invalid arg type
      "\nChyba:  Funkce ''{0}'' v ''{1}'' \n" +
      "\tTyp argumentu: ''{2}''\n" +
      "\tOčekávaný typ: ''{3}'' v pozici {4}.\n"
    },
    {"ILLEGAL_INDEX", // Illegal index
      "\nChyba:  Funkce ''{0}'' v ''{1}'' \n" +
      "\tNeplatný index: {2} \n" +
      "\t     Očekáváno: {3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n" +
      "\n"
    },
    {"EVAL_ERROR", // Evaluation error
      "\nChyba:  Vyhodnocení ''{0}'' v ''{1}'' selhalo.\n "
    }
  };
  // END: Resource Strings

  public static void main(String args[]) {
    String ftxt = " * 7";
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
      "\t" +
      "{2, choice, 0# Operand count: {3}\n\t" +
      "Expected count: {4}" +
      "|1# Operand types: {3}, {4}\n\t" +
      "Expected types: {5}, {6}" +
      "\n" +
      '}';
    // Argument 3 chooses the expected-count text: 0 gives {4}, 1 gives {4} to {5}, and anything
    // above 1 gives {4}+.
    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
      "\tArgument count: {2} \n" +
      "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
      "\tArgument type: ''{2}''\n" +
      "\tExpected type: ''{3}'' at position {4}.\n";

    // Prints Operator '*' in ' * 7' with Operand count: 1 and Expected count: 2, because selector
    // 0 picks the count branch.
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
    System.out.println(
      MessageFormat.format(f1,
                           new Object[] {"LOCATE", f1txt,
                                         Integer.valueOf(1), Integer.valueOf(2),
                                         Integer.valueOf(2)
                           }
        ));
    String f2txt = "SUM({DEPARTMENT_NAME})";
    // Argument 4 is an Integer, so MessageFormat writes it with the default locale's number
    // format; the braces in f2txt stay literal.
    System.out.println(
      MessageFormat.format(f2,
                           new Object[] {"SUM", f2txt,
                                         "TEXT", "NUMBER", Integer.valueOf(1)
                           }
        ));
    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    // Expects CASE to be closed by END in a formula that has none.
    System.out.println(
      MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(
      MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
