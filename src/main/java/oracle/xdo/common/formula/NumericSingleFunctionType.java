/*
 * Builds one-argument numeric function nodes such as ABS or ROUND from a function-name token,
 * using the argument parsed to its right. A static name table picks the node class, and the left
 * operand must be an empty VoidValue, so any value standing before the name is rejected.
 */
package oracle.xdo.common.formula;

import java.util.Hashtable;

import oracle.xdo.common.formula.functions.AbsoluteFunction;
import oracle.xdo.common.formula.functions.CeilingFunction;
import oracle.xdo.common.formula.functions.FloorFunction;
import oracle.xdo.common.formula.functions.NumberFunction;
import oracle.xdo.common.formula.functions.RoundFunction;

public class NumericSingleFunctionType implements TokenType 
{
  private static final Hashtable mFunctionLookup;
  private String token;
  static
  {
    mFunctionLookup = new Hashtable();
    mFunctionLookup.put("ABS",  new Integer(1));
    mFunctionLookup.put("ROUND",  new Integer(2));
    mFunctionLookup.put("CEILING",  new Integer(3));
    mFunctionLookup.put("FLOOR",  new Integer(4));
    mFunctionLookup.put("NUMBER",  new Integer(5));
  }
  
  public NumericSingleFunctionType(String token) {
    this.token = token;
  }
  
  public boolean checkToken(String keyword) 
  {
    return keyword.equals(token);
  }
        
  public Formula parse(FormulaParser parser,String token, Formula left, Formula right) throws FunctionException {
    
    if (!(left instanceof VoidValue))
    {
      throw new FunctionException("Invalid operator arguments");
    }
    
    try 
    {
      switch(((Integer)mFunctionLookup.get(token)).intValue()) 
      {
        case 1: return new AbsoluteFunction((NumericFunction)right);
        
        case 2: return new RoundFunction((NumericFunction)right);
        
        case 3: return new CeilingFunction((NumericFunction)right);
        
        case 4: return new FloorFunction((NumericFunction)right);
        
        // NUMBER takes any formula without a cast, so a string argument such as '' is accepted
        // here. The other names require a NumericFunction, and a failed cast becomes a
        // FunctionException.
        case 5: return new NumberFunction(right);
        
        default: return null;
      }
    } catch(ClassCastException e) 
    {
      throw new FunctionException("Invalid operator arguments " +  token);
    }
  }
}
