package oracle.xdo.common.formula2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class FPParserTest
{
  private final FPContext ctx = FPContextFactory.createDefaultContext("en-US", "UTC");

  /**
   * Validating against the expected result type first makes a type error show with its messages
   * instead of as a wrong value.
   */
  private Object eval(FPParser p, String formula, int type)
  {
    FPParsedFormula f = p.parse(formula);
    Vector errors = new Vector();
    assertTrue(f.validate(ctx, type, errors), formula + " " + errors);
    return f.computeValue(ctx).getValue();
  }

  @Test
  void parsesAndEvaluatesFormulas()
  {
    FPParser p = FPParserFactory.createFormulaParser();
    // Shared variables let every formula of this parser see amount and list, and keep what setv
    // writes.
    p.setShareVariablesAmongFormula(true);
    p.getOrCreateVariable("amount").setValue(FPData.create(Long.valueOf(600)));
    p.getOrCreateVariable("list").setValue(FPData.create(new Double[] {1.5, 2.5}));

    // The L suffix keeps the arithmetic in long: 600 × 2 + 50 = 1250.
    assertEquals(1250L, eval(p, "amount * 2L + 50L", FPData.FPDT_NUMERIC));
    assertEquals(Boolean.TRUE, eval(p, "amount > 500.0 && !(\"b\" < 'a')", FPData.FPDT_BOOLEAN));
    // 1.5 + 2.5 + 3 + 4 = 11, plus max 2 gives 13, and minus -1 gives 14.
    assertEquals(14.0, eval(p, "sum(list, 3, floor(4.7)) + max(1, 2) - -1", FPData.FPDT_NUMERIC));
    assertEquals("X-600", eval(p, "uppercase(trim(' x ')) + '-' + string(amount)", FPData.FPDT_STRING));
    // concat skips the null argument.
    assertEquals("a 600", eval(p, "concat('a', ' ', amount, null)", FPData.FPDT_STRING));
    assertEquals(Boolean.TRUE, eval(p, "amount != null && null == null && !(amount == null)", FPData.FPDT_BOOLEAN));
    // Ordering against null gives null, while == and != with null give a boolean.
    assertNull(eval(p, "amount < null", FPData.FPDT_BOOLEAN));
    // setv returns the value it sets.
    assertEquals(7L, eval(p, "setv(amount, 7L) * 1L", FPData.FPDT_NUMERIC));
    assertEquals(7L, p.getOrCreateVariable("amount").getValue().getValue());
  }

  @Test
  void reportsParseAndValidationErrors()
  {
    FPParser p = FPParserFactory.createFormulaParser();
    assertNull(p.parse("sum(1, 2"));
    // Column 9 is just past the 8 characters of "sum(1, 2".
    assertEquals("Encountered \"<EOF>\" at column 9. Was expecting \")\".", p.getParseErrors()[0]);

    Vector errors = new Vector();
    // Unknown functions and wrong result types are caught by validate, not by parse.
    assertFalse(p.parse("nosuch(1)").validate(ctx, FPData.FPDT_NUMERIC, errors));
    assertEquals("[Function nosuch is not found.]", errors.toString());
    errors.clear();
    assertFalse(p.parse("1 < 2").validate(ctx, FPData.FPDT_NUMERIC, errors));
    assertEquals("'<' returns boolean, but NUMERIC is expected.", errors.get(0));
  }

  @Test
  void runsAGroovyScriptOnTheParserVariables()
  {
    FPParser p = FPParserFactory.createGroovyParser();
    p.getOrCreateVariable("price").setValue(FPData.create(2.5));
    // The last expression is the result: 2.5 × 4 + 1 = 11.0.
    FPParsedFormula f = p.parse("total = price.toDouble() * 4; total + 1");
    assertEquals(11.0, f.computeValue(ctx).getValue());
    // A Groovy syntax error gives null, as with the formula parser.
    assertNull(p.parse("1 +"));
  }

  @Test
  void decodeOfOneFormulaLeavesTheNextAlone()
  {
    FPParser p = FPParserFactory.createFormulaParser();
    p.setShareVariablesAmongFormula(true);
    p.getOrCreateVariable("name").setValue(FPData.create("widget"));
    assertEquals("a", eval(p, "decode(name,'widget','a','b')", FPData.FPDT_STRING));
    // The first decode must leave nothing behind that changes the second: 100 × 2 = 200.
    assertEquals(200L, eval(p, "decode(name,'widget',100L,0L)*2L", FPData.FPDT_NUMERIC));
  }
}
