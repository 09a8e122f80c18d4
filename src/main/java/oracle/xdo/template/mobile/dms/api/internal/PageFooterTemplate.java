package oracle.xdo.template.mobile.dms.api.internal;

/**
 * Contains information from a page footer template. 
 * 
 */
public interface PageFooterTemplate extends Template
{    
}
