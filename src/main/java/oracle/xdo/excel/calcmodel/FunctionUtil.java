package oracle.xdo.excel.calcmodel;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.XSLTFunctions;

/**
 * Evaluates spreadsheet functions for the formula calculation model.
 */
public class FunctionUtil extends MathUtil implements FormulaTokenTypes
{  

  /**
   * Returns the cells of the height x width block starting at (row, cell),
   * or #REF! when the block lies outside the sheet.
   */
  private static final Object getFormulaCellsByRef(FormulaCell base, int row, int cell, int height, int width) {
    if(row < 0 || cell < 0 || 
       row + height > 65536 || cell + width > 256 ||
       height < 1 || width < 1)
    {
      return ErrorToken.ERROR_REF;
    }
    FormulaCell[] fcells = new FormulaCell[height * width];
    int k = 0;
    for(int i = row; i < row + height; i++) {
      for(int j = cell; j < cell + width; j++) {
        fcells[k++] = base.getRefFormulaCell(i,j);
      }
    }
    return fcells;
  } 

  private static final int calculateDays360Diff(Date dt1, Date dt2, boolean method) {
    int y1 = dt1.getYear(); //start
    int m1 = dt1.getMonth(); //start
    int d1 = dt1.getDate(); //start
    int y2 = dt2.getYear(); //end
    int m2 = dt2.getMonth(); //end
    int d2 = dt2.getDate(); //end

    if (method) { // Europe
      if (d1 == 31) {
        d1 = 30;
      } ;
      if (d2 == 31) {
        d2 = 30;
      } ;
    } else { // NASD
      if (d1 == 31) {
        d1 = 30;
      }
      if (d2 == 31 && d1 >= 30) {
        d2 = 30;
      }
    }
    return (y2 - y1) * 360 + (m2 - m1) * 30 + (d2 - d1);
  }

  // Returns the interest part (ipmt) or the principal part of payment n.
  private static final double calculateNPayment(double r, double n, double np, double pv, double fv, double t, boolean ipmt) {
      double pp = 0.0;
      
      if(r == 0.0) {
          double ip = 0.0;
          pp = -pv / np;
          return ipmt ? ip : pp;
      }
      
      double payment = (-fv - pv * Math.pow((1.0 + r), np))/((1.0 + r * t) * ((Math.pow((1.0 + r), np) - 1.0)/r));
      
      double balance = pv;
      double ip = 0.0;

      for(int i = 0; i < n; i++) {
          ip = -balance * (i < t ? 0 : r);
        pp = payment - ip;
          balance = balance + pp;
      }
      return ipmt ? ip : pp;
  }

  private static final Object getCellInformation(FormulaCell fcell, String keyword) {
    String s = keyword.toLowerCase();
    if("address".equals(s))
      return getStringByRef(fcell, true, true, true);
    else if("col".equals(s))
      return new Integer(fcell.getColumnIndex() + 1);
    else if("color".equals(s))
      return ErrorToken.ERROR_NA;
    else if("contents".equals(s))
      return fcell.getCellValue();
    else if("filename".equals(s)) {
      return ErrorToken.ERROR_NA;
    }
    else if("format".equals(s))
      return ErrorToken.ERROR_NA;
    else if("parentheses".equals(s))
      return ErrorToken.ERROR_NA;
    else if("prefix".equals(s))
      return ErrorToken.ERROR_NA;
    else if("protect".equals(s))
      return ErrorToken.ERROR_NA;
    else if("row".equals(s))
      return new Integer(fcell.getRowIndex() + 1);
    else if("type".equals(s)) {
      Object o = fcell.getCellValue();
      if(o == null)
        return "b";
      else if(o instanceof String)
        return "l";
      else
        return "v";
    }
    else if("width".equals(s))
      return ErrorToken.ERROR_NA;
    else
      return ErrorToken.ERROR_VALUE;
  }
  
  private static final Object getInformation(FormulaCell base, String keyword) {
    String s = keyword.toLowerCase();
    if("directory".equals(s))
      return "";
    else if("memavail".equals(s))
      return new Double(java.lang.Runtime.getRuntime().freeMemory());
    else if("memused".equals(s))
      return new Double(java.lang.Runtime.getRuntime().totalMemory() - 
                        java.lang.Runtime.getRuntime().freeMemory());
    else if("numfile".equals(s))
      return new Long(0);
    else if("origin".equals(s))
      return base.getRefFormulaCell(0, 0);
    else if("osversion".equals(s))
      return "Oracle BI Publisher 12.2.1.4.0";
    else if("recalc".equals(s))
      return "Manual";
    else if("release".equals(s))
      return "12.2.1.4.0";
    else if("system".equals(s))
      return "JVM";
    else if("totmem".equals(s))
      return new Double(java.lang.Runtime.getRuntime().totalMemory());
    else if("ej".equals(s)) 
      return "The guy who created me." ;
    else
      return ErrorToken.ERROR_VALUE;
  }

    public static final double getSumOfObject(Object param) {
      Object par = flatArray(param);
      if(par instanceof FormulaCell[]) {
        FormulaCell[] fcells = (FormulaCell[]) par;
        double total = 0;
        for (int i = 0; i < fcells.length; i++) {
          total += fcells[i].getNumericCellValue();
        }
        return total;
      }
      else if(par instanceof double[]) {
        return getTotal((double[])par);
      }
      else if(par instanceof double[][]) {
        return getTotal((double[][])par);
      }
      else
        return getDoubleValue(par);
    }

  private static final double[] getParamsAsDoubleArray(Vector params) {
    return getParamsAsDoubleArray(params, true);
  }
  // When checkEmpty is set, empty formula cells are not counted.
  private static final double[] getParamsAsDoubleArray(Vector params, boolean checkEmpty) {
    return getParamsAsDoubleArray(params, 0, params.size(), checkEmpty);
  }
  private static final double[] getParamsAsDoubleArray(Vector params, int start, int stop) {
    return getParamsAsDoubleArray(params, start, stop, false);
  }
  private static final double[] getParamsAsDoubleArray(Vector params, int start, int stop, boolean checkEmpty) {
    Vector values = new Vector(100);
    int i;
    for(i = start; i < stop; i++) {
      Object o = flatArray(params.elementAt(i));
      if(o instanceof FormulaCell[]) {
        FormulaCell[] fcells = (FormulaCell[]) o;
        FormulaCell fcell;
        for(int j = 0; j < fcells.length; j++) {
          fcell = fcells[j];
          if(fcell.getCellValue() != null || !checkEmpty)
            values.addElement(new Double(fcell.getNumericCellValue()));
        }
      }   
      else {
        if(o instanceof double[])
          return (double[])o;
        else
          if(o instanceof FormulaCell)
            values.addElement(new Double(((FormulaCell)o).getNumericCellValue()));
          else if(o instanceof Number) {
            values.addElement(new Double(getDoubleValue(o)));
          }
          else {
            values.addElement(new Double(0.0));
          }       
      }
    }
    double[] result = new double[values.size()];
    for(i = 0; i < values.size(); i++) {
      result[i] = ((Double) values.elementAt(i)).doubleValue();
    }
    return result;
  }
  
  private static final Object calcMatch(Object lv, FormulaCell[] larray, int type) {
      int[] rcis = getRowCellIndexAndCount(larray);
      int[] rrcis = rcis; // {r, c, rs, cs};
    int r = rcis[0];
    int c = rcis[1];
    int rs = rcis[2];
    int cs = rcis[3];                   
              
      int j = -1;
      boolean isNumber = lv instanceof Number;
      boolean match = false;
      
      double currentMatch = type == 1 ? -Double.MAX_VALUE : Double.MAX_VALUE;
      Object result = null;
      if(rs >= cs) {
        for(int i = 0; i < rs; i++) {
          if(larray[i * cs].equals(lv)) {
            match = true;
            result = new Long(i+1);
            break;
          }
          if(isNumber) {             
            double value = larray[i * cs].getNumericCellValue();
            if(type == 1) {
              if(value < getDoubleValue(lv) && currentMatch < value) {
                currentMatch = value;
                j = i;
              }
            }
            else if(type == -1){
              if(value > getDoubleValue(lv) && currentMatch > value){
                currentMatch = value;
                j = i;
              }
            }                   
          }           
        }
        if(!match){ 
          if(j >= 0) 
            result = new Long(j+1);         
          else 
            result = ErrorToken.ERROR_NA;
        }
        return result;
      }
      else {
        for(int i = 0; i < cs; i++) {
          if(larray[i].equals(lv)) {
            match = true;
            result = new Long(i+1);
            break;
          }
          if(isNumber) { 
                    
            double value = larray[i].getNumericCellValue();             
            if(type == 1) {
              if(value < getDoubleValue(lv) && currentMatch < value){
                currentMatch = value;
                j = i;
              }
            }
            else if(type == -1){
              if(value > getDoubleValue(lv) && currentMatch > value){
                  currentMatch = value;
                  j = i;
              }
            }                   
          }           
        }
        if(!match){ 
          if(j >= 0)
            result = new Long(j+1);
          else
            result = ErrorToken.ERROR_NA;
        }
        return result;
      }
  }   

  /**
   * Replaces occurrences of pat in src with to; idx selects a single
   * occurrence (1-based), a negative idx replaces all of them.
   */
  public static final String calcSubstitute(String src, String pat, String to, int idx) {
    int i = 0;
 	  StringBuffer sb = new StringBuffer(src.length()* 2);
    int l = src.length();
    int j = 0;
    int patl = pat.length();
    if(patl == 0)
      return src;
    while(i < l) {
      j = src.indexOf(pat, i);
      if(j < 0)
        break;
      else {
        if(idx > 1) {
          idx--;
          sb.append(src.substring(i, j + patl));
          i = j + patl;
        }
        else {
          if(idx == 1)
            idx--;
          sb.append(src.substring(i, j));
          sb.append(to);		      
          i = j + patl;
          if(idx == 0)
            break;
        }
      }
    }
    if(i < l) {
      sb.append(src.substring(i, l));
    }
    return sb.toString();
  }

  private static final Object calcLookup(Object lv, FormulaCell[] larray, FormulaCell[] rarray) {
    return calcLookup(lv, larray, rarray, false, false, -1);
  }
    
  private static final Object calcHLookup(Object lv, FormulaCell[] larray, int idx) {
      return calcLookup(lv, larray, larray, false, true, idx);
  }
    
  private static final Object calcVLookup(Object lv, FormulaCell[] larray, int idx) {
      return calcLookup(lv, larray, larray, true, false, idx);
  }

  private static final Object calcLookup(Object lv, FormulaCell[] larray, FormulaCell[] rarray, boolean forceRow, boolean forceColumn, int idx) {
    int[] rcis = getRowCellIndexAndCount(larray);
    int[] rrcis;
    if(larray == rarray)
      rrcis = rcis;
    else
      rrcis = getRowCellIndexAndCount(rarray);
    int r = rcis[0];
    int c = rcis[1];
    int rs = rcis[2];
    int cs = rcis[3];                   

    int j = -1;
    boolean isNumber = lv instanceof Number;
    boolean isString = lv instanceof String;
    double currentMatch = Double.NEGATIVE_INFINITY;
    String currentMatchString = "\u0000";
        Object result = null;
    if(rs >= cs && !forceColumn || forceRow) {
        for(int i = 0; i < rs; i++) {
        if(larray[i * cs].equals(lv)) {
          j = i;
          break;
        }
        if(isNumber) {
          double value = larray[i * cs].getNumericCellValue();
          if(value < getDoubleValue(lv) && currentMatch < value) {
            currentMatch = value;
            j = i;
          }
        }
        else if(isString) {
          String vs = larray[i * cs].getStringCellValue();
          if(vs.compareTo(getStringValue(lv)) < 0 && currentMatchString.compareTo(vs) < 0) {
            currentMatchString = vs;
            j = i;
          }
        }
      }
      if(j >= 0) {
        if(idx > 0) {
          result = rarray[j * rrcis[3] + idx - 1];
        } else { 
          result = rarray[(j + 1) * rrcis[3] - 1];
        }
      }
      else
        result = ErrorToken.ERROR_NA;
    }
    else {
      for(int i = 0; i < cs; i++) {
        if(larray[i].equals(lv)) {
          j = i;
          break;
        }
        if(isNumber) {
          double value = larray[i].getNumericCellValue();
          if(value < getDoubleValue(lv) && currentMatch < value) {
            currentMatch = value;
            j = i;
          }
        }
        else if(isString) {
          String vs = larray[i].getStringCellValue();
          if(vs.compareTo(getStringValue(lv)) < 0 && currentMatchString.compareTo(vs) < 0) {
            currentMatchString = vs;
            j = i;
          }
        }
      }

            if(j >= 0) {
              if(idx > 0) {
                result = rarray[(idx - 1) * rrcis[3] + j];
              } else {
                result = rarray[(rrcis[2] - 1) * rrcis[3] + j];
              }
            }
        else
          result = ErrorToken.ERROR_NA;
    }
    return result;
  }
   
  private static final double calcNPV(double[] values, double rate) {
      double total = 0;
      double v2 = 1.0;
      double r = 1.0 + rate;

      for(int i = 0; i < values.length; i++) {
        v2 = v2 *r;
        total += values[i]/v2;
      }
      return total;
  }

  /**
   * Evaluates the function fcode with size arguments taken from calcStack,
   * pushes the result back on the stack and returns it.
   */
  public static final Object calcFunction(FormulaCell base, Stack calcStack, int size, int fcode) {
    int stackSize = calcStack.size();
    if (stackSize < size) {
      return null;
    }
    
    Object result = null;
    Object obj1=null, obj2=null;
    double value=0.0, value1=0.0, value2=0.0, value3=0.0, total=0.0;
    int j=0, k=0, count=0;
    Vector params = new Vector(size);
    boolean flag1 = false;
    boolean flag2 = false;
    
    //pop the function arguments, and put them back
    //into the vector in the correct order
    int i;
    for(i = 0; i < size; i++) {
      params.insertElementAt(calcStack.pop(), 0);
    }
    
    switch(fcode) {
      case 126:
      case 3:
        obj1 = calcStack.pop();
        result = new Boolean(obj1 instanceof ErrorToken);
        break;
      case 2:
        flag1 = false;
        obj1 = calcStack.pop();
        if(obj1 instanceof ErrorToken){
          flag1 = 42 == ((ErrorToken)obj1).getErrorCode();
        }
        result = new Boolean(flag1);
        break;
      case 261:
        obj1 = calcStack.pop();
        if(obj1 instanceof ErrorToken) {
          i = ((ErrorToken)obj1).getErrorType();
          if(i > 0)
            result = new Integer(i);
          else
            result = ErrorToken.ERROR_NA;
        }
        else
          result = ErrorToken.ERROR_NA;
        break;
      default:
        // an error argument becomes the result
        if(size > 0) {
          for(i = 0; i < size; i++) {
            if(params.elementAt(i) instanceof ErrorToken)
              result = params.elementAt(i);

          }
        }
        else {
          for(i = 0; i < calcStack.size(); i++) {
            if(calcStack.elementAt(i) instanceof ErrorToken)
              result = calcStack.elementAt(i);
          }
        }
        break;
    }

    FormulaCell fcell;
    if(result == null) {
      double[] ds;
      double[] ds2;
      FormulaCell[] fcells;
      FormulaCell[][] fcellss;
      FormulaCell[] fcell3;
      String str1, str2;
      StringBuffer sb;
      switch(fcode) {
        case 0: case 169: // COUNT / COUNTA
          for(i = 0; i < size; i++) {
            obj1 = flatArray(params.elementAt(i));
            if(obj1 instanceof FormulaCell[]) {
              FormulaCell[] innerCells = (FormulaCell[])obj1;
              for(j = 0; j < innerCells.length; j++) {
                if(innerCells[j].getCellValue() != null && (fcode == 169 || !(innerCells[j].getCellValue() instanceof String)))
                  count++;
              }
            }
            else
              count++;            
          }
          result = new Long(count);
          break;
        case 1: // IF
          flag1 = getBooleanValue(params.elementAt(0));
          obj1 = params.elementAt(1);
          if(size > 2)
            obj2 = params.elementAt(2);
          else
            obj2 = Boolean.FALSE;
          result = flag1 ? obj1 : obj2;
          break;
        case 4: // SUM
          for(i = 0; i < size;i++) {
            value += getSumOfObject(params.elementAt(i));
          }
          result = new Double(value);
          break;    
        case 361:
        case 5: // AVERAGE
          ds = getParamsAsDoubleArray(params);
          result = new Double(getAverage(ds));
          break; 
        case 6:
        case 363: // MIN
          value = Double.POSITIVE_INFINITY;
          ds = getParamsAsDoubleArray(params);
          for(i = 0; i < ds.length; i++) {
            value = value < ds[i] ? value : ds[i];
          }
          result = new Double(value);
          break;    
        case 362:
        case 7: // MAX
          value = Double.NEGATIVE_INFINITY;
          ds = getParamsAsDoubleArray(params);
          for(i = 0; i < ds.length; i++) {
            value = value > ds[i] ? value : ds[i];
          }
          result = new Double(value);
          break; 
        case 8: // ROW
        case 9: // COLUMN
          obj1 = flatArray(params.elementAt(0));
          if(obj1 instanceof FormulaCell[])
            fcell = ((FormulaCell[])obj1)[0];
          else if(obj1 instanceof FormulaCell)
            fcell = (FormulaCell)obj1;
          else 
            fcell = null;
          if(fcell != null) {
            result = new Long((fcode == 8 ? fcell.getRowIndex() : fcell.getColumnIndex()) + 1 );
          }
          else
            result = "";
          break;    
        case 10:
          result = ErrorToken.ERROR_NA;
          break;
        case 11:
          // Net Present Value (rate, value 1 - n);
        obj1 = params.elementAt(0);
          value = getDoubleValue(obj1);
          ds = getParamsAsDoubleArray(params, 1, size);
          result = new Double(calcNPV(ds, value));
          break;
        case 318: // sum of squared deviations
        case 12:
        case 366: // sample standard deviation
          ds = getParamsAsDoubleArray(params);
          value = getAverage(ds);
          for(i = 0; i < ds.length; i++) {
              value2 += (ds[i] - value) * (ds[i] - value);
          }
          
          value = value2;
          if(fcode == 12 || fcode == 366) {
            value = Math.sqrt(value / (ds.length - 1));
          }
          result = new Double(value);
          break;
        case 13:
          // DOLLAR (value, (decimals))
          value = getDoubleValue(params.elementAt(0));
          if(size > 1)
            j = getIntValue(params.elementAt(1));
          else
            j = 2;
          result = FormatMap.getCurrencyFormat( 100, 0, j, j).format(value); 
          break;
        case 14:
          // FIXED (number, (decimals), (no_commas))
          value = getDoubleValue(params.elementAt(0));
          if(size > 1)
            j = getIntValue(params.elementAt(1));
          else
            j = 2;
          if(size > 2)
            flag1 = getBooleanValue(params.elementAt(2));

          NumberFormat nf;
          nf = FormatMap.getNumberFormat(100,0, j, j);
          nf.setGroupingUsed(!flag1);
          result = nf.format(value);
          break;
        case 15:
          result = new Double(Math.sin(getDoubleValue(calcStack.pop())));
          break;
        case 16:
          result = new Double(Math.cos(getDoubleValue(calcStack.pop())));
          break;
        case 17:
          result = new Double(Math.tan(getDoubleValue(calcStack.pop())));
          break;
        case 18:
          result = new Double(Math.atan(getDoubleValue(calcStack.pop())));
          break;
        case 19:
          result = new Double(Math.PI);          
          break;
        case 20:
          result = new Double(Math.sqrt(getDoubleValue(calcStack.pop())));
          break;
        case 21:
          result = new Double(Math.exp(getDoubleValue(calcStack.pop())));
          break;
        case 22:
          result = new Double(Math.log(getDoubleValue(calcStack.pop())));
          break;
        case 23://LOG10(x) Returns the base-10 logarithm of x.
          result = new Double(Math.log(getDoubleValue(calcStack.pop())) / Math.log(10));
          break;
        case 24:
          result = new Double(Math.abs(getDoubleValue(calcStack.pop())));
          break;
        case 25:
          result = new Long(getIntValue(calcStack.pop()));
          break;
        case 26: // SIGN
          value = getDoubleValue(calcStack.pop());
          result = new Long(value > 0 ? 1 : value < 0? -1: 0);
          break;
        case 27: // ROUND
          value2 = Math.pow(10, getIntValue(calcStack.pop()));
          value = getDoubleValue(calcStack.pop());
          result = new Double(Math.round(value * value2)/value2);
          break;
        case 28: // LOOKUP
          if(size == 3)
            obj1 = flatArray(params.elementAt(2));
          else
            obj1 = flatArray(params.elementAt(1));
          result = calcLookup(params.elementAt(0), 
            (FormulaCell[])flatArray(params.elementAt(1)),
            (FormulaCell[])obj1);
          break;
        case 29: // INDEX
          obj1 = params.elementAt(0);
          if(size == 4 && obj1 instanceof FormulaCell[][]) {
            fcells = ((FormulaCell[][])obj1)[getIntValue(params.elementAt(3)) - 1];
          }
          else {
          fcells = (FormulaCell[])obj1;
          }
          int[] rccounts = getRowCellIndexAndCount(fcells);
          result = fcells[size < 3 ? getIntValue(params.elementAt(1)) - 1 : rccounts[3] * (getIntValue(params.elementAt(1)) - 1) + 
            (getIntValue(params.elementAt(2)) - 1)];
          break;
        case 30: // REPT
          j = getIntValue(calcStack.pop());
          str1 = getStringValue(calcStack.pop());
          sb = new StringBuffer(str1.length() * j);
          for (i = 0;i < j;i++) {
            sb.append(str1);
          }
          result = sb.toString();
          break;
        case 31: // MID
        case 210:
          j = getIntValue(calcStack.pop());
          i = getIntValue(calcStack.pop()) - 1;
          str1 = getStringValue(calcStack.pop());
          if(i < str1.length() && i >= 0 && j >= 0)
            result = str1.substring(i, i + j > str1.length() ? str1.length() : i + j);
          else
            result = "";
          break;
        case 32:
        case 211:
          result = new Long(getStringValue(calcStack.pop()).length());
          break;
        case 33:
          result = new Double(getDoubleValue(calcStack.pop()));
          break;
        case 34:
          result = Boolean.TRUE;
          break;
        case 35:
          result = Boolean.FALSE;
          break;
        case 36: // and
          result = Boolean.TRUE;
          for(i=0;i<size;i++) {
            if(!getBooleanValue(params.elementAt(i))) {
              result = Boolean.FALSE;
              break;
            }
          }
          break;
        case 37: // or
          result = Boolean.FALSE;
          for(i=0;i<size;i++) {
            if(getBooleanValue(params.elementAt(i))) {
              result = Boolean.TRUE;
              break;
            }
          }
          break;
        case 38: // not <- only has one argument
          result = (getBooleanValue(calcStack.pop())) ? Boolean.FALSE : Boolean.TRUE;
          break;
        case 39: // MOD
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value = value1 - value2 * Math.floor(value1/value2);
          value = Math.round(value * 1e12) * 1e-12;
          result = new Double(value);
          break;
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 47:
        case 189:
        case 195:
        case 196:
        case 235:
          // database functions: search the matching cells, then apply the
          // corresponding plain function to them
          obj1 = calcStack.pop();
          str1 = getStringValue(calcStack.pop());
          obj2 = calcStack.pop();
          result = DatabaseUtil.search((FormulaCell[])obj2, str1, (FormulaCell[])obj1);
          if(!(result instanceof ErrorToken)) {
            calcStack.push(result);
            i = -1;
            switch(fcode) {
              case 40: case 199: i = 0; break; // COUNT
              case 41: i = 4; break; // SUM
              case 42: i = 5; break; // AVERAGE
              case 43: i = 6; break; // MIN
              case 44: i = 7; break; // MAX
              case 45: i = 12; break; // STDEV
              case 47: i = 46; break; // VAR
              case 189: i = 183; break; // PRODUCT
              case 195: i = 193; break; // STDEVP
              case 196: i = 194; break; // VARP
              case 235: obj1 = calcStack.pop();
                // exactly one matching cell is required
                if(obj1 instanceof FormulaCell[]) {
                  fcell3 = (FormulaCell[])obj1;
                  if(fcell3.length > 1) {
                    result = ErrorToken.ERROR_NUM;
                  } else if(fcell3.length < 1) {
                    result = ErrorToken.ERROR_VALUE;
                  } else
                    result = fcell3[0].getCellValue();
                }else {
                  result = ErrorToken.ERROR_VALUE;
                }
                i = -1;
                break;
            }
            if(i >= 0) {
              result = calcFunction(base, calcStack, 1, i);
              if(result != null)
                calcStack.pop();
            }
          }
          break;
        case 46:
        case 367: {
          // VAR
          ds = getParamsAsDoubleArray(params);
          if(ds.length < 1) {
            result = ErrorToken.ERROR_NA;
          }
          else
            result = new Double(evalVariance(ds));
          break;
        }

        case 48:        
          // TEXT (value, mask): Excel-like number formatting
          str1 = getStringValue(calcStack.pop());
          str2 = getStringValue(calcStack.pop());
          result = XSLTFunctions.ms_format_number(str2, str1);
          break;
        case 49:
        {
          ds = getParamsAsDoubleArray(params, 0, 1);
          
          if(size == 1) {
            ds2 = new double[ds.length];
            for(i = 0;i < ds2.length; i++) {
              ds2[i] = i;
            }
          }
          else if(size == 2) {
            ds2 = getParamsAsDoubleArray(params, 1, 2);
          }
          else {
            ds2 = null;
            Logger.log("Unsupport LINEST parameter numbers"+ size, 5);
          }
          
          if(ds != null) {
            fcell3 = evalLeastSquaresLine(ds,ds2);
			result = fcell3;
          }
          break;
        }
        case 50:
        {
          ds = getParamsAsDoubleArray(params, 0, 1);

          if(size == 3) {
            ds2 = getParamsAsDoubleArray(params, 1, 2);
          }
          else {
            ds2 = null;
            Logger.log("Unsupport LINEST parameter numbers"+ size, 5);
          }
          
          if(ds != null) {
            fcell3 = evalLeastSquaresLine(ds,ds2);
            result = new Double((fcell3[1].getNumericCellValue() * getDoubleValue(params.elementAt(2))) + fcell3[0].getNumericCellValue());
          }
          break;
        }
        case 51: {
          ds = getParamsAsDoubleArray(params, 0, 1);
       
          if(size == 1) {
            ds2 = new double[ds.length];
            for(i = 0;i < ds2.length;i++) {
              ds2[i] = i;
            }
          }
          else if(size == 2) {
            ds2 = getParamsAsDoubleArray(params, 1, 2);
          }
          else {
            ds2 = null;
            Logger.log("Unsupport LINEST parameter numbers"+ size, 5);
          }
                        
          if(ds != null) {
            fcell3 = evalExpLeastSquaresLine(ds,ds2);
			result = fcell3[1];
          }
          break;
        }
        case 52: {
          ds = getParamsAsDoubleArray(params, 0, 1);

          if(size == 3) {
            ds2 = getParamsAsDoubleArray(params, 1, 2);
          }
          else {
            ds2 = null;
            Logger.log("Unsupport LINEST parameter numbers"+ size, 5);
          }
                        
          if(ds != null) {
            fcell3 = evalExpLeastSquaresLine(ds,ds2);
            result = new Double(fcell3[0].getNumericCellValue()*Math.pow(fcell3[1].getNumericCellValue(), getDoubleValue(params.elementAt(2))));
          }
          break;
        }
        case 56:
        { // PV (rate, nper, pmt, fv, type)
          double r = getDoubleValue(params.elementAt(0));
          double np = getDoubleValue(params.elementAt(1));
          double amt = getDoubleValue(params.elementAt(2));
          double fv = 0.0;
          double t = 0.0;
          if(size > 3)
            fv = getDoubleValue(params.elementAt(3));
          if(size > 4)
            t = getDoubleValue(params.elementAt(4));
          if(r == 0.0)
            value = -fv - amt * np;
          else
            value = (-fv - amt * (1.0 + r * t) * ((Math.pow(1.0 + r, np) - 1.0) / r)) / Math.pow(1.0 + r, np);
          result = new Double(value);
          break;
        }
        case 57:
        { // FV (rate, nper, pmt, pv, type)
          double r = getDoubleValue(params.elementAt(0));
          double np = getDoubleValue(params.elementAt(1));
          double amt = getDoubleValue(params.elementAt(2));
          double pv = 0.0;
          double t = 0.0;
          if(size > 3)
            pv = getDoubleValue(params.elementAt(3));
          if(size > 4)
            t = getDoubleValue(params.elementAt(4));
          if(r == 0.0)
            value = -pv - amt * np;
          else
            value = -pv * Math.pow(1.0 + r, np) - amt * (1.0 + r * t) * ((Math.pow(1.0 + r, np) - 1.0) / r);
          result = new Double(value);
          break;
        }
        case 58:
        { // NPER (rate, pmt, pv, fv, type)
          double r = getDoubleValue(params.elementAt(0));
          double amt = getDoubleValue(params.elementAt(1));
          double pv = getDoubleValue(params.elementAt(2));
          double fv = 0.0;
          double t = 0.0;
          if(size > 3)
            fv = getDoubleValue(params.elementAt(3));
          if(size > 4)
            t = getDoubleValue(params.elementAt(4));
          if(r == 0.0)
            value = -(fv + pv) / amt;
          else {
            value1 = (1.0 + r * t) * amt / r;
            value = ((fv > value1 ? Math.log(fv - value1) : Math.log(value1 - fv))
                - (fv > value1 ? Math.log(-pv - value1) : Math.log(pv + value1))) / Math.log(r + 1.0);
          }
          result = new Double(value);
          break;
        }
        case 59:
        { // PMT (rate, nper, pv, fv, type)
          double r = getDoubleValue(params.elementAt(0));
          double np = getDoubleValue(params.elementAt(1));
          double pv = getDoubleValue(params.elementAt(2));
          double fv = 0.0;
          double t = 0.0;
          if(size > 3)
            fv = getDoubleValue(params.elementAt(3));
          if(size > 4)
            t = getDoubleValue(params.elementAt(4));
          if(r == 0.0)
            value = -(pv + fv) / np;
          else
            value = (-fv - pv * Math.pow(1.0 + r, np)) / ((1.0 + r * t) * ((Math.pow(1.0 + r, np) - 1.0) / r));
          result = new Double(value);
          break;
        }
        case 60:
        { // RATE (nper, pmt, pv, fv, type, guess)
          double nper = getDoubleValue(params.elementAt(0));
          double pmt = getDoubleValue(params.elementAt(1));
          double pv = getDoubleValue(params.elementAt(2));

          double fv = 0.0;
          double type = 0.0;
          double guess = 0.1;
          if(size > 3)
            fv = getDoubleValue(params.elementAt(3));
          if(size > 4)
            type = getDoubleValue(params.elementAt(4));
          if(size > 5)
            guess = getDoubleValue(params.elementAt(5));

          value = evalRate(nper, pmt, pv, fv, type, guess);
          result = new Double(value);
          break;
        }
        case 61:
          // MIRR (values, finance rate, reinvest rate)
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          double[] values = getDoubleArrayValue(calcStack.pop());
          int numValues = 0;
          int numNegatives = 0;
          for(i = 0; i < values.length; i++) {
              if(values[i] >= 0.0)
                  numValues++;
              else
                  numNegatives++;
          }
          double[] pvalues = new double[values.length];
          double[] nvalues = new double[values.length];
          numValues = 0;
          numNegatives = 0;
          for(i = 0; i < values.length; i++) {
              if(values[i] >= 0.0)
                  pvalues[i] = values[i];
              else
                  nvalues[i] = values[i];
          }

          value = Math.pow(-((calcNPV(pvalues, value2) * Math.pow(1.0 + value2, i))/(calcNPV(nvalues, value1) * (1.0 + value1))),1.0/(i - 1.0)) - 1.0;      
          result = new Double(value);
          break;
        case 62: { // IRR
          ds = getParamsAsDoubleArray(params, 0, 1);
          if(size > 1)
            value1 = getDoubleValue(params.elementAt(1));
          else
            value1 = 0.1;

          result = new Double(evalIRR(ds, value1));
          break;
        }
        case 63: // RAND
          result = new Double(Math.random());
          break;
        case 64:
          // MATCH (LOOKUP_VALUE, LOOKUP_ARRAY, MATCH_TYPE)
          obj1 = params.elementAt(0);
          obj2 = params.elementAt(1);
          i = 1;
          if(size > 2)
            i = getIntValue(params.elementAt(2));
          if(obj2 instanceof FormulaCell[])
            result = calcMatch(obj1, (FormulaCell[])obj2, i);
          else {
            Logger.log("Unsupported MATCH function's lookup array type: "+obj2, 5);
            result = "";
          }
          break;
        case 65:
          // DATE (year, month, day)
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          k = getIntValue(calcStack.pop());
          result = new Double(getDatePartsAsDouble(new int[] { k, j, i }));
          break;
        case 66: // TIME (hour, minute, second)
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          k = getIntValue(calcStack.pop());
          result = new Double(parseTimeAsDouble(k, j, i));
          break;
        case 67: // Day
          value = getDoubleValue(calcStack.pop());
          result = new Long(doubleToDate(value).getDate());
          break;
        case 68: // Month
          value = getDoubleValue(calcStack.pop());
          result = new Long(doubleToDate(value).getMonth() + 1);
          break;
        case 69: // Year
          value = getDoubleValue(calcStack.pop());
            result = new Long(doubleToDate(value).getYear() + 1900);
          break;
        case 70: // Day of Week (date, type)
          value = getDoubleValue(params.elementAt(0));
          i = 1;
          if(size > 1)
            i = getIntValue(params.elementAt(1));
          j = doubleToDate(value).getDay() + 1;
          switch(i) {
            case 2: j = j == 1 ? 7 : j - 1; break;
            case 3: j = j == 1 ? 6 : j - 2; break;
          }
          result = new Long(j);
          break;
        case 71: // Hour
          value = getDoubleValue(calcStack.pop());
          result = new Long(doubleToDate(value).getHours());
          break;
        case 72: // Minute
          value = getDoubleValue(calcStack.pop());
          result = new Long(doubleToDate(value).getMinutes());
          break;
        case 73: // Second
          value = getDoubleValue(calcStack.pop());
          result = new Long(doubleToDate(value).getSeconds());
          break;
        case 74: // now
          result = new Double(getNowAsDouble());
          break;
        case 75: // AREAS
          fcellss = (FormulaCell[][])calcStack.pop();
          j = fcellss.length;
          result = new Long(j); 
          break;
        case 76: // ROWS
          result = new Long(getRowCellIndexAndCount((FormulaCell[])flatArray(calcStack.pop()))[2]);
          break;
        case 77: // COLUMNS
          result = new Long(getRowCellIndexAndCount((FormulaCell[])flatArray(calcStack.pop()))[3]);
          break;
        case 78: { // OFFSET
          // (reference, rows, cols, height, width)
          fcell = (FormulaCell)params.elementAt(0); 
          int row  = getIntValue(params.elementAt(1));
          int col  = getIntValue(params.elementAt(2));
          int rheight = 1;
          int rwidth = 1;
          if(size > 3)
            rheight = getIntValue(params.elementAt(3));
          if(size > 4)
            rwidth = getIntValue(params.elementAt(4));
          result = getFormulaCellsByRef(fcell, fcell.getRowIndex() + row, fcell.getCellIndex() + col, rheight, rwidth);
          break;
        }
        case 82:
        case 206:
          // str to search, str to search in, start
          str1 = getStringValue(params.elementAt(0));
          str2 = getStringValue(params.elementAt(1));
          i = 1;
          if (size > 2) {
            i = getIntValue(params.elementAt(2));
            if (i < 1 || i > str2.length()) {
              result = ErrorToken.ERROR_NA;
              break;
            }
          }
          j = str2.toLowerCase(Locale.US).indexOf(str1.toLowerCase(Locale.US), i - 1);
          if (j < 0) {
            result = ErrorToken.ERROR_NA;
            break;
          } else {
            result = new Long(j + 1);
            break;
          }
        case 83: // TRANSPOSE
          obj1 = calcStack.pop();
          FormulaCell[][] transpose = MatrixUtil.transposeFormulaCellArray(obj1);
          if (transpose == null)
            result = ErrorToken.ERROR_NA;
          else
            result = transpose;
          break;

        case 86: // TYPE
          obj1 = calcStack.pop();
          if(obj1 instanceof FormulaCell)
            obj1 = ((FormulaCell)obj1).getCellValue();
          i = 0;
          if(obj1 instanceof Double || obj1 instanceof Integer || obj1 instanceof Long)
            i = 1;
          else if(obj1 instanceof String)
            i = 2;
          else if(obj1 instanceof Boolean)
            i = 4;
          else if(obj1 instanceof ErrorToken)
            i = 16;
          else if(obj1 instanceof FormulaCell[] || obj1 instanceof FormulaCell[][])
            i = 64;

          if(i > 0)
            result = new Long(i);
          else
            result = ErrorToken.ERROR_NA;                          
          break;
             
        case 97:
          // ATAN2: the arguments come off the stack in reverse order
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          
          if(value1 == 0 && value2 == 0) {
            result = ErrorToken.ERROR_DIV0;
          }
          else
            result = new Double(Math.atan2(value1, value2));
          break;
        case 98: // asin
          result = new Double(Math.asin(getDoubleValue(calcStack.pop()))); 
          break;
        case 99: // acos
          result = new Double(Math.acos(getDoubleValue(calcStack.pop()))); 
          break;
        case 101: { // HLOOKUP
          obj1 = params.elementAt(0);
          fcells = (FormulaCell[])params.elementAt(1);
          i = getIntValue(params.elementAt(2));
          if(size > 3) {
            Logger.log("Range search is not supported for HLOOKUP yet", 5);
            result = ErrorToken.ERROR_NA;
          }
          else
            result = calcHLookup(obj1, fcells, i);
          break;
        }
        case 100: // Choose param 0 which becomes of index idx
          i = getIntValue(params.elementAt(0));
          if(i >= 1 && i <= size - 1)
            result = params.elementAt(i);
          else
            result = ErrorToken.ERROR_VALUE;
          break;
        case 102: { // VLOOKUP
          obj1 = params.elementAt(0);
          fcells = (FormulaCell[])params.elementAt(1);
          i = getIntValue(params.elementAt(2));
          if(size > 3) {
            Logger.log("Range search is not supported for VLOOKUP yet", 5);
            result = ErrorToken.ERROR_NA;
          }
          else
            result = calcVLookup(obj1, fcells, i);
          break;
        }
        case 105: // ISREF ()
          obj1 = calcStack.pop();
          result = new Boolean(obj1 instanceof FormulaCell || obj1 instanceof FormulaCell[] || obj1 instanceof FormulaCell[][]);
          break;
        case 109: // LOG (number, base)
          value1 = getDoubleValue(params.elementAt(0));
          value2 = 10.0;
          if(size > 1)
            value2 = getDoubleValue(params.elementAt(1));
          result = new Double(Math.log(value1) / Math.log(value2));
          break;
        case 115:
        case 208: // LEFT
          str1 = getStringValue(params.elementAt(0));
          i = 1;
          if (size > 1) {
            i = getIntValue(params.elementAt(1));
            if (i < 1) {
              result = ErrorToken.ERROR_VALUE;
              break;
            }
          }
          result = str1.substring(0, i < str1.length() ? i : str1.length());
          break;
        case 116:
        case 209: // RIGHT
          str1 = getStringValue(params.elementAt(0));
          i = 1;
          if (size > 1) {
            i = getIntValue(params.elementAt(1));
            if (i < 1) {
              result = ErrorToken.ERROR_VALUE;
              break;
            }
          }
          result = str1.substring(i > str1.length() ? 0 : str1.length() - i , str1.length());
          break;
        case 117: // EXACT
          str1 = getStringValue(calcStack.pop());
          str2 = getStringValue(calcStack.pop());
          result = new Boolean(str1.equals(str2));
          break;
        case 118: // TRIM
          result = getStringValue(calcStack.pop()).trim();
          break;
        case 119: // REPLACE (old text, start, count, new text)
          str1 = getStringValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          i = getIntValue(calcStack.pop());
          str2 = getStringValue(calcStack.pop());
          if(i < 1) { 
            result = ErrorToken.ERROR_VALUE;
          } else {
            sb = new StringBuffer(str1.length() + str2.length());
            sb.append(str2.substring(0, i - 1));
            sb.append(str1);
            sb.append(str2.substring(i - 1 + j, str2.length()));
            result = sb.toString();
          }
          break;
        case 120: // SUBSTITUTE (text, old, new, (instance))
        {
          str1 = getStringValue(params.elementAt(0));
          str2 = getStringValue(params.elementAt(1));
          String str3 = getStringValue(params.elementAt(2));
          i = -1;
          if(size > 3)
            i = getIntValue(params.elementAt(3));
          result = calcSubstitute(str1, str2, str3, i);
          break;
        }
        case 112:
          result = getStringValue(calcStack.pop()).toLowerCase(Locale.US);
          break;
        case 121: // CODE
          str1 = getStringValue(calcStack.pop());
          if(str1.length() == 0) 
            result = ErrorToken.ERROR_VALUE;
          else
            result = new Long((int)str1.charAt(0));
          
          break;
        case 111: // CHAR (int)
          i = getIntValue(calcStack.pop());
          if(i < 1) {
            result = ErrorToken.ERROR_VALUE;
          }
          else {
            result = new String(new char[] { (char)i });
          }
          break ;
        case 113:
          result = getStringValue(calcStack.pop()).toUpperCase(Locale.US);
          break ;
        case 114:
          result = XSLTFunctions.init_cap(getStringValue(calcStack.pop()));
          break ;
        case 124: { // Find (find_str, within, start)
          str1 = getStringValue(params.elementAt(0));
          str2 = getStringValue(params.elementAt(1));
          i = 1;
          if(size > 2)
            i = getIntValue(params.elementAt(2));
          if(i > str2.length() || i <= 0) {
            result = ErrorToken.ERROR_VALUE;
            break;
          }
          j = str2.indexOf(str1, i - 1);
          if (j < 0) {
            result = ErrorToken.ERROR_VALUE;
            break;
          } else {
            result = new Long(j + 1);
            break;
          }
        }
        case 125: { // CELL (info_type, reference)
          str1 = (String)params.elementAt(0);
          if(size == 1) {
            Logger.log("Unsupported CELL function without reference found", 5);
          }
          else {
            obj1 = params.elementAt(1);
            if(obj1 instanceof FormulaCell) 
              fcell = (FormulaCell)obj1;
            else
              fcell = ((FormulaCell[])obj1)[0];
            result = getCellInformation(fcell, str1);
          }
          break;      
        }
        case 127: // IsText
          result = new Boolean(calcStack.pop() instanceof String);
          break;
        case 128: // IsNumber
          result = new Boolean(calcStack.pop() instanceof Number);
          break;
        case 129: // ISBLANK
          obj1 = calcStack.pop();
          if(obj1 == null)
            result = Boolean.TRUE;
          else if(obj1 instanceof FormulaCell) 
            result = new Boolean(((FormulaCell)obj1).getCellValue() == null);
          else
            result = Boolean.FALSE;
          break;
        case 130: // text of a value, empty for numbers
          obj1 = calcStack.pop();
          if(obj1 instanceof Number) 
            result = "";
          else 
            result = getStringValue(obj1);
          break;
        case 131: // number of a value, 0 for non-numbers
          obj1 = calcStack.pop();
          if(obj1 instanceof Number) 
            result = obj1;
          else 
            result = new Double(0.0);
          break;
        case 140: // date value 
          result = new Double(parseDateTimeStringAsDouble((String)calcStack.pop()));
          break;
        case 141: // time value
          value1 = parseDateTimeStringAsDouble((String)calcStack.pop());
          result = new Double(value1 - ((int)value1));
       break;
        case 142:
          // SLN (cost, salvage, life)
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop());
          result = new Double((value3 - value2) / value1);
          break;
        case 143:
            // SYD (cost,salvage,life,per)
          value = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop()); // cost
          result = new Double((value3 - value2) * (value1 - value + 1) * 2 / (value1 * (value1 + 1)));
          break;
        case 144:
        {
          // DDB (cost, salvage, life, period, (factor))
          double cost = getDoubleValue(params.elementAt(0));
          double salvage = getDoubleValue(params.elementAt(1));
          int life = getIntValue(params.elementAt(2));
          int period = getIntValue(params.elementAt(3));
          // Options factor = 2 means double declining balance
          double factor = 2.0;
          if(size > 4)
            factor = getDoubleValue(params.elementAt(4));
          if(period > life || cost <= 0.0 || salvage < 0.0 || life <= 0 || period <= 0 || factor <= 0.0) 
          {
            result = ErrorToken.ERROR_NUM;
          }
                    
          else {
            for(i = 1; i <= period; i++) {
              value = cost * factor / life;
              value2 = (cost - salvage) / (life + 1 - i);
              if (value < value2)
                value = value2;
              cost -= value;
            }
                        
            if (cost < salvage) // Salvage respected by subtracting 
              value -= salvage - cost;
                        
            result = new Double(value);
          }
          break;
        }
        case 148: { // INDIRECT
          str1 = getStringValue(params.elementAt(0));
          flag1 = true;
          if(size > 1)
            flag1 = getBooleanValue(params.elementAt(1));
          result = getRefByString(base, str1, flag1);
          break;
        }
        case 162: // CLEAN: drops the control characters below space
          str1 = getStringValue(calcStack.pop());
          j = str1.length();
          sb = new StringBuffer(j);
          for(i = 0; i < j; i++) {
            char cc = str1.charAt(i);
            if(cc >= ' ')
              sb.append(cc);
          }
          result = sb.toString();
          break;
        case 163: { // determinant of formulacell array.
          value = MatrixUtil.determinantFormulaCellArray(calcStack.pop());
          if(Double.isNaN(value))
            result = ErrorToken.ERROR_NUM;
          else
            result = new Double(value);
          break;
        }
        case 164: {// inverse of formulacell array.
          FormulaCell[][] inverse = MatrixUtil.inverseFormulaCellArray(calcStack.pop());
          if(inverse == null)
            result = ErrorToken.ERROR_NUM;
          else
            result = inverse;
          break;
        }
        case 165: { // multiply array
          obj2 = calcStack.pop();
          obj1 = calcStack.pop();
          FormulaCell[][] multiply = MatrixUtil.multiplyFormulaCellArray(obj1, obj2);
          if(multiply == null)
            result = ErrorToken.ERROR_NUM;
          else
            result = multiply;
          break;
        }
        case 167:
        { // interest part of a payment (rate, per, nper, pv, fv, type)
          double r = getDoubleValue(params.elementAt(0));
          double n = getDoubleValue(params.elementAt(1));
          double np = getDoubleValue(params.elementAt(2));
          double pv = getDoubleValue(params.elementAt(3));
          
          double fv = 0.0;
          double t = 0.0;
          if(size > 4)
            fv = getDoubleValue(params.elementAt(4));
          if(size > 5)
            t = getDoubleValue(params.elementAt(5));
          if(n < 1 || n > np) {
            result = ErrorToken.ERROR_NUM;   
          } else
            result = new Double(calculateNPayment(r, n, np, pv, fv, t, true));
              break;
        }
        case 168:
        {
          // principal part of a payment
          double r = getDoubleValue(params.elementAt(0));
          double n = getDoubleValue(params.elementAt(1));
          double np = getDoubleValue(params.elementAt(2));
          double pv = getDoubleValue(params.elementAt(3));
          
          double fv = 0.0;
          double t = 0.0;
          
          if(size > 4)
            fv = getDoubleValue(params.elementAt(4));
          if(size > 5)
            t = getDoubleValue(params.elementAt(5));
          if(n < 1 || n > np) {
            result = ErrorToken.ERROR_NUM;   
          } 
          else 
          {
            result = new Double(calculateNPayment(r, n, np, pv, fv, t, false));
          }
         break;
        }
      case 184: // FACT
          j = getIntValue(calcStack.pop());
          if(j < 0)
            result = ErrorToken.ERROR_NUM;
          else if(j == 0)
            result = new Long(1);
          else {
            value = 1.0;
            for(i = 1; i <= j; i++)
              value *= i;
            result = new Double(value);
          }
          break;
        case 183: // PRODUCT
          value = 1.0;
          ds = getParamsAsDoubleArray(params);
          for(i = 0; i < ds.length;i++) {
            value *= ds[i];
          }
          result = new Double(value);
          break;
        case 190: // ISNONTEXT
          result = new Boolean(!(calcStack.pop() instanceof String));
          break;
        case 193:
        case 364: // STDEVP
          ds = getParamsAsDoubleArray(params);
          value1 = getAverage(ds);
          value2 = 0.0;
          for(i = 0; i < ds.length; i++) {
            value2 += (ds[i] - value1) * (ds[i] - value1);
          }
          result = new Double(Math.sqrt(value2 / ds.length));
          break;
        case 194:
        case 365: // VARP
          ds = getParamsAsDoubleArray(params);
          value1 = getAverage(ds);
          value2 = 0.0;
          for(i = 0; i < ds.length; i++) {
            value2 += (ds[i] - value1) * (ds[i] - value1);
          }
          result = new Double(value2 / ds.length);
          break;
        case 197: // TRUNC (number, (digits))
          value1 = getDoubleValue(params.elementAt(0));
          i = 0;
          if(size > 1)
            i = getIntValue(params.elementAt(1));
          if(i == 0)
            result = new Long((int)value1);
          else {
            value2 = Math.pow(10, i);
            result = new Double((double)(int)(value1 * value2) / value2);
          }
          break;
        case 198: // ISLOGICAL
          result = new Boolean(calcStack.pop() instanceof Boolean);
          break;
        case 204: // currency format (value, (decimals))
          value1 = getDoubleValue(params.elementAt(0));
          i = 2;
          if(size > 1)
            i = getIntValue(params.elementAt(1));
          result = FormatMap.getCurrencyFormat(100, 0, i, i).format(value1);
          break;
        case 205: // FINDB: position counted with double-width CJK characters
          str1 = getStringValue(params.elementAt(0));
          str2 = getStringValue(params.elementAt(1));
          i = 1;
          if(size > 2)
            i = getIntValue(params.elementAt(2));
          if(i > str2.length() || i <= 0) {
            result = ErrorToken.ERROR_VALUE;
            break;
          }
          j = str2.indexOf(str1, i - 1);
          if(j < 0) {
            result = ErrorToken.ERROR_VALUE;
            break;
          }
          for(i = 0; i < j; i++) {
            k += isCJKRange(str2.charAt(i)) ? 2 : 1;
          }
          result = new Long(k + 1);
          break;
        case 212: // ROUNDUP
          i = getIntValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value2 = Math.pow(10, i);
          result = new Double((value1 < 0 ? Math.floor(value1 * value2) : Math.ceil(value1 * value2)) / value2);
          break;
        case 213: // ROUNDDOWN
          i = getIntValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value2 = Math.pow(10, i);
          result = new Double((value1 < 0 ? Math.ceil(value1 * value2) : Math.floor(value1 * value2)) / value2);
          break;
        case 214: // full width to half width
          result = convertFWtoHW(getStringValue(calcStack.pop()));
          break;
        case 216: // RANK (number, ref, (order))
          value1 = getDoubleValue(params.elementAt(0));
          ds = getParamsAsDoubleArray(params, 1, 2);
          i = 0;
          if(size > 2)
            i = getIntValue(params.elementAt(2));
          sortDoubleArray(ds);
          flag1 = false;
          for(j = 0; j < ds.length; j++) {
            if(ds[j] == value1) {
              flag1 = true;
              break;
            }
          }
          if(flag1)
            result = new Long(i > 0 ? (long)(j + 1) : ds.length - j);
          else
            result = ErrorToken.ERROR_NA;
          break;
        case 219: // ADDRESS (row, column, (abs_num), (a1), (sheet))
          i = getIntValue(params.elementAt(0));
          j = getIntValue(params.elementAt(1));
          if(i < 1 || j < 1 || i > 65536 || j > 256) {
            result = ErrorToken.ERROR_VALUE;
            break;
          }
          flag1 = true;
          flag2 = true;
          if(size > 2) {
            k = getIntValue(params.elementAt(2));
            if(k < 1 || k > 4) {
              result = ErrorToken.ERROR_VALUE;
              break;
            }
            switch(k) {
              case 2: flag1 = true; flag2 = false; break;
              case 3: flag1 = false; flag2 = true; break;
              case 4: flag2 = false; flag1 = false; break;
            }
          }
          k = 1;
          if(size > 3) {
            k = getIntValue(params.elementAt(3));
            if(k != 0 && k != 1) {
              result = ErrorToken.ERROR_VALUE;
              break;
            }
          }
          str1 = "";
          if(size > 4)
            str1 = getStringValue(params.elementAt(4));
          result = getStringByRef(i, j, flag1, flag2, k == 1, str1);
          break;
        case 220: { // DAYS360 (start, end, (method))
          Date d1 = doubleToDate(getDoubleValue(params.elementAt(0)));
          Date d2 = doubleToDate(getDoubleValue(params.elementAt(1)));
          flag1 = false;
          if(size > 2)
            flag1 = getBooleanValue(params.elementAt(2));
          result = new Long(calculateDays360Diff(d1, d2, flag1));
          break;
        }
        case 221: // TODAY
          result = new Double((int)getNowAsDouble());
          break;
        case 222:
        {
          // VDB (cost, salvage, life, start, end, (factor), (no_switch))
          double cost = getDoubleValue(params.elementAt(0));
          double salvage = getDoubleValue(params.elementAt(1));
          int life = getIntValue(params.elementAt(2));
          int speriod = getIntValue(params.elementAt(3));
          int eperiod = getIntValue(params.elementAt(4));
          double factor = 2.0;
          if(size > 5)
            factor = getDoubleValue(params.elementAt(5));
          boolean noswitch = true;
          if(size > 6)
            noswitch = getBooleanValue(params.elementAt(6));
          if(speriod >= eperiod || eperiod > life || cost <= 0.0 || salvage < 0.0 || life <= 0
              || speriod < 0 || eperiod <= 0 || factor <= 0.0) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            value1 = 0.0;
            flag2 = false;
            for(i = 1; i <= eperiod; i++) {
              value = cost * factor / life;
              value2 = (cost - salvage) / (life + 1 - i);
              if(flag2 && !noswitch)
                value = value2;
              else if(value < value2) {
                value = value2;
                flag2 = true;
              }
              cost -= value;
              if(i > speriod)
                value1 += value;
            }
            result = new Double(value1);
          }
          break;
        }
        case 227: // MEDIAN
          ds = getParamsAsDoubleArray(params);
          sortDoubleArray(ds);
          i = ds.length;
          if(i == 1)
            result = new Double(ds[0]);
          else if(i % 2 == 0)
            result = new Double((ds[i / 2 - 1] + ds[i / 2]) / 2.0);
          else
            result = new Double(ds[i / 2]);
          break;
        case 228: { //sumproduct
          double[][] dss = new double[size][];
          dss[0] = getParamsAsDoubleArray(params, 0, 1);
          j = dss[0].length;
          for(i = 1; i < size; i++) {
            dss[i] = getParamsAsDoubleArray(params, i, i + 1);
            if(j != dss[i].length) {
              result = ErrorToken.ERROR_VALUE;
              break;
            }
          }
          if(result != null)
            break;
          
          value1 = 0;
          for(i = 0; i < j;i++) {
            value2 = 1;
            for(k = 0; k < size; k++) {
              value2 *= dss[k][i];
            }
            value1 += value2;
          }
          result = new Double(value1);
          break;
        }
        case 229: // SINH
          value1 = getDoubleValue(calcStack.pop());
          result = new Double((Math.exp(value1) - Math.exp(-value1))/2);
          break;
        case 230: // COSH
          value1 = getDoubleValue(calcStack.pop());
          result = new Double((Math.exp(value1) + Math.exp(-value1))/2);
          break;
        case 231: // TANH 
          value1 = getDoubleValue(calcStack.pop());
          result = new Double((Math.exp(value1) - Math.exp(-value1))/(Math.exp(value1) + Math.exp(-value1)));
          break;
        case 232: // ASINH
          value1 = getDoubleValue(calcStack.pop());
          result = new Double(Math.log(value1 + Math.sqrt(value1 * value1 + 1)));
          break;
        case 233: // ACOSH
          value1 = getDoubleValue(calcStack.pop());
          result = new Double(Math.log(value1 + Math.sqrt(value1 * value1 - 1)));
          break;
        case 234: // ATANH
          value1 = getDoubleValue(calcStack.pop());
          result = new Double(0.5*Math.log((1+value1)/(1-value1)));
          break;

        case 244: // INFO
          result = getInformation(base, getStringValue(calcStack.pop()));
          break;
        case 247:
        {
          // DB (cost, salvage, life, period, (month))
          double cost = getDoubleValue(params.elementAt(0));
          double salvage = getDoubleValue(params.elementAt(1));
          double life = getDoubleValue(params.elementAt(2));
          double period = getDoubleValue(params.elementAt(3));
          double month = 12.0;
          if(size > 4)
            month = getDoubleValue(params.elementAt(4));
          if(period < 1 || period > life + 1 || cost < 0 || salvage < 0 || life < 1 || month < 1 || month > 12) {
            result = ErrorToken.ERROR_NUM;
            break;
          }
          double rate = 1 - Math.pow(salvage / cost, 1 / life);
          rate = Math.round(rate *1000.0)/1000.0;
          value = cost * rate * month / 12.0;
                
          if (period > 1)
          {
            if (period == life + 1)
            {
              for (i = 1; i < period-1; i++)
              {
                cost -= value;
                value = cost * rate;
              }
              cost -= value;
              value = cost * rate * (12.0 - month) / 12.0;
            }
            else
            {
              for (i = 1; i < period; i++)
              {
                cost -= value;
                value = cost * rate;
              }
            }
          }
                    
          result = new Double(value);
          break;
        }
        case 252:
          // FREQUENCY (data, bins): the bins come off the stack first
          params.addElement(calcStack.pop());
          params.addElement(calcStack.pop());
          
          ds2 = getParamsAsDoubleArray(params, 0, 1);
          ds = getParamsAsDoubleArray(params, 1, 2);
          double[] bins = new double[ds2.length + 1];
          sortDoubleArray(ds2);
          sortDoubleArray(ds);
          for(i = 0; i < ds.length;i++) {
            value1 = ds[i];
            for(j = 0; j < ds2.length;j++) {
              if(value1 <= ds2[j]) {
                bins[j] += 1;
                break;
              }
            }
            if(j == ds2.length)
              bins[j] += 1;
          }
          result = bins;
          break;
        case 269: // AVEDEV
          ds = getParamsAsDoubleArray(params);
          value1 = getAverage(ds);
          j = ds.length;
          value = 0.0;
          for(i = 0; i < j; i++) {
            value += Math.abs(ds[i] - value1);
          }
          value /= j;
          result = new Double(value);
          break;
        case 270: { // BETADIST
          double x = getDoubleValue(params.elementAt(0));
          double alpha = getDoubleValue(params.elementAt(1));
          double beta = getDoubleValue(params.elementAt(2));
          double a = 0;
          double b = 1;
          if(size > 3) 
            a = getDoubleValue(params.elementAt(3));
          if(size > 4) 
            b = getDoubleValue(params.elementAt(4));
          if(alpha <= 0 || beta <= 0 || a == b || x < a || x > b) {
            result = ErrorToken.ERROR_NUM;
          } else if(x == a)
            result = new Double(0.0);
          else if(x == b)
            result = new Double(1.0);
          else {
            result = new Double(evalBetaDist(x, alpha, beta, a, b));
          }
          break;
        }
        case 271: // LNGAMMA(x) Returns the natural logarithm of the Gamma function.
          value2 = getDoubleValue(calcStack.pop());
          if(value2 <= 0) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            result = new Double(evalLngamma(value2));
          }
          break;
        // BETAINV
        case 272:
          value = getDoubleValue(params.elementAt(0));
          value1 = getDoubleValue(params.elementAt(1));
          value2 = getDoubleValue(params.elementAt(2));
          double aa = 0;
          double bb = 1;
          if(size > 3) 
            aa = getDoubleValue(params.elementAt(3));
          if(size > 4) 
            bb = getDoubleValue(params.elementAt(4));
          if(value1 <= 0 || value2 <= 0 || value <= 0 || value > 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalBetaInverse(value, value1, value2, aa, bb)); 
          
          }
          break;
        case 273: { // BINOMDIST(k, n, prob succ, cumulative)
          flag1 = getBooleanValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          i = getIntValue(calcStack.pop()); // n
          j = getIntValue(calcStack.pop()); // k
          if(j < 0 || j > i || value1 < 0 || value1 > 1)
            result = ErrorToken.ERROR_NUM;
          else {
            result = new Double(evalBinomDist(j, i, value1, flag1));
          }
          break;
        }
        case 274: // CHIDIST
          i = getIntValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 < 0 || i < 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalChiDist(value1, i));
          }
          break;
        case 275: // CHIINV
          i = getIntValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 < 0 || value1 > 1 || i < 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalChiInverse(value1, i));
          }
          break;
        // COMBIN
        case 276: // k chosen from n 
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          if (i < 0 || j <= 0 || j < i) {
            result = ErrorToken.ERROR_NUM;
            break; // from main block
          } else {
            result = new Long(evalCombine(j, i));
          }
          break;
        // CONFIDENCE
        case 277: // CONFIDENCE(alpha, standarddev, size)
          i = getIntValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          if (value2 <= 0 || value2 >= 1 || value1 <= 0 || i < 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalConfidence(value2, value1, i));
          }
          break;
        case 278: // CRITBINOM(trials, prob, alpha)
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          i = getIntValue(calcStack.pop());
          if (i < 0 || value2 < 0 || value2 > 1 || value1 < 0 || value1 > 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Long(evalCritBiNom(i, value2, value1));
          }
          break;
        case 279: // EVEN
          value2 = getDoubleValue(calcStack.pop());
          if (value2 % 2 == 0) {
            i = (int) value2;
          } else if (value2 > 0) {
            i = (int) value2 + ((value2 % 2) >= 1 ? 1 : 2);
          } else {
            i = (int) value2 - ((value2 % 2) <= -1 ? 1 : 2);
          }
          result = new Long(i);
          break;
        case 280: // EXPONDIST (x, lambda, cumulative)
          flag1 = getBooleanValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          if (value2 < 0 || value1 <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalExponDist(value2, value1, flag1));
          }
          break;
        case 281: // FDIST (x, numerator df, denominator df)
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          value = getDoubleValue(calcStack.pop());
          if (value < 0 || i < 1 || j < 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalFDist(value, j, i));
          }
          break;
        case 282: // FINV
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          value = getDoubleValue(calcStack.pop());
          if (value < 0 || value > 1 || i < 1 || j < 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalFInverse(value, j, i));
          }
          break;
        case 283: // FISHER (X)
          value = getDoubleValue(calcStack.pop());
          if (value <= -1 || value >= 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalFisher(value));
          }
          break;
        case 284: // FISHERINV(X)
          value = getDoubleValue(calcStack.pop());
          result = new Double(evalFisherInverse(value));
          break;
        case 285:
          // FLOOR (value, significance)
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 * value2 < 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            value = value1 % value2;
            result = new Double(value1 - value);
          }
          break;
        case 286:
          // GammaDist (X, a, b, cumulative)
          flag1 = getBooleanValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 < 0 || value2 <= 0 || value3 <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalGammaDist(value1, value2, value3, flag1));
          }
          break;
        case 287:
          //GammaInv (X, a, b)
          value3 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 < 0 || value1 > 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalGammaInverse(value1, value2, value3));
          }
          break;
        case 288:
          //CEILING (value, significance)
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 * value2 < 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            value = value1 / value2;
            if (value != (int) value) {
              value = ((int) value + 1) * value2;
            } else {
              value = value1;
            }
            result = new Double(value);
          }
          break;
        case 289: {
          // HypGeomDist (successes in sample, sample size, population successes,
          // number in the population)
          int np = getIntValue(calcStack.pop());
          int ps = getIntValue(calcStack.pop());
          int ns = getIntValue(calcStack.pop());
          int ss = getIntValue(calcStack.pop());
          if (ss < 0 || ns < 0 || ps < 0 || np < 0 || ss > (ns < ps ? ns : ps)
              || ss < (0 > ns - np + ps ? 0 : ns - np + ps) || ns > np
              || ps > np) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalHypGeomDist(ss, ns, ps, np));
          }
          break;
        }
        case 290:
          // LognormDist(x, mean, std-dev)
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop());
          if (value1 <= 0 || value3 <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalLogNormDist(value3, value2, value1));
          }
          break;
        case 291: // LogInv
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop());
          if (value1 <= 0 || value3 < 0 || value3 > 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalLogInverse(value3, value2, value1));
          }
          break;

        case 292: // NEGBINOMDIST
          value1 = getDoubleValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          i = getIntValue(calcStack.pop());
          if (value1 < 0 || value1 > 1 || i < 0 || j < 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalNegBinomDist(i, j, value1));
          }
          break;
        case 293:
          // NORMDIST (X, mean, std-dev, cumulative)
          flag1 = getBooleanValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop());
          if (value1 <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalNormDist(value3, value2, value1, flag1));
          }
          break;
        case 294:
          // standard normal distribution (X)
          value1 = getDoubleValue(calcStack.pop());
          result = new Double(evalNormDist(value1, 0, 1, true));
          break;
        case 295:
          // NORMINV (probability, mean, std-dev)
          value3 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 < 0 || value1 > 1 || value3 <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalNormInverse(value1, value2, value3));
          }
          break;
        case 296: // standard normal inverse
          value = getDoubleValue(calcStack.pop());
          if (value < 0 || value > 1) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalNormInverse(value, 0, 1));
          }
          break;
        case 297:
          // STANDARDIZE (X, mean, std-dev)
          value1 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop());
          if (value1 <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            value = (value3 - value2) / value1;
            result = new Double(value);
          }
          break;
        case 298:
          // ODD (X)
          value2 = getDoubleValue(calcStack.pop());
          if (Math.abs(value2 % 2) == 1.0) {
            i = (int) value2;
          } else if (value2 > 0) {
            i = (int) value2 + ((value2 % 2) < 1 ? 1 : 2);
          } else {
            i = (int) value2 - ((value2 % 2) > -1 ? 1 : 2);
          }
          result = new Long(i);
          break;
        case 299: // PERMUT
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          if (i < 0 || j <= 0 || j < i) {
            result = ErrorToken.ERROR_NUM;
            break; // from main block
          } else {
            k = 1;
            for (int ii = j - i + 1; ii <= j; ii++) {
              k *= ii;
            }
            result = new Long(k);
          }
          break;
        case 300: // POISSON(x, mean, cumulative)
          flag1 = getBooleanValue(calcStack.pop());
          value = getDoubleValue(calcStack.pop());
          i = getIntValue(calcStack.pop());
          if (i < 0 || value <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalPoisson(i, value, flag1));
          }
          break;
        case 301: // TDIST
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (j < 1 || i < 1 || i > 2 || value1 < 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            result = new Double(evalTDist(value1, j, i));
          }
          break;
        case 302:
          // WEIBULL (X, alpha (shape), beta (scale), cumulative)
          flag1 = getBooleanValue(calcStack.pop());
          value3 = getDoubleValue(calcStack.pop());
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if (value1 < 0 || value2 <= 0 || value3 <= 0) {
            result = ErrorToken.ERROR_NUM;
          } else {
            if (flag1) {
              value = 1.0 - Math.exp(-Math.pow(((value1) / value3), value2));
            } else {
              value = (value2 / Math.pow(value3, value2))
                  * Math.pow(value1, (value2 - 1))
                  * Math.exp(-Math.pow((value1 / value3), value2));
            }
            result = new Double(value);
          }
          break;
        case 303:
          // SUMXMY2 (xarray, yarray)
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          double[] xs = getParamsAsDoubleArray(params, 0, 1);
          double[] ys = getParamsAsDoubleArray(params, 1, 2);
          if (xs.length < 1 || xs.length != ys.length) {
            result = ErrorToken.ERROR_NUM;
          } else {
            value = 0;
            for (i = 0; i < xs.length; i++) {
              value += (xs[i] - ys[i]) * (xs[i] - ys[i]);
            }
            result = new Double(value);
          }
          break;
        case 304: // SUMX2MY2(xarray, yarray)
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          xs = getParamsAsDoubleArray(params, 0, 1);
          ys = getParamsAsDoubleArray(params, 1, 2);
          if (xs.length < 1 || xs.length != ys.length) {
            result = ErrorToken.ERROR_NUM;
          } else {
            value = 0;
            for (i = 0; i < xs.length; i++) {
              value += ((xs[i] * xs[i]) - (ys[i] * ys[i]));
            }
            result = new Double(value);
          }
          break;

        case 305: // SUMX2PY2(xarray, yarray)
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          xs = getParamsAsDoubleArray(params, 0, 1);
          ys = getParamsAsDoubleArray(params, 1, 2);
          if (xs.length < 1 || xs.length != ys.length) {
            result = ErrorToken.ERROR_NA;
          } else {
            value = 0;
            for (i = 0; i < xs.length; i++) {
              value += ((xs[i] * xs[i]) + (ys[i] * ys[i]));
            }
            result = new Double(value);
          }
          break;
        case 306:
        {
          // CHITEST (actual, expected)
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          double[] act = getParamsAsDoubleArray(params, 0, 1);
          double[] exp = getParamsAsDoubleArray(params, 1, 2);
          if(act.length != exp.length) {
            result = ErrorToken.ERROR_NA;
          }
          else {
            int [] rc = getRowCellIndexAndCount((FormulaCell[])flatArray(params.elementAt(0)));
            i = rc[2];
            j = rc[3];
            k = i > j ? j : i < j ? i : 1;

            result = new Double(evalChiTest(act, exp, k));
          }
          break;
        }
        case 307: // CORREL / PEARSON
        case 312:
        case 313: // RSQ
        case 314: { // STEYX
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          ys = getParamsAsDoubleArray(params, 0, 1);
          xs = getParamsAsDoubleArray(params, 1, 2);

          if (xs.length < 1 || xs.length != ys.length) {
            result = ErrorToken.ERROR_NA;
          } else {
            value1 = getAverage(xs);
            value2 = getAverage(ys);
            double total1 = 0.0, total2 = 0.0, total3 = 0.0;
            for (i = 0; i < xs.length; i++) {
              value = xs[i] - value1;
              value3 = ys[i] - value2;
              total1 += value * value3;
              total2 += value * value;
              total3 += value3 * value3;
            }
            if(fcode == 314) { // STEYX (standard error of predicted y for each x regression)
              value = Math.sqrt((1.0 / (xs.length - 2.0))
                  * (total3 - (total1 * total1 / total2)));
            }
            else {
              value = total1 / Math.sqrt(total2 * total3);
              if(fcode == 313) {
                value *= value;
              }
            }
            result = new Double(value);
          }
          break;
        }
        case 308: { //COVAR
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          xs = getParamsAsDoubleArray(params, 0, 1);
          ys = getParamsAsDoubleArray(params, 1, 2);
          if (xs.length < 1 || xs.length != ys.length) {
            result = ErrorToken.ERROR_NUM;
          } else {
            value1 = getAverage(xs);
            value2 = getAverage(ys);
            value = 0;
            for (i = 0; i < xs.length; i++) {
              value += (xs[i] - value1) * (ys[i] - value2);
            }
            value /= xs.length;
            result = new Double(value);
          }
          break;
        }
        // FORECAST
        case 309:
        // INTERCEPT
        case 311:
        // SLOPE
        case 315: {
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          ys = getParamsAsDoubleArray(params, 0, 1);
          xs = getParamsAsDoubleArray(params, 1, 2);
          if (xs.length < 1 || xs.length != ys.length) {
            result = ErrorToken.ERROR_NUM;
          } else {
            ds = evalLine(xs, ys);
            if (fcode == 309) { // forecast
              value = ds[0] + (ds[1] * getDoubleValue(calcStack.pop()));
            }
            else if(fcode == 311) { // intercept
              value = ds[0];
            }
            else if(fcode == 315) { // slope
              value = ds[1];
            }
            result = new Double(value);
          }
          break;
        }
        case 310:
        { // FTEST
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          ys = getParamsAsDoubleArray(params, 0, 1);
          xs = getParamsAsDoubleArray(params, 1, 2);
                        
          if(xs.length < 2 || ys.length < 2) {
            result = ErrorToken.ERROR_DIV0;
          }
          else {
            result = new Double(evalFTest(xs, ys));
          }
          break;
        }
        case 316: { // TTEST (array1, array2, tails, type)
          i = getIntValue(calcStack.pop());
          j = getIntValue(calcStack.pop());
          params.addElement(calcStack.pop());
          params.insertElementAt(calcStack.pop(), 0);
          double[] p1 = getParamsAsDoubleArray(params, 0, 1);
          double[] p2 = getParamsAsDoubleArray(params, 1, 2);
          if(p1.length != p2.length && i == 1) {
            result = ErrorToken.ERROR_NA;
          }
          else if(j < 1 || j > 2 || i < 1 || i > 3) {
            result = ErrorToken.ERROR_NUM;
          }
          else
            result = new Double(evalTTest(p1,p2,j,i));
          break;
        }
        case 317: { //PROBABILITY
          xs = getParamsAsDoubleArray(params, 0, 1);
          ys = getParamsAsDoubleArray(params, 1, 2);
          value1 = getDoubleValue(params.elementAt(2));
          value2 = value1;
          if(size > 3) 
            value2 = getDoubleValue(params.elementAt(3));
          if((xs.length != ys.length) || (getTotal(ys) != 1) || xs.length < 1) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            value = 0;
            for(i = 0;i < xs.length;i++) {
              if(xs[i] >= value1 && xs[i] <= value2)
                value += ys[i];
            }
            result = new Double(value);
          }
          break;
        }
        // GEOMEAN
        case 319: {
          ds = getParamsAsDoubleArray(params);
          value = 1;
          for(i = 0; i < ds.length;i++) {
              value = value * ds[i];
          }
          value = Math.pow(value,1/((double)ds.length));
          result = new Double(value);
          break;
        }
        case 320: { //HARMEAN
          ds = getParamsAsDoubleArray(params);
          value = 0.0;
          for(i = 0; i < ds.length;i++) {
            value = value + (1.0 / ds[i]);
          }
          value = value / ds.length;
          value = 1.0 / value;
          result = new Double(value);
          break;
        }
        case 321: {
          // SUMSQ
          ds = getParamsAsDoubleArray(params);
          value = 0.0;
          for(i = 0; i < ds.length; i++) {
            value += ds[i] * ds[i];
          }
          result = new Double(value);
          break;
        }
        case 322: {  //KURT
          ds = getParamsAsDoubleArray(params);
          value = j = ds.length;
          value1 = value * (value  + 1.0) / ((value - 1.0) * (value - 2.0) * (value - 3.0));
          value2 = (3.0 * (value  - 1.0) * (value - 1.0)) / ((value  - 2.0) * (value - 3.0));
          
          value3 = getAverage(ds);
          total = 0.0;
          value = 0.0;
          for(i = 0;i < j ; i++) {
              value += (ds[i] - value3) * (ds[i] - value3);
          }
          value = Math.sqrt(value/(j-1));
          for(i = 0;i < j;i++) {
            total += Math.pow(((ds[i] - value3)/value), 4.0);
          }
          value = value1 * total - value2;
          result = new Double(value);
          break;
        }
        case 323: {
          //SKEW
          ds = getParamsAsDoubleArray(params);
          value = j = ds.length;
          value1 = value  / ((value  - 1.0) * (value  - 2.0));
          
          value3 = getAverage(ds);
          total = 0.0;
          value = 0.0;
          for(i = 0;i < j ; i++) {
              value += (ds[i] - value3) * (ds[i] - value3);
          }
          value = Math.sqrt(value/(j-1));
          for(i = 0;i < j;i++) {
            total += Math.pow(((ds[i] - value3)/value), 3.0);
          }
          value = value1 * total;
          result = new Double(value);
          break;
        }
        case 324: {
          //ZTEST
          ds = getParamsAsDoubleArray(params, 0, 1);
          value1 = getDoubleValue(params.elementAt(1));
          if(size > 2)
            value2 = getDoubleValue(params.elementAt(2));
          else
            value2 = evalStdev(ds);
          if(ds.length < 1) {
            result = ErrorToken.ERROR_NA;
          }
          else
            result = new Double(evalZTest(ds, value1, value2));
          break;
        }
        case 326:  // SMALL
        case 325: { // LARGE
          i = getIntValue(calcStack.pop());
          params.addElement(calcStack.pop());
          ds = getParamsAsDoubleArray(params);
          sortDoubleArray(ds);
          j = ds.length;
          if(i < 1 || i > j) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            if(fcode == 325) {
              result = new Double(ds[j - i]);
            }
            else if(fcode == 326) {
              result = new Double(ds[i - 1]);
            }
          }
          break;
        }
        case 327: { // QUARTILE
          i = getIntValue(calcStack.pop());
          params.addElement(calcStack.pop());
          ds = getParamsAsDoubleArray(params);
          j = ds.length;
          if(i < 0 || i > 4 || j == 0) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            sortDoubleArray(ds);
            k = (j -1) % 4;
            switch(i) {
              case 0: value = ds[0]; break;
              case 4: value = ds[j - 1]; break;
              case 1:
                value2 = ds[(j - 1)/4];
                value3 =  ds[ ( j - 1 )/ 4 + 1];
                value = value2 + ((value3 - value2) * 0.25) * k;
                break;
              case 3:
                value2 = ds[((j - 1) * 3) / 4];
                value3 = ds[(((j - 1) * 3) / 4) + 1];
                value = value2 + ((value3 - value2) * 0.25) * ((4 - k) % 4);
                break;
              case 2:
                if(j%2==0) 
                  value = (ds[j/2 - 1] + ds[j/2])/2.0;
                else
                  value = ds[j/2];
                break;
            }
            result = new Double(value);
          }
          break;
        }
        case 328: {// PERCENTILE(array, k)
          value1 = getDoubleValue(calcStack.pop());
          params.addElement(calcStack.pop());
          ds = getParamsAsDoubleArray(params);
          j = ds.length;
          if(value1 < 0 || value1 > 1 || j == 0) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            sortDoubleArray(ds);
            if(value1 == 0)
              value = ds[0];
            else if(value1 == 1)
              value = ds[j-1];
            else {
              // interpolate between the two neighbouring values
              value2 = value1 * (j - 1);
              i = (int)value2;
              value3 = value2 - (i);
              value3 = Math.round(value3 * 1e10) / 1e10;
              value = (ds[i]) * (1-value3) + ((ds[i + 1]) * value3);
            }
            result = new Double(value);
            break;
          }
          break;
        }
        case 329: { // PERCENTRANK
          ds = getParamsAsDoubleArray(params, 0, 1);
          value1 = getDoubleValue(params.elementAt(1));
          k = 3;
          if(size > 2)
            k = getIntValue(params.elementAt(2));
          j = ds.length;
          if(j == 0 || k < 1) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            sortDoubleArray(ds);
            if(value1 < ds[0] || value1 > ds[j -1]) {
              result = ErrorToken.ERROR_VALUE;
              break;
            }
            for(i = 0;i < j; i++) {
              if(ds[i] >= value1)
                break;
            }
            value2 = i;
            value3 = j;
            if(ds[i] == value1) {
              value = (value2) / (value3 - 1.0);
            }
            else {
              value = (value2 - 1.0) / (value3 - 1.0);
              value2 = value2 / (value3 - 1.0);
              value = value + ((value2 - value) * (value1 - ds[i - 1])) / (ds[i] - ds[i - 1]);
            }
            value3 = Math.pow(10, k);
            value = (int)(value * value3) / value3;
            result = new Double(value);
          }
          break;
        }
        case 330: { // MODE
          ds = getParamsAsDoubleArray(params);
          if(ds.length == 0) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            sortDoubleArray(ds);
            int maxidx = -1;
            j = 1;
            k = 1;
            for(i = 0;i < ds.length - 1;i++) {
              if(ds[i] != ds[i + 1]) {
                if(j > k) {
                  maxidx = i;
                  k = j;
                }
                j = 1;
              }
              else
                j++;
            }
            if(j > k)
              maxidx = ds.length - 1;
            if(maxidx >= 0)
              result = new Double(ds[maxidx]);
            else
              result = ErrorToken.ERROR_NA;
          }
          break;
        }
        case 331: { // Trimmean(argarray, percentage) 
          value1 = getDoubleValue(calcStack.pop());
          params.addElement(calcStack.pop());
          ds = getParamsAsDoubleArray(params);
          j = ds.length;
          if(value1 < 0 || value1 >= 1 || j == 0) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            sortDoubleArray(ds);
            k = (int)((j * value1)/ 2.0);
            value = 0.0;
            for(i = k; i < j - k;i++) {
              value += ds[i];
            }
            value = value / (j - 2 * k);
            result = new Double(value);
          }
          break;
        }
        case 332: { // tinv(probability, df)
          i = getIntValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          if(value1 < 0 || value1 > 1 || i < 1) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            result = new Double(evalTInverse(value1, i));
          }
          break;
        }
        case 336: // PHONETIC: concatenates the arguments
          sb = new StringBuffer(1024);
          for(i = 0;i < size;i++) {
            sb.append(getStringValue(params.elementAt(i)));
          }
          result = sb.toString();
          break;
        case 337: // POWER  (n^y)
          value2 = getDoubleValue(calcStack.pop());
          value1 = getDoubleValue(calcStack.pop());
          value = Math.pow(value1, value2);
          result = new Double(value);
          break;
        case 342: { // RADIANS
          // Pi / 180
          value = getDoubleValue(calcStack.pop());
          value = value * Math.PI / 180;
          result = new Double(value);
          break;
        }
        case 343: { // DEGREES
          // 180 / Pi
          value = getDoubleValue(calcStack.pop());
          value = value * 180 / Math.PI;
          result = new Double(value);
          break;
        }
        case 344:
        { // SUBTOTAL
          i = getIntValue(params.elementAt(0));
          // change to normal fcodes
          switch(i) {
            case 1: case 101: j = 5; break; //AVERAGE
            case 2: case 102: j = 0; break; //COUNT
            case 3: case 103: j = 169; break;
            case 4: case 104: j = 7; break; //MAX
            case 5: case 105: j = 6; break; //MIN
            case 6: case 106: j = 183; break;
            case 7: case 107: j = 12; break; //STDDEV // sample
            case 8: case 108: j = 193; break; //STDDEVP // population 
            case 9: case 109: j = 4; break; //SUM
            case 10: case 110: j = 46; break; // VAR // sampled
            case 11: case 111: j = 194; break; // VARP // population
            default: j = -1;
          }
          if(j < 0)
            result = ErrorToken.ERROR_NUM;
          else {
            params.removeElementAt(0);
            k = params.size();
            for(i = 0; i < k; i++) {
              calcStack.addElement(params.elementAt(i));
            }
            result = calcFunction(base, calcStack, k, j);
            if(result != null)
              calcStack.pop();
          }
          break;
        }
        case 345: // SUMIF
        case 346: // COUNTIF
          if(fcode == 345) {
            fcell3 = (FormulaCell[]) params.elementAt(0);
            str1 = getStringValue(params.elementAt(1));
          }
          else 
          {
            str1 = getStringValue(calcStack.pop());
            fcell3 = (FormulaCell[]) calcStack.pop();
          }
          FormulaCell[] targets = fcell3;
          if(size > 2) {
            targets = (FormulaCell[])params.elementAt(2);
          }

          DatabaseUtil.CriteriaCell ccell = new DatabaseUtil.CriteriaCell("none", str1);
          
          if(fcell3.length != targets.length) {
            result = ErrorToken.ERROR_NUM;
          }
          else {
            value = 0; // sum 
            k = 0; // count
            for(i=0;i< fcell3.length;i++) {
              if(ccell.match(fcell3[i])) {
                value += targets[i].getNumericCellValue();
                k++;
              }
            }
            if(fcode == 345)
              result = new Double(value);
            else
              result = new Long(k);
          }
          break;
        case 347: //countblank
          fcell3 = (FormulaCell[]) calcStack.pop();
          k = 0;
          for(i=0;i< fcell3.length;i++) {
            if(fcell3[i].getCellValue() == null)
              k++;
          }
          result = new Long(k);
          break;
        case 354: { // roman n type (0-4)
          i = getIntValue(params.elementAt(0));
          j = 0;
          if(size > 1)
            j = getIntValue(params.elementAt(1));
          if(i < 0 || i > 3999 || j < 0 || j > 4) {
              result = ErrorToken.ERROR_VALUE;
              break; 
          } else {
            result = getRomanString(i, j);
          }
          break;
        }
        case 359: // HYPERLINK
          str1 = getStringValue(params.elementAt(0));
          if(size > 1)
            str2 = getStringValue(params.elementAt(1));
          else {
            str2 = str1;
          }
          result = new HyperlinkToken(str1,str2);
          break;
        default:
      }
    }

    if(result == null) {
      switch(fcode) {
        case 255:
          fcell = (FormulaCell)params.elementAt(0);

          String name = (fcell).getRefName();
          if(name != null) {
            if("xdologic".equalsIgnoreCase(name)) {
              Logger.log("XDOLOGIC: "+params.elementAt(2), 5);
            }
            result = params.elementAt(1);
          } else
            Logger.log("External call to unknown Name", 5); 
            break;
        default:
      }
    }
    if(result != null) {
        if(result instanceof Double && Double.isNaN(((Double)result).doubleValue())) {
              result = ErrorToken.ERROR_DIV0;
          }
      calcStack.push(result);
    }
    return result;
  }
}
