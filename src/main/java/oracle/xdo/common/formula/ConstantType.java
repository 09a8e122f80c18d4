package oracle.xdo.common.formula;

/**
 * Constants is everything similar to a number
 */
public class ConstantType implements TokenType {
    /**
     * A token is a constant if it is null, true, false or a number
     */
	public boolean checkToken(String token) {
        // The keywords match ignoring case; any other token is a constant only if
        // Double.parseDouble accepts it, so "1e3" and "NaN" both qualify.
        if ( "null".equalsIgnoreCase(token) 
             || "true".equalsIgnoreCase(token) 
             || "false".equalsIgnoreCase(token) ){
            return true;
        }
            
        try { 
            Double.parseDouble(token);
        } catch ( NumberFormatException nfe ){
            return false;
        }
        return true;
	}
    
    /**
     * Parse to get the constant node.
     * Both operands must be void values.
     */
	public Formula parse(FormulaParser parser,String token,Formula leftArgs,Formula rightArgs) throws FunctionException {
        // A constant takes no operands; either side being something other than a VoidValue is an
        // error.
        if (leftArgs instanceof VoidValue && rightArgs instanceof VoidValue) {
            if ( "null".equalsIgnoreCase(token)){
                return new NullValue();
            }else if ( "true".equalsIgnoreCase(token) 
                       || "false".equalsIgnoreCase(token) ){
                return new BoolConstant(token);
            }
            else return new Constant(Double.parseDouble(token));
        }
        else {
            throw new FunctionException("Constant Error out .......");
        }
	}
}
