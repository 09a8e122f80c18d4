/*
 * The base message bundle, which ResourceBundle uses when no locale-specific variant matches. It
 * maps each ResourcesKeys key to a MessageFormat pattern that MessageUtil.format fetches and
 * fills. Doubled single quotes print one literal quote, and choice subformats pick wording from a
 * numeric argument. main prints sample messages so the patterns can be checked by hand.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources extends ListResourceBundle implements ResourcesKeys{

    @Override
    public Object[][] getContents() {
        // Returns the shared array itself; ListResourceBundle reads it to build its key lookup.
        return contents;
    }

    /**
     * In the INVALID_OPERAND pattern, argument {2} picks the detail block: 0 gives counts, 1 one
     * type, 2 two types, and 3 or more an empty line. In ILLEGAL_ARG and ILLEGAL_INDEX, {3} gives
     * 0 for exactly {4}, 1 for the range "{4} to {5}", and above 1 for "{4}+". Placeholders inside
     * a chosen branch are filled from the same arguments.
     */
    static final Object[][] contents =
    {{VALIDATION_ERROR, "\nError:  Failed to validate the formula: ''{0}''\n\tDetails: ''{1}''"}
    ,{PARSE_ERROR, "\nError:  Illegal keyword ''{0}'' in ''{1}''\n"}
    ,{INVALID_VAR, "\nError:  Invalid variable ''{0}'' in ''{1}''\n\tDetails: {2}"}    
    ,{UNMATCHED_PAIR, "\nError:  Unmatched ''{0}'' in ''{1}'' \n\tExpected ''{2}'' to match ''{0}''.\n"}
    ,{INVALID_OPERAND, "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice,"
              + " 0# Operand count: {3}\n\tExpected count: {4}\n"
              + "|1# Operand type: {3}\n\tExpected type: {4}\n"
              + "|2# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n"              
              + "|3#\n"
              + "}"
              }
    ,{ILLEGAL_ARG, "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice,"
                  + " 0#{4}"
                  + "|1#{4} to {5}"
                  + "|1<{4}+ }\n"
              }
    ,{INVALID_ARG, "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n"}
    ,{ILLEGAL_INDEX, "\nError:  Function ''{0}'' in ''{1}'' \n\tIllegal index: {2}\n\t     Expected: {3, choice,"
                  + " 0#{4}"
                  + "|1#{4} to {5}"
                  + "|1<{4}+ }\n"
              }        
    ,{EVAL_ERROR, "\nError:  Evaluating ''{0}'' in ''{1}'' failed.\n "} 
    };
    
    /**
     * The first four samples use local pattern copies, not contents, so editing the bundle doesn't
     * change their output. The local operand pattern has only two branches, and its 1 branch is
     * the two-type text.
     */
    public static void main(String[] args) {
        String ftxt = " * 7"; 
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice,"
                          + " 0# Operand count: {3}\n\tExpected count: {4}"
                          + "|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n"
                          + "}";
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice,"
                + " 0#{4}"
                + "|1#{4} to {5}"
                + "|1<{4}+ }\n";

        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
        // Choice argument 0 picks the count branch, so the output reads "Operand count: 1" and
        // "Expected count: 2".
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
        
        String ftxt2 = " \"txt\" * 7";
        // Choice argument 1 picks the two-type branch here: TEXT and NUMBER fill {3} and {4}, and
        // the two further NUMBER values fill {5} and {6}.
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, TEXT, NUMBER, NUMBER, NUMBER));
        
        String f1txt = "LOCATE()";
        // Arguments 1, 2, 2 give "Argument count: 1"; {3}=2 falls under "1<", so the output reads
        // "Expected count: 2+".
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));
        
        String f2txt = "SUM({DEPARTMENT_NAME})";
        // This prints argument type TEXT against expected NUMBER at position 1.
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, TEXT, NUMBER, 1));
        
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        
        // These two lines go through MessageUtil, so they use the bundle's UNMATCHED_PAIR pattern
        // for the default locale, for example "Unmatched '(' ... Expected ')' to match '('".
        System.out.println(MessageUtil.format(UNMATCHED_PAIR, CASE, f3txt, END));
        System.out.println(MessageUtil.format(UNMATCHED_PAIR, OPEN_GROUP, f3txt2, CLOSE_GROUP));
        
    }

}
