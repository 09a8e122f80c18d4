/*
 * Supplies Turkish error message patterns as a ListResourceBundle, mapping each key to a
 * MessageFormat pattern whose placeholders are filled by index. Doubled single quotes print
 * quotes, and choice subformats select text from a numeric argument. The main method formats
 * sample patterns for a visual check.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_tr
  extends ListResourceBundle
  implements ResourcesKeys
{
    public MessageResources_tr()
    {
    }

    public Object[][] getContents()
    {
         // ListResourceBundle builds its key lookup from this array, so each row must hold a
         // non-null key followed by its pattern.
         return contents;
    }

    /**
     * Several patterns put the formula text {1} before the item {0} to fit Turkish word order.
     * Indices, not positions, bind the values, so callers still pass the item first and the
     * formula text second. Ranges for choice 1 render as "{4} - {5}".
     */
    static final Object[][] contents = {
      {"VALIDATION_ERROR", 
       "\nHata:  Formül doğrulanamadı: ''{0}''\n\tDetaylar: ''{1}''"},
      {"PARSE_ERROR", 
       "\nHata: ''{1}'' içinde geçersiz anahtar sözcük: {0}\n"}, 
      {"INVALID_VAR", 
       "\nHata:  ''{1}'' içinde geçersiz ''{0}'' değişkeni\n\tDetaylar: {2}"}, 
      {"UNMATCHED_PAIR", 
       "\nHata: ''{1}'' içinde eşleşmeyen ''{0}'' \n\t''{2}'' ile ''{0}'' öğesinin eşleşmesi bekleniyordu.\n"},
      {"INVALID_OPERAND",
        "\nHata: ''{1}'' içinde ''{0}'' işleci\n" +
       "\t{2, choice, 0# İşlenen sayısı: {3}\n" +
       "\tBeklenen sayı: {4}\n" +
       "|1# İşlenen türü: {3}\n" +
       "\tBeklenen tür: {4}\n" +
       "|2# İşlenen türleri: {3}, {4}\n" +
       "\tBeklenen türler: {5}, {6}\n" +
       "|3#\n" +
       "}"}, 
      {"ILLEGAL_ARG", 
       "\nHata: ''{1}'' içinde ''{0}'' fonksiyonu\n" +
       "\tBağımsız değişken sayısı: {2} \n" +
       "\tBeklenen sayı: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"},
      {"INVALID_ARG", 
       "\nHata: ''{1}'' içinde ''{0}'' fonksiyonu\n" +
       "\tBağımsız değişken türü: ''{2}''\n" +
       "\tBeklenen tür: ''{3}'', {4} konumunda.\n"}, 
      {"ILLEGAL_INDEX", 
       "\nHata: ''{1}'' içinde ''{0}'' fonksiyonu\n" +
       "\tGeçersiz dizin: {2} \n" +
       "\tBeklenen: {3, choice, 0#{4}|1#{4} - {5}|1<{4}+ }\n"}, 
      {"EVAL_ERROR", 
       "\nHata: ''{1}'' içinde ''{0}'' değerlendirilemedi.\n "}
      
    };
        
    
    /**
     * For testing only.
     * @param args  arguments
     */
    public static void main(String[] args)
    {
      String ftxt = " * 7";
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
      // Argument 2 is 0, so the count branch prints operand count 1 and expected count 2.
      System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));
      
      ftxt = " \"txt\" * 7";
      System.out.println(MessageFormat.format(p, "*", ftxt, 1, "TEXT","NUMBER", "NUMBER", "NUMBER"));
      
      ftxt = "LOCATE()";
      // Argument 3 is 2, above 1, so the expected count prints as "{4}+", that is "2+".
      System.out.println(MessageFormat.format(f1, "LOCATE", ftxt, 1, 2, 2));
      
      ftxt = "SUM({DEPARTMENT_NAME})";
      System.out.println(MessageFormat.format(f2, "SUM", ftxt, "TEXT", "NUMBER", 1));
      
      ftxt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
      String condTxt = "3 * (5-1";
      // MessageUtil.format is called by key here, first for a CASE missing its END.
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", ftxt, "END"));
      System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", condTxt, ")"));
      

    }  

}
