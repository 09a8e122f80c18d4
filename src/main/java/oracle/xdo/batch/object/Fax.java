/*
 * Fax delivery settings (server, number, and document name and type) on top of the inherited
 * credentials, proxy and alias.
 */
package oracle.xdo.batch.object;

/**
* Proper object for fax delivery implementation.
*
 *
*/
public class Fax extends Delivery
{
  private String mServer = null;
  private String mNumber = null;
  private String mDocumentName = null;
  private String mDocumentType = null;

  public Fax()
  {
    super();
  }

  /**
   * A null number is ignored, so a number once set can't be cleared through this method.
   */
  public void setNumber(String number)
  {
    if (number != null)
    {
      mNumber = number;
    }
  }
  
  public String getNumber()
  {
    return mNumber;
  }

  public String getServer()
  {
    return mServer;
  }
  
  public void setServer(String ippServer)
  {
    this.mServer = ippServer;
  }
  
  /**
   * Set document name and document type.
   *
   * @param docName - Document name
   * @param docType - Document type
   */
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
   * The copy gets the inherited fields, server and number, but not the document name or type,
   * which stay null in the copy.
   */
  public Object clone()
  {
    Fax faxCopy = new Fax();
    faxCopy.setPassword(this.getPassword());
    faxCopy.setUsername(this.getUsername());
    faxCopy.setProxy(this.getProxy());
    faxCopy.setServerAlias(this.getServerAlias());

    faxCopy.setServer(mServer);
    faxCopy.setNumber(mNumber);
        
    return faxCopy;
  }
    

}
