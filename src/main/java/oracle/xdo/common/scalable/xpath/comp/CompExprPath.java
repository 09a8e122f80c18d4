/*
 * Holds a primary expression together with its predicates and its following location steps, as
 * built by XPathEngine.expressionPath; it adds no evaluation of its own.
 */
package oracle.xdo.common.scalable.xpath.comp;

public class CompExprPath extends CompObj {
    private CompObj mPrimaryExpr;
    private Object[] mSteps;
    private Object[] mPredicates;

    public CompExprPath(CompObj primaryExpr, Object[] steps, Object[] predicates) {
        mPrimaryExpr = primaryExpr;
        mSteps = steps;
        mPredicates = predicates;
    }

}
