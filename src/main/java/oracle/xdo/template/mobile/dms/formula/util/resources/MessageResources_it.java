/*
 * Holds the Italian wording of the formula error messages in a list resource bundle keyed by
 * message name. The values are MessageFormat patterns whose indexed slots receive the offending
 * operator or function, the formula text, and expected counts, types or positions. Lookups for an
 * Italian locale read the table that getContents returns. main prints several sample patterns,
 * formatted directly or through MessageUtil, so a reader can inspect the layout.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * The it suffix is what lets locale-based bundle lookup pick this class for Italian.
 */
public class MessageResources_it extends ListResourceBundle
    implements ResourcesKeys {
    
    /**
     * Returns the static table itself rather than a copy; ListResourceBundle reads it once to fill
     * its lookup map.
     */
    @Override
    public Object[][] getContents() { return contents; }

    /**
     * The ILLEGAL_ARG and ILLEGAL_INDEX patterns share one choice on argument 3: exactly 0 prints
     * {4}, exactly 1 prints "{4} fino a {5}", and anything above 1 prints "{4}+". For example, 3
     * and 4 print "3+".
     */
    static final Object[][] contents = {
    {
        "VALIDATION_ERROR", 
        "\nErrore: convalida della formula non riuscita: ''{0}''\n\tDettagli: ''{1}''"
    },
    {
      "PARSE_ERROR",
      "\nErrore: parola chiave ''{0}'' non valida in ''{1}''\n"
    },
    {
      "INVALID_VAR",
      "\nErrore: variabile ''{0}'' non valida in ''{1}''\n\tDettagli: {2}"
    },
    {
      "UNMATCHED_PAIR",
      "\nErrore: ''{0}'' non corrispondente in ''{1}'' \n\tÈ previsto che ''{2}'' corrisponda a ''{0}''.\n"
    },
    {
      "INVALID_OPERAND",
      "\nErrore: operatore ''{0}'' in ''{1}'' \n\t{2, choice, 0# Conteggio operandi: {3}\n\tConteggio previsto: {4}\n|1# Tipo operando: {3}\n\tTipo previsto: {4}\n|2# Tipi operandi: {3}, {4}\n\tTipi previsti: {5}, {6}\n|3#\n}"
    },
    {
      "ILLEGAL_ARG",
      "\nErrore: funzione ''{0}'' in ''{1}'' \n\tConteggio argomenti: {2} \n\tConteggio previsto: {3, choice, 0#{4}|1#{4} fino a {5}|1<{4}+ }\n"
    },
    {
      "INVALID_ARG",
      "\nErrore: funzione ''{0}'' in ''{1}'' \n\tTipo argomento: ''{2}''\n\tTipo previsto: ''{3}'' nella posizione {4}.\n"
    },
    {
      "ILLEGAL_INDEX",
      "\nErrore: funzione ''{0}'' in ''{1}'' \n\tIndice non valido: {2}\n\t     Previsto: {3, choice, 0#{4}|1#{4} fino a {5}|1<{4}+ }\n"
    },
    {
      "EVAL_ERROR",
      "\nErrore: valutazione di ''{0}'' in ''{1}'' non riuscita.\n " 
    },
    };


    /**
     * Nothing calls the bundle here: the first four outputs come from English literals, and only
     * the last two go through MessageUtil.format.
     */
    public static void main(String srgs[])
    {
        // check if it is in correct format
        
        // test - " * 7" is the formula
        String ftxt = " * 7";

        // The choice branches end before "|", and each kept "\n\t" lays the expected line out
        // under the operand line.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
        // Argument 2 is 0, so the count branch is taken; that branch's text is then formatted
        // again to substitute 1 and 2 for {3} and {4}.
        System.out.println(MessageFormat.format(p, new Object[]{
                                                    "*", 
                                                    ftxt, 
                                                    Integer.valueOf(0),
                                                    Integer.valueOf(1), 
                                                    Integer.valueOf(2)
                                                }));
 
        // test - " "txt" * 7" is the formula
        String ftxt2 = " \"txt\" * 7";

        // Argument 2 is 1, and this two-branch pattern maps every value of 1 or more to the type
        // lines, which print TEXT, NUMBER, NUMBER, NUMBER.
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
        // Formula text shown inside the message: a call written with no arguments.
        String f1txt = "LOCATE()";

        // Argument count 1, with choice value 2 taking the "{4}+" branch, so the expected count
        // reads "2+".
        System.out.println(MessageFormat.format(f1, new Object[]{
                                                    "LOCATE", 
                                                    f1txt, 
                                                    Integer.valueOf(1),
                                                    Integer.valueOf(2), 
                                                    Integer.valueOf(2)
                                                }));       

        // test - Function2 invalid argument type
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

        // Sample formula whose argument is a text field where a number is wanted.
        String f2txt = "SUM({DEPARTMENT_NAME})";

        // Fills "Argument type: 'TEXT'" and "Expected type: 'NUMBER' at position 1".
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

        // The key is resolved by MessageUtil; "CASE" fills both {0} slots and "END" fills {2}.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "CASE", 
                                                    f3txt, 
                                                    "END"
                                                }));  

        // "(" and ")" go into the same pattern for the unclosed-parenthesis formula.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", new Object[]{
                                                    "(", 
                                                    f3txt2, 
                                                    ")"
                                                }));  

    }

}
