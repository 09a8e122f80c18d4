/*
 * Models a form field dictionary: the constructor parses a field object's text and accepts it only
 * if both /FT and /T were read. addKid grows the /Kids array, and toString writes the dictionary
 * back as a numbered indirect object. The keys added to the inherited attribute table decide what
 * is parsed and the order in which the inherited toString writes them.
 */
package oracle.xdo.template.pdf.object;

import oracle.xdo.common.log.Logger;

/**
 * The FPFormField class represents the FormField Object.
 *
 * This class is Only used for the Form Processing.
 *
 */
public class FPFormField extends FPDictionary
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/FPFormField.java,v 1.4 2007/08/08 21:45:53 devuser1 Exp $";

  private String objHeader = null;

  private void initAttributeList()
  {
    attributeList.put("/FT",     new Integer(TYPE_NAME));
    attributeList.put("/T",      new Integer(TYPE_TEXTSTRING));
    attributeList.put("/Ff",     new Integer(TYPE_INTEGER));
    // Through TYPE_VARIOUS, /V is read first as a text string and, when that yields nothing, as a
    // name.
    attributeList.put("/V",      new Integer(TYPE_VARIOUS));
    attributeList.put("/TU",     new Integer(TYPE_TEXTSTRING));
    attributeList.put("/Kids",   new Integer(TYPE_ARRAY));
    attributeList.put("/DA",     new Integer(TYPE_TEXTSTRING));
    attributeList.put("/Parent", new Integer(TYPE_DICTIONARY));
  }

  /**
   * Default constructor
   */
  public FPFormField()
  {
    initAttributeList();
  }

  /**
   * Constructor with field string value
   * @param fieldString the field object string
   */
  public FPFormField(String fieldString) throws IllegalArgumentException
  {
    this();

    try
    {
      super.parsePDFObject(fieldString);

      Object ftObj = get("/FT");
      Object tObj  = get("/T");

      // parsePDFObject logs and swallows its own errors other than IllegalArgumentException, so a
      // parse that fails before both values are stored also ends in this exception.
      if ((ftObj == null) || (tObj == null))
      {
        throw new IllegalArgumentException("This argument is not a field object");
      }
      else
      {
        int objIdx = fieldString.indexOf("obj");
        if (objIdx != -1)
        {
          // Keeps the object header, for example "7 0 obj", for toString; if "obj" is missing, the
          // header stays null and "0 0 obj" is written instead.
          objHeader = fieldString.substring(0, objIdx + 3);
        }
      }

    }
    catch(IllegalArgumentException iae)
    {
      throw iae;
    }
    catch(Exception exc)
    {
      if (Logger.isEnabled(4))
        Logger.log(exc);
    }

  }

  /**
   * Adds the kid object reference into the Kids array of this form field.
   *
   * @param objRef The kid object reference
   */
  public void addKid(String objRef)
  {
    String kidsValue = (String)get("/Kids");
    if (kidsValue != null)
    {
      // The new reference goes before the first "]", so "[ 3 0 R ]" plus "5 0 R" becomes "[ 3 0 R
      // 5 0 R]". A value with no bracket, such as "3 0 R", is wrapped as "[ 3 0 R 5 0 R ]".
      int endBracketIdx = kidsValue.indexOf("]");
      StringBuffer buf = new StringBuffer(kidsValue);
      if (endBracketIdx != -1)
      {
        buf.insert(endBracketIdx, " "+objRef);
      }
      else
      {
        buf.insert(0, "[ ");
        buf.append(" "+objRef);
        buf.append(" ]");
      }
      put("/Kids", buf.toString());
      buf = null;
    }
    else
    {
      put("/Kids", "[ "+objRef+" ]");
    }
  }

  public String toString()
  {
    if ((formFieldBuffer != null) && (isChanged == false))
    {
      return formFieldBuffer.toString();
    }

    super.toString();

    if (objHeader != null)
    {
      formFieldBuffer.insert(0, objHeader+"\r");
    }
    else
    {
      formFieldBuffer.insert(0, "0 0 obj\r");
    }
    formFieldBuffer.append("endobj\r");

    return formFieldBuffer.toString();
  }
}
