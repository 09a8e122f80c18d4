/*
 * Provides the Korean texts for formula error messages through ListResourceBundle, where contents
 * is the key-to-pattern table and getContents returns it for lookup by key. Each pattern is a
 * MessageFormat string, so callers supply positional arguments in the order the placeholders
 * number them. A demo main prints sample formatted messages.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Korean resources for formula error messages
 *
 **/
public class MessageResources_ko extends  ListResourceBundle implements ResourcesKeys {

  /**
   * INVALID_ARG places {4} before {3} in the text, yet callers still pass name, formula, found
   * type, expected type and position in that order. MessageFormat places values by their number,
   * not by their order of appearance.
   */
  static final Object[][] contents = {
    {"PARSE_ERROR",
     "\n오류: ''{1}''에서 ''{0}'' 키워드가 잘못되었습니다.\n"},

    {"INVALID_VAR",
     "\n오류: ''{1}''에서 ''{0}'' 변수가 부적합합니다.\n\t세부정보 \n{2}\n"},

    {"UNMATCHED_PAIR",
     "\n오류: ''{1}''에서 ''{0}''이(가) 일치하지 않습니다.\n" +
     "\t''{0}''과(와) 일치하려면 ''{2}''이(가) 필요합니다.\n"},

    {"INVALID_OPERAND",
     "\n오류:  ''{1}''의 ''{0}'' 연산자\n\t" +
                      "{2, choice, 0# 피연산자 수: {3}\n" + 
                                "\t예상 개수: {4}\n" + 
                          "|1# 피연산자 유형: {3}\n" +
                                "\t예상 유형: {4}\n" + 
                          "|2# 피연산자 유형: {3}, {4}\n" + 
                                "\t예상 유형: {5}, {6}\n" + 
                          "|3#\n" + 
                       "}"},


    {"ILLEGAL_ARG",
     "\n오류: ''{1}''의 ''{0}'' 함수\n" +
     "\t인수 수: {2} \n" + 
     "\t예상 인수: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},

    {"INVALID_ARG",
     "\n오류: ''{1}''의 ''{0}'' 함수 \n" +
     "\t인수 유형: ''{2}''\n" + 
     "\t예상 유형: {4} 위치의 ''{3}''\n"},

    {"ILLEGAL_INDEX", 
     "\n오류: ''{1}''의 ''{0}'' 함수\n" +
     "\t잘못된 인덱스: {2} \n" +
     "\t예상: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},

    {"EVAL_ERROR", 
     "\n오류: ''{1}''에서 ''{0}'' 평가를 실패했습니다.\n "},

    {"CROSSTAB_PREVIEW_SUMMARY",
     "피벗 테이블 미리 보기"}


  };

  /**
   * The bundle reads this table to build its lookup; the array returned is the static field
   * itself.
   */
  public Object[][] getContents() {
    return contents;
  }

  // Prints sample formatted messages
  public static void main(String[] args){
    String ftxt = " * 7";

    // This local pattern has only branches 0 and 1, unlike the bundle's INVALID_OPERAND, so
    // ChoiceFormat picks the types branch for any value of 1 or more.
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n" +
               "\t{2, choice, 0# Operand count: {3}\n" + 
                                   "\tExpected count: {4}" + 
                             "|1# Operand types: {3}, {4}\n" +
                                   "\tExpected types: {5}, {6}" +
                         "\n}";

    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
                "\tArgument count: {2} \n" +
                "\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n" +
                "\tArgument type: ''{2}''\n" + 
                "\tExpected type: ''{3}'' at position {4}.\n";

    System.out.println( MessageFormat.format( p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";
    // Argument 2 is 1, so the types branch prints 'TEXT, NUMBER' as found and 'NUMBER, NUMBER' as
    // expected.
    System.out.println(MessageFormat.format( p, "*", ftxt2, 1, "TEXT", 
                                             "NUMBER", "NUMBER", "NUMBER" ));

    String f1txt = "LOCATE()";
    System.out.println( MessageFormat.format( f1, "LOCATE", f1txt, 1, 2, 2 ));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println( MessageFormat.format( f2, "SUM", f2txt, 
                         "TEXT", "NUMBER", 1 ));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2 = "3 * (5-1";
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));

  }


}
