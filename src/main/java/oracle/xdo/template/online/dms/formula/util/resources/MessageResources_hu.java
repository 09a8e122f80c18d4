package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Hungarian messages; the keys and their argument order must line up with the other locale tables.
 */
public class MessageResources_hu extends ListResourceBundle implements ResourcesKeys
{

    /**
     * Exposes the static array without copying it.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * In the choice patterns, "1<" covers any selector above 1, which gives the open "minimum+"
     * form.
     */
    static final Object[][] contents = {
    
    /**
    * The first argument is the keyword; the 2nd is the whole formula text line.
    */
    {
        "PARSE_ERROR",
        "\nHiba: Érvénytelen ''{0}'' kulcsszó ebben: ''{1}''\n"
    },
    /**
    * The first argument is the variable name; the 2nd is the whole formula text line.
    *                   The 3rd is the error details.
    */
    {
        "INVALID_VAR",
        "\nHiba: Érvénytelen ''{0}'' változó ebben: ''{1}''\n\tRészletek \n{2}\n"
    },    
    /**
    * The first argument is the opening keyword; the 2nd is the whole formula text line.
    *                   The 3rd is the required closing keyword.
    */

    {
        "UNMATCHED_PAIR",
        "\nHiba: Nem egyező ''{0}'' ebben: ''{1}'' \n\tVárt ''{2}'' ehhez: ''{0}''.\n"
    },
    /**
    * The 1st argument is the operator; the 2nd is the whole formula text line.
    * 3rd selects the kind of error: 0 operand count, 1 operand type, 2 operand types.
    * The remaining arguments are the actual and expected values.
    */
    {
        "INVALID_OPERAND",
        "\nHiba: ''{0}'' operátor ebben: ''{1}'' \n\t{2, choice, 0# Operandusok száma: {3}\n\tVárt szám: {4}\n|1# Operandus típusa: {3}\n\tVárt típus: {4}\n|2# Operandus típusai: {3}, {4}\n\tVárt típusok: {5}, {6}\n|3#\n}"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the actual count; the 4th selects the expected form
    *                   (0 exact, 1 range, above 1 minimum); the 5th is min; the 6th is max.
    */
    {
        "ILLEGAL_ARG",
        "\nHiba: ''{0}'' függvény ebben: ''{1}'' \n\tArgumentumok száma: {2} \n\tVárt szám: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the argument type; the 4th is the expected type; the 5th is the position.
    */
    {
        "INVALID_ARG",
        "\nHiba: ''{0}'' függvény ebben: ''{1}'' \n\tArgumentum típusa: ''{2}''\n\tVárt típus: ''{3}'' ezen a helyen: {4}.\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the invalid index; the 4th selects the expected form;
    *                   the 5th is the min; the 6th is the max.
    */
    {
        "ILLEGAL_INDEX",
        "\nHiba: ''{0}'' függvény ebben: ''{1}'' \n\tÉrvénytelen index: {2}\n\t     Várt: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the expression that failed; the 2nd is the whole formula line.
    */
     {
        "EVAL_ERROR",
        "\nHiba: A(z) ''{0}'' kiértékelése sikertelen ebben: ''{1}''.\n "
    },
    /**
     * Summary text of the crosstab preview.
     */
      {
         "CROSSTAB_PREVIEW_SUMMARY",
         "Kimutatástábla előzetes megtekintése"
     }

};

    /**
     * Prints samples; only the MessageUtil lines read a resource table.
     */
    public static void main(String[] args){

// test for INVALID_OPERAND 
        String ftxt = " * 7";
        // The choice has two branches; every selector of 1 or more takes the second.
        String operatorFormat = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

        String argCountFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String argTypeFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
         // Prints count 1 with expected 2.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 0, 1, 2));
         
         ftxt = " \"txt\" * 7";
         // Seven arguments, since branch 1 uses positions 3 through 6.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

// test for ILLEGAL_ARG
         String f1txt = "LOCATE()";
         // Range form gives "2 to 2".
         System.out.println(MessageFormat.format(argCountFormat, "LOCATE", f1txt,
                 1, 2, 2));
         
 // test for INVALID_ARG
         String f2txt = "SUM({DEPARTMENT_NAME})";        
         System.out.println(MessageFormat.format(argTypeFormat, "SUM", f2txt, 
                 "TEXT", "NUMBER", 1));

// test for UNMATCHED_PAIR

         String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
         String f3txt2 = "3 * (5-1";
         // The key string must match the table entry exactly.
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
   
    }
    
}
