/*
 * Report task whose output type and task type are both HTML; all other behaviour comes from the
 * abstract report task built around the given engine.
 */
package oracle.xdo.template.online.engine.impl;

import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.api.XDOReportTask;
import oracle.xdo.template.online.model.api.XDOReportContext;

/**
 * Implements the execution of a HTML report generation task.
 */
public class XDOHtmlReportTask extends XDOAbstractReportTask
{
  public XDOHtmlReportTask(XDOReportEngine engine)
  {
    super(engine);
  }
  
  public XDOReportContext.OutputType  getReportOutputType()
  {
    return XDOReportContext.HTML;
  }
  
  public XDOReportTask.Type getTaskType()
  {
    return XDOReportTask.Type.HTML;
  }
}
