/*
 * Extends the data set service with factory methods that read a template from an InputStream and
 * return a ComponentService for a chart, crosstab, table, list, data field or dynamic image, plus
 * one that picks the kind from an IData.COMPONENT value. It also writes a crosstab rendering of a
 * template stream to an output stream, creates a view context for a locale and time zone ID, and
 * holds a BusinessContext through a setter and getter. Each of these methods except the business
 * context pair can throw XDODmsException.
 */
package oracle.xdo.template.mobile.dms.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

/**
 * Business Intelligence data services used to wrap around different types of java data services.
 */
public interface IDataServices extends IDataSetService
{
    public void renderHtmlCrosstab(InputStream templateStream, OutputStream out)
                                   throws XDODmsException;

    public ComponentService acquireComponentDataService(InputStream templateStream, IData.COMPONENT compType) throws XDODmsException;

    public ComponentService acquireChartService(InputStream templateStream) throws XDODmsException;

    /**
     * This chart overload takes a DataQueryRequest alongside the template stream.
     */
    public ComponentService acquireChartService(InputStream templateStream, DataQueryRequest dataQueryRequest)
            throws XDODmsException;

    public ComponentService acquireCrosstabService(InputStream templateStream) throws XDODmsException;

    /**
     * The three table overloads narrow in steps: the template stream alone, then with an int index
     * within a page, then also with a String presetLov value.
     */
    public ComponentService acquireTableService(InputStream templateStream, int indexInPage, String presetLov) throws XDODmsException;

    public ComponentService acquireTableService(InputStream templateStream, int indexInPage) throws XDODmsException;

    public ComponentService acquireTableService(InputStream templateStream) throws XDODmsException;

    public ComponentService acquireListService(InputStream templateStream) throws XDODmsException;

    public ComponentService acquireDataFieldService(InputStream templateStream) throws XDODmsException;

    public ComponentService acquireDynamicImageService(InputStream templateStream) throws XDODmsException;

    public IViewContext createViewContext(Locale locale, String timeZoneID) throws XDODmsException;

    public void setBusinessContext(BusinessContext bContext);

    public BusinessContext getBusinessContext();
}
