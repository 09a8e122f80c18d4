/*
 * Abstract base for renderers that write their output through a StAX XMLStreamWriter. The public
 * render(OutputStream, IViewContext) prepares the stream and writer in initialize, then calls the
 * subclass steps preRender, render and postRender in that order. It logs each phase's time at
 * FINER and turns any exception into an XDODmsException. Locale and time zone are read from and
 * written to the BusinessContext given to the constructor, and subclasses can call
 * checkAndThrowCancelledException to stop a job that the data services report as cancelled.
 */
package oracle.xdo.template.online.dms.service.render;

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

import oracle.xdo.template.ProcessCancelledException;
import oracle.xdo.template.online.dms.api.IDataServices;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.XDODmsException;

public abstract class Renderer implements IRenderer {

  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");

  /**
   * Set by setXmlStreamWriter or created in initialize; renderProperties and the subclass phases
   * write through it.
   */
  XMLStreamWriter mXmlStreamWriter = null;

  OutputStream mOutputStream = null;

  String mDefaultOutputFilePath = null;

  String mCacheKey = "";
  BusinessContext mBusinessContext = null;
  String mContextPath = null;

  /**
   * Output path; when it is unset, getOutputFilePath derives it from mDataFile and caches it here.
   */
  String mOutputFileUrl = null;

  File mDataFile = null;

  String mCompID = null;
  
  /**
   * Taken when the renderer object is created; checkAndThrowCancelledException measures elapsed
   * time from here, not from the start of render.
   */
  long mProcessStartTime = System.currentTimeMillis();

  protected IDataServices mDataServices = null;

  Renderer(BusinessContext businessContext) {
    mBusinessContext = businessContext;
  }

  @Override
  public BusinessContext getBusinessContext() {
    return mBusinessContext;
  }

  public void setDataFile(File inputFile) {
    mDataFile = inputFile;
  }

  public void setXmlStreamWriter(XMLStreamWriter xmlStreamWriter) {
    mXmlStreamWriter = xmlStreamWriter;
  }

  // package private
  void renderProperties(Map<String, String> properties) throws XMLStreamException {
    // Writes one empty <property key value> element per map entry at the writer's current
    // position, so mXmlStreamWriter must already be set.
    for (Map.Entry<String, String> ent : properties.entrySet()) {
      mXmlStreamWriter.writeStartElement("property");
      mXmlStreamWriter.writeAttribute("key", ent.getKey());
      mXmlStreamWriter.writeAttribute("value", ent.getValue());
      mXmlStreamWriter.writeEndElement();
    }
  }

  @Override
  public void setOutputFilePath(String outputFilePath) {
    mOutputFileUrl = outputFilePath;
  }

  @Override
  public String getOutputFilePath() {

    /* If the output file path was not set but a data file is available,
     * derive the output path from the data file: <base>_ixml.xml
     */
    if (mOutputFileUrl == null && mDataFile != null) {
      // e.g. data file /tmp/sales.xml gives /tmp/sales_ixml.xml, which is cached for later calls.
      // A path with no dot after its first character leaves the result null, and an IOException is
      // printed and also leaves it null.
      try {
        String canonicalPath = mDataFile.getCanonicalPath();
        int dotIdx = canonicalPath.lastIndexOf('.');
        if (dotIdx > 0)
          mOutputFileUrl = canonicalPath.substring(0, dotIdx) + "_ixml" + ".xml";
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return mOutputFileUrl;
  }

  @Override
  public String getContextPath() {
    return mContextPath;
  }

  @Override
  public Locale getLocale() {
    // Locale and time zone live in the BusinessContext, so the setters change the object passed to
    // the constructor.
    return mBusinessContext.getLocale();
  }

  @Override
  public void setLocale(Locale locale) {
    mBusinessContext.setLocale(locale);
  }

  @Override
  public void setTimeZoneID(String timeZoneID) {
    mBusinessContext.setTimeZoneID(timeZoneID);
  }

  @Override
  public String getTimeZoneID() {
    return mBusinessContext.getTimeZoneID();
  }

  public void setCacheKey(String cacheKey) {
    mCacheKey = cacheKey;
  }

  public String getCacheKey() {
    return mCacheKey;
  }

  /*
   * Convert base name of file.
   */

  String convertOutputFilePath(String filePath, String prefix) {
    // Inserts prefix and "_" before the file name, keeping the directory; e.g. "/out/a.xml" with
    // prefix "X" becomes "/out/X_a.xml". Forward slashes are checked before backslashes; with
    // neither, ind is -1, the parent is empty and the whole path is prefixed.
    int ind = filePath.lastIndexOf("/");
    if (ind < 0) {
      ind = filePath.lastIndexOf("\\");
    }
    String parent = filePath.substring(0, ind + 1);
    String newName = prefix + "_" + filePath.substring(ind + 1);
    return parent + newName;
  }

  /*
   * Render Template, that is, generate the template file.
   * @param outputStream Output stream
   * @param viewContext Rendering and view context
   */

  @Override
  public void render(OutputStream outputStream,
                     IViewContext viewContext) throws XDODmsException {
    // renderStart is the base for both the data-view time and the total time logged below.
    long renderStart = System.currentTimeMillis();

    String renderType = getOutputType().name();

    // Any exception from initialize or the three phases is logged as severe and rethrown as an
    // XDODmsException that carries only the message text.
    try {
      // Runs first so that the stream and writer exist before the subclass phases.
      initialize(outputStream);

      /*
       * preRender to build Data View
       */
      preRender(viewContext);
      long preRenderEnd = System.currentTimeMillis();
      String preRenderTime =
        "Internal Data View Building Time for " + renderType + " is " +
              (double)(preRenderEnd - renderStart) / (double)1000 + " seconds.";
      sLog.finer(preRenderTime);
           
      /*
       * render core
       */
      render(viewContext);
      long renderEnd = System.currentTimeMillis();
       
      String renderTime =
        "Render Time for " + renderType + " is " +
        (double)(renderEnd - preRenderEnd) / (double)1000 + " seconds.";
      sLog.finer(renderTime);

      /*
       * postRender to clean-up
       */
      postRender(viewContext);
      long elapsed = System.currentTimeMillis() - renderStart;

      String elapsedTime =
        "Total Render Time for " + renderType + " is " +
             (double)elapsed / (double)1000 + " seconds.\n";
      sLog.finer(elapsedTime);
    } catch (Exception e) {
      String errLog = "Rendering failed for " + renderType + " with " + e.getMessage();
      sLog.severe(errLog); 
      throw new XDODmsException(errLog);
    }
  }

  void initialize(OutputStream outputStream) {
    /*
     * Writes to a file derived from the output file path (or named after the
     * output type) when no outputstream is passed. Otherwise, writes to the
     * outputstream passed.
     */
    mOutputStream = outputStream;
    // With no stream given, the file name is the output path with the output type name prefixed,
    // or just the type name (relative to the working directory) when no path is available. A
    // failed open is printed and leaves mOutputStream null.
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

    /*
     * ixml generation here
     */
    if (mXmlStreamWriter == null) {
      // A writer set earlier through setXmlStreamWriter is kept; otherwise a UTF-8 writer over a
      // buffered wrapper of mOutputStream is created.
      try {
        mXmlStreamWriter =
           XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(mOutputStream),
                        "UTF-8");
      }
      catch (XMLStreamException e) {
        e.printStackTrace();
      }
    }
  }
    
  /**
   * Subclass phases, called in this order by render(OutputStream, IViewContext).
   */
  abstract void preRender(IViewContext viewContext) throws XDODmsException;
  abstract void postRender(IViewContext viewContext) throws XDODmsException;
  abstract void render(IViewContext viewContext) throws XDODmsException;

  public void setDataServices(IDataServices ds) {
    mDataServices = ds;
  }
  
  protected void checkAndThrowCancelledException() {
    // Without a component ID or data services there is nothing to query, so the check does
    // nothing.
    if (mCompID == null || mDataServices == null) {
      return;
    }
    boolean cancelStatus = mDataServices.getComponentCancelStatus(mCompID);
    if (cancelStatus) {
      // Whole seconds since the renderer was created, truncated; e.g. 4500 ms gives 4, which is
      // logged and passed to the exception.
      int timeTaken = (int)((System.currentTimeMillis() - mProcessStartTime)/1000);
      oracle.xdo.common.log.Logger.log(this.getClass().getSimpleName()+" was cancelled after "+timeTaken+" seconds", 3);
      throw new ProcessCancelledException(this, timeTaken);
    }
  }
}
