/*
 * The Arabic message bundle, which ResourceBundle picks from its _ar suffix for Arabic locales. It
 * holds the same keys as the base bundle, and its placeholder numbers and choice limits match it,
 * so the same argument lists fill either one. MessageUtil reaches it only after setLocale or when
 * the default locale is Arabic.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_ar extends ListResourceBundle implements ResourcesKeys{

    /**
     * Returns the shared contents array directly for ListResourceBundle to index.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Every key here must also exist in the base bundle, which ResourceBundle falls back to for
     * keys this variant lacks. Choice limits must stay 0, 1, 2, 3 for operands and 0, 1, and above
     * 1 for counts and indexes, since callers pick the branch by number.
     */
    static final Object[][] contents =
    {{VALIDATION_ERROR, "\nالخطأ:  فشل التحقق من المعادلة: ''{0}''\n\tالبيانات: ''{1}''"}
    ,{PARSE_ERROR, "\nالخطأ:  توجد كلمة أساس غير مشروعة ''{0}'' في ''{1}''\n"}
    ,{INVALID_VAR, "\nالخطأ:  المتغير غير الصالح ''{0}'' في ''{1}''\n\tالبيانات: {2}\n"}    
    ,{UNMATCHED_PAIR, "\nالخطأ:  ''{0}'' غير متطابق في ''{1}'' \n\tالمتوقع ''{2}'' لمطابقة ''{0}''.\n"}
    ,{INVALID_OPERAND, "\nالخطأ:  العامل ''{0}'' في ''{1}'' \n\t{2, choice,"
              + " 0# Operand count: {3}\n\tExpected count: {4}\n"
              + "|1# Operand type: {3}\n\tExpected type: {4}\n"
              + "|2# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n"              
              + "|3#\n"
              + "}"
              }
    ,{ILLEGAL_ARG, "\nالخطأ:  الدالة ''{0}'' في ''{1}'' \n\tعدد الوسائط: {2} \n\tالعدد المتوقع: {3, choice,"
                  + " 0#{4}"
                  + "|1#{4} to {5}"
                  + "|1<{4}+ }\n"
              }
    ,{INVALID_ARG, "\nالخطأ:  الدالة ''{0}'' في ''{1}'' \n\tنوع الوسيطة: ''{2}''\n\tالنوع المتوقع: ''{3}'' في الموضع {4}.\n"}
    ,{ILLEGAL_INDEX, "\nالخطأ:  الدالة ''{0}'' في ''{1}'' \n\tالفهرس غير المشروع: {2}\n\t     المتوقع: {3, choice,"
                  + " 0#{4}"
                  + "|1#{4} to {5}"
                  + "|1<{4}+ }\n"
              }        
    ,{EVAL_ERROR, "\nالخطأ:  فشل تقييم ''{0}'' في ''{1}''.\n "} 
    };
    
    /**
     * A copy of the base bundle's demo. Its local patterns are English text, and only the last two
     * lines read a bundle, through MessageUtil.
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
        // Choice argument 0 selects the count branch: "Operand count: 1", "Expected count: 2".
        System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
        
        String ftxt2 = " \"txt\" * 7";
        // Argument 1 selects the two-type branch of this local pattern, so NUMBER fills {4}, {5}
        // and {6}.
        System.out.println(MessageFormat.format(p, "*", ftxt2, 1, TEXT, NUMBER, NUMBER, NUMBER));
        
        String f1txt = "LOCATE()";
        // Here {3}=2 is above 1, so the expected count prints as "2+".
        System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));
        
        String f2txt = "SUM({DEPARTMENT_NAME})";
        // This prints type TEXT against expected NUMBER at position 1.
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, TEXT, NUMBER, 1));
        
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        
        // MessageUtil loads the default-locale bundle, so this Arabic text appears only when that
        // locale is Arabic or setLocale chose it.
        System.out.println(MessageUtil.format(UNMATCHED_PAIR, CASE, f3txt, END));
        System.out.println(MessageUtil.format(UNMATCHED_PAIR, OPEN_GROUP, f3txt2, CLOSE_GROUP));
        
    }

}
