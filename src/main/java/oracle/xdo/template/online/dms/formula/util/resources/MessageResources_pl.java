/*
 * Supplies the Polish wording for the formula error messages through ListResourceBundle, which
 * calls getContents to read the static key and pattern table. Each pattern is a MessageFormat
 * string, and callers pass the values for its numbered slots. Choice slots pick their wording from
 * a numeric argument. The main method is a manual check that prints English sample patterns and
 * two messages fetched by key through MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_pl extends ListResourceBundle implements ResourcesKeys{

    public Object[][] getContents() {
        return contents;
    }

    /**
     * Values here are wrapped in plain double quotes, which MessageFormat copies as they are; a
     * single apostrophe would instead start a quoted literal and stop the placeholders after it
     * from being filled. INVALID_OPERAND is split over concatenated literals only for layout. Its
     * choice on argument 2 runs across the pieces, so the | separators and the closing brace must
     * stay balanced.
     */
    static final Object[][] contents = {
    {"PARSE_ERROR",
     "\nBłąd: Niedozwolone słowo kluczowe \"{0}\" w \"{1}\"\n"},

    {"INVALID_VAR",
     "\nBłąd: Niedozwolona zmienna \"{0}\" w \"{1}\"\n\n\tSzczegóły \n{2}\n"},

    {"UNMATCHED_PAIR",
     "\nBłąd: Niezgodne \"{0}\" w \"{1}\"\n\tOczekiwano \"{2}\" w celu zapewnienia zgodności z \"{0}\".\n"},

    {"INVALID_OPERAND",
     "\nBłąd: Operator \"{0}\" w \"{1}\" " +
     "\n\t{2, choice, " +
     "0# Liczba argumentów: {3}" +
     "\n\tOczekiwana liczba: {4}" +
     "\n|1# Typ argumentu: {3}" +
     "\n\tOczekiwany typ: {4}" +
     "\n|2# Typy argumentów: {3}, {4}" +
     "\n\tOczekiwane typy: {5}, {6}" +
     "\n|3#\n}"
    },

    {"ILLEGAL_ARG",
     "\nBłąd: Funkcja \"{0}\" w \"{1}\" \n\tLiczba argumentów: {2} \n\tOczekiwana liczba: " +
     "{3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n"},

    {"INVALID_ARG",
     "\nBłąd: Funkcja \"{0}\" w \"{1}\" \n\tTyp argumentu: {2} \n\tOczekiwany typ: {3} na pozycji {4}\n"},

    {"ILLEGAL_INDEX",
     "\nBłąd: Funkcja \"{0}\" w \"{1}\" \n\tNiedozwolony indeks: {2} \n\t     Oczekiwano: " +
     "{3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n"},

    {"EVAL_ERROR",
        "\nBłąd: Niepowodzenie obliczenia \"{0}\" w \"{1}\".\n "
    },

    {"CROSSTAB_PREVIEW_SUMMARY", "Podgląd tabeli przestawnej"}
  };
  
  public static void main(String[] args) {
    // test
    String p, f1, f2;
    String ftxt, f1txt, f2txt, f3txt, f3txt2, ftxt2;
    ftxt = " * 7";
    // This test pattern has only the 0 and 1 branches, so any argument 2 of 1 or more takes the
    // types branch.
    p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
    f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
    System.out.println(MessageFormat.format(p, "*", ftxt, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2)));
    ftxt2 = " \"txt\" * 7";
    // Argument 2 is 1, which selects the types branch; TEXT and the three NUMBER values fill slots
    // {3} to {6}.
    System.out.println(MessageFormat.format(p, "*", ftxt2, Integer.valueOf(1), "TEXT", "NUMBER", "NUMBER", "NUMBER"));
    f1txt = "LOCATE()";
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));
    f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", Integer.valueOf(1)));
    
    f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    f3txt2 = "3 * (5-1";
    // MessageUtil receives the key, then CASE, the formula text and END for slots 0, 1 and 2 in
    // that order.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  
  }
}
