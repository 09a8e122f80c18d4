/*
 * Converts RTF templates to XSL-FO stylesheets with RTFProcessor and checks the generated text
 * with substring and regex matches. Most tests patch the base invoice RTF with String.replace to
 * add a single feature, then convert it. formulaWithPower also runs the result through FOProcessor
 * with FORMAT_XSLT so the formula is evaluated. The last two tests expect conversion to throw, on
 * embedded code that does not parse and on input that is not RTF.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RTFProcessorTest {
  /**
   * an invoice template: fields, a table row repeated for each LINE with a total row (a formula
   * field), a conditional text, a chart (a picture whose description is the chart's definition)
   */
  static final String RTF =
    "{\\rtf1\\ansi\\ansicpg1252\\deff0{\\fonttbl{\\f0\\froman\\fcharset0 Times New Roman;}{\\f1\\fswiss\\fcharset0 Arial;}}\n"
    + "{\\colortbl;\\red0\\green0\\blue0;\\red255\\green0\\blue0;}{\\info{\\title Invoice}}\n"
    + "\\paperw12240\\paperh15840\\margl1440\\margr1440\\margt1440\\margb1440\n"
    + "\\sectd\\pard\\plain\\f1\\fs24 {Invoice for <?CUSTOMER?>\\par}\n"
    + "\\trowd\\trgaph108\\trleft0\\clbrdrb\\brdrs\\brdrw10\\cellx3000\\clbrdrb\\brdrs\\brdrw10\\cellx6000\n"
    + "\\pard\\intbl {<?for-each:LINE?><?ITEM?>\\cell <?AMOUNT?><?end for-each?>\\cell}{\\row}\n"
    + "\\trowd\\trgaph108\\trleft0\\cellx3000\\cellx6000\\pard\\intbl {Total\\cell}{\\field{\\*\\fldinst {FORMTEXT }{\\*\\formfield"
    + "{\\fftype0\\fftypetxt5{\\*\\ffstattext sum}{\\*\\ffdeftext =SUM(ABOVE)}}}}{\\fldrslt {0}}}{\\cell}{\\row}\n"
    + "\\pard\\plain\\f1\\fs20 {<?if:TOTAL>100?>}{\\cf2\\b Big order}{<?end if?>\\par}\n"
    + "{{\\pict{\\*\\picprop{\\sp{\\sn wzDescription}{\\sv chart:<Graph><Title text=\"Sales of \\{/INVOICE/CUSTOMER\\}\"/>"
    + "</Graph>}}}\\picwgoal2880\\pichgoal1440\\pngblip 00}\\par}\n}";

  /**
   * Each character becomes one ISO-8859-1 byte for the RTF reader, and the produced stylesheet is
   * decoded as UTF-8.
   */
  static String convert(String rtf) throws Exception {
    RTFProcessor p = new RTFProcessor(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.process();
    return out.toString("UTF-8");
  }

  @Test
  void templateToXslFo() throws Exception {
    String xsl = convert(RTF);
    // 1440 twips divided by 20 gives 72pt for the bottom margin.
    assertTrue(xsl.contains("<fo:simple-page-master margin-bottom=\"72.0pt\""), xsl);
    // \paperw12240 divided by 20 gives 612pt.
    assertTrue(xsl.contains("page-width=\"612.0pt\""), xsl);
    // The field CUSTOMER becomes the first descendant match, (.//CUSTOMER)[1].
    assertTrue(xsl.matches("(?s).*<fo:inline font-family=\"Arial\"[^>]*>Invoice for <xsl:value-of select=\"\\(\\.//CUSTOMER\\)\\[1\\]\".*"), xsl);
    // The for-each wraps the table row. \brdrw10 (10 twips) becomes a 0.5pt solid black bottom
    // border, checked here on the second cell.
    assertTrue(xsl.matches("(?s).*<xsl:for-each select=\"\\.//LINE\"[^>]*>.*<fo:table-row.*ITEM.*</fo:table-cell><fo:table-cell[^>]*border-bottom=\"0.5pt solid #000000\".*AMOUNT.*</fo:table-row></xsl:for-each>.*"), xsl);
    // The ">" in the test is escaped as &gt;; \cf2 picks the third color table entry, red 255,
    // giving #ff0000, and \b gives bold.
    assertTrue(xsl.matches("(?s).*<xsl:if test=\"\\.//TOTAL &gt; 100\"><fo:block[^>]*><fo:inline color=\"#ff0000\"[^>]*font-weight=\"bold\">Big order</fo:inline>.*"), xsl);
  }

  @Test
  void cellWithTwoCommands() throws Exception {
    // The second cell now holds an if as well as the end of the for-each; the xsl:if must close
    // inside the cell, before the row and the loop.
    String xsl = convert(RTF.replace("<?AMOUNT?><?end for-each?>", "<?if:AMOUNT>5?>BIG<?end if?><?end for-each?>"));
    assertTrue(xsl.matches("(?s).*<xsl:for-each select=\"\\.//LINE\".*<xsl:if test=\"\\.//AMOUNT &gt; 5\".*BIG.*</xsl:if></fo:table-cell></fo:table-row></xsl:for-each>.*"), xsl);
  }

  @Test
  void dateFieldWithUnquotedFormat() throws Exception {
    // The date field's format yyyy has no quotes in the RTF, and it must come out quoted as a
    // sysdate argument.
    String xsl = convert(RTF.replace("Invoice for ", "{\\field{\\*\\fldinst DATE \\\\@ yyyy}{\\fldrslt 2026}} Invoice for "));
    assertTrue(xsl.contains("sysdate(&quot;yyyy&quot;"), xsl);
  }

  @Test
  void titleWithApostrophe() throws Exception {
    String xsl = convert(RTF.replace("{\\title Invoice}", "{\\title Bob's Invoice}"));
    // The title is wrapped in &quot; so its apostrophe needs no escaping in the select expression.
    assertTrue(xsl.contains("<xsl:variable name=\"titlevar\" select=\"&quot;Bob's Invoice&quot;\""), xsl);
  }

  @Test
  void formulaWithSubtractionAndNestedGroup() throws Exception {
    // A1-B1 becomes a subtraction of two cell variables.
    String xsl = convert(RTF.replace("=SUM(ABOVE)", "=A1-B1"));
    assertTrue(xsl.matches("(?s).*select=\"xdoxslt:nOne\\(\\$var\\d+\\) - xdoxslt:nOne\\(\\$var\\d+\\)\".*"), xsl);
    // The brackets around B1 are dropped, leaving a plain sum of two numbers.
    xsl = convert(RTF.replace("=SUM(ABOVE)", "=SUM(A1,(B1))"));
    assertTrue(xsl.matches("(?s).*select=\"\\(number\\(xdoxslt:one\\(\\$var\\d+\\)\\) \\+ number\\(xdoxslt:one\\(\\$var\\d+\\)\\)\\)\".*"), xsl);
  }

  @Test
  void formulaWithPower() throws Exception {
    FOProcessor p = new FOProcessor();
    p.setData(new ByteArrayInputStream("<INVOICE/>".getBytes(StandardCharsets.UTF_8)));
    // ^ binds tighter than *, so 2*3^2+1 = 2*9+1 = 19, which must appear in the Total row of the
    // FO output.
    p.setTemplate(new ByteArrayInputStream(convert(RTF.replace("=SUM(ABOVE)", "=2*3^2+1")).getBytes(StandardCharsets.UTF_8)));
    ByteArrayOutputStream fo = new ByteArrayOutputStream();
    p.setOutput(fo);
    p.setOutputFormat(FOProcessor.FORMAT_XSLT);
    p.generate();
    assertTrue(fo.toString("UTF-8").matches("(?s).*>Total<.*>19<.*"), fo.toString("UTF-8"));
  }

  @Test
  void embeddedCodeThatDoesNotParseFails() {
    // The form field's static text holds only the opening tag of an xdofo:xslcode element.
    String open = "{\\field{\\*\\fldinst {FORMTEXT }{\\*\\formfield{\\fftype0\\fftypetxt0"
      + "{\\*\\ffstattext <xdofo:xslcode xdofo:ctx=\"14\">}}}}{\\fldrslt {x}}}";
    // The row adds an xsl:value-of that is never closed, so the embedded code cannot parse.
    String row = "\\trowd\\cellx3000\\cellx6000\\pard\\intbl " + open + "{<xsl:value-of select=\"1\">\\cell Total\\cell}{\\row}\n}";
    // The RTF header is kept up to the first \trowd; the new row then replaces every table and
    // paragraph after it, and adds the closing brace.
    Exception e = assertThrows(Exception.class, () -> convert(RTF.substring(0, RTF.indexOf("\\trowd")) + row));
    // The error message must name the failing element.
    assertTrue(e.getMessage().contains("xsl:value-of"), e.getMessage());
  }

  @Test
  void rejectsNonRtf() {
    // A group with no \rtf1 header must be rejected with an exception.
    assertThrows(Exception.class, () -> convert("{\\stub}"));
  }
}
