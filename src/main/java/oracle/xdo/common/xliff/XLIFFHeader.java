package oracle.xdo.common.xliff;

import java.util.Properties;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * Builds the frame of an XLIFF 1.0 document: xliff, file (with its attributes), header and an
 * empty body for the trans-units.
 */
public class XLIFFHeader
{
  /** The attributes of the file element, with their defaults. */
  private static final String[][] FILE_ATTRS = {
    {"source-language", "en-US"}, {"target-language", "en-US"}, {"datatype", "xml"},
    {"original", "template"}
  };

  private String mDataType;

  /** The datatype attribute of the file element that generateXLIFFHeader() writes. */
  public void setDataType(String dataType)
  {
    mDataType = dataType;
  }

  public XMLDocument generateXLIFFHeader()
  {
    Properties props = new Properties();
    if (mDataType != null)
      props.setProperty("datatype", mDataType);
    return generateXLIFFHeader(props);
  }

  /**
   * @param props values for the file element's attributes (source-language, target-language,
   *   datatype, original) and the product name (xliff_product_name, as the RTF parser sets it);
   *   may be null
   */
  public static XMLDocument generateXLIFFHeader(Properties props)
  {
    XMLDocument doc = new XMLDocument();
    XMLElement xliff = doc.createElement("xliff");
    xliff.setAttribute("version", "1.0");
    doc.appendChild(xliff);
    XMLElement file = doc.createElement("file");
    for (String[] a : FILE_ATTRS)
      file.setAttribute(a[0], props == null ? a[1] : props.getProperty(a[0], a[1]));
    String product = props == null ? null : props.getProperty("xliff_product_name");
    if (product != null)
      file.setAttribute("product-name", product);
    xliff.appendChild(file);
    file.appendChild(doc.createElement("header"));
    file.appendChild(doc.createElement("body"));
    return doc;
  }
}
