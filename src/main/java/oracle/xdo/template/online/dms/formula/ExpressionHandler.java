/*
 * Describes a compiled formula: its identity and text, the variables it reads, binding to a data
 * field or a data grid, and evaluation for one row, for a list of row indices, or with a given
 * first value. It also covers row filtering and flags for ranking, running and terminal forms.
 * ExpressionField.fillValues drives it by calling getValue once per row index, and the handler can
 * hold the ExpressionField that stores those results.
 */
package oracle.xdo.template.online.dms.formula;

import java.io.OutputStream;
import java.util.List;
import java.util.Set;

/**
 * A compiled formula, bound to the data fields it reads and evaluated per row or over a group.
 */
public interface ExpressionHandler
{
    public String getExpressionID();

    public void setExpressionID(String expressionID);

    public ExpressionContext getExpressionContext();

    public Expression getExpression();

    public String getExpressionText();

    public String getExpressionLabel();

    public void setExpressionLabel(String expressionLabel);

    public void toXptFormula(OutputStream xptFormulaOutput) throws FormulaException;

    public Set<String> getUsedVariables();

    public ExpressionHandler bindDataField(DataField fd) throws FormulaException;

    public ExpressionHandler bindDataGrid(BaseDataGrid gd, int datumIndex) throws FormulaException;

    public Object evaluateOver(List<Integer> groupIndices) throws FormulaException;

    public Object evaluateWith(Object firstValue) throws FormulaException;

    public String evaluateAt(int index) throws FormulaException;

    /**
     * ExpressionField.fillValues calls this for every row from 0 up to the data set's record count
     * and records null for a row when it throws.
     */
    public Object getValue(int index) throws FormulaException;

    public boolean filterAt(int index) throws FormulaException;

    public List<Integer> filterData(List<Integer> indices);

    public boolean isTOPN();

    public boolean isBOTTOMN();

    public boolean isRunningAggregate();

    public boolean isTerminalExpression();

    public void setNullsOrderFirst(boolean nullOrderFirst);

    public boolean isNullsOrderFirst();

    public void setMultivalued(boolean isMultivalued);

    public boolean isMultivalued();

    public int getDataSetSize();

    public void setExpressionField(ExpressionField exprField);

    public ExpressionField getExpressionField();
}
