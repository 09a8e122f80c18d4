/*
 * Russian-language message bundle for formula errors: each key in contents maps to a
 * java.text.MessageFormat pattern whose {n} slots are filled by the caller's arguments, and
 * ResourceBundle picks this class for Russian locales by its _ru suffix. getContents hands that
 * array to ListResourceBundle, which serves lookups by key. The main method only prints sample
 * English patterns and two UNMATCHED_PAIR lookups to the console.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_ru extends ListResourceBundle implements ResourcesKeys
{   
  /**
   * Each row is {key, pattern}, and a doubled quote '' prints as one literal quote around the
   * keyword and the formula text. In INVALID_OPERAND, argument 2 picks a branch: 0 compares
   * counts, 1 compares one type, 2 compares two types, and 3 prints only a line break.
   */
  static final Object[][] contents = {
    {"PARSE_ERROR",
    "\nОшибка:  недопустимое ключевое слово ''{0}'' в ''{1}''\n"},
    {"INVALID_VAR",
    "\nОшибка:  недопустимая переменная ''{0}'' в ''{1}''\n\tПодробности \n{2}\n"},
    {"UNMATCHED_PAIR",
    "\nОшибка:  несоответствие ''{0}'' в ''{1}'' \n\tОжидалось ''{2}'' для соответствия ''{0}''.\n"},
    {"INVALID_OPERAND",
    "\nОшибка:  оператор ''{0}'' в ''{1}'' \n\t{2, choice, 0# количество операндов: {3}\n\tожидаемое количество: {4}\n|1# тип операнда: {3}\n\tожидаемый тип: {4}\n|2# типы операнда: {3}, {4}\n\tожидаемые типы: {5}, {6}\n|3#\n}"},   
    {"ILLEGAL_ARG",
    "\nОшибка:  функция ''{0}'' в ''{1}'' \n\tКоличество аргументов: {2} \n\tОжидаемое количество: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},
    {"INVALID_ARG",
    "\nОшибка:  функция ''{0}'' в ''{1}'' \n\tТип аргумента: ''{2}''\n\tОжидаемый тип: ''{3}'' в положении {4}.\n"},             
    {"ILLEGAL_INDEX",
    "\nОшибка:  функция ''{0}'' в ''{1}'' \n\tНедопустимый указатель: {2}\n\t     Ожидается: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"},             
        
    {"EVAL_ERROR",
    "\nОшибка:  сбой оценки ''{0}'' в ''{1}''.\n "},
              
    {"CROSSTAB_PREVIEW_SUMMARY",
    "Предварительный просмотр сводной таблицы"},
    };
 
  
  /**
   * Returns the shared static array itself, so a caller that altered it would change the messages
   * for every later lookup.
   */
  public Object[][] getContents() {
    return contents;
  }
    

  // just for debugging only
  public static void main(String[] args)
  {      
    String ftxt = " * 7";
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";
    // With argument 2 = 0 the choice takes its first branch, giving "Operand count: 1" and
    // "Expected count: 2".
    System.out.println(MessageFormat.format(p, "*", ftxt, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2))); 
    String ftxt2 = " \"txt\" * 7";
    System.out.println(MessageFormat.format(p, "*", ftxt2, Integer.valueOf(1), "TEXT", "NUMBER", "NUMBER", "NUMBER"));
    String f1txt = "LOCATE()";
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));    
    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER",  Integer.valueOf(1)));
    
    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";     
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
      
   } 
}
