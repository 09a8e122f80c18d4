package oracle.xdo.template.online.dms.api.internal;

/**
 * Interface for a specific page-footer in the report.
 *
 */
public interface PageFooterTemplate extends Template
{
}
