/*
 * Base for report tasks that run on their own thread, holding the engine, a report context and a
 * source DOM document. The constructor takes the context from the engine, setReportContext may
 * replace it, and the name getters read whichever context is current; subclasses give the output
 * type.
 */
package oracle.xdo.template.online.engine.impl;

import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.api.XDOReportTask;
import oracle.xdo.template.online.model.api.XDOReportContext;

import org.w3c.dom.Document;

/**
 * Default report task 
 */
public abstract class XDOAbstractReportTask extends Thread implements XDOReportTask {

  Document mDocument;
  XDOReportContext mCtx;
  XDOReportEngine mEngine;

  protected XDOAbstractReportTask(XDOReportEngine engine) {
    mEngine = engine;
    mCtx = engine.getContext();
  }

  public Document getSourceDomTreeRoot() {
    return mDocument;
  }

  public void start() {
    // Thread.start runs run() on a new thread, and a second call on the same task throws
    // IllegalThreadStateException.
    super.start();
  }

  public void preview() {
  }

  public void save(String outputFilename) {

  }

  protected void setReportContext(XDOReportContext mCtx) {
    this.mCtx = mCtx;
  }

  public XDOReportContext getReportContext() {
    return mCtx;
  }

  public String getReportContextName() {
    return mCtx.toString();
  }

  public abstract XDOReportContext.OutputType getReportOutputType();

  public String getReportInstanceName() {
    return mCtx.getReportInstanceId();
  }


}
