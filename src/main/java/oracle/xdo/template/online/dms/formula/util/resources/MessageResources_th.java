/*
 * Supplies Thai MessageFormat patterns for formula errors as a ListResourceBundle, where each key
 * maps to a pattern whose numbered placeholders the caller fills with a name, the formula text and
 * details. The _th suffix lets ResourceBundle lookup by locale resolve this class for Thai. The
 * main method is a standalone check: it formats English copies of three patterns with
 * MessageFormat and two UNMATCHED_PAIR messages through MessageUtil, printing each line to
 * standard output.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Lookups go by key, so each key in contents must be spelled exactly as in the other locale
 * bundles.
 */
public class MessageResources_th extends ListResourceBundle implements ResourcesKeys {
  /**
   * Hands back the same static array on every call; ListResourceBundle reads it to build its key
   * table.
   */
  public Object[][] getContents() { return contents; }
  
  /**
   * Rows are {key, pattern} pairs. In MessageFormat a doubled apostrophe prints one, so ''{0}''
   * shows the value in quotes; a single apostrophe would turn the placeholder into literal text.
   * Choice subformats pick a branch from a numeric argument. In ILLEGAL_ARG with {3}=1, {4}=2 and
   * {5}=3 the text is 2 to 3; {3}=0 gives just 2, and {3}=5 matches 1< and gives 2+.
   * INVALID_OPERAND shows counts for {2}=0, one type pair for 1 and two pairs for 2; 3 or more
   * gives a bare newline.
   */
  static final Object[][] contents = { 
                                       { "PARSE_ERROR",
                                         "\n" + "ข้อ" + "ผิด" +
                                         "พลาด: คำหลัก ''{0}'' ใน ''{1}'' " +
                                         "ไม่ถูกต้อง\n"
                                       },
                                       { "INVALID_VAR",
                                         "\n" + "ข้อ" + "ผิด" + "พลาด: " +
                                         "ตัวแปร ''{0}'' ใน ''{1}'' " +
                                         "ไม่ถูก" + "ต้อง\n\t" + "รายละเอียด " +
                                         "\n" + "{2}" + '\n'
                                       },
                                       {"UNMATCHED_PAIR",
                                         "\n" + "ข้อ" + "ผิด" + "พลาด: ''{0}'' " +
                                         "ไม่ถูก" + "ต้อง" +
                                         "ใน ''{1}'' \n\t" + "ต้อง" +
                                         "การให้ ''{2}'' ตรง" +
                                         "กับ ''{0}''\n"
                                      },
                                      {"INVALID_OPERAND",
                                        "\n" + "ข้อ" + "ผิด" + "พลาด: " +
                                        "โอเปอ" +
                                        "เรเตอร์ ''{0}'' " +
                                        "ใน ''{1}'' \n\t{2, choice, 0# " +
                                        "Operand count: {3}\n" + "\t" +
                                        "Expected count: {4}\n" + '|' + "1# " +
                                        "Operand type: {3}\n" + "\t" +
                                        "Expected type: {4}\n" + '|' + "2# " +
                                        "Operand types: {3}, {4}\n" + "\t" +
                                        "Expected types: {5}, {6}\n" + '|' +
                                        "3#\n}"
                                      },
                                      { "ILLEGAL_ARG",
                                        "\n" + "ข้อ" + "ผิด" +
                                        "พลาด: " +
                                        "ฟังก์ชั" + "น ''{0}'' ใน ''{1}'' " +
                                        "\n" + "\t" +
                                        "จำนวน" + "อาร์กิวเมนต์: {2} \n" +
                                        "\t" + "จำ" + "นวน" + "ที่ต้อง" +
                                        "การ: {3, choice, 0#{4}|1#{4} " + "to " +
                                        "{5}|1<{4}+ }" + '\n'
                                      },
                                      { "INVALID_ARG",
                                        "\n" + "ข้อ" + "ผิด" + "พลาด: " +
                                        "ฟังก์ชั" +
                                        "น ''{0}'' ใน ''{1}'' " + '\n' +
                                        "\t" + "ประ" + "เภท" + "อาร์กิว" + "เมนต์: " +
                                        "''{2}''" + "\n" + "\t" +
                                        "ประ" + "เภท" + "ที่" + "ต้อง" +
                                        "การ: " + "''{3}'' ที" + "่ต" + "ำแหน่ง " +
                                        "{4}" + '\n'
                                      },
                                      { "ILLEGAL_INDEX",
                                        "\n" + "ข้อ" + "ผิด" + "พลาด: " + "ฟัง" +
                                        "ก์ชัน " + "''{0}'' " + "ใ" +
                                        "น ''{1}'' \n" + "\t" + "ดัชนี" +
                                        "ไม่" + "ถูกต้อง: " +
                                        "{2}" + "\n" + "\t " +
                                        "    " + "ต้อง" + "การ: {3, choice, 0#{4}|1#{4} to " +
                                        "{5}|1<{4}+ }" + '\n'
                                      },
                                      { "EVAL_ERROR",
                                        "\n" + "ข้อ" +
                                        "ผิด" + "พลาด: " + "การประมวล" +
                                        "ผล ''{0}'' ใน ''{1}'' " + "ล้ม" + "" + "เหลว" +
                                        "\n "
                                      },
                                      { "CROSSTAB_PREVIEW_SUMMARY",
                                        "แสดงตัวอย่าง" + "ตาราง" + "เปลี่ยน" +
                                        "จุด" + "อ้างอิง"
                                      }
                                    };


  /**
   * The first four calls format local English patterns directly; the last two pass a bundle key to
   * MessageUtil.
   */
  public static void main(String[] args)
  {
    String ftxt=" * 7";
    // This pattern has only branches 0 and 1, so any {2} of 1 or more selects the types branch.
    String p="\n" + "Error:  " +
             "Operator ''{0}'' " +
             "in ''{1}'' \n" + "\t" +
             "{2, choice, 0# " +
               "Operand count: {3}\n" + "\t" +
               "Expected count: {4}" + '|' + "1# " +
               "Operand types: {3}, {4}\n" + "\t" +
               "Expected types: {5}, {6}" + '\n' + '}';

    String f1="\n" + "Error:  " +
              "Function ''{0}'' in ''{1}'' " +
              "\n" + "\t" + "Argument count: " +
              "{2} " + '\n' + "\t" +
              "Expected count: " +
              "{3, choice, 0#{4}|1#{4} to " +
              "{5}|1<{4}+ }" + '\n';

    String f2="\n" + "Error:  " +
              "Function ''{0}'' " + "in ''{1}'' " +
              "\n" + "\t" + "Argument type: ''{2}''" +
              "\n" + "\t" + "Expected type: " +
              "''{3}'' at position " +
              "{4}." + '\n';

    // Argument 2 is 0, so branch 0 prints Operand count: 1 and Expected count: 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

     String ftxt2=" \"txt\" * 7";
     // Argument 2 is 1, giving Operand types: TEXT, NUMBER and Expected types: NUMBER, NUMBER.
     System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt="LOCATE()";
    // {3} is 2, which matches 1< in the choice, so the expected count prints as 2+; no {5} is
    // passed, and this branch does not need one.
    System.out.println(MessageFormat.format(f1,"LOCATE", f1txt, 1, 2, 2));

    String f2txt="SUM({DEPARTMENT_NAME})";
    // Prints Argument type: 'TEXT' and Expected type: 'NUMBER' at position 1.
    System.out.println(MessageFormat.format(f2,"SUM", f2txt, "TEXT", "NUMBER", 1));
    
    String f3txt="CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    String f3txt2="3 * (5-1";
    // The three arguments fill {0}, {1} and {2} of UNMATCHED_PAIR: the unclosed token, the formula
    // text and the token expected to close it.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,"END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,")"));
  }
}
