/*
 * Finnish text for the formula error messages, exposed to ResourceBundle lookups through the table
 * that getContents returns. Its patterns put no quote marks around placeholders, so arguments
 * appear bare in the output. The main method formats English sample patterns and two keyed
 * messages for a visual check.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_fi extends ListResourceBundle implements ResourcesKeys {

    public Object[][] getContents() {
        return contents;
    }

    /**
     * EVAL_ERROR ends with a newline and a space. CROSSTAB_PREVIEW_SUMMARY holds no placeholders,
     * so it reads the same whether or not it is passed through MessageFormat.
     */
    static final Object[][] contents =
        { 
          { "PARSE_ERROR", 
            "\nVirhe: väärä avainsana {0} kohteessa {1}\n" },
          { "INVALID_VAR" , 
            "\nVirhe: virheellinen muuttuja {0} kohteessa {1}\n" + 
            "\tTiedot \n{2}\n" },
          { "UNMATCHED_PAIR" , 
            "\nVirhe: vastineeton {0} kohteessa {1} \n" +
            "\tOdotettiin, että {2} vastaa kohdetta {0}.\n" },
          { "INVALID_OPERAND", 
            "\nVirhe: operaattori {0} kohteessa {1} \n\t{2, choice," + 
            " 0# Operandien määrä: {3}\n\tOdotettu määrä: {4}\n" + 
            "|1# Operandityyppi: {3}\n\tOdotettu tyyppi: {4}\n" +
            "|2# Operandityypit: {3}, {4}\n\tOdotetut tyypit: {5}, {6}\n" + 
            "|3#\n}" },
          { "ILLEGAL_ARG", 
            "\nVirhe: funktio {0} kohteessa {1} \n\tArgumenttien määrä: " +
            "{2} \n\tOdotettu määrä: {3, choice, 0#{4}|1#{4} - {5}|1<" +
            "{4}+ }\n" 
          },
          { "INVALID_ARG", 
            "\nVirhe: funktio {0} kohteessa {1} \n\tArgumenttityyppi: " +
            "{2}\n\tOdotettu tyyppi: {3} sijainnissa "+
            "{4}.\n" },
          { "ILLEGAL_INDEX", 
          "\nVirhe: funktio {0} kohteessa {1} \n\tVirheellinen indeksi: {2}" +
          "\n\t     Odotettiin: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n" 
          },
          { "EVAL_ERROR",
            "\nVirhe: kohteen {0} arviointi kohteessa {1} epäonnistui.\n " },
        { "CROSSTAB_PREVIEW_SUMMARY" ,
          "Pivot-taulun esikatselu" }
        };
    public static void main(String[] args) {
        
        String ftxt = " * 7";
        // This inline pattern has only the 0 and 1 branches, so any argument 2 of 1 or more
        // selects the types text.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice," + 
                      " 0# Operand count: {3}\n\tExpected count: {4}" + 
                      "|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}" + 
                      "\n}";
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: " +
                    "{2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<" +
                    "{4}+ }\n";
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: " +
                    "''{2}''\n\tExpected type: ''{3}'' at position " +
                    "{4}.\n";

        // Numeric arguments such as 0, 1 and 2 are formatted with the default locale's number
        // format, because the static MessageFormat.format uses that locale.
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
        
        String ftxt2 = " \"txt\" * 7";
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER",
                                           "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        // With {3} equal to 2 and no {5} supplied, the output ends "2+ ". Had {3} been 1, the
        // missing {5} would print as the literal text {5}.
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));
        String f2txt = "SUM({DEPARTMENT_NAME})";
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));
                

        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";

        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",f3txt2, ")"));

    }
}
