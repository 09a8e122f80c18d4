/*
 * Supplies Swedish error message patterns as a ListResourceBundle, where each key maps to a
 * MessageFormat pattern whose numbered placeholders the caller fills. Doubled single quotes print
 * literal quotes around a value, and choice subformats pick a wording from a numeric argument. The
 * main method formats sample patterns to print example output.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_sv
  extends ListResourceBundle
  implements ResourcesKeys
{
    public MessageResources_sv()
    {
    }

    /**
     * Returns the static array directly rather than a copy, so every instance shares the same
     * rows.
     */
    public Object[][] getContents()
    {
         return contents;
    }

    /**
     * In ILLEGAL_ARG and ILLEGAL_INDEX, argument 3 picks the range form: 0 prints {4}, 1 prints
     * "{4} to {5}", and anything above 1 prints "{4}+". Because the chosen text contains braces,
     * MessageFormat formats it again with the same arguments.
     */
    static final Object[][] contents = {
      {"VALIDATION_ERROR", 
       "\nFel: Kunde inte validera formeln: ''{0}''\n\tDetaljer: ''{1}''"},
      {"PARSE_ERROR", 
       "\nFel: Otillåtet nyckelord, ''{0}'', i ''{1}''\n"}, 
      {"INVALID_VAR", 
       "\nFel: Ogiltig variabel, ''{0}'', i ''{1}''\n\tDetaljer: {2}"}, 
      {"UNMATCHED_PAIR", 
       "\nFel: Omatchad ''{0}'' i ''{1}'' \n\tFörväntade ''{2}'' för att matcha ''{0}''.\n"},
      {"INVALID_OPERAND",
        "\nFel:  Operatorn ''{0}'' i ''{1}'' \n"+
       "\t{2, choice, 0# Operand count: {3}\n"+
       "\tExpected count: {4}\n"+
       "|1# Operand type: {3}\n" +
       "\tExpected type: {4}\n" +
       "|2# Operand types: {3}, {4}\n"+
       "\tExpected types: {5}, {6}\n"+
       "|3#\n"+
       "}"}, 
      {"ILLEGAL_ARG",
       "\nFel: Funktionen ''{0}'' i ''{1}'' \n" +
       "\tAntal argument: {2} \n" +
       "\tFörväntat antal: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},
      {"INVALID_ARG", 
       "\nFel: Funktionen ''{0}'' i ''{1}'' \n" +
       "\tArgumenttyp: ''{2}''\n" +
       "\tFörväntad typ: ''{3}'' på positionen {4}.\n"},
      {"ILLEGAL_INDEX", 
       "\nFel: Funktionen ''{0}'' i ''{1}'' \n" +
       "\tOtillåtet index: {2}\n" +
       "\t     Förväntade: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},
      {"EVAL_ERROR", 
       "\nFel: Utvärdering av ''{0}'' i ''{1}'' utfördes inte.\n "}   
    };
    
    
    /**
     * For testing only.
     * @param args  arguments
     */
    public static void main(String[] args)
    {
      String ftxt = " * 7";
      String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
       "\t{2, choice, 0# Operand count: {3}\n" +
       "\tExpected count: {4}" +
       "|1# Operand types: {3}, {4}\n"+
       "\tExpected types: {5}, {6}\n"+
       "}";
      String f1 ="\nError:  Function ''{0}'' in ''{1}'' \n" +
        "\tArgument count: {2} \n" +
        "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        
      String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
        "\tArgument type: ''{2}''\n" +
        "\tExpected type: ''{3}'' at position {4}.\n";
      // Argument 2 is 0, so the first choice branch prints operand count 1 and expected count 2.
      System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
      
      ftxt = " \"txt\" * 7";
      System.out.println(MessageFormat.format(p, "*", ftxt, 1, "TEXT","NUMBER", "NUMBER", "NUMBER"));
      
      ftxt = "LOCATE()";
      // Argument 3 is 2, so the "1<" branch applies and the expected count reads "2+" against an
      // argument count of 1.
      System.out.println(MessageFormat.format(f1, "LOCATE", ftxt, 1, 2, 2));
      
      ftxt = "SUM({DEPARTMENT_NAME})";
      System.out.println(MessageFormat.format(f2, "SUM", ftxt, "TEXT", "NUMBER", 1));
      
      ftxt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
      String condTxt = "3 * (5-1";
      // These calls look up the UNMATCHED_PAIR key through MessageUtil instead of an inline
      // pattern, for an unclosed CASE and an unclosed parenthesis.
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", ftxt, "END"));
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", condTxt, ")"));
      

    }  

}
