/*
 * Creates the online engine's main objects: a report engine bound to a given context, and report
 * contexts built from an IR type or from a context name with optional parameters and a source
 * type. Each call returns a new instance.
 */
package oracle.xdo.template.online.engine.impl;

import java.util.Map;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.util.XDOReportProcessFactory;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.util.XDOReportContextImpl;

/**
 * Class used to create components used in the online XDO report engine.
 */
public class XDOReportProcessFactoryImpl implements XDOReportProcessFactory
{
  public XDOReportEngine createReportEngine(XDOReportContext ctx) throws XDOEngineException
  {
    return new XDOReportEngineImpl(ctx);
  }

  public XDOReportContext createReportContext(XDOReportContext.IRType irType)
  {
    return new XDOReportContextImpl(irType);
  }

  public XDOReportContext createReportContext(String ctxName)
  {
    // Same as the three-argument form with no parameter map and source type 0.
    return new XDOReportContextImpl(ctxName, null, 0);
  }

  public XDOReportContext createReportContext(String ctxName, 
                                              Map<XDOReportContext.ParamKey, String> params,
                                              int sourceType)
  {
    return new XDOReportContextImpl(ctxName, params, sourceType);
  }
}
