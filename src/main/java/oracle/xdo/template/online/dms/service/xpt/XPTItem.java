package oracle.xdo.template.online.dms.service.xpt;

public abstract class XPTItem
{
}
