/*
 * Computes group aggregates (sum, count, distinct count, max, min and average) over data field
 * views and row index lists, and combines them into composite value expressions. The list
 * constructor sorts the value expressions. Those with one of the six aggregate functor types get a
 * dedicated Operator. Any other expression gets a CompositeOperator, plus operators for the unary
 * sub-aggregations it uses. Operators sit in three maps: by unary aggregation ID, by expression
 * position, and a unary cache that feeds evaluateBinaryOperator. The static evaluate methods clear
 * an operator, feed it the selected rows and read its value, so an operator holds only the result
 * of its latest run.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.FormulaException;

public class DataAggregator implements IData
{
  protected static Logger sLog = DMSLoggerManager.getLogger( "oracle.xdo.template.online.dms.common.internal"); 
  /**
   * Functor types that get a dedicated Operator subclass in the constructor and in getOperator;
   * any other functor type is wrapped in a CompositeOperator instead.
   */
  static Set<FUNC_TYPE> AGGREGATOR_SET = new HashSet<FUNC_TYPE>();

  static
  {
    AGGREGATOR_SET.add( FUNC_TYPE.SUM);
    AGGREGATOR_SET.add( FUNC_TYPE.COUNT);
    AGGREGATOR_SET.add( FUNC_TYPE.COUNT_DISTINCT);
    AGGREGATOR_SET.add( FUNC_TYPE.MAX);
    AGGREGATOR_SET.add( FUNC_TYPE.MIN);
    AGGREGATOR_SET.add( FUNC_TYPE.AVG);
  }      
  
  public DataAggregator( )
  {
    
  }
  
  /**
   * Set through setExpressions; populateCachedAggregates needs it to be non-null before it runs.
   */
  List<Expression> mExpressions = null; 
  Map<String, Expression> mAggregationCache = new HashMap<String, Expression>();
  Map<String, Number> mCachedValues = new HashMap<String, Number>();
  
  public void setExpressions( List<Expression> expressions)
  {
    mExpressions = expressions;
  }
  
  public List<Expression> getExpressions()
  {
    return mExpressions;
  }
  
  /**
   * Calculates the simple arithmeitc aggregate value of an expression using Expressions' evaluate methods.
   * And populate the cache for future use.
   * @param indices
   */
  public void populateCachedAggregates( List<Integer> indices)
  {
    //build the map cache
    mCachedValues.clear();
    // The map is cleared once and then passed through each expression's context in turn. Each call
    // returns the map to use next, so results from all expressions gather in one map. A
    // FormulaException from one expression is printed and the loop goes on to the next.
    for( Expression expr : mExpressions)
    {
      EvaluationContext ectx = expr.getEvaluationContext();
      try
      {
        // add the calculated aggregations to the cache
        mCachedValues = ectx.calculateSimpleAggregations( indices, mCachedValues);
      }
      catch( FormulaException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Positions in this list match the integer keys of mAggregatorMap and the index passed to
   * evaluateBinaryOperator.
   */
  List<IValueExpression> mValueExpressions = new ArrayList<IValueExpression>();
  
  /**
   * Use the group value expressions from the groups to construct the
   * datafieldview list.
   * 
   * @param valueExpressions
   */
  public DataAggregator( List<IValueExpression> valueExpressions)
  {
    mValueExpressions = valueExpressions;
    // Replaces the field's initial map; the other maps keep their declared initial values, which
    // Java assigns before this constructor body runs.
    mOperatorMap = new HashMap<String, Operator>();
    // A null list is treated as empty, which leaves every map empty.
    int fcnt = (valueExpressions == null ? 0 : valueExpressions.size());
    for( int i = 0; i < fcnt; i++)
    {
      IValueExpression valExpr = valueExpressions.get( i);
      // Null entries are skipped, so their positions have no entry in mAggregatorMap and
      // getOperator(int) returns null for them.
      if( valExpr == null)
      {
        sLog.warning( "Need to check if the formula node can be ignored!");
        continue;
      }
      
      IData.FUNC_TYPE func = valExpr.getFunctorType();
      if( AGGREGATOR_SET.contains( func))
      {
        // TODO: Extract the attribute ID and construct this,incase the functor is not successful. In any case this is not going to be a composite
        Operator operator = getOperator( valExpr);
        // getOperator looks in mOperatorMap before this put, so a later expression with the same
        // unary aggregation ID reuses the stored operator. For example, two SUM entries sharing
        // one ID at positions 0 and 2 map to a single Sum object under both keys.
        mOperatorMap.put( valExpr.getUnaryAggregationID(), operator);
        mAggregatorMap.put( i, operator);
        // Only unary aggregations enter the cache whose values evaluateBinaryOperator binds by ID.
        if( valExpr.isUnaryAggregation())
        {
          mUnaryAggregationCache.put( valExpr.getUnaryAggregationID(), operator);
        }  
      }
      else 
      {
        Operator operator = new CompositeOperator( valExpr);
        // Keys a composite by its functor name, an underscore and its position, so two composites
        // of the same type at positions 1 and 4 get distinct keys ending in "_1" and "_4".
        mOperatorMap.put( valExpr.getFunctorType().name() + "_" + i, operator);
        mAggregatorMap.put( i, operator);
        
        // need to se on which attributes, the unary group aggregates are used. Aggregate each such datafield lazily only when it is needed
        // then use the aggregated value 
        Set<IValueExpression> usedSubExpressions = valExpr.getSubAggregations();
        // Each unary sub-aggregation gets an operator in the unary cache so its value can be bound
        // when the composite is evaluated. These operators are not added to mOperatorMap, so one
        // is reused only if an operator with that ID was already registered there.
        for( IValueExpression expr : usedSubExpressions)
        {
          if( expr.isUnaryAggregation())
          {
            Operator oper = getOperator( expr);
            mUnaryAggregationCache.put( expr.getUnaryAggregationID(), oper);
          }
        }
      }
    }
  }
  
  public List<IValueExpression> getValueExpressions()
  {
    return mValueExpressions;
  }
  
  public Map<String, Operator> getUnaryAggregatorCache()
  {
    return mUnaryAggregationCache;
  }

  /**
   * Returns null when no unary aggregation is cached under that key.
   */
  public Operator getAggregator( String cacheKey)
  {
    return mUnaryAggregationCache.get( cacheKey);
  }
  
  public Operator getOperator( int index)
  {
    return mAggregatorMap.get( index);
  }
  
  /**
   * Unary aggregation operators keyed by ID; evaluateBinaryOperator reads the current value of
   * every entry here.
   */
  Map<String, Operator> mUnaryAggregationCache = new HashMap<String, Operator>();
  
  /**
   * Abstract implementation of an Operator. One Operator Class can exist for each Aggregation Function.
   */
  public abstract class Operator
  {
    /**
     * Each operator holds a running count and a double accumulator; subclasses decide how
     * increments change them and what getValue returns.
     */
    int mCount = 0;
    double mValue = 0.0d;
    boolean bIgnoreNull = true; // could just ignore a null
    boolean bInitDone = false;
    IValueExpression mValueExpression = null;
    
    /**
     * Subclass reset hook. clear() calls it, and every subclass except CompositeOperator also
     * calls it from its own constructor, after the base constructor has run _initialize.
     */
    abstract void initialize();
    
    public Operator( IValueExpression valueExpression)
    {
      _initialize();
      mValueExpression = valueExpression;
    }
    
    public abstract void increment( Object value);
    public abstract void increment( long value);
    public abstract void increment( int value);
    public abstract void increment( double value);
    
    /**
     * Default gate used by Count, Max and Min. A null value is rejected while bIgnoreNull is set,
     * and each accepted value adds one to mCount. The primitive overloads pass boxed values, which
     * are never null, so those are always accepted.
     */
    protected boolean preIncrement( Object value)
    {
      if( value == null && bIgnoreNull)
        return false;
      
      mCount++;
      return true;
    }
      
    public int getCount()
    {
      return mCount;
    }
    
    /**
     * Only the base preIncrement reads this flag, and each subclass initialize sets it back to
     * true, so clear() undoes a call with false.
     */
    public void setIgnoreNull( boolean isIgnoreNull)
    {
      bIgnoreNull = isIgnoreNull;
    }
    
    protected void _initialize()
    {
      bInitDone = false;
      mCount = 0;
      mValue = 0;
    }
    
    public double getValue()
    {
      // return back the double value
      return mValue;
    }

    public void setValue( double value)
    {
      mValue = value;
    }

    /**
     * Runs the subclass hook rather than _initialize, so the reset values are whatever each
     * subclass chooses.
     */
    public void clear()
    {
      initialize();
    }
  }

  class Sum extends Operator
  {
    Sum( IValueExpression valueExpression)
    {
      super( valueExpression);
      initialize();
    }
    
    protected void initialize()
    {
      mValue = 0;
      bInitDone = true;
      mCount = 0;
      bIgnoreNull = true;
    }
    
    /**
     * Sum skips a null value whatever bIgnoreNull holds, and counts each accepted value.
     */
    protected boolean preIncrement( Object value)
    {
      if( mValue == Double.NaN || value == null)
        return false;
      mCount++;
      return true;
    }
    
    /**
     * The value must be a Number; any other non-null object makes the cast throw
     * ClassCastException.
     */
    public void increment( Object value)
    {
      if( preIncrement( value))
        mValue += ((Number)value).doubleValue();
    }
    
    @Override
    public void increment( long value)
    {
      if( preIncrement( value))
        mValue += value;
    }
    
    @Override
    public void increment( int value)
    {
      if( preIncrement( value))
        mValue += value;
    }

    @Override
    public void increment( double value)
    {
      if( preIncrement( value))
        mValue += value;
    }
  }
  
  class Count extends Operator
  {
    Count( IValueExpression valueExpression)
    {
      super( valueExpression);
      initialize();
    }
    @Override
    public void increment( Object value)
    {
      preIncrement( value);
    }
    
    @Override
    public void increment( long value)
    {
      preIncrement( value);
    }
    
    @Override
    public void increment( int value)
    {
      preIncrement( value);
    }

    @Override
    public void increment( double value)
    {
      preIncrement( value);
    }
    
    /**
     * The result is the number of accepted increments, so values 3, null and 7 give 2.0 while
     * nulls are ignored.
     */
    @Override
    public double getValue()
    {
      return mCount;
    }

    @Override
    protected void initialize()
    {
      mValue = 0;
      bInitDone = true;
      bIgnoreNull = true;
      mCount = 0;
    }
  }

  class CountDistinct extends Operator
  {
    /**
     * Distinct values seen since the last reset; equality follows each boxed value's equals and
     * hashCode.
     */
    Set<Object> mLOVs = new HashSet<Object>();
    
    CountDistinct( IValueExpression valueExpression)
    {
      super( valueExpression);
      initialize();
    }

    @Override
    protected void initialize()
    {
      mValue = 0;
      mCount = 0;
      bIgnoreNull = true;
      bInitDone = true;
      mLOVs.clear();
    }

    /**
     * Unlike the base gate, this accepts and counts null, so null adds one distinct entry.
     */
    @Override
    protected boolean preIncrement( Object value)
    {
      mLOVs.add( value);
      mCount ++ ;
      return true;
    }

    @Override
    public void increment( Object value)
    {
      preIncrement( value);
    }

    @Override
    public void increment( long value)
    {
      preIncrement( value);
    }

    @Override
    public void increment( int value)
    {
      preIncrement( value);
    }

    @Override
    public void increment( double value)
    {
      preIncrement( value);
    }
    
    /**
     * For inputs 5, 5, 8 and null the set holds three entries and the result is 3.0.
     */
    @Override
    public double getValue()
    {
      return mLOVs.size();
    }
  }
  
  class Average extends Operator
  {
    Average( IValueExpression valueExpression)
    {
      super( valueExpression);
      initialize();
    }
    
    /**
     * Returns NaN when nothing was accepted; otherwise the total divided by the accepted count, so
     * 2, 4 and null give 6 / 2 = 3.0.
     */
    @Override
    public double getValue()
    {
      // return back the double value
      return mCount == 0 ? Double.NaN : (mValue / mCount);
    }

    @Override
    protected void initialize()
    {
      mValue = 0;
      bInitDone = true;
      mCount = 0;
      bIgnoreNull = true;
    }

    @Override
    public void increment( Object value)
    {
      if( preIncrement( value))
        mValue += ((Number)value).doubleValue();
    }
    
    @Override
    public void increment( long value)
    {
      if( preIncrement( value))
        mValue += value;
    }
    
    @Override
    public void increment( int value)
    {
      if( preIncrement( value))
        mValue += value;
    }

    @Override
    public void increment( double value)
    {
      if( preIncrement( value))
        mValue += value;
    }    
  }
  
  class Max extends Operator
  {
    Max( IValueExpression valueExpression)
    {
      super( valueExpression);
      initialize();
    }

    @Override
    public double getValue()
    {
      return mValue;
    }

    @Override
    protected void initialize()
    {
      mCount = 0;
      // Starting at negative infinity means the first accepted value always replaces it, and a run
      // with no accepted values returns negative infinity.
      mValue = Double.NEGATIVE_INFINITY;
      bIgnoreNull = true;
      bInitDone = true;
    }

    @Override
    public void increment( Object value)
    {
      if( super.preIncrement( value))
      {
        double dblVal = ((Number)value).doubleValue();
        if( mValue < dblVal)
          mValue = dblVal;
        mCount++;
      }
    }

    @Override
    public void increment( long value)
    {
      if( super.preIncrement( value))
      {
        if( mValue < value)
          mValue = value;
        mCount++;
      }
    }

    @Override
    public void increment( int value)
    {
      if( super.preIncrement( value))
      {
        if( mValue < value)
          mValue = value;
        mCount++;
      }
    }

    @Override
    public void increment( double value)
    {
      if( super.preIncrement( value))
      {
        if( mValue < value)
          mValue = value;
        
        mCount++;
      }
    }    
  }
  
  class Min extends Operator
  {
    Min( IValueExpression valueExpression)
    {
      super( valueExpression);
      initialize();
    }
    
    @Override
    public double getValue()
    {
      return mValue;
    }

    @Override
    protected void initialize()
    {
      mCount = 0;
      // Mirrors Max: the first accepted value always replaces this start, and a run with no
      // accepted values returns positive infinity.
      mValue = Double.POSITIVE_INFINITY;
      bIgnoreNull = true;
      bInitDone = true;
    }

    @Override
    public void increment( Object value)
    {
      if( super.preIncrement( value))
      {
        double dblVal = ((Number)value).doubleValue();
        if( mValue > dblVal)
          mValue = dblVal;
        mCount++;
      }
    }

    @Override
    public void increment( long value)
    {
      if( super.preIncrement( value))
      {
        if( mValue > value)
          mValue = value;
        mCount++;
      }
    }

    @Override
    public void increment( int value)
    {
      if( super.preIncrement( value))
      {
        if( mValue > value)
          mValue = value;
        mCount++;
      }
    }

    @Override
    public void increment( double value)
    {
      if( super.preIncrement( value))
      {
        if( mValue > value)
          mValue = value;
        mCount ++;
      }
    }    
  }
  
  /**
   * Stands for a non-aggregate value expression. Its initialize is empty, so clear() and the
   * aggregator's initialize leave its count and value as they are, and its primitive increments do
   * nothing.
   */
  class CompositeOperator extends Operator
  {
    CompositeOperator( IValueExpression valueExpression)
    {
      super( valueExpression);
    }
    
    @Override
    public double getValue()
    {
      return mValue;
    }

    @Override
    protected void initialize()
    {
    }

    @Override
    public void increment( Object value)
    {
      if( super.preIncrement( value))
      {
        double dblVal = ((Number)value).doubleValue();
        if( mValue > dblVal)
          mValue = dblVal;
        mCount++;
      }
    }

    @Override
    public void increment( long value)
    {
    }

    @Override
    public void increment( int value)
    {
    }

    @Override
    public void increment( double value)
    {
    }    
  }

  
  Map<String, Operator> mOperatorMap = new HashMap<String, Operator>();
  Map<Integer, Operator> mAggregatorMap = new HashMap<Integer, Operator>();
  
  public void initialize()
  {
    // Resets every positional operator; an operator shared by two positions is simply reset twice.
    for( Map.Entry<Integer, Operator> ent : mAggregatorMap.entrySet())
      ent.getValue().initialize();
  }
  
  public Map<Integer, Operator> getAggregatorMap()
  {
    return mAggregatorMap;
  }
  
  /**
   * Binds every cached unary aggregation ID to its operator's current value and evaluates the
   * expression at the given position against those bindings. The unary operators must already have
   * been run over the intended rows. A position outside the expression list throws
   * IndexOutOfBoundsException.
   */
  public Object evaluateBinaryOperator( int index)
  {
    Map<String, Object> bindingValues = new HashMap<String, Object>();
    for( Map.Entry<String, Operator> ent : mUnaryAggregationCache.entrySet())
    {
      bindingValues.put( ent.getKey(), ent.getValue().getValue());
    }
    
    IValueExpression value = mValueExpressions.get( index).evaluate( bindingValues);
    return value.getValue(); 
  }
  
  /**
   * True only for Count and CountDistinct; false for null and for every other operator.
   */
  public static boolean isCountFunctor( Operator op)
  {
    return (op instanceof Count || op instanceof CountDistinct);
  }

  /**
   * Rows reported empty or null are skipped. A typed value equal to its type's marker is also
   * skipped: Double.MIN_VALUE or NaN for doubles, Integer.MIN_VALUE for ints and Long.MIN_VALUE
   * for longs.
   */
  private static void evaluateAt( Operator op, int i, IDataFieldView idfv)
  {
    TYPE ty = idfv.getType();
    if( idfv.isEmptyOrNull( i))
    {
      
    }
    else if( ty == TYPE.DOUBLE)
    {
      double v = idfv.getDoubleValue( i);
      if( v != Double.MIN_VALUE && !Double.isNaN( v))
      {
        op.increment( v);
      }
    }
    else if( ty == TYPE.INTEGER)
    {
      int v = idfv.getIntValue( i);
      if( v != Integer.MIN_VALUE)
      {
        op.increment( v);
      }
    }
    else if( ty == TYPE.LONG)
    {
      long v = idfv.getLongValue( i);
      if( v != Long.MIN_VALUE)
      {
        op.increment( v);
      }
    }
    else
    {
      // Any other type is passed as an object, so the operator's Object overload decides how it is
      // handled.
      Object v = idfv.getValue( i);
      if( v != null)
        op.increment( v);
    }
  }
  private static void evaluateExpressionAt( Operator op, int i, IExpressionFieldView ifv)
  {
    Object v = ifv.getValue( i);
    // only non-NaN double values take part in the aggregation
    if( v instanceof Double && !((Double)v).isNaN())
      op.increment( v);
  }
  
  
  
  /**
   * Clears the operator first, so nothing from an earlier run carries over. A null index list
   * means every row of the view; otherwise only the listed rows are read, in list order. The
   * result is getValue boxed as a Double.
   */
  public static Object evaluate( Operator op, IDataFieldView idfv, List<Integer> indices)
  {
    op.clear();
    if( indices == null)
    {
      int rcnt = idfv.size();
      
      for( int i = 0; i < rcnt; i++)
        evaluateAt( op, i, idfv);
    }
    else
    {
      int rcnt = indices.size();
      
      for( int i = 0; i < rcnt; i++)
        evaluateAt( op, indices.get( i), idfv);
    }
    
    return op.getValue();
  }

  public static Object evaluateExpression( Operator op, IExpressionFieldView ifv, List<Integer> indices)
  {
    op.clear();
    if( indices == null)
    {
      int rcnt = ifv.size();
      
      for( int i = 0; i < rcnt; i++)
      {
      	// For a positional view the row contents are ignored and the operator receives the 1-based
      	// position within this loop, so three rows feed 1.0, 2.0 and 3.0 and a Sum yields 6.0.
      	if (ifv.isPositional())
      	{
      		op.increment( (i+1)*1.0);
      	}
      	else
      	{
        evaluateExpressionAt( op, i, ifv);
      }
      }
    }
    else
    {
      int rcnt = indices.size();
      
      for( int i = 0; i < rcnt; i++)
      {
      	// Positions count list entries rather than stored row indices, so indices [5, 9] feed 1.0
      	// and 2.0.
      	if (ifv.isPositional())
      	{
      		op.increment( (i+1)*1.0);
      	}
      	else
      	{
        evaluateExpressionAt( op, indices.get( i), ifv);
      }
      }
    }
    
    return op.getValue();
  }
  
  /**
   * A functor outside the six aggregate types yields a null operator, and evaluate then throws
   * NullPointerException at op.clear().
   */
  public Object evaluate( IValueExpression valueExpression, IDataFieldView idfv, List<Integer> indices)
  {
    Operator op = getOperator( valueExpression);
    
    return evaluate( op, idfv, indices);
  }
  
  
  /**
   * Reuses the operator registered under the expression's unary aggregation ID. Otherwise it
   * builds a new one of the matching type without storing it, so repeated calls for an
   * unregistered ID each get a fresh operator. Any other functor type returns null.
   */
  public Operator getOperator( IValueExpression valueExpression)
  {
    FUNC_TYPE functorType = valueExpression.getFunctorType();
    String valExprKey = valueExpression.getUnaryAggregationID();
    Operator operator = null;
    
    /// First check with the cache. Construct only if a previous one is not available
    switch( functorType)
    {
    case SUM:
      operator = mOperatorMap.get( valExprKey);
      if( operator == null)
        operator = new Sum( valueExpression);
      break;
    case COUNT:
      operator = mOperatorMap.get( valExprKey);
      if( operator == null)
        operator = new Count( valueExpression);
      break;
    case COUNT_DISTINCT:
      operator = mOperatorMap.get( valExprKey);
      if( operator == null)
        operator = new CountDistinct( valueExpression);
      break;
    case MAX:
      operator = mOperatorMap.get( valExprKey);
      if( operator == null)
        operator = new Max( valueExpression);
      break; 
    case MIN:
      operator = mOperatorMap.get( valExprKey);
      if( operator == null)
        operator = new Min( valueExpression);
      break;
    case AVG:
      operator = mOperatorMap.get( valExprKey);
      if( operator == null)
        operator = new Average( valueExpression);
      break;
    default:
      break;
    }
    
    return operator;
  }

}
