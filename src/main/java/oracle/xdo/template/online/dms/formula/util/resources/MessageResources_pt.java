/*
 * Provides the Portuguese patterns for the formula error messages as a ListResourceBundle, which
 * reads them through getContents from one static table. Callers look up a pattern by key and fill
 * its numbered slots, in the way MessageFormat does, with values such as the operator or function
 * name and the formula text. Choice slots switch wording on a numeric argument. The main method is
 * a manual print check of English samples and of MessageUtil.format.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_pt extends ListResourceBundle implements ResourcesKeys{

  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Doubled apostrophes print as one apostrophe around each value; a single one would open a
   * quoted literal in MessageFormat and leave the following placeholders unfilled. In
   * INVALID_OPERAND, argument 2 picks counts for 0, one type for 1, two types for 2, and only a
   * line break for 3 or more.
   */
  static final Object[][] contents =
  {
    {"PARSE_ERROR",
      "\nErro: Palavra-chave ilegal ''{0}'' em ''{1}''\n"},

    {"INVALID_VAR",
      "\nError: Variável inválida ''{0}'' em ''{1}''\n\tDetalhes \n{2}\n"},

    {"UNMATCHED_PAIR",
      "\nErro: ''{0}'' sem correspondência em ''{1}'' \n\tEra esperado que ''{2}'' correspondesse a ''{0}''.\n"},

    {"INVALID_OPERAND",
      "\nErro: Operador ''{0}'' em ''{1}'' " +
      "\n\t{2, choice, " +
      "0# Contagem do operando: {3}" +
      "\n\tContagem esperada: {4}" +
      "\n|1# Tipo de operando: {3}" +
      "\n\tTipo esperado: {4}" +
      "\n|2# Tipos de operandos: {3}, {4}" +
      "\n\tTipos esperados: {5}, {6}" +
      "\n|3#\n}"},

    {"ILLEGAL_ARG",
      "\nErro: Função ''{0}'' em ''{1}'' \n\tContagem de argumentos: {2} \n\tContagem esperada: {3, choice, 0#{4}|1#{4} a {5}|1<{4}+ }\n"},

    {"INVALID_ARG",
      "\nErro: Função ''{0}'' em ''{1}'' \n\tTipo de argumento: ''{2}''\n\tTipo esperado: ''{3}'' na posição {4}.\n"},

    {"ILLEGAL_INDEX",
      "\nErro: Função ''{0}'' em ''{1}'' \n\tÍndice ilegal: {2}\n\t     Esperado: {3, choice, 0#{4}|1#{4} a {5}|1<{4}+ }\n"},

    {"EVAL_ERROR",
        "\nErro: Falha na avaliação de ''{0}'' em ''{1}''.\n "
    },

    {"CROSSTAB_PREVIEW_SUMMARY", "Pré-visualização da Tabela Dinâmica"}
  };
  
  public static void main(String[] args) {
    // test
    String p, f1, f2;
    String ftxt, f1txt, f2txt, f3txt, f3txt2, ftxt2;
    ftxt = " * 7";
    p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
    f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
    // This runs the count branch: with 0 as argument 2, the output shows 1 operand counted against
    // 2 expected.
    System.out.println(MessageFormat.format(p, "*", ftxt, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2)));
    ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format(p, "*", ftxt2, Integer.valueOf(1), "TEXT", "NUMBER", "NUMBER", "NUMBER"));
    f1txt = "LOCATE()";
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));
    f2txt = "SUM({DEPARTMENT_NAME})";
    // The f2 pattern has no choice slot, so the values go straight in: TEXT as the argument type,
    // NUMBER as the expected type, and 1 as the position.
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", Integer.valueOf(1)));
    
    f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    f3txt2 = "3 * (5-1";
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    // The formula with the unclosed parenthesis fills slot 1, with ( in slot 0 and ) in slot 2.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  
  }
}
