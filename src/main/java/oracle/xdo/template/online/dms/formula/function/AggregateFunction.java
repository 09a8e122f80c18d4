/*
 * Base for aggregate formula functions, which work in one of two ways. The first folds the first
 * argument over the rows of a group or a whole data set into one number. The second rewrites a
 * measure column of a table data grid in place as running or moving sums, averages, maxima, minima
 * and counts. evaluate picks the path: a base grid with a datum index goes to the compute methods,
 * and otherwise each row is bound in the evaluation context, the argument is evaluated, and the
 * value is fed to increment. Fold state (mDoubleValue, mCount, bInitDone and the superclass data
 * buffer) lives on the instance, so evaluate and runSimpleAggregation call clear before each fold,
 * and the grid passes mutate the grid they return.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.formula.BaseDataGrid;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.TableDataGrid;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.impl.TableDataGridImpl;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;

public abstract class AggregateFunction extends StatisticalFunction
{

    Number mValue   = 0;
    /**
     * Running numeric result: _initialize resets it to 0.0, and getValue and evaluate(double...)
     * return it.
     */
    double mDoubleValue = 0.0;
    /**
     * When true, preIncrement rejects null values without counting them; setIgnoreNull switches
     * it.
     */
    boolean  bIgnoreNull  = true;
    /**
     * Set once a moving or running pass has rewritten the grid; later calls without group indices
     * then return the grid as it is, so already rewritten measures are not summed again.
     */
    boolean   bInitDone   = false;
    /**
     * Number of values preIncrement has accepted; _initialize resets it to 0.
     */
    int       mCount    = 0;
    /**
     * Row order used by the moving passes when the caller passes no indices; setUpdatedIndices
     * stores the caller's list itself rather than a copy.
     */
    List<Integer> mIndices    = new ArrayList<Integer>();

    /**
     * Arguments are validated before the result type is cached, so a wrong argument count or type
     * fails construction with InvalidArgumentException.
     */
    protected AggregateFunction( Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx ) throws InvalidArgumentException{
        super( type, subExpressions, ctx );
        validateArguments( subExpressions );
        mResultType = getResultType();
    }

    public void setUpdatedIndices( List<Integer> indices ){
        this.mIndices = indices;
    }

    private void validateArguments( List<Expression> arguments ) throws InvalidArgumentException{
        // Types not named in this switch pass without any check.
        switch( mType ){
            case SUM:
            case AVG:
            case MAX:
            case MIN:
            case RSUM:
            case RMAX:
            case RMIN:
                validateArgumentCount(arguments, 1, 1);
                validateArgumentType(arguments,  0, ExpressionContext.DATA_TYPE.NUMBER );
                break;
            case MAVG:
            case MSUM:
                // MAVG and MSUM take the measure plus an optional second argument; both must be
                // numeric, and the second is checked only when present.
                validateArgumentCount(arguments, 1, 2 );
                validateArgumentType(arguments,  0, ExpressionContext.DATA_TYPE.NUMBER );
                if( arguments.size() == 2 ){
                    validateArgumentType(arguments,  1, ExpressionContext.DATA_TYPE.NUMBER );
                }
                break;
            case COUNT:
            case RCOUNT:
            case COUNTD:
            case FIRST:
            case LAST:
                // Counting and first/last accept any data type, so only the count of exactly one
                // argument is checked.
                validateArgumentCount(arguments, 1, 1 );
                break;
        }
    }

    /**
     * Returns false for a null when nulls are ignored; otherwise, including a null with
     * bIgnoreNull off, it counts the value and returns true.
     */
    protected boolean preIncrement(Object value ){
        if( value == null ){
            if( bIgnoreNull  ){
                return false;
            }
        }
        mCount++;
        return true;
    }


    @Override
    void initialize(){
    }

    @Override
    public boolean isIntergral(){
        return false;
    }

    /**
     * Empty hook: in this class folding a value changes nothing, so the folds return the current
     * mDoubleValue unless a subclass overrides this.
     */
    public void increment( Object value ) {

    }

    public int  getCount(){
        return this.mCount;
    }

    public void setIgnoreNull( boolean isIgnoreNull ){
        this.bIgnoreNull = isIgnoreNull;
    }

    /**
     * Resets fold state but keeps bIgnoreNull and mIndices; clearing bInitDone also forces the
     * next moving pass to recompute.
     */
    protected void _initialize(){
        bInitDone = false;
        mCount    = 0;
        this.mDoubleValue   = 0.0;
    }

    /**
     * Delegates to initialize, which is empty in this class, so the reset that evaluate and
     * runSimpleAggregation rely on comes from a subclass override.
     */
    public void clear(){
        initialize();
    }

    @Override
    public boolean isAggregation(){
        return true;
    }

    /**
     * Boxes mDoubleValue as a Double; callers narrow it to int when the result type is INTEGER.
     */
    public Number   getValue(){
        return mDoubleValue;
    }


    /**
     *   Increments the aggregate with the first argument and returns the aggregated result as the current result.
     */
    public double evaluate(double... args ){
        // args[0] is boxed to Double for increment; an empty array throws
        // ArrayIndexOutOfBoundsException.
        this.increment(args[0]);
        return mDoubleValue;
    }

    /**
     * Gives a moving sum. After each row's value is added to the superclass data buffer, the
     * measure at mDatumIndex is overwritten with the buffer's sum. For example, if the buffer
     * keeps the last two values, measures 2, 5, 7 become 2, 7, 12.
     */
    public Object computeMSUM( List<Integer> indices ) throws FormulaException {

        if( this.mBaseDataGrid != null ){
            boolean indicesNone = indices == null || indices.isEmpty();
            // Recompute when explicit indices are given or no pass has run yet; otherwise the grid
            // already holds the sums.
            if( !indicesNone || !bInitDone ){
                // Only these two grid implementations are handled; any other grid type fails the
                // cast with ClassCastException.
                List<DataGrid.Row> rows = mBaseDataGrid instanceof BaseDataGrid.TableGridImpl ? ((BaseDataGrid.TableGridImpl)mBaseDataGrid).getRows() : ((TableDataGridImpl)mBaseDataGrid).getRows();
                int sz=rows.size();
                int first0 = 0;
                // Cleared so values from an earlier pass do not enter the first windows.
                mDataBuffer.clear();
                // Without caller indices, the stored mIndices define the row order and the row the
                // buffer starts from.
                if( indicesNone && mIndices != null && !mIndices.isEmpty() ){
                    indices = mIndices;
                    first0 = indices.get(0).intValue();
                }
                // The first row seeds the buffer, but its own measure is left unchanged.
                Number prev = rows.get(first0).getAccessor().getMeasure(mDatumIndex);
                mDataBuffer.add(prev);
                for(int j=1; j<sz; j++){
                    // j counts positions up to the row count; with an index list, position j maps
                    // to row indices.get(j).
                    int i= indices == null? j : indices.get(j).intValue();
                    DataGrid.Row r = rows.get(i);
                    Number curr = r.getAccessor().getMeasure(mDatumIndex);
                    mDataBuffer.add(curr); //add newly arrived item to the buffer
                    r.setMeasureAt(mDatumIndex, mDataBuffer.getSum());
                }//..over all rows
                bInitDone = true;
            }
            return mBaseDataGrid;
        }else{
            // Without a grid there is nothing to rewrite, so the first argument's value for the
            // currently bound row is returned.
            Expression expr = this.mArgExprs.get(0);
            expr.evaluate();
            return expr.getValue();
        }
    }

    /**
     * Same pass as computeMSUM, but each row after the first receives the buffer's average; with a
     * two-value buffer, 2, 5, 7 become 2, 3.5, 6.
     */
    public Object computeMAVG( List<Integer> indices ) throws FormulaException {

        if( this.mBaseDataGrid != null ){
            boolean indicesNone = indices == null || indices.isEmpty();
            if( !indicesNone || !bInitDone ){
                List<DataGrid.Row> rows = mBaseDataGrid instanceof BaseDataGrid.TableGridImpl ? ((BaseDataGrid.TableGridImpl)mBaseDataGrid).getRows() : ((TableDataGridImpl)mBaseDataGrid).getRows();
                int sz=rows.size();
                int first0 = 0;
                mDataBuffer.clear();
                if( indicesNone && mIndices != null && !mIndices.isEmpty() ){
                    indices = mIndices;
                    first0 = indices.get(0).intValue();
                }
                Number prev = rows.get(first0).getAccessor().getMeasure(mDatumIndex);
                mDataBuffer.add(prev);
                for(int j=1; j<sz; j++){
                    int i= indices == null? j : indices.get(j).intValue();
                    DataGrid.Row r = rows.get(i);
                    Number curr = r.getAccessor().getMeasure(mDatumIndex);
                    mDataBuffer.add(curr); //add newly arrived item to the buffer
                    r.setMeasureAt(mDatumIndex, mDataBuffer.getAverage());
                }//..over all rows
                bInitDone = true;
            }
            return mBaseDataGrid;
        }else{
            Expression expr = this.mArgExprs.get(0);
            expr.evaluate();
            return expr.getValue();
        }
    }


    /**
     * Running total in grid order; indices is not used. NaN rows are skipped and keep NaN, null
     * rows keep null, and each other row receives its value plus the total so far: 3, NaN, 4,
     * null, 5 become 3, NaN, 7, null, 12. An empty grid throws on rows.get(0).
     */
    public Object computeRSUM( List<Integer> indices ) throws FormulaException {

        List<DataGrid.Row> rows = ((TableDataGrid)mBaseDataGrid).getRows();
        int sz=rows.size();
        DataGrid.Row firstRow = rows.get(0);
        DataGrid.Accessor acc0 = firstRow.getAccessor();
        Number prev = acc0.getMeasure(mDatumIndex);
        // A NaN first value starts the total at 0.0, while the first row keeps its NaN.
        if( prev instanceof Double && Double.isNaN(((Double)prev)) ){
            prev = 0.0;
        }
        for(int i=1; i<sz; i++){
            DataGrid.Row r = rows.get(i);
            DataGrid.Accessor acc = r.getAccessor();
            Number curr = acc.getMeasure(mDatumIndex);
            if(curr instanceof Double  && Double.isNaN(((Double)curr))){
                continue;
            }
            if( prev != null && curr != null ){
                double v = curr.doubleValue() + prev.doubleValue();
                acc.setMeasure(mDatumIndex, v );
                prev = v;
            }else if( prev == null && curr != null ){
                prev = curr;
            }
        }//..over all rows
        return mBaseDataGrid;
    }

    /**
     * Running count: each row's measure, truncated to int, is added to the total so far and
     * written back, so per-row counts 1, 2, 1 become 1, 3, 4. Nulls are handled as in computeRSUM;
     * indices is not used.
     */
    public Object computeRCOUNT( List<Integer> indices ) throws FormulaException {

        List<DataGrid.Accessor> accessors = mBaseDataGrid.getDatumAccessors();
        int sz=accessors.size();
        Number prev = accessors.get(0).getMeasure(mDatumIndex);
        for(int i=1; i<sz; i++){
            DataGrid.Accessor acc = accessors.get(i);
            Number curr = acc.getMeasure(mDatumIndex);
            if( prev != null && curr != null ){
                int v = curr.intValue() + prev.intValue();
                acc.setMeasure(mDatumIndex, v );
                prev = v;
            }else if( prev == null && curr != null ){
                prev = curr;
            }
        }//..over all rows
        return mBaseDataGrid;
    }

    /**
     * Running maximum over the datum accessors. Rows before the first non-null value are
     * untouched, and each later non-null row smaller than the maximum so far is overwritten with
     * it: null, 4, 2, 9, 6 become null, 4, 4, 9, 9. indices is not used.
     */
    public Object computeRMAX( List<Integer> indices ) throws FormulaException {

        List<DataGrid.Accessor> accessors = mBaseDataGrid.getDatumAccessors();
        int sz= accessors.size();
        // Placeholder only; the first non-null value replaces it, and if every value is null, no
        // row is written.
        double m_so_far = Double.MIN_VALUE;
        int start = 0;
        for(int i=0; i<sz; i++){
            DataGrid.Accessor acc = accessors.get(i);
            Number curr = acc.getMeasure(mDatumIndex);
            if( curr != null ){
                m_so_far = curr.doubleValue();
                start = i;
                break;
            }
        }//..over all rows

        for(int i=start+1; i<sz; i++){
            Number curr = accessors.get(i).getMeasure(mDatumIndex);
            if( curr != null ){
                double v = curr.doubleValue();
                if( m_so_far > v ){
                    accessors.get(i).setMeasure(mDatumIndex, m_so_far );
                }else{
                    m_so_far = v;
                }
            }
        }//..over all rows
        return mBaseDataGrid;
    }

    /**
     * Mirror of computeRMAX that keeps the minimum so far: 4, 6, 2, 5 become 4, 4, 2, 2.
     */
    public Object computeRMIN( List<Integer> indices ) throws FormulaException {

        List<DataGrid.Accessor> accessors = mBaseDataGrid.getDatumAccessors();
        int sz= accessors.size();
        double m_so_far = Double.MAX_VALUE;
        int start = 0;
        for(int i=0; i<sz; i++){
            DataGrid.Accessor acc = accessors.get(i);
            Number curr = acc.getMeasure(mDatumIndex);
            if( curr != null ){
                m_so_far = curr.doubleValue();
                start = i;
                break;
            }
        }//..over all rows

        for(int i=start+1; i<sz; i++){
            Number curr = accessors.get(i).getMeasure(mDatumIndex);
            if( curr != null ){
                double v = curr.doubleValue();
                if( m_so_far < v ){
                    accessors.get(i).setMeasure(mDatumIndex, m_so_far );
                }else{
                    m_so_far = v;
                }
            }
        }//..over all rows
        return mBaseDataGrid;
    }

    /**
     *   As this functions is an aggregate function, call to its evaluate is a request to show the aggregated result.
     */
    @Override
    public Object evaluate() throws FormulaException{
        Expression argExpr = this.mArgExprs.get(0);
        EvaluationContext  ectx = argExpr.getEvaluationContext();
        List<Integer> indices = ectx.getGroupIndices();
        // A non-null but empty group has no rows, so counting types answer 0 and all others null;
        // a null list instead means the whole data set.
        if( indices != null  &&  indices.isEmpty() ){
            if( mType == Token.TYPE.RCOUNT || mType == Token.TYPE.COUNT || mType == Token.TYPE.COUNTD ){
                return 0;
            }
            return null;
        }

        // A base grid with a valid datum index selects the in-place running and moving passes,
        // each of which returns the rewritten grid.
        if( this.mBaseDataGrid != null && mDatumIndex >= 0 ){//then we have vertical calculate function, aggregates over datagrids
            // The cast runs before the switch, so even the default case requires a TableDataGrid.
            TableDataGrid tdg =  ((TableDataGrid)this.mBaseDataGrid);
            switch(this.mType){
                case RSUM:
                    return computeRSUM( indices );
                case RMAX:
                    return computeRMAX( indices );
                case RMIN:
                    return computeRMIN( indices );
                case MAVG:
                   return computeMAVG( indices );
                case MSUM:
                   return computeMSUM( indices );
                case RCOUNT:
                   return computeRCOUNT( indices );
                // Other types have no in-place form and return the grid unchanged.
                default:
                    return tdg;
            }

        }else{//the normal horizontal aggregate function (a conventional calculate function like in most data tools).
            // State is reset, then the argument is evaluated once per row after binding that row's
            // field variables; for group indices 3, 7, 9, rows 3, 7 and 9 are bound in that order.
            clear();
            int sz = (indices!=null? indices.size() : ectx.getDataSetSize());
            Object value = null;
            if( indices == null ){
                for(int i=0; i<sz; i++){
                    ectx.bindFieldVariablesAt(i);
                    argExpr.evaluate();
                    value =  argExpr.getValue();
                    this.increment(value );
                }
            }else{
                for(int i=0; i<sz; i++){
                    ectx.bindFieldVariablesAt( indices.get(i));
                    argExpr.evaluate();
                    value =  argExpr.getValue();
                    this.increment(value );
                }
            }
            // INTEGER results are narrowed with intValue, so a fold value of 3.0 is returned as
            // Integer 3 and any fraction is dropped.
            if( this.getResultType() == ExpressionContext.DATA_TYPE.INTEGER ){
                return getValue().intValue();
            }
            return getValue();
        }
    }

    /**
     * Type-driven variant of the moving passes: RSUM and MSUM both write the buffer sum, MAVG
     * writes the buffer average, and RMAX, RMIN and RCOUNT delegate to their compute methods.
     * Other types rewrite nothing but still mark the pass done.
     */
    public Object evaluateRunningAggregates( List<Integer> indices ) throws FormulaException {
        if( this.mBaseDataGrid != null ){
            boolean indicesNone = indices == null || indices.isEmpty();
            if( !indicesNone || !bInitDone ){

                List<DataGrid.Row> rows = null;
                if( mBaseDataGrid instanceof BaseDataGrid.TableGridImpl ){
                    rows = ((BaseDataGrid.TableGridImpl)mBaseDataGrid).getRows();
                }else{
                    rows = ((TableDataGridImpl)mBaseDataGrid).getRows();
                }

                int sz=rows.size();
                int first0 = 0;
                mDataBuffer.clear();
                if( indicesNone && mIndices != null && !mIndices.isEmpty() ){
                    indices = mIndices;
                    first0 = indices.get(0).intValue();
                }
                Number prev = rows.get(first0).getAccessor().getMeasure(mDatumIndex);
                mDataBuffer.add(prev);
                switch( this.mType ){
                    case RSUM:
                    case MSUM:
                        for(int j=1; j<sz; j++){
                            int i= indices == null? j : indices.get(j).intValue();
                            DataGrid.Row r = rows.get(i);
                            Number curr = r.getAccessor().getMeasure(mDatumIndex);
                            mDataBuffer.add(curr); //add newly arrived item to the buffer
                            r.setMeasureAt(mDatumIndex, mDataBuffer.getSum());
                        }//..over all rows
                        break;
                    case RMAX:
                        // These delegations return before bInitDone is set, so running max, min
                        // and count are recomputed on every call.
                        return computeRMAX( indices );
                    case RMIN:
                        return computeRMIN( indices );
                    case MAVG:
                        for(int j=1; j<sz; j++){
                            int i= indices == null? j : indices.get(j).intValue();
                            DataGrid.Row r = rows.get(i);
                            Number curr = r.getAccessor().getMeasure(mDatumIndex);
                            mDataBuffer.add(curr); //add newly arrived item to the buffer
                            r.setMeasureAt(mDatumIndex, mDataBuffer.getAverage());
                        }//..over all rows
                        break;
                    case RCOUNT:
                       return computeRCOUNT( indices );
                }
                bInitDone = true;
            }
            return mBaseDataGrid;
        }else{
            Expression expr = this.mArgExprs.get(0);
            expr.evaluate();
            return expr.getValue();
        }
    }


    /**
     * Folds the first argument's data field over the group, or over the whole data set when there
     * is no group, reading values by row index instead of evaluating expressions. Values that
     * FunctionLibrary reports as null reach increment only when countNulls allows it.
     */
    public Number runSimpleAggregation( List<Expression> arguments, EvaluationContext  ectx ){
        // Replaces the stored argument list, so later evaluate and getFirstOrLast calls on this
        // instance use these arguments.
        mArgExprs = arguments;
        List<Integer> indices = ectx.getGroupIndices();
        if( indices != null  &&  indices.isEmpty() ){
            // Unlike evaluate, this list leaves out RCOUNT, so an empty group gives null for it.
            if( mType == Token.TYPE.COUNT || mType == Token.TYPE.COUNTD ){
                return 0;
            }
            return null;
        }
        DataField fd =  arguments.get(0).getDataField();
        int sz = (indices!=null? indices.size() : ectx.getDataSetSize());
        Object value = null;
        if( indices == null ){
            clear();
            for(int i=0; i<sz; i++){
                value =  fd.getValue(i);
                if( !FunctionLibrary.isNullValue(value) ){
                    increment(value );
                }else if( countNulls( value )){
                    increment(value );
                }
            }
        }else{
            clear();
            for(int i=0; i<sz; i++){
                value = fd.getValue( indices.get(i));
                if( !FunctionLibrary.isNullValue(value) ){
                    increment(value );
                }else if( countNulls( value )){
                    increment(value );
                }
            }
        }
        if( this.getResultType() == ExpressionContext.DATA_TYPE.INTEGER ){
            return getValue().intValue();
        }
        return getValue();
    }

    /**
     * True only for a Double exactly equal to Double.MIN_VALUE, and only when the type is not
     * COUNT, COUNTD, MIN or MAX. Such a value is then fed to increment even though it was reported
     * as null.
     */
    private boolean countNulls( Object value ){
        return ( mType != Token.TYPE.COUNT && mType != Token.TYPE.COUNTD && mType != Token.TYPE.MIN && mType != Token.TYPE.MAX &&
                  value instanceof Double && ((Double)value).doubleValue() == Double.MIN_VALUE
                        );
    }

    /**
     * A cached result type comes first. Otherwise plain aggregates are DOUBLE and counts are
     * INTEGER. All other types, including the running and moving ones, take the first argument's
     * type, or GENERIC when there are no arguments.
     */
    @Override
    public ExpressionContext.DATA_TYPE  getResultType(){
        if( this.mResultType != null ){
            return this.mResultType;
        }
        switch( mType ){
            case SUM:
            case AVG:
            case MAX:
            case MIN:
            return ExpressionContext.DATA_TYPE.DOUBLE;

            case COUNT:
            case RCOUNT:
            case COUNTD:
            return ExpressionContext.DATA_TYPE.INTEGER;

            default:
                if( this.mArgExprs != null && mArgExprs.size() > 0 ){
                    return mArgExprs.get(0).getDataType();
                }
                return ExpressionContext.DATA_TYPE.GENERIC;
        }
    }

    /**
     * Binds the first or last row of the group, or of the whole data set when there is no group,
     * and returns the first argument's value there. For group indices 4, 8, 11 that is row 4 or
     * row 11, and an empty group gives null.
     */
    public Object getFirstOrLast( boolean isFirst ) throws FormulaException {
        Expression argExpr = this.mArgExprs.get(0);
        EvaluationContext  ectx = argExpr.getEvaluationContext();
        List<Integer> indices = ectx.getGroupIndices();
        int sz = ( indices != null? indices.size() : ectx.getDataSetSize() );
        if( indices != null  &&  indices.size() == 0 ){
            return null;
        }
        int idx = ( indices == null? (isFirst? 0: sz - 1 ) : ( isFirst? indices.get(0) : indices.get(sz-1) ).intValue() );
        ectx.bindFieldVariablesAt(idx);
        argExpr.evaluate();
        return argExpr.getValue();
    }

}
