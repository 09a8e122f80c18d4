package oracle.xdo.template.online.dms.common.internal;

public interface IDataFieldView extends IFieldView
{
}
