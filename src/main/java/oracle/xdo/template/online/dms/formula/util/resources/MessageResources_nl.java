/*
 * Carries the Dutch formula error messages as a ListResourceBundle whose static contents table
 * maps message keys to MessageFormat patterns. getContents returns that table so the bundle loader
 * can answer key lookups for this locale. The main method prints English sample messages and two
 * UNMATCHED_PAIR messages built by MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Dutch resources for formula error messages
 *
 **/
public class MessageResources_nl extends  ListResourceBundle implements ResourcesKeys {

  /**
   * PARSE_ERROR and EVAL_ERROR take two arguments, INVALID_VAR and UNMATCHED_PAIR take three, and
   * CROSSTAB_PREVIEW_SUMMARY takes none. MessageFormat ignores an extra argument and prints a
   * missing one as its placeholder in braces, such as {2}.
   */
  static final Object[][] contents = {
    {"PARSE_ERROR",
     "\nFout: ongeldig sleutelwoord ''{0}'' in ''{1}''\n"},

    {"INVALID_VAR",
     "\nFout:  ongeldige variabele ''{0}'' in ''{1}''\n\tDetails \n{2}\n"},

    {"UNMATCHED_PAIR",
     "\nFout:  niet-overeenkomende ''{0}'' in ''{1}'' \n" +
     "\tEr wordt verwacht dat ''{2}'' overeenkomt met ''{0}''.\n"},

    {"INVALID_OPERAND",
     "\nFout: operator ''{0}'' in ''{1}'' \n" +
     "\t" + "{2, choice, " +
                 "0# Aantal operands: {3}" +
                       "\n\tVerwacht aantal: {4}\n" +
                   "|1# Type operand {3}" +
                       "\n\tVerwacht type: {4}\n" +
                   "|2# Typen operands {3}, {4}" +
                       "\n\tVerwachte typen: {5}, {6}\n" +
                   "|3#\n" + 
        "}"},


    {"ILLEGAL_ARG",
     "\nFout: functie ''{0}'' in ''{1}'' \n" + 
     "\tAantal argumenten: {2} \n" + 
     "\tVerwacht aantal: {3, choice, 0#{4}|1#{4} t/m {5}|1<{4}+ }\n"},

    {"INVALID_ARG",
     "\nFout: functie ''{0}'' in ''{1}'' \n" + 
     "\tType argument: ''{2}''\n" + 
     "\tVerwacht type: ''{3}'' op positie {4}.\n"},

    {"ILLEGAL_INDEX", 
     "\nFout: functie ''{0}'' in ''{1}'' \n" +
     "\tOnjuiste index: {2}\n" + 
     "\t     Verwacht: {3, choice, 0#{4}|1#{4} t/m {5}|1<{4}+ }\n"},

    {"EVAL_ERROR", 
     "\nFout: evalueren van ''{0}'' in ''{1}'' is mislukt.\n "},

    {"CROSSTAB_PREVIEW_SUMMARY",
     "Voorbeeld draaitabel"}


  };

  /**
   * Returns the static table itself, which ListResourceBundle reads the first time it is asked for
   * a key.
   */
  public Object[][] getContents() {
    return contents;
  }

  // Prints sample formatted messages
  public static void main(String[] args){
    String ftxt = " * 7";

    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
               "\t{2, choice, 0# Operand count: {3}\n" +
                                   "\tExpected count: {4}" + 
                             "|1# Operand types: {3}, {4}\n" +
                                   "\tExpected types: {5}, {6}" +
                         "\n}";

    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
                "\tArgument count: {2} \n" +
                "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" + 
                "\tArgument type: ''{2}''\n" + 
                "\tExpected type: ''{3}'' at position {4}.\n";

    // Only five values are passed, which is enough for the count branch, since it uses only {3}
    // and {4}.
    System.out.println( MessageFormat.format( p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format( p, "*", ftxt2, 1, "TEXT", 
                                             "NUMBER", "NUMBER", "NUMBER" ));

    String f1txt = "LOCATE()";
    System.out.println( MessageFormat.format( f1, "LOCATE", f1txt, 1, 2, 2 ));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    // {4} is the Integer 1, so it is formatted as a number and prints as 'position 1'.
    System.out.println( MessageFormat.format( f2, "SUM", f2txt, 
                         "TEXT", "NUMBER", 1 ));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    // The formula '3 * (5-1' has no closing parenthesis, which matches the ')' passed as the
    // expected closer {2}.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));

  }


}
