package oracle.xdo.common.formula;

/**
 * Implementation of this base interface returns the information about
 * its function.
 * Using this class is need for arithmetic function parser to check the data type.
 */
public interface Formula {
    /**
     * rType is 3 for numeric and 5 for boolean in the implementations here.
     */
    public boolean canReturnType(int rType);
}
