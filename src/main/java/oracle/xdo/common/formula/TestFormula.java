package oracle.xdo.common.formula;

import java.io.IOException;

/**
 * Runs a fixed table of formula strings through FormulaParser and checks each printed result
 * against an expected text. main first sets the parameters the formulas reference, then parses and
 * evaluates each entry in order, reporting mismatches to standard error without stopping.
 */
class TestFormula
{
  /**
   * Each row is a formula and its expected result text; null skips the check, as for SYSDATE,
   * whose value changes over time. The third row shows floating-point rounding: :1 is 5.0,
   * AVG(2.765, 5.0) is 3.8825, and doubling gives 7.765000000000001. With :TestNull null, NVL
   * falls back to 3.123 and the result is 5.888.
   */
  private static String [][] sTests = 
    new String[][] 
    {
      { "IF(1==2, 1, 2)", "2.0" }      
      
    , { "CONCAT('ABC',FORMAT_NUMBER(NUMBER(34.32345)*2, '9G990D000'), false, ' def ', IF(10<12, 'T', 'F'))",
         "ABC68.647False def T" }
     
    , { "2*AVG(2.765,NVL(:1, 3.123))"
       , "7.765000000000001" }
    
    , { "2*AVG(2.765,NVL(:TestNull, 3.123))"
       , "5.888" }
    
    , { "AND(3==4,1==1)"
       , "0" }
    
    , { "2*ABS(-3.0)"
       , "6.0" }
    
    , { "ROUND(-3.6)*2.0"
       , "-8.0" }
    
    , { "CEILING(-3.6)*2.0"
       , "-6.0" }
    
    , { "FLOOR(-3.6)*2.0"
       , "-8.0" }
      
    , { "SYSDATE"
      , null }
      
    , { "CONCAT('ABC \"',FORMAT_DATE('2007-12-06T20:53:44.812+00:00'), '\" def ', IF(12<10, 'T', 'F'))",
         "ABC \"2007-12-06\" def F" }
          
    , { "MAX(:1, :2,3000, 2000)"
       , "3000.0" }
    
    , { "MAX(ABS(-200),1000)"
       , "1000.0" }
    
    , { "500+200>100+200-1000"
       , "1" }
    
    , { "NUMBER('')"
       , null }
      
    , { "MIN(MAX(:Test, 0),200,1000,MAX(30,10))"
       , "0.0" }
    };
    
  public static void main(String [] args)
    throws FunctionException, IOException
  {
    FormulaContext context = new DefaultContext(null, null);
    FormulaParser parser = new FormulaParser();
 
    Formula formula = null;
    String result = null;
    try
    {
      context.setParameter(":1", 5.0);
      context.setParameter(":2", 4.0);
      context.setParameter(":Test", "hello");
      context.setParameter(":TestBool", true);
      context.setParameterAsNull(":TestNull");
      
      for( int i = 0; i < sTests.length; i++ )
      {
        String line = sTests[i][0];
        String expected = sTests[i][1];
        
        System.out.println("Formula [" + i + "]= '" + line + "'");
        formula = parser.parse(line);
        // The three checks are not exclusive. A formula returning several types is evaluated for
        // each of them, and the string result, computed last, is the one compared.
        if (formula.canReturnType(FunctionConstant.FRET_BOOLEAN))
        {
          int d = ((BooleanFunction)formula).evaluateBoolean(context);
          result = String.valueOf(d);
          System.out.println("Bool-Result=" + result);
        }
        if (formula.canReturnType(FunctionConstant.FRET_NUMERIC))
        {
          double d = ((NumericFunction)formula).evaluate(context);
          result = String.valueOf(d);
          System.out.println("Num-Result=" + result);
        }
        if (formula.canReturnType(FunctionConstant.FRET_STRING))
        {
          String d = ((StringFunction)formula).evaluateString(context);
          result = d;
          System.out.println("Str-Result=" + result);
        }
      
        if( expected != null && !expected.equals(result))
        {
          System.err.println( "Failed at Formula [" + i + "], expected = '" + expected + "'." );
        }
      }
    } catch (FunctionException e)
    {
      e.printStackTrace();
    }
  }
}
