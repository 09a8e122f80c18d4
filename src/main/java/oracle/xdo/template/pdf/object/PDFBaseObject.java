package oracle.xdo.template.pdf.object;

import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *   The super class of various PDF objects
 *
 */
public abstract class PDFBaseObject
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/Obj4Pdf.java,v 1.4 2007/08/08 21:45:53 devuser1 Exp $";

  ///    type of the Object
  protected String type = null;
  
  ///    The Line Feed character for PDF
  protected static String EOL  = "\r\n";

  /**
   *  The size of the resulting stream
   */
  private int objLength = 0;
  
  /**
   *   The StringBuffer for the construction of the Object
   */
  protected StringBuffer result = new StringBuffer();


  /**
   *   The object identifier
   */
  protected String objId = null;

  /**
   *   Attribute and Value Vector of the object
   */
  protected Vector attribute = null;

  /**
   *   Method to compose the pdf file form the structure
   */
  protected void composeObj()
  {
  }


  /**
   *   Method to return the String representation of the object
   *
   *   @return The replacement of toString
   */
  public String getResult()
  {
    // The buffer is reset first because composeObj only appends to it; without this a second call
    // would repeat the object.
    result = new StringBuffer();
    composeObj();
    return result.toString();
  }

  /**
   *   The toString() method for an object
   *
   *   @return A String representation of an object
   */
  public String toString()
  {
    // Composes afresh on every call, so toString and getResult always return the same text.
    result = new StringBuffer();
    composeObj();
    return result.toString();
  }

  /**
   *   Prints out the object to an outputstream; does nothing by default
   *
   *   @param    fos the outputstream for the PDF document
   */
  public void print(FileOutputStream fos)
  {
  }

  /**
   *   Returns the object identifier
   *
   *   @return the object identifier.
   */
  public String getObjId()
  {
    return objId;
  }

  /**
   *   Returns the object reference in the format "obj-number generation R"
   *
   *   @return the object reference, or null if the identifier has not three tokens.
   */
  public String getObjRef()
  {
    StringTokenizer token = new StringTokenizer(objId);
    // The identifier must have exactly three tokens. For example "12 0 obj" gives "12 0 R"; a null
    // objId throws a NullPointerException.
    if (token.countTokens() != 3)
    {
      return null;
    }
    // The third token is counted but never read or checked to be "obj".
    return token.nextToken() + " " + token.nextToken() + " R";
  }

  /**
   *   Set the object identifier
   *
   *   @param    id The object identifier.
   */
  public void setObjId(String id)
  {
    // getObjRef expects this to be the object number, generation and "obj", separated by
    // whitespace.
    objId = id;
  }


  /**
   *   Get the size of the object in bytelength
   *
   *   @return the size of this object in byte.
   */
  public int getLength()
  {
    return objLength;
  }

  /**
   *   Set the size of this object in byte
   *
   *   @param   length The size of this object in byte
   */
  protected void setObjLength(int length)
  {
    // Subclasses set this at the end of composeObj, so getLength returns 0 until the object has
    // been composed.
    objLength = length;
  }

  /**
   * Creates an object of the specified string.
   *
   * @param  object The string value
   * @return null
   */
  static public Object createInstance(String object)
  {
    // This is static, so a subclass's createInstance hides it. Called through PDFBaseObject, it
    // returns null for any string.
    return null;
  }
}
