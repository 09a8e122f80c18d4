package oracle.xdo.template.online.dms.common.internal;

public interface IExpressionFieldView extends IFieldView
{
}
