package oracle.xdo.template.mobile.dms.api.internal;

/**
 * Contains information from a Report footer template. 
 * 
 */
public interface ReportFooterTemplate extends Template
{    
}
