/*
 * Report task whose output type and task type are both PDF; all other behaviour comes from the
 * abstract report task built around the given engine.
 */
package oracle.xdo.template.online.engine.impl;

import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.api.XDOReportTask;
import oracle.xdo.template.online.model.api.XDOReportContext;

/**
 * Implements the execution of a PDF report generation task.
 */
public class XDOPdfReportTask extends XDOAbstractReportTask
{
  public XDOPdfReportTask(XDOReportEngine engine)
  {
    super(engine);
  }
  
  public XDOReportContext.OutputType  getReportOutputType()
  {
    return XDOReportContext.PDF;
  }

  public XDOReportTask.Type getTaskType()
  {
    return XDOReportTask.Type.PDF;
  }
}
