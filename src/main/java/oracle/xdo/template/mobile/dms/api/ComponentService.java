package oracle.xdo.template.mobile.dms.api;

import java.util.List;
import java.util.Locale;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

/**
 * Component data service used to wrap around different types of java data services.
 */
public interface ComponentService extends IData
{
    /**
     * The type of component service
     */
    public enum COMPONENT_TYPE { TABLE, CHART, LIST, CROSSTAB, DATAFIELD };

    /**
     * Gets the template directory context path where all files associated with a template reside.
     * @return the template context path - a versioned template context path.
     */
    public String getContextPath();

    /**
     * Gets the type of component for which this data service wraps around.
     *
     * @return the component type.
     */
    public COMPONENT_TYPE getComponentType();

    /**
     * Creates a renderer for this component service.
     * @return the renderer.
     */
    public IRenderer createRenderer() throws XDODmsException;

    /**
     * Sets caching key.
     * @param key a unique value that associates files in user specified cache with the
     * template used to generate the files.
     */
    public void setCacheKey(String key);

    /**
     * Creates a view context for this component, a view context gives information needed for
     * rendering this component.
     *
     * @param locale - the locale used to render this component.
     * @param timeZoneID - the timeZoneId ID used for local time when rendering this component.
     * @param userLanguage - an additional parameter used to render this component.
     * @return the view context
     * @throws XDODmsException - if exception encountered.
     */
    public IViewContext createViewContext(Locale locale, String timeZoneID, List<String> userLanguage) throws XDODmsException;
    
    /**
     * Creates a view context for this component, a view context gives information needed for
     * rendering this component.
     *
     * @param locale - the locale used to render this component.
     * @param timeZoneID - the timeZoneId ID used for local time when rendering this component.
     * @param maximumFractionDigits - the maximum fraction digits to generate
     * @return the view context
     * @throws XDODmsException - if exception encountered.
     */
    public IViewContext createViewContext(Locale locale, String timeZoneID, int maximumFractionDigits) throws XDODmsException;
    
    /**
     * Creates a view context for this component, a view context gives information needed for
     * rendering this component.
     *
     * @param locale - the locale used to render this component.
     * @param timeZoneID - the timeZoneId ID used for local time when rendering this component.
     * @param userLanguage - an additional parameter used to render this component.
     * @param maximumFractionDigits - the maximum fraction digits to generate
     * @return the view context
     * @throws XDODmsException - if exception encountered.
     */
    public IViewContext createViewContext(Locale locale, String timeZoneID, List<String> userLanguage, int maximumFractionDigits)
     throws XDODmsException;
}
