package oracle.xdo.template.online.dms.mediation;

public class ReportingService
{
}
