package oracle.xdo.template.online.dms.service.xpt;

public class XPTCondition
{
}
