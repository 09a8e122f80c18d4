/*
 * Computes aggregates (sum, count, distinct count, average, maximum, minimum) over rows of a field
 * view, with one Operator object accumulating each aggregation. The list constructor walks the
 * value expressions once: each aggregate gets an operator keyed both by its unary aggregation ID
 * and by its index, and any other expression gets a CompositeOperator by index plus cache entries
 * for the unary aggregations it uses. getOperator reuses an operator already stored under the same
 * ID, so repeated aggregations share one accumulator. The static evaluate methods clear an
 * operator, feed it the chosen rows and return its value, and evaluateBinaryOperator binds the
 * cached results into an expression.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.formula.EvaluationContext;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.FormulaException;

public class DataAggregator implements IData {
	
	protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.common.internal");
	
	/**
	 * Base class for functors
	 *
	 */
	public abstract class Operator {
		/**
		 * mCount maintains number of increment() invocations
		 */
		int     mCount = 0;
		/**
		 * Accumulated value.
		 */
		double  mValue = 0;
		
		/**
		 * When true, the base preIncrement skips null values without counting them.
		 */
		boolean bIgnoreNull = true;
		
		/**
		 * Set to true by each subclass initialize; _initialize resets it to false.
		 */
		boolean bInitDone = false;
		
		IValueExpression mValueExpression = null;
		
	    abstract void initialize();
	    
	    /**
	     * _initialize runs before the subclass fields are set; each subclass except
	     * CompositeOperator then calls its own initialize from its constructor.
	     */
	    public Operator(IValueExpression valueExpression) {
	    	_initialize();
	    	mValueExpression = valueExpression;
	    }
	    
	    public abstract void increment(Object value);
	    public abstract void increment(long value);
	    public abstract void increment(int value);
	    public abstract void increment(double value);
	    
	    /**
	     * Primitive arguments arrive boxed and so are never null, which means they always pass
	     * this check and are counted.
	     */
	    protected boolean preIncrement(Object value){
	    	if(value == null && bIgnoreNull) return false;
	    	
	        mCount++;
	        return true;
	    }
	    /**
	     * Returns operation count
	     */
	    public int getCount() { return mCount; }
	    
	    /**
	     * Sets boolean to ignore null values,
	     * true by default
	     */
	    public void   setIgnoreNull( boolean isIgnoreNull) { bIgnoreNull = isIgnoreNull; }
	    
	    protected void _initialize() {
	    	bInitDone = false;
	    	mCount = 0;
	    	mValue = 0;
	    }
	    /**
	     * Accumulated value
	     */
	    public double getValue(){ return mValue; }
	    public void setValue(double value) { mValue = value; }
	    /**
	     * Delegates to the subclass initialize, which resets the running value to its start: 0, or
	     * an infinity for Max and Min.
	     */
	    public void clear() { initialize(); }
	}
	
	class Sum extends Operator {
		Sum(IValueExpression valueExpression) {
			super(valueExpression);
			initialize();
		}

		@Override
		protected void initialize() {
			mValue = 0; 
			bInitDone = true;
	    	mCount = 0;
	    	bIgnoreNull = true;
		}
		
		@Override
		protected boolean preIncrement(Object value) {
			// Once the sum becomes NaN, every later value is skipped and not counted; nulls are
			// skipped whatever bIgnoreNull says.
			if(Double.isNaN(mValue) || value == null) return false;
			mCount++;
			return true;
		}
		
		@Override
		public void increment(Object value) {
			// Object values must be Number instances, or the cast throws ClassCastException.
			if(preIncrement(value)) mValue += ((Number)value).doubleValue();
		}

		@Override
		public void increment(long value) {
			if(preIncrement(value)) mValue += value;
		}

		@Override
		public void increment(int value) {
			if(preIncrement(value)) mValue += value;
		}

		@Override
		public void increment(double value) {
			if(preIncrement(value)) mValue += value;
		}

	}
	
	/**
	 * Counts the values that pass the base null check, and reports that count as its value; e.g.
	 * 3, null, 5 gives 2.
	 */
	class Count extends Operator {
		Count(IValueExpression valueExpression) {
			super(valueExpression);
			initialize();
		}
		
		@Override
		public void increment(Object value) {
			preIncrement(value);
		}

		@Override
		public void increment(long value) {
			preIncrement(value);
		}

		@Override
		public void increment(int value) {
			preIncrement(value);
		}

		@Override
		public void increment(double value) {
			preIncrement(value);
		}
		
		@Override
		public double getValue() {return mCount; }

		@Override
		protected void initialize() {
			mValue = 0; 
			bInitDone = true;
			bIgnoreNull = true;
			mCount = 0;
		}
	}
	
	/**
	 * Count of distinct values
	 *
	 */
	class CountDistinct extends Operator {
		/**
		 * Distinct values compare by equals, so Integer 1 and Double 1.0 count as two different
		 * values.
		 */
		Set<Object> mLOVs = new HashSet<Object>();
		CountDistinct(IValueExpression valueExpression) {
			super(valueExpression);
			initialize();
		}
		
		@Override
		protected void initialize() {
			mValue = 0; 
	    	mCount = 0;
	    	bIgnoreNull = true;
	    	bInitDone = true;
	    	mLOVs.clear();
		}
		
		@Override
		protected boolean preIncrement(Object value) {
			// Unlike the base check, null is stored as a value of its own, and every call is
			// counted.
			mLOVs.add(value);
	        mCount++;
	        return true;
		}
		
		@Override
		public void increment(Object value) {
			preIncrement(value);
		}

		@Override
		public void increment(long value) {
			preIncrement(value);
		}

		@Override
		public void increment(int value) {
			preIncrement(value);
		}

		@Override
		public void increment(double value) {
			preIncrement(value);
		}
		
		@Override
		public double getValue() { return mLOVs.size();  }
	}
	/**
	 * Functor for average.
	 *
	 */
	class Average extends Operator {
		Average(IValueExpression valueExpression) {
			super(valueExpression);
			initialize();
		}
		@Override
		public double getValue() { 
			// NaN when nothing was counted; otherwise e.g. values 2 and 4 give 6 / 2 = 3.
			return (mCount == 0) ? Double.NaN : (mValue / mCount);
		}
		@Override
		protected void initialize() {
			mValue = 0; 
			bInitDone = true;
	    	mCount = 0;
	    	bIgnoreNull = true;
		}
		@Override
		public void increment(Object value) {
			if(preIncrement(value)) mValue += ((Number)value).doubleValue(); 
		}
		@Override
		public void increment(long value) {
			if(preIncrement(value)) mValue += value;
		}
		@Override
		public void increment(int value) {
			if(preIncrement(value)) mValue += value;
		}
		@Override
		public void increment(double value) {
			if(preIncrement(value)) mValue += value;
		}

	}
	
	/**
	 * Max functor
	 *
	 */
	class Max extends Operator {
		Max(IValueExpression valueExpression) {
			super(valueExpression);
			initialize();
		}
		@Override
		public double getValue() { 
			return mValue;
		}
		@Override
		protected void initialize() {
			mCount = 0;
			// Any finite first value replaces this start; with no input getValue returns negative
			// infinity.
			mValue = Double.NEGATIVE_INFINITY;
			bIgnoreNull = true;
			bInitDone = true;
		}
		@Override
		public void increment(Object value) {
			if(super.preIncrement(value)) {
				double dblVal = ((Number)value).doubleValue(); 
				if(mValue < dblVal) mValue = dblVal;
				mCount++;
			}
		}
		@Override
		public void increment(long value) {
			if(super.preIncrement(value)) {
				if(mValue < value) mValue = value;
				mCount++;
			}
		}
		@Override
		public void increment(int value) {
			if(super.preIncrement(value)) {
				if(mValue < value) mValue = value;
				mCount++;
			}
		}
		@Override
		public void increment(double value) {
			if(super.preIncrement(value)) {
				if(mValue < value) mValue = value;
				mCount++;
			}
		}
	}
	
	class Min extends Operator {
		Min( IValueExpression valueExpression) {
			super(valueExpression);
			initialize();
		}
		@Override
		public double getValue() { 
			return mValue;
		}
		@Override
		protected void initialize() {
			mCount = 0;
			// Mirror of Max: any finite first value replaces positive infinity, which is also the
			// result when no value arrives.
			mValue = Double.POSITIVE_INFINITY;
			bIgnoreNull = true;
			bInitDone = true;
		}
		@Override
		public void increment(Object value) {
			if(super.preIncrement(value)) {
				double dblVal = ((Number)value).doubleValue(); 
				if(mValue > dblVal) mValue = dblVal;
				mCount++;
			}
		}
		@Override
		public void increment(long value) {
			if(super.preIncrement(value)) {
				if(mValue > value) mValue = value;
				mCount++;
			}
		}
		@Override
		public void increment(int value) {
			if(super.preIncrement(value)) {
				if(mValue > value) mValue = value;
				mCount++;
			}
		}
		@Override
		public void increment(double value) {
			if(super.preIncrement(value)) {
				if(mValue > value) mValue = value;
				mCount++;
			}
		}
	}
	
	/**
	 * Registered for expressions that are not single aggregates. Only the Object overload changes
	 * state, keeping the smaller of mValue (0 after _initialize) and each value, and the empty
	 * initialize means clear leaves that state in place.
	 */
	class CompositeOperator extends Operator {

		CompositeOperator(IValueExpression valueExpression) {
			super(valueExpression);
		}
		
		@Override
		public double getValue() { 
			return mValue;
		}
		
		@Override
		protected void initialize() {
		}
		
		@Override
		public void increment(Object value) {
			if(super.preIncrement(value)) {
				double dblVal = ((Number)value).doubleValue(); 
				if(mValue > dblVal) mValue = dblVal;
				mCount++;
			}
		}
		@Override
		public void increment(long value) {
		}
		@Override
		public void increment(int value) {
		}
		@Override
		public void increment(double value) {
		}
	}
	
	/**
	 * Maps operator with value expression
	 * e.g: if AVG($A) and AVG($A+$B) are required
	 *      then, $A = <Unique_ID> map to single functor
	 *      Also, maps value expression to functor, map["$A"] = functor "Average"
	 */
	Map<String, Operator> mOperatorMap = new HashMap<String, Operator>();
	/**
	 * Maps each value expression to an operator 
	 * e.g: SUM($A) + AVG($A+1)+SUM($A) will map
	 *      [0, functor]
	 *      [1, functor]
	 *      [2, functor] where functor[0]==functor[2] 
	 */
	Map<Integer, Operator> mAggregatorMap = new HashMap<Integer, Operator>();
	
	/**
	 * Maps unary aggregation value expression to functor
	 * e.g: SUM($A) will map to SUM($A)_<Unique_number>
	 */
	Map<String, Operator> mUnaryAggregationCache = new HashMap<String, Operator>();
	
	/**
	 * The functor types that have their own Operator subclass; the constructor treats every other
	 * type as a composite, and getOperator returns null for it.
	 */
	static Set<FUNC_TYPE> AGGREGATOR_SET = new HashSet<FUNC_TYPE>();
	
	/** 
	 * Value Expressions
	 */
	List<IValueExpression> mValueExpressions = new ArrayList<IValueExpression>();
	List<Expression> mExpressions = null;
	
	/**
	 * Maps id to unary Expression
	 */
	Map<String, Expression> mAggregationCache = new HashMap<String, Expression>();
	
    /**
     * Results of calculateSimpleAggregations, passed through each expression's context in turn.
     */
    Map<String, Number> mCachedValues = new HashMap<String, Number>();
	
	static {		
		AGGREGATOR_SET.add(FUNC_TYPE.SUM);
		AGGREGATOR_SET.add(FUNC_TYPE.COUNT);
		AGGREGATOR_SET.add(FUNC_TYPE.COUNT_DISTINCT);
		AGGREGATOR_SET.add(FUNC_TYPE.MAX);
		AGGREGATOR_SET.add(FUNC_TYPE.MIN);
		AGGREGATOR_SET.add(FUNC_TYPE.AVG);
	}
	
 	public DataAggregator() {
	}
	
    public void setExpressions(List<Expression> expressions) { mExpressions = expressions; }
    public List<Expression> getExpressions() { return mExpressions; }
    /**
     * Needs setExpressions first, since mExpressions starts null. Each context receives the map
     * returned by the previous one, so results accumulate across expressions; a FormulaException
     * is printed and the loop moves on.
     */
    public void populateCachedAggregates(List<Integer> indices) {
    	mCachedValues.clear();
    	for(Expression expr : mExpressions) {
    		EvaluationContext ectx = expr.getEvaluationContext();
    		try {
				mCachedValues = ectx.calculateSimpleAggregations(indices, mCachedValues);
			} catch (FormulaException e) {
				e.printStackTrace();
			}
    	}
    }
	

	public DataAggregator(List<IValueExpression> valueExpressions) {		
		mValueExpressions = valueExpressions;
		mOperatorMap = new HashMap<String, Operator>();
		
		int fcnt = (valueExpressions != null) ? valueExpressions.size() : 0;
		for(int i=0; i < fcnt; i++) {
			
			IValueExpression valExpr = valueExpressions.get(i);
			if(valExpr == null) {
				// TODO, need to check if we can ignore this
				sLog.warning("Need to check if the formula node can be ignored!");
				// A skipped entry leaves its index without an operator, so getOperator(int)
				// returns null for it.
				continue;
			}
			
			FUNC_TYPE func = valExpr.getFunctorType();
			if(AGGREGATOR_SET.contains(func)) {
				
				// Is an aggregation functor
				Operator operator = getOperator(valExpr);				
				// Stored after the lookup, so a later expression with the same ID, e.g. a second
				// SUM($A), finds and shares this operator.
				mOperatorMap.put(valExpr.getUnaryAggregationID(), operator);
				mAggregatorMap.put(i, operator);
				
				if(valExpr.isUnaryAggregation()) {
					mUnaryAggregationCache.put(valExpr.getUnaryAggregationID(), operator);    
				}
				
			} else {
			
				// Now, add underlying unary aggregations to arguments
	            // Combination func ($SUM + $B)
				
				Operator operator = new CompositeOperator(valExpr);
				mOperatorMap.put(valExpr.getFunctorType().name()+"_"+i, operator);	// keyed by functor name and expression index
				mAggregatorMap.put(i, operator);
				// Only unary sub-aggregations are cached, so evaluateBinaryOperator can bind them
				// by ID; getOperator reuses one only if a plain aggregate with that ID was stored
				// earlier in mOperatorMap.
				Set<IValueExpression> usedSubExpressions = valExpr.getSubAggregations();
				for(IValueExpression expr : usedSubExpressions) {
					if(expr.isUnaryAggregation()) {
						Operator oper = getOperator(expr);
						String aggrID = expr.getUnaryAggregationID();
						mUnaryAggregationCache.put(aggrID, oper);    
					}
				}				
			}
		}
	}
	public List<IValueExpression> getValueExpressions() { return mValueExpressions; }
	public Operator getAggregator(String cacheKey)      { return mUnaryAggregationCache.get(cacheKey); }	
	public Operator getOperator(int index)              { return mAggregatorMap.get(index); }
	public Map<String, Operator> getUnaryAggregatorCache() { return mUnaryAggregationCache; }	
	
	/**
	 * Clears all operators
	 */
	public void initialize() {
		 // An operator shared by several indices is reset once per index, which leaves the same
		 // state as one reset.
		 for(Map.Entry<Integer, Operator> ent : mAggregatorMap.entrySet()) {
			 ent.getValue().initialize();
		 }
	}

	public Map<Integer, Operator> getAggregatorMap() {
		return mAggregatorMap;
	}
	
	/**
	 * Return expression evaluated result binding cached output
	 */
	public Object evaluateBinaryOperator(int index) {
		// Binds each cached aggregation ID to its operator's current value, so the operators must
		// already hold their results before the expression at index is evaluated.
		Map<String, Object> bindingValues = new HashMap<String, Object>();
		for(Map.Entry<String, Operator> ent : mUnaryAggregationCache.entrySet()) {
			bindingValues.put(ent.getKey(), ent.getValue().getValue());
		}
		IValueExpression value = mValueExpressions.get(index).evaluate(bindingValues);
		return value.getValue();
	}
	
	public static boolean isCountFunctor(Operator op) {
		return (op instanceof Count || op instanceof CountDistinct);
	}
	
	/**
	 * Skips empty or null cells, NaN, and values equal to Double.MIN_VALUE (the smallest positive
	 * double), Integer.MIN_VALUE or Long.MIN_VALUE; other types pass their object through as it
	 * is.
	 */
	private static void evaluateAt(Operator op, int i, IDataFieldView idfv) {
		IData.TYPE ty = idfv.getType();
		if(!idfv.isEmptyOrNull(i)) {
			if(ty==IData.TYPE.DOUBLE) {
				double v = idfv.getDoubleValue(i);
			    if(v != Double.MIN_VALUE && !Double.isNaN(v)) op.increment(v);
		    } else if(ty==IData.TYPE.INTEGER) {
		    	int v = idfv.getIntValue(i);
		    	if(v != Integer.MIN_VALUE) op.increment(v);
		    } else if(ty==IData.TYPE.LONG) {
		    	long v = idfv.getLongValue(i);
		    	if(v != Long.MIN_VALUE) op.increment(v);
		    } else {
		    	Object v = idfv.getValue(i);
		    	if(v != null) op.increment(v);
		    }
		}
	}
	
	private static void evaluateExpressionAt(Operator op, int i, IExpressionFieldView ifv) {
		Object v = ifv.getValue(i);
		// Only Double results are fed in; integers, strings, null and NaN are ignored.
		if(v instanceof Double) { 
			if(((Double)v).isNaN()) return;
			op.increment(v);
		}
	}
	
	/**
	 * Clears first, so the result covers only this call's rows. Null indices means every row;
	 * otherwise only the listed rows are used, e.g. [0, 2] feeds rows 0 and 2.
	 */
	public static Object evaluate(Operator op, IDataFieldView idfv, List<Integer> indices) {		
		op.clear();
	    if(indices == null) {
			int rcnt = idfv.size();
		    for(int i=0; i < rcnt; i++) {
		        evaluateAt(op, i, idfv);
		    }
	    } else {
	    	int rcnt = indices.size();
	    	for(int i=0; i < rcnt; i++) {
	    		evaluateAt(op,indices.get(i), idfv);
	    	}
	    }
	    return op.getValue();
	}
	
	public static Object evaluateExpression(Operator op, IExpressionFieldView ifv, List<Integer> indices) {		
		op.clear();
	    if(indices == null) {
			int rcnt = ifv.size();
		    for(int i=0; i < rcnt; i++) {
		    	// Positional views feed 1, 2, 3 by loop position, not by row number, so with
		    	// indices [4, 9] a Sum gets 1 + 2 = 3.
		    	if(ifv.isPositional()) op.increment((i+1)*(1.0));
		        else evaluateExpressionAt(op, i, ifv);
		    }
	    } else {
	    	int rcnt = indices.size();
	    	for(int i=0; i < rcnt; i++) {
	    		if(ifv.isPositional()) op.increment((i+1)*(1.0));
	    		else evaluateExpressionAt(op,indices.get(i), ifv);
	    	}
	    }
	    return op.getValue();
	}
	
	public Object evaluate(IValueExpression valueExpression, IDataFieldView idfv, List<Integer> indices) {
		// Expects an aggregate functor type, since getOperator returns null for any other type.
		Operator op = getOperator(valueExpression);
		return evaluate(op, idfv, indices);
	}
	
	/**
	 * Returns the operator stored under the expression's unary aggregation ID if there is one;
	 * otherwise it returns a new, unstored operator of the matching type.
	 */
	public Operator getOperator(IValueExpression valueExpression) {
		
		FUNC_TYPE  functorType = valueExpression.getFunctorType();
		String valExprKey = valueExpression.getUnaryAggregationID();
		Operator operator = null;
	    
		switch(functorType) {
		
		case SUM: 
			{
			   operator = mOperatorMap.get(valExprKey);
			   if(operator == null) {
				   operator = new Sum(valueExpression);
			   }
			}
			break;
			
		case COUNT:
			{
				operator = mOperatorMap.get(valExprKey);
				if(operator == null) {
					operator = new Count(valueExpression);
				}
			}
			break;
			
		case COUNT_DISTINCT:
			{
				operator  = mOperatorMap.get(valExprKey);
				if(operator == null) {
					operator = new CountDistinct(valueExpression);
				}
			}
			break;
			
		case MAX:
			{
				operator  = mOperatorMap.get(valExprKey);
				if(operator == null) {
					operator = new Max(valueExpression);
				}
			}
			break;
			
		case MIN:
			{
				operator  = mOperatorMap.get(valExprKey);
				if(operator == null) {
					operator = new Min(valueExpression);
				}
			}	
			break;
			
		case AVG:
			{
				operator  = mOperatorMap.get(valExprKey);
				if(operator == null) {
					operator = new Average(valueExpression);
				}
			}
			break;
			
		default:
			break;
		}
		
		return operator;
	}
}
