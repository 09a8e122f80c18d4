package oracle.xdo.template.online.dms.data;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.dataset.BusinessView;

/**
 * Holds the input file, its format, the business context and an optional business view for one
 * data set; every constructor builds a new business context from the given field types.
 */
public class DataSetContext implements IDataSetContext {
  BusinessContext mBusinessContext = null;
  BusinessView mBusinessView = null;
  File mInputFile = null;
  IDataSetContext.INPUT_FORMAT mInputFormat = null;
  String mContextPath = null;
  Set<String> mFieldPaths = null;

  /**
  * Construct a data set context
  * @param input input file
  * @param inputFormat input file format
  * @param fieldTypes field names and data types used by the template
  * @param locale locale for this data file
  * @param timeZoneID time zone ID for this data file
  * @param bv business view
  */
  public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
                        Map<String, String> fieldTypes, Locale locale,
                        String timeZoneID, BusinessView bv) {
    // The business view is stored as given, so hasBusinessView() reports false when bv is null.
    mBusinessView = bv;
    mBusinessContext = new BusinessContext(fieldTypes, locale, timeZoneID);
    // Only three of the five constructors copy the field paths; with the other two getFieldPaths()
    // returns null.
    mFieldPaths = mBusinessContext.getFieldPaths();
    init(input, inputFormat);
  }

  /**
  * Construct a data set context
  * @param input input file
  * @param inputFormat input file format
  * @param fieldTypes field names and data types used by the template
  * @param contextPath context path to the position where the template is bound to
  */
  public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
                        Map<String, String> fieldTypes, String contextPath) {
    mBusinessContext = new BusinessContext(fieldTypes);
    mFieldPaths = mBusinessContext.getFieldPaths();
    // An explicit context path takes precedence over the business context's own path in
    // getContextPath().
    mContextPath = contextPath;
    init(input, inputFormat);
  }

  /**
  * Construct a data set context
  * @param input input file
  * @param inputFormat input file format
  * @param fieldTypes field names and data types used by the template
  */
  public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
                        Map<String, String> fieldTypes) {
    // No business view is set here, so getBusinessView() returns null and hasBusinessView()
    // returns false.
    mBusinessContext = new BusinessContext(fieldTypes);
    init(input, inputFormat);
  }

  /**
  * Construct a data set context
  * @param input input file
  * @param inputFormat input file format
  * @param fieldTypes field names and data types used by the template
  * @param locale locale for this data file
  * @param timeZoneID time zone ID for this data file
  */
  public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
                        Map<String, String> fieldTypes, Locale locale,
                        String timeZoneID) {
    mBusinessContext = new BusinessContext(fieldTypes, locale, timeZoneID);
    init(input, inputFormat);
    // This is the only constructor that creates its own business view, filled from the business
    // context built just above it.
    mBusinessView = new BusinessView();
    mBusinessView.readBusinessContext(mBusinessContext);
  }

  /**
  * Construct a data set context
  * @param input input file
  * @param inputFormat input file format
  * @param fieldTypes field names and data types used by the template
  * @param locale locale for this data file
  * @param timeZoneID time zone ID for this data file
  * @param contextPath context path to the position where the template is bound to
  */
  public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
                        Map<String, String> fieldTypes, Locale locale,
                        String timeZoneID, String contextPath) {
    mBusinessContext = new BusinessContext(fieldTypes, locale, timeZoneID);
    mContextPath = contextPath;
    init(input, inputFormat);
  }

  /**
   * Shared by every constructor; it only records the file and its format and never opens or checks
   * the file.
   */
  private void init(File input, IDataSetContext.INPUT_FORMAT inputFormat) {
    mInputFile = input;
    mInputFormat = inputFormat;
  }

  public BusinessContext getBusinessContext() {
    return mBusinessContext;
  }

  public BusinessView getBusinessView() {
    return mBusinessView;
  }

  public boolean hasBusinessView() {
    return mBusinessView != null;
  }

  public Set<String> getFieldPaths() {
    return mFieldPaths;
  }

  /**
   * This reads the business context's path even when an explicit context path was given, so it can
   * disagree with getContextPath().
   */
  public boolean isFlatDataSet() {
    String ctxPath = mBusinessContext.getContextPath();
    return mBusinessContext.isFlatDataSet(ctxPath);
  }

  /**
  * @return the explicit context path if one was given, otherwise the business context's path
  */
  public String getContextPath() {
    return mContextPath != null ? mContextPath : mBusinessContext.getContextPath();
  }

  public IDataSetContext.INPUT_FORMAT getInputFormat() {
    return mInputFormat;
  }

  public File getInputFile() {
    return mInputFile;
  }
}
