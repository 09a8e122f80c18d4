/*
 * Describes a renderer that carries a locale, a time zone ID, an output file path and a business
 * context, reports one of twelve output types, and writes to an OutputStream in render using an
 * IViewContext the caller supplies.
 */
package oracle.xdo.template.mobile.dms.api;

import java.io.OutputStream;
import java.util.Locale;

import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

public interface IRenderer
{
    public String getContextPath();

    /**
     * Crosstab, table and chart each come in IR, HTML and FO forms, lists and data fields only in
     * IR form, and LOV stands alone.
     */
    public static enum OUTPUT_TYPE { IR_CROSSTAB, HTML_CROSSTAB, FO_CROSSTAB, IR_TABLE, HTML_TABLE, FO_TABLE, IR_CHART,
                                     HTML_CHART, FO_CHART, LOV, IR_LIST, IR_DATA_FIELD };

    public void setOutputFilePath(String outputFilePath);

    public String getOutputFilePath();

    public Locale getLocale();

    public void setLocale(Locale locale);

    public String getTimeZoneID();

    public void setTimeZoneID(String timeZoneID);

    public BusinessContext getBusinessContext();

    public void render(OutputStream out, IViewContext viewContext) throws XDODmsException;

    public OUTPUT_TYPE getOutputType();
}
