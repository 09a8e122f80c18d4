/*
 * Base for the information functions: each takes exactly one argument, checked at construction,
 * and its result type follows from the token type.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;

/**
 * Information functions: ISBLANK, NOT_BLANK, ISNUMBER, ISTEXT, ISLOGICAL, ISDATE, N, T.
 */
public abstract class InformationFunction
    extends BaseFunction
{
    protected InformationFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx)
        throws InvalidArgumentException
    {
        super(type, subExpressions, ctx);
        validateArgumentCount(subExpressions, 1, 1);
        // N yields a number and T yields text; every other type here is a test and yields a
        // boolean.
        mResultType = (type == Token.TYPE.N) ? ExpressionContext.DATA_TYPE.NUMBER :
                      (type == Token.TYPE.T) ? ExpressionContext.DATA_TYPE.TEXT : ExpressionContext.DATA_TYPE.BOOLEAN;
    }

    public CATEGORY getCategory()
    {
        return CATEGORY.INFORMATION;
    }
}
