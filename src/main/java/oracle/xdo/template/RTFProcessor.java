package oracle.xdo.template;

public class RTFProcessor
{
}
