package oracle.xdo.template.online.dms.api.internal;

/**
 * Interface for a specific report-header in the report.
 *
 */
public interface ReportHeaderTemplate extends Template
{
}
