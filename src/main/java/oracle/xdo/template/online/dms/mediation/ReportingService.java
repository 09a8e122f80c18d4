/*
 * Generates a report document from a parsed layout and a data set. The constructor parses the
 * layout up front. generateReport checks the output format, builds the report from the layout's
 * Report element, and writes XSL-FO into a temporary file through the inherited
 * generateFoDataSource. It then either copies that file to the caller's stream for FO output or
 * runs an FOProcessor on it. cancelProcess may run on another thread: it sets a volatile flag,
 * which is checked after the FO is written, and it cancels the processor if one is running.
 */
package oracle.xdo.template.online.dms.mediation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import oracle.xdo.common.io.Cache;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.api.IReportingService;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.service.impl.ViewContext;
import oracle.xdo.template.online.dms.service.xpt.XPTReport;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * Makes a document from a report layout and a data set: the layout's components are rendered
 * into XSL-FO, which the FO processor turns into the output format (FO itself is written as
 * is).
 */
public class ReportingService
    extends DataSetService
    implements IReportingService
{
    private final XMLDocument mLayout;
    /**
     * Maps an output format to the processor's format code. FO needs no entry because it is copied
     * rather than processed.
     */
    private final Map<IData.FORMAT, Byte> mFormatMap;
    private final Map<String, Cache> mResources;
    /**
     * Set only while the FO processor runs, so cancelProcess can reach it; it is volatile so
     * another thread sees the current value.
     */
    private volatile FOProcessor mProcessor = null;
    private volatile boolean bCancelled = false;

    public ReportingService(InputStream reportLayout, IDataSet dataSet, IDataSetContext dataSetContext,
                            Map<IData.FORMAT, Byte> formatMap, Properties properties,
                            Map<String, Cache> resources) throws XDODmsException
    {
        super(dataSet, dataSetContext);
        mLayout = DMSXmlUtil.parse(reportLayout);
        if (mLayout == null)
        {
            throw new XDODmsException("The report layout cannot be read");
        }
        mFormatMap = formatMap;
        mProperties = properties;
        // A null resource map becomes an empty one, so the report always gets a map.
        mResources = resources == null ? new HashMap<String, Cache>() : resources;
    }

    public void generateReport(OutputStream outputStream, IData.FORMAT outputFormat) throws XDODmsException
    {
        Byte code = mFormatMap.get(outputFormat);
        // FO is accepted without a code; any other format needs a mapping, or the call fails
        // before any work is done.
        if (outputFormat != IData.FORMAT.FO && code == null)
        {
            throw new XDODmsException("Unsupported output format " + outputFormat);
        }
        mOutPutFormat = outputFormat;
        mBusinessContext.setOutputFormat(outputFormat);
        // Only the first Report element in the layout is used.
        XMLElement report = (XMLElement)DMSXmlUtil.getFirstElementByTagName("Report", mLayout);
        if (report == null)
        {
            throw new XDODmsException("The layout has no Report element");
        }
        mXptReport = new XPTReport(report, mBusinessContext, null);
        mXptReport.setResourceMap(mResources);
        // The FO is written to a temporary file, which the finally block deletes whether
        // generation succeeds, fails or is cancelled.
        File fo = createFoTmpFile();
        if (fo == null)
        {
            throw new XDODmsException("Cannot create a temporary file");
        }
        try
        {
            generateFoDataSource();
            // The inherited output stream is closed before the temporary file is read back.
            mOutputStream.close();
            // A cancel during FO generation ends here without writing any output; the temporary
            // file is still deleted.
            if (bCancelled)
            {
                return;
            }
            if (outputFormat == IData.FORMAT.FO)
            {
                try (InputStream in = new FileInputStream(fo))
                {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    for (int n; (n = in.read(buf)) > 0; )
                    {
                        outputStream.write(buf, 0, n);
                    }
                }
                return;
            }
            FOProcessor p = new FOProcessor();
            // Published before generate so that cancelProcess can cancel this processor while it
            // runs.
            mProcessor = p;
            p.setData(fo.getPath());
            p.setOutput(outputStream);
            // The code is not null here, because every non-FO format was checked at the start.
            p.setOutputFormat(code);
            if (mProperties != null)
            {
                p.setConfig(mProperties);
            }
            Locale loc = mBusinessContext.getLocale();
            if (loc != null)
            {
                // The locale is passed in its toString form, e.g. en_US.
                p.setLocale(loc.toString());
            }
            p.generate();
        }
        catch (IOException e)
        {
            // Read and write failures are wrapped with their own message; any other failure,
            // including one from the processor, gets the general message below.
            throw new XDODmsException("Writing the report failed", e);
        }
        catch (Exception e)
        {
            throw new XDODmsException("Generating the report failed", e);
        }
        finally
        {
            // Cleared so that a later cancel does not reach a finished processor.
            mProcessor = null;
            fo.delete();
        }
    }

    public IViewContext createViewContext(ComponentTemplate componentTemplate)
    {
        return new ViewContext(createComponentData(componentTemplate), componentTemplate,
                               new HashMap<String, oracle.xdo.template.online.dms.common.internal.DataFormatter>());
    }

    public void cancelProcess()
    {
        bCancelled = true;
        // Read once into a local, so a concurrent clear in generateReport cannot null it between
        // the check and the call.
        FOProcessor p = mProcessor;
        if (p != null)
        {
            p.cancelProcess();
        }
    }
}
