package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xdo.common.io.Cache;
import oracle.xml.parser.v2.XMLElement;

/**
 * Interface for accessing report information parsed from input template.
 */
public interface ReportTemplate extends Template
{
    
    /** 
     * Gets a set of named attribute sets
     * 
     * @return  the collection of named attribute sets
     */ 
    public Map<String, Map<String, String>> getNamedAttributeSets();

    /** 
     * Adds (or overwrite) a named attributeSet for publishing i.e. /template/page property
     */
    public void addNamedAttributeSets(String name, Map<String, String> attributeSet);

    /**
     * Page level properties of the report.
     */
    public Map<String,String> getPageProperties();

    public ReportHeaderTemplate getReportHeaderTemplate();
    public ReportFooterTemplate getReportFooterTemplate();
    
    public PageHeaderTemplate getPageHeaderTemplate();
    public PageFooterTemplate getPageFooterTemplate();
    
    /**
     * Top level templates in the body, without the headers and footers.
     */
    public List<Template> getBodyChildTemplates();
    
    /** 
     * Gets a set of field IDs used by the page template.  
     * 
     * @return  the collection of used data fields. 
     */   
    public Set<String> getUsedDataFields();
    
    /** 
     * Gets PDF display unit 
     * 
     * @return  the display unit. 
     */   
    public String getDisplayUnit();

    
    /** 
     * Create a template from XML element
     * @return  the created Template with type that matches element attribute 
     * 
     */
    public Template createTemplate(XMLElement e);
      
    /** 
     * Creates Template objects for the children of XMLElement 
     * @return  the collection of child Template or null 
     */
    public  List<Template> createChildTemplates(XMLElement e);
    
    /**
     * Presence checks for each optional section; call these before using the matching getter,
     * which is likely null when the section is absent.
     */
    public boolean hasHeaderOrFooter();
    public boolean hasReportHeader();
    public boolean hasReportFooter();
    public boolean hasPageHeader();
    public boolean hasPageFooter();
    public boolean hasFirstPageHeader();
    public boolean hasLastPageFooter();    

    /**
     * Returns the report header height if ReportHeader element of template exists. Returns null if no Report Header is present.
     */
    String getReportHeaderHeight();
    
    /**
     * Returns the height of page header.
     */
    String getPageHeaderHeight();
    
    /**
     * Returns the report footer height if ReportFooter element of template exists. Returns null if no Report Footer is present.
     */
    String getReportFooterHeight();
    
    /**
     * Height of the page footer.
     */
    String getPageFooterHeight();
    
    /**
     * The first and last page variants have their own heights, separate from the regular header
     * and footer.
     */
    String getFirstHeaderHeight();
    
    String getLastFooterHeight();

    /**
     * Overall margin, with separate top and bottom values.
     */
    String getPageMargin();
    
    String getPageMarginTop();

    String getPageMarginBottom();
    
    /**
     * @return The map of resource cache ID and Cache object pairs.
     */
    public Map<String, Cache> getResourceMap();
    
    /**
     * Checks whether the template has any ancestor repeat section element from the given element of input xml
     * @param element
     */
    public boolean hasRepeatingAncestor(XMLElement element);
    
    /**
     * Looks for XMLElement's ancestor repeat-section and returns the XML path position of the repeating ancestor.
     * @param element
     * @return XML path to the nearest repeating ancestor
     */
    public String getRepeatingAncestorPath(XMLElement element);
    
}
