/*
 * WebDAV delivery settings: folder, server, port as a string, login, remote directory and file
 * name, and document name and type. Folder and remote directory are separate fields with no link
 * between them.
 */
package oracle.xdo.batch.object;

public class Webdav extends Delivery
{
  private String mFolder = null;
	private String webdavServer = null;
	private String webdavPort = null;
	private String webdavUserName = null;
	private String webdavPassword = null;
	private String webdavDirectory = null;
	private String webdavFileName = null;
	
	private String documentName = null;
	private String documentType = null;

  /**
   * Constructor
   *
   */
  public Webdav()
  {
    super();

  }
  
  public String getFolder()
  {
    return mFolder;
  }
  
  public void setFolder(String folder)
  {
    this.mFolder = folder;
  }
  
  public String getServer()
  {
    return webdavServer;
  }
  
  public void setServer(String server)
  {
    this.webdavServer = server;
  }
  
  public void setPort(String port)
  {
    this.webdavPort = port;
  }

  public String getPort()
  {
    return webdavPort;
  }

  
  /**
   * Uses webdavUserName, not the inherited username field, so getUsername does not see what is set
   * here.
   */
  public String getUserName()
  {
    return webdavUserName;
  }
  
  public void setUserName(String userName)
  {
    this.webdavUserName = userName;
  }
  
  /**
   * Overrides Delivery's accessor, so the password lives in webdavPassword and the base field is
   * left null.
   */
  public String getPassword()
  {
    return webdavPassword;
  }
  
  public void setPassword(String password)
  {
    this.webdavPassword = password;
  }
  
  public String getRemoteDirectory()
  {
    return webdavDirectory;
  }
  
  public void setRemoteDirectory(String directory)
  {
    this.webdavDirectory = directory;
  }
  
  public String getRemoteFileName()
  {
    return webdavFileName;
  }
  
  public void setRemoteFileName(String fileName)
  {
    this.webdavFileName = fileName;
  }
  
  /**
   * Name and type are set together; passing null for either clears it.
   */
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
  
}
