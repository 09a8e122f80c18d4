/*
 * A formula exception for parse failures that can also carry the expression text and a position
 * within it. The one-argument constructor leaves the text empty and the position 0, so callers
 * can't tell that 0 from a real position at the start.
 */
package oracle.xdo.template.online.dms.formula.util;

import oracle.xdo.template.online.dms.formula.FormulaException;

public class ExpressionParseException extends FormulaException {

    private static final long serialVersionUID = -909017921387497974L;

    private String mExpressionText = "";
    private int mPosition = 0;

    public ExpressionParseException(String msg) {
        super(msg);
    }

    public ExpressionParseException(String msg, int pos, String expressionText) {
        super(msg);
        mExpressionText = expressionText;
        mPosition = pos;
    }

    /**
     * Returns the stored position; it stays 0 when the message-only constructor was used.
     */
    public int getPostion() {
        return mPosition;
    }

    public String getExpressionText() {
        return mExpressionText;
    }
}
