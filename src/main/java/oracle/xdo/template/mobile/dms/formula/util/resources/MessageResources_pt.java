/*
 * Portuguese resource bundle that supplies nine formula error patterns to ListResourceBundle, each
 * filled later by java.text.MessageFormat with the token or function name, the formula text, and
 * counts, types or positions. main is a console check that formats English sample patterns and two
 * UNMATCHED_PAIR messages through MessageUtil.format.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_pt extends ListResourceBundle
   implements ResourcesKeys {

      public Object[][] getContents() {
           return contents;
      }

      static final Object[][] contents = {
          {"VALIDATION_ERROR", "\nErro: Falha ao validar a fórmula: ''{0}''\n\tDetalhes: ''{1}''"},
          {"PARSE_ERROR", "\nErro: Palavra-chave ilegal ''{0}'' em ''{1}''\n"},
          {"INVALID_VAR", "\nErro: Variável inválida ''{0}'' em ''{1}''\n\tDetalhes: {2}"},
          {"UNMATCHED_PAIR","\nErro: ''{0}'' sem correspondência em ''{1}'' \n\tEra esperado que ''{2}'' correspondesse a ''{0}''.\n"},
          {"INVALID_OPERAND","\nErro: Operador ''{0}'' em ''{1}'' \n\t{2, choice, 0# Contagem do operando: {3}\n\tContagem esperada: {4}\n|1# Tipo de operando: {3}\n\tTipo esperado: {4}\n|2# Tipos de operandos: {3}, {4}\n\tTipos esperados: {5}, {6}\n|3#\n}"},
          {"ILLEGAL_ARG","\nErro: Função ''{0}'' em ''{1}'' \n\tContagem de argumentos: {2} \n\tContagem esperada: {3, choice, 0#{4}|1#{4} a {5}|1<{4}+ }\n"},
          {"INVALID_ARG","\nErro: Função ''{0}'' em ''{1}'' \n\tTipo de argumento: ''{2}''\n\tTipo esperado: ''{3}'' na posição {4}.\n"},
          {"ILLEGAL_INDEX","\nErro: Função ''{0}'' em ''{1}'' \n\tÍndice ilegal: {2}\n\t     Esperado: {3, choice, 0#{4}|1#{4} a {5}|1<{4}+ }\n"},
          {"EVAL_ERROR","\nErro: Falha na avaliação de ''{0}'' em ''{1}''.\n "}
      };

      public static void main(String[] args) {
        String ftxt = " * 7";
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

        System.out.println(java.text.MessageFormat.format(p, "*", ftxt,0,1,2));
        String ftxt2 = " \"txt\" * 7";

        System.out.println(java.text.MessageFormat.format(p, "*", ftxt2,1,"TEXT","NUMBER","NUMBER","NUMBER"));

        String f1txt = "LOCATE()";
        // {3}=2 is above 1, so the last choice branch prints {4}+ as 2+ and {5} is never read.
        System.out.println(java.text.MessageFormat.format(f1, "LOCATE", f1txt,1,2,2));

        String f2txt = "SUM({DEPARTMENT_NAME})";
        System.out.println(java.text.MessageFormat.format(f2, "SUM", f2txt,"TEXT","NUMBER",1));

        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        // This sample leaves a parenthesis unclosed, and the call passes ( as {0} and ) as the
        // expected {2}.
        String f3txt2 = "3 * (5-1";
        System.out.println(MessageUtil.format("UNMATCHED_PAIR","CASE", f3txt,"END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
      }
}
