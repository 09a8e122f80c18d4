/*
 * Keeps the form fields of a document by name, together with shared font data: a font-resource
 * table with its list of names, a base-font name table, and a list of template appearance object
 * numbers without duplicates. Fields sit in an XDOTable read both by name and by index, so callers
 * can walk them with getNumberOfFields and getFieldName or filter them by type code.
 */
package oracle.xdo.template.pdf.scalable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.XDOTable;

public class FieldsInfo
{
  public FieldsInfo()
  {
    super();
    mStorage = new XDOTable();
    mTemplateAPObjectVector = new Vector();
  }
  private Vector mTemplateAPObjectVector = null;
  
  /**
   * Returns true only when the number was not yet listed; Vector.indexOf compares with equals, so
   * the same number is never added twice.
   */
  public boolean addTemplateAPObjectNumber(String apObjectNumber)
  {
    if(mTemplateAPObjectVector.indexOf(apObjectNumber) == -1)
    {
      mTemplateAPObjectVector.addElement(apObjectNumber);
      return true;
    }
    return false;
  }
  
  private Hashtable mDefaultBaseFontNames = null;
  public void setBaseFontNames(Hashtable baseFontTable)
  {
    mDefaultBaseFontNames = baseFontTable;
  }
  
  /**
   * Returns null when no table was set or the name is absent; a null name makes Hashtable.get
   * throw, which is logged and also gives null.
   */
  public String getBaseFontName(String fontName)
  {
    String baseFontName = null;
    try
    {
      if(mDefaultBaseFontNames != null)
      {
        baseFontName = (String)mDefaultBaseFontNames.get(fontName);
      }
    }
    catch( Throwable t)
    {
      Logger.log(t, 1);
    }
    
    return baseFontName;
  }
  
  // Stores the default font resources and collects their font names.
  public void setDefaultFontResources(Hashtable fontResources)
  {
    // A null table keeps any earlier name list; otherwise the names follow the table's key
    // enumeration, which has no set order.
    mDefaultFontResources = fontResources;
    if(mDefaultFontResources != null)
    {
      Enumeration fontNames = mDefaultFontResources.keys();
      mDefaultFontNames = new Vector(mDefaultFontResources.size());
      while( fontNames.hasMoreElements())
      {
        mDefaultFontNames.addElement(fontNames.nextElement());
      }
    }
  }
  
  public Vector getDefaultFontNames()
  {
    return mDefaultFontNames;
  }
  
  public Hashtable getDefaultFontResources()
  {
    return mDefaultFontResources;
  }
 
  public String getDefaultFontReference(String fontName)
  {
    String fontReference = null;
    if(mDefaultFontResources != null)
    {
      fontReference = (String)mDefaultFontResources.get(fontName);
    }
    return fontReference;
  }
  
  public void addFieldInfo(FieldInfo fieldInfo)
  {
    if(mStorage == null)
      mStorage = new XDOTable(10,5);
      
    // Keyed by getName(), so the name must be set before the field is added.
    mStorage.put(fieldInfo.getName(), fieldInfo);
  }
  
  public FieldInfo getFieldInfo(String fieldName)
  {
    return (FieldInfo)mStorage.getObject(fieldName);
  }
  
  public String getFieldName(int index)
  {
    return mStorage.getKey(index);
  }  
  
  public int getNumberOfFields()
  {
    return mStorage.size();
  }
  
  /**
   * Builds one log entry with a line per field, and does nothing unless fields exist and level-1
   * logging is on.
   */
  public void printInfo()
  {
    if(mStorage == null || mStorage.size() == 0)
      return;
    if(!Logger.isEnabled(1))
    {
      return ;
    }
    
    int fieldSize = mStorage.size();
    String fieldName = null;
    FieldInfo fieldInfo = null;
    StringBuffer logBuffer = new StringBuffer();
    for(int i = 0 ; i < fieldSize ; i++)
    {
      fieldName = mStorage.getKey(i);
      fieldInfo = (FieldInfo)mStorage.getObject(i);
      logBuffer.append(fieldInfo.toString()).append('\n');
    }
    try
    {
      Logger.log(logBuffer.toString(), 1);
    }
    catch(Throwable t)
    {
      Logger.log(t);
    }
  }
  
  public Vector getAPObjectNumbers(String fieldName)
  {
    Vector fieldNames = mStorage.getKeys();
    
    // An unknown name gives null without calling the index form.
    int index = fieldNames.indexOf(fieldName);
    
    return (index == -1) ? null : getAPObjectNumbers(index);
  }
  
  public Vector getAPObjectNumbers(int index)
  {
    return null;
  }
  
  /**
   * Returns null, not an empty vector, when no field has the type; e.g. 101, labelled CheckBox by
   * FieldInfo, gathers the name of every field with that code.
   */
  public Vector getFieldNames(int fieldType)
  {
    Vector fieldNames = null;
    Object fieldName  =null;
    if(mStorage != null)
    {
      int size = mStorage.size();
      FieldInfo fieldInfo = null;
     
      for(int i = 0 ; i < size ; i++)
      {
        fieldInfo = (FieldInfo)mStorage.getObject(i);
        if(fieldInfo.getType() == fieldType)
        {
          if(fieldNames == null)
          {
            fieldNames = new Vector(5);
          }
          fieldName = mStorage.getKey(i);
          fieldNames.addElement(fieldName);
        }
        fieldName = null;
      }
    }
    return fieldNames;
  }
  
  public Vector mFieldObjectNumbersList = null;
  public String mDAValue = null;
  public String mDRValue = null;
  private Hashtable mDefaultFontResources = null;
  private XDOTable mStorage = null;
  private Vector mDefaultFontNames = null;
  
}
