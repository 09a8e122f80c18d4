package oracle.xdo.template.online.dms.service.xpt;

public class XPTUnaryExpression extends XPTExpression
{
}
