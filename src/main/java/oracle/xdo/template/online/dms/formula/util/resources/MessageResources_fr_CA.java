package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * French Canadian messages; the bundle lookup prefers these over the plain French table for that
 * locale, and each key must take the same arguments as in the other tables.
 */
public class MessageResources_fr_CA extends ListResourceBundle implements ResourcesKeys
{

    /**
     * Hands out the static array itself rather than a copy.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * Patterns go through MessageFormat, so a literal quote is written as two quotes; the "''{0}
     * dans" entry has only one quote pair there and prints "{0}" together with the text after it.
     */
    static final Object[][] contents = {
    
    /**
    * The first argument is the keyword; the 2nd is the whole formula text line.
    */
    {
        "PARSE_ERROR",
        "\nErreur :  Mot clé non valide ''{0}'' dans ''{1}''\n"
    },
    /**
    * The first argument is the variable name; the 2nd is the whole formula text line.
    *                   The 3rd is the error details.
    */
    {
        "INVALID_VAR",
        "\nErreur :  Variable non valide ''{0} dans ''{1}''\n\tDétails \n{2}\n"
    },    
    /**
    * The first argument is the opening keyword; the 2nd is the whole formula text line.
    *                   The 3rd is the required closing keyword.
    */

    {
        "UNMATCHED_PAIR",
        "\nErreur :  ''{0}'' sans correspondance dans ''{1}'' \n\tCorrespondance attendue entre ''{2}'' et ''{0}''.\n"
    },
    /**
    * The 1st argument is the operator; the 2nd is the whole formula text line.
    * 3rd selects the kind of error: 0 operand count, 1 operand type, 2 operand types.
    * The remaining arguments are the actual and expected values.
    */
    {
        "INVALID_OPERAND",
        "\nErreur :  Opérateur ''{0}'' dans ''{1}'' \n\t{2, choice, 0# nombre d''''opérandes : {3}\n\tNombre attendu : {4}\n|1# Type d''''opérande : {3}\n\tType attendu : {4}\n|2# Types d''''opérande : {3}, {4}\n\tTypes attendus : {5}, {6}\n|3#\n}"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the actual count; the 4th selects the expected form
    *                   (0 exact, 1 range, above 1 minimum); the 5th is min; the 6th is max.
    */
    {
        "ILLEGAL_ARG",
        "\nErreur :  Fonction ''{0}'' dans ''{1}'' \n\tNombre d''arguments : {2} \n\tNombre attendu : {3, choice, 0#{4}|1#{4} à {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the argument type; the 4th is the expected type; the 5th is the position.
    */
    {
        "INVALID_ARG",
        "\nErreur :  Fonction ''{0}''dans ''{1}'' \n\tType d''argument : ''{2}''\n\tType attendu : ''{3}'' à la position {4}.\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the invalid index; the 4th selects the expected form;
    *                   the 5th is the min; the 6th is the max.
    */
    {
        "ILLEGAL_INDEX",
        "\nErreur : Fonction ''{0}'' dans ''{1}'' \n\tIndex non valide : {2}\n\t     Attendu : {3, choice, 0#{4}|1#{4} à {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the expression that failed; the 2nd is the whole formula line.
    */
     {
        "EVAL_ERROR",
        "\nErreur :  Échec de l''évaluation de ''{0}'' dans ''{1}''.\n "
    },
    /**
     * Summary text of the crosstab preview.
     */
      {
         "CROSSTAB_PREVIEW_SUMMARY",
         "Prévisualisation du tableau croisé dynamique"
     }

};

    /**
     * Prints sample messages; the local English patterns do not read this table.
     */
    public static void main(String[] args){

// test for INVALID_OPERAND 
        String ftxt = " * 7";
        // A choice of 0 or 1 here; any larger selector uses the branch for 1.
        String operatorFormat = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

        String argCountFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String argTypeFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
         // Prints operand count 1 against expected 2.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 0, 1, 2));
         
         ftxt = " \"txt\" * 7";
         // Needs seven arguments because branch 1 refers to arguments 3 through 6.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

// test for ILLEGAL_ARG
         String f1txt = "LOCATE()";
         // Selector 1 selects the "{4} to {5}" form, giving "2 to 2".
         System.out.println(MessageFormat.format(argCountFormat, "LOCATE", f1txt,
                 1, 2, 2));
         
 // test for INVALID_ARG
         String f2txt = "SUM({DEPARTMENT_NAME})";        
         System.out.println(MessageFormat.format(argTypeFormat, "SUM", f2txt, 
                 "TEXT", "NUMBER", 1));

// test for UNMATCHED_PAIR

         String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
         String f3txt2 = "3 * (5-1";
         // Key lookup through MessageUtil, which reaches a bundle and so can show table text.
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
         // Shows the unmatched pair for an opening parenthesis, with ")" as the expected closing.
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
   
    }
    
}
