/*
 * Stateless token whose text form is MISSARG.
 */
package oracle.xdo.excel.calcmodel;

public class MissArgToken extends AbstractToken {
    public MissArgToken() {
    }

    public String toString() {
        return "MISSARG";
    }
}
