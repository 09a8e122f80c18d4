/*
 * Extends the data set service with report generation to an OutputStream in a chosen IData.FORMAT,
 * and with a view context built from a ComponentTemplate; createViewContext here declares no
 * checked exception.
 */
package oracle.xdo.template.mobile.dms.api;

import java.io.OutputStream;

import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

public interface IReportingService extends IDataSetService
{
    public void generateReport(OutputStream out, IData.FORMAT format) throws XDODmsException;

    public IViewContext createViewContext(ComponentTemplate compTemplate);
}
