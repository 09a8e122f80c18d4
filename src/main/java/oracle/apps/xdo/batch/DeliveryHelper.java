package oracle.apps.xdo.batch;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.batch.object.Delivery;
import oracle.apps.xdo.batch.object.Fax;
import oracle.apps.xdo.batch.object.Ftp;
import oracle.apps.xdo.batch.object.Message;
import oracle.apps.xdo.batch.object.Print;
import oracle.apps.xdo.batch.object.Webdav;
import oracle.apps.xdo.common.XDOVersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.delivery.DeliveryConfigReader;
import oracle.apps.xdo.delivery.DeliveryManager;
import oracle.apps.xdo.delivery.DeliveryPropertyDefinitions;
import oracle.apps.xdo.delivery.DeliveryRequest;
import oracle.apps.xdo.delivery.DeliveryResponse;
import oracle.apps.xdo.delivery.DeliveryTypeDefinitions;
import oracle.apps.xdo.delivery.UndefinedRequestTypeException;
import oracle.apps.xdo.delivery.ipp.IPPDeliveryHelper;
import oracle.apps.xdo.delivery.smtp.Attachment;
import oracle.apps.xdo.delivery.smtp.SMTPPropertyDefinitions;

/**
 *
 * The class delivers output files (Email, Fax, Print, WebDAV and FTP).
 * Its objective is to hide the delivery implementation and simplify delivery operation.
 * It can be used directly in other java programs to deliver files.
 *
 */

public class DeliveryHelper implements BatchConstants, DeliveryTypeDefinitions,
                                       DeliveryPropertyDefinitions, SMTPPropertyDefinitions
{
  /**
   * Recording the class version runs once, when the class is loaded.
   */
  public static final String RCS_ID = "$Header:$";
  public static final boolean RCS_ID_RECORDED =
    XDOVersionInfo.recordClassVersion(RCS_ID,
                                      "oracle.apps.xdo.batch");

  //delivery manager
  private DeliveryManager mDeliveryMgr = null;

  //request bank
  private Vector mRequestBank = null;

  private BatchUtil mBatchUtil = null;

  //Temp dir
  private String mTmpDir = null;

  /**
   *
   * private empty constructor
   *
   */
  private DeliveryHelper()
  {
    // Any construction failure is only logged, so the manager, request bank or util may stay null
    // and fail on first use instead.
    try
    {
      //Delivery manager using the default configuration
      mDeliveryMgr = new DeliveryManager();

      //Create a new requeset bank
      mRequestBank = new Vector(5);

      //Batch util
      mBatchUtil = new BatchUtil();
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
  }

  //Constructor
  public DeliveryHelper(String pTmpDir)
  {
    // this() must run first because it creates the manager, bank and util; mTmpDir is then set for
    // every request built later.
    this();
    mTmpDir = pTmpDir;
  }

  /**
   *
   * Set delivery configuration file.
   * Use this method if you have specific delivery configuration file.
   *
   * @param configFile: delivery configuration file
   */
  public void setDeliveryConfig(String configFile)
  {
    mDeliveryMgr.reloadConfig(configFile);
  }

  /***
   *
   * Create email delivery request based on
   * pre-defined processing delivery elements.
   *
   * @param mes: delivery email object
   * @return the delivery request
   */
  private DeliveryRequest getEmailDeliveryRequest(Message mes)
  {
    DeliveryRequest pdr = null;
    boolean setDocument = false;
    try
    {
      //Retrieve mail server from the parsed delivery object
      String server = mes.getServer();

      // Create the delivery email request
      pdr = mDeliveryMgr.createRequest("smtp_email");

      //Set server properties

      //Set mail server
      if (server != null && !"".equals(server))
        pdr.addProperty("HOST:String", server);
      else
      {
        //Set the default mail server if none of server is defined
        //Retrieve mail server alias from the parsed delivery object
        String serverAlias = mes.getServerAlias();
        // Server resolution order: explicit host, then the configured alias, then the manager's
        // default SMTP server name.
        if (serverAlias != null && !"".equals(serverAlias))
          pdr.addProperty("SERVER_NAME:String", serverAlias);
        else
          pdr.addProperty("SERVER_NAME:String",mDeliveryMgr.getDefaultServerName("smtp_email"));
      }

      //Set the port
      String port = mes.getPort();
      // Port is optional. A value that is not a number is logged and left out, and the request is
      // still built and returned.
      if (port != null && !"".equals(port))
      {
        try
        {
          pdr.addProperty("PORT:Integer", new Integer(port));
        }
        catch (NumberFormatException nfe)
        {
          Logger.log("The port must be number. The email may not be delivered because of incorrect port setting.", 5);
          Logger.log(this, nfe);
        }
      }

      //Retrieve username, password from the parsed delivery object
      String usr = mes.getUsername();
      // Null credentials are left out. An empty string is still passed on.
      if (usr != null)
        pdr.addProperty("USERNAME:String", usr);

      String pwd = mes.getPassword();
      if (pwd != null)
        pdr.addProperty("PASSWORD:String", pwd);

      //Set recipients
      String to = mes.getTo();
      if (to != null && !"".equals(to))
        pdr.addProperty("SMTP_TO_RECIPIENTS:String", to);


      //Field in cc
      String cc = mes.getCc();
      if (cc != null && !"".equals(cc))
        pdr.addProperty("SMTP_CC_RECIPIENTS:String", cc);

      //Field in bcc
      String bcc = mes.getBcc();
      if (bcc != null && !"".equals(bcc))
        pdr.addProperty("SMTP_BCC_RECIPIENTS:String", bcc);

      String replyTo = mes.getReplyTo();
      if (replyTo != null && !"".equals(replyTo))
        pdr.addProperty("SMTP_REPLY_TO:String", replyTo);

      String from = mes.getFrom();
      // Unlike the recipient fields, an empty from address is still set; only null is skipped.
      if (from != null)
        pdr.addProperty("SMTP_FROM:String", from);

      String encoding = mes.getEncoding();
      if (encoding != null && encoding.length() > 0)
        pdr.addProperty("SMTP_CHARACTER_ENCODING:String", encoding.trim());
      
      String sub = mes.getSubject();
      // The subject is always set, using an empty string when none is given.
      if (sub != null)
        pdr.addProperty("SMTP_SUBJECT:String", sub);
      else
        pdr.addProperty("SMTP_SUBJECT:String", "");


      Attachment atta = new Attachment();
      Properties pp = mes.getAttachedDocs();
      // Each property key is a file path and its value is the attachment type, for example "html"
      // or a type that getMimeType maps.
      Enumeration names = pp.propertyNames();
      boolean hasDefaultMessageBody = true;

      while (names.hasMoreElements())
      {
        FileInputStream fi;
        String fileName = (String)names.nextElement();
        String attachType = (String)pp.getProperty(fileName);
        // Only the bare file name is shown as the attachment name; the full path is still used to
        // open the file.
        String name = mBatchUtil.getFileNameOnly(fileName);
        fi = null;

        try
        {
          if ("html".equals(attachType))
          {
            // Only the first html file can become the message body, and only when no message body
            // text is set. Once one is used as the body, hasDefaultMessageBody is false and every
            // later html file becomes an attachment.
            if (!hasDefaultMessageBody ||
                mes.getMessageBody() != null && mes.getMessageBody()
                    .length() > 0)
            {
              // With an image URI set, image references in the html are mapped to the given
              // directory. Without one, the file is attached as it is.
              if (mes.getHTMLImageURI() != null)
                atta.addHtmlAttachment(fileName, mes.getHTMLImageURI(),
                                       mes.getHTMLImageDir());
              else
              {
                atta.addHtmlAttachment(fileName);
              }
            }
            else //Put the document to body directly
            {
              // Clearing the flag sends any further html files down the attachment branch above.
              hasDefaultMessageBody = false;
              pdr.addProperty("SMTP_CONTENT_TYPE:String", "text/html;charset=UTF-8");
              pdr.addProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable", mes.getHTMLImageURI());
              pdr.addProperty("SMTP_CURRENT_DIRECTORY:String", mes.getHTMLImageDir());
              pdr.setDocument(fileName);
              // Stops the plain message body below from overwriting this html document.
              setDocument = true;
            }
          }
          else
          {
            // close runs only when addAttachment returns normally. A missing file is logged and
            // skipped, so the mail still goes out without it.
            fi = new FileInputStream(fileName);
            atta.addAttachment(name, mBatchUtil.getMimeType(attachType), fi);
            fi.close();
          }
        }
        catch (FileNotFoundException fnfex)
        {
          Logger.log(this, fnfex);
        }
      }

      // The attachment object is added even when it holds no files.
      pdr.addProperty("SMTP_ATTACHMENT:Attachment", atta);

      //Use the message body unless an HTML document was set as the body
      if (!setDocument)
      {
        String body = mes.getMessageBody();
        // A null body becomes a single space, so the request always carries a document.
        if (body == null)
          body = " ";
        // The content type is html only when "html" appears after the first character of the
        // content type; any other value, or null, gives text/plain.
        if (mes.getContentType() != null &&
            mes.getContentType().toLowerCase().indexOf("html") > 0)
          pdr.addProperty("SMTP_CONTENT_TYPE:String", "text/html;charset=UTF-8");
        else
          pdr.addProperty("SMTP_CONTENT_TYPE:String", "text/plain;charset=UTF-8");
        try {
          // The body is encoded as UTF-8 to match the charset in the content type. The platform
          // default is used only if UTF-8 is reported as unsupported.
          pdr.setDocument(new ByteArrayInputStream(body.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
          pdr.setDocument(new ByteArrayInputStream(body.getBytes()));
        }
      }

      //Temp working directory
      pdr.addProperty("TEMP_DIR:String", mTmpDir);

      //Set async properties
      pdr.addProperty("BUFFERING_MODE:Boolean", "true");
    }
    catch (UndefinedRequestTypeException ure)
    {
      Logger.log(this, ure);
    }
    catch (Exception e)
    {
      Logger.log(this, e);
    }
    catch (Throwable t)
    {
      //Errors are not propagated; the request built so far is returned
    }

    // The request may be partly built, or null if createRequest failed. Errors are only logged,
    // never thrown.
    return pdr;
  }

  /***
   *
   * Create Fax delivery request based on
   * pre-defined processing delivery elements.
   *
   * @param fax: delivery fax object
   * @return the delivery request
   */
  private DeliveryRequest getFaxDeliveryRequest(Fax fax)
  {
    DeliveryRequest pdr = null;
    try
    {
      // Creat the delivery fax request
      pdr = mDeliveryMgr.createRequest("ipp_fax");
      // The status message is logged at level 1 right after creation, before any property is set.
      Logger.log("status message:" + pdr.getStatusMessage(), 1);

      //Set fax server
      if (fax.getServer() != null)
        pdr.addProperty("URI:String", fax.getServer());
      else
      {
        //Retrieve fax server alias from the parsed delivery object
        String serverAlias = fax.getServerAlias();
        // If neither a server URI nor an alias is given, no destination is set here.
        if (serverAlias != null && !"".equals(serverAlias))
          pdr.addProperty("SERVER_NAME:String", serverAlias);
      }

      //Set the document name
      pdr.setDocument(fax.getDocumentName());

      //Document format
      pdr.addProperty("IPP_DOCUMENT_FORMAT:String",
                      mBatchUtil.getMimeType(fax.getDocumentType()));

      //Set job name, e.g fax number
      pdr.addProperty("IPP_JOB_NAME:String", fax.getNumber());

      //Retrieve username, password from the parsed delivery object
      String usr = fax.getUsername();
      // Basic authentication is turned on only when a username exists; a password without a
      // username is ignored.
      if (usr != null)
      {
        pdr.addProperty("AUTHTYPE:String", "basic");
        pdr.addProperty("USERNAME:String", usr);

        String pwd = fax.getPassword();
        if (pwd != null)
          pdr.addProperty("PASSWORD:String", pwd);
      }

      //Temp working directory
      pdr.addProperty("TEMP_DIR:String", mTmpDir);

      //Set async properties
      pdr.addProperty("BUFFERING_MODE:Boolean", "true");

    }
    catch (UndefinedRequestTypeException ure)
    {
      Logger.log(this, ure);
    }
    catch (Exception e)
    {
      Logger.log(this, e);
    }
    catch (Throwable t)
    {
      //Errors are not propagated; the request built so far is returned
    }

    return pdr;
  }

  /***
   *
   * Create Print delivery request based on
   * pre-defined processing delivery elements.
   *
   * @param print: delivery Print object
   * @return the delivery request
   */
  private DeliveryRequest getPrintDeliveryRequest(Print print)
  {
    DeliveryRequest pdr = null;
    try
    {
      // Create the print request
      pdr = mDeliveryMgr.createRequest("ipp_printer");
      // Logged at level 1 right after the request is created, as for fax.
      Logger.log("status message:" + pdr.getStatusMessage(), 1);

      //Set printer
      String printer = print.getPrinter();
      if (printer != null && !"".equals(printer))
        pdr.addProperty("URI:String", printer);
      else
      {
        //Retrieve print server alias from the parsed delivery object
        String serverAlias = print.getServerAlias();
        if (serverAlias != null && !"".equals(serverAlias))
          pdr.addProperty("SERVER_NAME:String", serverAlias);
      }

      //Set the document name
      pdr.setDocument(print.getDocumentName());

      //Document format
      pdr.addProperty("IPP_DOCUMENT_FORMAT:String","application/octet-stream");

      //Retrieve username, password from the parsed delivery object
      String usr = print.getUsername();
      if (usr != null)
      {
        // As for fax, credentials are sent only under basic authentication, and only when a
        // username is given.
        pdr.addProperty("AUTHTYPE:String", "basic");
        pdr.addProperty("USERNAME:String", usr);

        String pwd = print.getPassword();
        if (pwd != null)
          pdr.addProperty("PASSWORD:String", pwd);
      }

      //Temp working directory
      pdr.addProperty("TEMP_DIR:String", mTmpDir);

      //Set async properties
      pdr.addProperty("BUFFERING_MODE:Boolean", "true");

      //Get checkt interval
      String checkInterval  =
        System.getProperties().getProperty("xdo.bursting.IPP_HTTP_RES_CHECK_INTERVAL");
      Logger.log("xdo.bursting.IPP_RESPONSE_CHECK_INTERVAL=" +
                         checkInterval, 1);
      // The interval comes from a JVM system property. When that property is unset or empty, "0"
      // is passed.
      if (checkInterval != null && checkInterval.length() > 0)
        pdr.addProperty("IPP_HTTP_RESPONSE_CHECK_INTERVAL:Integer", checkInterval);
      else
        pdr.addProperty("IPP_HTTP_RESPONSE_CHECK_INTERVAL:Integer", "0");

      // Print properties.
      Properties pp = print.getIPPProperties();
      if (pp != null && pp.size() > 0)
      {
        Enumeration keys = pp.keys();
        while (keys.hasMoreElements())
        {
          String key = (String)keys.nextElement();
          // Only IPP keys that IPPDeliveryHelper can map are copied; unknown keys are dropped
          // without a log entry.
          String mapKey = IPPDeliveryHelper.getDeliveryPropertyName(key);
          if (mapKey != null)
          {
            pdr.addProperty(mapKey, pp.getProperty(key));
          }
        }

      }

    }
    catch (UndefinedRequestTypeException ure)
    {
      Logger.log(this, ure);
    }
    catch (Exception e)
    {
      Logger.log(this, e);
    }
    catch (Throwable t)
    {
      //Errors are not propagated; the request built so far is returned
    }

    return pdr;
  }

  /**
   *
   * Add individual delivery request
   *
   * @param pdf: the added request
   */
  public void addRequest(Delivery pdf)
  {
    DeliveryRequest dr = null;

    //Add email delivery object
    if (pdf instanceof Message)
      dr = getEmailDeliveryRequest((Message)pdf);
    //Add Fax delivery object
    else if (pdf instanceof Fax)
      dr = getFaxDeliveryRequest((Fax)pdf);
    else if (pdf instanceof Print)
      dr = getPrintDeliveryRequest((Print)pdf);
    else if (pdf instanceof Webdav)
      dr = getWebdavDeliveryRequest((Webdav)pdf);
    else if (pdf instanceof Ftp)
      dr = getFtpDeliveryRequest((Ftp)pdf);

    // A delivery of an unknown type, or one whose builder returned null, is not queued.
    if (dr != null)
      mRequestBank.addElement(dr);
  }

  /**
   *
   * This method is a simple implementation for delivery email.
   * Explicit support for delivery is not implemented here.
   *
   * @param email: email objects
   */
  public void addRequest(Hashtable email)
  {
    // Null or empty input adds nothing.
    if (email == null || email.size() == 0)
      return;

    try
    {
      // Create a delivery email
      String server = (String)email.get("server");
      // Without a "server" entry no request is created. Recipient strings are passed on as arrays
      // from getStringArray, not as the raw strings.
      if (server != null)
      {
        DeliveryRequest pdr  = mDeliveryMgr.createRequest("smtp_email");
        pdr.addProperty("HOST:String", server);

        //Add to field
        String to = (String)email.get("to");
        if (to != null && !"".equals(to))
          pdr.addProperty("SMTP_TO_RECIPIENTS:String",
                          mBatchUtil.getStringArray(to));

        //Field in cc
        String cc = (String)email.get("cc");
        if (cc != null && !"".equals(cc))
          pdr.addProperty("SMTP_CC_RECIPIENTS:String",
                          mBatchUtil.getStringArray(cc));

        //Field in bcc
        String bcc = (String)email.get("bcc");
        if (bcc != null && !"".equals(bcc))
          pdr.addProperty("SMTP_BCC_RECIPIENTS:String",
                          mBatchUtil.getStringArray(bcc));
        String f = (String)email.get("from");
        if (f != null)
          pdr.addProperty("SMTP_FROM:String", f);
        String sub = (String)email.get("subject");
        if (sub != null)
          pdr.addProperty("SMTP_SUBJECT:String", sub);
        else
          pdr.addProperty("SMTP_SUBJECT:String", "");
        mRequestBank.addElement(pdr);
      }
    }
    catch (Exception e)
    {
      Logger.log(this, e);
    }
  }

  /**
   *
   * This method is not used in DeliveryHelper and does nothing.
   */
  public void addRequest(Properties log)
  {
  }


  /**
   *
   * Submit all delivery requests
   *
   * @return true if all delivery requests are sent successfully
   */
  public boolean submitRequests()
  {
    // Starts true and becomes false only on a listed failure status or an exception; an
    // empty bank yields true.
    boolean delivered = true;
    try
    {
      DeliveryRequest dr;
      if (mRequestBank != null)
      {
        int size = mRequestBank.size();
        for (int i = 0; i < size; i++)
        {
          try
          {
            dr = (DeliveryRequest)mRequestBank.elementAt(i);
            DeliveryResponse res = dr.submit();
            int status = res.getStatus();
            //Failure statuses
            if (status == 13 ||
                status == 19 ||
                status == 10 ||
                status == 16 ||
                status == 17 ||
                status == 11 ||
                status == 12 ||
                status == 18)
            {
              delivered = false;
              Logger.log("Failed to deliver reuest" + dr + ":" +
                                 res.getStatusMessage(),
                                 4);
            }
          }
          catch (XDOException pwe)
          {
            // An XDOException on one of several requests is logged and marks the result as failed.
            // Processing continues with the next request.
            Logger.log(this, pwe);
            delivered = false;

            //Stop delivery if the current request is the only request
            if (size == 1)
              return false;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any other exception ends the loop and reports failure for the whole batch.
      Logger.log(e);
      delivered = false;
    }
    return delivered;
  }
  
  /**
   *
   * Create Webdav delivery request based on
   * pre-defined processing delivery elements.
   * @param webdav delivery object
   * @return delivery request
   */
  private DeliveryRequest getWebdavDeliveryRequest(Webdav webdav){
      DeliveryRequest pdr = null;
      try
      {
        // Creat the delivery webdav request
        pdr = mDeliveryMgr.createRequest("webdav");
                
        //Retrieve WebDAV server from the parsed delivery object
        String server = webdav.getServer();
        // Host takes priority over the alias. With neither, no server property is set.
        if (server != null && !"".equals(server))
          pdr.addProperty("HOST:String", server);
        else
        {
          //Retrieve WebDAV server alias from the parsed delivery object
          String serverAlias = webdav.getServerAlias();
          if (serverAlias != null && !"".equals(serverAlias))
            pdr.addProperty("SERVER_NAME:String", serverAlias);
        }
        
        //Set port property
        if (webdav.getPort() != null && webdav.getPort().trim().length() > 0)
          pdr.addProperty("PORT:Integer", webdav.getPort());
                
        //Document format
        pdr.addProperty("CONTENT_TYPE:String", mBatchUtil.getMimeType(webdav.getDocumentType()));
  
        //Set remote directory, such as repository
        pdr.addProperty("WEBDAV_REMOTE_DIRECTORY:String",webdav.getRemoteDirectory());
        
        //Set remote file name
        pdr.addProperty("WEBDAV_REMOTE_FILENAME:String",webdav.getRemoteFileName());
        
        //Set user name
        pdr.addProperty("USERNAME:String",webdav.getUserName());
        
        //Password
        pdr.addProperty("PASSWORD:String", webdav.getPassword());
        
        //Set the document name
        pdr.setDocument(webdav.getDocumentName());
  
      }
      catch (UndefinedRequestTypeException ure)
      {
        Logger.log(this, ure);
      }
      catch (Exception e)
      {
        Logger.log(this, e);
      }
      catch (Throwable t)
      {
        //Errors are not propagated; the request built so far is returned
      }
  
      return pdr;
  }
  
  /**
   *
   * Create FTP delivery request based on
   * pre-defined processing delivery elements.
   * @param ftp  delivery object
   * @return delivery request
   */
  private DeliveryRequest getFtpDeliveryRequest(Ftp ftp){
      DeliveryRequest pdr = null;
      try
      {
        //If it is not secure FTP
        if (!ftp.isSecureFtp()){
            // Creat the delivery FTP request
            pdr = mDeliveryMgr.createRequest("ftp");
            //Set FTP server
            String server = ftp.getServer();
            if (server != null && !"".equals(server))
              pdr.addProperty("HOST:String", server);
            else
            {
              //Retrieve FTP server alias from the parsed delivery object
              String serverAlias = ftp.getServerAlias();
              if (serverAlias != null && !"".equals(serverAlias)){
                  // For plain FTP the alias is turned into a host by reading the server
                  // configuration here, not passed on as SERVER_NAME.
                  Hashtable serverProperties = DeliveryConfigReader.getServerProperties(serverAlias,"ftp");
                  pdr.addProperty("HOST:String", serverProperties.get("HOST:String"));
              }
            }
            
            // A blank port is left out, so the request's default port applies.
            if (ftp.getPort() != null && ftp.getPort().trim().length() > 0)
              pdr.addProperty("PORT:Integer", ftp.getPort());
                  
            //Set user name
            pdr.addProperty("USERNAME:String", ftp.getUserName());
            
            //Password
            pdr.addProperty("PASSWORD:String", ftp.getPassword());
            
            //Set remote directory, such as repository
            pdr.addProperty("FTP_REMOTE_DIRECTORY:String",ftp.getRemoteDirectory());
            
            //Set remote file name
            pdr.addProperty("FTP_REMOTE_FILENAME:String",ftp.getRemoteFileName());
            
        }else{//Secure FTP
            pdr = mDeliveryMgr.createRequest("sftp");
            String server = ftp.getServer();
            if (server != null && !"".equals(server))
              pdr.addProperty("SFTP_HOST:String", server);
            else
            {
              //Retrieve SFTP server alias from the parsed delivery object
              String serverAlias = ftp.getServerAlias();
              if (serverAlias != null && !"".equals(serverAlias)){
                  // The SFTP alias is looked up under the "sftp" type, and its HOST value is
                  // stored as SFTP_HOST.
                  Hashtable serverProperties = DeliveryConfigReader.getServerProperties(serverAlias,"sftp");
                  pdr.addProperty("SFTP_HOST:String", serverProperties.get("HOST:String"));
              }
            }
            
            //Set authentication type
            pdr.addProperty("SFTP_AUTH_TYPE:Integer","2");
            
            if (ftp.getPort() != null && ftp.getPort().trim().length() > 0)
              pdr.addProperty("SFTP_PORT:Integer", ftp.getPort());
                  
            //Set user name
            pdr.addProperty("SSH_USERNAME:String", ftp.getUserName());
            
            //Password
            pdr.addProperty("SFTP_PASSWORD:String", ftp.getPassword());
            
            //Set remote directory, such as repository
            pdr.addProperty("SFTP_REMOTE_DIRECTORY:String",ftp.getRemoteDirectory());
            
            //Set remote file name
            pdr.addProperty("SFTP_REMOTE_FILENAME:String",ftp.getRemoteFileName());
        }        
        
        //Set the document name
        pdr.setDocument(ftp.getDocumentName());
  
      }
      catch (UndefinedRequestTypeException ure)
      {
        Logger.log(this, ure);
      }
      catch (Exception e)
      {
        Logger.log(this, e);
      }
      catch (Throwable t)
      {
        //Errors are not propagated; the request built so far is returned
      }
  
      return pdr;
  }
}
