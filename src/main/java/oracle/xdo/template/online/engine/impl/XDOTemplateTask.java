package oracle.xdo.template.online.engine.impl;

import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.api.XDOReportTask;
import oracle.xdo.template.online.model.api.XDOReportContext;

/**
 * <p>
 * XDOTemplateTask class.
 * </p>
 * 
 */
public class XDOTemplateTask extends XDOAbstractReportTask
{

	/**
	 * 
	 * <p>
	 * Constructor for XDOTemplateTask.
	 * </p>
	 * 
	 * @param engine
	 *            a {@link oracle.xdo.template.online.engine.api.XDOReportEngine}
	 *            object.
	 */
	public XDOTemplateTask(XDOReportEngine engine)
	{
		// The task type is fixed as TEMPLATE. No report output type applies to it.
		super(engine);
	}

	/**
	 * <p>
	 * getTaskType.
	 * </p>
	 * 
	 * @return a {@link XDOReportTask.Type} object.
	 */
	@Override
	public XDOReportTask.Type getTaskType()
	{
		return XDOReportTask.Type.TEMPLATE;
	}

	/**
	 * <p>
	 * getReportOutputType.
	 * </p>
	 * 
	 * @return always null for a template task.
	 */
	@Override
	public XDOReportContext.OutputType getReportOutputType()
	{
		return null;
	}

	/**
	 * Nothing is run for a template task.
	 */
	@Override
	public void start()
	{
	}
}
