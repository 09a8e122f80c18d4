package oracle.xdo.batch.bursting;

import java.util.Properties;
import java.util.Vector;

/** A layout of a bursting document: template location and type (pdf, rtf, xsl-fo), its data and locale. */
public class LayoutTemplate
{
  public String name;
  public String location;
  public String translation;
  public String type;
  public String locale;
  public String config_location;
  /**
   * The first entry is used only when the document has no data file of its own.
   */
  public Vector dataFileList = new Vector(1);
  private Properties fieldAlias;

  /**
   * The locale argument is ignored: every locale gets the same location.
   */
  public String getTemplate(String locale)
  {
    return location;
  }

  /**
   * Here too the locale is ignored, and the same translation is returned for every locale.
   */
  public String getTranslation(String locale)
  {
    return translation;
  }

  public Properties getFieldAlias()
  {
    return fieldAlias;
  }

  public void setFieldAlias(Properties alias)
  {
    fieldAlias = alias;
  }
}
