package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * French messages for the formula engine, looked up by the keys below through the standard
 * resource bundle mechanism; every key here must keep the same argument positions as the other
 * locales.
 */
public class MessageResources_fr extends ListResourceBundle implements ResourcesKeys
{

    /**
     * Returns the shared static table itself, so a caller that edits the array changes the
     * messages for every later lookup.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * Each entry is a key and a MessageFormat pattern. A doubled single quote prints one quote,
     * and a lone quote would start a quoted section and swallow the placeholders after it.
     */
    static final Object[][] contents = {
    
    /**
    * The first argument is the keyword; the 2nd is the whole formula text line.
    */
    {
        "PARSE_ERROR",
        "\nErreur : mot-clé ''{0}'' interdit dans ''{1}''\n"
    },
    /**
    * The first argument is the variable name; the 2nd is the whole formula text line.
    *                   The 3rd is the error details.
    */
    {
        "INVALID_VAR",
        "\nErreur : variable ''{0}'' interdite dans ''{1}''\n\tDétails \n{2}\n"
    },    
    /**
    * The first argument is the opening keyword; the 2nd is the whole formula text line.
    *                   The 3rd is the required closing keyword.
    */

    {
        "UNMATCHED_PAIR",
        "\nErreur : ''{0}'' ne correspond pas dans ''{1}'' \n\t''{2}'' doit correspondre à ''{0}''.\n"
    },
    /**
    * The 1st argument is the operator; the 2nd is the whole formula text line.
    * 3rd selects the kind of error: 0 operand count, 1 operand type, 2 operand types.
    * The remaining arguments are the actual and expected values.
    */
    {
        "INVALID_OPERAND",
        "\nErreur : opérateur ''{0}'' dans ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}\n|1# Operand type: {3}\n\tExpected type: {4}\n|2# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n|3#\n}"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the actual count; the 4th selects the expected form
    *                   (0 exact, 1 range, above 1 minimum); the 5th is min; the 6th is max.
    */
    {
        "ILLEGAL_ARG",
        "\nErreur : fonction ''{0}'' dans ''{1}'' \n\tNombre d''arguments : {2} \n\tNombre attendu : {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the argument type; the 4th is the expected type; the 5th is the position.
    */
    {
        "INVALID_ARG",
        "\nErreur : fonction ''{0}'' dans ''{1}'' \n\tType d''argument : ''{2}''\n\tType attendu : ''{3}'' en position {4}.\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the invalid index; the 4th selects the expected form;
    *                   the 5th is the min; the 6th is the max.
    */
    {
        "ILLEGAL_INDEX",
        "\nErreur : fonction ''{0}'' dans ''{1}'' \n\tIndex interdit : {2}\n\t     Attendu : {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the expression that failed; the 2nd is the whole formula line.
    */
     {
        "EVAL_ERROR",
        "\nErreur : échec de l''évaluation de ''{0}'' dans ''{1}''.\n "
    },
    /**
     * Summary text of the crosstab preview.
     */
      {
         "CROSSTAB_PREVIEW_SUMMARY",
         "Aperçu du tableau croisé dynamique"
     }

};

    /**
     * Manual check that prints sample messages. The first three patterns are English literals, so
     * only the two MessageUtil calls exercise a bundle.
     */
    public static void main(String[] args){

// test for INVALID_OPERAND 
        String ftxt = " * 7";
        // In this choice, 0 selects count text and 1 selects the two-type text. A selector of 2 or
        // more also falls to the last branch.
        String operatorFormat = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

        String argCountFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String argTypeFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
         // Selector 0 gives "Operand count: 1" and "Expected count: 2".
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 0, 1, 2));
         
         ftxt = " \"txt\" * 7";
         // Selector 1 uses arguments 3 to 6, so it needs all seven values; missing ones print as
         // their literal placeholders.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

// test for ILLEGAL_ARG
         String f1txt = "LOCATE()";
         // Selector 1 picks the range form, so this prints "Expected count: 2 to 2".
         System.out.println(MessageFormat.format(argCountFormat, "LOCATE", f1txt,
                 1, 2, 2));
         
 // test for INVALID_ARG
         String f2txt = "SUM({DEPARTMENT_NAME})";        
         System.out.println(MessageFormat.format(argTypeFormat, "SUM", f2txt, 
                 "TEXT", "NUMBER", 1));

// test for UNMATCHED_PAIR

         String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
         String f3txt2 = "3 * (5-1";
         // Resolves "UNMATCHED_PAIR" by key at run time, so the key string must stay identical in
         // every locale table.
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
   
    }
    
}
