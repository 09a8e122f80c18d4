package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.Item;

/**
 * Exposes, read-only, template properties parsed from the page template.
 */

public interface Template extends Item 
{    
    /*
     * Defines the template types
     * 
     */

    public static enum TYPE {
        /**
         * UNDEFINED is the type for elements that match no other kind.
         */
        REPORT, REPORT_HEADER, REPORT_FOOTER, PAGE_HEADER, PAGE_FOOTER, TABLE, CROSSTAB, CHART, GAUGE, LIST, DATA_FIELD, COMPOSITE_FIELD, IMAGE, DYNAMIC_IMAGE, REPEAT_SECTION, LAYOUT_GRID, LAYOUT_GRID_CELL, TEXT_BOX, UNDEFINED
    }
    
    /**
     * Returns the business context for this report.
     */
    public BusinessContext getBusinessContext(); 

    /**
     * Returns the repeating binding context path property for this template if it have binding to repeating XML child. 
     */
    public String getContextPath(); 
    
    /**
     * Sets the repeating binding context path for this template.
     * @param ctxPath
     */
    public void setContextPath(String ctxPath); 
    
    
    /**
     * Identifier of this template within its report.
     */
    public String getTemplateID();

    /**
     * Returns the template type. 
     * 
     */
    public TYPE getTemplateType();

    /**
     * Returns the template name (custom elements). 
     */
    public String getTemplateName();

    /**
     * Indicates if the template element is a component or not (a field).
     * 
     * Component templates are those that have associated data models. 
     */
    boolean isComponent();
    
    /**
     * Returns the binding filter for this template.
     */
    public DMSFilter getFilter();

    /**
     * Returns collection of child templates, if exists.
     */
    public List<Template> getChildTemplates();

    /**
     * Returns the collection of foBuilder attributes.
     */
    public Map<String, String> getFoProperties();

    /**
     * Returns the current locale.
     */
    public Locale getLocale();

    /**
     * Returns the current timezone.
     */
    public TimeZone getTimeZone();

    /**
     * Returns the parent template. 
     */
    public Template getParent();
    
    /**
     * Set the template parent
     */
    public void setParent(Template parent);    
    

    /**
     * @return True if the template has children.
     */
    public boolean hasChildren();

    /**
     * Returns a set of IDs, such as data fields, used inside the template.
     * @return Set of IDs, such as data field IDs, used inside the template. 
     */
    public Set<String> getUsedDataFields();
    
    /**
     * Returns the nearest ancestor repeat section template. 
     * Null if no ancestor repeat section is found.
     *     
     */
    public RepeatSectionTemplate getAncestorRepeater();
    
    /**
     * The report this template belongs to.
     */
    public ReportTemplate getOwner();
    
    /**
     * Merges this template's FO properties into the given map and returns the result.
     */
    public Map<String,String> toFoProperties(Map<String,String> foProps);
}
