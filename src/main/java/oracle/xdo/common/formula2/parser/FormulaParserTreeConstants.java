/*
 * Numbers the kinds of parse-tree node and names them. Each id is the index of its display name in
 * jjtNodeName, so ids and names must change together.
 */
package oracle.xdo.common.formula2.parser;

public interface FormulaParserTreeConstants
{
    public int JJTVOID = 0;
    public int JJTFUNCNODE = 1;
    public int JJTVARNAME = 2;
    public int JJTSTART = 3;
    public int JJTARRAY = 4;
    public int JJTCONSTANT = 5;

    public String[] jjtNodeName = {
        "void",
        "FuncNode",
        "VarName",
        "Start",
        "Array",
        "Constant",
    };
}
