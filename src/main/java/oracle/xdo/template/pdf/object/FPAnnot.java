/*
 * Models a widget annotation dictionary: it parses a widget object's text into attributes, can
 * point the widget at a parent field, and writes the dictionary back as an indirect object. The
 * attribute table built first decides which keys are read and the order in which the inherited
 * toString writes them, and this class wraps that output with an object header and endobj.
 */
package oracle.xdo.template.pdf.object;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * The FPAnnot class represents the Annot Object of a FormField Object(Widget)
 *
 * This class is Only used for the Form Processing.
 *
 */
public class FPAnnot extends FPDictionary
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/FPAnnot.java,v 1.4 2007/08/08 21:45:53 devuser1 Exp $";

  private String objHeader = null;

  /**
   * Replaces the inherited table, so only these twelve keys are handled, each with the reader type
   * that parsePDFObject uses for it.
   */
  private void initAttributeList()
  {
    attributeList = new XDOTable(10,10);
    attributeList.put("/Type",     new Integer(TYPE_NAME));
    attributeList.put("/Subtype",  new Integer(TYPE_NAME));
    attributeList.put("/P",        new Integer(TYPE_DICTIONARY));
    attributeList.put("/Rect",     new Integer(TYPE_ARRAY));
    attributeList.put("/F",        new Integer(TYPE_INTEGER));
    attributeList.put("/AP",       new Integer(TYPE_DICTIONARY));
    attributeList.put("/AS",       new Integer(TYPE_NAME));
    attributeList.put("/AA",       new Integer(TYPE_DICTIONARY));
    attributeList.put("/DR",       new Integer(TYPE_DICTIONARY));
    attributeList.put("/DA",       new Integer(TYPE_TEXTSTRING));
    attributeList.put("/Q",        new Integer(TYPE_INTEGER));
    attributeList.put("/Parent",   new Integer(TYPE_DICTIONARY));
  }

  /**
   * Default constructor
   */
  public FPAnnot()
  {
    initAttributeList();
  }

  /**
   * Constructor with field string value
   * @param annot the annotation object string
   */
  public FPAnnot(String annot) throws IllegalArgumentException
  {
    this();

    try
    {
      // Text without a /Widget key is rejected before any parsing, and the
      // IllegalArgumentException reaches the caller through the rethrow below.
      int widgetIdx = FormUtil.getAttrIndex("/Widget", annot);
      if (widgetIdx == -1)
      {
        throw new IllegalArgumentException("This argument is not a widget object");
      }
      super.parsePDFObject(annot);


      int ftIdx = FormUtil.getAttrIndex("/FT",annot);
      int tIdx  = FormUtil.getAttrIndex("/T", annot);

      if ((ftIdx != -1) && (tIdx != -1))
      {
        int objIdx = annot.indexOf("obj");
        if (objIdx != -1)
        {
          // When /FT and /T are also present, /Parent is set to the object's own reference, so "12
          // 0 obj" gives "12 0 R". objHeader then stays null, and toString writes "0 0 obj" as the
          // header.
          put("/Parent", annot.substring(0,objIdx)+"R");
        }
        else
        {
          remove("/Parent");
        }
      }
      else
      {
        int objIdx = annot.indexOf("obj");
        if (objIdx != -1)
        {
          objHeader = annot.substring(0, objIdx + 3);
        }
      }
    }
    catch(IllegalArgumentException iae)
    {
      throw iae;
    }
    catch(Exception exc)
    {
      // Other failures are only logged, when level 4 is enabled, and leave an annotation holding
      // whatever attributes were stored so far.
      if (Logger.isEnabled(4))
        Logger.log(exc);
    }
  }

  /**
   * Sets the parent if this annotation
   * @param objRef parent object reference
   */
  public void setParent(String objRef)
  {
    put("/Parent", objRef);
  }

  public String toString()
  {
    // The stored text is reused only when a buffer exists and isChanged is false; the inherited
    // toString sets isChanged to true after it builds the buffer.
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
