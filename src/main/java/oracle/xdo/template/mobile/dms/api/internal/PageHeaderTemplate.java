package oracle.xdo.template.mobile.dms.api.internal;

/**
 * Contains information from a page header template. 
 * 
 */
public interface PageHeaderTemplate extends Template
{    
}
