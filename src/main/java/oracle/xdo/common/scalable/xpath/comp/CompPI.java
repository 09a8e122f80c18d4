/*
 * Processing-instruction test carrying the instruction text; optimizeSteps rejects a negative-axis
 * step holding it with an error.
 */
package oracle.xdo.common.scalable.xpath.comp;

public class CompPI extends CompObj {
    private String mInstruction;

    public CompPI(String instruction) {
        mInstruction = instruction;
    }
}
