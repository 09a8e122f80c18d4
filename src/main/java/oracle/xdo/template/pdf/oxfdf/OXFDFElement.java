/*
 * Holds one overflow action node: its type, such as "fill" or "duplicate", its attributes by name,
 * and its child nodes in insertion order. FieldSeparator reads the "overflow-field" attribute and,
 * for duplicate actions, the children.
 */
package oracle.xdo.template.pdf.oxfdf;

import java.util.Hashtable;
import java.util.Vector;

/**
* This object stores node name/type, attribute and value from xfdf file
*/

public class OXFDFElement 
{
    public final static String RCS_ID =
      "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/oxfdf/OXFDFElement.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";
    
  private String type = null;
  private Hashtable attrStorage = null;
  private Vector children = null;
  
  public OXFDFElement(String aType) 
  {
      type = aType;
      attrStorage = new Hashtable();
      children = new Vector();
    
  }
    
  public void setAttribute(String attrName, String attrValue) 
  {
      attrStorage.put(attrName, attrValue);
  }
    
  public String getAttributeValue(String attrName) 
  {
    return (String)attrStorage.get(attrName);
  }

  /**
   * Children are stored as plain Objects, but FieldSeparator casts each one to OXFDFElement.
   */
  public void addChild(Object child) 
  {
    children.addElement(child);
  }

  public Vector getChildren() 
  {
    return children;
  }
    
  public String getType() 
  {
    return type;
  }  
  
}
