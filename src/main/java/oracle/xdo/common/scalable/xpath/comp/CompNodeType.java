/*
 * Node-type test kept as the parser's token code, which toString and optimizeSteps read.
 */
package oracle.xdo.common.scalable.xpath.comp;

public class CompNodeType extends CompObj {
    private int mNodeType;

    public CompNodeType(int ntype) {
        mNodeType = ntype;
    }

    public int getNodeType() {
        return mNodeType;
    }
}
