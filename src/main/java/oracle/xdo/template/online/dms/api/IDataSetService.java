/*
 * Base contract for a data set service, with loadData declared to fail with XDODmsException.
 * Besides loading, it exposes the data set, its context, component data, the service view and
 * properties. It builds component data from a template and a data store for a context path, and it
 * carries output settings: the format, an XML stream writer and FO-rendered column widths.
 */
package oracle.xdo.template.online.dms.api;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.dataset.View;

/**
 * Data Set Service is a basic data set interface.
 */
public interface IDataSetService extends IData {

    void loadData() throws XDODmsException;

    IDataSetContext getDataSetContext();

    IDataSet getDataSet();

    IComponentData getComponentData();

    View getDataServiceView();

    Properties getProperties();

    IComponentData createComponentData(Template template);

    FORMAT getOutputFormat();

    XMLStreamWriter getXmlStreamWriter();

    /**
     * The FO column widths are held as strings, and a setter and getter are declared as a pair.
     */
    void setFoRenderedColumnWidths(List<String> foRenderedColumnWidths);

    List<String> getFoRenderedColumnWidths();

    IDataStore createDataStore(String contextPath);

    File getInputFile();
}
