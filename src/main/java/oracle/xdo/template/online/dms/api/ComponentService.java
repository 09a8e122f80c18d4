/*
 * Declares a component's data service for rendering: it reports which kind of component it is,
 * builds a renderer, and creates view contexts from a locale and an engine version string. Callers
 * can also set a cache key and read the component's context path. The renderer and view-context
 * factories may throw XDODmsException.
 */
package oracle.xdo.template.online.dms.api;

import java.util.List;
import java.util.Locale;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * A component data interface to requesting component info for rendering purposes.
 */
public interface ComponentService extends IData {

    /**
     * The five component kinds a service can report through getComponentType.
     */
    enum COMPONENT_TYPE { TABLE, CHART, LIST, CROSSTAB, DATAFIELD}

    COMPONENT_TYPE getComponentType();

    IRenderer createRenderer() throws XDODmsException;

    void setCacheKey(String key);

    /**
     * The three createViewContext overloads differ in whether they take user access levels, a row
     * limit, or both.
     */
    IViewContext createViewContext(Locale locale,
                                   String xdoEngineVersion,
                                   List<String> userAccessLevels)
            throws XDODmsException;

    IViewContext createViewContext(Locale locale,
                                   String xdoEngineVersion,
                                   int rowLimit)
        throws XDODmsException;

    IViewContext createViewContext(Locale locale,
                                   String xdoEngineVersion,
                                   List<String> userAccessLevels,
                                   int rowLimit)
        throws XDODmsException;

    String getContextPath();
    
}
