/*
 * Polish resource bundle that returns nine formula error patterns for java.text.MessageFormat via
 * ListResourceBundle. Values here are wrapped in escaped double quotes, which MessageFormat prints
 * literally, so no doubled apostrophes are needed. main formats English sample patterns and two
 * UNMATCHED_PAIR messages for manual inspection.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_pl extends ListResourceBundle
   implements ResourcesKeys {

      public Object[][] getContents() {
           return contents;
      }

      /**
       * Every row is a two-element {key, pattern}, and a repeated key would leave only one of its
       * patterns reachable through the lookup map.
       */
      static final Object[][] contents = {
          {"VALIDATION_ERROR", "\nBłąd: Nie udało się zweryfikować formuły: \"{0}\"\n\tSzczegóły: {1}"},
          {"PARSE_ERROR", "\nBłąd: Niedozwolone słowo kluczowe \"{0}\" w \"{1}\"\n"},
          {"INVALID_VAR", "\nBłąd: Niepoprawna zmienna \"{0}\" w \"{1}\"\n\tSzczegóły: {2}"},
          {"UNMATCHED_PAIR","\nBłąd: Niezgodne \"{0}\" w \"{1}\"\n\tOczekiwano \"{2}\" w celu zapewnienia zgodności z \"{0}\".\n"},
          {"INVALID_OPERAND","\nBłąd: Operator \"{0}\" w \"{1}\" \n\t{2, choice, 0# Liczba argumentów: {3}\n\tOczekiwana liczba: {4}\n|1# Typ argumentu: {3}\n\tOczekiwany typ: {4}\n|2# Typy argumentów: {3}, {4}\n\tOczekiwane typy: {5}, {6}\n|3#\n}"},
          {"ILLEGAL_ARG","\nBłąd: Funkcja \"{0}\" w \"{1}\" \n\tLiczba argumentów: {2} \n\tOczekiwana liczba: {3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n"},
          {"INVALID_ARG","\nBłąd: Funkcja \"{0}\" w \"{1}\" \n\tTyp argumentu: {2} \n\tOczekiwany typ: {3} na pozycji {4}\n"},
          {"ILLEGAL_INDEX","\nBłąd: Funkcja \"{0}\" w \"{1}\" \n\tNiedozwolony indeks: {2} \n\t     Oczekiwano: {3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n"},
          {"EVAL_ERROR","\nBłąd: Niepowodzenie obliczenia \"{0}\" w \"{1}\".\n "}
      };

      public static void main(String[] args) {
        String ftxt = " * 7";
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

        // With {2}=0 the count branch is chosen, printing count 1 against expected 2. The next
        // call passes 1 to get the type lines TEXT, NUMBER against NUMBER, NUMBER.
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
