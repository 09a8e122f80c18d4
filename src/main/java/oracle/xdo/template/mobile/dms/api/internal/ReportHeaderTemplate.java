package oracle.xdo.template.mobile.dms.api.internal;

/**
 * Contains information from a Report header template. 
 * 
 */
public interface ReportHeaderTemplate extends Template
{    
}
