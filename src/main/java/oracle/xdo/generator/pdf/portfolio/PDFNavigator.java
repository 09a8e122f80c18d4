/*
 * Writes a portfolio navigator object: the SWF name, display name, ID, API version and a resource
 * name tree, plus optional description, category, version, load type, icon, locale, localized
 * strings and initial fields. Each optional entry is emitted only if its setter supplied a
 * non-null value. Every referenced name tree or dictionary is written only as an indirect
 * reference.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class PDFNavigator extends PDFPortfolioObject
{       
  private String mSWF;
  private String mName;
  private String mID;
  private String mAPIVersion;
  private PDFNameTree mResources;
  
  // properties for navigator
  private String mDesc;
  private String mCategory;
  private String mVersion;
  private String mLoadType;
  private String mIcon;
  private Locale mLocale;
  private PDFNameTree mStrings;
  
  // initial fields
  private PDFDictionary mInitialFields;
  
  /**
   *  Constant for module type load.
   */
  public static final String LOADTYPE_MODULE = "Module";

  /**
   *  Constant for default type load.
   */
  public static final String LOADTYPE_DEFAULT = "Default";
  
  /**
   * Resources must be non-null, because output always writes the /Resources reference.
   */
  public PDFNavigator(int objNo, int genNo, String swf, String name, String navigatorID, String apiVersion, PDFNameTree resources)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    
    mSWF = swf;
    mName = name;
    mID = navigatorID;
    mAPIVersion = apiVersion;
    mResources = resources;
  }
  
  @Override
  public long output(OutputStream out)
    throws IOException
  {
    printL(getIDString() + "obj");
    
    print("<<");
    print("/SWF (");
    printS(mSWF);
    print(") ");
    print("/Name (");
    printU(mName);
    print(")");
    // ID and API version are written into literal strings as given, with no escaping by print
    // helpers.
    print("/ID (" + mID + ")");
    print("/APIVersion (" + mAPIVersion + ")");
    print("/Resources " + mResources.getIDString() + "R");
    
    if (mDesc != null) {
      print("/Desc (");
      printU(mDesc);
      print(")");
    }
    if (mCategory != null) {
      print("/Category (");
      printU(mCategory);
      print(")");
    }
    if (mVersion != null) {
      print("/Version (" + mVersion + ")");
    }
    if (mLoadType != null) {
      print("/LoadType (" + mLoadType + ")");               
    }
    if (mIcon != null) {
      print("/Icon (" + mIcon + ")");
    }
    if (mLocale != null) {
      // Locale.toString gives forms such as "en_US" for Locale.US.
      print("/Locale (" + mLocale.toString() + ")");
    }
    if (mStrings != null) {
      print("/Strings " + mStrings.getIDString() + "R");
    }
    if (mInitialFields != null) {
      print("/InitialFields " + mInitialFields.getIDString() + "R");
    }
 
    print(">>");
    printL("");
    printL("endobj");
    
    byte[] bytes = getBytes();
    out.write(bytes);
    
    return bytes.length;
  }
  
  public void setCategory(String category)
  {
    mCategory = category;
  }
  
  public void setDesc(String desc)
  {
    mDesc = desc;
  }
  
  public void setIcon(String icon)
  {
    mIcon = icon;
  }
  
  public void setInitialFields(PDFDictionary initialFields)
  {
    mInitialFields = initialFields;
  }
  
  /**
   * Only the two LOADTYPE constants are accepted. Any other value, including null, leaves the
   * previous load type unchanged.
   */
  public void setLoadType(String loadType)
  {
    if (LOADTYPE_MODULE.equals(loadType)) {
    mLoadType = LOADTYPE_MODULE; 
    }
    else if (LOADTYPE_DEFAULT.equals(loadType)) {
      mLoadType = LOADTYPE_DEFAULT;
    }
  }
  
  public void setLocale(Locale locale)
  {
    mLocale = locale;
  }
  
  public void setStrings(PDFNameTree strings)
  {
    mStrings = strings;
  }
    
  public void setVersion(String version)
  {
    mVersion = version;
  }
}
