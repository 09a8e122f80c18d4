/*
 * Base for the aggregate functions min, max, avg and sum: subclasses give only a name, and
 * evaluate dispatches on it to the matching NumberCalc method. Each argument is computed and array
 * values are flattened into one element list. The aggregate runs over that list once at least one
 * element is non-null. validate requires at least one argument, a numeric expected result and, for
 * each argument, one of the bits in mask 0x11, which the message calls numeric/array.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;
import oracle.xdo.common.log.Logger;

/**
 * Abstract class whose functions may have multiple parameters.
 * For example: avg, sum, min, max etc.
 * Note: these functions can take only numbers and arrays of numbers
 * as parameters.
 */
public abstract class MultiArgsFunction implements FPFunction
{
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_NUMERIC;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, 
                          Vector errors)
  {
    final String cname = "'" + getName() + "'";
    
    if (args.length <= 0)
    {
       errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
                  String.valueOf(args.length), "1 or more"));
       return false;
    }

    if ((expectedReturnType & FPData.FPDT_NUMERIC) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                 FPData.convertTypeToString(expectedReturnType), 
                 "numeric"));
      return false;
    }
    
    //should be either numeric or arrayNumeric or both
    boolean rstatus = true;
    // Every argument is checked rather than stopping at the first failure, so each bad position
    // gets its own error message before false is returned.
    for (int i = 0; i < args.length; i++)
    {
      final int t = args[i].getAllValidReturnTypes();
      if ( (t & 0x11) == 0)
      {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                   String.valueOf(i + 1), FPData.convertTypeToString(t), 
                   "numeric/array"));
        rstatus = false;
      }
    }
    return rstatus;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    int n = args.length;
    String fname = getName();
    int dataType = FPData.FPDT_NUMERIC;
    FPData[] data = null;  
    
    final Vector arrData = new Vector();
    FPData rdata = FPData.NULL_NUMERIC;

    final NumberCalc nc = ((DefaultContext)context).getNumberCalc();
           
    //Expand the array which is passed as parameter. 
    //For example,1+array(2,3)+4 --> 1+2+3+4
    for (int i = 0; i < n; i++)
    {
      final FPData d = args[i].computeValue(context); 
      if (d.isArray())
      {
        for (int j = 0; j < d.getArrayLength(); j++)
        {
          // Array elements are read with getValueAsNumber(j) and rewrapped, so sum(1, array(2,3),
          // 4) aggregates the four values 1, 2, 3 and 4.
          arrData.addElement(FPData.create(d.getValueAsNumber(j))); 
        }
      }
      else
      {
        arrData.addElement(d);
      }
    }
              
    data = (FPData[]) arrData.toArray(new FPData[arrData.size()]);     
      
    // n now counts flattened elements, not arguments.
    n=data.length;
    int count = 0;
    for (int i = 0; i < n; i++)
    {
      // Starting from FPDT_NUMERIC, the AND keeps only bits that every element reports, including
      // null elements.
      dataType &= data[i].getType();
      if(!data[i].isNull())
        count++;
    }
  
    // This covers all-null input and an empty flattened list, e.g. sum(array()) with an empty
    // array, both giving NULL_NUMERIC.
    if(count == 0)    //all elements are NULL
    {     
      return rdata; //return NULL_NUMBER
    }
    // When no bit survives, for example because one element has another type, dataType is reset so
    // the aggregate still reaches NumberCalc, which then handles the mixed elements.
    if(dataType == 0)
      dataType = FPData.FPDT_NUMERIC;
  
    if ((dataType & FPData.FPDT_NUMERIC) != 0)
    {
      // The nulls stay in data, so NumberCalc receives them along with the values. A subclass name
      // not matched below gets NULL_NUMERIC and a log entry.
      if("min".equals(fname))
      {
        rdata = nc.min(data);
      }
      else if("max".equals(fname))
      {
        rdata = nc.max(data);
      }
      else if("avg".equals(fname))
      {
        rdata = nc.avg(data);
      }
      else if("sum".equals(fname))
      {
        rdata = nc.sum(data);
      }
      else
        Logger.log("Unsupported fuction '" + fname + "'.", 5);
    }
    return rdata;
  }
}
