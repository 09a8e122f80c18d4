/*
 * Checks formula evaluation on workbooks that TestBooks.data writes with the given formulas next
 * to data in A1:B3. Each FormulaCell is addressed as sheet 0, zero-based row 3 and column 1 plus
 * the formula's index, so the first formula sits in B4 and later ones to its right. One Hashtable
 * is handed to all cells of a workbook. Results come back as Long, Double, String, Boolean or an
 * ErrorToken constant, so tests either compare exact types or convert numbers to double before
 * comparing. One test exercises IntegralFunc directly, without a workbook.
 */
package oracle.xdo.excel.calcmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.excel.calcmodel.func.IntegralFunc;
import oracle.xdo.excel.user.TestBooks;
import oracle.xdo.excel.user.Workbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormulaCellTest
{
  @TempDir
  File dir;

  @Test
  void calculatesTheFormulasOfAWorkbook() throws Exception
  {
    // The second formula reads B4, the first formula's own cell, so it sees the SUM result 15 and
    // yields "big".
    String[] formulas = { "SUM(B1:B3)", "IF(B4>10,\"big\",\"small\")", "VLOOKUP(\"pear\",A1:B3,2)",
      "YEAR(DATE(2024,5,17))", "DAY(DATE(2024,2,29)+1)", "STDEV(B1:B3)", "TINV(0.05,10)" };
    Workbook wb = new Workbook(TestBooks.data(dir, formulas).getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // Only six expected values are listed, so the loop stops before TINV, whose result is checked
    // with a tolerance further down.
    Object[] expected = { 15.0, "big", 5.0, 2024.0, 1.0, 2.0 };
    for (int i = 0; i < expected.length; i++) {
      Object v = new FormulaCell(wb, 0, 3, 1 + i, cache).getCellValue();
      // Converting every Number to Double lets one expected array cover results that come back as
      // Long or Double, while text passes through unchanged.
      assertEquals(expected[i], v instanceof Number ? (Object)((Number)v).doubleValue() : v, formulas[i]);
    }
    double tinv = ((Number)new FormulaCell(wb, 0, 3, 7, cache).getCellValue()).doubleValue();
    // 2.228139 is the two-tailed t value for probability 0.05 with 10 degrees of freedom.
    assertEquals(2.228139, tinv, 1e-5);
  }

  @Test
  void matchesACriterionWithoutAnOperator() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "COUNTIF(A1:A3,\"pear\")").getPath(), new Properties());
    // A criterion with no comparison operator counts the cells equal to the text, and one cell of
    // A1:A3 holds pear.
    assertEquals(1L, new FormulaCell(wb, 0, 3, 1, new Hashtable()).getCellValue());
  }

  @Test
  void readsConstantsAbove32767AndDividesZeroByZero() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "40000+0", "(B1-B1)/(B1-B1)").getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // 40000 is above 32767, the largest signed 16-bit value, and must still come back whole, as
    // the Long 40000.
    assertEquals(40000L, new FormulaCell(wb, 0, 3, 1, cache).getCellValue());
    // Both sides are B1-B1, so zero divided by zero must give the #DIV/0! error token.
    assertEquals(ErrorToken.ERROR_DIV0, new FormulaCell(wb, 0, 3, 2, cache).getCellValue());
  }

  @Test
  void functionsLeaveOneResultAndFollowTheSpreadsheetRules() throws Exception
  {
    String[] formulas = { "1+SUBTOTAL(9,B1:B3)", "COUNT(A1:B3)", "DAYS360(DATE(2024,1,31),DATE(2024,3,31))",
      "INDEX(B1:B3,2)", "MIRR({-100,50,-20,80,60},0.1,0.12)" };
    Workbook wb = new Workbook(TestBooks.data(dir, formulas).getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // 16 is 1 plus the SUBTOTAL sum 15, so SUBTOTAL left one value for the addition; 60 follows
    // the 30/360 rule, where an end day of 31 counts as 30 and two months make 60 days.
    double[] expected = { 16, 3, 60, 5, 0.1719832 };
    for (int i = 0; i < expected.length; i++) {
      Object v = new FormulaCell(wb, 0, 3, 1 + i, cache).getCellValue();
      assertEquals(expected[i], ((Number)v).doubleValue(), 1e-6, formulas[i]);
    }
  }

  @Test
  void indirectRangeTakesEveryColumn() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "COUNT(INDIRECT(\"A1:B3\"))", "SUM(INDIRECT(\"$A$1:$B$2\"))",
                                              "INDIRECT(\"B1:A3\")").getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // COUNT finds 3 numbers in A1:B3, the same as the plain range gives, so the text range
    // resolved to both columns.
    assertEquals(3.0, ((Number)new FormulaCell(wb, 0, 3, 1, cache).getCellValue()).doubleValue());
    assertEquals(8.0, ((Number)new FormulaCell(wb, 0, 3, 2, cache).getCellValue()).doubleValue());
    // A range written with its right column first, B1:A3, yields #REF!.
    assertEquals(ErrorToken.ERROR_REF, new FormulaCell(wb, 0, 3, 3, cache).getCellValue());
  }

  @Test
  void readsAndWritesTwoLetterColumns() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "COLUMN(INDIRECT(\"AA1\"))", "ADDRESS(1,27)", "ADDRESS(1,53)")
                                 .getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // Column letters count in base 26 with A as 1: AA is 1×26+1 = 27, and 53 = 2×26+1 gives BA.
    assertEquals(27L, new FormulaCell(wb, 0, 3, 1, cache).getCellValue());
    assertEquals("$AA$1", new FormulaCell(wb, 0, 3, 2, cache).getCellValue());
    assertEquals("$BA$1", new FormulaCell(wb, 0, 3, 3, cache).getCellValue());
  }

  @Test
  void readsNumberTextAsTheNumberAndAMonthFromItsFirstDay() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "\"3.5\"+1", "\"March 2004\"+0").getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // Number text converts to its number, so 3.5 + 1 = 4.5; month text with no day reads as the
    // first day of that month, serial 38047.
    assertEquals(4.5, ((Number)new FormulaCell(wb, 0, 3, 1, cache).getCellValue()).doubleValue());
    assertEquals(38047.0, ((Number)new FormulaCell(wb, 0, 3, 2, cache).getCellValue()).doubleValue());
  }

  @Test
  void writesAndReadsR1C1References() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "ADDRESS(2,3,4,FALSE)", "ADDRESS(2,3,2,FALSE)",
                                              "INDIRECT(\"R2C2\",FALSE)", "INDIRECT(\"R[-3]C[-3]\",FALSE)")
                                 .getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // With FALSE the address is written in R1C1 form; abs_num 4 makes row and column relative,
    // R[2]C[3], while 2 keeps the row absolute, R2C[3].
    assertEquals("R[2]C[3]", new FormulaCell(wb, 0, 3, 1, cache).getCellValue());
    assertEquals("R2C[3]", new FormulaCell(wb, 0, 3, 2, cache).getCellValue());
    // R2C2 is B2, which holds 5; the relative R[-3]C[-3] is taken from this formula's own cell E4
    // (row 4, column 5), landing on B1, which holds 3.
    assertEquals(5L, new FormulaCell(wb, 0, 3, 3, cache).getCellValue());
    assertEquals(3L, new FormulaCell(wb, 0, 3, 4, cache).getCellValue());
  }

  @Test
  void readsDayNumbersAndMonthNamesInDateText() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "\"12\"+1", "\"15 Mar 2004\"+0", "\"5 February 2004\"+0",
                                              "\"5-March 2004\"+0").getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // "12" is plain number text, so 12 + 1 = 13; the other texts are read as day serials, with a
    // hyphen between day and month name accepted as well.
    assertEquals(13.0, ((Number)new FormulaCell(wb, 0, 3, 1, cache).getCellValue()).doubleValue());
    assertEquals(38061.0, ((Number)new FormulaCell(wb, 0, 3, 2, cache).getCellValue()).doubleValue());
    assertEquals(38022.0, ((Number)new FormulaCell(wb, 0, 3, 3, cache).getCellValue()).doubleValue());
    assertEquals(38051.0, ((Number)new FormulaCell(wb, 0, 3, 4, cache).getCellValue()).doubleValue());
  }

  @Test
  void readsTimeTextWithOrWithoutAmPm() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "TIMEVALUE(\"10:30\")", "TIMEVALUE(\"10:30 PM\")",
                                              "TIMEVALUE(\"12:30PM\")").getPath(), new Properties());
    Hashtable cache = new Hashtable();
    // Times are fractions of a day: 10:30 is 10.5/24 = 0.4375, 10:30 PM is 22.5/24 = 0.9375, and
    // 12:30PM stays just after noon, 12.5/24 ≈ 0.5208333.
    assertEquals(0.4375, ((Number)new FormulaCell(wb, 0, 3, 1, cache).getCellValue()).doubleValue(), 1e-9);
    assertEquals(0.9375, ((Number)new FormulaCell(wb, 0, 3, 2, cache).getCellValue()).doubleValue(), 1e-9);
    assertEquals(0.5208333, ((Number)new FormulaCell(wb, 0, 3, 3, cache).getCellValue()).doubleValue(), 1e-6);
  }

  @Test
  void takesACellHoldingFalseAsFalse() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "1>2", "AND(B4)").getPath(), new Properties());
    // Only the second cell is evaluated; it reads B4, where 1>2 left FALSE, and AND of that single
    // FALSE must stay FALSE.
    assertEquals(Boolean.FALSE, new FormulaCell(wb, 0, 3, 2, new Hashtable()).getCellValue());
  }

  @Test
  void integratesAFunctionWithItsSign()
  {
    IntegralFunc line = new IntegralFunc(-1, 2) { protected double eval(double x) { return x; } };
    // The integral of x from -1 to 2 is (4 − 1)/2 = 1.5, because the part below zero counts as
    // −0.5 against the 2 above it.
    assertEquals(1.5, line.calcDoubleValue(), 1e-9);
  }

  @Test
  void combinesThirtyTakenFifteen() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "COMBIN(30,15)").getPath(), new Properties());
    // 30 choose 15 is 155117520 and must come back as an exact Long.
    assertEquals(155117520L, new FormulaCell(wb, 0, 3, 1, new Hashtable()).getCellValue());
  }

  @Test
  void hasNoDeterminantForANonSquareRange() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "MDETERM(A1:B3)").getPath(), new Properties());
    // A1:B3 is three rows by two columns, so it has no determinant and yields #NUM!.
    assertEquals(ErrorToken.ERROR_NUM, new FormulaCell(wb, 0, 3, 1, new Hashtable()).getCellValue());
  }

  @Test
  void stopsSearchingARateThatNeverChangesSign() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "IRR({-1,-1,-1})").getPath(), new Properties());
    Object v = new FormulaCell(wb, 0, 3, 1, new Hashtable()).getCellValue();
    // Every flow is −1, so the net value never changes sign; only a numeric result is required,
    // showing that the search ends.
    assertTrue(v instanceof Number, String.valueOf(v));
  }

  @Test
  void invertsNormalDistributionsAwayFromTheStandardOne() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "NORMINV(0.3,1000,2)", "LOGINV(0.3,1,2)").getPath(),
                               new Properties());
    Hashtable cache = new Hashtable();
    // The standard normal quantile for 0.3 is about −0.5244005, so NORMINV gives 1000 + 2 × that =
    // 998.951199 and LOGINV gives exp(1 + 2 × that) ≈ 0.952371.
    assertEquals(998.951199, ((Number)new FormulaCell(wb, 0, 3, 1, cache).getCellValue()).doubleValue(), 1e-5);
    assertEquals(0.952371, ((Number)new FormulaCell(wb, 0, 3, 2, cache).getCellValue()).doubleValue(), 1e-5);
  }

  @Test
  void matchesAStarWhoseNextLetterFirstOccursTooEarly() throws Exception
  {
    Workbook wb = new Workbook(TestBooks.data(dir, "COUNTIF(A1:A3,\"*ple\")").getPath(), new Properties());
    // In a text like apple, the first p comes one place before ple begins, so the matcher must not
    // settle on the first p for the letter after the star.
    assertEquals(1L, new FormulaCell(wb, 0, 3, 1, new Hashtable()).getCellValue());
  }
}
