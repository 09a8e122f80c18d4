/*
 * Provides the Hebrew texts for the formula error messages as a ListResourceBundle. Each message
 * key maps to a MessageFormat pattern. The longer patterns are built by joining string constants,
 * and the placeholder syntax inside them stays ASCII. The bundle's lookup map comes from
 * getContents. main is a standalone print test of sample patterns and of two UNMATCHED_PAIR
 * messages formatted through MessageUtil.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/*
 *  Formatting language is surrounded by {}
 */

public class MessageResources_iw extends ListResourceBundle
    implements ResourcesKeys {
    
    /**
     * The bundle fills its map from this array when first queried; because the same static array
     * is returned, the rows are shared across all lookups.
     */
    @Override
    public Object[][] getContents() { return contents; }

    /**
     * Adjacent constant strings joined with + are combined at compile time, so each split pattern
     * is still one pattern. The choice still needs its "|" separators and the closing brace on the
     * last piece. INVALID_VAR puts the details {2} on its own line, between newlines.
     */
    static final Object[][] contents = {
    {
        "VALIDATION_ERROR", 
        "\nשגיאה: נכשל אימות הנוסחה: ''{0}''\n\tפרטים: ''{1}''"
    },
    {
      "PARSE_ERROR",
      "\nשגיאה: מילת מפתח לא חוקית ''{0}'' ב-''{1}''\n"
    },
    {
      "INVALID_VAR",
      "\nשגיאה:  משתנה לא תקף ''{0}'' ב-''{1}''\n\tפרטים: \n{2}\n"
    },
    {
      "UNMATCHED_PAIR",
      "\nשגיאה: ''{0}'' לא מתאים ב-''{1}'' \n\tצפוי ''{2}'' כדי להתאים ל-''{0}''.\n"
    },
    {
      "INVALID_OPERAND",
      "\nשגיאה: האופרטור ''{0}'' ב-''{1}'' \n" +
      "\t{2, choice, 0# ספירת אופרנדים: {3}\n" +
      "\tמספר צפוי: {4}\n" +
      "|1# סוג אופרנד: {3}\n" +
      "\tסוג צפוי: {4}\n" +
      "|2# סוגי אופרנד: {3}, {4}\n" +
      "\tסוגים צפויים: {5}, {6}\n" +
      "|3#\n" + 
      "}"
    },
    {
      "ILLEGAL_ARG",
      "\nשגיאה: פונקציה ''{0}'' ב-''{1}'' \n" +
      "\tספירת הארגומנטים: {2} \n" +
      "\tמספר צפוי: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    {
      "INVALID_ARG",
      "\nשגיאה: פונקציה ''{0}'' ב-''{1}'' \n" +
      "\tסוג ארגומנט: ''{2}''\n" +
      "\tסוג צפוי: ''{3}'' במיקום {4}.\n"
    },
    {
      "ILLEGAL_INDEX",
      "\nשגיאה: פונקציה ''{0}'' ב-''{1}'' \n" +
      "\tאינדקס לא חוקי: {2}\n" +
      "\t     צפוי: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    {
      "EVAL_ERROR",
      "\nשגיאה: הערכת ''{0}'' ב-''{1}'' נכשלה.\n " 
    },
    };


    /**
     * Prints six messages to check the pattern syntax; a pattern with a malformed choice would
     * make MessageFormat throw IllegalArgumentException before anything prints.
     */
    public static void main(String srgs[])
    {
        // check if it is in correct format
        
        // test - " * 7" is the formula
        String ftxt = " * 7";

        // Shorter two-branch variant of the operand pattern: a value of 0 selects the count
        // wording, and any value from 1 upward selects the types wording.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
        // Trace: argument 2 is 0, which selects "Operand count: {3}" and "Expected count: {4}";
        // the second formatting pass of that text gives 1 and 2.
        System.out.println(MessageFormat.format(p, new Object[]{
                                                    "*", 
                                                    ftxt, 
                                                    Integer.valueOf(0),
                                                    Integer.valueOf(1), 
                                                    Integer.valueOf(2)
                                                }));
 
        // test - " "txt" * 7" is the formula
        String ftxt2 = " \"txt\" * 7";

        // Argument 2 is 1, which selects the types branch; {3}..{6} become TEXT, NUMBER, NUMBER
        // and NUMBER.
        System.out.println(MessageFormat.format(p, new Object[]{
                                                    "*", 
                                                    ftxt2, 
                                                    Integer.valueOf(1),
                                                    "TEXT",
                                                    "NUMBER",
                                                    "NUMBER",
                                                    "NUMBER"
                                                }));   

        // test - Function2 for requires argument
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        // A call with empty parentheses, used as the formula text {1}.
        String f1txt = "LOCATE()";

        // The choice keys on argument 3, here 2. Because 2 is above 1, the "{4}+" text is chosen
        // and prints "2+"; no {5} is needed.
        System.out.println(MessageFormat.format(f1, new Object[]{
                                                    "LOCATE", 
                                                    f1txt, 
                                                    Integer.valueOf(1),
                                                    Integer.valueOf(2), 
                                                    Integer.valueOf(2)
                                                }));       

        // test - Function2 invalid argument type
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

        // Sample formula: SUM applied to a text field in braces.
        String f2txt = "SUM({DEPARTMENT_NAME})";

        // Direct substitution; the last argument, 1, is the position in "at position {4}".
        System.out.println(MessageFormat.format(f2, new Object[]{
                                                    "SUM", 
                                                    f2txt, 
                                                    "TEXT",
                                                    "NUMBER", 
                                                    Integer.valueOf(1)
                                                }));       

        // test - unmatched CASE and parenthesis
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        // Formula missing its closing parenthesis, used as {1} below.
        String f3txt2 = "3 * (5-1";

        // MessageUtil.format takes the key, not a pattern. The pattern repeats {0}, so "CASE"
        // prints twice, and "END" is the expected partner.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "CASE", 
                                                    f3txt, 
                                                    "END"
                                                }));  

        // Same key, now reporting "(" against ")".
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "(", 
                                                    f3txt2, 
                                                    ")"
                                                }));  

    }

}
