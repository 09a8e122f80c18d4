package oracle.xdo.batch.object;

import java.util.Properties;

/**
 * Message
 *
 * This class will use as a java object for email delivery. This
 * object should also store header information inlcude To, Cc,
 * and other email header options.
 *
 * This class also handle email attachment. But it does not
 * have email message high level implementation. This was
 * designed to simply java object. Number of attachment files
 * can be add by calling addAttachment() method.
 *
 * @see addAttachment
 */
public class Message extends Email
{
  private Properties mAttachmentList = null;
  private String mBcc = null;
  private String mCc = null;
  private String mMessageBody = null;
  private String mSubject = null;
  private String mTo = null;
  private boolean mIsAttach = false;

  private String m_html_image_base_uri = null;
  private String m_html_image_dir = null;
  private String mContentType = null;
  private String mInline = null;
  private String mMessageBodyLocation = null;
  private String mEncoding = null;

  /**
   * Constructor
   *
   */
  public Message()
  {
    super();
  }

  public String getTo()
  {
    return mTo;
  }

  public void setTo(String to)
  {
    mTo = to;
  }

  public String getCc()
  {
    return mCc;
  }

  public void setCc(String cc)
  {
    mCc = cc;
  }

  public String getBcc()
  {
    return mBcc;
  }

  public void setBcc(String bcc)
  {
    mBcc = bcc;
  }

  public String getSubject()
  {
    return mSubject;
  }

  public void setSubject(String subject)
  {
    mSubject = subject;
  }

  public Properties getAttachedDocs()
  {
    return mAttachmentList;
  }

  public boolean getAttachment()
  {
    return mIsAttach;
  }

  public void setAttachment(boolean flag)
  {
    mIsAttach = flag;
  }

  /**
   * Add Email attachment document.
   *
   * @param fileName Attachment documnet filename. e.g. /home/oracle/test.pdf
   * @param fileType Attachment documnet type. e.g. pdf
   */
  public void addAttachment(String fileName, String fileType)
  {
    // A pair with a null name or type is silently dropped. The list is created on first use, and a
    // repeated file name replaces its earlier type.
    if (fileName != null && fileType != null)
    {
      if (mAttachmentList == null)
        mAttachmentList = new Properties();
      mAttachmentList.put(fileName, fileType);
    }
  }

  public String getMessageBody()
  {
    return mMessageBody;
  }

  public void setMessageBody(String messageBody)
  {
    mMessageBody = messageBody;
  }

  public String getHTMLImageURI()
  {
    return m_html_image_base_uri;
  }

  public String getHTMLImageDir()
  {
    return m_html_image_dir;
  }


  public void setURIMapping(String uri, String dir)
  {
    // Null or empty values leave the previous mapping unchanged.
    if (uri != null && !"".equals(uri))
      m_html_image_base_uri = uri;
    if (dir != null && !"".equals(dir))
      m_html_image_dir = dir;

  }

  /**
   * The clone shares the attachment Properties object, so attachments added to one copy show up in
   * the other; call initializeAttachmentList on the copy to separate them. Bcc, the body location
   * and the encoding are not copied.
   */
  public Object clone()
  {
    Message messageCopy = new Message();
    messageCopy.setPassword(this.getPassword());
    messageCopy.setUsername(this.getUsername());
    messageCopy.setProxy(this.getProxy());
    messageCopy.setServerAlias(this.getServerAlias());

    messageCopy.setServer(this.getServer());
    messageCopy.setFrom(this.getFrom());
    messageCopy.setPort(this.getPort());
    messageCopy.setReplyTo(this.getReplyTo());

    messageCopy.mTo  = this.mTo;
    messageCopy.mCc =  this.mCc;
    messageCopy.mIsAttach =  this.mIsAttach;
    messageCopy.mMessageBody =  this.mMessageBody;
    messageCopy.mSubject =  this.mSubject;
    messageCopy.mAttachmentList =  this.mAttachmentList;
    messageCopy.m_html_image_base_uri =  this.m_html_image_base_uri;
    messageCopy.m_html_image_dir =  this.m_html_image_dir;
    messageCopy.mContentType = this.mContentType;
    messageCopy.mInline =  this.mInline;
    
    return messageCopy;
  }


  /**
   * Replaces any existing list with an empty one that is not shared with clones.
   */
  public void initializeAttachmentList()
  {
   mAttachmentList = new Properties();  
  }

  public void setContentType(String contentType)
  {
    this.mContentType = contentType;
  }

  public String getContentType()
  {
    return mContentType;
  }
  
  public void setInline(String inline)
  {
    this.mInline = inline;
  }

  public String getInline()
  {
    return mInline;
  }

  public void setEncoding(String encoding)
  {
    this.mEncoding = encoding;
  }

  public String getEncoding()
  {
    return mEncoding;
  }
}
