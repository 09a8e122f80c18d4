/*
 * Greek text for the same formula error messages, looked up by key through ListResourceBundle from
 * the table that getContents returns. The patterns follow MessageFormat syntax, so callers pass
 * positional arguments in the order the placeholders number them. The main method only prints
 * sample formatted messages: first English patterns through MessageFormat, then UNMATCHED_PAIR
 * through MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_el extends ListResourceBundle implements ResourcesKeys {

    public Object[][] getContents() {
        return contents;
    }

    /**
     * In ILLEGAL_ARG and ILLEGAL_INDEX, argument 3 chooses how the expected value reads: 0 gives
     * the single value {4}, 1 gives a range from {4} to {5}, and any value above 1 gives {4}
     * followed by a plus sign. Negative values also take the first branch.
     */
    static final Object[][] contents =
        { { "PARSE_ERROR", 
            "\nΣφάλμα:  Μη αποδεκτή λέξη-κλειδί \"{0}\" σε \"{1}\"\n" },
          { "INVALID_VAR" , 
            "\nΣφάλμα:  Μη αποδεκτή μεταβλητή \"{0}\" σε \"{1}\"\n\t"
            + "Λεπτομέρειες \n{2}\n" },
          { "UNMATCHED_PAIR" , 
            "\nΣφάλμα:  Μη αντιστοιχισμένο \"{0}\" σε \"{1}\"\n"
            + "\tΑναμένεται \"{2}\" για αντιστοίχιση σε \"{0}\".\n" },
          { "INVALID_OPERAND", 
            "\nΣφάλμα:  Τελεστής \"{0}\" σε \"{1}\"\n"
            + "\t{2, choice, 0# Πλήθος τελεστή: {3}\n\tΑναμενόμενο πλήθος: "
            + "{4}\n|1# Τύπος τελεστή: {3}\n\tΑναμενόμενος τύπος: "
            + "{4}\n|2# Τύποι τελεστή: {3}, {4}"
            + "\n\tΑναμενόμενοι τύποι: {5}, {6}\n|3#\n}" },
          { "ILLEGAL_ARG", 
            "\nΣφάλμα:  Συνάρτηση \"{0}\" σε \"{1}\" \n\tΠλήθος ορίσματος: {2}"
            + " \n\tΑναμενόμενο πλήθος: "
            + "{3, choice, 0#{4}|1#{4} έως {5}|1<{4}+ }\n" },
          { "INVALID_ARG", 
            "\nΣφάλμα:  Συνάρτηση \"{0}\" σε \"{1}\" \n\tΤύπος ορίσματος: \"{2}\""
            +
            "\n\tΑναμενόμενος τύπος: \"{3}\" στη θέση {4}.\n" },
          { "ILLEGAL_INDEX", 
            "\nΣφάλμα:  Συνάρτηση \"{0}\" σε \"{1}\" \n\t"
            +
            "Μη αποδεκτό ευρετήριο: {2}\n\t     "
            + "Αναμενόμενο: {3, choice, 0#{4}|1#{4} έως {5}|1<{4}+ }\n" },
          { "EVAL_ERROR"           , 
            "\nΣφάλμα:  Η αξιολόγηση του \"{0}\" σε \"{1}\" απέτυχε.\n " },
          { "CROSSTAB_PREVIEW_SUMMARY" ,
            "Προεπισκόπηση συγκεντρωτικού πίνακα" }
        };

    /**
     * Runs as a standalone check of the patterns and ignores its arguments; nothing in the bundle
     * depends on it.
     */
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

        // Argument 2 is 0, so the count branch is used: the operand line reads "Operand count: 1"
        // and the next line reads "Expected count: 2". The doubled single quotes around {0} and
        // {1} print as one quote each.
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
        
        String ftxt2 = " \"txt\" * 7";
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER",
                                           "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));
        String f2txt = "SUM({DEPARTMENT_NAME})";
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));
                

        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";

        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",f3txt2, ")"));

    }
}
