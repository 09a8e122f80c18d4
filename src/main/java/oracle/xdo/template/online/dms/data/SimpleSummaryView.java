package oracle.xdo.template.online.dms.data;

public class SimpleSummaryView
{
}
