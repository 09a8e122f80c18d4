package oracle.xdo.template.pdf.object;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * The FPDictionary class is implementation class of PDF Dictionary
 * when doing the form-processing operation.
 *
 */
public class FPDictionary
{

  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/FPDictionary.java,v 1.4 2007/08/08 21:45:53 devuser1 Exp $";

  private Hashtable objectDictionary = null;

  // The flag that indicates whether this object is changed or not.
  protected boolean isChanged = false;

  // The StringBuffer of the string representation of FormField Object
  protected StringBuffer formFieldBuffer = null;

  /* The XD Table(LinkedHashtable) that contains a list of the attributes
   * and their corresponding type.
   */
  protected XDOTable attributeList = null;

  // The constant value that indicates the attribute type - dictionary
  protected final int TYPE_DICTIONARY  = 0;

  // The constant value that indicates the attribute type - name object
  protected final int TYPE_NAME        = 1;

  // The constant value that indicates the attribute type - array
  protected final int TYPE_ARRAY       = 2;

  // The constant value that indicates the attribute type - text string
  protected final int TYPE_TEXTSTRING  = 3;

  // The constant value that indicates the attribute type - integer
  protected final int TYPE_INTEGER     = 4;

  // The constant value that indicates the attribute type - name, number, dictionary.
  protected final int TYPE_VARIOUS     = 5;

  /**
   * Default constructor
   */
  public FPDictionary()
  {
    // With a load factor of 1.0 the table is not rehashed until it holds 20 entries.
    objectDictionary = new Hashtable(20, (float)1.0);
    attributeList = new XDOTable(10,10);
  }

  /**
   * Parses the pdf object and retrieve the attribute values.
   * Puts them into the attribute dictionary.
   *
   * @param pdfObject The string of PDF object
   */
  public void parsePDFObject(String pdfObject) throws IllegalArgumentException
  {
    try
    {
      Vector attributes = attributeList.getKeys();
      int attrLength = attributes.size();

      for(int i=0; i < attrLength; i++)
      {
        String attrName = (String)attributes.elementAt(i);
        // getObject(i) is read by position, so it relies on the key vector and the values sharing
        // the same order.
        int type = ((Integer)attributeList.getObject(i)).intValue();
        int attrIdx = FormUtil.getAttrIndex(attrName, pdfObject);
        int startIdx = 0;
        if (attrIdx != -1)
        {
          // The value is read from just past the attribute name.
          startIdx = attrIdx + attrName.length();
        }
        else
        {
          continue;
        }

        switch (type)
        {
          case TYPE_DICTIONARY:
          {
            String dictVal = FormUtil.getDictionary(startIdx, pdfObject);
            // Empty results are skipped, so an attribute with an empty value is treated as absent.
            if ((dictVal != null) && !("".equals(dictVal)))
            {
              put(attrName, dictVal);
            }
            dictVal = null;
            break;
          }
          case TYPE_NAME:
          {
            String nameVal = FormUtil.getNameObject(startIdx,pdfObject);
            if ((nameVal != null) && (!"".equals(nameVal)))
            {
              put(attrName, nameVal);
            }
            nameVal = null;
            break;
          }
          case TYPE_ARRAY:
          {
            String arrayVal = FormUtil.getArray(startIdx,pdfObject);
            if ((arrayVal != null) && (!"".equals(arrayVal)))
            {
              put(attrName, arrayVal);
            }
            arrayVal = null;
            break;
          }
          case TYPE_TEXTSTRING:
          {
            String textVal = FormUtil.getTextString(startIdx,pdfObject);
            if ((textVal != null) && (!"".equals(textVal)))
            {
              put(attrName, textVal);
            }
            textVal = null;
            break;
          }
          case TYPE_INTEGER:
          {
            String intVal = FormUtil.getInteger(startIdx,pdfObject);
            if ((intVal != null) && (!"".equals(intVal)))
            {
              put(attrName, intVal);
            }
            intVal = null;
            break;
          }
          case TYPE_VARIOUS:
          {
            // A /V value is tried first as a text string and then as a name; other forms of value
            // are not stored.
            String textVal = FormUtil.getTextString(startIdx,pdfObject);
            if ((textVal != null) && (!"".equals(textVal)))
            {
              put(attrName, textVal);
            }
            else
            {
              String nameVal = FormUtil.getNameObject(startIdx,pdfObject);
              if ((nameVal != null) && (!"".equals(nameVal)))
              {
                put(attrName, nameVal);
              }
            }
            textVal = null;
            Object o = null;
            break;
          }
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
   * Puts a key(attribute name) and value(attribute value) pair into this hashtable
   * After a put operation, this method sets the isChanged variable to true
   *
   * @param key   The key to be placed into this hashtable.
   * @param value The value of the key.
   * @exception NullPointerException When value is null
   */
  public void put(String key, Object value) throws NullPointerException
  {
    // Hashtable rejects a null key or value with a NullPointerException.
    objectDictionary.put(key, value);
    // Any put, even one made during parsing, marks the object as changed, so the cached text is
    // rebuilt later.
    isChanged = true;
  }

  /**
   * Returns the value of the specified key(attribute name).
   *
   * @param  key The key to identify this attribute.
   * @return The attribute value to which the key is set or null
   *         if key does not exist in the Dictionary Object.
   */
  public Object get(String key)
  {
    return objectDictionary.get(key);
  }

  /**
   * Removes the specified attribute from this FPDictionary Object.
   * This method is somewhat different from the remove in java.hashtable
   * because remove in java.hashtable throws a runtime Exception when the parameter is null
   *
   * @param key The key of the attribute which will be removed
   * @return The value associated with the key.
   */
  public Object remove(Object key)
  {
    if (objectDictionary != null)
    {
      return objectDictionary.remove(key);
    }
    else
    {
      return null;
    }
  }

  /**
  * Returns the Size of this FPDictionary Object.
  *
  * @return The Size of this FPDictionary Object.
  */
  public int size()
  {
    if (objectDictionary == null)
    {
      return 0;
    }
    return objectDictionary.size();
  }

  public String toString()
  {
    formFieldBuffer = new StringBuffer();
    formFieldBuffer.append("\r"+"<<"+"\r");

    Vector attributes = attributeList.getKeys();
    int length = attributes.size();

    for(int i=0; i < length; i++)
    {
      String attrName = (String)attributes.elementAt(i);
      // Every stored value is cast to String, so put must only ever be given strings for
      // attributes that get written out.
      String attrValue = (String)get(attrName);
      if ((attrValue != null) && !("".equals(attrValue)))
      {
        formFieldBuffer.append(attrName);
        formFieldBuffer.append(" ");
        formFieldBuffer.append(attrValue);
        formFieldBuffer.append(" ");
      }
    }

    formFieldBuffer.append(">>"+"\r");
    // isChanged is set back to true here rather than cleared, so the cache checks in subclasses
    // never return the stored text.
    isChanged = true;

    return formFieldBuffer.toString();
  }

}
