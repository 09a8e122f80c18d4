package oracle.xdo.template.online.dms.api;

import java.io.OutputStream;
import java.util.Locale;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * IRenderer is a rendering interface
 */
public interface IRenderer {

    /**
     * Each kind of component comes in several output forms, such as IR, HTML or FO for crosstabs,
     * tables and charts.
     */
    enum OUTPUT_TYPE {
        IR_CROSSTAB,
        HTML_CROSSTAB,
        FO_CROSSTAB,
        IR_TABLE,
        HTML_TABLE,
        FO_TABLE,
        IR_CHART,
        HTML_CHART,
        FO_CHART,
        LOV,
        IR_LIST,
        IR_DATA_FIELD
        }

    String getContextPath();

    void setOutputFilePath(String path);

    String getOutputFilePath();

    Locale getLocale();

    void setLocale(Locale locale);

    /**
     * Time zone is kept as an ID string, not a TimeZone object.
     */
    String getTimeZoneID();

    void setTimeZoneID(String tzID);

    BusinessContext getBusinessContext();

    /**
     * Renders the output for the given view context
     * @param outputStream stream receiving the rendered output
     */
    void render(OutputStream outputStream, IViewContext viewContext) throws XDODmsException;

    /**
     * Tells which component and format this renderer produces.
     */
    OUTPUT_TYPE getOutputType();
}
