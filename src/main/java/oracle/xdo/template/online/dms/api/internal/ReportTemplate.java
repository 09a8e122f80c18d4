/*
 * Declares the report-level template: named attribute sets, page properties and margins, the
 * report and page header and footer templates with their presence flags and heights, body child
 * templates, display unit, a resource map, and methods that build templates from parsed XML
 * elements.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xdo.common.io.Cache;
import oracle.xml.parser.v2.XMLElement;

/**
 * Display properties manager.
 *
 */
public interface ReportTemplate extends Template
{
    //Content related methods
    public Map<String, Map<String, String>> getNamedAttributeSets();
    
    /**
     * Each named set is a map of attribute name to value, the same shape as the inner maps
     * returned by getNamedAttributeSets.
     */
    public void addNamedAttributeSets(String key, Map<String, String> attributeSet);
    
    public Map<String, String> getPageProperties();
            
    public ReportHeaderTemplate getReportHeaderTemplate();

    public ReportFooterTemplate getReportFooterTemplate();

    public PageHeaderTemplate getPageHeaderTemplate();

    public PageFooterTemplate getPageFooterTemplate();

    public List<Template> getBodyChildTemplates();

    @Override
    public Set<String> getUsedDataFields();

    public  String getDisplayUnit();

    /**
     * Builds a single Template from one parsed XML element; createChildTemplates takes the same
     * kind of element but returns a list of templates.
     */
    public Template createTemplate(XMLElement templateNode);
    
    public List<Template> createChildTemplates(XMLElement templateNode);
    
    public boolean hasHeaderOrFooter();
    
    public boolean hasReportHeader();
    
    public boolean hasReportFooter();
    
    public boolean hasPageHeader();
    
    public boolean hasPageFooter();
    
    public boolean hasFirstPageHeader();
    
    public boolean hasLastPageFooter();
    
    public String getReportHeaderHeight();
    
    public String getPageHeaderHeight();

    public String getFirstHeaderHeight();

    public String getLastFooterHeight();

    public String getReportFooterHeight();
    
    public String getPageFooterHeight();

    public String getPageMargin();
    
    public String getPageMarginTop();
    
    public String getPageMarginBottom();

    public Map<String, Cache> getResourceMap();

    /**
     * Both methods take a parsed XML node; one answers whether it has a repeating ancestor, the
     * other returns that ancestor's path as a String.
     */
    public boolean hasRepeatingAncestor(XMLElement node);

    public String getRepeatingAncestorPath(XMLElement node);


}
