package oracle.xdo.template.online.dms.formula.function;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.Token;

/**
 * Functions over a series of values: the grid they may write into, the datum index there, and
 * a buffer of the last values seen (for moving sums and averages).
 */
public abstract class StatisticalFunction
    extends BaseFunction
{
    protected DataGrid mBaseDataGrid = null;
    /**
     * The index stays -1 until bindDataGrid is called.
     */
    protected int mDatumIndex = -1;
    /**
     * The buffer is unbounded until setWindow replaces it.
     */
    protected DataBuffer mDataBuffer = new DataBuffer(Integer.MAX_VALUE);

    protected StatisticalFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx)
    {
        super(type, subExpressions, ctx);
    }

    public void bindDataGrid(DataGrid grid, int datumIndex)
    {
        mBaseDataGrid = grid;
        mDatumIndex = datumIndex;
    }

    /** Sets how many of the last values the buffer keeps (the window of a moving function). */
    public void setWindow(int size)
    {
        // This creates a new buffer, so any values gathered so far are dropped.
        mDataBuffer = new DataBuffer(size);
    }

    /** The last values seen, at most a window of them; nulls are not kept. */
    public static class DataBuffer
    {
        private final int mSize;
        private final List<Number> mValues = new ArrayList<Number>();

        public DataBuffer(int size)
        {
            mSize = size;
        }

        public void clear()
        {
            mValues.clear();
        }

        public void add(Number n)
        {
            // Nulls and Double NaN are skipped and count toward neither the window nor the
            // average.
            if (n == null || (n instanceof Double && ((Double)n).isNaN()))
            {
                return;
            }
            mValues.add(n);
            // The oldest value leaves once the window is exceeded. With window 3, after 1, 2, 3, 4
            // the buffer holds 2, 3, 4 (sum 9, average 3).
            if (mValues.size() > mSize)
            {
                mValues.remove(0);
            }
        }

        public double getSum()
        {
            double sum = 0.0;
            for (Number n : mValues)
            {
                sum += n.doubleValue();
            }
            return sum;
        }

        public double getAverage()
        {
            // The average is NaN, not 0, when nothing has been added.
            return mValues.isEmpty() ? Double.NaN : getSum() / mValues.size();
        }
    }

    public CATEGORY getCategory()
    {
        return CATEGORY.STATISTICAL;
    }
}
