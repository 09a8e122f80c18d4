package oracle.xdo.template.online.dms.formula.impl;

public class DateFunctionExpression
{
}
