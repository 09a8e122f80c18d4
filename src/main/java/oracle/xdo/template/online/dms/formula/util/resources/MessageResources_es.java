/*
 * Spanish text for the formula error messages, served by ListResourceBundle from the key/pattern
 * table that getContents returns. Each pattern is meant for MessageFormat, which substitutes the
 * numbered arguments and resolves the nested choice formats. The main method prints test output
 * from inline English patterns and from two UNMATCHED_PAIR lookups through MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_es extends ListResourceBundle implements ResourcesKeys {

    public Object[][] getContents() {
        return contents;
    }

    /**
     * Unlike the bundles that use double quotes, these patterns write ''{0}'', so MessageFormat
     * prints one single quote on each side. A lone single quote would instead start a quoted
     * section and stop {0} from being replaced.
     */
    static final Object[][] contents =
        { 
          { "PARSE_ERROR", 
            "\nError: Palabra clave no válida ''{0}'' en ''{1}''\n" },
          { "INVALID_VAR" , 
            "\nError: Variable no válida ''{0}'' en ''{1}''\n" + 
            "\tDetalles \n{2}\n" },
          { "UNMATCHED_PAIR" , 
            "\nError:  ''{0}'' no coincidente en ''{1}'' \n" +
            "\tSe esperaba que ''{2}'' coincidiera con ''{0}''.\n" },
          { "INVALID_OPERAND", 
            "\nError:  Operador ''{0}'' en ''{1}'' \n\t{2, choice," + 
            " 0# Recuento de operandos: {3}\n\tRecuento esperado: {4}\n" + 
            "|1# Tipo de operando: {3}\n\tTipo esperado: {4}\n" +
            "|2# Tipos de operandos: {3}, {4}\n\tTipos esperados: {5}, {6}\n" + 
            "|3#\n}" },
          { "ILLEGAL_ARG", 
            "\nError:  Función ''{0}'' en ''{1}'' \n\tRecuento de argumentos: " +
            "{2} \n\tRecuento esperado: {3, choice, 0#{4}|1#{4} a {5}|1<" +
            "{4}+ }\n" 
          },
          { "INVALID_ARG", 
            "\nError:  Función ''{0}'' en ''{1}'' \n\tTipo de argumento: " +
            "{2} \n\tTipo esperado: ''{3}'' en la posición "+
            "{4}.\n" },
          { "ILLEGAL_INDEX", 
          "\nError:  Función ''{0}'' en ''{1}'' \n\tÍndice no válido: {2}" +
          "\n\t     Recuento esperado: {3, choice, 0#{4}|1#{4} a {5}|1<{4}+ }\n" 
          },
          { "EVAL_ERROR",
            "\nError:  Fallo de evaluación de ''{0}'' en ''{1}''.\n " },
        { "CROSSTAB_PREVIEW_SUMMARY" ,
          "Vista Previa de tabla dinámica" }
        };
    public static void main(String[] args) {
        
        String ftxt = " * 7";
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

        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
        
        String ftxt2 = " \"txt\" * 7";
        // Argument 2 is 1, which selects the types branch, so the output shows "Operand types:
        // TEXT, NUMBER" and "Expected types: NUMBER, NUMBER".
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER",
                                           "NUMBER", "NUMBER"));

        String f1txt = "LOCATE()";
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));
        String f2txt = "SUM({DEPARTMENT_NAME})";
        // The doubled quotes in f2 make the output read 'TEXT' and 'NUMBER', and it ends with "at
        // position 1.".
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));
                

        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";

        // Both calls pass the opening token, the formula text and the closing token as arguments
        // 0, 1 and 2 for UNMATCHED_PAIR. The second formula lacks its closing parenthesis.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(",f3txt2, ")"));

    }
}
