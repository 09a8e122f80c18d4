package oracle.xdo.template.online.dms.api;

import java.io.File;
import java.util.Set;

import oracle.xdo.template.online.dms.common.BusinessContext;

/**
 * IDataSetContext delivers basic data set information such as input file format,
 * connected business view for the business context and etc. A specific reporting service
 * can decide how to handle the information.
 */
public interface IDataSetContext {

    /**
     * Whether the input file holds XML or binary data.
     */
    public enum INPUT_FORMAT { XML, BINARY };

    BusinessContext getBusinessContext();

    /**
     * True when the data set is flat.
     */
    boolean isFlatDataSet();

    INPUT_FORMAT getInputFormat();

    File getInputFile();

    boolean hasBusinessView();

    /**
     * Paths of every field in the data set.
     */
    Set<String> getFieldPaths();

    String getContextPath();
    
}
