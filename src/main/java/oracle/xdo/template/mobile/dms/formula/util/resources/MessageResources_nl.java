/*
 * Dutch resource bundle that gives the same nine error keys as MessageFormat patterns, with {0}
 * the operator, function or token and {1} the formula text being checked. Lookups go through
 * ListResourceBundle, which builds its map from getContents. main prints hand-made English samples
 * and two UNMATCHED_PAIR messages through MessageUtil.format.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_nl extends ListResourceBundle
   implements ResourcesKeys {

      /**
       * Returns the static array directly, and ListResourceBundle loads it when keys are first
       * looked up.
       */
      public Object[][] getContents() {
           return contents;
      }

      static final Object[][] contents = {
          {"VALIDATION_ERROR", "\nFout: de formule ''{0}'' kan niet worden gevalideerd.\n\tDetails: ''{1}''"},
          {"PARSE_ERROR", "\nFout: ongeldig sleutelwoord ''{0}'' in ''{1}''\n"},
          {"INVALID_VAR", "\nFout: ongeldige variabele ''{0}'' in ''{1}''\n\tDetails: {2}"},
          {"UNMATCHED_PAIR", "\nFout:  niet-overeenkomende ''{0}'' in ''{1}'' \n\tEr wordt verwacht dat ''{2}'' overeenkomt met ''{0}''.\n"},
          {"INVALID_OPERAND", "\nFout: operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Aantal operands: {3}\n\tVerwacht aantal: {4}\n|1# Type operand {3}\n\tVerwacht type: {4}\n|2# Typen operands {3}, {4}\n\tVerwachte typen: {5}, {6}\n|3#\n}"},
          {"ILLEGAL_ARG", "\nFout: functie ''{0}'' in ''{1}'' \n\tAantal argumenten: {2} \n\tVerwacht aantal: {3, choice, 0#{4}|1#{4} t/m {5}|1<{4}+ }\n"},
          {"INVALID_ARG", "\nFout: functie ''{0}'' in ''{1}'' \n\tType argument: ''{2}''\n\tVerwacht type: ''{3}'' op positie {4}.\n"},
          {"ILLEGAL_INDEX","\nFout: functie ''{0}'' in ''{1}'' \n\tOnjuiste index: {2}\n\t     Verwacht: {3, choice, 0#{4}|1#{4} t/m {5}|1<{4}+ }\n"},
          {"EVAL_ERROR", "\nFout: evalueren van ''{0}'' in ''{1}'' is mislukt.\n "}
      };

      public static void main(String[] args) {
          String ftxt = " * 7";
          String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
          String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
          String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

          System.out.println(java.text.MessageFormat.format(p, "*", ftxt,0,1,2));
          String ftxt2 = " \"txt\" * 7";

          System.out.println(java.text.MessageFormat.format(p, "*", ftxt2,1,"TEXT","NUMBER","NUMBER","NUMBER"));

          String f1txt = "LOCATE()";
          System.out.println(java.text.MessageFormat.format(f1, "LOCATE", f1txt,1,2,2));

          String f2txt = "SUM({DEPARTMENT_NAME})";
          System.out.println(java.text.MessageFormat.format(f2, "SUM", f2txt,"TEXT","NUMBER",1));

          String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
          String f3txt2 = "3 * (5-1";
          System.out.println(MessageUtil.format("UNMATCHED_PAIR","CASE", f3txt,"END"));
          System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
      }
}
