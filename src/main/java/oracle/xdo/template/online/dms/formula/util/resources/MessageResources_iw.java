/*
 * Holds the Hebrew formula error messages as a ListResourceBundle. The static contents table pairs
 * each message key with a java.text.MessageFormat pattern, and getContents passes that table to
 * the bundle loader, which builds its key lookup from it. In the patterns, doubled apostrophes
 * print as one quote around a substituted value. The main method is a standalone demo that prints
 * sample messages to standard output.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Hebrew resources for formula error messages
 *
 **/
public class MessageResources_iw extends  ListResourceBundle implements ResourcesKeys {

  /**
   * Each row is a String key followed by its pattern, and a null in either makes
   * ListResourceBundle throw NullPointerException when it loads the table. In INVALID_OPERAND,
   * argument 2 picks the detail lines: 0 gives an operand count, 1 gives one type, 2 gives two
   * types, and 3 or more gives only a newline.
   */
  static final Object[][] contents = {
    {"PARSE_ERROR",
     "\nשגיאה: מילת מפתח לא חוקית ''{0}'' ב-''{1}''\n"},

    {"INVALID_VAR",
     "\nשגיאה:  משתנה לא תקף ''{0}'' ב-''{1}''\n\tפרטים \n{2}\n"},

    {"UNMATCHED_PAIR",
     "\nשגיאה: ''{0}'' לא מתאים ב-''{1}'' \n" +
     "\tצפוי ''{2}'' כדי להתאים ל-''{0}''.\n"},

    {"INVALID_OPERAND",
     "\nשגיאה: האופרטור ''{0}'' ב-''{1}'' \n" +
       "\t" + "{2, choice, " +
                 "0# סיפרת אופרנדים: {3}\n" + 
                 "\tמספר צפוי: {4}\n" + 
           "|1# " + "סוג אופרנד: {3}\n" +
                 "\tסוג צפוי: {4}\n" + 
           "|2# " + "סוגי אופרנד: {3}, {4}\n" +
                 "\tסוגים צפויים: {5}, {6}\n" +
           "|3#\n" + 
        "}"},


    {"ILLEGAL_ARG",
     "\nשגיאה: פונקציה ''{0}'' ב-''{1}'' \n" + 
     "\tסיפרת הארגומנטים: {2} \n" + 
     "\tמספר צפוי: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},

    {"INVALID_ARG",
     "\nשגיאה: פונקציה ''{0}'' ב-''{1}'' \n" + 
     "\tסוג ארגומנט: ''{2}''\n" + 
     "\tסוג צפוי: ''{3}'' במיקום {4}.\n"},

    {"ILLEGAL_INDEX", 
     "\nשגיאה: פונקציה ''{0}'' ב-''{1}'' \n" +
     "\tאינדקס לא חוקי: {2}\n" + 
     "\t     צפוי: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},

    {"EVAL_ERROR", 
     "\nשגיאה: הערכת ''{0}'' ב-''{1}'' נכשלה.\n "},

    {"CROSSTAB_PREVIEW_SUMMARY",
     "תצוגה מקדימה של טבלת ציר"}


  };

  /**
   * Returns the static table itself, not a copy, for ListResourceBundle to read.
   */
  public Object[][] getContents() {
    return contents;
  }

  // Prints sample formatted messages
  public static void main(String[] args){
    String ftxt = " * 7";

    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
               "\t" + "{2, choice, " +
                           "0# Operand count: {3}" +
                                 "\n\tExpected count: {4}" +
                           "|1# Operand types: {3}, {4}" +
                                 "\n\tExpected types: {5}, {6}" +
                         "\n}";

    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
                "\tArgument count: {2} \n" + 
                "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
                "\tArgument type: ''{2}''\n" + 
                "\tExpected type: ''{3}'' at position {4}.\n";

    // Argument 2 is 0, so the count branch is chosen and prints 'Operand count: 1' then 'Expected
    // count: 2'.
    System.out.println( MessageFormat.format( p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format( p, "*", ftxt2, 1, "TEXT", 
                                             "NUMBER", "NUMBER", "NUMBER" ));

    String f1txt = "LOCATE()";
    System.out.println( MessageFormat.format( f1, "LOCATE", f1txt, 1, 2, 2 ));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println( MessageFormat.format( f2, "SUM", f2txt, 
                         "TEXT", "NUMBER", 1 ));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));

  }


}
