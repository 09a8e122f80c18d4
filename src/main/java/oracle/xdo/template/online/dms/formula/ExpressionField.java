package oracle.xdo.template.online.dms.formula;

public class ExpressionField
{
}
