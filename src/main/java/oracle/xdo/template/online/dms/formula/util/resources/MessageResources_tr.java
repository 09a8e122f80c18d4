/*
 * Supplies Turkish MessageFormat patterns for formula errors as a ListResourceBundle that
 * ResourceBundle lookup can resolve through the _tr suffix. Callers pass an operator or function
 * name as {0}, the formula text as {1}, and details in the higher indexes. The main method prints
 * sample messages: three from English patterns formatted directly with MessageFormat, and two
 * UNMATCHED_PAIR messages requested by key from MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

/**
 * Keys must match the other locale bundles exactly; only the patterns differ per language.
 */
public class MessageResources_tr extends ListResourceBundle implements ResourcesKeys {
  /**
   * Returns the static contents array itself, so every call sees the same rows.
   */
  public Object[][] getContents() { return contents; }
  
  /**
   * Many literals are split mid-token, and only the joined text reaches MessageFormat. For
   * example, "içinde '" + "'{0}''" becomes ''{0}'' (the value in quotes), and "{4" + "}" becomes
   * {4}, so any edit must keep the joined pattern valid. Turkish word order puts {1} before {0};
   * the index, not the position, picks the argument. The range separator is " - ": ILLEGAL_ARG
   * with {3}=1, {4}=1 and {5}=4 reads 1 - 4.
   */
  static final Object[][] contents = { 
                                       { "PARSE_ERROR",
                                         "\n" + "Hata" +
                                         ": ''{1}'' içinde " + "geçe" +
                                         "rsiz anahtar sözc" +
                                         "ük: {0}" + '\n'
                                       },
                                       { "INVALID_VAR",
                                         "\n" + "Hata" +
                                         ": " + "''{1}'' içinde " +
                                         "geçersiz de" + "ğişken: ''{0}''" +
                                         "\n" + "\t" + "Detaylar " +
                                         '\n' + "{2}" + '\n'
                                       },
                                       {"UNMATCHED_PAIR",
                                         "\n" + "Hata" +
                                         ": ''{1}'' " + "içinde " +
                                         "eşleşmeyen ''{0}'' " + "" +
                                         '\n' + "\t''{2}'' ile " +
                                         "''{0}''" + " ö" +
                                         "ğesinin" + " eşleşmesi bekleniyordu." +
                                         '\n'
                                      },
                                      {"INVALID_OPERAND",
                                        "\n" + "Hata" +
                                        ": ''{1}'' içinde '" +
                                        "'{0}''" + " işleci" + '\n' +
                                        "\t" + "{2, choice, 0# İşle" +
                                        "nen sayısı: " + "{3}" +
                                        '\n' + "\t" + "Beklen" +
                                        "en sayı: {4}" + '\n' +
                                        '|' + "1# İşlenen türü: " +
                                        "{3}" + '\n' + "\t" +
                                        "Beklenen " + "tür: {4}" +
                                        '\n' + '|' + "2# İşlenen " +
                                        "türleri: " + "{3}, {4" +
                                        "}" + '\n' + "\t" +
                                        "Beklenen " + "türler: " + "{5}, {6}" +
                                        '\n' + '|' + "3#\n}"
                                      },
                                      { "ILLEGAL_ARG",
                                        "\n" +
                                        "Hata" + ":" + " ''{1}'' " +
                                        "içinde '" +
                                        "'{0}'' " + "fonksiyonu" +
                                        '\n' + "\t" + "Bağım" +
                                        "sız değişken sayıs" +
                                        "ı: {2} " + '\n' +
                                        "\t" + "Beklenen " + "sayı" +
                                        ": {3, choice, 0#{4}|1#{4} - {5" +
                                        "}|1<{4}+ }" + '\n'
                                      },
                                      { "INVALID_ARG",
                                        "\n" +
                                        "Hata" + ": ''{1}'' içinde " +
                                        "'" + "'{0}''" +
                                        " fon" + "ksi" +
                                        "yonu" + '\n' +
                                        "\t" + "Bağımsız " + "değişken türü: " +
                                        "''{2}''" + '\n' +
                                        "\t" + "Beklenen tür: " +
                                        "''{3}'', {4" + "} " + "konumunda." +
                                        '\n'
                                      },
                                      { "ILLEGAL_INDEX",
                                        '\n' + "Hata: " +
                                        "''{1}'' içinde " + "'" +
                                        "'{0}''" + " fonksiy" +
                                        "onu" + '\n' + "\t" +
                                        "Geçersiz dizi" + "n: {2} " + '\n' +
                                        "\t" +
                                        "Beklenen: {3, cho" +
                                        "ice, 0#{4}|1#{4} - {" +
                                        "5}|1<{4}+ }" + '\n'
                                      },
                                      { "EVAL_ERROR",
                                        "\n" +
                                        "Hata: " + "''{1}'' içinde '" +
                                        "'{0}'' " + "değerlendirilemed" +
                                        "i." + '\n' + ' '
                                      },
                                      {"CROSSTAB_PREVIEW_SUMMARY",
                                      "Özet Tablo Önizleme"}
                                    };


  /**
   * Runs on its own as a formatting check and prints each result on standard output.
   */
  public static void main(String[] args)
  {
    // Formula fragment passed as {1}, the text in which the operator is reported.
    String ftxt=" * 7";
    // English operator pattern with two choice branches, for counts (0) and types (1 and above).
    String p="\n" + "Error" + ":  " +
             "Operator ''{0}'' " +
             "in ''{1}'' " + '\n' +
             "\t" + "{2, choice, 0# Opera" +
             "nd count" + ": {3}" + '\n' +
             "\t" + "Expected cou" +
             "nt: {4}" + '|' + "1# Oper" +
             "and typ" + "es: {3}, {4}" + '\n' + "\t" +
             "Expected t" + "ypes: {5}, {6}" + '\n' + '}';

    // When a choice branch contains {4} or {5}, MessageFormat formats that branch again with the
    // same arguments, so nested placeholders resolve.
    String f1="\n" + "Error" + ":  " +
              "Function ''{0}'' " +
              "in ''{" + "1}'' " + '\n' +
              "\t" + "Argument co" + "unt: {" +
              "2} " + '\n' + "\t" +
              "Expected count: {3," + " choice, 0#{4}|1#{4} to {5}|" +
              "1<{4}+ }" +
              '\n';

    // {4} is the argument position, formatted as a number when an Integer is passed.
    String f2="\n" + "Error" + ":  " +
              "Function ''{0}'' " +
              "in ''{" + "1}'' " + '\n' +
              "\t" + "Argum" +
              "ent type: " + "''{2}''" +
              '\n' + "\t" + "Expected type: '" +
              "'{3}'' at position {4" + "}." +
              '\n';

    // Arguments 3 and 4 (1 and 2) become the operand and expected counts, because argument 2 is 0.
    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

     String ftxt2=" \"txt\" * 7";
     // Argument 2 is 1, so the types branch uses {3} to {6}: TEXT, NUMBER, NUMBER, NUMBER.
     System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt="LOCATE()";
    // {3}=2 falls past the 1 limit, so the expected count prints as 2+ instead of a range.
    System.out.println(MessageFormat.format(f1,"LOCATE", f1txt, 1, 2, 2));

    String f2txt="SUM({DEPARTMENT_NAME})";
    // Yields Argument type: 'TEXT', Expected type: 'NUMBER' at position 1.
    System.out.println(MessageFormat.format(f2,"SUM", f2txt, "TEXT", "NUMBER", 1));
    
    // A CASE expression with no closing END, used as the formula text for the unmatched-pair
    // sample.
    String f3txt="CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
    // An opening parenthesis with no closing one.
    String f3txt2="3 * (5-1";
    // Reports CASE as unmatched in f3txt, with END as the expected partner.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt,"END"));
    // Reports ( as unmatched in 3 * (5-1, expecting ) to pair with it.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2,")"));
  }
}
