/*
 * Callback interface through which an XPath parser hands each recognised construct to a builder.
 * Every method returns an opaque Object, and the caller passes it back as a child (name, node
 * test, predicate or sub-path) of later calls, so the implementation alone decides how the
 * expression tree is represented.
 */
package oracle.xdo.common.scalable.xpath;

public interface Compiler {

    abstract public Object qname(String prefix, String name);

    abstract public Object locationPath(boolean absolutely, Object[] subPaths);

    abstract public Object nodeNameTest(Object name);

    abstract public Object processingInstructionTest(String name);

    abstract public Object nodeTypeTest(int tokenId);

    abstract public Object literal(String str);

    abstract public Object number(String str);

    /**
     * Two overloads: one for a function named by a qname object, one for a function identified by
     * a parser token id.
     */
    abstract public Object function(Object name, Object[] params);

    abstract public Object function(int tokenId, Object[] params);

    abstract public Object union(Object[] subPaths);

    abstract public Object expressionPath(Object primary, Object[] preds, Object[] steps);

    abstract public Object or(Object[] subPaths);

    abstract public Object and(Object[] subPaths);

    abstract public Object binaryOper(Token token, Object left, Object right);

    abstract public Object sum(Object[] subPaths);

    abstract public Object minus(Object subPath);

    abstract public Object variableReference(Object name);

    abstract public Object step(int axis, Object nodeTest, Object[] preds);

    abstract public Object braket(Object subPath);

    abstract public Object intoPredicate();

    abstract public void outofPredicate(Object returns);
}
