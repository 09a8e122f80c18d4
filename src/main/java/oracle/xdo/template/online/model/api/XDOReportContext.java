/*
 * Defines what a report-building context offers: the kind of intermediate result being built,
 * indentation, output type, report source type, keyed parameter get and put, a report instance id,
 * a data model location and named resource streams. Alongside the methods sit shared constants:
 * XSL-FO attribute names with their point-size defaults, keys for global parameters, one prefilled
 * map of default parameters and the two output types. Parameters are addressed by ParamKey objects
 * rather than plain strings, and both parameter methods may throw XDOEngineException.
 */
package oracle.xdo.template.online.model.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import oracle.xdo.template.online.common.XDOEngineException;

public interface XDOReportContext extends XSLFOConstants {

  public static final int REPORT_TYPE = 0;

  public static final int CHART_TYPE = 2;

  //xslfo param constants
  public static final String BLOCK_SPACE_BEFORE = "space-before";    //pt
  public static final String BLOCK_SPACE_AFTER = "space-after";      //pt
  public static final String BLOCK_SPACE_BEFORE_DEFAULT = "12pt";
  public static final String BLOCK_SPACE_AFTER_DEFAULT = "4pt";
  public static final String CELL_HEIGHT = "cell-height";
  public static final String CELL_HEIGHT_DEFAULT = "12pt";
  public static final String FONT_SIZE = "font-size";                //pt
  public static final String FONT_SIZE_DEFAULT = "9pt";
  public static final String LINE_SPACE = "line-space";
  public static final String LINE_SPACE_DEFAULT = "12pt";

  //global parameter keys
  public static final ParamKey DIMENSION_SEPARATOR = new ParamKey("DimensionSeparator");
  public static final ParamKey INDENTATION = new ParamKey("Indentation");
  public static final ParamKey INPUT_SOURCE_FILE = new ParamKey("InputFile");
  public static final ParamKey OUTPUT_XSL_FILE = new ParamKey("OutputXslFile");
  public static final ParamKey OUTPUT_DOM_FILE = new ParamKey("OutputDomFile");
  public static final ParamKey INPUT_DATA_SOURCE = new ParamKey("InputDataFile");

  public static final int PARAM_INPUT_DATAFILE = 10;
  
  /**
   * A single map shared by every user of this interface; it is a mutable HashMap, so a put on it
   * anywhere is seen everywhere.
   */
  final static DefaultParameters DEFAULT_PARAMS = new DefaultParameters();

  public static final OutputType PDF = new OutputType("pdf");
  public static final OutputType HTML = new OutputType("html");

  public enum IRType {
    TABLE, CROSSTAB, HTML_CROSSTAB, HTML_SELECTOR,
    HTML_IMAGE, CHART, DATAFIELD, NONE
  }  

  IRType getIRType();

  void setIndent(int indent);

  int getIndent();

  OutputType getOutputType();

  int getReportSourceType();

  String getParameter(ParamKey key) throws XDOEngineException;

  String putParameter(ParamKey key, String param) throws XDOEngineException;

  String getReportInstanceId();

  String getDataModelURL();

  void setDataModelURL(String dataModelPath);

  InputStream getResource(String path);

  void setResource(String name, InputStream stream) throws IOException;

  /**
   * Wraps a parameter name; equals and hashCode are not overridden, so two keys built from the
   * same name are different keys and callers should use the constants above.
   */
  final class ParamKey {
    String mType;
    public ParamKey(String typeName) {
      mType = typeName;    
    }
    public String toString() {
      return mType;
    }
  }
  /**
   * Filled at construction; the layout entries reuse the attribute-name constants as keys and the
   * matching default constants as values.
   */
  final class DefaultParameters extends HashMap<String, String> {
      public DefaultParameters() {
        super.put("_XDOCALENDAR", "GREGORIAN");
        super.put("_XDOLOCALE", "en-US");
        super.put("_XDOTIMEZONE", "GMT");
        super.put("_XDODFOVERRIDE", ";");
        super.put("_XDOCURMASKS", ";");
        super.put("_XDOCHARTTYPE", "image/svg+xml");
        super.put("_XDOOUTPUTFORMAT", "application/pdf");
        super.put("_XDOSVGFONTEMBED", "true");
        super.put(BLOCK_SPACE_BEFORE, BLOCK_SPACE_BEFORE_DEFAULT);
        super.put(BLOCK_SPACE_AFTER, BLOCK_SPACE_AFTER_DEFAULT);
        super.put(FONT_SIZE, FONT_SIZE_DEFAULT);
        super.put(CELL_HEIGHT, CELL_HEIGHT_DEFAULT);
      }
  }

  class OutputType {
    /**
     * Shared counter that gives each new OutputType the next id: PDF, built first here, gets 1 and
     * HTML gets 2, provided no other OutputType is created before them.
     */
    static int mIntSeqCount = 1;
    String mType;
    int mIntSeqId = 1;

    public OutputType(String typeName) {
      mIntSeqId = mIntSeqCount;
      mIntSeqCount++;
      mType = typeName;
    }

    public int getSeqId() {
      return mIntSeqId;
    }

    public String toString() {
      return mType;
    }
  }
}
