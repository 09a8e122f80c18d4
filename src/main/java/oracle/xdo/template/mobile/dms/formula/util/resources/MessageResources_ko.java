/*
 * Korean resource bundle that maps nine formula error keys to java.text.MessageFormat patterns,
 * whose {n} slots take the operator or function name, the formula text, and counts or types.
 * ListResourceBundle reads the array from getContents to answer key lookups. main only prints
 * sample English messages and two MessageUtil.format results for manual checking.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_ko extends ListResourceBundle
   implements ResourcesKeys {

      /**
       * Hands back the shared static array itself rather than a copy, so callers must not modify
       * it.
       */
      public Object[][] getContents() {
           return contents;
      }

      /**
       * Each row is a {key, pattern} pair, and a doubled apostrophe prints one literal quote. A
       * choice branch that holds {n} is formatted again with the same arguments, so ILLEGAL_ARG
       * with {3}=2 and {4}=2 shows 2+.
       */
      static final Object[][] contents = {
          {"VALIDATION_ERROR", "\n오류: 공식 검증 실패: ''{0}''\n\t세부정보: ''{1}''"},
          {"PARSE_ERROR", "\n오류: ''{1}''에서 ''{0}'' 키워드가 잘못되었습니다.\n"},
          {"INVALID_VAR", "\n오류: ''{1}''에 부적합한 변수 ''{0}''이(가) 있습니다.\n\t세부정보: {2}"},
          {"UNMATCHED_PAIR", "\n오류: ''{1}''에서 ''{0}''이(가) 일치하지 않습니다.\n\t''{0}''과(와) 일치하려면 ''{2}''이(가) 필요합니다.\n"},
          {"INVALID_OPERAND","\n오류:  ''{1}''의 ''{0}'' 연산자\n\t{2, choice, 0# 피연산자 수: {3}\n\t예상 개수: {4}\n|1# 피연산자 유형: {3}\n\t예상 유형: {4}\n|2# 피연산자 유형: {3}, {4}\n\t예상 유형: {5}, {6}\n|3#\n}"},
          {"ILLEGAL_ARG","\n오류: ''{1}''의 ''{0}'' 함수\n\t인수 수: {2} \n\t예상 인수: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},
          {"INVALID_ARG","\n오류: ''{1}''의 ''{0}'' 함수 \n\t인수 유형: ''{2}''\n\t예상 유형: {4} 위치의 ''{3}''\n"},
          {"ILLEGAL_INDEX","\n오류: ''{1}''의 ''{0}'' 함수\n\t잘못된 인덱스: {2} \n\t예상: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},
          {"EVAL_ERROR", "\n오류: ''{1}''에서 ''{0}'' 평가를 실패했습니다.\n "}
      };

      public static void main(String[] args) {
        String ftxt = " * 7";
        // This pattern chooses on {2}: 0 picks the count lines and 1 the type lines, so the call
        // with 0, 1, 2 prints count 1 against expected 2.
        String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";
        String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";
        String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

        System.out.println(java.text.MessageFormat.format(p, "*", ftxt,0,1,2));
        String ftxt2 = " \"txt\" * 7";

        System.out.println(java.text.MessageFormat.format(p, "*", ftxt2,1,"TEXT","NUMBER","NUMBER","NUMBER"));

        String f1txt = "LOCATE()";
        System.out.println(java.text.MessageFormat.format(f1, "LOCATE", f1txt,1,2,2));

        String f2txt = "SUM({DEPARTMENT_NAME})";
        System.out.println(java.text.MessageFormat.format(f2, "SUM", f2txt,"TEXT","NUMBER",1));

        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        System.out.println(MessageUtil.format("UNMATCHED_PAIR","CASE", f3txt,"END"));
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
      }
}
