/*
 * Converts a cross-tab's XSL-FO stream to HTML by setting up a new FO processor on each call, with
 * the data set service's properties and the cross-tab's locale, and then running it. Any failure
 * during generation is wrapped in an XDODmsException that names the cross-tab's template ID, so
 * callers handle a single exception type.
 */
package oracle.xdo.template.online.dms.service.render;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.mediation.DataSetService;
import oracle.xdo.template.online.dms.service.xpt.XPTCrosstab;

/**
 * Turns the XSL-FO of a cross-tab into HTML through the FO processor.
 */
public class HtmlCrosstabRenderer
{
    private final XPTCrosstab mCrosstab;
    private final DataSetService mDataSetService;

    public HtmlCrosstabRenderer(XPTCrosstab crosstab, DataSetService dataSetService)
    {
        mCrosstab = crosstab;
        mDataSetService = dataSetService;
    }

    public void render(InputStream foSource, OutputStream out) throws XDODmsException
    {
        FOProcessor p = new FOProcessor();
        p.setData(foSource);
        p.setOutput(out);
        p.setOutputFormat(FOProcessor.FORMAT_HTML);
        // The config and the locale are set only when present, so otherwise the processor keeps
        // its own defaults.
        if (mDataSetService.getProperties() != null)
        {
            p.setConfig(mDataSetService.getProperties());
        }
        if (mCrosstab.getLocale() != null)
        {
            p.setLocale(mCrosstab.getLocale().toString());
        }
        try
        {
            p.generate();
        }
        catch (Exception e)
        {
            throw new XDODmsException("Rendering the cross-tab " + mCrosstab.getTemplateID() + " to HTML failed", e);
        }
    }
}
