/*
 * Printer settings for a print delivery: printer, copy count, paper size, layout, sides, document
 * name and type, and IPP properties. The constructor fills in one copy, letter, portrait and
 * onesided, while the printer, document fields and properties stay null until set.
 */
package oracle.xdo.batch.object;

import java.util.Properties;

/**
 * Print Object
 *
 * This class will cover the printer properties.
 *
 */
public class Print extends Delivery
{
  private String mPrinter = null;
  private int    mCopyNo = 0;
  private String mPaperSize = null;
  private String mLayout = null;
  private String mSides = null;

  private String mDocumentName = null;
  private String mDocumentType = null;

  private Properties mProperties = null;


  /**
   * Constructor
   *
   */
  public Print()
  {
    super();

    // Default copy number
    mCopyNo   = 1;
    // Default paper size
    mPaperSize = "letter";
    // Default portrait
    mLayout = "portrait";
    // Default one-sided
    mSides = "onesided";
  }

 
  
  public String getPrinter()
  {
    return mPrinter;
  }
  
  public void setPrinter(String printer)
  {
    mPrinter = printer;
  }
  
  public int getCopyNo()
  {
    return mCopyNo;
  }
  
  /**
   * Stores the count as given, replacing the default of 1.
   */
  public void setCopyNo(int copy)
  {
    mCopyNo = copy;
  }
  
  public String getPaperSize()
  {
    return mPaperSize;
  }
  
  public void setPaperSize(String paperSize)
  {
    mPaperSize = paperSize;
  }
  
  public String getLayout()
  {
    return mLayout;
  }
  
  public void setLayout(String layout)
  {
    mLayout = layout;
  }
  
  public String getSides()
  {
    return mSides;
  }
  
  public void setSides(String sides)
  {
    mSides = sides;
  }
  
  public void setDocument(String docName, String docType)
  {
    mDocumentName = docName;
    mDocumentType = docType;
  }

  public String getDocumentName()
  {
    return mDocumentName;
  }

  public String getDocumentType()
  {
    return mDocumentType;
  }
  
  /**
   * A null argument is ignored, so properties once set can't be cleared. The Properties object is
   * kept by reference, so later changes to it show through.
   */
  public void setIPPProperties(Properties properties)
  {
    if (properties != null)
    this.mProperties = properties;
  }

  public Properties getIPPProperties()
  {
    return mProperties;
  }
}
