/*
 * Holds the Norwegian patterns for the formula error messages in a ListResourceBundle. Its
 * getContents returns the shared static table, so the bundle can look up each pattern by key.
 * Callers supply numbered arguments, which MessageFormat puts into the {n} slots, including slots
 * nested inside choice branches. The main method is a manual check that prints some English sample
 * patterns and two messages from MessageUtil.format.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_no extends ListResourceBundle implements ResourcesKeys{

  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a key and its pattern. In INVALID_OPERAND, argument 2 picks the detail: 0 shows
   * counts, 1 shows one type, 2 shows two types, and 3 or more gives only a line break.
   * ILLEGAL_ARG and ILLEGAL_INDEX pick on argument 3, so a 1 with {4}=2 and {5}=4 gives "2 til 4".
   */
  static final Object[][] contents =
  {
    {"PARSE_ERROR",
      "\nFeil: Ugyldig nøkkelord {0} i {1}\n"
    },
    
    {"INVALID_VAR",
      "\nFeil: Ugyldig variabel {0} i {1}\n\tDetaljer \n{2}\n"
    },
    
    {"UNMATCHED_PAIR",
      "\nFeil: {0} ikke samsvarende i {1} \n\tForventet at {2} skulle samsvare med {0}.\n"
    },
    
    {"INVALID_OPERAND",
      "\nFeil: Operatoren {0} i {1} \n\t{2, choice, 0# antall operander: {3}\n\tForventet antall: {4}\n|1# Operandtype: {3}\n\tForventet type: {4}\n|2# Operandtyper: {3}, {4}\n\tForventede typer: {5}, {6}\n|3#\n}"
    },
    
    {"ILLEGAL_ARG",
      "\nFeil: Funksjonen {0} i {1} \n\tAntall argumenter: {2} \n\tForventet antall: {3, choice, 0#{4}|1#{4} til {5}|1<{4}+ }\n"
    },
    
    {"INVALID_ARG",
      "\nFeil: Funksjonen {0} i {1} \n\tArgumenttype: {2}\n\tForventet type: {3} på plasseringen {4}.\n"
    },
    
    {"ILLEGAL_INDEX",
      "\nFeil: Funksjonen {0} i {1} \n\tUgyldig indeks: {2}\n\t     Forventet: {3, choice, 0#{4}|1#{4} til {5}|1<{4}+ }\n"
    },

    {"EVAL_ERROR",
        "\nFeil: Evalueringen av {0} i {1} mislyktes.\n "
    },

    {"CROSSTAB_PREVIEW_SUMMARY", "Forhåndsvisning av pivottabell"}
  };
  
  public static void main(String[] args) {
    // test
    String p, f1, f2;
    String ftxt, f1txt, f2txt, f3txt, f3txt2, ftxt2;
    ftxt = " * 7";
    p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
    f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
    // Argument 2 is 0, so the count branch prints an operand count of 1 and an expected count of
    // 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2)));
    ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format(p, "*", ftxt2, Integer.valueOf(1), "TEXT", "NUMBER", "NUMBER", "NUMBER"));
    f1txt = "LOCATE()";
    // Argument 3 is 2, which is above 1, so the choice takes the last branch and prints an
    // expected count of 2+.
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));
    f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", Integer.valueOf(1)));
    
    f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    f3txt2 = "3 * (5-1";
    // Fetches the pattern by key through MessageUtil instead of formatting a literal, passing
    // CASE, the formula text and END as arguments 0 to 2.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  
  }
  
}
