package oracle.xdo.delivery.smtp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import oracle.xdo.common.log.Logger;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * This class represents a multi-body part of an SMTP message.
 */
public class Attachment extends MimeMultipart implements SMTPPropertyDefinitions {

  /**
   * May be null; addAttachment then falls back to UTF-8 for the file name charset and to "B" for
   * its encoding.
   */
  protected Hashtable mProps = null;
  private OutputStream mOut = null;
  private Hashtable mImages = null;
  /**
   * Never reset, so content IDs stay unique when several HTML parts go into the same Attachment;
   * mImages, by contrast, is replaced on every call.
   */
  private int refid = 0;

  /**
   * Constructs a new Attachment object and set subtype to "mixed"
   */
  public Attachment() throws MessagingException {
    super();
    setSubType("mixed");
  }

  /**
   * Constructs a new Attachment object from the input source and set 
   * subtype to "mixed"
   *
   * @param pDataSource  source for this Attachment
   */
  public Attachment(DataSource pDataSource) throws MessagingException {
    super(pDataSource);
    setSubType("mixed");
  }

  /**
   * Constructs a new Attachment object with attributes such as character set or so, and set 
   * subtype to "mixed"
   *
   *
   * @param pProps properties of this Attachment.
   */
  public Attachment(Hashtable pProps) throws MessagingException {
    mProps = pProps;
    setSubType("mixed");
  }
  
  /**
   * Sets attributes for this Attachment object
   *
   *
   * @param pProps properties of this Attachment.
   */
  public void setProperties(Hashtable pProps) {
    mProps = pProps;
  }

  /**
   * Adds an HTML part to this Attachment. Any references to images or embedded object 
   * will be automatically converted to use content ID.
   *
   *
   * @param pFileName file name of an HTML document.
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addHtmlAttachment(String pFileName) throws DeliveryException {
    addHtmlAttachment(pFileName, new MimeBodyPart(), null);
  }

  /**
   * Adds an HTML part to this Attachment. Any references to images or embedded object will 
   * be automatically converted to use content ID.
   *
   *
   * @param pFileName file name of an HTML document.
   * @param pURLPath logical directory name (URL path)
   * @param pPhysicalPath real directory pointed by pURLPath
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addHtmlAttachment(String pFileName, String pURLPath, String pPhysicalPath)
    throws DeliveryException {
      Hashtable mappings = new Hashtable(1);
      mappings.put(pURLPath, pPhysicalPath);
      addHtmlAttachment(pFileName, new MimeBodyPart(), mappings);
  }

  /**
   * Adds an HTML part to this Attachment. Any references to images or embedded object will be 
   * automatically converted to use content ID.
   *
   *
   * @param pFileName file name of an HTML document.
   * @param pDirMappings File protocol mappings. The key of the entry specifies a logical directory name(URL path). The value of the entry specifies a real directory pointed by the key. 
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addHtmlAttachment(String pFileName, Hashtable pDirMappings)
    throws DeliveryException {
      addHtmlAttachment(pFileName, new MimeBodyPart(), pDirMappings);
  }

  /**
   * Adds an HTML part to this Attachment. Any references to images or embedded object will be 
   * automatically converted to use content ID.
   *
   *
   * @param pFileName file name of an HTML document.
   * @param pBodyPart MimeBodyPart to parse.
   * @param pDirMappings File protocol mappings. The key of the entry specifies a logical directory name(URL path). The value of the entry specifies a real directory pointed by the key. 
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addHtmlAttachment(String pFileName, MimeBodyPart pBodyPart, Hashtable pDirMappings)
    throws DeliveryException 
  {
    FileInputStream fin = null;
    
    try {
      File f = new File(pFileName);
      fin = new FileInputStream(f);
      // getParent() is null for a bare file name, and that null is passed on as the current
      // directory.
      addHtmlAttachment(fin, f.getName(), f.getParent(), pBodyPart, pDirMappings);
    } catch (IOException e) {
      throw new DeliveryException(e);
    } finally {
      if(fin != null ) {
	try {
	  fin.close();
	} catch(IOException ioe) {
	}
      }
      fin = null;
    }
  }

  /**
   * Adds an HTML part to this Attachment. Any references to images or embedded object will be 
   * automatically converted to use content ID.
   *
   * @param pHtmlDocument InputStream to an HTML document.
   * @param pFileName file name of the HTML document.
   * @param pCurrentDir The canonical path name of the directory where the HTML document resides.
   * @param pDirMappings File protocol mappings. The key of the entry specifies a logical directory name(URL path). The value of the entry specifies a real directory pointed by the key. 
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pCurrentDir, MimeBodyPart pBodyPart, Hashtable pDirMappings)
    throws DeliveryException {
      // An index of -1 appends the part at the end of this multipart.
      addHtmlAttachment(pHtmlDocument, pFileName, pCurrentDir, pBodyPart, pDirMappings, -1, "inline");
  }

  /**
   * Adds an HTML part to this Attachment. Any references to images or embedded object will be 
   * automatically converted to use content ID.
   *
   * @param pHtmlDocument InputStream to an HTML document.
   * @param pFileName file name of the HTML document.
   * @param pCurrentDir The canonical path name of the directory where the HTML document resides.
   * @param pDirMappings File protocol mappings. The key of the entry specifies a logical directory name(URL path). The value of the entry specifies a real directory pointed by the key. 
   * @param pIndex index at which the specified content inserted.
   * @param pDisposition disposition
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pCurrentDir, MimeBodyPart pBodyPart, Hashtable pDirMappings, int pIndex, String pDisposition)
    throws DeliveryException {
      addHtmlAttachment(pHtmlDocument, pFileName, "text/html", pCurrentDir, pBodyPart, pDirMappings, pIndex, pDisposition);
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pContentType, String pCurrentDir, MimeBodyPart pBodyPart, Hashtable pDirMappings, int pIndex, String pDisposition)
    throws DeliveryException {
      addHtmlAttachment(
	pHtmlDocument, pFileName, pContentType, pCurrentDir, 
	pBodyPart, pDirMappings, pIndex, pDisposition, false);
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pContentType, String pCurrentDir, MimeBodyPart pBodyPart, Hashtable pDirMappings, int pIndex, String pDisposition, boolean deleteImages)
    throws DeliveryException {
      addHtmlAttachment(
	pHtmlDocument, pFileName, pContentType, pCurrentDir, 
	pBodyPart, pDirMappings, pIndex, pDisposition, false, null);
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pContentType, String pCurrentDir,
    MimeBodyPart pBodyPart, Hashtable pDirMappings, int pIndex, String pDisposition, boolean deleteImages,
    File pParsedHtmlFile)
    throws DeliveryException 
  {
    // Copies the HTML byte by byte, rewriting the src of each resolvable img/embed tag to "cid:N".
    // It then builds a multipart/related from the rewritten HTML followed by one part per image
    // with Content-ID "<N>", and adds that as a single body part here.
    DeliveryUtil.log(this, "Start parsing HTML file...(filename:"+ pFileName + ")(current dir:"+pCurrentDir+")", 1, mProps); 
    OutputStream parsedHtml = null;
    ByteArrayOutputStream buf = null;
    int ch = 0;
    byte[] tagBytes = null; 
    String str = null;
    mImages = new Hashtable();
    Object pointer = null;
    
    try 
    {
      BufferedInputStream buffHtmlDocument = null;
      
      // The look-ahead below needs mark/reset. A caller's BufferedInputStream is read directly, so
      // its position advances.
      if(pHtmlDocument instanceof BufferedInputStream)
	buffHtmlDocument = (BufferedInputStream)pHtmlDocument;
      else
	buffHtmlDocument = new BufferedInputStream(pHtmlDocument, 32 * 1024);
      
      // With a target file the rewritten HTML is streamed to disk, and that file later becomes the
      // HTML part's data source.
      if(pParsedHtmlFile != null)
	parsedHtml = new BufferedOutputStream(new FileOutputStream(pParsedHtmlFile), 32 * 1024);
      else
	parsedHtml = new ByteArrayOutputStream();
	
main_loop:
      while(true) 
      {
        ch = buffHtmlDocument.read();
        if(ch == -1) 
        {
          DeliveryUtil.log(this, "Reached the end of InputStream.", 1, mProps); 
          break main_loop;
        }

        // On '<', look ahead 6 bytes for an <img> or <embed> tag and, if its src
        // attribute points to a reachable image, replace it with "cid:<refid>".
        // Everything else is copied to parsedHtml as is.
        if(ch == '<') 
        {
          // The '<' is written before the look-ahead, so every copied tag, rewritten or not, still
          // starts with it.
          parsedHtml.write(ch);
          
	  tagBytes = new byte[6];
	  // Marking 6 bytes lets reset() rewind exactly the look-ahead when the tag is not img/embed.
	  buffHtmlDocument.mark(6);
	  
	  for(int i = 0; i < 6; i++) {
	    int value = buffHtmlDocument.read();
	    
	    if(value == -1) 
	      break;
	    else
	      tagBytes[i] = (byte)value;
	  }
	  
	  // Lower-casing makes "<IMG " match too. The tag name must be followed by a space, so "<img>"
	  // or "<img" plus a newline is copied unchanged.
	  String elem = new String(tagBytes, "UTF-8").toLowerCase();
	  
	  if(elem.startsWith("img ") || elem.startsWith("embed ")) {
	    // Incremented for every img/embed tag, including those left unchanged, so cid numbers can
	    // have gaps.
	    refid ++;
	    
	    DeliveryUtil.log(this, refid + "th <img>/<embed> tag - Beginning of the tag.", 1, mProps);
	    
	    buf = new ByteArrayOutputStream();
	    buf.write(tagBytes);
	    
	    // The tag ends at the first '>' byte, whether or not it lies inside a quoted attribute
	    // value.
	    while(true) {
	      ch = buffHtmlDocument.read();
	      
	      if(ch == '>') {
		buf.write(ch);
		DeliveryUtil.log(this, refid + "th <img>/<embed> tag - Reached the end of the tag.", 1, mProps);
		break ;
	      }
	      else if(ch == -1) {
		DeliveryUtil.log(this, "Reached the end of the HTML document before closing <img>/<embed> tag... output the contents as is.", 1, mProps);
		break;
	      }
	      else 
		buf.write(ch);
	    }
	    
	    // An unclosed tag is copied as is; the next read in the main loop returns -1 again and
	    // ends it.
	    if(ch == -1) {// reached the end of InputStream before closing the tag
	      parsedHtml.write(buf.toByteArray());
	    } else {
	     // find "src" attribute
	      str = DeliveryUtil.findAttribute(buf.toString("UTF-8"), "src");
	      
	      if(str == null) {
		DeliveryUtil.log(this, refid + "th <img>/<embed> tag - No src attribute found", 1, mProps);
		parsedHtml.write(buf.toByteArray());
	      } else {
		DeliveryUtil.log(this, refid + "th <img>/<embed> tag - Original image src : " + str, 1, mProps);
		// Entries stored in mImages are later cast to File when the image parts are built.
		pointer = DeliveryUtil.isAvailable(str, pCurrentDir, pDirMappings);
		
		if(pointer != null) {
		  // Change the 'src' attribute value
		  mImages.put(refid + "", pointer);
		  str = DeliveryUtil.replaceString(buf.toString("UTF-8"), str, "cid:"+refid);
		  parsedHtml.write(str.getBytes("UTF-8"));
		  if(pointer instanceof File) {
		    DeliveryUtil.log(this, refid + "th <img>/<embed> tag - source is reachable : " + ((File)pointer).getAbsolutePath(), 1, mProps);
		  }
		  DeliveryUtil.log(this, refid + "th <img>/<embed> tag - source will be replaced with cid:"+refid, 1, mProps);
		} else {
		  parsedHtml.write(buf.toByteArray());
		  DeliveryUtil.log(this, refid + "th <img>/<embed> tag - source is NOT reachable. Value will be used as is.", 1, mProps);
		}
	      }
	    }
	  }
	  else // neither img nor embed: read the look-ahead again, it may hold the next tag
	  {
	    // Rewinding lets the main loop see these bytes again, e.g. the second '<' in "<a><img ".
	    buffHtmlDocument.reset();
	  }
        } 
	else // the current char isn't '<' 
        {
          parsedHtml.write(ch);
        }
      } // end of while(true)
      
      // The rewritten HTML is added first, so it is the first part of the multipart/related, ahead
      // of the images.
      Attachment html = new Attachment();
      html.setSubType("related");
      
      if(pParsedHtmlFile != null) {
      	parsedHtml.close();
	parsedHtml = null;

	// When pContentType is given, the HTML part gets no Content-Disposition; pDisposition applies
	// only when pContentType is null.
	if(pContentType != null) 
          html.addAttachment(pFileName, pContentType, pBodyPart, pParsedHtmlFile, -1, null);
        else 
          html.addAttachment(pFileName, "text/html", pBodyPart, pParsedHtmlFile, -1, pDisposition);
	
	DeliveryUtil.log(this, "Parsed HTML file: "+pParsedHtmlFile.getCanonicalPath(), 1, mProps);
      } else { 
	ByteArrayOutputStream baos = (ByteArrayOutputStream)parsedHtml;
	InputStream in = new ByteArrayInputStream(baos.toByteArray());
	
	if(pContentType != null) 
	  html.addAttachment(pFileName, pContentType, pBodyPart, in, -1, null);
	else
	  html.addAttachment(pFileName, "text/html", pBodyPart, in, -1, pDisposition);
	  
	DeliveryUtil.log(this, baos.toString("UTF-8"), 1, mProps);

	parsedHtml = null;
      }
      
      InputStream imageStream = null;
      String filename = null;
      String id = null;
      MimeBodyPart bp = null;
      
      Enumeration e = mImages.keys();
      while(e.hasMoreElements()) 
      {
	try {
	  id = (String)e.nextElement();
	  pointer = mImages.get(id);
	  
	  DeliveryUtil.log(this, "addHtmlAttachment(): Adding an image (cid:" + id + ")", 1, mProps);
	  
	  // addAttachment(InputStream) copies the whole image into memory, so closing the stream in
	  // finally does not lose content.
	  imageStream = new FileInputStream((File)pointer);
	  // file name without path name
	  filename = ((File)pointer).getName();
	  
	  bp = new MimeBodyPart();
	  // "<N>" matches the "cid:N" written into the HTML.
	  bp.setHeader("Content-ID", "<"+id+">");

	  // Only names ending in "svg" get image/svg+xml. Every other image is labelled image/jpg and
	  // named "N.jpg", whatever its real format.
	  if(filename.toLowerCase().endsWith("svg")) {
	    html.addAttachment(filename, "image/svg+xml", bp, imageStream, -1, "inline");
	  } else {
	    html.addAttachment(filename, "image/jpg;name=\"" + id + ".jpg\"", bp, imageStream, -1, "inline");
	  }
	} finally {
	
	  if(imageStream != null) {
	    try {
	      imageStream.close();
	    } catch(IOException ioe) {
	    }
	  }
	  imageStream = null;
	}
      }
	  
      MimeBodyPart htmlBody = new MimeBodyPart();
      htmlBody.setContent(html);
      if(pIndex == -1)
        addBodyPart(htmlBody);
      else
        addBodyPart(htmlBody, pIndex);
      
      // Deletes images used in HTML documents when deleteImages is true
      // Images might be used in more than one HTML documents.
      if(deleteImages && mImages != null) 
      {
	String imagePath = null;
        Enumeration keys = mImages.keys();
        while(keys.hasMoreElements()) 
        {
	  try {
            Object key = keys.nextElement();
            File image = (File)mImages.get(key);
	    imagePath = image.getCanonicalPath();
            if(!image.delete())
              throw new Exception();
	  } catch (Throwable t) {
	    StringBuffer logBuffer = new StringBuffer();
	    logBuffer.append(imagePath).append(" is not deleted properly.");
	    Logger.log(logBuffer.toString(), 5);
	  }
        }
      }
      mImages = null;
    } 
    catch (IOException e)
    {
      throw new DeliveryException(e);
    }
    catch (MessagingException e) 
    {
      throw new DeliveryException(e);
    } 
    finally 
    {
      // Only reached while parsedHtml is still open, i.e. after an exception; both success paths
      // set it to null first.
      if(parsedHtml != null)
      {
	try {
	  parsedHtml.close();
	} catch(Exception e) {
	};
	parsedHtml = null;
      }
    }
  }

  /**
   * Adds a part to this Attachment.
   *
   *
   * @param pFileName file name associated with the specified content.
   * @param pContentType content type of the specified content.
   * @param pBody the content.
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addAttachment(String pFileName, String pContentType, InputStream pBody)
    throws DeliveryException {
      addAttachment(pFileName, pContentType, new MimeBodyPart(), pBody, -1, "inline");
  }

  /**
   * Adds a part to this Attachment.
   *
   *
   * @param pSourceFileName name of the source file.
   * @param pFileName file name associated with the specified content.
   * @param pContentType content type of the specified content.
   * @exception DeliveryException because of its wrapper, it will be passed over to the caller
   */
  public void addAttachment(String pSourceFileName, String pFileName, String pContentType)
    throws DeliveryException
  {
    addAttachment(pSourceFileName, pFileName, pContentType, new MimeBodyPart(), -1, "inline");
  }

  /**
   * The stream is read fully into memory and not closed here, so the caller keeps ownership and
   * may close or reuse the source afterwards.
   */
  void addAttachment(String pFileName, String pContentType, MimeBodyPart pMimeBody, InputStream pBody, int pPos, String pDisposition)
    throws DeliveryException {
      // get input stream -> resend it to ByteArrayOutputStream -> set the byte array to DataSource
      ByteArrayOutputStream bout = null;

      try 
      {
        bout = new ByteArrayOutputStream();
        DeliveryUtil.readWrite(pBody, bout);
        bout.flush();
        bout.close();
        StreamDataSource src = new StreamDataSource(bout.toByteArray(), pContentType);
        addAttachment(src, pFileName, pContentType, pMimeBody, pPos, pDisposition);
      } catch (Exception e) { 
        throw new DeliveryException(e);
      } finally {
        bout = null;
      }
  }

  void addAttachment(String pFileName, String pContentType, MimeBodyPart pMimeBody, File pBodyFile, int pPos, String pDisposition)
    throws DeliveryException 
  {
    MyFileDataSource src = null;

    try
    {
      // The file is opened only when the part's content is read, typically when the message is
      // written. It must therefore exist until then.
      src = new MyFileDataSource(pBodyFile, pContentType);
      addAttachment(src, pFileName, pContentType, pMimeBody, pPos, pDisposition);
    }
    catch(Exception e)
    {
      throw new DeliveryException(e);
    }
  }

  public OutputStream addAttachment(String pFileName, String pContentType)
    throws DeliveryException {
    return null;
  }

  public OutputStream addAttachment(String pFileName, String pContentType, MimeBodyPart pMimeBody, int pIndex) 
    throws DeliveryException 
  {
    return null;
  }

  void addAttachment(String pSourceFileName, String pFileName, String pContentType, MimeBodyPart pMimeBody, int pPos, String pDisposition)
    throws DeliveryException 
  {
    // FileDataSource also reads the file lazily, so it must still exist when the message is
    // written.
    FileDataSource src = new FileDataSource(pSourceFileName);
    // support a specific file type -- if pFileName is provided, map its extension
    // to the given content type.
    if(pFileName != null) {
      MimetypesFileTypeMap map = new MimetypesFileTypeMap();
      // Maps the extension of pFileName to pContentType. For example, "report.pdf" with
      // "application/pdf" maps "pdf". A name without a '.' maps the whole name, since lastIndexOf
      // returns -1 and substring(0) is used.
      map.addMimeTypes(pContentType+" "+pFileName.substring(pFileName.lastIndexOf('.')+1));
      src.setFileTypeMap(map);
    }
    addAttachment(src, pFileName, pContentType, pMimeBody, pPos, pDisposition);
  }

  void addAttachment(DataSource pContent, String pFileName, String pContentType, MimeBodyPart pMimeBody, int pIndex, String pDisposition) 
    throws DeliveryException 
  {
    String charset = null;

    DeliveryUtil.log(this, "addAttachment(): Adding an attachment ...[filename]=["+pFileName+"], [content-type]=["+pContentType+"], [index]=["+pIndex+"], [disposition]=["+pDisposition+"]", 1, mProps);

    try {
      pMimeBody.setDataHandler(new DataHandler(pContent));

      if(pDisposition != null)
        pMimeBody.setHeader("Content-Disposition", pDisposition);
      try {
        // Use the same character set specified to SMTP_CHARSET.
				charset = null;
        // Precedence: SMTP_CHARSET if set and available, then SMTP_CHARACTER_ENCODING under the
        // same test, else UTF-8.
        if(mProps == null)
          charset = "UTF-8";
        else if((mProps.get("SMTP_CHARSET:String") != null) && (DeliveryUtil.isEncodingAvailable((String)mProps.get("SMTP_CHARSET:String"))))
          charset = (String)mProps.get("SMTP_CHARSET:String");
        else if((mProps.get("SMTP_CHARACTER_ENCODING:String") != null) && (DeliveryUtil.isEncodingAvailable((String)mProps.get("SMTP_CHARACTER_ENCODING:String"))))
          charset = (String)mProps.get("SMTP_CHARACTER_ENCODING:String");
				else
					charset = "UTF-8";

        DeliveryUtil.log(this, "addAttachment(): Character set for MIME headers : "+charset, 1, mProps);

				String enc = null;
        // "B" selects base64 encoded-words for the file name; the property can set "Q" instead.
        if((mProps == null) || mProps.get("SMTP_ENCODING:String") == null)
          enc = "B";
        else
          enc = (String)mProps.get("SMTP_ENCODING:String");

        DeliveryUtil.log(this, "addAttachment(): Character encoding for MIME headers : "+enc, 1, mProps);

        // JavaMail's setFileName creates a Content-Disposition header if none exists. The header
        // is therefore removed after it, not before, when no disposition was asked for.
        if(pFileName != null)
          pMimeBody.setFileName(MimeUtility.encodeText(pFileName, charset, enc));

        if(pDisposition == null)
          pMimeBody.removeHeader("Content-Disposition");

      } catch (UnsupportedEncodingException ex) {
        DeliveryUtil.log(this, "addAttachment(): Invalid encoding name specified for the filename. Use default. ", 1, mProps);
        // Falls back to the raw, unencoded file name.
        if(pFileName != null)
          pMimeBody.setFileName(pFileName);
      }

      if(pIndex == -1)
        addBodyPart(pMimeBody);
      else
        addBodyPart(pMimeBody, pIndex);
    } catch (Exception e) {
      throw new DeliveryException(e);
    }
    DeliveryUtil.log(this, "addAttachment(): Exiting addAttachment()", 1, mProps);
  }

  protected void closeOutputStream() throws IOException {
    if (mOut != null) {
        mOut.flush();
        mOut.close();
    }
    mOut = null;
  }

  /**
   * Internal
   */
  public static class MyFileDataSource implements DataSource {
    File mFile;
    String mContentType;

    public MyFileDataSource(File file, String contentType) {
      mContentType = contentType;
      mFile = file;
    }
    
    /* 
     * Return the MIME type of the data in the form of a content type string.
     */
    public String getContentType() {
      return mContentType;
    }

    /*
     * Return an InputStream from which data can be read
     */
    public InputStream getInputStream() throws IOException {
      FileInputStream fis = null;
      InputStream bis = null;

      try {
        fis =new FileInputStream(mFile);
        bis = new BufferedInputStream(fis, 32*1024);
      } finally {
        // Closes the file stream only when wrapping it failed; otherwise the returned buffered
        // stream owns it.
        if(fis != null && bis == null) {
          try { fis.close(); } catch(Exception e) {}
        }
      }
      return bis;
    }
    
    /* 
     * Return a String representing the name of this object. 
     */
    public String getName() {
      return "dummy";
    }
    
    /*
     * Writing is not supported; always returns null.
     */
    public OutputStream getOutputStream() throws IOException {
      return null;
    }

  }
  
}
