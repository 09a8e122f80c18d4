/*
 * Builds delivery requests for email, fax, IPP printing, WebDAV and FTP or SFTP from batch
 * delivery objects, queues them in one shared list, and submits them together. A caller constructs
 * the helper with a temp directory, may reload the delivery configuration, calls addRequest once
 * per target, then calls submitRequests. Each private builder asks the shared DeliveryManager for
 * a request by type name, fills it with typed "NAME:Type" properties and a document, and returns
 * it. Because each builder returns from a finally block, a request that hit a logged exception
 * part way through is still returned and queued. submitRequests never clears the queue, so a
 * second call submits the same requests again.
 */
package oracle.xdo.batch;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.batch.object.Delivery;
import oracle.xdo.batch.object.Fax;
import oracle.xdo.batch.object.Ftp;
import oracle.xdo.batch.object.Message;
import oracle.xdo.batch.object.Print;
import oracle.xdo.batch.object.Webdav;
import oracle.xdo.common.log.Logger;
import oracle.xdo.delivery.DeliveryConfigReader;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryPropertyDefinitions;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryResponse;
import oracle.xdo.delivery.DeliveryTypeDefinitions;
import oracle.xdo.delivery.UndefinedRequestTypeException;
import oracle.xdo.delivery.ipp.IPPDeliveryHelper;
import oracle.xdo.delivery.smtp.Attachment;
import oracle.xdo.delivery.smtp.SMTPPropertyDefinitions;

/**
 * This class uses oracle.xdo.delivery.DeliveryManager
 * to deliver files to mail, fax, printer, webdav, ftp.
 *
 */
public class DeliveryHelper implements BatchConstants, DeliveryTypeDefinitions, DeliveryPropertyDefinitions, SMTPPropertyDefinitions {

    /**
     * Shared manager that creates every request by type name and supplies the default SMTP server
     * name when a message gives neither host nor alias.
     */
    private DeliveryManager mDeliveryMgr = null;
    /**
     * Requests in the order addRequest accepted them; only the addRequest overloads add to it and
     * only submitRequests reads it.
     */
    private Vector mRequestBank = null;
    /**
     * Supplies file-name stripping, MIME type lookup by document type and address splitting to the
     * builders.
     */
    private BatchUtil mBatchUtil = null;
    /**
     * Passed as TEMP_DIR only to email, fax and print requests; WebDAV and FTP requests never
     * receive it.
     */
    private String mTmpDir = null;


    /**
     * Any exception while creating the three members is logged rather than thrown, so the fields
     * assigned before the failure keep their values and the rest stay null.
     */
    private DeliveryHelper() {
        try {
            mDeliveryMgr = new DeliveryManager();
            mRequestBank = new Vector(5); 
            mBatchUtil = new BatchUtil();
        } catch (Exception exc) {
            Logger.log(exc);
        }
    }

    /**
     * Chains to the private constructor first, so the manager, queue and util exist before the
     * temp directory is stored.
     */
    public DeliveryHelper(String tmpDir) {
        this();
        mTmpDir = tmpDir;
    }
    
    /**
     * Delegates to the manager created in the constructor, so it must not be called on a helper
     * whose manager could not be created.
     */
    public void setDeliveryConfig(String deliveryConfigFile) {
        mDeliveryMgr.reloadConfig(deliveryConfigFile);
    }

    // This method prepare the delivery via email
    private DeliveryRequest getEmailDeliveryRequest(Message message) {
        // Stays null if createRequest throws, and addRequest then queues nothing for this message.
        DeliveryRequest deliveryReq = null;
        // Becomes true once an HTML attachment is used as the mail body; the message's own body
        // text is then ignored.
        boolean htmlAttachmentAsBody = false;
        
        try {
            String mailserver = message.getServer();
            // Server choice falls through three levels: a non-empty host is used directly, else a
            // non-empty alias, else the manager's default smtp server name. For example, server ""
            // and alias "relay1" gives SERVER_NAME relay1.
            deliveryReq = mDeliveryMgr.createRequest("smtp_email");
            if ((mailserver!=null) && !("".equals(mailserver))) {
                deliveryReq.addProperty("HOST:String", mailserver);
            }
            else {
                String serverAlias = message.getServerAlias();
                if ((serverAlias!=null) && !("".equals(serverAlias) )) {
                    deliveryReq.addProperty("SERVER_NAME:String", serverAlias); 
                }
                else {
                    serverAlias = mDeliveryMgr.getDefaultServerName("smtp_email");
                    deliveryReq.addProperty("SERVER_NAME:String", serverAlias); 
                }
            }

            String port = message.getPort();
            if ( (port!= null) && !("".equals(port)) ) {
                 // The port text is parsed here, so "25" becomes Integer 25 while "25a" throws
                 // NumberFormatException, which is caught so the request is still built without a
                 // PORT property.
                 try {
                    deliveryReq.addProperty("PORT:Integer", new Integer(port));
                 } catch (NumberFormatException nfe) {
                      Logger.log("The port must be number. The email may not be delivered because of incorrect port setting.", 5);
                      Logger.log(this, nfe);     
                 } 
            }

            // Username and password are added whenever non-null, even when empty, unlike the
            // recipient fields below.
            String username = message.getUsername();
            if (username!=null) {
                deliveryReq.addProperty("USERNAME:String", username);
            }
            
            String password = message.getPassword();
            if (password!=null) { 
                deliveryReq.addProperty("PASSWORD:String", password);
            }
            
            
            
            // Recipient strings are passed whole here, whereas the Hashtable overload splits them
            // into arrays first.
            String to = message.getTo();
            if ((to != null) && !("".equals(to))) {
                deliveryReq.addProperty("SMTP_TO_RECIPIENTS:String", to);
            }
            
            String cc = message.getCc();
            if ((cc != null) && !("".equals(cc))) {
                deliveryReq.addProperty("SMTP_CC_RECIPIENTS:String", cc);
            }
            
            String bcc = message.getBcc();
            if ((bcc != null) && !("".equals(bcc))) {
                deliveryReq.addProperty("SMTP_BCC_RECIPIENTS:String", bcc);
            }
            
            String replyTo = message.getReplyTo();
            if ((replyTo != null) && !("".equals(replyTo))) {
                deliveryReq.addProperty("SMTP_REPLY_TO:String", replyTo);
            }
            
            // The sender is added when non-null even if empty.
            String sender = message.getFrom();
            if (sender!=null) {
                deliveryReq.addProperty("SMTP_FROM:String", sender);
            }

            String encoding = message.getEncoding();
            // Only the empty string is skipped; a value of blanks passes the length check and is
            // trimmed before it is added.
            if (encoding != null && encoding.length() > 0) {
                deliveryReq.addProperty("SMTP_CHARACTER_ENCODING:String", encoding.trim());
            }
                        
            String subject  = message.getSubject();
            // A subject is always set, with null replaced by an empty string.
            if (subject!=null) {
                deliveryReq.addProperty("SMTP_SUBJECT:String", subject);
            }
            else {
                deliveryReq.addProperty("SMTP_SUBJECT:String", "");
            }
            // One Attachment object gathers every document that is not used as the body, and it is
            // added to the request even when it holds nothing.
            Attachment attachment = new Attachment();
            // Keys are file paths and values are document types; Properties gives no defined
            // order, so which HTML file counts as first depends on the enumeration order.
            Properties attachProp = message.getAttachedDocs();
            Enumeration files = attachProp.propertyNames();
            boolean firstElement = true;
            while (files.hasMoreElements()) {
                String fileNameWithPath = (String)files.nextElement();
                String docType = attachProp.getProperty(fileNameWithPath); 
                String fileName = mBatchUtil.getFileNameOnly(fileNameWithPath);
                FileInputStream docStream = null;
                try  {
                    if ("html".equals(docType)) {
                        // firstElement only turns false when an HTML file is taken as the body, so
                        // the first HTML file seen becomes the body even after non-HTML files,
                        // provided the message body is null or empty; later HTML files become
                        // attachments.
                        if (firstElement && 
                            ((message.getMessageBody() == null) || (message.getMessageBody().length() <=0 ))) {
                            firstElement = false;
                            // The HTML file is sent as the body by path, together with the image
                            // URI mappings and image directory from the message.
                            deliveryReq.addProperty("SMTP_CONTENT_TYPE:String", "text/html;charset=UTF-8");
                            deliveryReq.addProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable", message.getHTMLImageURI());
                            deliveryReq.addProperty("SMTP_CURRENT_DIRECTORY:String", message.getHTMLImageDir());
                            deliveryReq.setDocument(fileNameWithPath);
                            htmlAttachmentAsBody = true;
                        } else {
                            // Image mappings are passed to the HTML attachment only when the
                            // message has a URI map.
                            if (message.getHTMLImageURI() != null) {
                                attachment.addHtmlAttachment(fileNameWithPath, message.getHTMLImageURI(), message.getHTMLImageDir());
                            } else {
                                attachment.addHtmlAttachment(fileNameWithPath);
                            }
                        }
                    } else {
                        // Non-HTML files are read from their full path but attached under the bare
                        // file name, with the MIME type derived from the document type.
                        docStream = new FileInputStream(fileNameWithPath);
                        attachment.addAttachment(fileName, mBatchUtil.getMimeType(docType), docStream);
                        docStream.close();
                    }
                } catch (FileNotFoundException fnfe) {
                    // A missing file is logged and skipped, and the loop continues with the
                    // remaining files.
                    Logger.log(this, fnfe);
                } finally {
                  try  {
                    if (docStream != null) docStream.close();
                  }
                  catch(Exception exc) {}
                }
            }
            deliveryReq.addProperty("SMTP_ATTACHMENT:Attachment", attachment);
             
            // When no HTML file became the body, the message text is sent as the body, with null
            // replaced by a single space.
            if (!htmlAttachmentAsBody) {
                String messageBody = message.getMessageBody();
                if (messageBody == null) {
                    messageBody = " "; 
                }
                // A content type such as "text/html" gives an index of 5, which selects the HTML
                // type; anything else, including null, falls back to plain text.
                if (message.getContentType() != null && 
                    message.getContentType().toLowerCase().indexOf("html") > 0) {
                    deliveryReq.addProperty("SMTP_CONTENT_TYPE:String", "text/html;charset=UTF-8");
                } else {
                    deliveryReq.addProperty("SMTP_CONTENT_TYPE:String", "text/plain;charset=UTF-8");
                }
                try {
                    // The body is encoded as UTF-8 to match the declared charset, and the platform
                    // default encoding is used only if UTF-8 is reported unsupported.
                    deliveryReq.setDocument(new ByteArrayInputStream(messageBody.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException uee) {
                    deliveryReq.setDocument(new ByteArrayInputStream(messageBody.getBytes()));
                }
            }
            deliveryReq.addProperty("TEMP_DIR:String", mTmpDir); 
            // The boolean flag is passed as the string "true".
            deliveryReq.addProperty("BUFFERING_MODE:Boolean", "true");
        } catch (UndefinedRequestTypeException udrte) {
            Logger.log(this, udrte);
        } catch (Exception exc) {
            Logger.log(this, exc);
        } finally {
            // Returning from finally hands back whatever request exists, including one left partly
            // filled by a logged exception.
            return deliveryReq;
        }
    }
    
    // This method is to prepare the delivery via fax
    private DeliveryRequest getFaxDeliveryRequest(Fax eachFax) {
        DeliveryRequest deliveryReq = null;

        try {
            // Fax requests are created as IPP fax jobs from the manager.
            deliveryReq = mDeliveryMgr.createRequest("ipp_fax");

            Logger.log("status message:" + deliveryReq.getStatusMessage(), 1);
            // A non-null server is used as the URI even when empty, unlike the print builder; with
            // no server, only a non-empty alias is used, and the manager default is not consulted.
            if (eachFax.getServer() != null) {
                deliveryReq.addProperty("URI:String", eachFax.getServer());
            } else {
                String serverAlias = eachFax.getServerAlias();
                if ((serverAlias!=null) && !("".equals(serverAlias) )) { 
                   deliveryReq.addProperty("SERVER_NAME:String", serverAlias);
                }
            }
            // The document is given by file name, its MIME type comes from the fax document type,
            // and the fax number travels as the IPP job name.
            deliveryReq.setDocument(eachFax.getDocumentName()); 
            deliveryReq.addProperty("CONTENT_TYPE:String", mBatchUtil.getMimeType(eachFax.getDocumentType()));
            deliveryReq.addProperty("IPP_JOB_NAME:String", eachFax.getNumber());
            
            String username = eachFax.getUsername();
            // Basic authentication is declared only when a username is present, and the password
            // is added only inside that case.
            if (username!=null) {
                deliveryReq.addProperty("AUTHTYPE:String", "basic");
                deliveryReq.addProperty("USERNAME:String", username);
                String password = eachFax.getPassword();
                if (password != null ) {
                    deliveryReq.addProperty("PASSWORD:String", password);
                }
            }
            deliveryReq.addProperty("TEMP_DIR:String", mTmpDir);
            deliveryReq.addProperty("BUFFERING_MODE:Boolean", "true");
        } catch (UndefinedRequestTypeException udrte) {
            Logger.log(this, udrte);
        } catch (Exception exc) {
            Logger.log(this, exc);
        } finally {
            // As with email, the request is returned even after a logged exception.
            return deliveryReq;
        }
    }
    
    //*******************************************
    //  This method is to prepare the delivery via ipp to printer
    //*******************************************
    private DeliveryRequest getPrintDeliveryRequest(Print eachPrint) {
        DeliveryRequest deliveryReq = null;
        
        try {
            deliveryReq = mDeliveryMgr.createRequest("ipp_printer");

            Logger.log("status message:" + deliveryReq.getStatusMessage(), 1);
        
            String printerURI = eachPrint.getPrinter();
            // An empty printer URI falls back to a non-empty alias; with neither, the request
            // carries no target.
            if ((printerURI!= null) && !("".equals(printerURI ) )) {
                deliveryReq.addProperty("URI:String", printerURI); 
            } else {
                String serverAlias = eachPrint.getServerAlias();
                if ((serverAlias!=null) && !("".equals(serverAlias) )) {
                    deliveryReq.addProperty("SERVER_NAME:String", serverAlias);
                }
           }
           deliveryReq.setDocument(eachPrint.getDocumentName()); 
           // always use octet-stream
           deliveryReq.addProperty("CONTENT_TYPE:String", "application/octet-stream");
           // Credentials follow the same rule as fax: basic auth only with a non-null username,
           // and the password only alongside it.
           String username = eachPrint.getUsername();
           if (username!=null) {
               deliveryReq.addProperty("AUTHTYPE:String", "basic");
               deliveryReq.addProperty("USERNAME:String", username);
               String password = eachPrint.getPassword();
               if (password!=null) {
                   
                   deliveryReq.addProperty("PASSWORD:String", password);
               }
           }
           deliveryReq.addProperty("TEMP_DIR:String", mTmpDir);
           deliveryReq.addProperty("BUFFERING_MODE:Boolean", "true");

           //use property and pass IPP headers
           String IPP_RESPONSE_CHECK_INTERVAL =
              System.getProperties().getProperty(
                   "xdo.bursting.IPP_HTTP_RES_CHECK_INTERVAL");
           // The system property is read again for every print request; for example, a value of
           // "500" is passed through as the string "500", and a missing or empty value is sent as
           // "0".
           Logger.log("xdo.bursting.IPP_RESPONSE_CHECK_INTERVAL="+
                   IPP_RESPONSE_CHECK_INTERVAL, 1);
           if (IPP_RESPONSE_CHECK_INTERVAL != null && 
                  IPP_RESPONSE_CHECK_INTERVAL.length() > 0) {
               deliveryReq.addProperty("IPP_HTTP_RESPONSE_CHECK_INTERVAL:Integer", IPP_RESPONSE_CHECK_INTERVAL); 
           } else {
                deliveryReq.addProperty("IPP_HTTP_RESPONSE_CHECK_INTERVAL:Integer", "0");
           }

           // Caller IPP properties are translated key by key through IPPDeliveryHelper, and keys
           // with no mapped name are dropped silently.
           Properties prop = eachPrint.getIPPProperties();
           if (prop != null && prop.size() > 0) {
                 for (Enumeration e = prop.keys(); e.hasMoreElements(); ) {
                     String key = (String) e.nextElement(); 
                     String ippConstant = IPPDeliveryHelper.getDeliveryPropertyName(key);
                     if (ippConstant != null) {
                        String value = prop.getProperty(key);
                        // Values are passed as the raw strings from the Properties object.
                        deliveryReq.addProperty(ippConstant, value);
                     }
                 }
           }
        } catch (UndefinedRequestTypeException udrte) {
            Logger.log(this, udrte);
        } catch (Exception exc) {
            Logger.log(this, exc);
        } finally {
            return deliveryReq;
        }
  }
    
    // This method is to add delivery request based on the given configuration.
    public void addRequest(Delivery reqProperties) {
        DeliveryRequest deliveryReq = null;
        // Dispatch is by runtime type; null or any other Delivery subtype matches no branch and
        // adds nothing.
        if ( reqProperties instanceof Message) {
            deliveryReq = getEmailDeliveryRequest((Message)reqProperties);
        }
        else if (reqProperties instanceof Fax) {
            deliveryReq = getFaxDeliveryRequest((Fax)reqProperties);
        } 
        else if (reqProperties instanceof Print) {
            deliveryReq = getPrintDeliveryRequest((Print)reqProperties);
        }
        else if (reqProperties instanceof Webdav) {
            deliveryReq = getWebdavDeliveryRequest((Webdav)reqProperties);
        }
        else if (reqProperties instanceof Ftp) {
            deliveryReq = getFtpDeliveryRequest((Ftp)reqProperties);
        }

        // The builders return null only when the request itself could not be created, so partly
        // filled requests are still queued.
        if (deliveryReq!=null) {
            mRequestBank.addElement(deliveryReq);
        }
    }

    /**
     * Builds only email requests, from the keys "server", "to", "cc", "bcc", "from" and "subject";
     * without "server" nothing is queued. No body, attachments or temp directory are set.
     */
    public void addRequest (Hashtable reqTable) {
        if ((reqTable == null) || (reqTable.size() == 0)) {
            return;
        }
        try {
            String mailserver = (String)reqTable.get("server");
            if (mailserver != null) {
                DeliveryRequest req = mDeliveryMgr.createRequest("smtp_email");
                req.addProperty("HOST:String", mailserver);
                // To 
                String to = (String) reqTable.get("to");
                if ((to != null) && !("".equals(to))) {
                    // Addresses are split into an array by the util before being added.
                    req.addProperty("SMTP_TO_RECIPIENTS:String", mBatchUtil.getStringArray(to));
                }
            
                //Cc 
                String cc = (String) reqTable.get("cc");
                if ((cc != null) && !("".equals(cc))) {
                    req.addProperty("SMTP_CC_RECIPIENTS:String", mBatchUtil.getStringArray(cc));
                }
            
                //bcc
                String bcc =  (String) reqTable.get("bcc");
                if ((bcc != null) && !("".equals(bcc))) {
                    req.addProperty("SMTP_BCC_RECIPIENTS:String", mBatchUtil.getStringArray(bcc));
                }
          
                // From
                String sender =  (String) reqTable.get("from");
                if (sender!=null) {
                    req.addProperty("SMTP_FROM:String", sender);
                }
                // Subject
                String subject = (String) reqTable.get("subject");
                if (subject!=null) {
                    req.addProperty("SMTP_SUBJECT:String", subject);
                }
                else {
                    req.addProperty("SMTP_SUBJECT:String", "");
                }
                // The request is queued only after every property was added, so an exception
                // earlier leaves it out of the queue.
                mRequestBank.addElement(req);
          }
        } catch (Exception exc) {
            Logger.log(this, exc);
        } 
    } 
    

    // Accepts a Properties configuration but adds no request.
    public void addRequest( Properties reqProperties) {
        
    }
    
    // This method is used to send the request(s).
    // Returns false if any request reports a failure status.
    public boolean submitRequests() {
        // Starts as success and turns false on the first failed or throwing request, but the loop
        // keeps going for later requests.
        boolean retvalue = true;
        try {
            // A null queue, possible only if construction failed, returns true without sending
            // anything.
            if (mRequestBank != null) {
                // The size is read once, so requests added during submission are not sent by this
                // call.
                int size = mRequestBank.size();
                for (int i =0; i<size; i++) {  
                   try {             
                       DeliveryRequest deliveryRequest = (DeliveryRequest)mRequestBank.elementAt(i);
                       // Requests are submitted strictly in queue order, one at a time.
                       DeliveryResponse res = deliveryRequest.submit();
                       // Only the status values listed below count as failures; every other status
                       // is treated as delivered.
                       int status = res.getStatus();
                       // statuses that count as a failed delivery
                       if ( status == 13 
                          || status == 19  
                          || status == 10 
                          || status == 16 
                          || status == 17 
                          || status == 11
                          || status == 12
                          || status == 18) {
                           // The request and the server's status message are logged together so
                           // the failing target can be identified.
                           Logger.log("Failed to deliver reuest" + deliveryRequest + ":" + res.getStatusMessage(), 4);
                           retvalue = false;
                           
                       } 
                   } catch (XDOException xdoexc) {
                       Logger.log(this, xdoexc);
                       retvalue = false;
                       // An XDOException fails the whole call; when the bank holds exactly one
                       // request it returns at once, with several requests the loop moves on to
                       // the next request.
                       if (size == 1) {
                           return false;
                       }
                   }
                }
            }
            // Returns true only when every request finished without a listed status and without an
            // exception.
            return retvalue;
        } catch (Exception exc) {
            // Any exception other than XDOException stops the loop, and the remaining requests are
            // not submitted.
            Logger.log(exc);
            return false;
        }

    }

    
    /**
     * WebDAV target selection uses host then alias, and the port text is passed unparsed under an
     * Integer key.
     */
    private DeliveryRequest getWebdavDeliveryRequest(Webdav webdav) {
        DeliveryRequest req = null;
        try {
            req = mDeliveryMgr.createRequest("webdav");
            String host = webdav.getServer();
            if ((host!= null) && !("".equals(host ) )) {
                req.addProperty("HOST:String", host);
            } else {
                String serverAlias = webdav.getServerAlias();
                if ((serverAlias!=null) && !("".equals(serverAlias) )) {
                    req.addProperty("SERVER_NAME:String", serverAlias);
                }
            }
            if (webdav.getPort() != null && webdav.getPort().trim().length() > 0) {
                req.addProperty("PORT:Integer", webdav.getPort());
            }
            req.addProperty("CONTENT_TYPE:String", mBatchUtil.getMimeType(webdav.getDocumentType()));
            req.addProperty("WEBDAV_REMOTE_DIRECTORY:String", webdav.getRemoteDirectory());
            req.addProperty("WEBDAV_REMOTE_FILENAME:String", webdav.getRemoteFileName());
            // Username and password are added even when null, unlike the email builder.
            req.addProperty("USERNAME:String", webdav.getUserName()); 
            req.addProperty("PASSWORD:String", webdav.getPassword());
            // The document is set last, after all connection and remote path properties.
            req.setDocument(webdav.getDocumentName());
        } catch (UndefinedRequestTypeException udrte) {
            Logger.log(this, udrte);
        } catch (Exception exc) {
            Logger.log(this, exc);
        } finally {
            return req;
        }
    }

    private DeliveryRequest getFtpDeliveryRequest(Ftp ftp) {
        DeliveryRequest req = null;
        try {
            // The secure flag picks the sftp type, which uses its own SFTP_ and SSH_ property
            // names instead of the ftp names.
            if (ftp.isSecureFtp() == false) {
                req = mDeliveryMgr.createRequest("ftp");
                String host = ftp.getServer();
                if ((host!= null) && !("".equals(host ) )) {
                    req.addProperty("HOST:String", host);
                } else {
                    String serverAlias = ftp.getServerAlias();
                    if ((serverAlias!=null) && !("".equals(serverAlias) )) {
                        // Unlike the other builders, an alias is resolved here by reading the
                        // server's HOST from the delivery configuration and setting the host
                        // directly; a null lookup result throws, which is logged, and the partly
                        // filled request is still returned.
                        Hashtable ftpProperties = DeliveryConfigReader.getServerProperties(serverAlias, "ftp");
                        req.addProperty("HOST:String", ftpProperties.get("HOST:String"));
                    }
                }
                if (ftp.getPort() != null && ftp.getPort().trim().length() > 0) {
                    req.addProperty("PORT:Integer", ftp.getPort());
                }
                req.addProperty("USERNAME:String", ftp.getUserName());
                req.addProperty("PASSWORD:String", ftp.getPassword());
                req.addProperty("FTP_REMOTE_DIRECTORY:String", ftp.getRemoteDirectory());
                req.addProperty("FTP_REMOTE_FILENAME:String", ftp.getRemoteFileName());
            } else {
                req = mDeliveryMgr.createRequest("sftp");
                String host = ftp.getServer();
                if ((host!= null) && !("".equals(host ) )) {
                    req.addProperty("SFTP_HOST:String", host);
                } else {
                    String serverAlias = ftp.getServerAlias();
                    if ((serverAlias!=null) && !("".equals(serverAlias) )) {
                        // The configured HOST value of the sftp alias is copied into SFTP_HOST.
                        Hashtable sftpProperties = DeliveryConfigReader.getServerProperties(serverAlias, "sftp");
                        req.addProperty("SFTP_HOST:String", sftpProperties.get("HOST:String"));
                    }
                }
                // The authentication type is fixed as the string "2" for every secure transfer.
                req.addProperty("SFTP_AUTH_TYPE:Integer", "2");
                if (ftp.getPort() != null && ftp.getPort().trim().length() > 0) {
                    req.addProperty("SFTP_PORT:Integer", ftp.getPort());
                }
                req.addProperty("SSH_USERNAME:String", ftp.getUserName());
                req.addProperty("SFTP_PASSWORD:String", ftp.getPassword());
                req.addProperty("SFTP_REMOTE_DIRECTORY:String", ftp.getRemoteDirectory());
                req.addProperty("SFTP_REMOTE_FILENAME:String", ftp.getRemoteFileName());                
            }

            // Both branches share this document setting, which runs only if no property step
            // before it threw.
            req.setDocument(ftp.getDocumentName());
        } catch (UndefinedRequestTypeException udrte) {
            Logger.log(this, udrte);
        } catch (Exception exc) {
            Logger.log(this, exc);
        } finally {
            return req;
        }
    }
    
}
