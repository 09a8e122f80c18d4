package oracle.xdo.template.online.dms.service.xpt;

public class XPTRepeatableField extends XPTDataField
{
}
