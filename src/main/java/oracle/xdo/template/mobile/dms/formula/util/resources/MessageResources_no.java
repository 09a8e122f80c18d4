/*
 * Norwegian resource bundle that holds nine formula error messages as MessageFormat patterns for
 * ListResourceBundle lookups. Unlike the quoted patterns used in main, these place {0} and {1}
 * without surrounding quotes, so names and formula text appear bare. main formats sample English
 * patterns directly and calls MessageUtil.format for UNMATCHED_PAIR.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_no extends ListResourceBundle
   implements ResourcesKeys {

      public Object[][] getContents() {
           return contents;
      }

      /**
       * Row order does not affect lookup. A single apostrophe added to any pattern would start a
       * quoted section that MessageFormat leaves unformatted, which is why none appear here.
       */
      static final Object[][] contents = {
          {"VALIDATION_ERROR", "\nFeil: kan ikke validere formelen {0}\n\tDetaljer: {1}"},
          {"PARSE_ERROR", "\nFeil: Ugyldig nøkkelord {0} i {1}\n"},
          {"INVALID_VAR", "\nFeil: ugyldig variabel, {0}, i {1}\n\tDetaljer: {2}"},
          {"UNMATCHED_PAIR","\nFeil: {0} ikke samsvarende i {1} \n\tForventet at {2} skulle samsvare med {0}.\n"},
          {"INVALID_OPERAND","\nFeil: Operatoren {0} i {1} \n\t{2, choice, 0# antall operander: {3}\n\tForventet antall: {4}\n|1# Operandtype: {3}\n\tForventet type: {4}\n|2# Operandtyper: {3}, {4}\n\tForventede typer: {5}, {6}\n|3#\n}"},
          {"ILLEGAL_ARG","\nFeil: Funksjonen {0} i {1} \n\tAntall argumenter: {2} \n\tForventet antall: {3, choice, 0#{4}|1#{4} til {5}|1<{4}+ }\n"},
          {"INVALID_ARG","\nFeil: Funksjonen {0} i {1} \n\tArgumenttype: {2}\n\tForventet type: {3} på plasseringen {4}.\n"},
          {"ILLEGAL_INDEX","\nFeil: Funksjonen {0} i {1} \n\tUgyldig indeks: {2}\n\t     Forventet: {3, choice, 0#{4}|1#{4} til {5}|1<{4}+ }\n"},
          {"EVAL_ERROR","\nFeil: Evalueringen av {0} i {1} mislyktes.\n "}

      };

      /**
       * Used only as a manual check: it prints messages to standard output and returns nothing,
       * using its own English patterns rather than the array above.
       */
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
