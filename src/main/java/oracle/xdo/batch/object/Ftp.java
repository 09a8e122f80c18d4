/*
 * FTP delivery settings: server, port kept as a string, login, remote directory and file name,
 * document name and type, and a secure flag. The login lives in this class's own fields rather
 * than in those of Delivery.
 */
package oracle.xdo.batch.object;

public class Ftp extends Delivery
{
  private String ftpServer = null;
  private String ftpPort = null;
  private String ftpUserName = null;
  private String ftpPassword = null;
  private String ftpDirectory = null;
  private String ftpFileName = null;
  
  private String documentName = null;
  private String documentType = null;
  
  private boolean secureFtp = false;

  /**
   * Constructor
   *
   */
  public Ftp()
  {
    super();

  }

 
  
  public String getServer()
  {
    return ftpServer;
  }
  
  public void setServer(String server)
  {
    this.ftpServer = server;
  }
  
  public void setPort(String port)
  {
    this.ftpPort = port;
  }

  public String getPort()
  {
    return ftpPort;
  }

  
  /**
   * getUserName and setUserName use ftpUserName, a different field from the inherited getUsername,
   * so setting one leaves the other unchanged.
   */
  public String getUserName()
  {
    return ftpUserName;
  }
  
  public void setUserName(String userName)
  {
    ftpUserName = userName;
  }
  
  /**
   * Overrides Delivery's accessor, so the password goes to ftpPassword and the base field stays
   * null.
   */
  public String getPassword()
  {
    return ftpPassword;
  }
  
  public void setPassword(String password)
  {
    ftpPassword = password;
  }
  
  public String getRemoteDirectory()
  {
    return ftpDirectory;
  }
  
  public void setRemoteDirectory(String directory)
  {
    ftpDirectory = directory;
  }
  
  public String getRemoteFileName()
  {
    return ftpFileName;
  }
  
  public void setRemoteFileName(String fileName)
  {
    this.ftpFileName = fileName;
  }
  
  public void setDocument(String docName, String docType)
  {
    this.documentName = docName;
    this.documentType = docType;
  }

  public String getDocumentName()
  {
    return documentName;
  }

  public String getDocumentType()
  {
    return documentType;
  }

  /**
   * Only switches the flag on; nothing here turns it back off.
   */
  public void setSecureFtp()
  {
    this.secureFtp = true;
  }

  public boolean isSecureFtp()
  {
    return this.secureFtp;
  }
}
