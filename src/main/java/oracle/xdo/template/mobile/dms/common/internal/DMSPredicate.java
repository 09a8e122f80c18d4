package oracle.xdo.template.mobile.dms.common.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xdo.template.mobile.dms.formula.DataField;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DMSPredicate implements IPredicate
{
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.common");
    public static final Map<String, OPERATOR> OPERATOR_MAP = new HashMap<String, OPERATOR>();
    public static final String sVertBarSeparator = "(?<!\\\\)\\|";
    public static final String[] EMPTY_STR_ARR = new String[]{""};
    
    BusinessContext mBusinessContext = null;
    IData.TYPE mType = IData.TYPE.STRING;
    int mContextOffsetLevel = 0; 

    String mFieldID = null; 
    
    String m2ndFieldID = null;
    IData.TYPE m2ndFieldType = null;
    Object m2ndBindValue = null;
    
    DataField mFieldView = null; 
    DataField m2ndFieldView = null; 
    
    OPERATOR mOperator = null; 
    
    boolean bIsPositional = false;
    String mPositionalContext = null;
    
    String mValue = null;
    char[] mValueInCharArray = null;
    char[] mValueInLowerCaseCharArray = null;
    
    double mDoubleValue = Double.MIN_VALUE;
    long mLongValue = Long.MIN_VALUE;
    int mIntValue = Integer.MIN_VALUE;
    short mShortValue = 0;
    Date mDateValue = null;
    
    String mSecondValue = null;
    double mSecondDoubleValue = Double.MIN_VALUE;
    long mSecondLongValue = Long.MIN_VALUE;
    int mSecondIntValue = Integer.MIN_VALUE;
    short mSecondShortValue = 0;
    Date mSecondDateValue = null;
    List<DMSPredicate> mDisjunctivePredicates = null;

    int mViewFieldIndex = 0;
    
    Set<String> mUsedDataFields = null;
    
    static {
        OPERATOR_MAP.put("equal", OPERATOR.EQ);
        OPERATOR_MAP.put("not_equal", OPERATOR.NE);
        OPERATOR_MAP.put("greater", OPERATOR.GT);
        OPERATOR_MAP.put("greater_or_equal", OPERATOR.GE);
        OPERATOR_MAP.put("less", OPERATOR.LT);
        OPERATOR_MAP.put("less_or_equal", OPERATOR.LE);
        OPERATOR_MAP.put("between", OPERATOR.BETWEEN);
        OPERATOR_MAP.put("top_n", OPERATOR.TOP_N);
        OPERATOR_MAP.put("bottom_n", OPERATOR.BOTTOM_N);
        OPERATOR_MAP.put("in", OPERATOR.IN);
        OPERATOR_MAP.put("null", OPERATOR.NULL);
        OPERATOR_MAP.put("not_null", OPERATOR.NOT_NULL);
        OPERATOR_MAP.put("contains", OPERATOR.CONTAINS);
        OPERATOR_MAP.put("starts_with", OPERATOR.STARTS_WITH);
        OPERATOR_MAP.put("ends_with", OPERATOR.ENDS_WITH);
    }
 
    /* 
     * initialize mValueInCharArray
     * initialize mValueInLowerCaseCharArray
     * initialize mDoubleValue, mIntValue, mLongValue
     * initialize mSecondDoubleValue, mSecondIntValue, mSecondLongValue
     * initialize mDateValue
     * resolve a second field reference and collect the used data fields
    */
    private void initialize()
    {
        if (mValue != null && !mValue.isEmpty())
        {
            mValueInCharArray = (mValue + '\u0000').toCharArray();
            mValueInLowerCaseCharArray = (mValue + '\u0000').toLowerCase().toCharArray();
            
            if(mType == IData.TYPE.STRING)
            {
                mValue = mValue != null ? mValue.trim() : "";
                try
                {
                    mDoubleValue = Double.parseDouble(mValue);
                }
                catch(NumberFormatException nfe)
                {
                    
                }
            }
            else if(mType == IData.TYPE.DATE)
            {
                mDateValue = FormatUtil.xsdStringToDate(mValue);
            }
        }
        
        if(mOperator != OPERATOR.IN && mOperator != OPERATOR.NULL && mOperator != OPERATOR.NOT_NULL)
        {
            if(mValue != null && mValue.startsWith("/"))
            {
                m2ndFieldID = mValue;
                m2ndFieldType = mBusinessContext.getFieldType(m2ndFieldID);
            }
            else
            {
                if(mValue != null && mType != null && mType != IData.TYPE.STRING)
                {
                    switch(mType)
                    {
                        case DOUBLE:
                            mDoubleValue = mValue.isEmpty() ? Double.MIN_VALUE : Double.parseDouble(mValue); 
                            break; 
                        case INTEGER:
                            mIntValue = mValue.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(mValue); 
                            break; 
                        case LONG:
                            mLongValue = mValue.isEmpty() ? Long.MIN_VALUE : Long.parseLong(mValue); 
                            break; 
                        default:
                            break;
                    }
                }
                
                if(mSecondValue != null && mType != IData.TYPE.STRING)
                {
                    switch(mType)
                    {
                        case DOUBLE:
                            mSecondDoubleValue = mSecondValue.isEmpty() ? Double.MIN_VALUE : Double.parseDouble(mSecondValue); 
                            break; 
                        case INTEGER:
                            mSecondIntValue = mSecondValue.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(mSecondValue); 
                            break; 
                        case LONG:
                            mSecondLongValue = mSecondValue.isEmpty() ? Long.MIN_VALUE : Long.parseLong(mSecondValue); 
                            break; 
                        default:
                            break;
                    }
                }
            }
        }
        
        if((mFieldID != null && mFieldID.startsWith("/")) || (m2ndFieldID != null && m2ndFieldID.startsWith("/")))
        {
            mUsedDataFields = new TreeSet<String>();
            
            if(mFieldID != null && mFieldID.startsWith("/"))
            {
                mUsedDataFields.add(mFieldID);
            }
            
            if(m2ndFieldID != null && m2ndFieldID.startsWith("/"))
            {
                mUsedDataFields.add(m2ndFieldID);
            }
        }
    }
    
    @Override
    public Set<String> getUsedDataFields()
    {
        return mUsedDataFields;
    }
    
    public DMSPredicate(XMLElement predicateElement, BusinessContext businessContext)
    {
        mFieldID = predicateElement.getAttribute("field");
        String oper = predicateElement.getAttribute("operator");
        mType = (IData.TYPE)businessContext.getFieldTypes().get(mFieldID);
        mBusinessContext = businessContext;
        mOperator = OPERATOR_MAP.get(oper);
        
        NodeList vals = predicateElement.getElementsByTagName("value");
        if(mOperator != OPERATOR.NULL && mOperator != OPERATOR.NOT_NULL)
        {
            if(vals != null && vals.getLength() > 0)
            {
                mValue = ((Element)vals.item(0)).getTextContent();
                if(mOperator == OPERATOR.EQ || mOperator == OPERATOR.IN)
                {
                    String[] inValues = getVerticalbarSeparatedValues(mValue);
                    if(inValues != null)
                    {
                        if(inValues.length == 1 && mOperator != OPERATOR.IN)
                        {
                            mValue = inValues[0];
                        }
                        else
                        {
                            mOperator = OPERATOR.IN;
                            initInPredicate(mFieldID, mType, inValues);
                        }
                    }
                }
            }
        }
        
        if(mOperator == OPERATOR.BETWEEN)
        {
            if(vals.getLength() > 1)
            {
                mSecondValue = ((Element)vals.item(1)).getTextContent();
            }
            else
            {
                mSecondValue = mValue;
            }
        }
        
        initialize();
    }
     
    public DMSPredicate(BusinessContext businessContext, String fieldID, IData.TYPE fieldType, OPERATOR op, String ... filterValue)
    {
        mBusinessContext = businessContext;
        mValue = filterValue.length > 0 ? filterValue[0] : null;
        mFieldID = fieldID;
        mType = fieldType;
        mOperator = op;
        
        if(op == OPERATOR.IN) 
        {
            initInPredicate(fieldID, fieldType, filterValue);
        }
        else if(op == OPERATOR.BETWEEN && filterValue != null && filterValue.length > 1)
        {
            mSecondValue = filterValue[1];
        }

        initialize();
        
    }
    
    
   public DMSPredicate(BusinessContext businessContext, String fieldID, IData.TYPE dataType, String filterValue, boolean checkCompositeValue)
   {
       mFieldID = fieldID;
       mType = dataType;
       mBusinessContext = businessContext;
      
      if(filterValue != null)
      {
         mOperator = OPERATOR.EQ;
         if(checkCompositeValue)
         {
            String[] inValues = getVerticalbarSeparatedValues(filterValue);
            if(inValues != null)
            {
               if(inValues.length == 1)
               {
                  mValue = inValues[0];
                  mType = dataType;
                  mOperator = OPERATOR_MAP.get("equal");
               }
               else
               {
                  mOperator = OPERATOR_MAP.get("in");
                  initInPredicate(mFieldID, dataType, inValues);
               }
            }            
         }
         else
         {
            mValue = filterValue;
         }
         
         initialize();
      }
      else
      {
         processPositionalFilter(fieldID);
      }
   }
   
   public int deriveContextOffsetLevel(String componentContextPath)
   {
      if(mPositionalContext.length() < componentContextPath.length()  && componentContextPath.startsWith(mPositionalContext))
      {
         String tailPath = componentContextPath.substring(mPositionalContext.length());
         String[] splits = tailPath.split("/");
         mContextOffsetLevel = splits.length -1;
      }
           
      return mContextOffsetLevel;
   }

   public int getContextOffsetLevel()
   {
      return mContextOffsetLevel;
   }

   private void processPositionalFilter(String fieldID)
   {
      bIsPositional = true;
      mOperator = OPERATOR.EQ;
      
      int startIndex = fieldID.lastIndexOf("[");
      if(startIndex <= 0)
      {
         return;
      }
      
      mPositionalContext = fieldID.substring(0, startIndex);
      int endIndex= fieldID.lastIndexOf("]");
      String positionPredicate = fieldID.substring(startIndex+1,endIndex).trim();
      
      if(positionPredicate.indexOf("!=")> -1)
      {
         int idx = positionPredicate.indexOf("!=");
         
         if(positionPredicate.startsWith("position()"))
         {
            mValue= positionPredicate.substring(idx+2).trim();
            mIntValue = Integer.valueOf(mValue);
            mOperator = OPERATOR.NE;
         }
         else if(positionPredicate.endsWith("position()"))
         {
            mValue= positionPredicate.substring(0, idx).trim();
            mIntValue = Integer.valueOf(mValue);
            mOperator = OPERATOR.NE;            
         }
         else
         {
            mPositionalContext = null;
         }
      }
      else if(positionPredicate.indexOf(">=")> -1)
      {
         setPositionalComparison(positionPredicate, ">=", OPERATOR.GE, OPERATOR.LE);
      }
      else if(positionPredicate.indexOf("<=")> -1)
      {
         setPositionalComparison(positionPredicate, "<=", OPERATOR.LE, OPERATOR.GE);
      }
      else if(positionPredicate.indexOf("=")> -1)
      {
         int idx = positionPredicate.indexOf("=");
         
         if(positionPredicate.startsWith("position()"))
         {
            mValue= positionPredicate.substring(idx+1).trim();
            mIntValue = Integer.valueOf(mValue);
            mOperator = OPERATOR.EQ;
         }
         else if(positionPredicate.endsWith("position()"))
         {
            mValue= positionPredicate.substring(0, idx).trim();
            mIntValue = Integer.valueOf(mValue);
            mOperator = OPERATOR.EQ;            
         }
         else
         {
            mPositionalContext = null;
         }
      }
      else if(positionPredicate.indexOf(">") > -1)
      {
         int idx = positionPredicate.indexOf(">");
         
         if(positionPredicate.startsWith("position()"))
         {
            mValue= positionPredicate.substring(idx+1).trim();
            mIntValue = Integer.valueOf(mValue);
            mOperator = OPERATOR.GT;
         }
         else if(positionPredicate.endsWith("position()"))
         {
            mValue= positionPredicate.substring(0, idx).trim();
            mIntValue = Integer.valueOf(mValue);
            mOperator = OPERATOR.LT;            
         }
         else
         {
            mPositionalContext = null;
         }
      }

      else if(positionPredicate.indexOf("<") > -1)
      {
         setPositionalComparison(positionPredicate, "<", OPERATOR.LT, OPERATOR.GT);
      }
      else
      {
         mValue = positionPredicate;
         mIntValue = Integer.valueOf(mValue);
      }
     
   }

   private void setPositionalComparison(String positionPredicate, String op, OPERATOR positionFirstOp, OPERATOR positionLastOp)
   {
      int idx = positionPredicate.indexOf(op);
      if(positionPredicate.startsWith("position()"))
      {
         mValue= positionPredicate.substring(idx+op.length()).trim();
         mIntValue = Integer.valueOf(mValue);
         mOperator = positionFirstOp;
      }
      else if(positionPredicate.endsWith("position()"))
      {
         mValue= positionPredicate.substring(0, idx).trim();
         mIntValue = Integer.valueOf(mValue);
         mOperator = positionLastOp;
      }
      else
      {
         mPositionalContext = null;
      }
   }

   public boolean isPositional()
   {
      return bIsPositional && mPositionalContext != null;
   }

   public String getPositionalContext()
   {
      return mPositionalContext;
   }
   
   private void initInPredicate(String fieldID, IData.TYPE dataType, String[] inSetValues)
   {
      mDisjunctivePredicates = new ArrayList<DMSPredicate>();
      
      for(int j=0; j < inSetValues.length; j++)
      {
         String val = inSetValues[j];
         mDisjunctivePredicates.add(new DMSPredicate(mBusinessContext, fieldID, dataType, val, false));
      }
   }
   
   public BusinessContext getBusinessContext()
   {
       return mBusinessContext;
   }


    boolean isEqualTo(String  value)
    {
        return mValue.equals(value);
    }
    
    boolean isEqual(String lhs, String rhs)
    {
        return lhs.equals(rhs);
    }

    boolean isStringGreaterThan(String lhs, String rhs)
    {
        return lhs.compareTo(rhs) > 0;  
    }
    
    boolean isStringLessThan(String lhs, String rhs)
    {
        return lhs.compareTo(rhs) < 0;  
    }
    
    boolean isGreaterThan(String lhs, String rhs)
    {
        boolean bGreaterThan = false;
        if(lhs == null || rhs == null)
        {
            if(lhs == null && rhs == null)
            {
                bGreaterThan = false;
            }
            else
            {
                if(lhs != null)
                {
                    bGreaterThan = true;
                }
            }
        }
        else
        {
            if (mType == IData.TYPE.INTEGER )
            {
                int value1 = Integer.parseInt(lhs);
                int value2 = Integer.parseInt(rhs);
                
                bGreaterThan = value1 > value2;
            }
            else 
            {
                double value1 = Double.parseDouble(lhs);
                double value2 = Double.parseDouble(rhs);
                bGreaterThan = value1 > value2;
            }
        }
        return bGreaterThan;
    }

    boolean isLessThan(String lhs, String rhs)
    {
        boolean bLessThan = false;
        if(lhs == null || rhs == null)
        {
            if(lhs == null && rhs == null)
            {
                bLessThan = false;
            }
            else
            {
                if(lhs == null)
                {
                    bLessThan = true;
                }
            }
        }
        else
        {
            if (mType == IData.TYPE.INTEGER )
            {
                int value1 = Integer.parseInt(lhs);
                int value2 = Integer.parseInt(rhs);
                bLessThan = value1 < value2;
            }
            else 
            {
                double value1 = Double.parseDouble(lhs);
                double value2 = Double.parseDouble(rhs);
                bLessThan = value1 < value2;
            }
        }
        return bLessThan;
    }
 
    
    boolean evaluateNonTextInPredicate(Object v)
    {
        boolean bOK = false;
        
        if(v instanceof Integer)
        {
            Iterator<DMSPredicate> iterator = this.mDisjunctivePredicates.iterator();        
            while(iterator.hasNext())
            {
                DMSPredicate predicate = iterator.next();
                if(predicate.evaluate(((Integer)v).intValue())) 
                {
                    bOK = true;
                    break;
                }
            }
            
            return bOK; 
        }
        else if(v instanceof Double) 
        {
            Iterator<DMSPredicate> iterator = this.mDisjunctivePredicates.iterator();        
            while(iterator.hasNext())
            {
                DMSPredicate predicate = iterator.next();
                if(predicate.evaluate(((Double)v).doubleValue())) 
                {
                    bOK = true;
                    break;
                }
            }
            
            return bOK; 
        }
        else if(v instanceof Long)
        {
            Iterator<DMSPredicate> iterator = this.mDisjunctivePredicates.iterator();        
            while(iterator.hasNext())
            {
                DMSPredicate predicate = iterator.next();
                if(predicate.evaluate(((Long)v).longValue())) 
                {
                    bOK = true;
                    break;
                }
            }
            
            return bOK; 
        }
        else if(v instanceof Short)
        {
            Iterator<DMSPredicate> iterator = this.mDisjunctivePredicates.iterator();        
            while(iterator.hasNext())
            {
                DMSPredicate predicate = iterator.next();
                if(predicate.evaluate(((Short)v).shortValue())) 
                {
                    bOK = true;
                    break;
                }
            }
            
            return bOK; 
        }
        else if(v instanceof Date)
        {
            Iterator<DMSPredicate> iterator = this.mDisjunctivePredicates.iterator();        
            while(iterator.hasNext())
            {
                DMSPredicate predicate = iterator.next();
                if(predicate.evaluate((Date)v)) 
                {
                    bOK = true;
                    break;
                }
            }
            
        }
        
        return bOK;
       
    }
    

    public boolean evaluate(String v)
    {
        boolean bOK = true;
        v = v != null ? v.trim() : ""; 
        if(mOperator != OPERATOR.BOTTOM_N && mOperator != OPERATOR.TOP_N)
        {
            if(mType != IData.TYPE.STRING && mType != IData.TYPE.DATE)
            {
                // numeric comparison of the textual values
                switch(mOperator)
                {
                    case EQ:
                        bOK = isEqual(v, mValue);
                        break;
                    case NE:
                        bOK = !isEqual(v, mValue);
                        break;
                    case GT:
                        bOK = isGreaterThan(v, mValue);
                        break;
                    case GE:
                        bOK = !isLessThan(v, mValue);
                        break;
                    case LT:
                        bOK = isLessThan(v, mValue);
                        break;
                    case LE:
                        bOK = !isGreaterThan(v, mValue);
                        break;
                    case IN:
                        bOK = isIN(v);
                        break;
                    case BETWEEN:
                        bOK = !isLessThan(v, mValue) && !isGreaterThan(v, mSecondValue);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // lexical comparison for strings and dates
                switch(mOperator)
                {
                    case EQ:
                        bOK = mValue.equals(v);
                        break;
                    case NE:
                        bOK = !mValue.equals(v);
                        break;
                    case GT:
                        bOK = isStringGreaterThan(v, mValue);
                        break;
                    case GE:
                        bOK = !isStringLessThan(v, mValue);
                        break;
                    case LT:
                        bOK = isStringLessThan(v, mValue);
                        break;
                    case LE:
                        bOK = !isStringGreaterThan(v, mValue);
                        break;
                    case IN:
                        bOK = isIN(v);
                        break;
                    case BETWEEN:
                        bOK = !isStringLessThan(v, mValue) && !isStringGreaterThan(v, mSecondValue);
                        break;
                    default:
                        break;
                }
            }
        }
        return bOK;
    }
    
    
    private boolean isIN(String v)
    {        
        for(DMSPredicate predicate : mDisjunctivePredicates)
        {
            if(predicate.isEqualTo(v))
            {
                return true;
            }
        }
        return false;
    }
    
    public boolean evaluate(double v)
    {
        boolean bOK = true;
       
        switch(mOperator)
        {
            case EQ:
                bOK = v == mDoubleValue;
                break;
            case NE:
                bOK = v != mDoubleValue;
                break;
            case GT:
                bOK = (v > mDoubleValue || mDoubleValue == Double.MIN_VALUE);
                break;
            case GE:
                bOK = v >= mDoubleValue || mDoubleValue == Double.MIN_VALUE;
                break;
            case LT:
                bOK = (v < mDoubleValue || mDoubleValue == Double.MIN_VALUE);
                break;
            case LE:
                bOK = (v <= mDoubleValue || mDoubleValue == Double.MIN_VALUE);
                break;
            case IN:
                bOK = this.evaluateNonTextInPredicate(v);
                break;
            case BETWEEN:
                bOK = (v <= mSecondDoubleValue) && (v >= mDoubleValue);
                break;
            case TOP_N:
                break;
            case BOTTOM_N:
                break;
        }
        return bOK;
    }
    
    
    public boolean evaluate(int v)
    {
        boolean bOK = true;
        
        if(mOperator != null)
        {
            switch(mOperator)
            {
                case EQ:
                    bOK = v == mIntValue;
                    break;
                case NE:
                    bOK = v != mIntValue;
                    break;
                case GT:
                    bOK = (v > mIntValue || mIntValue == Integer.MIN_VALUE);
                    break;
                case GE:
                    bOK = (v >= mIntValue || mIntValue == Integer.MIN_VALUE);
                    break;
                case LT:
                    bOK = (v < mIntValue || mIntValue == Integer.MIN_VALUE);
                    break;
                case LE:
                    bOK = (v <= mIntValue || mIntValue == Integer.MIN_VALUE);
                    break;
                case BETWEEN:
                    bOK = (v <= mSecondIntValue) && (v >= mIntValue);
                    break;
                case TOP_N:
                    break;
                case BOTTOM_N:
                    break;
                case IN:
                    bOK = this.evaluateNonTextInPredicate(v);
                    break;
            }
        }
        
        return bOK;
    }

    public boolean evaluate(short v)
    {
        boolean bOK = true;
       
        switch(mOperator)
        {
            case EQ:
                bOK = v == mShortValue;
                break;
            case NE:
                bOK = v != mShortValue;
                break;
            case GT:
                bOK = v > mShortValue;
                break;
            case GE:
                bOK = v >= mShortValue;
                break;
            case LT:
                bOK = v < mShortValue;
                break;
            case LE:
                bOK = v <= mShortValue;
                break;
            case BETWEEN:
                bOK = (v <= mSecondShortValue) && (v >= mShortValue);
                break;
            case TOP_N:
                break;
            case BOTTOM_N:
                break;
            case IN:
                bOK = this.evaluateNonTextInPredicate(v);
                break;
        }
        return bOK;
    }
    
    public boolean evaluate(long v)
    {
        boolean bOK = true;
       
        switch(mOperator)
        {
            case EQ:
                bOK = v == mLongValue;
                break;
            case NE:
                bOK = v != mLongValue;
                break;
            case GT:
                bOK = (v > mLongValue || mLongValue == Long.MIN_VALUE);
                break;
            case GE:
                bOK = (v >= mLongValue || mLongValue == Long.MIN_VALUE);
                break;
            case LT:
                 bOK = (v < mLongValue || mLongValue == Long.MIN_VALUE);
                break;
            case LE:
                bOK = (v <= mLongValue || mLongValue == Long.MIN_VALUE);
                break;
            case BETWEEN:
                bOK = (v <= mSecondLongValue) && (v >= mLongValue);
                break;
            case TOP_N:
                break;
            case BOTTOM_N:
                break;
            case IN:
                bOK = this.evaluateNonTextInPredicate(v);
                break;
        }
        return bOK;
    }

    public boolean evaluate(Date v)
    {
        boolean bOK = true;
        
        switch(mOperator)
        {
            case EQ:
                bOK = v.getTime() == mDateValue.getTime();
                break;
            case NE:
                bOK = v.getTime() != mDateValue.getTime();
                break;
            case GT:
                bOK = v.getTime() > mDateValue.getTime();
                break;
            case GE:
                bOK = v.getTime() >= mDateValue.getTime();
                break;
            case LT:
                bOK = v.getTime() < mDateValue.getTime();
                break;
            case LE:
                bOK = v.getTime() <= mDateValue.getTime();
                break;
            case BETWEEN:
                bOK = v.getTime() <= mSecondDateValue.getTime() && v.getTime() >= mDateValue.getTime();
                break;
            case TOP_N:
                break;
            case BOTTOM_N:
                break;
            case IN:
                bOK = this.evaluateNonTextInPredicate(v);
                break;
        }
        return bOK;
    }
   
    public static String[] getVerticalbarSeparatedValues(String input)
    {
        if(input == null)
        {
            sLog.warning("Filter value input is null!");
            return null;
        }
   
        if(input.length() == 0)
        {
            sLog.warning("Filter value input is null!");
            return EMPTY_STR_ARR;
        }
        
        if(input.length() == 1 && '|' == input.charAt(0))
        {
            sLog.warning("Filter value input '|'!");
            return EMPTY_STR_ARR;
        }
        
        char lastChar = input.charAt(input.length()-1);
        String val = input;
        if ('|' == lastChar)
        {
            char lastButOne = input.charAt(input.length()-2);
            if ('|' == lastChar && lastButOne != '\\')
            {
                val = String.valueOf('|').concat(input.substring(0, input.length() - 1));
            }
        }
        
        String[] vals = val.split(sVertBarSeparator);
        for(int i=0; i < vals.length; i++)
        {
            vals[i] = unescapeVerticalBar(vals[i]);
        }
        return vals;
    }
    
    public static String unescapeVerticalBar(String input)
    {
       final char backslash = '\\';
       final char escape = '|'; 
       for (int i = 0; i < input.length() - 1; ++i)
       {
         if (input.charAt(i) == backslash && 
             (input.charAt(i+1) == escape || input.charAt(i + 1) == backslash))
         {
           input = input.substring(0,i) + input.charAt(i+1) + input.substring(i+2);
         }
       }
       return input;
    }      
 
   private static void printStringArray(String[] arr)
   {
       System.out.println("Size: " + arr.length);
       for( int i=0; i < arr.length; i++)
       {
           System.out.print(arr[i] + ", ");
       }
       
       System.out.println("\n");
   }
   
   private DataField getFieldView(Map<String,? extends DataField> idfvs)
   {
       if(mFieldView == null)
       {
           mFieldView = idfvs.get(mFieldID);
       }
       return mFieldView;
   }
   
   public void setDataFieldView(DataField idfv)
   {
       mFieldView = idfv;
   }
   
   public void set2ndDataFieldView(DataField idfv)
   {
       m2ndFieldView = idfv;
   }

   private DataField get2ndFieldView(Map<String,? extends DataField> idfvs)
   {
       if(m2ndFieldID == null)
       {
           return null;
       }
       else if(m2ndFieldView== null)
       {
           m2ndFieldView = idfvs.get(m2ndFieldID);
           m2ndFieldType = (IData.TYPE)mBusinessContext.getFieldTypes().get(m2ndFieldID);
       }
       return m2ndFieldView;
   }

   public boolean evaluate(int index, Map<String,? extends DataField> idfvs)
   {
       if(mFieldID == null)
       {
           sLog.warning("field id is null!");
       }
       else
       {
            boolean bOK = true;
            DataField idfv = getFieldView(idfvs);
            DataField idfv2 = get2ndFieldView(idfvs);
            
            boolean isNull = idfv != null? idfv.isEmptyOrNull(index) : true;
        
           switch(mOperator)
           {
               case NULL:
                   bOK = isNull;
                   break;
               case NOT_NULL:
                   bOK = !isNull;
                   break;
               case CONTAINS:
                   if(mType == IData.TYPE.STRING)
                   {
                       if(isValueEmpty())
                       {
                           // no need to filter for empty value
                           bOK = true;
                       }
                       else if(isNull)
                       {
                           // a null field cannot match a non-empty value
                           bOK = false;
                       }
                       else
                       {
                           char[] findMC = getValueInCharArray();
                           char[] findLC = getValueInLowerCaseCharArray();
                           
                           if(idfv instanceof IDataFieldView)
                           {
                               bOK = ((IDataFieldView)idfv).contains(index, findMC, findLC);
                           }
                           else
                           {
                               bOK = idfv.getString(index).contains(getValue());
                           }
                       }
                   }
                   else
                       bOK = false;
                   break;
               case STARTS_WITH:
                   if(mType == IData.TYPE.STRING)
                   {
                       if(isValueEmpty())
                       {
                           // no need to filter for empty value
                           bOK = true;
                       }
                       else if(isNull)
                       {
                           // a null field cannot match a non-empty value
                           bOK = false;
                       }
                       else
                       {
                           char[] findMC = getValueInCharArray();
                           char[] findLC = getValueInLowerCaseCharArray();
                           
                           if(idfv instanceof IDataFieldView)
                           {
                               bOK = ((IDataFieldView)idfv).startsWith(index, findMC, findLC);
                           }
                           else
                           {
                               bOK = idfv.getString(index).startsWith(getValue());
                           }                           
                       }
                   }
                   else
                   {
                       bOK = false;
                   }
                   break;
               case ENDS_WITH:
                   if(mType == IData.TYPE.STRING)
                   {
                       if(isValueEmpty())
                       {
                           // no need to filter for empty value
                           bOK = true;
                       }
                       else if(isNull)
                       {
                           // a null field cannot match a non-empty value
                           bOK = false;
                       }
                       else
                       {
                           bOK = idfv.getString(index).endsWith(getValue());                           
                       }
                   }
                   else
                   {
                       bOK = false;
                   }
                   break;                   
               default:
                   if(idfv2 == null)    
                   {
                       switch(mType)
                       {
                           case DOUBLE:
                               double dbl = idfv.getDoubleValue(index);
                               return evaluate(dbl); 
                           case INTEGER:
                               int intVal = idfv.getIntValue(index);
                               return evaluate(intVal); 
                           case LONG:
                               long longVal = idfv.getLongValue(index);
                               return evaluate(longVal); 
                           case STRING:
                               return evaluate(idfv.getString(index)); 
                           default:
                               String v = idfv.getString(index);
                               return evaluate(v); 
                       }
                   }
                   else
                   {
                       bind2ndFieldValue(index, idfv2);
                       
                       switch(mType)
                       {
                           case DOUBLE:
                               double dbl = idfv.getDoubleValue(index);
                               return evaluate(dbl); 
                           case INTEGER:
                               int intVal = idfv.getIntValue(index);
                               return evaluate(intVal); 
                           case LONG:
                               long longVal = idfv.getLongValue(index);
                               return evaluate(longVal); 
                           case STRING:
                               return evaluate(idfv.getString(index)); 
                           default:
                               String v = idfv.getString(index);
                               return evaluate(v); 
                       }                       
                   }
           }
           return bOK;
      }
      return true;
   }

   private void bind2ndFieldValue(int index, DataField idfv)
   {
       switch(m2ndFieldType)
       {
           case DOUBLE:
               mDoubleValue = idfv.getDoubleValue(index);
               if(mType != IData.TYPE.DOUBLE)
               {
                   switch(mType)
                   {
                       case INTEGER:
                           mIntValue = (int)mDoubleValue;
                           break;
                       case LONG:
                           mLongValue = (long)mDoubleValue;
                           break;
                       default:
                   }
               }
               break;
           case INTEGER:
               mIntValue = idfv.getIntValue(index);
               if(mType != IData.TYPE.INTEGER)
               {
                   switch(mType)
                   {
                       case DOUBLE:
                           mDoubleValue = mIntValue;
                           break;
                       case LONG:
                           mLongValue = mIntValue;
                           break;
                       default:
                           break;
                   }
               }
               break;
           case LONG:
               mLongValue = idfv.getLongValue(index);
               if(mType != IData.TYPE.LONG)
               {
                   switch(mType)
                   {
                       case DOUBLE:
                           mDoubleValue = mLongValue;
                           break;
                       case INTEGER:
                           mIntValue = (int)mLongValue;
                           break;
                       default:
                           break;
                   }
               }
               break;
           case DATE:
               mValue = idfv.getString(index);               
               break;
           case STRING:
               mValue = idfv.getString(index);               
               break;
       }       
   }
  
   /**
    * @return the mOperator
    */
   public OPERATOR getOperator()
   {
      return mOperator;
   }

   /**
    * @return the mSecondValue
    */
   public String getSecondValue()
   {
      return mSecondValue;
   }
   
   public String toString()
   {
      String retStr = mFieldID;
      retStr += ("_" + mOperator.toString() + "_" + mValue);
      
      if(mSecondValue != null)
      {
         retStr += ("_second value: " + mSecondValue);
      }
      
      return retStr;    
   }

   /**
    * @return the mFieldID
    */
   public String getFieldID()
   {
      return mFieldID;
   }

   /**
    * @return the m2ndFieldID
    */
   public String getSecondFieldID()
   {
      return m2ndFieldID;
   }

   /**
    * @return the mValue
    */
   public String getValue()
   {
      return mValue;
   }
   public boolean isValueEmpty()
   {
      return (mValue == null || mValue.isEmpty());
   }
   public char[] getValueInCharArray()
   {
       return mValueInCharArray;
   }
   public char[] getValueInLowerCaseCharArray()
   {
       return mValueInLowerCaseCharArray;
   }

   /**
    * @return the mType
    */
   public IData.TYPE getType()
   {
      return mType;
   }

    @Override
    public int getViewFieldIndex()
    {
        return mViewFieldIndex;
    }

    @Override
    public void setViewFieldIndex(int viewFieldIndex)
    {
        mViewFieldIndex = viewFieldIndex;
    }

   public boolean evaluateAt(int rowIndex)
   {
      boolean bOK = true;
      IData.TYPE type = this.getType();
      if(m2ndFieldView != null)
      {
          mValue = (m2ndFieldView != null && m2ndFieldView.getValue(rowIndex) != null) ? 
              m2ndFieldView.getValue(rowIndex).toString() : "";
      }
      
      switch(type)
      {
          case DOUBLE:
              double v = mFieldView.getDoubleValue(rowIndex);
              bOK = this.evaluate(v);
              break;
          case INTEGER:
              bOK = evaluate((int)mFieldView.getIntValue(rowIndex));
              break;
          case LONG:
              bOK = evaluate((long)mFieldView.getLongValue(rowIndex));
              break;
         case DATE:
         case STRING:
             String strValue = (String)mFieldView.getString(rowIndex);
             bOK = this.evaluate(strValue);
             break;              
      }   
      
      return bOK;
   }

   public void set2ndBindingValue(int rowIndex)
   {
      if(this.m2ndFieldView != null)
      {
         switch(this.m2ndFieldType)
         {
             case DOUBLE:
                 this.mDoubleValue = m2ndFieldView.getDoubleValue(rowIndex);
                 break;
             case INTEGER:
                 this.mIntValue = m2ndFieldView.getIntValue(rowIndex);
                 break;
             case LONG:
                 this.mLongValue = m2ndFieldView.getLongValue(rowIndex);
                 break;
             case DATE:
             case STRING:
                 this.mValue = m2ndFieldView.getString(rowIndex);
                 break;             
         }
      }
   }
  
    public static void main(String[] args)
    {
        String v0 = "";
        String vBar = "|";
        String v1 = "f1|f2|f3";
        String v2 = "f1|f2\\|f3";
        String v3 = "f1|f2\\\\|f3";
        String v4 = "f1|f2\\|f3";
        String v5 = "60|30|21";
        String v6 = "|f1|f2|f3";
        String v7 = "f1|f2|f3|";
        String v8 = "f1|f2||f3";
        String v9 = "f1|f2|f3||||";
        String v10 = "f0\\f1|f2\\\\|f3";

        String p = "(?<!\\\\)\\|"; 
        String[] vv0 = getVerticalbarSeparatedValues(v0);
        printStringArray(vv0);
        String[] vvBar = getVerticalbarSeparatedValues(vBar);
        printStringArray(vvBar);
        String[] vv1 = getVerticalbarSeparatedValues(v1);
        printStringArray(vv1);
        String[] vv2 = getVerticalbarSeparatedValues(v2);
        printStringArray(vv2);
        String[] vv3 = getVerticalbarSeparatedValues(v3);
        printStringArray(vv3);
        String[] vv4 = getVerticalbarSeparatedValues(v4);
        printStringArray(vv4);
        String[] vv5 = getVerticalbarSeparatedValues(v5);
        printStringArray(vv5);
        String[] vv6 = getVerticalbarSeparatedValues(v6);
        printStringArray(vv6);
        String[] vv7 = getVerticalbarSeparatedValues(v7);
        printStringArray(vv7);
        String[] vv8 = getVerticalbarSeparatedValues(v8);
        printStringArray(vv8);
        String[] vv9 = getVerticalbarSeparatedValues(v9);
        printStringArray(vv9);
        String[] vv10 = getVerticalbarSeparatedValues(v10);
        printStringArray(vv10);
        
        vv3 = v3.split(p);
        double ddd = 1;
        int ddd2 = 1;
        
        boolean tt = ddd == ddd2;
        System.out.println(tt);
        
        String val = "abcd";
        char[] chars = (val + '\u0000').toCharArray();
        char c_null = chars[4];
        System.out.println(c_null);
    }
}
