package oracle.xdo.template.online.dms.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * IDataServices is a Data Services interface to acquire component services.
 */
public interface IDataServices extends IDataSetService {

    /**
     * Reads crosstab data from dataSource and writes HTML to outputStream.
     */
    void renderHtmlCrosstab(InputStream dataSource, OutputStream outputStream) throws XDODmsException;


    /**
     * Acquires a component data service
     *
     * @param templateSource Template Source for a particular component
     *
     * @return A Component Service
     * @throws XDODmsException if impossible
     */
    ComponentService acquireComponentDataService(InputStream templateSource, IData.COMPONENT comp) throws XDODmsException;

    /**
     * Acquires a chart data service instance
     */
    ComponentService acquireChartService(InputStream inputStream)
            throws XDODmsException;

    /**
     * This overload takes a DataQueryRequest that describes the query to run for the chart.
     */
    ComponentService acquireChartService(InputStream inputStream, DataQueryRequest dataQueryRequest)
            throws XDODmsException;

    /**
     * Acquires a crosstab data service instance
     */
    ComponentService acquireCrosstabService(InputStream inputStream)
            throws XDODmsException;

    /**
     * Acquires a table data service instance
     */
    ComponentService acquireTableService(InputStream inputStream, int itemsInRequestView, String requestViewObjectKey)
            throws XDODmsException;    

    /**
     * Acquires a table data service instance
     */
    ComponentService acquireTableService(InputStream inputStream, int itemsInRequestView)
            throws XDODmsException;

    /**
     * Acquires a table data service instance
     */
    ComponentService acquireTableService(InputStream inputStream)
            throws XDODmsException;

    /**
     * Acquires a component data service instance for a template containing
     * only repeating data fields and/or gauge fields
     */
    ComponentService acquireDataFieldService(InputStream inputStream)
            throws XDODmsException;

    /**
     * Acquires a component data service instance for rendering a dynamic image
     */
    ComponentService acquireDynamicImageService(InputStream inputStream)
            throws XDODmsException;

    /**
     * Acquires a list data service instance
     */
    ComponentService acquireListService(InputStream inputStream)
            throws XDODmsException;

    /**
     * Creates a view Context
     */
    IViewContext createViewContext(Locale locale, String xdoEngineVersion)
            throws XDODmsException;

    /**
     * Indicate whether a component execution should be cancelled or not
     */
    void setComponentCancelStatus(String componentId,
                                  boolean isCancelled);

    /**
     * Get component's cancel status
     */
    boolean getComponentCancelStatus(String componentId);

}
