/*
 * Supplies the Hungarian texts for the formula error messages as a list resource bundle. Each
 * entry pairs a message key with a MessageFormat pattern. The numbered placeholders in a pattern
 * take the operator or function name, the formula text, and counts or types. ResourceBundle lookup
 * reaches the entries through getContents. The main method is a console check: it formats sample
 * English patterns and two UNMATCHED_PAIR messages and prints the results.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * ResourceBundle.getBundle finds this class by the base name plus the hu locale suffix, so the
 * class name must keep that form.
 */
public class MessageResources_hu extends ListResourceBundle
    implements ResourcesKeys {
    
    /**
     * ListResourceBundle calls this to build its key table and gets back the shared static array
     * itself, so editing a row changes what every lookup returns; a null key or value makes the
     * bundle throw NullPointerException when it loads.
     */
    @Override
    public Object[][] getContents() { return contents; }

    /**
     * Each row is {key, pattern}, and a doubled apostrophe prints one apostrophe. In
     * INVALID_OPERAND, {2, choice, ...} selects a branch from the number in argument 2: 0 gives
     * the count lines, 1 the single type, 2 the two types, and 3 or more only a newline.
     */
    static final Object[][] contents = {
    {
        "VALIDATION_ERROR", 
        "\nHiba: Nem sikerült érvényesíteni a képletet: ''{0}''\n\tRészletek: ''{1}''"
    },
    {
      "PARSE_ERROR",
      "\nHiba: Érvénytelen ''{0}'' kulcsszó ebben: ''{1}''\n"
    },
    {
      "INVALID_VAR",
      "\nHiba: Érvénytelen ''{0}'' változó ebben: ''{1}''\n\tRészletek: {2}"
    },
    {
      "UNMATCHED_PAIR",
      "\nHiba: Nem egyező ''{0}'' ebben: ''{1}'' \n\tVárt ''{2}'' ehhez: ''{0}''.\n"
    },
    {
      "INVALID_OPERAND",
      "\nHiba: ''{0}'' operátor ebben: ''{1}'' \n\t{2, choice, 0# Operandusok száma: {3}\n\tVárt szám: {4}\n|1# Operandus típusa: {3}\n\tVárt típus: {4}\n|2# Operandus típusai: {3}, {4}\n\tVárt típusok: {5}, {6}\n|3#\n}"
    },
    {
      "ILLEGAL_ARG",
      "\nHiba: ''{0}'' függvény ebben: ''{1}'' \n\tArgumentumok száma: {2} \n\tVárt szám: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    {
      "INVALID_ARG",
      "\nHiba: ''{0}'' függvény ebben: ''{1}'' \n\tArgumentum típusa: ''{2}''\n\tVárt típus: ''{3}'' ezen a helyen: {4}.\n"
    },
    {
      "ILLEGAL_INDEX",
      "\nHiba: ''{0}'' függvény ebben: ''{1}'' \n\tÉrvénytelen index: {2}\n\t     Várt: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    {
      "EVAL_ERROR",
      "\nHiba: A(z) ''{0}'' kiértékelése sikertelen ebben: ''{1}''.\n " 
    },
    };


    public static void main(String srgs[])
    {
        // check if it is in correct format
        
        // test - " * 7" is the formula
        String ftxt = " * 7";

        // English pattern used only for this printout; its choice has two branches, so 0 gives the
        // count lines and any value of 1 or more gives the two type lines.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
        // With {2}=0, {3}=1 and {4}=2, the first branch prints "Operand count: 1" and then
        // "Expected count: 2". The chosen branch still holds braces, so MessageFormat formats it
        // again with the same arguments.
        System.out.println(MessageFormat.format(p, new Object[]{
                                                    "*", 
                                                    ftxt, 
                                                    Integer.valueOf(0),
                                                    Integer.valueOf(1), 
                                                    Integer.valueOf(2)
                                                }));
 
        // test - " "txt" * 7" is the formula
        String ftxt2 = " \"txt\" * 7";

        // {2}=1 selects the type branch, which uses arguments 3 to 6: "TEXT, NUMBER" and then
        // "NUMBER, NUMBER".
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
        String f1txt = "LOCATE()";

        // {3}=2 is above 1, so the choice takes the "{4}+" branch and the expected count prints as
        // "2+". A 0 would print only {4}, and a 1 would print "{4} to {5}".
        System.out.println(MessageFormat.format(f1, new Object[]{
                                                    "LOCATE", 
                                                    f1txt, 
                                                    Integer.valueOf(1),
                                                    Integer.valueOf(2), 
                                                    Integer.valueOf(2)
                                                }));       

        // test - Function2 invalid argument type
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

        String f2txt = "SUM({DEPARTMENT_NAME})";

        // No choice here; the five arguments fill the slots directly, ending "at position 1.".
        System.out.println(MessageFormat.format(f2, new Object[]{
                                                    "SUM", 
                                                    f2txt, 
                                                    "TEXT",
                                                    "NUMBER", 
                                                    Integer.valueOf(1)
                                                }));       

        // test - unmatched CASE and parenthesis
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";

        // Formats by key through MessageUtil instead of a literal pattern. UNMATCHED_PAIR uses {0}
        // twice, so "CASE" appears as the unmatched token and again as what "END" should pair
        // with.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "CASE", 
                                                    f3txt, 
                                                    "END"
                                                }));  

        // Same key, with the parenthesis pair for a formula whose "(" is never closed.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "(", 
                                                    f3txt2, 
                                                    ")"
                                                }));  

    }

}
