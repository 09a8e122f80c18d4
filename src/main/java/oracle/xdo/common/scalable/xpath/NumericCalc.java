/*
 * Does arithmetic and comparison on XPath operand values of mixed Java types, under a calculation
 * mode fixed at construction. doOper and doOper1 pick a representation (Long, Double or
 * BigDecimal) either from the mode or, in the flexible mode, from both operand types. They then
 * convert the operands through the private converters and apply an int operator code, returning
 * null when a conversion or the code yields nothing. doCompare classifies both operands, combines
 * the kinds by precedence and hands them to cmpVal, which compares them as numbers, strings or
 * booleans.
 */
package oracle.xdo.common.scalable.xpath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Date;

import javax.xml.xpath.XPathException;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.scalable.dom.SDLocation;

/**
 * helper class which Calculates with Number.
 */
public final class NumericCalc {

    /**
     * Calculation Option
     * <p>CO_FLEXIBLE - preserve the numeric types.</p>
     * <p>CO_DOUBLE - numeric types are unified to <em>double</em>.
     * <p>CO_BIGDECIMAL - numeric types are unified to <em>BigDecimal</em></p>
     */
    public static enum CalcOption {
        CO_FLEXIBLE,
        CO_DOUBLE,
        CO_BIGDECIMAL
    }

    /**
     * detectNumType and combineType yield only NT_LONG, NT_DOUBLE or NT_BIGDECIMAL, for
     * arithmetic; the date, string, boolean and node kinds appear only in comparison typing.
     */
    public static enum NumType {
        NT_DOUBLE,
        NT_BIGDECIMAL,
        NT_LONG,
        NT_DATE,
        NT_STR,
        NT_BOOL,
        NT_NODE
    }

    /**
     * Set by the constructor and switched on by every public method; it is the only field, so one
     * instance can serve any number of calls.
     */
    private CalcOption mCOption = CalcOption.CO_FLEXIBLE;

    public NumericCalc(CalcOption coption) {
        this.mCOption = coption;
    }

    /**
     * Classifies an arithmetic operand by its Java type. A String of 14 or more characters counts
     * as BigDecimal, and everything else, including shorter strings, Booleans and Dates, falls
     * back to double; for example "3" gives NT_DOUBLE while Long 3 gives NT_LONG.
     */
    private NumType detectNumType(Object val) {
        if(val instanceof Long) {
            return NumType.NT_LONG;
        } else if(val instanceof Double) {
            return NumType.NT_DOUBLE;
        } else if(val instanceof BigDecimal) {
            return NumType.NT_BIGDECIMAL;
        } else if(val instanceof String && ((String)val).length() >= 14) {
            return NumType.NT_BIGDECIMAL;
        }
        return NumType.NT_DOUBLE;
    }

    /**
     * Widens to the richer of two arithmetic types, BigDecimal over double over long, so Long with
     * Double gives NT_DOUBLE and only two longs stay NT_LONG.
     */
    private NumType combineType(NumType t1, NumType t2) {
        if(t1 == NumType.NT_BIGDECIMAL || t2 == NumType.NT_BIGDECIMAL) {
            return NumType.NT_BIGDECIMAL;
        } else if(t1 == NumType.NT_DOUBLE || t2 == NumType.NT_DOUBLE) {
            return NumType.NT_DOUBLE;
        }
        return NumType.NT_LONG;
    }
    /**
     * Null gives null. An SDLocation with more than one node gives NT_NODE, while one with at most
     * one node is compared as a string, as is any unrecognised type.
     */
    private NumType detectCompareType(Object val) {
        if(val == null) {
            return null;
        }
        if(val instanceof SDLocation) {
            SDLocation loc = (SDLocation) val;
            if(loc.size() > 1) {
                return NumType.NT_NODE;
            }
            return NumType.NT_STR;
            
        }
        if(val instanceof Long) {
            return NumType.NT_LONG;
        } else if(val instanceof Double) {
            return NumType.NT_DOUBLE;
        } else if(val instanceof BigDecimal) {
            return NumType.NT_BIGDECIMAL;
        } else if(val instanceof Date) {
            return NumType.NT_DATE;
        } else if(val instanceof Boolean) {
            return NumType.NT_BOOL;
        } 
        return NumType.NT_STR;
    }

    /**
     * Precedence is boolean, then BigDecimal, double, date and long, with string only when both
     * sides are strings. For example Long 5 against "5" gives NT_LONG, so the string is converted
     * to a number, and a Boolean on either side forces boolean comparison.
     */
    private NumType combineCompareType(NumType t1, NumType t2) {
        if(t1 == NumType.NT_BOOL || t2 == NumType.NT_BOOL) {
            return NumType.NT_BOOL;
        } else if(t1 == NumType.NT_BIGDECIMAL || t2 == NumType.NT_BIGDECIMAL) {
            return NumType.NT_BIGDECIMAL;
        } else if(t1 == NumType.NT_DOUBLE || t2 == NumType.NT_DOUBLE) {
            return NumType.NT_DOUBLE;
        } else if(t1 == NumType.NT_DATE || t2 == NumType.NT_DATE) {
            return NumType.NT_DATE;
        } else if(t1 == NumType.NT_LONG || t2 == NumType.NT_LONG) {
            return NumType.NT_LONG;
        }
        return NumType.NT_STR;
    }


    /**
     * CO_BIGDECIMAL and CO_DOUBLE delegate to the private converters, which throw
     * NumberFormatException for a non-numeric String. CO_FLEXIBLE keeps a Number as it is and
     * parses a string into the type FPData reports.
     */
    public Number convertToNumber(Object val) {
        if(val == null) {
            return null;
        }
        switch(mCOption) {
        case CO_BIGDECIMAL:
            return convertToBigDecimal(val);
          
        case CO_FLEXIBLE:
            if(val instanceof String) {
                String s = (String) val;
                // 1: long, 2: double, 3: BigDecimal
                switch(FPData.checkIsNumber(s)) {
                case 1:
                    return Long.valueOf(s);
                case 2:
                    return Double.valueOf(s);
                case 3:
                    return new BigDecimal((String)val);
                }
            } else if(val instanceof Number) {
                return (Number) val;
            } else if(val instanceof Date) {
                return new Long(((Date) val).getTime());
            } else if(val instanceof Boolean) {
                return new Long(((Boolean) val).booleanValue() ? 1 : 0);
            }
            // Reached for a String that FPData does not report as a number, and for any type other
            // than String, Number, Date or Boolean.
            return null;
        default: // case CO_DOUBLE:
            return convertToDouble(val);
        }
    }

    /**
     * Null and the empty string give false. A Number is true when its int value is not zero, a
     * Date when its time is after the epoch, and any other value goes through Boolean.valueOf of
     * its string, which is true only for "true" in any letter case.
     */
    public Boolean convertToBoolean(Object val) {
        if(val == null) {
            return Boolean.FALSE;
        } else if(val instanceof Boolean) {
            return (Boolean) val;
        } else if(val instanceof Number) {
            return (((Number)val).intValue() == 0) ? false : true;
        } else if(val instanceof Date) {
            return (((Date)val).getTime() > 0) ? true : false;
        }
        String s = val.toString();
        if(s != null && s.length() > 0) {
            return Boolean.valueOf(s);
        }
        return Boolean.FALSE;
    }

    /**
     * A Long or a Date's milliseconds convert exactly, a String must parse as a BigDecimal or
     * NumberFormatException is thrown, and an unknown type gives null.
     */
    private BigDecimal convertToBigDecimal(Object val) {
        if(val == null) {
            return null;
        } else if(val instanceof BigDecimal) {
            return (BigDecimal) val;
        } else if(val instanceof Long) {
            return new BigDecimal(((Long)val).longValue());
        } else if(val instanceof Number) {
            // A non-Long Number goes through the decimal string of its double value, so 0.1 stays
            // 0.1.
            return BigDecimal.valueOf(((Number)val).doubleValue());
        } else if(val instanceof Boolean) {
            return new BigDecimal(((Boolean)val).booleanValue() ? 1 : 0);
        } else if(val instanceof Date) {
            return new BigDecimal(((Date)val).getTime());
        } else if(val instanceof String) {
            return new BigDecimal((String)val);
        }
        return null;
    }

    /**
     * Any Number widens through doubleValue, so a Long or BigDecimal beyond double precision is
     * rounded; a Boolean becomes 1 or 0 and a Date its milliseconds.
     */
    private Double convertToDouble(Object val) {
        if(val == null) {
            return null;
        } else if(val instanceof Double) {
            return (Double) val;
        } else if(val instanceof BigDecimal) {
            return new Double(((BigDecimal)val).doubleValue());
        } else if(val instanceof Number) {
            return new Double(((Number)val).doubleValue());
        } else if(val instanceof Boolean) {
            return new Double(((Boolean)val).booleanValue() ? 1 : 0);
        } else if(val instanceof Date) {
            return new Double(((Date)val).getTime());
        } else if(val instanceof String) {
            return Double.valueOf((String)val);
        }
        return null;
    }

    /**
     * A Double is rounded to the nearest long (2.5 gives 3), while other Numbers such as
     * BigDecimal are truncated by longValue (2.5 gives 2). A String must be an integer literal, or
     * Long.valueOf throws NumberFormatException.
     */
    private java.lang.Long convertToLong(Object val) {
        if(val == null) {
            return null;
        } else if(val instanceof Long) {
            return (Long) val;
        } else if(val instanceof Double) {
            return new Long(Math.round(((Double)val).doubleValue()));
        } else if(val instanceof Number) {
            return new Long(((Number)val).longValue());
        } else if(val instanceof Boolean) {
            return new Long(((Boolean)val).booleanValue() ? 1 : 0);
        } else if(val instanceof Date) {
            return new Long(((Date)val).getTime());
        } else if(val instanceof String) {
            return Long.valueOf((String)val);
        }
        return null;
    }


    /**
     * Only code 10 is handled, as negation; any other code, or an operand that converts to null,
     * gives null. The double and long unary helpers follow the same rule.
     */
    private BigDecimal doOperBD1(int oper, Object o1) {
        BigDecimal result = null;
        if(oper == 10) {
            BigDecimal bd1 = convertToBigDecimal(o1);
            if(bd1 != null) {
                result = bd1.negate();
            }
        }
        return result;
    }

    /**
     * Both operands must convert. Code 9 adds, 10 subtracts, 11 multiplies, 34 divides and 33
     * takes the remainder; an unknown code leaves null.
     */
    private BigDecimal doOperBD(int oper, Object o1, Object o2) {
        BigDecimal result = null;
        BigDecimal bd1 = convertToBigDecimal(o1);
        BigDecimal bd2 = convertToBigDecimal(o2);
        if(bd1 != null && bd2 != null) {
            try {
                switch(oper) {
                case 9:
                    result = bd1.add(bd2);
                    break;
                case 10:
                    result = bd1.subtract(bd2);
                    break;
                case 11:
                    result = bd1.multiply(bd2);
                    break;
                case 34:
                    // Divides to 34 significant digits with HALF_EVEN rounding, e.g. 10 / 4 gives
                    // 2.5.
                    result = bd1.divide(bd2, MathContext.DECIMAL128);
                    break;
                case 33:
                    result = bd1.remainder(bd2);
                    break;
                }
            }
            catch(ArithmeticException ae) {
            }
        }
        // Null here also covers an ArithmeticException, such as division or remainder by zero,
        // which the catch above swallows.
        return result;
    }

    private Double doOperDbl1(int oper, Object o1) {
        Double result = null;
        if(oper == 10) {
            Double v1 = convertToDouble(o1);
            if(v1 != null) {
                result = new Double(0 - v1.doubleValue());
            }
        }
        return result;
    }

    /**
     * Uses IEEE double arithmetic, so division by zero gives infinity or NaN instead of throwing;
     * a failed conversion or an unknown code gives null.
     */
    private Double doOperDbl(int oper, Object o1, Object o2) {
        Double result = null;
        Double v1 = convertToDouble(o1);
        Double v2 = convertToDouble(o2);
        if(v1 != null && v2 != null) {
            switch(oper) {
            case 9:
                result = new Double(v1.doubleValue() + v2.doubleValue());
                break;
            case 10:
                result = new Double(v1.doubleValue() - v2.doubleValue());
                break;
            case 11:
                result = new Double(v1.doubleValue() * v2.doubleValue());
                break;
            case 34:
                result = new Double(v1.doubleValue() / v2.doubleValue());
                break;
            case 33:
                // Remainder of the double values, truncated toward zero like Java's %; a right
                // operand of 0 gives NaN.
                result =  new Double(v1.doubleValue()
                                     % v2.doubleValue());
                break;
            }
        }
        return result;
    }

    private Number doOperLong1(int oper, Object o1) {
        Number result = null;
        if(oper == 10) {
            Long v1 = convertToLong(o1);
            if(v1 != null) {
                result = new Long(0 - v1.longValue());
            }
        }
        return result;
    }

    /**
     * Sums, differences and products stay Long and wrap on overflow. Division returns a Double
     * instead, so 7 / 2 gives 3.5 rather than 3.
     */
    private Number doOperLong(int oper, Object o1, Object o2) {
        Number result = null;
        Long v1 = convertToLong(o1);
        Long v2 = convertToLong(o2);
        if(v1 != null && v2 != null) {
            switch(oper) {
            case 9:
                result = new Long(v1.longValue() + v2.longValue());
                break;
            case 10:
                result = new Long(v1.longValue() - v2.longValue());
                break;
            case 11:
                result = new Long(v1.longValue() * v2.longValue());
                break;
            case 34:
                result = new Double(v1.doubleValue() / v2.doubleValue());
                break;
            case 33:
                result =  new Long(v1.longValue() % v2.longValue());
                break;
            }
        }
        return result;
    }
        

    /**
     * In CO_FLEXIBLE a null operand gives null, and otherwise combineType of both operands picks
     * the helper. For example Long 3 + Long 4 gives Long 7, Long 3 + Double 0.5 gives Double 3.5,
     * and Long 1 with a 14-character numeric string gives a BigDecimal. The other modes ignore
     * operand types.
     */
    public Number doOper(int oper, Object o1, Object o2) {
        Number result = null;
        switch(mCOption) {
        case CO_BIGDECIMAL:
            result = doOperBD(oper, o1, o2);
            break;
        case CO_FLEXIBLE:
            if(o1 != null) {
                NumType t1 = detectNumType(o1);
                if(o2 != null) {
                    NumType t2 = detectNumType(o2);
                    switch(this.combineType(t1, t2)) {
                    case NT_LONG:
                        result = doOperLong(oper, o1, o2);
                        break;
                    case NT_DOUBLE:
                        result = doOperDbl(oper, o1, o2);
                        break;
                    case NT_BIGDECIMAL:
                        result = doOperBD(oper, o1, o2);
                        break;
                    }
                }
            }
            break;
        default:  // case CO_DOUBLE:
            result = doOperDbl(oper, o1, o2);
            break;
        }
        return result;
    }

    /**
     * Unary counterpart of doOper with the same mode and type selection; only code 10, negation,
     * produces a result.
     */
    public Number doOper1(int oper, Object o1) {
        Number result = null;
        switch(mCOption) {
        case CO_BIGDECIMAL:
            result = doOperBD1(oper, o1);
            break;
        case CO_FLEXIBLE:
            if(o1 != null) {
                NumType t1 = detectNumType(o1);
                switch(t1) {
                case NT_LONG:
                    result = doOperLong1(oper, o1);
                    break;
                case NT_DOUBLE:
                    result = doOperDbl1(oper, o1);
                    break;
                case NT_BIGDECIMAL:
                    result = doOperBD1(oper, o1);
                    break;
                }
            }
            break;
        default:  // case CO_DOUBLE:
            result = doOperDbl1(oper, o1);
            break;
        }
        return result;
    }



    /**
     * Comparison codes are 12 equal, 13 not equal, 14 less, 15 less or equal, 16 greater and 17
     * greater or equal; an unknown code leaves false.
     */
    private boolean cmpVal(int oper, Object o1, Object o2, NumType cType) throws XPathException{
        Boolean result = Boolean.FALSE;
        switch(cType) {
            
        case NT_LONG:
        case NT_DOUBLE:
        case NT_BIGDECIMAL:
        // A Date lands here when the other side is a Date, a long or a string. In CO_FLEXIBLE it
        // becomes its Long milliseconds, so two Dates compare by time.
        case NT_DATE:
        {
            // A mixed pair (such as Long and Double) is compared as doubles, as XPath numbers are.
            Number n1 = convertToNumber(o1);
            Number n2 = convertToNumber(o2);
            // If either side cannot become a number, only not-equal (13) is true; for example,
            // Long 5 against "abc" in CO_FLEXIBLE makes every other operator false.
            if(n1 == null || n2 == null) {
                result = (oper == 13);
                break;
            }
            if(n1.getClass() != n2.getClass()) {
                n1 = convertToDouble(n1);
                n2 = convertToDouble(n2);
            }
            switch(oper) {
                    
            case 12:
                result = (((Comparable)n1).compareTo(n2) == 0);
                break;
                    
            case 13:
                result = (((Comparable)n1).compareTo(n2) != 0);
                break;
                    
            case 14:
                result = (((Comparable)n1).compareTo(n2) < 0);
                break;
                    
            case 15:
                result = (((Comparable)n1).compareTo(n2) <= 0);
                break;
                    
            case 16:
                result = (((Comparable)n1).compareTo(n2) > 0);
                break;
                    
            case 17:
                result = (((Comparable)n1).compareTo(n2) >= 0);
                break;
            }
            break;
        }

        // Compares the String.valueOf forms lexicographically by UTF-16 code unit, so "10" sorts
        // before "9".
        case NT_STR:
        {
            String s1 = String.valueOf(o1);
            String s2 = String.valueOf(o2);
            switch(oper) {
                    
            case 12:
                result = s1.equals(s2);
                break;
                    
            case 13:
                result = !s1.equals(s2);
                break;
                    
            case 14:
                result = (s1.compareTo(s2) < 0);
                break;
                    
            case 15:
                result = (s1.compareTo(s2) <= 0);
                break;
                    
            case 16:
                result = (s1.compareTo(s2) > 0);
                break;
                    
            case 17:
                result = (s1.compareTo(s2) >= 0);
                break;
            }
            break;
        }

        // Both sides go through convertToBoolean, so Boolean true equals Long 1 and the string
        // "yes" counts as false; ordering operators are rejected.
        case NT_BOOL:
        {
            Boolean b1 = this.convertToBoolean(o1);
            Boolean b2 = this.convertToBoolean(o2);
            switch(oper) {
                    
            case 12:
                result = b1.equals(b2);
                break;
                    
            case 13:
                result = !b1.equals(b2);
                break;
                    
            case 14:
            case 15:
            case 16:
            case 17:
                throw new XPathException("Operator LT, LTE, GT and GTE on boolean values is invalid.");
                    
            }
            break;
        }
        }
        return result;
    }

    /**
     * do comparison with selected numeric type.
     */
    public Boolean doCompare(int oper, Object o1, Object o2) throws XPathException {
        // Returns false without comparing when either operand is null or is a location holding
        // more than one node; otherwise the combined type decides how cmpVal compares.
        Boolean result = Boolean.FALSE;
        NumType t1 = detectCompareType(o1);
        NumType t2 = detectCompareType(o2);
        if(t1 != NumType.NT_NODE && t2 != NumType.NT_NODE) {
            if(o1 != null && o2 != null) {
                NumType cType = combineCompareType(t1, t2);
                result = cmpVal(oper, o1, o2, cType);
            }
        } 
        return result;
    }
}
