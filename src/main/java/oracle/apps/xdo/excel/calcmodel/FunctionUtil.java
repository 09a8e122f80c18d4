package oracle.apps.xdo.excel.calcmodel;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.XSLTFunctions;

/**
 * Evaluates spreadsheet functions on top of the helpers in MathUtil.
 */

public class FunctionUtil extends MathUtil implements FormulaTokenTypes {

    public static final String RCS_ID = "$Header: /export/home/builduser/cvsroot/ej/java/excel/FunctionUtil.java,v 1.30 2005/09/09 19:09:13 jdoe Exp $";
    public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.excel.calcmodel");

    private static final  Object getFormulaCellsByRef(FormulaCell fc, int row , int col, int height, int width)
    {
        if (row >= 0 && col >= 0 && (row + height) <= 65536 && 
                (col + width) <= 256 && height >= 1 && width >= 1)
        {
            int k =0;
            FormulaCell[] result = new FormulaCell[(height * width)];
            for (int i = row; i < (row + height) ; i++)
                for (int j = col; j < (col + width); j++) result[k++] = fc.getRefFormulaCell(i, j);
            return result;
        }
        return ErrorToken.ERROR_REF;
    }
    
    private final static int calculateDays360Diff(Date firstDate, Date lastDate , boolean europeanMethod)
    {
        int result = 0;
        int firstDateYear  = firstDate.getYear();
        int firstDateMonth = firstDate.getMonth();
        int firstDateDay   = firstDate.getDate();
        
        int lastDateYear  = lastDate.getYear();
        int lastDateMonth = lastDate.getMonth();
        int lastDateDay   = lastDate.getDate();
        
        if (europeanMethod)
        {
            firstDateDay   = firstDateDay == 31 ? 30 : firstDateDay;
            lastDateDay   = lastDateDay == 31 ? 30 : lastDateDay;
        }
        else
        {
            if (firstDateDay == 31) firstDateDay = 30;
            if (lastDateDay == 31 && firstDateDay == 30) lastDateDay = 30;
        }
        result = (lastDateYear - firstDateYear) * 360 + (lastDateMonth - firstDateMonth) * 30 + (lastDateDay - firstDateDay); 
        return result;
    }
    
    private final static double calculateNPayment(double rate, double per , double nper , double pv , 
        double fv , double type , boolean calculateNIP )
    {
        if (rate == 0)  return calculateNIP ? 0.0 : - pv/nper;
        double value = (-fv - pv * Math.pow(1 + rate , nper))/ ((1 + rate * type) * ((Math.pow(1 + rate , nper) - 1.0 ) / rate));
        double balance = pv , interest = 0.0 , principal = 0.0;
        for (int index = 0; index < per; index++)
        {
            interest = -balance * (index < type ? 0.0 : rate);
            principal = value - interest;
            balance = balance + principal;
        }
        return calculateNIP ? interest : principal;
    }
    
    private final static Object getCellInformation(FormulaCell refCell, String type)
    {
        String argument = type.toLowerCase();
        if ("address".equals(argument)) return getStringByRef(refCell, true, true, true);
        else if ("col".equals(argument)) return new Integer(refCell.getColumnIndex()+1);
        else if ("color".equals(argument))   return ErrorToken.ERROR_NA;
        else if ("contents".equals(argument))   return refCell.getCellValue();
        else if ("filename".equals(argument))   return ErrorToken.ERROR_NA;
        else if ("format".equals(argument))   return ErrorToken.ERROR_NA;
        else if ("parentheses".equals(argument))   return ErrorToken.ERROR_NA;
        else if ("prefix".equals(argument))   return ErrorToken.ERROR_NA;
        else if ("protect".equals(argument))   return ErrorToken.ERROR_NA;
        else if ("row".equals(argument)) return new Integer(refCell.getRowIndex()+1);
        else if ("type".equals(argument)) 
        {
            Object value = refCell.getCellValue();
            if (value == null) return "b";
            else if (value instanceof String) return "l";
            else return "v";
        }
        else if ("width".equals(argument))   return ErrorToken.ERROR_NA;
        else return ErrorToken.ERROR_VALUE;
    }
    
    private final static Object getInformation(FormulaCell refCell, String type) 
    {
        String argument = type.toLowerCase();
        if ("directory".equals(argument)) return "";
        else if ("memavail".equals(argument)) return new Double(Runtime.getRuntime().freeMemory());
        else if ("memused".equals(argument)) return new Double(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        else if ("numfile".equals(argument)) return new Long(0L);
        else if ("origin".equals(argument)) return refCell.getRefFormulaCell(0,0);
        else if ("osversion".equals(argument)) return "Oracle BI Publisher 10.1.3.4.2";
        else if ("recalc".equals(argument)) return "Manual";
        else if ("release".equals(argument)) return "10.1.3.4.2";
        else if ("system".equals(argument)) return "JVM";
        else if ("totmem".equals(argument)) return new Double(Runtime.getRuntime().totalMemory());
        else if ("ej".equals(argument))    return "The guy who created me.";
        else return ErrorToken.ERROR_VALUE;
    }
      
    public final static double getSumOfObject(Object self)
    {
        double result = 0.0;
        Object  objTemp = flatArray(self);
        if (objTemp instanceof FormulaCell[])
        {
            FormulaCell[] valueInRange = (FormulaCell[]) objTemp;
            for (int index = 0; index < valueInRange.length; index++)
            {
                result += valueInRange[index].getNumericCellValue();
            }
        }
        else if (objTemp instanceof double[])
        {
            result = getTotal((double[]) objTemp);
        }
        else if (objTemp instanceof double[][])
        {
            result = getTotal((double[][]) objTemp);
        }
        else result = getDoubleValue(objTemp);
        return result;
    }
    
    private final static double [] getParamsAsDoubleArray( Vector parameters ) 
    {
        return getParamsAsDoubleArray( parameters, true );
    }
    private final static double [] getParamsAsDoubleArray( Vector parameters, boolean skipEmptyCell ) 
    {
        return getParamsAsDoubleArray( parameters, 0, parameters.size(), skipEmptyCell );
    }
    private final static double [] getParamsAsDoubleArray( Vector parameters, int beginIndex, int endIndex ) 
    {
        return getParamsAsDoubleArray( parameters, beginIndex, endIndex, false );
    }
    private final static double [] getParamsAsDoubleArray( Vector parameters, int beginIndex, int endIndex , boolean skipEmptyCell) 
    {
        Vector result  = new Vector(100);
        Object objTemp;
        int index;
        
        for (int i = beginIndex; i < endIndex; i++)
        {
            objTemp = flatArray((parameters.elementAt(i)));
            if (objTemp instanceof FormulaCell[])
            {
                FormulaCell[] valueInRange = (FormulaCell[]) objTemp;
                for (index = 0; index < valueInRange.length; index++)
                {
                    FormulaCell temp = valueInRange[index];
                    if (!((temp.getCellValue()) == null && skipEmptyCell))
                        result.addElement(new Double(temp.getNumericCellValue()));
                }
            }
            else if (objTemp instanceof double[])
            {
                return (double[]) objTemp;
            }
            else if (objTemp instanceof FormulaCell)
            {
                result.addElement(new Double(((FormulaCell) objTemp).getNumericCellValue()));
            }
            else if (objTemp instanceof Number)
            {
                result.addElement(new Double(getDoubleValue(objTemp)));
            }
            else
            {
                result.addElement(new Double(0.0));
            }
        }
        
        double[] ret = new double[result.size()];
        
        for (int i = 0; i < result.size(); i++)
        {
            ret[i] = ((Double) result.elementAt(i)).doubleValue();
        }

        return ret;
    }
    
    private static final Object calcMatch(Object value , FormulaCell[] array , int type  )
    {
        int[] info = getRowCellIndexAndCount(array);
        int startRow = info[0];
        int endRow = info[1];
        int rowCount = info[2];
        int colCount = info[3];        
        int find = -1;
        boolean match = false , numeric;

        numeric = value instanceof Number;
        
        double matValue;
        Object result = null;
        matValue = (type == 1) ? -Double.MAX_VALUE : Double.MAX_VALUE;

        if (rowCount >= colCount)
        {
            for (int i = 0; i < rowCount; i++)
            {    
                if (array[i * colCount].equals(value))
                {
                    match = true;
                    result = new Long(i + 1);
                    break;
                }
                if (!numeric) continue;
                double temp = array[i * colCount].getNumericCellValue();
                if (type == 1) // less than
                {
                    if ((temp < getDoubleValue(value))  && matValue < temp)
                    {   
                        matValue = temp;
                        find = i;
                    }
                }
                else if (type == -1) // greater than
                {
                    if (temp > getDoubleValue(value)  && matValue > temp )
                    {
                        matValue = temp;
                        find = i;
                    }
                }
            }
            if (!match)
            {
                if (find >= 0) return new Long(find + 1);
                else 
                    result = ErrorToken.ERROR_NA;
            }
            return result;
        }
        else
        {
            for (int i = 0; i < colCount; i++)
            {
                if (array[i].equals(value))
                {
                    match = true;
                    result = new Long(i + 1);
                    break;
                }
                if (!numeric) continue;
                double temp = array[i].getNumericCellValue();
                if (type == 1) // less than
                {
                    if (temp < getDoubleValue(value) && matValue < temp )
                    {
                        matValue = temp;
                        find = i;
                    }
                }
                else if (type == -1) // greater than
                {
                    if (temp > getDoubleValue(value) && matValue > temp )
                    {
                        matValue = temp;
                        find = i;
                    }
                }
            }
            if (!match)
            {    
                if (find >= 0) result = new Long(find + 1);
                else result = ErrorToken.ERROR_NA;
            }   
        }
        return result;
    }
    
    public static final String calcSubstitute(String fullString, String subString, String newStr, int num )
    {
      String result  =  null;
      int  i  =  0;
      StringBuffer buffer = new StringBuffer(fullString.length() * 2);
      int fullLength = fullString.length();
      int partLength = subString.length();
      int index = 0;
      if (partLength == 0) return fullString;
      
      while(i < fullLength)
      {
          int position = fullString.indexOf(subString,i);
          if (position < 0) break;
          if (num > 1)
          {
              num -- ;
              buffer.append(fullString.substring(i,position+partLength));
              i = position + partLength;
              continue;
          }
          else if (num == 1)
          {
              num --;
          }
          buffer.append(fullString.substring(i,position));
          buffer.append(newStr);
          i = position + partLength;
          if (num == 0) break;
      }
      if (i < fullLength)
          buffer.append(fullString.substring(i,fullLength));
      result = buffer.toString();
      return result;
    }
    
    private static final Object calcLookup(Object value , FormulaCell[] lookUpCols, FormulaCell[] returnCols)
    {
        return calcLookup(value, lookUpCols, returnCols, false, false, -1);
    }
    
    private static final Object calcHLookup(Object value , FormulaCell[] lookUpRow, int rowIndex )
    {
        return calcLookup(value, lookUpRow, lookUpRow, false, true,rowIndex);
    }
    
    private static final Object calcVLookup(Object value , FormulaCell[] lookUpCol, int colIndex )
    {
        return calcLookup(value, lookUpCol, lookUpCol, true, false,colIndex);
    }
    
    private static final Object calcLookup(Object value , FormulaCell[] lookUpCols, FormulaCell[] returnCols, boolean isVLookup, boolean isHLookup, int returnIndex)
    {
        int[] info = getRowCellIndexAndCount(lookUpCols);
        int[] info1;
        
        if (lookUpCols == returnCols)
            info1 = info;
        else
            info1 = getRowCellIndexAndCount(returnCols);

        int find = -1;
        boolean numeric , stringType;
        
        int startRow = info [0];
        int endRow = info [1];
        int rowCount = info[2];
        int colCount = info[3];
        double matValue = Double.NEGATIVE_INFINITY;
        String strValue = "\u0000";
        
        Object result = null;
        
        numeric = value instanceof Number;
        stringType = value instanceof String;
        
        if (rowCount >= colCount && !isHLookup || isVLookup)            
        {
            for (int i = 0; i < rowCount; i++)
            {    
                if (lookUpCols[i * colCount].equals(value))
                {
                    find = i;
                    break;
                }

                if (numeric)
                {
                    double temp = lookUpCols[i * colCount].getNumericCellValue();
                    if ((temp < getDoubleValue(value))  && matValue < temp)
                    {   
                        matValue = temp;
                        find = i;
                    }
                }
                else if (stringType)
                {
                    String temp = lookUpCols[i * colCount].getStringCellValue();
                    if (temp.compareTo(getStringValue(value)) < 0 && 
                        (strValue.compareTo(temp) < 0))
                    {
                        strValue = temp;
                        find = i;
                    }
                }
                
            }
            
            if (find >= 0)
            {
                  if (returnIndex > 0)
                      result = returnCols[find * info1[3] + returnIndex - 1];
                  else
                      result = returnCols[(find +1) * info1[3]-1];
            }
            else
                result = ErrorToken.ERROR_NA;                
        }
        else
        {
            for (int i = 0; i < colCount; i++)
            {
                if (lookUpCols[i].equals(value))
                {
                    find = i;
                    break;
                }

                if (numeric)
                {
                    double temp = lookUpCols[i].getNumericCellValue();
                    if (temp < getDoubleValue(value) && matValue < temp )
                    {
                        matValue = temp;
                        find = i;
                    }
                }
                else if (stringType)
                {
                    String temp = lookUpCols[i].getStringCellValue();
                    if (temp.compareTo(getStringValue(value)) < 0 && 
                        (strValue.compareTo(temp) < 0))
                    {
                        strValue = temp;
                        find = i;
                    }
                }
            }
            
            if (find >= 0)
                if (returnIndex > 0)
                    result = returnCols[(returnIndex - 1) * info1[3] + find];
                else
                    result = returnCols[(info1[2] - 1) * info1[3] + find];
            else 
                result = ErrorToken.ERROR_NA;   
        }
        return result;
    }
    
    
    private static final double calcNPV(double[] values,double intRate)
    {
        double sum  = 0.0;
        double temp = 1.0;
        double base = 1.0 + intRate;
        for (int i = 0; i < values.length; i++)
        {
            temp *= base;
            sum += (values[i]/temp);
        }
        return sum;
    }
      
    /**
     * Pops argCount arguments off the stack, evaluates the function identified by token
     * and pushes the result back onto the stack.
     */
    public final static Object calcFunction(FormulaCell self, Stack stacks, int argCount , int token)
    {
        if (stacks.size() < argCount) return null;
        Object result = null;
        Object objTemp = null;
        boolean bVal = false;
        int i = 0;
        
        Vector values  = new Vector(argCount);
        
        for (i = 0; i < argCount; i++)
        {
            values.insertElementAt(stacks.pop(), 0);
        }
        
        // error-testing functions see the error itself, all others propagate it
        switch(token)
        {
            case 2: // ISNA
                bVal = false;
                objTemp = stacks.pop();
                if (objTemp instanceof ErrorToken)
                    bVal = (42 == ((ErrorToken) objTemp).getErrorCode());
                result =  new Boolean(bVal);
                break;
            case 3: // ISERROR
            case 126: // ISERR
                objTemp = stacks.pop();
                result =  new Boolean(objTemp instanceof ErrorToken);
                break;
            case 261: // ERROR.TYPE
                objTemp = stacks.pop();
                if (objTemp instanceof ErrorToken)
                {
                    int errorType = ((ErrorToken) objTemp).getErrorType();
                    if (errorType > 0)
                        result = new Integer(errorType);
                }
                if (result == null)
                    result = ErrorToken.ERROR_NA;
                break;
            default:    
                if (argCount > 0)
                {
                    for (i = 0; i < argCount; i++)
                    {
                        if (values.elementAt(i) instanceof ErrorToken)
                        {
                            result = values.elementAt(i);
                        }
                    }
                }
                else
                {
                    for (i = 0; i < stacks.size(); i++)
                    {
                        if (stacks.elementAt(i) instanceof ErrorToken)
                        {
                            result = stacks.elementAt(i);
                        }
                    }
                }
                break;
        }
        
        if (result == null)
        {
            switch (token)
            {
                case 0: // COUNT
                case 169: // COUNTA
                {
                    int count = 0;
                    for (i = 0; i < argCount; i++)
                    {
                        objTemp = flatArray(values.elementAt(i));
                        if (objTemp instanceof FormulaCell[])
                        {
                            FormulaCell[] cells = (FormulaCell[]) objTemp;
                            for (int j = 0; j < cells.length; j++)
                            {
                                if (cells[j].getCellValue() != null && (token == 169 || !(cells[j].getCellValue() instanceof String))) count++;
                            }
                        }
                        else count++;
                    }
                    result = new Long(count);
                    break;
                }
                case 1: // IF
                {
                    boolean condition = getBooleanValue(values.elementAt(0));
                    Object whenTrue = values.elementAt(1);
                    Object whenFalse = argCount > 2 ? values.elementAt(2) : Boolean.FALSE;
                    result = condition ? whenTrue : whenFalse;
                    break;
                }
                case 4: // SUM
                {
                    double sum = 0.0;
                    for (i = 0; i < argCount; i++)
                    {
                        sum += getSumOfObject(values.elementAt(i));
                    }
                    result = new Double(sum);
                    break;
                }
                case 5: // AVERAGE
                case 361: // AVERAGEA
                {
                    double [] sourceData = getParamsAsDoubleArray(values);
                    result = new Double(getAverage(sourceData));
                    break;
                }
                case 6: // MIN
                case 363: // MINA
                {
                    double min = Double.POSITIVE_INFINITY;
                    double[] valueSet = getParamsAsDoubleArray(values);
                    for (i = 0; i < valueSet.length; i++)
                    {
                        min = min < valueSet[i] ? min : valueSet[i];
                    }
                    result = new Double(min);
                    break;
                }
                case 7: // MAX
                case 362: // MAXA
                {
                    double max = Double.NEGATIVE_INFINITY;
                    double[] valueSet = getParamsAsDoubleArray(values);
                    for (i = 0; i < valueSet.length; i++)
                    {
                        max = max > valueSet[i] ? max : valueSet[i];
                    }
                    result = new Double(max);
                    break;
                }
                case 8: // ROW
                case 9: // COLUMN
                {
                    objTemp = flatArray(values.elementAt(0));
                    FormulaCell fVal = null;
                    if (objTemp instanceof FormulaCell[])
                    {
                        fVal = ((FormulaCell[]) objTemp)[0];
                    }
                    else if (objTemp instanceof FormulaCell)
                    {
                        fVal = (FormulaCell) objTemp;
                    }
                    if (fVal != null)
                        result = new Long((token == 8 ? fVal.getRowIndex() : fVal.getColumnIndex()) + 1);
                    else 
                        result = "";
                    break;
                }
                case 10: // NA
                    result = ErrorToken.ERROR_NA;
                    break;
                case 11: // NPV
                {
                    double rate = getDoubleValue(values.elementAt(0));
                    double[] values1 = getParamsAsDoubleArray(values, 1, argCount);
                    result = new Double(calcNPV(values1, rate));
                    break;
                }
                case 12: // STDEV
                case 318: // DEVSQ
                case 366: // STDEVA
                {
                    double[] valueInArray = getParamsAsDoubleArray(values);
                    double avg = getAverage(valueInArray);
                    double stdev = 0.0;
                    for (i = 0; i < valueInArray.length; i++)
                    {
                        stdev += (valueInArray[i] - avg) * (valueInArray[i] - avg);
                    }
                    if (token == 12 || token == 366)
                    {
                        stdev = Math.sqrt(stdev / (valueInArray.length - 1));
                    }
                    result = new Double(stdev);
                    break;
                }
                case 13: // DOLLAR
                {
                    double number = getDoubleValue(values.elementAt(0));
                    int decimals = argCount > 1 ? getIntValue(values.elementAt(1)) : 2;
                    result = FormatMap.getCurrencyFormat(100, 0, decimals, decimals).format(number);
                    break;
                }
                case 14: // FIXED
                {
                    double number = getDoubleValue(values.elementAt(0));
                    int decimals = argCount > 1 ? getIntValue(values.elementAt(1)) : 2;
                    if (argCount > 2) bVal = getBooleanValue(values.elementAt(2));
                    NumberFormat nFormat = FormatMap.getNumberFormat(100, 0, decimals, decimals);
                    nFormat.setGroupingUsed(!bVal);
                    result = nFormat.format(number);
                    break;
                }
                case 15: // SIN
                    result = new Double(Math.sin(getDoubleValue(stacks.pop())));
                    break;
                case 16: // COS
                    result = new Double(Math.cos(getDoubleValue(stacks.pop())));
                    break;
                case 17: // TAN
                    result = new Double(Math.tan(getDoubleValue(stacks.pop())));
                    break;
                case 18: // ATAN
                    result = new Double(Math.atan(getDoubleValue(stacks.pop())));
                    break;
                case 19: // PI
                    result = new Double(Math.PI);
                    break;
                case 20: // SQRT
                    result = new Double(Math.sqrt(getDoubleValue(stacks.pop())));
                    break;
                case 21: // EXP
                    result = new Double(Math.exp(getDoubleValue(stacks.pop())));
                    break;
                case 22: // LN
                    result = new Double(Math.log(getDoubleValue(stacks.pop())));
                    break;
                case 23: // LOG10
                    result = new Double(Math.log(getDoubleValue(stacks.pop())) / Math.log(10.0));
                    break;
                case 24: // ABS
                    result = new Double(Math.abs(getDoubleValue(stacks.pop())));
                    break;
                case 25: // INT
                    result = new Long(getIntValue(stacks.pop()));
                    break;
                case 26: // SIGN
                {
                    double number = getDoubleValue(stacks.pop());
                    result = new Long(number > 0.0 ? 1 : (number < 0.0 ? -1 : 0));
                    break;
                }
                case 27: // ROUND
                {
                    double scale = Math.pow(10.0, getIntValue(stacks.pop()));
                    double number = getDoubleValue(stacks.pop());
                    result = new Double(Math.round(number * scale) / scale);
                    break;
                }
                case 28: // LOOKUP
                    if (argCount == 3) objTemp = flatArray(values.elementAt(2));
                    else objTemp = flatArray(values.elementAt(1));
                    result = calcLookup(values.elementAt(0),
                        (FormulaCell[]) flatArray(values.elementAt(1)),
                        (FormulaCell[]) objTemp);
                    break;
                case 29: // INDEX
                {
                    objTemp = values.elementAt(0);
                    FormulaCell[] area;
                    if (argCount == 4 && objTemp instanceof FormulaCell[][])
                    {
                        area = ((FormulaCell[][]) objTemp)[getIntValue(values.elementAt(3)) - 1];
                    }
                    else
                    {
                        area = (FormulaCell[]) objTemp;
                    }
                    int index1 = argCount < 3 ? getIntValue(values.elementAt(1)) - 1
                        : getRowCellIndexAndCount(area)[3] * (getIntValue(values.elementAt(1)) - 1)
                        + (getIntValue(values.elementAt(2)) - 1);
                    result = area[index1];
                    break;
                }
                case 30: // REPT
                {
                    int times  = getIntValue(stacks.pop());
                    String strVal = getStringValue(stacks.pop());
                    StringBuffer buffer = new StringBuffer(strVal.length() * times );
                    for (i = 0; i < times; i++)
                    {
                        buffer.append(strVal);
                    } 
                    result = buffer.toString();
                    break;
                }
                case 31: // MID
                case 210: // MIDB
                {
                    int length = getIntValue(stacks.pop());
                    int start = getIntValue(stacks.pop()) - 1;
                    String strVal = getStringValue(stacks.pop());
                    if (start < strVal.length() && start >= 0 && length >= 0)
                        result = strVal.substring(start, start + length > strVal.length() ? strVal.length() : start + length);
                    else
                        result = "";
                    break;
                }
                case 32: // LEN
                case 211: // LENB
                    result = new Long(getStringValue(stacks.pop()).length());
                    break;
                case 33: // VALUE
                    result = new Double(getDoubleValue(stacks.pop()));
                    break;
                case 34: // TRUE
                    result = Boolean.TRUE;
                    break;    
                case 35: // FALSE
                    result = Boolean.FALSE;
                    break;                
                case 36: // AND
                    result = Boolean.TRUE;
                    for (i = 0; i < argCount; i++)
                    {
                        if (!getBooleanValue(values.elementAt(i)))
                        {
                            result = Boolean.FALSE;
                            break;
                        }
                    }
                    break;
                case 37: // OR
                    result = Boolean.FALSE;
                    for (i = 0; i < argCount; i++)
                    {
                        if (getBooleanValue(values.elementAt(i)))
                        {
                            result = Boolean.TRUE;
                            break;
                        }
                    }
                    break;
                case 38: // NOT
                    result = getBooleanValue(stacks.pop()) ? Boolean.FALSE : Boolean.TRUE;
                    break;
                case 39: // MOD
                {
                    double divisor = getDoubleValue(stacks.pop());
                    double number = getDoubleValue(stacks.pop());
                    double remainder = Math.round((number - divisor * Math.floor(number / divisor)) * 1E12) * 1e-12;
                    result = new Double(remainder);
                    break;
                }
                case 40: // DCOUNT
                case 41: // DSUM
                case 42: // DAVERAGE
                case 43: // DMIN
                case 44: // DMAX
                case 45: // DSTDEV
                case 47: // DVAR
                case 189: // DPRODUCT
                case 195: // DSTDEVP
                case 196: // DVARP
                case 235: // DGET
                {
                    Object criteria = stacks.pop();
                    String fieldStr = getStringValue(stacks.pop());
                    result = DatabaseUtil.search((FormulaCell[]) stacks.pop(), fieldStr, (FormulaCell[]) criteria);
                    if (result instanceof ErrorToken)
                        break;
                    stacks.push(result);
                    int newToken;
                    switch (token)
                    {
                        case 40:
                        case 199:
                            newToken = 0;
                            break;
                        case 41:
                            newToken = 4;
                            break;
                        case 42:
                            newToken = 5;
                            break;
                        case 43:
                            newToken = 6;
                            break;
                        case 44:
                            newToken = 7;
                            break;
                        case 45:
                            newToken = 12;
                            break;
                        case 47:
                            newToken = 46;
                            break;
                        case 189:
                            newToken = 183;
                            break;
                        case 195:
                            newToken = 193;
                            break;
                        case 196:
                            newToken = 194;
                            break;
                        case 235:
                        {
                            Object found = stacks.pop();
                            if (found instanceof FormulaCell[])
                            {
                                FormulaCell[] getArray = (FormulaCell[]) found;
                                if (getArray.length > 1 )
                                    result = ErrorToken.ERROR_NUM;
                                else if (getArray.length < 1)
                                    result = ErrorToken.ERROR_VALUE;
                                else
                                    result = getArray[0].getCellValue();
                            }
                            else
                            {
                                result = ErrorToken.ERROR_VALUE;
                            }
                            newToken = -1;
                            break;
                        }
                        default:
                            newToken = -1;
                            break;
                    }
                    if (newToken >= 0)
                    {
                        result = calcFunction(self, stacks, 1, newToken);
                        if (result != null) stacks.pop();
                    }                
                    break;
                }
                case 46: // VAR
                case 367: // VARA
                {
                    double[] varargs = getParamsAsDoubleArray(values);
                    if (varargs.length < 1)
                    {
                        result = ErrorToken.ERROR_NA;
                    }
                    else
                        result = new Double(evalVariance(varargs)); 
                    break;
                }
                case 48: // TEXT
                {
                    String strVal = getStringValue(stacks.pop());
                    result = XSLTFunctions.ms_format_number(getStringValue(stacks.pop()), strVal);
                    break;
                }
                case 49: // LINEST
                {
                    double[] knowledgeSet  = getParamsAsDoubleArray(values,0,1);
                    double[] xValSet;
                    if (argCount == 1)
                    {
                        xValSet  = new double[knowledgeSet.length];
                        for (int index0 = 0; index0 < xValSet.length; index0++)
                        {
                            xValSet[index0] = index0; 
                        }
                    }
                    else if (argCount == 2)
                    {
                        xValSet  = getParamsAsDoubleArray(values,1,2);
                    }
                    else
                    {
                        xValSet = null;
                        Logger.log("Unsupport LINEST parameter numbers" + argCount, 5);
                    }
                    if (knowledgeSet != null) result = evalLeastSquaresLine(knowledgeSet, xValSet);
                    break;
                }
                case 50: // TREND
                {
                    double[] knowledgeSet  = getParamsAsDoubleArray(values,0,1);
                    double[] xValSet;
                    if (argCount == 3)
                    {
                        xValSet  = getParamsAsDoubleArray(values,1,2);
                    }
                    else
                    {
                        xValSet = null;
                        Logger.log("Unsupport LINEST parameter numbers" + argCount, 5);
                    }
                    if (knowledgeSet != null)
                    {
                        FormulaCell[] mResult = evalLeastSquaresLine(knowledgeSet, xValSet);
                        result = new Double(mResult[1].getNumericCellValue() * getDoubleValue(values.elementAt(2))
                            + mResult[0].getNumericCellValue());
                    }
                    break;
                }
                case 51: // LOGEST
                {
                    double[] knowledgeSet  = getParamsAsDoubleArray(values,0,1);
                    double[] xValSet;
                    if (argCount == 1)
                    {
                        xValSet  = new double[knowledgeSet.length];
                        for (int index0 = 0; index0 < xValSet.length; index0++)
                        {
                            xValSet[index0] = index0; 
                        }
                    }
                    else if (argCount == 2)
                    {
                        xValSet  = getParamsAsDoubleArray(values,1,2);
                    }
                    else
                    {
                        xValSet = null;
                        Logger.log("Unsupport LINEST parameter numbers" + argCount, 5);
                    }
                    if (knowledgeSet != null) result = evalExpLeastSquaresLine(knowledgeSet, xValSet)[1];
                    break;
                }
                case 52: // GROWTH
                {
                    double[] knowledgeSet  = getParamsAsDoubleArray(values,0,1);
                    double[] xValSet;
                    if (argCount == 3)
                    {
                        xValSet  = getParamsAsDoubleArray(values, 1 ,2);
                    }
                    else
                    {
                        xValSet = null;
                        Logger.log("Unsupport LINEST parameter numbers" + argCount, 5);
                    }
                    if (knowledgeSet != null)
                    {
                        FormulaCell[] mResult = evalExpLeastSquaresLine(knowledgeSet, xValSet);
                        result = new Double(mResult[0].getNumericCellValue() * 
                            Math.pow(mResult[1].getNumericCellValue(), getDoubleValue(values.elementAt(2))));
                    }
                    break;
                }
                case 56: // PV(rate, nper, pmt, [fv], [type])
                {
                    double rate = getDoubleValue(values.elementAt(0));
                    double nper = getDoubleValue(values.elementAt(1));
                    double pmt  = getDoubleValue(values.elementAt(2));
                    double fv = 0.0;
                    double type = 0.0;
                    if (argCount > 3) fv = getDoubleValue(values.elementAt(3));
                    if (argCount > 4) type = getDoubleValue(values.elementAt(4));
                    double value;
                    if (rate == 0.0)
                    {
                        value = -fv - pmt * nper;
                    }
                    else
                    {
                        value = (-fv - pmt * (1.0 + rate * type) * ((Math.pow(1.0 + rate, nper) - 1.0) / rate))
                            / Math.pow(1.0 + rate, nper);
                    }
                    result = new Double(value);
                    break;
                }
                case 57: // FV(rate, nper, pmt, [pv], [type])
                {
                    double rate = getDoubleValue(values.elementAt(0));
                    double nper = getDoubleValue(values.elementAt(1));
                    double pmt  = getDoubleValue(values.elementAt(2));
                    double pv = 0.0;
                    double type = 0.0;
                    if (argCount > 3) pv = getDoubleValue(values.elementAt(3));
                    if (argCount > 4) type = getDoubleValue(values.elementAt(4));
                    double value;
                    if (rate == 0.0)
                    {
                        value = -pv - pmt * nper;
                    }
                    else
                    {
                        value = -pv * Math.pow(1.0 + rate, nper) - pmt * (1.0 + rate * type)
                            * ((Math.pow(1.0 + rate, nper) - 1.0) / rate);
                    }
                    result = new Double(value);
                    break;
                }
                case 58: // NPER(rate, pmt, pv, [fv], [type])
                {
                    double rate = getDoubleValue(values.elementAt(0));
                    double pmt = getDoubleValue(values.elementAt(1));
                    double pv = getDoubleValue(values.elementAt(2));
                    double fv = 0.0;
                    double type = 0.0;
                    if (argCount > 3) fv = getDoubleValue(values.elementAt(3));
                    if (argCount > 4) type = getDoubleValue(values.elementAt(4));
                    double value;
                    if (rate == 0.0)
                    {
                        value = -(fv + pv) / pmt;
                    }
                    else
                    {
                        double base = (1.0 + rate * type) * pmt / rate;
                        value = ((fv > base ? Math.log(fv - base) : Math.log(base - fv))
                            - (fv > base ? Math.log(-pv - base) : Math.log(pv + base))) / Math.log(rate + 1.0);
                    }
                    result = new Double(value);
                    break;
                }
                case 59: // PMT(rate, nper, pv, [fv], [type])
                {
                    double rate = getDoubleValue(values.elementAt(0));
                    double nper = getDoubleValue(values.elementAt(1));
                    double pv = getDoubleValue(values.elementAt(2));
                    double fv = 0.0;
                    double type = 0.0;
                    if (argCount > 3) fv = getDoubleValue(values.elementAt(3));
                    if (argCount > 4) type = getDoubleValue(values.elementAt(4));
                    double value;
                    if (rate == 0.0)
                    {
                        value = -(fv + pv) / nper;
                    }
                    else
                    {
                        value = (-fv - pv * Math.pow(1.0 + rate, nper))
                            / ((1.0 + rate * type) * ((Math.pow(1.0 + rate, nper) - 1.0) / rate));
                    }
                    result = new Double(value);
                    break;
                }
                case 60: // RATE(nper, pmt, pv, [fv], [type], [guess])
                {
                    double nper = getDoubleValue(values.elementAt(0));
                    double pmt = getDoubleValue(values.elementAt(1));
                    double pv = getDoubleValue(values.elementAt(2));
                    double fv = 0.0;
                    double type = 0.0;
                    double guess = 0.1;
                    if (argCount > 3) fv = getDoubleValue(values.elementAt(3));
                    if (argCount > 4) type = getDoubleValue(values.elementAt(4));
                    if (argCount > 5) guess = getDoubleValue(values.elementAt(5));
                    result = new Double(evalRate(nper, pmt, pv, fv, type, guess));
                    break;
                }
                case 61: // MIRR
                {
                    double reinvestRate = getDoubleValue(stacks.pop());
                    double financeRate = getDoubleValue(stacks.pop());
                    double[] info = getDoubleArrayValue(stacks.pop());
                    int incomeCount = 0;
                    int lossCount = 0;
                    for (i = 0; i < info.length; i++)
                    {
                        if (info[i] >= 0.0) incomeCount++;
                        else lossCount++;
                    }
                    double[] incomeInfo = new double[info.length];
                    double[] lossInfo = new double[info.length];
                    incomeCount = 0;
                    lossCount = 0;
                    for (i = 0; i < info.length; i++)
                    {
                        if (info[i] >= 0.0) incomeInfo[i] = info[i];
                        else lossInfo[i] = info[i];
                    }
                    double value = Math.pow(-(calcNPV(incomeInfo, reinvestRate) * Math.pow(1.0 + reinvestRate, i))
                        / (calcNPV(lossInfo, financeRate) * (1.0 + financeRate)), 1.0 / (i - 1.0)) - 1.0;
                    result = new Double(value);
                    break;
                }
                case 62: // IRR
                {
                    double[] vals = getParamsAsDoubleArray(values, 0, 1);
                    double guessVal = argCount > 1 ? getDoubleValue(values.elementAt(1)) : 0.1;
                    result = new Double(evalIRR(vals, guessVal));
                    break;
                }
                case 63: // RAND
                    result = new Double(Math.random());
                    break;
                case 64: // MATCH
                {
                    Object ref = values.elementAt(0);
                    Object array = values.elementAt(1);
                    int matchType = 1;
                    if (argCount > 2) matchType = getIntValue(values.elementAt(2));
                    if (array instanceof FormulaCell[])
                    {
                        result = calcMatch(ref, (FormulaCell[]) array, matchType);
                    }
                    else
                    {
                        Logger.log("Unsupported MATCH function's lookup array type: " + array, 5);
                        result = "";
                    }
                    break;
                }
                case 65: // DATE
                {
                    int day = getIntValue(stacks.pop());
                    int month = getIntValue(stacks.pop());
                    int year = getIntValue(stacks.pop());
                    result = new Double(getDatePartsAsDouble(new int[] {year, month, day}));
                    break;
                }
                case 66: // TIME
                {
                    int second = getIntValue(stacks.pop());
                    int minute = getIntValue(stacks.pop());
                    int hour = getIntValue(stacks.pop());
                    result = new Double(parseTimeAsDouble(hour, minute, second));
                    break;
                }
                case 67: // DAY
                    result = new Long(doubleToDate(getDoubleValue(stacks.pop())).getDate());
                    break;                
                case 68: // MONTH
                    result = new Long(doubleToDate(getDoubleValue(stacks.pop())).getMonth()+1);
                    break;                
                case 69: // YEAR
                    result = new Long(doubleToDate(getDoubleValue(stacks.pop())).getYear()+1900);
                    break;                
                case 70: // WEEKDAY
                {
                    double serial = getDoubleValue(values.elementAt(0));
                    int returnType = 1;
                    if (argCount > 1) returnType = getIntValue(values.elementAt(1));
                    int weekday = doubleToDate(serial).getDay() + 1;
                    switch (returnType)
                    {
                        case 2:
                            weekday = weekday == 1 ? 7 : weekday - 1;
                            break;
                        case 3:
                            weekday = weekday == 1 ? 6 : weekday - 2;
                            break;
                        default:
                            break;
                    }
                    result = new Long(weekday);
                    break;
                }
                case 71: // HOUR
                    result = new Long(doubleToDate(getDoubleValue(stacks.pop())).getHours());
                    break;                
                case 72: // MINUTE
                    result = new Long(doubleToDate(getDoubleValue(stacks.pop())).getMinutes());
                    break;                
                case 73: // SECOND
                    result = new Long(doubleToDate(getDoubleValue(stacks.pop())).getSeconds());
                    break;            
                case 74: // NOW
                    result = new Double(getNowAsDouble());
                    break;
                case 75: // AREAS
                    result = new Long(((FormulaCell[][]) stacks.pop()).length);
                    break;                
                case 76: // ROWS
                    result = new Long(getRowCellIndexAndCount((FormulaCell[]) flatArray(stacks.pop()))[2]);
                    break;            
                case 77: // COLUMNS
                    result = new Long(getRowCellIndexAndCount((FormulaCell[]) flatArray(stacks.pop()))[3]);
                    break;           
                case 78: // OFFSET
                {
                    FormulaCell fVal = (FormulaCell) values.elementAt(0);
                    int rows = getIntValue(values.elementAt(1));
                    int cols = getIntValue(values.elementAt(2));
                    int width = 1;
                    int height = 1;
                    if (argCount > 3) height = getIntValue(values.elementAt(3));
                    if (argCount > 4) width = getIntValue(values.elementAt(4));
                    result = getFormulaCellsByRef(fVal, fVal.getRowIndex() + rows, 
                        fVal.getCellIndex() + cols, height, width);
                    break;
                }
                case 82: // SEARCH
                case 206: // SEARCHB
                {
                    String strVal1 = getStringValue(values.elementAt(0));
                    String strVal = getStringValue(values.elementAt(1));
                    int start = 1;
                    if (argCount > 2) 
                    {
                        start = getIntValue(values.elementAt(2));
                        if (start < 1 || start > strVal.length())
                        {
                            result = ErrorToken.ERROR_NA;
                            break;
                        }
                    }
                    int position = strVal.toLowerCase(Locale.US).indexOf(strVal1.toLowerCase(Locale.US), start - 1);
                    if (position < 0)
                        result = ErrorToken.ERROR_NA;
                    else
                        result =  new Long(position + 1);
                    break;
                }
                case 83: // TRANSPOSE
                {
                    FormulaCell[][] matValue = MatrixUtil.transposeFormulaCellArray(stacks.pop());
                    if (matValue == null)
                        result = ErrorToken.ERROR_NA;
                    else 
                        result = matValue;
                    break;
                }
                case 86: // TYPE
                {
                    objTemp = stacks.pop();
                    if (objTemp  instanceof FormulaCell)
                    {
                        objTemp = ((FormulaCell)(objTemp)).getCellValue();
                    }
                    int typeCode = 0;
                    if (objTemp  instanceof Double || objTemp instanceof Integer || objTemp instanceof Long)
                        typeCode = 1;
                    else if (objTemp  instanceof String)
                        typeCode = 2;
                    else if (objTemp  instanceof Boolean)
                        typeCode = 4;
                    else if (objTemp  instanceof ErrorToken)
                        typeCode = 16;
                    else if (objTemp  instanceof FormulaCell[] || objTemp instanceof FormulaCell[][])
                        typeCode = 64;
                    if (typeCode > 0) result = new Long(typeCode);
                    else result = ErrorToken.ERROR_NA;
                    break;
                }
                case 97: // ATAN2
                {
                    double y = getDoubleValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (y == 0.0 && x == 0.0)
                        result = ErrorToken.ERROR_DIV0;
                    else
                        result = new Double(Math.atan2(y, x));
                    break;
                }
                case 98: // ASIN
                    result = new Double(Math.asin(getDoubleValue(stacks.pop())));
                    break;
                case 99: // ACOS
                    result = new Double(Math.acos(getDoubleValue(stacks.pop())));
                    break;
                case 100: // CHOOSE
                {
                    int choice = getIntValue(values.elementAt(0));
                    if (choice < 1 || choice > (argCount - 1))
                    {
                        result = ErrorToken.ERROR_VALUE;
                        break;
                    }
                    result = values.elementAt(choice);
                    break;
                }
                case 101: // HLOOKUP
                {
                    Object lookupValue = values.elementAt(0);
                    FormulaCell[] table = (FormulaCell[]) values.elementAt(1);
                    int rowIndex = getIntValue(values.elementAt(2));
                    if (argCount > 3)
                    { 
                        Logger.log("Range search is not supported for HLOOKUP yet", 5);
                        result = ErrorToken.ERROR_NA;
                    }
                    else
                    {
                        result = calcHLookup(lookupValue, table, rowIndex);
                    }
                    break;
                }
                case 102: // VLOOKUP
                {
                    Object lookupValue = values.elementAt(0);
                    FormulaCell[] table = (FormulaCell[]) values.elementAt(1);
                    int colIndex = getIntValue(values.elementAt(2));
                    if (argCount > 3)
                    { 
                        Logger.log("Range search is not supported for VLOOKUP yet", 5);
                        result = ErrorToken.ERROR_NA;
                    }
                    else
                    {
                        result = calcVLookup(lookupValue, table, colIndex);
                    }
                    break;
                }
                case 105: // ISREF
                    objTemp = stacks.pop();
                    result = new Boolean(objTemp instanceof FormulaCell || objTemp instanceof FormulaCell[] 
                        || objTemp instanceof FormulaCell[][]);
                    break;
                case 109: // LOG
                {
                    double number = getDoubleValue(values.elementAt(0));
                    double base = 10.0;
                    if (argCount > 1) base = getDoubleValue(values.elementAt(1));
                    result = new Double(Math.log(number) / Math.log(base));
                    break;
                }
                case 111: // CHAR
                {
                    int code = getIntValue(stacks.pop());
                    if (code < 1)
                    {
                        result = ErrorToken.ERROR_VALUE;
                        break;
                    }
                    result = new String(new char[] {(char) code});
                    break;
                }
                case 112: // LOWER
                    result = getStringValue(stacks.pop()).toLowerCase(Locale.US);
                    break;
                case 113: // UPPER
                    result = getStringValue(stacks.pop()).toUpperCase(Locale.US);
                    break; 
                case 114: // PROPER
                    result = XSLTFunctions.init_cap(getStringValue(stacks.pop()));
                    break;
                case 115: // LEFT
                case 208: // LEFTB
                {
                    String strVal = getStringValue(values.elementAt(0));
                    int count = 1;
                    if (argCount > 1) 
                    {
                        count = getIntValue(values.elementAt(1));
                        if (count < 1)
                        {
                            result = ErrorToken.ERROR_VALUE;
                            break;                            
                        }
                    }
                    result = strVal.substring(0, count < strVal.length() ? count : strVal.length());
                    break;
                }
                case 116: // RIGHT
                case 209: // RIGHTB
                {
                    String strVal = getStringValue(values.elementAt(0));
                    int count = 1;
                    if (argCount > 1) 
                    {
                        count = getIntValue(values.elementAt(1));
                        if (count < 1)
                        {
                            result = ErrorToken.ERROR_VALUE;
                            break;                            
                        }
                    }
                    result = strVal.substring(count > strVal.length() ? 
                        0 : strVal.length() - count, strVal.length());
                    break;
                }
                case 117: // EXACT
                {
                    String strVal = getStringValue(stacks.pop());
                    String strVal1 = getStringValue(stacks.pop());
                    result = new Boolean(strVal.equals(strVal1));
                    break;
                }
                case 118: // TRIM
                    result = getStringValue(stacks.pop()).trim();
                    break;    
                case 119: // REPLACE
                {
                    String strVal = getStringValue(stacks.pop());
                    int numChars = getIntValue(stacks.pop());
                    int newStartPos = getIntValue(stacks.pop());
                    String strVal1 = getStringValue(stacks.pop());
                    if (newStartPos < 1)
                    {
                        result = ErrorToken.ERROR_VALUE;
                        break;
                    }
                    StringBuffer strBuffer = new StringBuffer(strVal.length() + strVal1.length());
                    strBuffer.append(strVal1.substring(0, newStartPos - 1));
                    strBuffer.append(strVal);
                    strBuffer.append(strVal1.substring(newStartPos - 1 + numChars, strVal1.length())); 
                    result = strBuffer.toString();    
                    break;       
                }
                case 120: // SUBSTITUTE
                {
                    String strVal = getStringValue(values.elementAt(0));
                    String strVal1 = getStringValue(values.elementAt(1));
                    String strVal2 = getStringValue(values.elementAt(2));
                    int instance = -1;
                    if (argCount > 3) instance = getIntValue(values.elementAt(3));
                    result = calcSubstitute(strVal, strVal1, strVal2, instance);
                    break;                  
                }
                case 121: // CODE
                {
                    String strVal = getStringValue(stacks.pop());
                    if (strVal.length() == 0)
                    {
                        result = ErrorToken.ERROR_VALUE;
                        break;
                    }
                    result = new Long(strVal.charAt(0));
                    break;    
                }
                case 124: // FIND
                {
                    String strVal1 = getStringValue(values.elementAt(0));
                    String strVal = getStringValue(values.elementAt(1));
                    int start = 1;
                    if (argCount > 2) 
                        start = getIntValue(values.elementAt(2));
                    if (start > strVal.length() || start <= 0)
                    {
                        result = ErrorToken.ERROR_VALUE;
                        break;
                    }
                    int position = strVal.indexOf(strVal1, start - 1);
                    if (position < 0)
                        result = ErrorToken.ERROR_VALUE;
                    else
                        result =  new Long(position + 1);
                    break;
                }
                case 125: // CELL
                {
                    String cellInfoToken = (String) values.elementAt(0);
                    if (argCount == 1)
                    {
                        Logger.log("Unsupported CELL function without reference found", 5);
                    }
                    else
                    {
                        objTemp = values.elementAt(1);
                        FormulaCell refCell;
                        if (objTemp instanceof FormulaCell)
                            refCell = (FormulaCell) objTemp;
                        else
                            refCell = ((FormulaCell[]) objTemp)[0];
                        result = getCellInformation(refCell, cellInfoToken);
                    }
                    break;
                }
                case 127: // ISTEXT
                    result = new Boolean(stacks.pop() instanceof String);
                    break;
                case 128: // ISNUMBER
                    result = new Boolean(stacks.pop() instanceof Number);
                    break;
                case 129: // ISBLANK
                    objTemp = stacks.pop();
                    if (objTemp == null)
                    {
                        result = Boolean.TRUE;
                    }
                    else if (objTemp instanceof FormulaCell)
                    {
                        result = new Boolean(((FormulaCell) objTemp).getCellValue() == null);
                    } 
                    else result = Boolean.FALSE;
                    break;
                case 130: // T
                    objTemp = stacks.pop();
                    if (objTemp instanceof Number)
                    {
                        result = "";
                    }
                    else result = getStringValue(objTemp);
                    break;   
                case 131: // N
                    objTemp = stacks.pop();
                    if (objTemp instanceof Number)
                    {
                        result = objTemp;
                    }
                    else
                        result = new Double(0.0);
                    break;        
                case 140: // DATEVALUE
                    result = new Double(parseDateTimeStringAsDouble((String) stacks.pop()));
                    break;
                case 141: // TIMEVALUE
                {
                    double t = parseDateTimeStringAsDouble((String) stacks.pop());
                    result = new Double(t - (int) t);
                    break;
                }
                case 142: // SLN
                {
                    double life = getDoubleValue(stacks.pop());
                    double salvage = getDoubleValue(stacks.pop());
                    double cost = getDoubleValue(stacks.pop());
                    result = new Double((cost - salvage) / life);
                    break;
                }
                case 143: // SYD
                {
                    double per = getDoubleValue(stacks.pop());
                    double life = getDoubleValue(stacks.pop());
                    double salvage = getDoubleValue(stacks.pop());
                    double cost = getDoubleValue(stacks.pop());
                    result = new Double((cost - salvage) * (life - per + 1.0) * 2.0 / (life * (life + 1.0)));
                    break; 
                }
                case 144: // DDB
                {
                    double cost = getDoubleValue(values.elementAt(0));
                    double salvage = getDoubleValue(values.elementAt(1));
                    int life = getIntValue(values.elementAt(2));
                    int period = getIntValue(values.elementAt(3));
                    double factor = 2.0;
                    if (argCount > 4) factor = getDoubleValue(values.elementAt(4));
                    if (period <= life && !(cost <= 0.0) && !(salvage < 0.0) && life > 0 && period > 0
                        && !(factor <= 0.0))
                    {
                        double depreciation = 0.0;
                        for (int index = 1; index <= period; index++)
                        {
                            depreciation = cost * factor / life;
                            double dpFactor = (cost - salvage) / (life + 1 - index);
                            if (depreciation < dpFactor) depreciation = dpFactor;
                            cost -= depreciation;
                        }
                        if (cost < salvage) depreciation -= salvage - cost;
                        result = new Double(depreciation);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 148: // INDIRECT
                {
                    String sheet = getStringValue(values.elementAt(0));
                    boolean a1Format = true;
                    if (argCount > 1) a1Format = getBooleanValue(values.elementAt(1));
                    result = getRefByString(self, sheet, a1Format);
                    break;
                }
                case 162: // CLEAN
                {
                    String strVal = getStringValue(stacks.pop());
                    int length = strVal.length();
                    StringBuffer buffer = new StringBuffer(length);
                    for (i = 0; i < length; i++)
                    {
                        char c = strVal.charAt(i);
                        if (c >= ' ') buffer.append(c);
                    }
                    result = buffer.toString();
                    break;
                }
                case 163: // MDETERM
                {
                    double determinant = MatrixUtil.determinantFormulaCellArray(stacks.pop());
                    if (Double.isNaN(determinant))
                        result = ErrorToken.ERROR_NUM;
                    else
                        result = new Double(determinant);
                    break;
                }
                case 164: // MINVERSE
                {
                    FormulaCell[][] matValue = MatrixUtil.inverseFormulaCellArray(stacks.pop());
                    if (matValue == null)
                        result = ErrorToken.ERROR_NUM;
                    else
                        result = matValue;
                    break;
                }
                case 165: // MMULT
                {
                    Object second = stacks.pop();
                    FormulaCell[][] matValue = MatrixUtil.multiplyFormulaCellArray(stacks.pop(), second);
                    if (matValue == null)
                        result = ErrorToken.ERROR_NUM;
                    else
                        result = matValue;
                    break;
                }
                case 167: // IPMT
                case 168: // PPMT
                {
                    double rate = getDoubleValue(values.elementAt(0));
                    double per = getDoubleValue(values.elementAt(1));
                    double nper = getDoubleValue(values.elementAt(2));
                    double pv = getDoubleValue(values.elementAt(3));
                    double fv = 0.0;
                    double type = 0.0;
                    if (argCount > 4) fv = getDoubleValue(values.elementAt(4));
                    if (argCount > 5) type = getDoubleValue(values.elementAt(5));
                    if (!(per < 1.0) && !(per > nper))
                        result = new Double(calculateNPayment(rate, per, nper, pv, fv, type, token == 167));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 183: // PRODUCT
                {
                    double product = 1.0;
                    double[] valueSet = getParamsAsDoubleArray(values);
                    for (i = 0; i < valueSet.length; i++)
                    {
                        product *= valueSet[i];
                    }
                    result = new Double(product);
                    break;
                }
                case 184: // FACT
                {
                    int number = getIntValue(stacks.pop());
                    if (number < 0)
                    {
                        result = ErrorToken.ERROR_NUM;
                        break;
                    }
                    if (number == 0)
                    {
                        result = new Long(1L);
                        break;
                    }
                    double factorial = 1.0;
                    for (int k = 1; k <= number; k++)
                    {
                        factorial *= k;
                    }
                    result = new Double(factorial);
                    break;
                }
                case 190: // ISNONTEXT
                    result = new Boolean(!(stacks.pop() instanceof String));
                    break;
                case 193: // STDEVP
                case 364: // STDEVPA
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    double average = getAverage(valueSet);
                    double sum = 0.0;
                    for (i = 0; i < valueSet.length; i++)
                    {
                        sum += (valueSet[i] - average) * (valueSet[i] - average);
                    }
                    result = new Double(Math.sqrt(sum / valueSet.length));
                    break;
                }
                case 194: // VARP
                case 365: // VARPA
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    double average = getAverage(valueSet);
                    double sum = 0.0;
                    for (i = 0; i < valueSet.length; i++)
                    {
                        sum += (valueSet[i] - average) * (valueSet[i] - average);
                    }
                    result = new Double(sum / valueSet.length);
                    break;
                }
                case 197: // TRUNC
                {
                    double number = getDoubleValue(values.elementAt(0));
                    int digits = 0;
                    if (argCount > 1) digits = getIntValue(values.elementAt(1));
                    if (digits == 0)
                    {
                        result = new Long((int) number);
                        break;
                    }
                    double scale = Math.pow(10.0, digits);
                    result = new Double((double) (int) (number * scale) / scale);
                    break;
                }
                case 198: // ISLOGICAL
                    result = new Boolean(stacks.pop() instanceof Boolean);
                    break;
                case 204: // USDOLLAR
                {
                    double number = getDoubleValue(values.elementAt(0));
                    int decimals = 2;
                    if (argCount > 1) decimals = getIntValue(values.elementAt(1));
                    result = FormatMap.getCurrencyFormat(100, 0, decimals, decimals).format(number);
                    break;
                }
                case 205: // FINDB
                {
                    String strVal1 = getStringValue(values.elementAt(0));
                    String strVal = getStringValue(values.elementAt(1));
                    int start = 1;
                    if (argCount > 2) start = getIntValue(values.elementAt(2));
                    if (start <= strVal.length() && start > 0)
                    {
                        int position = strVal.indexOf(strVal1, start - 1);
                        if (position < 0)
                        {
                            result = ErrorToken.ERROR_VALUE;
                            break;
                        }
                        // double-byte characters count as two positions
                        int bytePosition = 0;
                        for (int k = 0; k < position; k++)
                        {
                            bytePosition += isCJKRange(strVal.charAt(k)) ? 2 : 1;
                        }
                        result = new Long(bytePosition + 1);
                        break;
                    }
                    result = ErrorToken.ERROR_VALUE;
                    break;
                }
                case 212: // ROUNDUP
                {
                    int digits = getIntValue(stacks.pop());
                    double number = getDoubleValue(stacks.pop());
                    double scale = Math.pow(10.0, digits);
                    result = new Double((number < 0.0 ? Math.floor(number * scale) : Math.ceil(number * scale)) / scale);
                    break;
                }
                case 213: // ROUNDDOWN
                {
                    int digits = getIntValue(stacks.pop());
                    double number = getDoubleValue(stacks.pop());
                    double scale = Math.pow(10.0, digits);
                    result = new Double((number < 0.0 ? Math.ceil(number * scale) : Math.floor(number * scale)) / scale);
                    break;
                }
                case 214: // ASC
                    result = convertFWtoHW(getStringValue(stacks.pop()));
                    break;
                case 216: // RANK
                {
                    double number = getDoubleValue(values.elementAt(0));
                    double[] ref = getParamsAsDoubleArray(values, 1, 2);
                    int order = 0;
                    if (argCount > 2) order = getIntValue(values.elementAt(2));
                    sortDoubleArray(ref);
                    boolean found = false;
                    int position;
                    for (position = 0; position < ref.length; position++)
                    {
                        if (ref[position] == number)
                        {
                            found = true;
                            break;
                        }
                    }
                    if (found)
                        result = new Long(order > 0 ? (long) (position + 1) : ref.length - position);
                    else
                        result = ErrorToken.ERROR_NA;
                    break;
                }
                case 219: // ADDRESS
                {
                    int row = getIntValue(values.elementAt(0));
                    int col = getIntValue(values.elementAt(1));
                    if (row >= 1 && col >= 1 && row <= 65536 && col <= 256)
                    {
                        boolean absoluteRow = true;
                        boolean absoluteCol = true;
                        if (argCount > 2)
                        {
                            int absNum = getIntValue(values.elementAt(2));
                            if (absNum < 1 || absNum > 4)
                            {
                                result = ErrorToken.ERROR_VALUE;
                                break;
                            }
                            switch (absNum)
                            {
                                case 2:
                                    absoluteRow = true;
                                    absoluteCol = false;
                                    break;
                                case 3:
                                    absoluteRow = false;
                                    absoluteCol = true;
                                    break;
                                case 4:
                                    absoluteCol = false;
                                    absoluteRow = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        int a1 = 1;
                        if (argCount > 3)
                        {
                            a1 = getIntValue(values.elementAt(3));
                            if (a1 != 0 && a1 != 1)
                            {
                                result = ErrorToken.ERROR_VALUE;
                                break;
                            }
                        }
                        String sheetText = "";
                        if (argCount > 4) sheetText = getStringValue(values.elementAt(4));
                        result = getStringByRef(row, col, absoluteRow, absoluteCol, a1 == 1, sheetText);
                        break;
                    }
                    result = ErrorToken.ERROR_VALUE;
                    break;
                }
                case 220: // DAYS360
                {
                    Date startDate = doubleToDate(getDoubleValue(values.elementAt(0)));
                    Date endDate = doubleToDate(getDoubleValue(values.elementAt(1)));
                    boolean europeanMethod = false;
                    if (argCount > 2) europeanMethod = getBooleanValue(values.elementAt(2));
                    result = new Long(calculateDays360Diff(startDate, endDate, europeanMethod));
                    break;
                }
                case 221: // TODAY
                    result = new Double((int) getNowAsDouble());
                    break;
                case 222: // VDB
                {
                    double cost = getDoubleValue(values.elementAt(0));
                    double salvage = getDoubleValue(values.elementAt(1));
                    int life = getIntValue(values.elementAt(2));
                    int startPeriod = getIntValue(values.elementAt(3));
                    int endPeriod = getIntValue(values.elementAt(4));
                    double factor = 2.0;
                    if (argCount > 5) factor = getDoubleValue(values.elementAt(5));
                    boolean switchToLine = true;
                    if (argCount > 6) switchToLine = getBooleanValue(values.elementAt(6));
                    if (startPeriod < endPeriod && endPeriod <= life && !(cost <= 0.0)
                        && !(salvage < 0.0) && life > 0 && startPeriod >= 0 && endPeriod > 0
                        && !(factor <= 0.0))
                    {
                        double total = 0.0;
                        boolean switched = false;
                        for (int k = 1; k <= endPeriod; k++)
                        {
                            double depreciation = cost * factor / life;
                            double lineValue = (cost - salvage) / (life + 1 - k);
                            if (switched && !switchToLine)
                            {
                                depreciation = lineValue;
                            }
                            else if (depreciation < lineValue)
                            {
                                depreciation = lineValue;
                                switched = true;
                            }
                            cost -= depreciation;
                            if (k > startPeriod) total += depreciation;
                        }
                        result = new Double(total);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 227: // MEDIAN
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    sortDoubleArray(valueSet);
                    int length = valueSet.length;
                    if (length == 1)
                        result = new Double(valueSet[0]);
                    else if (length % 2 == 0)
                        result = new Double((valueSet[length / 2 - 1] + valueSet[length / 2]) / 2.0);
                    else
                        result = new Double(valueSet[length / 2]);
                    break;
                }
                case 228: // SUMPRODUCT
                {
                    double[][] arrays = new double[argCount][];
                    arrays[0] = getParamsAsDoubleArray(values, 0, 1);
                    int length = arrays[0].length;
                    for (i = 1; i < argCount; i++)
                    {
                        arrays[i] = getParamsAsDoubleArray(values, i, i + 1);
                        if (length != arrays[i].length)
                        {
                            result = ErrorToken.ERROR_VALUE;
                            break;
                        }
                    }
                    if (result != null) break;
                    double sum = 0.0;
                    for (i = 0; i < length; i++)
                    {
                        double product = 1.0;
                        for (int k = 0; k < argCount; k++)
                        {
                            product *= arrays[k][i];
                        }
                        sum += product;
                    }
                    result = new Double(sum);
                    break;
                }
                case 229: // SINH
                {
                    double x = getDoubleValue(stacks.pop());
                    result = new Double((Math.exp(x) - Math.exp(-x)) / 2.0);
                    break;                
                }
                case 230: // COSH
                {
                    double x = getDoubleValue(stacks.pop());
                    result = new Double((Math.exp(x) + Math.exp(-x)) / 2.0);
                    break;
                }
                case 231: // TANH
                {
                    double x = getDoubleValue(stacks.pop());
                    result = new Double((Math.exp(x) - Math.exp(-x)) / (Math.exp(x) + Math.exp(-x)));
                    break;
                }
                case 232: // ASINH
                {
                    double x = getDoubleValue(stacks.pop());
                    result = new Double(Math.log(x + Math.sqrt(x * x + 1.0)));
                    break;
                }
                case 233: // ACOSH
                {
                    double x = getDoubleValue(stacks.pop());
                    result = new Double(Math.log(x + Math.sqrt(x * x - 1.0)));
                    break;
                }
                case 234: // ATANH
                {
                    double x = getDoubleValue(stacks.pop());
                    result = new Double(0.5 * Math.log((1.0 + x) / (1.0 - x)));
                    break;
                }
                case 244: // INFO
                    result = getInformation(self, getStringValue(stacks.pop()));
                    break;
                case 247: // DB
                {
                    double cost = getDoubleValue(values.elementAt(0));
                    double salvage = getDoubleValue(values.elementAt(1));
                    double life = getDoubleValue(values.elementAt(2));
                    double period = getDoubleValue(values.elementAt(3));
                    double month = 12.0;
                    if (argCount > 4) month = getDoubleValue(values.elementAt(4));
                    if (!(period < 1.0) && !(period > life + 1.0) && !(cost < 0.0) && !(salvage < 0.0)
                        && !(life < 1.0) && !(month < 1.0) && !(month > 12.0))
                    {
                        double factor = Math.round((1.0 - Math.pow(salvage / cost, 1.0 / life)) * 1000.0) / 1000.0;
                        double depreciation = cost * factor * month / 12.0;
                        if (period > 1.0)
                        {
                            if (period == life + 1.0)
                            {
                                // last period only covers the months left over from the first year
                                for (int k = 1; k < period - 1.0; k++)
                                {
                                    cost -= depreciation;
                                    depreciation = cost * factor;
                                }
                                depreciation = (cost - depreciation) * factor * (12.0 - month) / 12.0;
                            }
                            else
                            {
                                for (int k = 1; k < period; k++)
                                {
                                    cost -= depreciation;
                                    depreciation = cost * factor;
                                }
                            }
                        }
                        result = new Double(depreciation);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 252: // FREQUENCY
                {
                    values.addElement(stacks.pop());
                    values.addElement(stacks.pop());
                    double[] bins = getParamsAsDoubleArray(values, 0, 1);
                    double[] data = getParamsAsDoubleArray(values, 1, 2);
                    double[] resultArray = new double[bins.length + 1];
                    sortDoubleArray(bins);
                    sortDoubleArray(data);
                    for (i = 0; i < data.length; i++)
                    {
                        double value = data[i];
                        int bin;
                        for (bin = 0; bin < bins.length; bin++)
                        {
                            if (value <= bins[bin])
                            {
                                resultArray[bin] += 1.0;
                                break;
                            }
                        }
                        if (bin == bins.length)
                        {
                            resultArray[bin] += 1.0;
                        }
                    }
                    result = resultArray;
                    break;
                }
                case 269: // AVEDEV
                {
                    double[] devData = getParamsAsDoubleArray(values);
                    double average = getAverage(devData);
                    int arrayLength = devData.length;
                    double sum = 0.0;
                    for (i = 0; i < arrayLength; i++)
                    {
                        sum += Math.abs(devData[i] - average);
                    }
                    result = new Double(sum / arrayLength);
                    break;
                }
                case 270: // BETADIST
                {
                    double x = getDoubleValue(values.elementAt(0));
                    double alpha = getDoubleValue(values.elementAt(1));
                    double beta = getDoubleValue(values.elementAt(2));
                    double aValue = 0.0;
                    double bValue = 1.0;
                    if (argCount > 3) aValue = getDoubleValue(values.elementAt(3));
                    if (argCount > 4) bValue = getDoubleValue(values.elementAt(4));
                    if (!(alpha <= 0.0) && !(beta <= 0.0) && aValue != bValue && !(x < aValue) && !(x > bValue))
                    {
                        if (x == aValue)
                            result = new Double(0.0);
                        else if (x == bValue)
                            result = new Double(1.0);
                        else
                            result = new Double(evalBetaDist(x, alpha, beta, aValue, bValue));
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 271: // GAMMALN
                {
                    double x = getDoubleValue(stacks.pop());
                    if (x <= 0.0)
                        result = ErrorToken.ERROR_NUM;
                    else
                        result = new Double(evalLngamma(x));
                    break;
                }
                case 272: // BETAINV
                {
                    double x = getDoubleValue(values.elementAt(0));
                    double alpha = getDoubleValue(values.elementAt(1));
                    double beta = getDoubleValue(values.elementAt(2));
                    double aValue = 0.0;
                    double bValue = 1.0;
                    if (argCount > 3) aValue = getDoubleValue(values.elementAt(3));
                    if (argCount > 4) bValue = getDoubleValue(values.elementAt(4));
                    if (!(alpha <= 0.0) && !(beta <= 0.0) && !(x <= 0.0) && !(x > 1.0))
                        result = new Double(evalBetaInverse(x, alpha, beta, aValue, bValue));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 273: // BINOMDIST
                {
                    boolean cumulative = getBooleanValue(stacks.pop());
                    double probability = getDoubleValue(stacks.pop());
                    int trials = getIntValue(stacks.pop());
                    int successes = getIntValue(stacks.pop());
                    if (successes >= 0 && successes <= trials && !(probability < 0.0) && !(probability > 1.0))
                        result = new Double(evalBinomDist(successes, trials, probability, cumulative));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 274: // CHIDIST
                {
                    int df = getIntValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (!(x < 0.0) && df >= 1)
                        result = new Double(evalChiDist(x, df));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 275: // CHIINV
                {
                    int df = getIntValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (!(x < 0.0) && !(x > 1.0) && df >= 1)
                        result = new Double(evalChiInverse(x, df));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 276: // COMBIN
                {
                    int chosen = getIntValue(stacks.pop());
                    int number = getIntValue(stacks.pop());
                    if (chosen >= 0 && number > 0 && number >= chosen)
                        result = new Long(evalCombine(number, chosen));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 277: // CONFIDENCE
                {
                    int size = getIntValue(stacks.pop());
                    double sd = getDoubleValue(stacks.pop());
                    double alpha = getDoubleValue(stacks.pop());
                    if (!(alpha <= 0.0) && !(alpha >= 1.0) && !(sd <= 0.0) && size >= 1)
                        result = new Double(evalConfidence(alpha, sd, size));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 278: // CRITBINOM
                {
                    double alpha = getDoubleValue(stacks.pop());
                    double probability = getDoubleValue(stacks.pop());
                    int trials = getIntValue(stacks.pop());
                    if (trials >= 0 && !(probability < 0.0) && !(probability > 1.0) && !(alpha < 0.0)
                        && !(alpha > 1.0))
                        result = new Long(evalCritBiNom(trials, probability, alpha));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 279: // EVEN
                {
                    double x = getDoubleValue(stacks.pop());
                    int result1;
                    if (x % 2.0 == 0.0)
                    {
                        result1 = (int) x;
                    }
                    else if (x > 0.0)
                    {
                        result1 = ((int) x) + ((x % 2.0) >= 1.0 ? 1 : 2);
                    }
                    else
                    {
                        result1 = ((int) x) - ((x % 2.0) <= -1.0 ? 1 : 2);
                    }
                    result = new Long(result1);
                    break;
                }
                case 280: // EXPONDIST
                {
                    boolean cumulative = getBooleanValue(stacks.pop());
                    double lambda = getDoubleValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (!(x < 0.0) && !(lambda <= 0.0))
                        result = new Double(evalExponDist(x, lambda, cumulative));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 281: // FDIST
                {
                    int df2 = getIntValue(stacks.pop());
                    int df1 = getIntValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (!(x < 0.0) && df2 >= 1 && df1 >= 1)
                        result = new Double(evalFDist(x, df1, df2));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                    
                }
                case 282: // FINV
                {
                    int df2 = getIntValue(stacks.pop());
                    int df1 = getIntValue(stacks.pop());
                    double probability = getDoubleValue(stacks.pop());
                    if (!(probability < 0.0) && !(probability > 1.0) && df2 >= 1 && df1 >= 1)
                        result = new Double(evalFInverse(probability, df1, df2));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                                    
                }
                case 283: // FISHER
                {
                    double x = getDoubleValue(stacks.pop());
                    if (!(x <= -1.0) && !(x >= 1.0))
                        result = new Double(evalFisher(x));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 284: // FISHERINV
                    result = new Double(evalFisherInverse(getDoubleValue(stacks.pop())));
                    break;
                case 285: // FLOOR
                {
                    double significance = getDoubleValue(stacks.pop());
                    double number = getDoubleValue(stacks.pop());
                    if (number * significance < 0.0)
                        result = ErrorToken.ERROR_NUM;
                    else
                        result = new Double(number - (number % significance));
                    break;                
                }
                case 286: // GAMMADIST
                {
                    boolean cumulative = getBooleanValue(stacks.pop());
                    double beta = getDoubleValue(stacks.pop());
                    double alpha = getDoubleValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (!(x < 0.0) && !(alpha <= 0.0) && !(beta <= 0.0))
                        result = new Double(evalGammaDist(x, alpha, beta, cumulative));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 287: // GAMMAINV
                {
                    double beta = getDoubleValue(stacks.pop());
                    double alpha = getDoubleValue(stacks.pop());
                    double probability = getDoubleValue(stacks.pop());
                    if (!(probability < 0.0) && !(probability > 1.0))
                        result = new Double(evalGammaInverse(probability, alpha, beta));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break; 
                }
                case 288: // CEILING
                {
                    double significance = getDoubleValue(stacks.pop());
                    double number = getDoubleValue(stacks.pop());
                    if (number * significance < 0.0)
                    {
                        result = ErrorToken.ERROR_NUM;
                        break;
                    }
                    double temp1 = number / significance;
                    if (temp1 != (int) temp1)
                    {
                        temp1 = ((int) temp1 + 1) * significance;
                    }
                    else
                    {
                        temp1 = number;
                    }
                    result = new Double(temp1);
                    break;
                }
                case 289: // HYPGEOMDIST
                {
                    int populationSize = getIntValue(stacks.pop());
                    int populationSuccesses = getIntValue(stacks.pop());
                    int sampleSize = getIntValue(stacks.pop());
                    int sampleSuccesses = getIntValue(stacks.pop());
                    if (sampleSuccesses >= 0 && sampleSize >= 0 && populationSuccesses >= 0 && populationSize >= 0
                        && sampleSuccesses <= (sampleSize < populationSuccesses ? sampleSize : populationSuccesses)
                        && sampleSuccesses >= (0 > sampleSize - populationSize + populationSuccesses
                            ? 0 : sampleSize - populationSize + populationSuccesses)
                        && sampleSize <= populationSize && populationSuccesses <= populationSize)
                        result = new Double(evalHypGeomDist(sampleSuccesses, sampleSize, populationSuccesses, populationSize));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;       
                }
                case 290: // LOGNORMDIST
                {
                    double sd = getDoubleValue(stacks.pop());
                    double mean = getDoubleValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (!(sd <= 0.0) && !(x <= 0.0))
                        result = new Double(evalLogNormDist(x, mean, sd));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 291: // LOGINV
                {
                    double sd = getDoubleValue(stacks.pop());
                    double mean = getDoubleValue(stacks.pop());
                    double probability = getDoubleValue(stacks.pop());
                    if (!(sd <= 0.0) && !(probability < 0.0) && !(probability > 1.0))
                        result = new Double(evalLogInverse(probability, mean, sd));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 292: // NEGBINOMDIST
                {
                    double probability = getDoubleValue(stacks.pop());
                    int successes = getIntValue(stacks.pop());
                    int failures = getIntValue(stacks.pop());
                    if (!(probability < 0.0) && !(probability > 1.0) && failures >= 0 && successes >= 1)
                        result = new Double(evalNegBinomDist(failures, successes, probability));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 293: // NORMDIST
                {
                    boolean cumulative = getBooleanValue(stacks.pop());
                    double sd = getDoubleValue(stacks.pop());
                    double mean = getDoubleValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (sd <= 0.0)
                        result = ErrorToken.ERROR_NUM;
                    else
                        result = new Double(evalNormDist(x, mean, sd, cumulative));
                    break;                
                }
                case 294: // NORMSDIST
                    result = new Double(evalNormDist(getDoubleValue(stacks.pop()), 0.0, 1.0, true));
                    break;                    
                case 295: // NORMINV
                {
                    double sd = getDoubleValue(stacks.pop());
                    double mean = getDoubleValue(stacks.pop());
                    double probability = getDoubleValue(stacks.pop());
                    if (!(probability < 0.0) && !(probability > 1.0) && !(sd <= 0.0))
                        result = new Double(evalNormInverse(probability, mean, sd));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 296: // NORMSINV
                {
                    double probability = getDoubleValue(stacks.pop());
                    if (!(probability < 0.0) && !(probability > 1.0))
                        result = new Double(evalNormInverse(probability, 0.0, 1.0));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 297: // STANDARDIZE
                {
                    double sd = getDoubleValue(stacks.pop());
                    double mean = getDoubleValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (sd <= 0.0)
                        result = ErrorToken.ERROR_NUM;
                    else
                        result = new Double((x - mean) / sd);
                    break;                
                }
                case 298: // ODD
                {
                    double x = getDoubleValue(stacks.pop());
                    int result1;
                    if (Math.abs(x % 2.0) == 1.0)
                    {
                        result1 = (int) x;
                    }
                    else if (x > 0.0)
                    {
                        result1 = ((int) x) + ((x % 2.0) < 1.0 ? 1 : 2);
                    }
                    else
                    {
                        result1 = ((int) x) - ((x % 2.0) > -1.0 ? 1 : 2);
                    }
                    result = new Long(result1);
                    break;                
                }
                case 299: // PERMUT
                {
                    int chosen = getIntValue(stacks.pop());
                    int number = getIntValue(stacks.pop());
                    if (chosen >= 0 && number > 0 && number >= chosen)
                    {
                        int permutations = 1;
                        for (int k = number - chosen + 1; k <= number; k++)
                            permutations *= k;
                        result = new Long(permutations);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 300: // POISSON
                {
                    boolean cumulative = getBooleanValue(stacks.pop());
                    double mean = getDoubleValue(stacks.pop());
                    int x = getIntValue(stacks.pop());
                    if (x >= 0 && !(mean <= 0.0))
                        result = new Double(evalPoisson(x, mean, cumulative));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 301: // TDIST
                {
                    int tails = getIntValue(stacks.pop());
                    int df = getIntValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (df >= 1 && tails >= 1 && tails <= 2 && !(x < 0.0))
                        result = new Double(evalTDist(x, df, tails));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 302: // WEIBULL
                {
                    boolean cumulative = getBooleanValue(stacks.pop());
                    double beta = getDoubleValue(stacks.pop());
                    double alpha = getDoubleValue(stacks.pop());
                    double x = getDoubleValue(stacks.pop());
                    if (!(x < 0.0) && !(alpha <= 0.0) && !(beta <= 0.0))
                    {
                        double value;
                        if (cumulative)
                        {
                            value = 1.0 - Math.exp(-Math.pow(x / beta, alpha));
                        }
                        else
                        {
                            value = alpha / Math.pow(beta, alpha) * Math.pow(x, alpha - 1.0)
                                * Math.exp(-Math.pow(x / beta, alpha));
                        }
                        result = new Double(value);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 303: // SUMXMY2
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat1.length >= 1 && mat1.length == mat2.length)
                    {
                        double sum = 0.0;
                        for (i = 0; i < mat1.length; i++)
                        {
                            sum += (mat1[i] - mat2[i]) * (mat1[i] - mat2[i]);
                        }
                        result = new Double(sum);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 304: // SUMX2MY2
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat1.length >= 1 && mat1.length == mat2.length)
                    {
                        double sum = 0.0;
                        for (i = 0; i < mat1.length; i++)
                        {
                            sum += mat1[i] * mat1[i] - mat2[i] * mat2[i];
                        }
                        result = new Double(sum);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;                
                }
                case 305: // SUMX2PY2
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat1.length >= 1 && mat1.length == mat2.length)
                    {
                        double sum = 0.0;
                        for (i = 0; i < mat1.length; i++)
                        {
                            sum += mat1[i] * mat1[i] + mat2[i] * mat2[i];
                        }
                        result = new Double(sum);
                        break;
                    }
                    result = ErrorToken.ERROR_NA;
                    break;                
                }
                case 306: // CHITEST
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat1.length != mat2.length)
                    {
                        result = ErrorToken.ERROR_NA;
                        break;
                    }
                    int[] info2 = getRowCellIndexAndCount((FormulaCell[]) flatArray(values.elementAt(0)));
                    int row = info2[2];
                    int col = info2[3];
                    int df = row > col ? col : (row < col ? row : 1);
                    result = new Double(evalChiTest(mat1, mat2, df));
                    break;                
                }
                case 307: // CORREL
                case 312: // PEARSON
                case 313: // RSQ
                case 314: // STEYX
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat2.length >= 1 && mat2.length == mat1.length)
                    {
                        double avg2 = getAverage(mat2);
                        double avg1 = getAverage(mat1);
                        double xyTotal = 0.0;
                        double xxTotal = 0.0;
                        double yyTotal = 0.0;
                        for (i = 0; i < mat2.length; i++)
                        {
                            double xNum = mat2[i] - avg2;
                            double yNum = mat1[i] - avg1;
                            xyTotal += xNum * yNum;
                            xxTotal += xNum * xNum;
                            yyTotal += yNum * yNum;
                        }
                        double value;
                        if (token == 314)
                        {
                            value = Math.sqrt(1.0 / (mat2.length - 2.0) * (yyTotal - xyTotal * xyTotal / xxTotal));
                        }
                        else
                        {
                            value = xyTotal / Math.sqrt(xxTotal * yyTotal);
                            if (token == 313) value *= value;
                        }
                        result = new Double(value);
                        break;
                    }
                    result = ErrorToken.ERROR_NA;
                    break;
                }
                case 308: // COVAR
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat1.length >= 1 && mat1.length == mat2.length)
                    {
                        double avg1 = getAverage(mat1);
                        double avg2 = getAverage(mat2);
                        double sum = 0.0;
                        for (i = 0; i < mat1.length; i++)
                        {
                            sum += (mat1[i] - avg1) * (mat2[i] - avg2);
                        }
                        result = new Double(sum / mat1.length);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 309: // FORECAST
                case 311: // INTERCEPT
                case 315: // SLOPE
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat2.length >= 1 && mat2.length == mat1.length)
                    {
                        double[] lineInfo = evalLine(mat2, mat1);
                        double value = 0.0;
                        if (token == 309)
                            value = lineInfo[0] + lineInfo[1] * getDoubleValue(stacks.pop());
                        else if (token == 311)
                            value = lineInfo[0];
                        else if (token == 315)
                            value = lineInfo[1];
                        result = new Double(value);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 310: // FTEST
                {
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat2.length >= 2 && mat1.length >= 2)
                    {
                        result = new Double(evalFTest(mat2, mat1));
                        break;
                    }
                    result = ErrorToken.ERROR_DIV0;
                    break;
                }
                case 316: // TTEST
                {
                    int type = getIntValue(stacks.pop());
                    int tails = getIntValue(stacks.pop());
                    values.addElement(stacks.pop());
                    values.insertElementAt(stacks.pop(), 0);
                    double[] mat1 = getParamsAsDoubleArray(values, 0, 1);
                    double[] mat2 = getParamsAsDoubleArray(values, 1, 2);
                    if (mat1.length != mat2.length && type == 1)
                    {
                        result = ErrorToken.ERROR_NA;
                        break;
                    }
                    if (tails >= 1 && tails <= 2 && type >= 1 && type <= 3)
                    {
                        result = new Double(evalTTest(mat1, mat2, tails, type));
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 317: // PROB
                {
                    double[] xRange = getParamsAsDoubleArray(values, 0, 1);
                    double[] probRange = getParamsAsDoubleArray(values, 1, 2);
                    double lowerLimit = getDoubleValue(values.elementAt(2));
                    double upperLimit = lowerLimit;
                    if (argCount > 3) upperLimit = getDoubleValue(values.elementAt(3));
                    if (xRange.length == probRange.length && getTotal(probRange) == 1.0 && xRange.length >= 1)
                    {
                        double sum = 0.0;
                        for (i = 0; i < xRange.length; i++)
                        {
                            if (xRange[i] >= lowerLimit && xRange[i] <= upperLimit)
                            {
                                sum += probRange[i];
                            }
                        }
                        result = new Double(sum);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 319: // GEOMEAN
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    double product = 1.0;
                    for (i = 0; i < valueSet.length; i++)
                    {
                        product *= valueSet[i];
                    }
                    result = new Double(Math.pow(product, 1.0 / valueSet.length));
                    break;
                }
                case 320: // HARMEAN
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    double sum = 0.0;
                    for (i = 0; i < valueSet.length; i++)
                    {
                        sum += 1.0 / valueSet[i];
                    }
                    result = new Double(1.0 / (sum / valueSet.length));
                    break;
                }
                case 321: // SUMSQ
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    double sum = 0.0;
                    for (i = 0; i < valueSet.length; i++)
                    {
                        sum += valueSet[i] * valueSet[i];
                    }
                    result = new Double(sum);
                    break;
                }
                case 322: // KURT
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    int length = valueSet.length;
                    double n = length;
                    double factor = n * (n + 1.0) / ((n - 1.0) * (n - 2.0) * (n - 3.0));
                    double correction = 3.0 * (n - 1.0) * (n - 1.0) / ((n - 2.0) * (n - 3.0));
                    double average = getAverage(valueSet);
                    double sum = 0.0;
                    double squares = 0.0;
                    for (i = 0; i < length; i++)
                    {
                        squares += (valueSet[i] - average) * (valueSet[i] - average);
                    }
                    double sd = Math.sqrt(squares / (length - 1));
                    for (i = 0; i < length; i++)
                    {
                        sum += Math.pow((valueSet[i] - average) / sd, 4.0);
                    }
                    result = new Double(factor * sum - correction);
                    break;
                }
                case 323: // SKEW
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    int length = valueSet.length;
                    double n = length;
                    double factor = n / ((n - 1.0) * (n - 2.0));
                    double average = getAverage(valueSet);
                    double sum = 0.0;
                    double squares = 0.0;
                    for (i = 0; i < length; i++)
                    {
                        squares += (valueSet[i] - average) * (valueSet[i] - average);
                    }
                    double sd = Math.sqrt(squares / (length - 1));
                    for (i = 0; i < length; i++)
                    {
                        sum += Math.pow((valueSet[i] - average) / sd, 3.0);
                    }
                    result = new Double(factor * sum);
                    break;
                }
                case 324: // ZTEST
                {
                    double[] valueSet = getParamsAsDoubleArray(values, 0, 1);
                    double x = getDoubleValue(values.elementAt(1));
                    double sigma;
                    if (argCount > 2)
                        sigma = getDoubleValue(values.elementAt(2));
                    else
                        sigma = evalStdev(valueSet);
                    if (valueSet.length < 1)
                        result = ErrorToken.ERROR_NA;
                    else
                        result = new Double(evalZTest(valueSet, x, sigma));
                    break;
                }
                case 325: // LARGE
                case 326: // SMALL
                {
                    int k = getIntValue(stacks.pop());
                    values.addElement(stacks.pop());
                    double[] valueSet = getParamsAsDoubleArray(values);
                    sortDoubleArray(valueSet);
                    int length = valueSet.length;
                    if (k >= 1 && k <= length)
                    {
                        if (token == 325)
                        {
                            result = new Double(valueSet[length - k]);
                            break;
                        }
                        if (token == 326)
                        {
                            result = new Double(valueSet[k - 1]);
                        }
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 327: // QUARTILE
                {
                    int quart = getIntValue(stacks.pop());
                    values.addElement(stacks.pop());
                    double[] valueSet = getParamsAsDoubleArray(values);
                    int length = valueSet.length;
                    if (quart >= 0 && quart <= 4 && length != 0)
                    {
                        sortDoubleArray(valueSet);
                        int remainder = (length - 1) % 4;
                        double value = 0.0;
                        switch (quart)
                        {
                            case 0:
                                value = valueSet[0];
                                break;
                            case 1:
                            {
                                double lower = valueSet[(length - 1) / 4];
                                value = lower + (valueSet[(length - 1) / 4 + 1] - lower) * 0.25 * remainder;
                                break;
                            }
                            case 2:
                                if (length % 2 == 0)
                                {
                                    value = (valueSet[length / 2 - 1] + valueSet[length / 2]) / 2.0;
                                    break;
                                }
                                value = valueSet[length / 2];
                                break;
                            case 3:
                            {
                                double lower = valueSet[(length - 1) * 3 / 4];
                                value = lower + (valueSet[(length - 1) * 3 / 4 + 1] - lower) * 0.25 * ((4 - remainder) % 4);
                                break;
                            }
                            case 4:
                                value = valueSet[length - 1];
                                break;
                            default:
                                break;
                        }
                        result = new Double(value);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 328: // PERCENTILE
                {
                    double k = getDoubleValue(stacks.pop());
                    values.addElement(stacks.pop());
                    double[] valueSet = getParamsAsDoubleArray(values);
                    int length = valueSet.length;
                    if (length != 0 && !(k < 0.0) && !(k > 1.0))
                    {
                        sortDoubleArray(valueSet);
                        double value;
                        if (k == 0.0)
                        {
                            value = valueSet[0];
                        }
                        else if (k == 1.0)
                        {
                            value = valueSet[length - 1];
                        }
                        else
                        {
                            double rank = k * (length - 1);
                            int lower = (int) rank;
                            double fraction = Math.round((rank - lower) * 1E10) / 1E10;
                            value = valueSet[lower] * (1.0 - fraction) + valueSet[lower + 1] * fraction;
                        }
                        result = new Double(value);
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 329: // PERCENTRANK
                {
                    double[] valueSet = getParamsAsDoubleArray(values, 0, 1);
                    double x = getDoubleValue(values.elementAt(1));
                    int significance = 3;
                    if (argCount > 2) significance = getIntValue(values.elementAt(2));
                    int length = valueSet.length;
                    if (length != 0 && significance >= 1)
                    {
                        sortDoubleArray(valueSet);
                        if (!(x < valueSet[0]) && !(x > valueSet[length - 1]))
                        {
                            int position;
                            for (position = 0; position < length && !(valueSet[position] >= x); position++) {}
                            double pos = position;
                            double n = length;
                            double rank;
                            if (valueSet[position] == x)
                            {
                                rank = pos / (n - 1.0);
                            }
                            else
                            {
                                double lowerRank = (pos - 1.0) / (n - 1.0);
                                rank = lowerRank + (pos / (n - 1.0) - lowerRank) * (x - valueSet[position - 1])
                                    / (valueSet[position] - valueSet[position - 1]);
                            }
                            double scale = Math.pow(10.0, significance);
                            result = new Double((int) (rank * scale) / scale);
                            break;
                        }
                        result = ErrorToken.ERROR_VALUE;
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 330: // MODE
                {
                    double[] valueSet = getParamsAsDoubleArray(values);
                    if (valueSet.length == 0)
                    {
                        result = ErrorToken.ERROR_NUM;
                        break;
                    }
                    sortDoubleArray(valueSet);
                    int modeIndex = -1;
                    int runLength = 1;
                    int bestLength = 1;
                    for (int k = 0; k < valueSet.length - 1; k++)
                    {
                        if (valueSet[k] != valueSet[k + 1])
                        {
                            if (runLength > bestLength)
                            {
                                modeIndex = k;
                                bestLength = runLength;
                            }
                            runLength = 1;
                        }
                        else
                        {
                            runLength++;
                        }
                    }
                    if (runLength > bestLength)
                    {
                        modeIndex = valueSet.length - 1;
                    }
                    if (modeIndex >= 0)
                        result = new Double(valueSet[modeIndex]);
                    else
                        result = ErrorToken.ERROR_NA;
                    break;
                }
                case 331: // TRIMMEAN
                {
                    double percent = getDoubleValue(stacks.pop());
                    values.addElement(stacks.pop());
                    double[] valueSet = getParamsAsDoubleArray(values);
                    int length = valueSet.length;
                    if (!(percent < 0.0) && !(percent >= 1.0) && length != 0)
                    {
                        sortDoubleArray(valueSet);
                        int trim = (int) (length * percent / 2.0);
                        double sum = 0.0;
                        for (int k = trim; k < length - trim; k++)
                        {
                            sum += valueSet[k];
                        }
                        result = new Double(sum / (length - 2 * trim));
                        break;
                    }
                    result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 332: // TINV
                {
                    int df = getIntValue(stacks.pop());
                    double probability = getDoubleValue(stacks.pop());
                    if (!(probability < 0.0) && !(probability > 1.0) && df >= 1)
                        result = new Double(evalTInverse(probability, df));
                    else
                        result = ErrorToken.ERROR_NUM;
                    break;
                }
                case 336: // CONCATENATE
                {
                    StringBuffer concatenateBuffer = new StringBuffer(1024);
                    for (i = 0; i < argCount; i++)
                    {
                        concatenateBuffer.append(getStringValue(values.elementAt(i)));
                    }
                    result = concatenateBuffer.toString();
                    break;
                }
                case 337: // POWER
                {
                    double exponent = getDoubleValue(stacks.pop());
                    result = new Double(Math.pow(getDoubleValue(stacks.pop()), exponent));
                    break;                
                }
                case 342: // RADIANS
                    result = new Double(getDoubleValue(stacks.pop()) * Math.PI / 180.0);
                    break;
                case 343: // DEGREES
                    result = new Double(getDoubleValue(stacks.pop()) * 180.0 / Math.PI);
                    break;
                case 344: // SUBTOTAL
                {
                    int newToken;
                    switch (getIntValue(values.elementAt(0)))
                    {
                        case 1:
                        case 101:
                            newToken = 5;
                            break;
                        case 2:
                        case 102:
                            newToken = 0;
                            break;
                        case 3:
                        case 103:
                            newToken = 169;
                            break;
                        case 4:
                        case 104:
                            newToken = 7;
                            break;
                        case 5:
                        case 105:
                            newToken = 6;
                            break;
                        case 6:
                        case 106:
                            newToken = 183;
                            break;
                        case 7:
                        case 107:
                            newToken = 12;
                            break;
                        case 8:
                        case 108:
                            newToken = 193;
                            break;
                        case 9:
                        case 109:
                            newToken = 4;
                            break;
                        case 10:
                        case 110:
                            newToken = 46;
                            break;
                        case 11:
                        case 111:
                            newToken = 194;
                            break;
                        default:
                            newToken = -1;
                            break;
                    }
                    if (newToken < 0)
                    {
                        result = ErrorToken.ERROR_NUM;
                        break;
                    }
                    values.removeElementAt(0);
                    int size = values.size();
                    for (int k = 0; k < size; k++)
                    {
                        stacks.addElement(values.elementAt(k));
                    }
                    result = calcFunction(self, stacks, size, newToken);
                    if (result != null) stacks.pop();
                    break;
                }
                case 345: // SUMIF
                case 346: // COUNTIF
                {
                    FormulaCell[] range;
                    String criteria;
                    if (token == 345)
                    {
                        range = (FormulaCell[]) values.elementAt(0);
                        criteria = getStringValue(values.elementAt(1));
                    }
                    else
                    {
                        criteria = getStringValue(stacks.pop());
                        range = (FormulaCell[]) stacks.pop();
                    }
                    FormulaCell[] sumRange = range;
                    if (argCount > 2)
                    {
                        sumRange = (FormulaCell[]) values.elementAt(2);
                    }
                    DatabaseUtil.CriteriaCell criteriaCell = new DatabaseUtil.CriteriaCell("none", criteria);
                    if (range.length != sumRange.length)
                    {
                        result = ErrorToken.ERROR_NUM;
                        break;
                    }
                    double sum = 0.0;
                    int matches = 0;
                    for (int k = 0; k < range.length; k++)
                    {
                        if (criteriaCell.match(range[k]))
                        {
                            sum += sumRange[k].getNumericCellValue();
                            matches++;
                        }
                    }
                    if (token == 345)
                        result = new Double(sum);
                    else
                        result = new Long(matches);
                    break;
                }
                case 347: // COUNTBLANK
                {
                    FormulaCell[] cells = (FormulaCell[]) stacks.pop();
                    int blanks = 0;
                    for (int k = 0; k < cells.length; k++)
                    {
                        if (cells[k].getCellValue() == null) blanks++;
                    }
                    result = new Long(blanks);
                    break;
                }
                case 354: // ROMAN
                {
                    int number = getIntValue(values.elementAt(0));
                    int form = 0;
                    if (argCount > 1) form = getIntValue(values.elementAt(1));
                    if (number >= 0 && number <= 3999 && form >= 0 && form <= 4)
                        result = getRomanString(number, form);
                    else
                        result = ErrorToken.ERROR_VALUE;
                    break;
                }
                case 359: // HYPERLINK
                {
                    String link = getStringValue(values.elementAt(0));
                    String friendlyName;
                    if (argCount > 1)
                        friendlyName = getStringValue(values.elementAt(1));
                    else
                        friendlyName = link;
                    result = new HyperlinkToken(link, friendlyName);
                    break;
                }
                default:
                    break;
            }
        }
        
        if (result == null)
        {
            switch (token)
            {
                case 255: // external (add-in) function call
                {
                    String refName = ((FormulaCell) values.elementAt(0)).getRefName();
                    if (refName != null)
                    {
                        if ("xdologic".equalsIgnoreCase(refName))
                        {
                            Logger.log("XDOLOGIC: " + values.elementAt(2), 5);
                        }
                        result = values.elementAt(1);
                    }
                    else
                    {
                        Logger.log("External call to unknown Name", 5);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        
        if (result != null)
        {
            if ((result instanceof Double) && Double.isNaN(((Double) result).doubleValue()))
            {
                result = ErrorToken.ERROR_DIV0;
            }
            stacks.push(result);
        }
        
        return result;
    }
}
