/*
 * Maps a binary operator symbol to the formula node that combines its left and right operands:
 * arithmetic, ordered comparisons and equality. checkToken matches the exact symbol held by the
 * instance, while parse dispatches on the token argument through a shared static table of codes.
 * Operand casts that fail are turned into a FunctionException naming the operator.
 */
package oracle.xdo.common.formula;

import java.util.Hashtable;

public class NumericOperationType implements TokenType 
{
  /**
   * Shared by all instances and maps each symbol to the switch code used in parse. For a symbol
   * missing here, get returns null, and unboxing it throws NullPointerException, which the catch
   * below does not handle.
   */
  private static final Hashtable moperatorLookup;
  private String token;
  static
  {
    moperatorLookup = new Hashtable();
    moperatorLookup.put("+",  new Integer(1));
    moperatorLookup.put("-",  new Integer(2));
    moperatorLookup.put("/",  new Integer(3));
    moperatorLookup.put("*",  new Integer(4));
    moperatorLookup.put("^",  new Integer(5));
    moperatorLookup.put(">",  new Integer(6));
    moperatorLookup.put("<",  new Integer(7));
    moperatorLookup.put(">=", new Integer(8));
    moperatorLookup.put("<=", new Integer(9));
    moperatorLookup.put("==", new Integer(10));
  }
  
  public NumericOperationType(String token) {
    this.token = token;
  }
  
  public boolean checkToken(String keyword) 
  {
    return keyword.equals(token);
  }
        
  public Formula parse(FormulaParser parser,String token, Formula left, Formula right) 
    throws FunctionException 
  {
    try 
    {
      // Arithmetic and ordered comparisons need both operands to be NumericFunction; otherwise the
      // cast throws ClassCastException, rethrown below. For example, a StringConstant operand of
      // "+" fails the cast.
      switch(((Integer)moperatorLookup.get(token)).intValue()) 
      {
        case 1: return new AddFunction((NumericFunction)left,(NumericFunction)right);
        case 2: return new SubFunction((NumericFunction)left,(NumericFunction)right);
        case 3: return new DivFunction((NumericFunction)left,(NumericFunction)right);
        case 4: return new MultiFunction((NumericFunction)left,(NumericFunction)right);
        case 5: return new PowerFunction((NumericFunction)left,(NumericFunction)right);
        // The last argument picks strict or inclusive comparison: ">" passes COMPARE_HAS_NOEQUAL
        // here and ">=" passes COMPARE_HAS_EQUAL below.
        case 6: return new GreaterEqualFunction((NumericFunction)left,(NumericFunction)right, FunctionConstant.COMPARE_HAS_NOEQUAL);
        case 7: return new LessEqualFunction((NumericFunction)left,(NumericFunction)right, FunctionConstant.COMPARE_HAS_NOEQUAL);
        case 8: return new GreaterEqualFunction((NumericFunction)left,(NumericFunction)right, FunctionConstant.COMPARE_HAS_EQUAL);
        case 9: return new LessEqualFunction((NumericFunction)left,(NumericFunction)right, FunctionConstant.COMPARE_HAS_EQUAL);
        // Equality tries string, then numeric, then boolean, so two ParameterElement operands,
        // which accept all three, are compared as strings. Returns null when the two sides share
        // none of these types.
        case 10: 
        { 
          // type codes: 8 = string, 3 = numeric, 5 = boolean
          if (left.canReturnType(FunctionConstant.FRET_STRING)
            && right.canReturnType(FunctionConstant.FRET_STRING)
            )
          {
            return new CompareStringFunction((StringFunction)left,(StringFunction)right);
          }
          else if (left.canReturnType(FunctionConstant.FRET_NUMERIC)
                   && right.canReturnType(FunctionConstant.FRET_NUMERIC)
                   )
          {
            return new CompareNumericFunction((NumericFunction)left,(NumericFunction)right);
          }
          else if (left.canReturnType(FunctionConstant.FRET_BOOLEAN)
                   && right.canReturnType(FunctionConstant.FRET_BOOLEAN)
                   )
          {
            return new CompareBooleanFunction((BooleanFunction)left,(BooleanFunction)right);
          }
          else
          {
            return null;
          }
                    
        }
        
        default: return null;
      }
    } catch(ClassCastException e) 
    {
      throw new FunctionException("Invalid operator arguments " +  token + ", exception=" + e.getMessage());
    }
  }
}
