/*
 * Checks that FormulaParser output evaluates against a DefaultContext that holds named parameters,
 * one of them null, and that the parser rejects an unclosed call and keeps operator order.
 */
package oracle.xdo.common.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FormulaParserTest
{
  @Test
  void evaluatesFormulasWithParameters() throws Exception
  {
    DefaultContext context = new DefaultContext(null, null);
    context.setParameter(":1", 5.0);
    context.setParameterAsNull(":TestNull");
    FormulaParser parser = new FormulaParser();

    // With :1 at 5.0, NVL keeps 5.0, AVG gives (2.765 + 5.0) / 2 = 3.8825, and doubling gives
    // 7.765 plus the double rounding error.
    assertEquals(7.765000000000001,
                 ((NumericFunction)parser.parse("2*AVG(2.765,NVL(:1, 3.123))")).evaluate(context));
    // Since :TestNull is null, NVL falls back to 3.123: (2.765 + 3.123) / 2 = 2.944, and times 2
    // that is 5.888.
    assertEquals(5.888,
                 ((NumericFunction)parser.parse("2*AVG(2.765,NVL(:TestNull, 3.123))")).evaluate(context));
    // 700 > -700 holds, and evaluateBoolean reports true as 1.
    assertEquals(1, ((BooleanFunction)parser.parse("500+200>100+200-1000")).evaluateBoolean(context));
    assertEquals("ABC \"2007-12-06\" def F", ((StringFunction)parser.parse(
      "CONCAT('ABC \"',FORMAT_DATE('2007-12-06T20:53:44.812+00:00'), '\" def ', IF(12<10, 'T', 'F'))"))
      .evaluateString(context));
    assertEquals("ABC68.647False def T", ((StringFunction)parser.parse(
      "CONCAT('ABC',FORMAT_NUMBER(NUMBER(34.32345)*2, '9G990D000'), false, ' def ', IF(10<12, 'T', 'F'))"))
      .evaluateString(context));
    assertThrows(FunctionException.class, () -> parser.parse("MAX(1"));
    // a bracketed group after an operator is one token
    assertEquals(Arrays.asList("2", "*", "(3+4)"), parser.parseFormula("2*(3+4)"));
  }

  @Test
  void dividesAndMultipliesLeftToRight() throws Exception
  {
    // Left to right, 8/2 is 4 and 4*2 is 8; grouping from the right would give 8/(2*2) = 2.
    assertEquals(8.0, ((NumericFunction)new FormulaParser().parse("8/2*2")).evaluate(new DefaultContext(null, null)));
  }
}
