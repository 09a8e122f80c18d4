/*
 * Base for logical functions: the constructor checks argument counts for some types and sets the
 * result type, and compatibleValues gives the equality test.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.util.Date;
import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;

/**
 * Logical functions: AND, OR, NOT, IF, CASE, IFBLANK, TRUE, FALSE.
 */
public abstract class LogicalFunction
    extends BaseFunction
{
    protected LogicalFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx)
        throws InvalidArgumentException
    {
        super(type, subExpressions, ctx);
        // Only IF, NOT, IFBLANK and CASE have their counts checked here; other types, TRUE and
        // FALSE among them, pass with any count.
        switch (type)
        {
        case IF:
            validateArgumentCount(subExpressions, 3, 3);
            // Only the condition is type-checked; the other two arguments may be of any type.
            validateArgumentType(subExpressions, 0, ExpressionContext.DATA_TYPE.BOOLEAN);
            break;
        case NOT:
            validateArgumentCount(subExpressions, 1, 1);
            break;
        case IFBLANK:
            validateArgumentCount(subExpressions, 2, 2);
            break;
        case CASE:
            validateArgumentCount(subExpressions, 2, Integer.MAX_VALUE);
            break;
        default:
        }
        // For types not in LOGICAL_OPERATORS the result takes the last argument's type; with no
        // arguments it is null.
        ExpressionContext.DATA_TYPE last = (subExpressions == null || subExpressions.isEmpty()) ? null :
            subExpressions.get(subExpressions.size() - 1).getDataType();
        mResultType = ExpressionContext.LOGICAL_OPERATORS.contains(type) ? ExpressionContext.DATA_TYPE.BOOLEAN :
                      last;
    }

    /** True when two values are equal, numbers compared by value and dates by time. */
    protected static boolean compatibleValues(Object v1, Object v2)
    {
        if (v1 == null || v2 == null)
        {
            // Two nulls are equal; a null and a non-null never are.
            return v1 == v2;
        }
        if (v1 instanceof Number && v2 instanceof Number)
        {
            // Numbers compare as doubles, so Integer 2 equals Double 2.0.
            return ((Number)v1).doubleValue() == ((Number)v2).doubleValue();
        }
        if (v1 instanceof Date && v2 instanceof Date)
        {
            return ((Date)v1).getTime() == ((Date)v2).getTime();
        }
        // Mixed types compare by string form, so Integer 5 equals the text 5 but Double 5.0 does
        // not.
        return v1.toString().equals(v2.toString());
    }

    public CATEGORY getCategory()
    {
        return CATEGORY.LOGICAL;
    }
}
