package oracle.xdo.template.online.dms.api.internal;

/**
 * Interface for a specific page-header in the report.
 *
 */
public interface PageHeaderTemplate extends Template
{
}
