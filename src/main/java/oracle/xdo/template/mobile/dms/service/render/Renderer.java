/*
 * Base for renderers that write a view to an output stream through a StAX XML writer.
 * render(OutputStream, IViewContext) fixes the call order: initialize sets up the stream and
 * writer, then the subclass's preRender, render and postRender run in turn, with elapsed times
 * logged at FINER. When no stream is given, the output file name comes from the explicit output
 * path or from the data file's name, prefixed with the output type name. Locale and time zone are
 * read from and written to the BusinessContext instead of being kept here.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

/**
 * A writer created during one run is kept and reused by later runs on the same instance, because
 * initialize creates one only when none is set.
 */
public abstract class Renderer implements IRenderer {
    protected static Logger sLog  = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render");
    /**
     * Set by setXmlStreamWriter or created by initialize; subclasses write their output through
     * it.
     */
    XMLStreamWriter mXmlStreamWriter = null;
    OutputStream mOutputStream = null;
    String mDefaultOutputFilePath = null;
    /**
     * Stays empty until setCacheKey is called.
     */
    String mCacheKey = "";
    BusinessContext mBusinessContext = null;
    String mContextPath = null;
    String mOutputFileUrl = null;
    File mDataFile = null;

    Renderer(BusinessContext businessContext) {
        mBusinessContext = businessContext;
    }

    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }

    public void setDataFile(File inputFile) { mDataFile = inputFile; }

    public void setXmlStreamWriter(XMLStreamWriter xmlStreamWriter) {
        mXmlStreamWriter = xmlStreamWriter;
    }

    /**
     * Writes one empty <property> element with key and value attributes per entry, in the map's
     * iteration order; the writer must already be set up.
     */
    void renderProperties(Map<String, String> properties)
            throws XMLStreamException {


        for (final Map.Entry<String, String> ent : properties.entrySet()) {
            mXmlStreamWriter.writeStartElement("property");
            mXmlStreamWriter.writeAttribute("key", ent.getKey());
            mXmlStreamWriter.writeAttribute("value", ent.getValue());
            mXmlStreamWriter.writeEndElement();
        }
    }

    /**
     * @see IRenderer
     */
    public void setOutputFilePath(String outputFilePath) {
        mOutputFileUrl = outputFilePath;
    }

    /**
     * Without an explicit path, derives one from the data file by replacing its extension and
     * caches it; for example, /d/sales.xml becomes /d/sales_ixml.xml. The path stays null when
     * there is no dot after the first character or when an IOException occurs, which is printed.
     */
    public String getOutputFilePath() {
        if (mOutputFileUrl == null && mDataFile != null) {
            try {
                String canonicalPath = mDataFile.getCanonicalPath();
                int dotIdx = canonicalPath.lastIndexOf('.');
                if (dotIdx > 0) {
                    mOutputFileUrl = canonicalPath.substring(0, dotIdx) + "_ixml.xml";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mOutputFileUrl;
    }

    public String getContextPath() {
        return mContextPath;
    }

    /**
     * @see IRenderer
     */
    public Locale getLocale() {
        return mBusinessContext.getLocale();
    }

    /**
     * @see IRenderer
     */
    public void setLocale(Locale locale) {
        mBusinessContext.setLocale(locale);
    }

    public void setTimeZoneID(String timeZoneID) {
        mBusinessContext.setTimeZoneID(timeZoneID);
    }

    public String getTimeZoneID() {
            return mBusinessContext.getTimeZoneID();
    }
    
    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    /**
     * Puts the prefix and an underscore in front of the file-name part and keeps the directory.
     * Example: prefix P with /out/a.xml gives /out/P_a.xml, and a path with no separator gives
     * P_a.xml because ind is -1. A forward slash is looked for before a backslash.
     */
    String convertOutputFilePath(String filePath, String prefix) {
        int ind = filePath.lastIndexOf("/");
        if (ind < 0) {
            ind = filePath.lastIndexOf("\\");
        }

        String parent = filePath.substring(0, ind + 1);
        String newName = prefix + "_" + filePath.substring(ind + 1);
        return parent + newName;
    }

    /**
     * @see IRenderer
     */
    public void render(OutputStream outputStream,IViewContext viewContext) throws XDODmsException {
        // Timing starts before initialize, so the pre-render time also covers opening the output.
        final long renderStart = System.currentTimeMillis();
        final String renderType = getOutputType().name();
        try {
            initialize(outputStream);
            preRender(viewContext);
            final long preRenderEnd = System.currentTimeMillis();
            final String preRenderTime = "Internal Data View Building Time for " + renderType + " is " + (preRenderEnd - renderStart) / 1000.0 + " seconds.";
            sLog.finer(preRenderTime);
            render(viewContext);
            final long renderEnd = System.currentTimeMillis();
            final String renderTime = "Render Time for " + renderType + " is " + (renderEnd - preRenderEnd) / 1000.0 + " seconds.";
            sLog.finer(renderTime);
            postRender(viewContext);
            final long elapsed = System.currentTimeMillis() - renderStart;
            final String elapsedTime = "Total Render Time for " + renderType + " is " + elapsed / 1000.0 + " seconds.\n";
            sLog.finer(elapsedTime);
        } catch(Exception e) {
            final String errLog = "Rendering failed for " + renderType + " with " + e.getMessage();
            sLog.severe(errLog);
            throw new XDODmsException(errLog);
        }
    }

    /**
     * A null stream means writing to a file, named by convertOutputFilePath from the output path,
     * or just the output type name when no path is known. Failures to open the file or to create
     * the writer are printed rather than thrown.
     */
    void initialize(OutputStream outputStream) {
        mOutputStream = outputStream;
        if (mOutputStream == null) {
            String outputFilePath = getOutputFilePath();
            if (outputFilePath == null) {
                outputFilePath = getOutputType().name();
            } else {
                outputFilePath = convertOutputFilePath(outputFilePath, getOutputType().name());
            }
            try {
                mOutputStream = new FileOutputStream(outputFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (mXmlStreamWriter == null) {
            try {
                // The writer sits on a buffered stream, so output can stay in the buffer until it
                // is flushed.
                mXmlStreamWriter = 
                        XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(mOutputStream),
                                                                             "UTF-8");
            } catch (XMLStreamException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the internal data view; it runs after initialize and is timed separately from render.
     */
    abstract void preRender(IViewContext viewContext) throws XDODmsException;

    abstract void postRender(IViewContext viewContext) throws XDODmsException;

    abstract void render(IViewContext viewContext) throws XDODmsException;
}
