/*
 * Holds the raw /Fields, /DR, /DA and /Q entry values of a form dictionary as strings. The values
 * are either passed to the constructor or read out of an object's text by createInstance. A value
 * stays null when its key is absent, and addField grows the fields array through FormUtil.
 */
package oracle.xdo.template.pdf.object;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FormUtil;

/**
 * The AcroForm class represents the AcroForm Object.
 *
 */
public class AcroForm
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/AcroForm.java,v 1.4 2007/08/08 21:45:53 devuser1 Exp $";

  private String attr_fields = null;
  private String attr_dr = null;
  private String attr_da = null;
  private String attr_q = null;

  /**
   * Default constructor
   */
  public AcroForm()
  {
  }

  public AcroForm(String fields,
                  String dr,
                  String da,
                  String q)
  {
    attr_fields = fields;
    attr_dr = dr;
    attr_da = da;
    attr_q = q;
  }

  public String getFields()
  {
    return attr_fields;
  }

  public String getDR()
  {
    return attr_dr;
  }

  public String getDA()
  {
    return attr_da;
  }

  public String getQ()
  {
    return attr_q;
  }

  /**
   * Returns true once FormUtil.addRefToArray gives back the new array text. If that call throws,
   * the exception is logged, false is returned, and attr_fields keeps its old value because the
   * assignment never runs.
   */
  public boolean addField(String objRef)
  {
    try
    {
      attr_fields = FormUtil.addRefToArray(attr_fields, objRef);
      return true;
    }
    catch(Exception exc)
    {
      // for debugging
      Logger.log(exc);
      return false;
    }
  }

  /**
   * Create the acroform object
   *
   * @param oneObject  The acroform object
   * @return The acroform object.
   */
  static public AcroForm createInstance(String oneObject)
  {
    try
    {
      // Each key is found at its first occurrence anywhere in the text, and the index of the key
      // itself, not of its value, is handed to the FormUtil reader.
      int fieldsIdx = oneObject.indexOf("/Fields");
      String fieldsValue = null;
      if (fieldsIdx != -1)
      {
        fieldsValue = FormUtil.getArray(fieldsIdx, oneObject);
      }

      int drIdx = oneObject.indexOf("/DR");
      String drValue = null;
      if (drIdx != -1)
      {
        drValue = FormUtil.getDictionary(drIdx, oneObject);
      }

      int daIdx = oneObject.indexOf("/DA");
      String daValue = null;
      if (daIdx != -1)
      {
        daValue = FormUtil.getPdfString(daIdx, oneObject);
      }

      int qIdx = oneObject.indexOf("/Q");
      String qValue = null;
      if (qIdx != -1)
      {
        qValue = FormUtil.getInteger(qIdx, oneObject);
      }

      return new AcroForm(fieldsValue, drValue, daValue, qValue);
    }
    catch(Exception exc)
    {
      // for debugging
      Logger.log(exc);
      // Any exception, such as one from a null argument, ends here: it is logged and null is
      // returned instead of a partly filled AcroForm.
      return null;
    }
  }

}
