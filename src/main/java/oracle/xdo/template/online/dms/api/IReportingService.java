package oracle.xdo.template.online.dms.api;

import java.io.OutputStream;

import oracle.xdo.template.Cancellable;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * IReportingService is a Data Services interface to request rendering reports.
 */
public interface IReportingService extends IDataSetService, Cancellable{

    /**
     * Generates a report, and cancellation is allowed if possible.
     * @param outputStream stream receiving the report
     * @throws XDODmsException
     */
    void generateReport(OutputStream outputStream, IData.FORMAT outputFormat) throws XDODmsException;

    /**
     * Builds a view context for a single component template of the report.
     */
    IViewContext createViewContext(ComponentTemplate componentTemplate);

}
