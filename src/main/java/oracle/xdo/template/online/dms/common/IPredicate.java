/*
 * Declares the contract for a filter condition over data fields. It exposes an operator drawn from
 * OPERATOR, a first and a second value each paired with a field ID, and setters that bind a view
 * field index and data field views. Its evaluate overloads test either a record index or a
 * supplied string, numeric or date value, returning a boolean. The value is also available as
 * character arrays, and getUsedDataFields returns the field names as a set of strings.
 */
package oracle.xdo.template.online.dms.common;

import java.util.Date;
import java.util.Set;

import oracle.xdo.template.online.dms.formula.DataField;

public interface IPredicate extends IData {
    public String getValue();

    public IData.TYPE getType();

    public String getSecondValue();

    public String getFieldID();

    public String getSecondFieldID();

    public void setViewFieldIndex(int index);

    public int getViewFieldIndex();

    public void setDataFieldView(DataField dataFieldView);

    public void set2ndDataFieldView(DataField dataFieldView);

    public boolean evaluateAt(int index);

    public boolean evaluate(String value);

    public boolean isPositional();

    public String getPositionalContext();

    public Set<String> getUsedDataFields();

    public boolean evaluate(double value);

    public boolean evaluate(int value);

    public boolean evaluate(long value);

    public boolean evaluate(short value);

    public boolean evaluate(Date value);

    public enum OPERATOR { EQ, NE, GT, GE, LT, LE, BETWEEN, TOP_N,
                           BOTTOM_N, IN, NULL, NOT_NULL,
                           CONTAINS, STARTS_WITH, ENDS_WITH };

    public OPERATOR getOperator();

    /**
     * Flag to indicate if the value of this predicate is empty.
     */
    public boolean isValueEmpty();

    public char[] getValueInCharArray();

    public char[] getValueInLowerCaseCharArray();

}
