package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.Item;

/**
 * A Template is an object that represents the source document
 * constructed from the standard layout specification.  The root node
 * is the most generic form of all components and recognized by the
 * model.  {@Template.TYPE} enumerates each component type recognized
 * by the implementation of this interface
 *
 */

public interface Template extends Item 
{
    /**
     * Kinds of component a template can stand for; UNDEFINED covers anything else.
     */
    public enum TYPE 
    {
        REPORT,
        REPORT_HEADER,
        REPORT_FOOTER,
        PAGE_HEADER,
        PAGE_FOOTER,
        TABLE,
        CROSSTAB,
        CHART,
        GAUGE,
        LIST,
        DATA_FIELD,
        COMPOSITE_FIELD,
        IMAGE,
        DYNAMIC_IMAGE,
        REPEAT_SECTION,
        LAYOUT_GRID,
        LAYOUT_GRID_CELL,
        TEXT_BOX,
        UNDEFINED
    }
    /**
     * Returns the local context that uniquely represents the
     * business context upon which it is constructed.  This field
     * must always be set prior to any external binding/merge in order
     * to establish the pre-modeling contract.
     */
    public BusinessContext getBusinessContext();
    /**
     * Gets the context path for this document.
     *
     */
    public String getContextPath();
    /**
     * Sets the root path that getContextPath returns.
     */
    public void setContextPath(String contextPath);
    /**
     * Returns the hierarchy-sensitive template id of the current object.
     * Every item must have a unique template ID as permitted by the layout
     * specifications(DG).
     *
     */
    public String getTemplateID();
    /**
     * Returns the triage value of the component.
     */
    public TYPE getTemplateType();

    /**
     * Returns the CamelCase version of the class's local template name
     * (delete terminating .'Template')
     */
    public String getTemplateName();
    /**
     * Returns true if class is an implementation of the interface ComponentTemplate.
     */
    public boolean isComponent();
    /**
     * Returns the list of filtering criteria associated with this template.
     */
    public DMSFilter getFilter();
    /**
     * Returns a list of child templates (documented relationship).  This list
     * is made bidirectional by setting the backward relationship in the child object
     * and setting nulls to the parent reference if the current list is set to null
     * ( or when set --filed by the client -- to an empty list)
     */
    public List<Template> getChildTemplates();
    /**
     * Returns the FO properties of this template.
     */
    public Map<String, String> getFoProperties();

    /**
     * Returns the Locale object of this document.
     *
     */
    public Locale getLocale();

    /**
     * Returns the TimeZone object of this document.
     *
     */
    public TimeZone getTimeZone();
    /**
     * Returns the DMS closure parent node of this template.
     * Note that the template is driven by the data binding tree, it must originate
     * from the root and there can only be one root node for every implementing component model.
     */
    public Template getParent();

    /**
     * Sets this element as one of the children of another parent element.
     * This method should reflect this change in both the old and the new
     * parent whether it is null or not.
     *
     * @param parent
     */
    public void setParent(Template parent);
    /**
     * Gets true if the current item has children.
     */
    public boolean hasChildren();
    /**
     * Rewrite the FO properties of the document template derivative implementations;
     * this implemented for the backend compilation stage of template
     * transformation.
     * @param parentFoProperties FO properties to be merged with this template's properties.
     */
    public Map<String, String> toFoProperties(Map<String, String> parentFoProperties);

    /**
     * Returns a Set of available fields in the compositeFieldTemplate. A
     * CompositeFieldTemplate encapsulates a set of Fields.
     */
    public Set<String> getUsedDataFields();

    /**
     * Nearest enclosing repeat section, or null when there is none.
     */
    public RepeatSectionTemplate getAncestorRepeater();

    /**
     * Report template at the root of this template's tree.
     */
    public ReportTemplate getOwner();
}
