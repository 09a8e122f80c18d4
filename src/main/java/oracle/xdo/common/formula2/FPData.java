/*
 * Wraps one formula value, or a list of values, together with a bitmask of FPDT_ flags describing
 * its kind and how it is stored. Factories build instances from typed Java values, from any object
 * whose type Variable.computeType decides, or from text that createFromString classifies as null,
 * boolean, number, XSD date or plain string using checkIsNumber and checkXsdStringDate. The
 * getValueAs methods read the first or an indexed value and coerce it through private converters
 * that return a fixed default (empty string, 0, NaN, zero, null or false) instead of throwing.
 * canReturnType and getAllValidReturnTypes report which coercions a value allows.
 */
package oracle.xdo.common.formula2;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oracle.xdo.common.formula2.impl.Variable;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.DateFormatUtil;

/**
 * Container to represent one piece of date for formula processor.
 */
@SuppressWarnings("restriction")
public final class FPData 
{
  /**
   *  The data contain one or more values of same type represented by these flags.
   *  Each data represents one node.
   */
  public static final int FPDT_NUMERIC = 1;
  public static final int FPDT_STRING  = 2;
  public static final int FPDT_BOOLEAN = 4;
  public static final int FPDT_TIME = 8;
  public static final int FPDT_ARRAY   = 16;
  /**
   * FPDT_ALL combines the four scalar kinds, 1|2|4|8 = 15; it leaves out ARRAY, so the NULL
   * constant overlaps any scalar request but is not an array.
   */
  public static final int FPDT_ALL  = FPDT_NUMERIC | FPDT_STRING | FPDT_BOOLEAN | FPDT_TIME;
  public static final int FPDT_DONTCARE  = 0;
  
  /**
   * The width flags LONG, DOUBLE and BIGDECIMAL are combined with NUMERIC below, so one mask tells
   * both that a value is numeric and how it is stored.
   */
  public static final int FPDT_UNKNOWN  = 32;
  public static final int FPDT_VOID  = 64;
  public static final int FPDT_LONG  = 128;
  public static final int FPDT_DOUBLE = 256;
  public static final int FPDT_BIGDECIMAL = 512;
  
  /**
   * Example: FPDT_NUMLONG is 1|128 = 129, so both (type & FPDT_NUMERIC) and (type & FPDT_LONG) are
   * non-zero.
   */
  public static final int FPDT_NUMLONG = FPDT_NUMERIC | FPDT_LONG;
  public static final int FPDT_NUMDOUBLE = FPDT_NUMERIC | FPDT_DOUBLE;
  public static final int FPDT_NUMBIGDECIMAL = FPDT_NUMERIC | FPDT_BIGDECIMAL;
  
  /**
   * ALL_TYPES and ALL_TYPES_S are parallel arrays that convertTypeToString pairs by index, so an
   * entry added to one must go at the same position in the other; FPDT_TIME is printed as "DATE".
   */
  private static final int[] ALL_TYPES = { FPDT_NUMERIC, FPDT_STRING, FPDT_BOOLEAN, FPDT_TIME ,
                                          FPDT_ARRAY, FPDT_DONTCARE, FPDT_UNKNOWN, FPDT_VOID,
                                          FPDT_LONG, FPDT_DOUBLE, FPDT_BIGDECIMAL
                                        };
  private static final String[] ALL_TYPES_S = { "NUMERIC", "STRING", "BOOLEAN", "DATE" ,
                                          "ARRAY", "DONTCARE", "UNKNOWN", "VOID",
                                          "LONG", "DOUBLE", "BIGDECIMAL"
                                        };
  /**
   * constants representing some kind of NULL value FPData's.
   */
  public static final FPData NULL = create1(null,FPDT_ALL);
  /**
   * These constants hold no value, so isNull() is true and getValue() is null; they differ only in
   * their type mask, which lets a null still report the kind it stands for.
   */
  public static final FPData NULL_NUMERIC = create1(null,FPDT_NUMERIC);
  public static final FPData NULL_STRING = create1(null,FPDT_STRING);
  public static final FPData NULL_BOOL = create1(null,FPDT_BOOLEAN);
  public static final FPData NULL_TIME = create1(null,FPDT_TIME);
  public static final FPData NULL_ARRAY = create1(null,FPDT_ARRAY);

  
  /**
   * Construct a data of specific type holding the given value.
   */
  private static FPData create1(Object value, int type)
  {
    FPData data = null;
    if(value == null)
      data = new FPData(type);
    else {
      data = new FPData(type);
      // The value goes into mValues only when the type is exactly FPDT_ARRAY and the value is an
      // array; every other value goes into mValue.
      if(type == FPDT_ARRAY && value.getClass().isArray())
      data.mValues = (Object[])value;
      else
      data.mValue = value;
    }
    return data;
  }
  
  /**
   * Each create overload fixes the type from the Java argument type; a null argument yields a new
   * empty FPData of that type rather than one of the shared NULL constants.
   */
  public static FPData create(BigDecimal val)
  {
    return create1(val,FPDT_NUMBIGDECIMAL);
  }
  
  public static FPData create(Double val)
  {
    return create1(val,FPDT_NUMDOUBLE);
  }
  
  public static FPData create(Long val)
  {
    return create1(val,FPDT_NUMLONG);
  }
  
  /**
   * A Number that is none of the three types above, such as an Integer, gets plain FPDT_NUMERIC
   * with no width flag.
   */
  public static FPData create(Number val)
  {
    return create1(val,FPDT_NUMERIC);
  }
  
  public static FPData create(String val)
  {
    return create1(val,FPDT_STRING);
  }
  
  public static FPData create(Date val)
  {
    return create1(val,FPDT_TIME);
  }
  
  public static FPData create(Boolean val)
  {
    return create1(val,FPDT_BOOLEAN);
  }  
  
  public static FPData create(Object[] val)
  {
    return create1(val,FPDT_ARRAY);
  } 
  
  /**
   * Check if it is a number and what kind of number
   * @param src
   * @return 0- not number,1- Long,2- Double,3- BigDecimal
   */
  public static final int checkIsNumber(String src)
  {
    int mode=0;// 0-in decimal, 1-after decimal, 2-in exponent
    // The sign flags allow one leading sign for the mantissa and one for the exponent;
    // hasDeciDigit counts digits before or after the point, so ".5" and "5." both return 2.
    boolean signInDecimal = false;
    boolean signInExponent = false;
    boolean hasDeciDigit = false;

    boolean hasExpDigit = false;
    boolean hasE = false;
    boolean hasPoint = false;
    for (int i=0; i<src.length(); i++)
    {
      char ch = src.charAt(i);
      if (ch=='.')
      {
        // A point after an exponent is rejected because mode is already 2, so "1e2.5" returns 0.
        if (hasPoint || mode>=1) return 0;
        hasPoint = true;
        mode=1;
      }
      else if (ch=='E' || ch=='e')
      {
        // An exponent needs an earlier mantissa digit, so "e5" and ".e5" return 0 while "1.e5"
        // returns 2.
        if (hasE || !hasDeciDigit) return 0;
        hasE = true;
        mode=2;
      }
      
      else if (ch=='+' || ch=='-')
      {
        // A sign is allowed only before any mantissa digit or point, or right after E before any
        // exponent digit; ".-5" reaches the final else and returns 0.
        if (mode==0)
        {
          if (signInDecimal || hasDeciDigit || hasPoint) return 0;
          signInDecimal = true;
        }
        else if (mode==2)
        {
          if (signInExponent || hasExpDigit) return 0;
          signInExponent = true;
        }
        else
          return 0;
      }
      else if (ch>='0' && ch<='9')
      {
        if (mode==0 || mode==1)
          hasDeciDigit = true;
        else if (mode==2)
          hasExpDigit = true;
      }
      else return 0;
    }
    // An empty string or a lone sign has no digits and returns 0.
    if (!hasDeciDigit) return 0; // must have decimal digits
    // With no point or exponent the text is an integer, so "-42" returns 1; the check does not
    // bound its size.
    if (mode==0) return 1; // simple long
    if (mode==2 && !hasExpDigit) return 0; // must have exponent digits
    // Decimals and exponent forms shorter than 14 characters are read as double, longer ones as
    // BigDecimal: "3.14" returns 2 and the 14-character "123456.7890123" returns 3; the length
    // includes signs and the exponent.
    if (src.length()<14)
      return 2;
    return 3; // big number, using BigDecimal
 
  }
  
  /**
   * Check if a given string is a valid xsd:date.
   * Any string in format as yyyy-mm-ddT... will return true.
   */
  public static final boolean checkXsdStringDate(String src)
  {
    // Only the first 11 characters are checked: digits at positions 0-3, 5-6 and 8-9, '-' at 4 and
    // 7, 'T' at 10; field values are not range-checked, and a date without the T fails.
    if(src==null || src.length()<11) return false;
    
    for(int i=0;i<11;i++)
    {
      if(i==4 || i==7)
      {
        if(src.charAt(i)!='-') return false;
      }
      else if(i==10)
      {
        if(src.charAt(i)!='T') return false;      
      }
      else
      {
        if(!Character.isDigit(src.charAt(i))) return false;
      }
    }
    return true;       
  }
  
  /**
   * Construct a new FPData with one value.
   */
  public static FPData createFromString(String s)
  {
    FPData result = null;
    // Null and empty input skip all parsing and return the shared NULL constant at the end.
    if(s!=null && s.length()>0)
    {
      // search for NULL
      String upS = s.toUpperCase();
      // Keywords are matched regardless of case, so "null", "True" and "FALSE" are recognized;
      // NULL returns the shared constant rather than a new object.
      if("NULL".equals(upS))
        return NULL;
      else if("TRUE".equals(upS))
        result = create1(Boolean.TRUE,FPDT_BOOLEAN);
      else if("FALSE".equals(upS))
        result = create1(Boolean.FALSE,FPDT_BOOLEAN);
      else
      {
        int ncode = checkIsNumber(s);
        try
        {
          switch(ncode)
          {
            case 0:
              // check if is a date in XSD format
              if(checkXsdStringDate(s))
              {
                // toDate tries the XSD parser first and then the default-locale medium date
                // format.
                Date dt = toDate(s,null);
                if(dt!=null)
                  result = create1(dt,FPDT_TIME);
                else // looks like an XSD date, but could not be parsed
                  return FPData.NULL_TIME;
              }
              // Code 0 without the XSD prefix leaves result null, so the text becomes a string
              // below.
              break;
            case 1:
              Long val = Long.valueOf(s);
              result = create1(val,FPDT_NUMLONG);
              break;
            case 2:
              Double valD = Double.valueOf(s);
              result = create1(valD,FPDT_NUMDOUBLE);
              break;
            case 3:
              BigDecimal valBD = new BigDecimal(s);
              result = create1(valBD,FPDT_NUMBIGDECIMAL);
              break;
          }
        }
        catch(Exception ex)
        {
          // Any parse exception, such as an integer beyond the long range, discards the result so
          // the text is kept as a string.
          result = null;
        }
      }
      if(result==null) // it is a string anyway
        result=FPData.create1(s,FPDT_STRING);
      return result;
    }
    return FPData.NULL;
  }
  
  public static FPData createFromObject(Object value)
  {
    FPData data = null;
    // Unlike create1, a null value returns the shared NULL constant with mask FPDT_ALL.
    if(value == null)
      data = NULL;
    else {
      // The type comes from Variable.computeType; only an exact FPDT_ARRAY result stores the value
      // as a list, cast to Object[].
      int valType = Variable.computeType(value);
      data = new FPData(valType);
      if(valType == FPDT_ARRAY)
      data.mValues = (Object[])value;
      else
      data.mValue = value;
    }
    return data;
  }
  
  /**
   * mType is a bitmask of FPDT_ flags; the factories set at most one of mValue and mValues, and
   * neither for a null value.
   */
  private int mType;
  private Object mValue;
  private Object[] mValues;

  private FPData(int type)
  {
    this.mType  = type;
  }
  
  public boolean isNull()
  {
    // An infinite or NaN Double counts as null, for example 1.0/0; for a list the first element
    // decides, and an empty list is null.
    Object v = getValue();
    if(v!=null && v instanceof Double)
    {
      Double dv = (Double)v;
      return dv.isInfinite() || dv.isNaN();
    }
    else
      return (v==null);
  }
  
  public boolean isArray()
  {
    // The ARRAY bit alone is enough, so NULL_ARRAY counts as an array even though it holds no
    // list.
    return (mValues!=null || (mType & FPDT_ARRAY)!=0);
  }
  
  public int getType()
  {
    return mType;
  }
  
  /**
   * Gets all valid types that can be returned by this data.
   */
  public int getAllValidReturnTypes()
  {
    // The checks run in priority order; FPDT_NUMLONG (129) yields NUMERIC|STRING = 3, and NULL's
    // mask 15 stops at the numeric branch before the boolean one.
    if(mType==FPDT_DONTCARE)
      return FPDT_STRING;
    else if(isArray())
      return mType;
    else if((mType & FPDT_NUMERIC)!=0)
      return FPDT_NUMERIC | FPDT_STRING;
    else if((mType & FPDT_BOOLEAN)!=0)
      return FPDT_BOOLEAN | FPDT_STRING | FPDT_NUMERIC;
    else if((mType & FPDT_TIME)!=0)
      return FPDT_TIME | FPDT_STRING | FPDT_NUMERIC;
    else
      return FPDT_STRING;
  }
  
  /**
   * Check if can return value as type type.
   */
  public boolean canReturnType(int rtype)
  {
    // A DONTCARE request is logged at level 5 and still answered true.
    if(rtype==FPDT_DONTCARE)
    {
      Logger.log("FPData.canReturnType(): Argument must not be DONTCARE.",5);
      return true;
    }
    // Any request with the ARRAY bit succeeds for an array, and any bit shared with the own mask
    // succeeds.
    if((rtype & FPDT_ARRAY)!=0 && isArray())
      return true;
    if((rtype & mType)!=0)
      return true;
    // A string request is always allowed, and so is a numeric one: the numeric operators parse
    // numeric strings (an XML table's columns hold strings) and read an array's first value.
    if((rtype & FPDT_STRING)!=0) // anything can be return as string
      return true;
    if((rtype & FPDT_NUMERIC)!=0)
      return true;
    // Reached only by a request with no shared bits, no STRING, no NUMERIC and no ARRAY match,
    // e.g. FPDT_TIME (8) against a string value (2).
    return false;
  }
  
 
  /**
   * Get type in string representation.
   */
  public String getTypeAsString()
  {
    return convertTypeToString(this.mType);
  }
  
  public static String convertTypeToString(int type)
  {
    // we need to let ARRAY show properly ...
    StringBuffer sb = new StringBuffer(16);
    for(int i=0;i<ALL_TYPES.length;i++)
    {
      int t = ALL_TYPES[i];
      // The t==type test serves DONTCARE, whose value 0 never matches by AND, so type 0 prints
      // "DONTCARE"; other types print their set flags in ALL_TYPES order, e.g. 129 gives
      // "NUMERIC,LONG".
      if((type & t)!=0 || (t==type))
      {
        if(sb.length()>0)
          sb.append(',');
        sb.append(ALL_TYPES_S[i]);
      }
    }
    return sb.toString();
  }
  
  /**
   * Get first value - for singular FPdata, just value.
   */
  public Object getValue()
  {    
    // A single value wins over the list; for a list the first element is returned.
    if (mValue != null)
    {
      return mValue;
    }
    else if (mValues != null && mValues.length > 0)
    {
      return mValues[0];
    }
    return null;
  }
  
  /**
   * if this was a vector of values, return it, otherwise return null.
   */
  public Object getValues()
  {
    return mValues;
  }
  
  
  /**
   * Get some of the value specified by the index.
   * @param index the index of value.
   * @return the ith value.
   */
  public Object getValue(int index)
  {
    // An out-of-range index is logged at level 5 and yields null instead of throwing; a single
    // value answers only index 0.
    if(mValues!=null)
    {
      if(index>=0 && index<mValues.length)
        return mValues[index];
      Logger.log("FPData.getVlaue("+index+") is out of range, expected 0.."+mValues.length,5);
      return null;
    }
    else if(mValue!=null)
    {
      if(index==0)
        return mValue;
      Logger.log("FPData.getVlaue("+index+") is out of range, expected 0..1",5);
      return null;
    }
    return null;
  }
  
  /**
   * Created a FPData represented value at idx. If value is null then return null value instead.
   */
  public FPData getValueAsFPData(int idx)
  {
    // A null or missing element becomes the shared NULL constant, and the element's type is
    // recomputed from its Java class.
    Object val = getValue(idx);
    return createFromObject(val);    
  }
  
  public int getArrayLength()
  {
    // A non-list reports length 1 even with no value, so a loop over 0..length-1 sees one element
    // that may be null.
    if(mValues==null)
      return 1;
    else
      return mValues.length;
  }
  
  public String getValueAsString()
  {
    return toString( getValue() );
  }
  
  public String getValueAsString( int idx )
  {
    return toString( getValue( idx ) ); 
  }
  
  public Date getValueAsDate()
  {
    return toDate( getValue(), null );
  }
  
  public Date getValueAsDate( int idx )
  {
    return toDate( getValue( idx ), null );
  }  
  
  public Date getValueAsDate(Locale loc)
  {
    return toDate( getValue(), loc );
  }
  
  public Date getValueAsDate( int idx, Locale loc )
  {
    return toDate( getValue( idx ), loc );
  }
  
  public long getValueAsLong( int idx )
  {
    return toLong( getValue( idx ) );
  }
  
  public long getValueAsLong()
  {
    return toLong( getValue() );
  }
  
  public BigDecimal getValueAsBigDecimal( int idx )
  {
    return toBigDecimal( getValue( idx ) );
  }
  
  public BigDecimal getValueAsBigDecimal()
  {
    return toBigDecimal( getValue() );
  }
  
  public double getValueAsDouble( int idx )
  {
    return toDouble( getValue( idx ) );
  } 
  
  public double getValueAsDouble()
  {
    return toDouble( getValue() );
  }  
  
  public Number getValueAsNumber( int idx )
  {
    return toNumber( getValue( idx ) );
  } 
  
  public Number getValueAsNumber()
  {
    return toNumber( getValue() );
  }  
  
  public boolean getValueAsBoolean( int idx )
  {
    return toBoolean( getValue( idx ) );
  }
  
  public boolean getValueAsBoolean()
  {
    return toBoolean( getValue() );
  }
  
  private static boolean toBoolean( Object val )
  {
    boolean rv = false;
    if( val == null )
      return rv;
    if( val instanceof String )
    {
      try
      {
        // Boolean.valueOf gives true only for "true" in any case; text such as "1" or "yes" gives
        // false.
        rv = (Boolean.valueOf((String)val)).booleanValue();
      }
      catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a boolean.",4);
      }
    }
    else if( val instanceof Number )
    {
      // Numbers are truncated to long first, so 0.5 converts to false.
      rv = ((Number)val).longValue() != 0 ;
    }
    else if( val instanceof Boolean )
    {
      rv = ((Boolean)val).booleanValue();
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a boolean.", 4 );
    }
    return rv;
  }
  
  private static String toString( Object val )
  {
    // Null converts to the empty string; a Date is written in XSD form through DateFormatUtil,
    // anything else through String.valueOf.
    String rv = "";
    if( val == null )
      return rv;
    if( val instanceof Date )
    {
      rv = DateFormatUtil.dateToXSDString((Date)val);
    }
    else
    {
      rv = String.valueOf( val );
    }
    return rv;
  }  
  
  private static long toLong( Object val )
  {
    // Null, failed and unknown conversions keep the default 0, which looks the same as a real
    // zero.
    long rv = 0;
    if( val == null )
      return rv;
    if( val instanceof Long )
      rv = ((Long)val).longValue();
    else if( val instanceof Number )
      rv = ((Number)val).longValue();
    else if( val instanceof String )
    {
      try {
        // Only integer text parses; "2.5" throws, is logged and leaves 0.
        Long v = Long.valueOf((String)val);
        rv = v.longValue();
      }
      catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a long.",4);
      }
    }
    else if( val instanceof Date )
    {
      Date cal = (Date)val;
      // A Date becomes its milliseconds since the epoch.
      rv = cal.getTime(); 
    }
    else if( val instanceof Boolean )
    {
      rv = ((Boolean)val).booleanValue() ? 1 : 0;
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a long.", 4 );
    }
    return rv;
  }
  
  /**
   * convert value to a date.
   *
   * @param val value to convert
   * @param locale locale to be used to parse string
   */
  public static Date toDate( Object val , Locale locale)
  {
    Date rv = null;
    if( val == null )
      return rv;
    if( val instanceof String )
    {
      String sval = (String)val;
      try{
        // Any exception from the XSD parser is swallowed and leaves rv null, so the locale-based
        // fallback runs.
        Calendar cal = DateFormatUtil.xsdStringToCalendar(sval,null);
        rv = cal.getTime();
      } catch( Exception ex) { }
      // try to parse as much as we could
      if( rv == null )
      {
        try
        {
          DateFormat df;
          if( locale != null )
            df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
          else
            df = DateFormat.getDateInstance( DateFormat.MEDIUM );
          // The parse position records how far parsing got; if nothing was consumed or no date
          // came back, a lenient retry follows from that same position.
          ParsePosition pp = new ParsePosition( 0 );
          rv = df.parse( sval, pp );
          if( rv == null || pp.getIndex() == 0 )
          {
            // Lenient parsing lets out-of-range fields roll over into a later date instead of
            // failing.
            df.setLenient( true );
            rv = df.parse( sval, pp );
          }
          if( rv == null )
            Logger.log("PFData: Failed to parse '"+sval+"' to a date.",4);
        }
        catch (Exception ex) {
          Logger.log("PFData: Failed to parse '"+sval+"' to a date.",4);
        }
      }
    }
    else if( val instanceof Number )
    {
      // A Number is read as epoch milliseconds after truncation to long.
      rv = new Date(((Number)val).longValue());
    }
    else if( val instanceof Date )
    {
      rv = (Date)val;
    }
    else if( val instanceof Boolean )
    {
      // Booleans have no date meaning and map to null without logging.
      rv = null;
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a date.", 4 );
    }
    return rv;
  }
  
  private static double toDouble( Object val )
  {
    // NaN is the failure value here, unlike 0 in toLong and BigDecimal.ZERO in toBigDecimal.
    double rv = Double.NaN;
    if( val == null )
      return rv;
    if( val instanceof Double )
      rv = ((Double)val).doubleValue();
    else if( val instanceof Number )
      rv = ((Number)val).doubleValue();
    else if( val instanceof String )
    {
      try {
        Double v = Double.valueOf((String)val);
        rv = v.doubleValue();
      }
      catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a double.",1);
      }
    }
    else if( val instanceof Date )
    {
      Date cal = (Date)val;
      rv = cal.getTime();
    }
    else if( val instanceof Boolean )
    {
      rv = ((Boolean)val).booleanValue() ? 1.0 : 0.0;
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a double.", 4 );
    }
    return rv;
  }
  
  private static BigDecimal toBigDecimal( Object val )
  {
    // BigDecimal.ZERO is returned for null, unparsable and unknown values.
    BigDecimal rv = BigDecimal.ZERO;
    if( val == null )
      return rv;
    if( val instanceof BigDecimal )
      rv = (BigDecimal)val;
    else if( val instanceof Number )
      rv = new BigDecimal(((Number)val).doubleValue(), MathContext.DECIMAL64 );
    else if( val instanceof String )
    {
      try {
        rv = new BigDecimal((String)val);
      }
      catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a BigDecimal.",4);
      }
    }
    else if( val instanceof Date )
    {
      Date cal = (Date)val;
      rv = new BigDecimal(cal.getTime());
    }
    else if( val instanceof Boolean )
    {
      rv = new BigDecimal(((Boolean)val).booleanValue() ? 1 : 0);
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a double.", 4 );
    }
    return rv;
  }
  
  private static Number toNumber( Object val )
  {
    // Null is the failure value; text that checkIsNumber rejects leaves it null, and accepted text
    // gets the same Long, Double or BigDecimal split as createFromString.
    Number rv = null;
    if( val == null )
      return rv;
    if( val instanceof Number )
      rv = (Number)val;
    else if( val instanceof String )
    {
      String s = (String)val;
      int ncode = checkIsNumber(s);
      try
      {
        switch(ncode)
        {
          case 1:
            rv = Long.valueOf(s);
            break;
          case 2:
            rv = Double.valueOf(s);
            break;
          case 3:
            rv = new BigDecimal(s);
            break;
        }        
      }
      catch (Exception ex) {}
    }
    else if( val instanceof Date )
    {
      Date cal = (Date)val;
      // Dates and booleans both come back as a Long: epoch milliseconds, or 1 and 0.
      rv = new Long(cal.getTime());
    }
    else if( val instanceof Boolean )
    {
      rv = new Long( ((Boolean)val).booleanValue() ? 1 : 0);
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a Number.", 4 );
    }
    return rv;
  }
  
  @Override
  public String toString()
  {
    // Single values print with their own toString, lists as "[a, b]" with null elements as "null",
    // and an empty FPData as "null"; unlike getValueAsString, dates are not written in XSD form.
    if(mValue!=null)
      return mValue.toString();
    else if(mValues!=null) {
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      for(int i=0;i<mValues.length;i++) {
        if(i>0) sb.append(", ");
        sb.append(mValues[i]);
      }
      sb.append(']');
      return sb.toString();
    } else
      return "null";
  }
  
  public String printInfo()
  {
    StringBuilder sb = new StringBuilder();
    // A long 42 prints as T='NUMERIC,LONG' v='42'.
    sb.append("T='").append(getTypeAsString()).append("'");
    sb.append(" v='").append(toString()).append("'");
    return sb.toString();
  }
  
}
