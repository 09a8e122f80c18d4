package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_hr extends ListResourceBundle implements ResourcesKeys
{

    /**
     * Returns the shared static array.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * Argument positions in these patterns must match what callers pass for each key; reordering
     * them changes which value lands where.
     */
    static final Object[][] contents = {
    
    /**
    * The first argument is the keyword; the 2nd is the whole formula text line.
    */
    {
        "PARSE_ERROR",
        "\nPogreška: Nedopuštena ključna riječ ''{0}'' u ''{1}''\n"
    },
    /**
    * The first argument is the variable name; the 2nd is the whole formula text line.
    *                   The 3rd is the error details.
    */
    {
        "INVALID_VAR",
        "\nPogreška: Varijabla ''{0}'' u ''{1}'' nije valjana\n\tPojedinosti \n{2}\n"
    },    
    /**
    * The first argument is the opening keyword; the 2nd is the whole formula text line.
    *                   The 3rd is the required closing keyword.
    */

    {
        "UNMATCHED_PAIR",
        "\nPogreška:  Neusklađeno ''{0}'' u ''{1}'' \n\tOčekivano da ''{2}'' odgovara ''{0}''.\n"
    },
    /**
    * The 1st argument is the operator; the 2nd is the whole formula text line.
    * 3rd selects the kind of error: 0 operand count, 1 operand type, 2 operand types.
    * The remaining arguments are the actual and expected values.
    */
    {
        "INVALID_OPERAND",
        "\nPogreška:  Operator ''{0}'' u''{1}'' \n\t{2, choice, 0# broj operanda: {3}\n\to\u010dekivani broj: {4}\n|1# vrsta operanda: {3}\n\to\u010dekivana vrsta: {4}\n|2# vrste operanda: {3}, {4}\n\to\u010dekivane vrste: {5}, {6}\n|3#\n}"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the actual count; the 4th selects the expected form
    *                   (0 exact, 1 range, above 1 minimum); the 5th is min; the 6th is max.
    */
    {
        "ILLEGAL_ARG",
        "\nPogreška:  Funkcija ''{0}'' u ''{1}'' \n\tBroj argumenata: {2} \n\tO\u010dekivani broj: {3, choice, 0#{4}|1#{4} do {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the argument type; the 4th is the expected type; the 5th is the position.
    */
    {
        "INVALID_ARG",
        "\nPogreška:  Funkcija ''{0}'' u ''{1}'' \n\tVrsta argumenta: ''{2}''\n\tO\u010dekivana vrsta: ''{3}'' na položaju {4}.\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the invalid index; the 4th selects the expected form;
    *                   the 5th is the min; the 6th is the max.
    */
    {
        "ILLEGAL_INDEX",
        "\nPogreška:  Funkcija ''{0}'' u ''{1}'' \n\tNedopušteni indeks: {2}\n\t     Očekivano: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the expression that failed; the 2nd is the whole formula line.
    */
     {
        "EVAL_ERROR",
        "\nPogreška:  Procjena ''{0}'' u ''{1}'' nije uspjela.\n "
    },
    /**
     * Summary text of the crosstab preview.
     */
      {
         "CROSSTAB_PREVIEW_SUMMARY",
         "Pregled zaokretne tablice"
     }

};

    /**
     * Sample printer; the first three outputs come from English literals, not from this table.
     */
    public static void main(String[] args){

// test for INVALID_OPERAND 
        String ftxt = " * 7";
        // The last choice limit is 1, so a selector of 2 prints the two-type text too.
        String operatorFormat = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

        String argCountFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String argTypeFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
         // Selector 0, so the output reads count 1 and expected 2.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 0, 1, 2));
         
         ftxt = " \"txt\" * 7";
         // Branch 1 reads arguments 3 to 6, so all are supplied.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

// test for ILLEGAL_ARG
         String f1txt = "LOCATE()";
         // The range form prints "2 to 2".
         System.out.println(MessageFormat.format(argCountFormat, "LOCATE", f1txt,
                 1, 2, 2));
         
 // test for INVALID_ARG
         String f2txt = "SUM({DEPARTMENT_NAME})";        
         System.out.println(MessageFormat.format(argTypeFormat, "SUM", f2txt, 
                 "TEXT", "NUMBER", 1));

// test for UNMATCHED_PAIR

         String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
         String f3txt2 = "3 * (5-1";
         // Lookup by key goes through the bundle resolution in MessageUtil.
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
   
    }
    
}
