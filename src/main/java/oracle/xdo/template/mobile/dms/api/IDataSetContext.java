package oracle.xdo.template.mobile.dms.api;

import java.io.File;
import java.util.Set;

import oracle.xdo.template.mobile.dms.common.BusinessContext;

/**
 * Information about the data set being processed, used to optimize the data services.
 */
public interface IDataSetContext
{
    /**
     * Tells whether the input file holds XML or binary data.
     */
    public static enum INPUT_FORMAT { XML, BINARY };

    public BusinessContext getBusinessContext();

    public void setBusinessContext(BusinessContext bContext);

    /**
     * Flat and hierarchical data sets differ; getFieldPaths returns field paths only for
     * hierarchical ones.
     */
    public boolean isFlatDataSet();

    public boolean hasBusinessView();

    /**
     * Gets a set of field path names contained in a data set the service processes.
     * Note: For a hierarchical data set ONLY.
     *
     * @return the set of field path names. Null if this data set is not hierarchical.
     */
    public Set<String> getFieldPaths();

    /**
     * Gets the context path of the unzipped folder connected with a data set the service processes.
     * @return the context path.
     */
    public String getContextPath();

    public INPUT_FORMAT getInputFormat();

    public File getInputFile();
}
