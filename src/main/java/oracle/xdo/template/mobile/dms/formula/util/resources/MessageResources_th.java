/*
 * Supplies Thai error message patterns as a ListResourceBundle keyed by name, each value a
 * MessageFormat pattern filled with positional arguments at format time. Doubled single quotes
 * yield literal quotes, and choice subformats switch wording on a number. The main method prints
 * sample formatted messages.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_th
  extends ListResourceBundle
  implements ResourcesKeys
{
    public MessageResources_th()
    {
    }

    public Object[][] getContents()
    {
         return contents;
    }

    /**
     * INVALID_OPERAND chooses by argument 2. A value of 0 reports counts, 1 reports one operand
     * type, and 2 reports two types with expected types in {5} and {6}. A value of 3 or more
     * prints only a newline after the tab, and a value below 0 falls back to the first branch, as
     * ChoiceFormat does.
     */
    static final Object[][] contents = {
      {"VALIDATION_ERROR", 
       "\nข้อผิดพลาด: ไม่สามารถตรวจสอบสูตร: ''{0}''\n\tรายละเอียด: ''{1}''"},
      {"PARSE_ERROR", 
       "\nข้อผิดพลาด: คำหลัก ''{0}'' ใน ''{1}'' ไม่ถูกต้อง\n"}, 
      {"INVALID_VAR", 
       "\nข้อผิดพลาด: ตัวแปร ''{0}'' ใน ''{1}'' ไม่ถูกต้อง\n\tรายละเอียด: {2}"}, 
      {"UNMATCHED_PAIR", 
       "\nข้อผิดพลาด: ''{0}'' ไม่ถูกต้องใน ''{1}'' \n\tต้องการให้ ''{2}'' ตรงกับ ''{0}''\n"},
      {"INVALID_OPERAND",
        "\nข้อผิดพลาด: โอเปอเรเตอร์ ''{0}'' ใน ''{1}'' \n" +
        "\t{2, choice, 0# Operand count: {3}\n" +
        "\tExpected count: {4}\n" +
        "|1# Operand type: {3}\n" +
        "\tExpected type: {4}\n" +
        "|2# Operand types: {3}, {4}\n" +
        "\tExpected types: {5}, {6}\n" +
        "|3#\n" +
        "}"},
      {"ILLEGAL_ARG", 
       "\nข้อผิดพลาด: ฟังก์ชัน ''{0}'' ใน ''{1}'' \n" +
       "\tจำนวนอาร์กิวเมนต์: {2} \n" +
       "\tจำนวนที่ต้องการ: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"}, 
      {"INVALID_ARG",
       "\nข้อผิดพลาด: ฟังก์ชัน ''{0}'' ใน ''{1}'' \n" +
       "\tประเภทอาร์กิวเมนต์: ''{2}''\n" +
       "\tประเภทที่ต้องการ: ''{3}'' ที่ตำแหน่ง {4}\n"}, 
      {"ILLEGAL_INDEX", 
       "\nข้อผิดพลาด: ฟังก์ชัน ''{0}'' ใน ''{1}'' \n" +
       "\tดัชนีไม่ถูกต้อง: {2}\n" +
       "\t     ต้องการ: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n"}, 
      {"EVAL_ERROR", 
       "\nข้อผิดพลาด: การประมวลผล ''{0}'' ใน ''{1}'' ล้มเหลว\n "}   
    };
        
    
    /**
     * For testing only.
     * @param args  arguments
     */
    public static void main(String[] args)
    {
      String ftxt = " * 7";
      // Unlike the bundle's INVALID_OPERAND, this local pattern's branch 1 shows two operand types
      // and two expected types.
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
      System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
      
      ftxt = " \"txt\" * 7";
      // Argument 2 is 1, selecting the two-type branch: operand types TEXT, NUMBER and expected
      // types NUMBER, NUMBER.
      System.out.println(MessageFormat.format(p, "*", ftxt, 1, "TEXT","NUMBER", "NUMBER", "NUMBER"));
      
      ftxt = "LOCATE()";
      // Argument count 1 with argument 3 equal to 2 prints the expected count as "2+".
      System.out.println(MessageFormat.format(f1, "LOCATE", ftxt, 1, 2, 2));
      
      ftxt = "SUM({DEPARTMENT_NAME})";
      // Prints argument type TEXT against expected type NUMBER at position 1.
      System.out.println(MessageFormat.format(f2, "SUM", ftxt, "TEXT", "NUMBER", 1));
      
      ftxt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
      String condTxt = "3 * (5-1";
      // Passes the key plus arguments to MessageUtil.format, here the unmatched "(" in "3 * (5-1"
      // with ")" expected.
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", ftxt, "END"));
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", condTxt, ")"));
      

    }  

}
