package oracle.xdo.template.online.dms.common;

public class DataQueryException extends Exception
{
}
