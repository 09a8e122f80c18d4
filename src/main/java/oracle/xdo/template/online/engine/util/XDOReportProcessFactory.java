package oracle.xdo.template.online.engine.util;

import java.util.Map;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.model.api.XDOReportContext;

/*
 * This interface defines the factory to create report process engines.
 */
public interface XDOReportProcessFactory {

    /*
     * Create report engine.
     */
    public XDOReportEngine createReportEngine(XDOReportContext context) throws XDOEngineException;

    /*
     * Create report context.
     */
    public XDOReportContext createReportContext(String templateName, Map<XDOReportContext.ParamKey,String> options, int langFlags);

    /*
     * Create report context.
     */
    public XDOReportContext createReportContext(XDOReportContext.IRType irType);

    /*
     * Create report context.
     */
    public XDOReportContext createReportContext(String irFilePath);
} // XDOReportProcessFactory
