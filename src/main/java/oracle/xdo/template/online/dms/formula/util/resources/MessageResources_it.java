package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Italian messages under the shared keys; argument positions must agree with the other locales.
 */
public class MessageResources_it extends ListResourceBundle implements ResourcesKeys
{

    /**
     * Returns the static table itself.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * Two single quotes produce one quote in the output, so an elided article before a placeholder
     * needs the quote doubled.
     */
    static final Object[][] contents = {
    
    /**
    * The first argument is the keyword; the 2nd is the whole formula text line.
    */
    {
        "PARSE_ERROR",
        "\nErrore: parola chiave ''{0}'' non valida in ''{1}''\n"
    },
    /**
    * The first argument is the variable name; the 2nd is the whole formula text line.
    *                   The 3rd is the error details.
    */
    {
        "INVALID_VAR",
        "\nErrore: variabile ''{0}'' non valida in ''{1}''\n\tDettagli \n{2}\n"
    },    
    /**
    * The first argument is the opening keyword; the 2nd is the whole formula text line.
    *                   The 3rd is the required closing keyword.
    */

    {
        "UNMATCHED_PAIR",
        "\nErrore: ''{0}'' non corrispondente in ''{1}'' \n\tÈ previsto che ''{2}'' corrisponda a ''{0}''.\n"
    },
    /**
    * The 1st argument is the operator; the 2nd is the whole formula text line.
    * 3rd selects the kind of error: 0 operand count, 1 operand type, 2 operand types.
    * The remaining arguments are the actual and expected values.
    */
    {
        "INVALID_OPERAND",
        "\nErrore: operatore ''{0}'' in ''{1}'' \n\t{2, choice, 0# Conteggio operandi: {3}\n\tConteggio previsto: {4}\n|1# Tipo operando: {3}\n\tTipo previsto: {4}\n|2# Tipi operandi: {3}, {4}\n\tTipi previsti: {5}, {6}\n|3#\n}"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the actual count; the 4th selects the expected form
    *                   (0 exact, 1 range, above 1 minimum); the 5th is min; the 6th is max.
    */
    {
        "ILLEGAL_ARG",
        "\nErrore: funzione ''{0}'' in ''{1}'' \n\tConteggio argomenti: {2} \n\tConteggio previsto: {3, choice, 0#{4}|1#{4} fino a {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the argument type; the 4th is the expected type; the 5th is the position.
    */
    {
        "INVALID_ARG",
        "\nErrore: funzione ''{0}'' in ''{1}'' \n\tTipo argomento: ''{2}''\n\tTipo previsto: ''{3}'' nella posizione {4}.\n"
    },
    /**
    * The first argument is the function name; the 2nd is the whole formula text line.
    *                   The 3rd is the invalid index; the 4th selects the expected form;
    *                   the 5th is the min; the 6th is the max.
    */
    {
        "ILLEGAL_INDEX",
        "\nErrore: funzione ''{0}'' in ''{1}'' \n\tIndice non valido: {2}\n\t     Previsto: {3, choice, 0#{4}|1#{4} fino a {5}|1<{4}+ }\n"
    },
    /**
    * The first argument is the expression that failed; the 2nd is the whole formula line.
    */
     {
        "EVAL_ERROR",
        "\nErrore: valutazione di ''{0}'' in ''{1}'' non riuscita.\n "
    },
    /**
     * Summary text of the crosstab preview.
     */
      {
         "CROSSTAB_PREVIEW_SUMMARY",
         "Anteprima tabella pivot"
     }

};

    /**
     * Sample printer using English literal patterns plus two keyed lookups.
     */
    public static void main(String[] args){

// test for INVALID_OPERAND 
        String ftxt = " * 7";
        // Selectors above 1 reuse the branch for 1 because it is the last limit.
        String operatorFormat = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

        String argCountFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String argTypeFormat = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
         // Selector 0 prints the count lines with 1 and 2.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 0, 1, 2));
         
         ftxt = " \"txt\" * 7";
         // Branch 1 consumes arguments 3 through 6.
         System.out.println(MessageFormat.format(operatorFormat, "*", ftxt, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

// test for ILLEGAL_ARG
         String f1txt = "LOCATE()";
         // Selector 1 gives "2 to 2".
         System.out.println(MessageFormat.format(argCountFormat, "LOCATE", f1txt,
                 1, 2, 2));
         
 // test for INVALID_ARG
         String f2txt = "SUM({DEPARTMENT_NAME})";        
         System.out.println(MessageFormat.format(argTypeFormat, "SUM", f2txt, 
                 "TEXT", "NUMBER", 1));

// test for UNMATCHED_PAIR

         String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
         String f3txt2 = "3 * (5-1";
         // Resolved through MessageUtil by key, not by the literals above.
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
         System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
   
    }
    
}
