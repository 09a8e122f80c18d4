package oracle.xdo.template.online.dms.api.internal;

/**
 * Interface for a specific report-footer in the report.
 *
 */
public interface ReportFooterTemplate extends Template
{
}
