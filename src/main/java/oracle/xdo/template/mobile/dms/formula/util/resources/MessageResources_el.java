/*
 * Supplies Greek formula-error messages through a ListResourceBundle: each key maps to a
 * java.text.MessageFormat pattern filled with the operator or function name, the formula text and
 * details. The main method only prints sample output, formatting English patterns directly and two
 * UNMATCHED_PAIR cases through MessageUtil.format.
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
public class MessageResources_el extends ListResourceBundle
  implements ResourcesKeys {

  /**
   * Returns the static key and pattern rows; ResourceBundle falls back to the parent bundle for
   * any key absent here, so each key must match its counterparts exactly.
   */
  public Object[][] getContents() {
    // Inside a choice, the chosen text is parsed again with the same arguments, which is how {3}
    // to {6} get filled; ILLEGAL_ARG and ILLEGAL_INDEX pick on argument 3, showing {4} for 0, a
    // range up to {5} for 1, and {4}+ above 1.
    return contents;
  }

  // START: Resource Strings
  static final Object[][] contents = {
    {"VALIDATION_ERROR", // Error in formula
      "\nΣφάλμα:  Η επικύρωση του τύπου απέτυχε: \"{0}\"\n" +
      "\tΛεπτομέρειες: \"{1}\""
    },
    {"PARSE_ERROR", // Unexpected token
      "\nΣφάλμα:  Μη αποδεκτή λέξη-κλειδί \"{0}\" σε \"{1}\"\n"
    },
    {"INVALID_VAR", // Invalid variable
      "\nΣφάλμα:  Μη έγκυρη μεταβλητή \"{0}\" σε \"{1}\"\n" +
      "\tΛεπτομέρειες: {2}"
    },
    {"UNMATCHED_PAIR", // unmatched pair
      "\nΣφάλμα:  Μη αντιστοιχισμένο \"{0}\" σε \"{1}\"\n" +
      "\tΑναμένεται \"{2}\" για αντιστοίχιση σε \"{0}\".\n"
    },
    {"INVALID_OPERAND", // invalid operand
      "\nΣφάλμα:  Τελεστής \"{0}\" σε \"{1}\"\n" +
      "\t" +
      "{2, choice, 0# Πλήθος τελεστή: {3}\n\t" +
      "Αναμενόμενο πλήθος: {4}\n" +
      "|1# Τύπος τελεστή: {3}\n\t" +
      "Αναμενόμενος τύπος: {4}\n" +
      "|2# Τύποι τελεστή: {3}, {4}\n\t" +
      "Αναμενόμενοι τύποι: {5}, {6}\n" +
      "|3#\n" +
      '}'
    },
    {"ILLEGAL_ARG", // illegal argument count
      "\nΣφάλμα:  Συνάρτηση \"{0}\" σε \"{1}\" \n" +
      "\tΠλήθος ορίσματος: {2} \n" +
      "\tΑναμενόμενο πλήθος: {3, choice, 0#{4}|1#{4} έως {5}|1<{4}+ }\n"
    },
    {"INVALID_ARG", // invalid arg type
      "\nΣφάλμα:  Συνάρτηση \"{0}\" σε \"{1}\" \n" +
      "\tΤύπος ορίσματος: \"{2}\"\n" +
      "\tΑναμενόμενος τύπος: \"{3}\" στη θέση {4}.\n"
    },
    {"ILLEGAL_INDEX", // Illegal index
      "\nΣφάλμα:  Συνάρτηση \"{0}\" σε \"{1}\" \n" +
      "\tΜη αποδεκτό ευρετήριο: {2}\n" +
      "\t     Αναμενόμενο: {3, choice, 0#{4}|1#{4} έως {5}|1<{4}+ }\n"
    },
    {"EVAL_ERROR", // Evaluation error
      "\nΣφάλμα:  Η αξιολόγηση του \"{0}\" σε \"{1}\" απέτυχε.\n "
    }
  };
  // END: Resource Strings

  public static void main(String args[]) {
    String ftxt = " * 7";
    // Only two choices here, 0 for counts and 1 or more for types; the doubled apostrophes print
    // single quotes around the operator and the formula.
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
    // Selector 1 picks the type branch, printing Operand types: TEXT, NUMBER and Expected types:
    // NUMBER, NUMBER, then a line break.
    System.out.println(
      MessageFormat.format(p,
                           new Object[] {"*", ftxt2,
                                         Integer.valueOf(1), "TEXT", "NUMBER",
                                         "NUMBER", "NUMBER"
                           }
        ));
    String f1txt = "LOCATE()";
    // With 2 as argument 3, the value is above 1, so the line reads Expected count: 2+ while
    // Argument count prints 1.
    System.out.println(
      MessageFormat.format(f1,
                           new Object[] {"LOCATE", f1txt,
                                         Integer.valueOf(1), Integer.valueOf(2),
                                         Integer.valueOf(2)
                           }
        ));
    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(
      MessageFormat.format(f2,
                           new Object[] {"SUM", f2txt,
                                         "TEXT", "NUMBER", Integer.valueOf(1)
                           }
        ));
    // A CASE missing its END and an expression missing its closing parenthesis, each passed below
    // with the opening token and the expected closing one.
    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    System.out.println(
      MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(
      MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
