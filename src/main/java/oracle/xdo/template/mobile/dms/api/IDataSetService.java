package oracle.xdo.template.mobile.dms.api;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.IDataSet;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.dataset.View;

/**
 * Data service used to wrap around java data service.
 */
public interface IDataSetService extends IData
{
    /**
     * Loads data from an input file.
     * @throws XDODmsException - If an error occurs.
     */
    public void loadData() throws XDODmsException;

    /**
     * Gets the data set context encapsulating information for optimizing data services.
     *
     * @return the data set context.
     */
    public IDataSetContext getDataSetContext();

    /**
     * Sets actual column widths being rendered.
     *
     * @param widths - the rendered width for each column.
     */
    public void setFoRenderedColumnWidths(List<String> widths);

    /**
     * Gets the actual column widths being rendered for a Crosstab or a Table on PDF.
     * @return the rendered width for each column.
     */
    public List<String> getFoRenderedColumnWidths();

    /**
     * Gets the view data containing specified field data rows.
     * @return the view data.
     */
    public View getDataServiceView();

    /**
     * Gets a stream writer allowing writing XML content to.
     * @return the XML stream writer.
     */
    public XMLStreamWriter getXmlStreamWriter();

    /**
     * Gets the component data this service is working on.
     */
    public IComponentData getComponentData();

    /**
     * Gets the output format.
     * @return the output format.
     */
    public IData.FORMAT getOutputFormat();

    /**
     * Gets the data set file being processed.
     *
     * @return the data set file.
     */
    public File getInputFile();

    /**
     * Gets the loaded data set, once loadData has run.
     */
    public IDataSet getDataSet();

    /**
     * Builds component data for the given template from this service's data set.
     */
    public IComponentData createComponentData(final Template template);

    public Properties getProperties();

    /**
     * Creates a data store from the data set, with the given XPath expression used as a transform.
     */
    public IDataStore createDataStore(String transformXPathExpression);
}
