/*
 * Streams a file from disk into the PDF as an embedded-file stream object, either raw or deflated
 * through a temporary file. The header dictionary records the original byte length, a MIME subtype
 * taken from the file extension, and modification and creation dates, both taken from the file's
 * last-modified time. output returns the total number of bytes written, counting header, data and
 * trailer.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.generator.pdf.PDFStream;
import oracle.xdo.template.pdf.util.FPUtil;

public class PDFEmbeddedFile extends PDFStream
{
  private File mFile;
  private String mFilename;
  
  /**
   * Data is copied to the output in chunks of this many bytes.
   */
  private static final int BUFFER_SIZE = 256;
  
  public PDFEmbeddedFile(int objNo, int genNo, File attachedFile)
  {
    super(objNo, genNo, 0);
    mFile = attachedFile;
  }
  
  /**
   * A non-empty name set through setFilename overrides the file's own name. That name also drives
   * the MIME type through its extension.
   */
  public String getFilename()
  {
    if (mFilename != null && mFilename.length() > 0) {
      return mFilename;
    }
    return mFile.getName();
  }
  
  public String getMimeType()
  {
    return PDFUtil.getMimeType(PDFUtil.getFileExt(getFilename()));
  }
  
  @Override
  public long output(OutputStream out)
    throws IOException
  {
    long length = 0;
    int len = 0;
    byte[] buf = new byte[BUFFER_SIZE];
    InputStream in = null;
    InputStream fin = null;
    
    TmpOutputStream tmpOut = null;
    
    try {
      String mimeType = getMimeType();
      String mimeTypeNameValue = PDFUtil.getNameValue(mimeType);
      
      Calendar lastModifiedDate = Calendar.getInstance(Locale.ENGLISH);
      // File.lastModified gives 0 for a missing file, which would yield the epoch date.
      lastModifiedDate.setTime(new Date(mFile.lastModified()));
      String pdfModifiedDate = FPUtil.toPDFDate(lastModifiedDate);
      
      String additionalEntries = "/Type /EmbeddedFile";
      // /DL and /Params /Size always carry the uncompressed file length, even when the stream data
      // is deflated.
      additionalEntries +="/DL " + mFile.length();
          
      additionalEntries += "/Subtype " + mimeTypeNameValue;
      
      additionalEntries += "/Params <<";
      additionalEntries += "/Size " + mFile.length();
      additionalEntries += "/ModDate (" + pdfModifiedDate + ")";
      // The creation date reuses the modification date because only the last-modified time is read
      // from the file.
      additionalEntries += "/CreationDate (" + pdfModifiedDate + ")";
      
      additionalEntries += ">>";
                      
      String text = getIDString() + "obj" + EOL;
      long datalen;
      byte[] bytes;
      // When compressing, /Length is the deflated size and /FlateDecode is declared; otherwise
      // /Length is the raw file length read at header time.
      if (mDoCompress) {
        File tmp = TmpFile.createTmpFile("xdo", ".tmp", System.getProperty("java.io.tmpdir"));
        tmp.deleteOnExit();   // Just in case
        Logger.log("TmpFile=" + tmp.getCanonicalPath(), 1);
        tmpOut = new TmpOutputStream(tmp);
        in = new BufferedInputStream(new FileInputStream(tmp));
        fin = new FileInputStream(mFile);
        DeflateFilter.deflate(fin, tmpOut);
        
        // Length is measured after deflate has finished writing, so it is the compressed size.
        // closing the deflated stream deletes the file; the stream opened on it still reads it
        datalen = in.available();
        Logger.log("Length=" + mFile.length()
                           + ", Compressed=" + datalen,
                           1);
        
        text += "<<" + additionalEntries + " /Length " + datalen + " /Filter /FlateDecode >>" + EOL;
        text += "stream" + EOL;
        bytes = text.getBytes("ISO8859_1");
        length += bytes.length;
        out.write(bytes);
        // Here the trailer text starts with an EOL, so endstream lands on its own line after the
        // deflated data.
        text = "" + EOL; // Reset text
      }
      else {
        text += "<<" + additionalEntries + " /Length " + mFile.length() + " >>" + EOL;
        text += "stream" + EOL;
        bytes = text.getBytes("ISO8859_1");
        length += bytes.length;
        out.write(bytes);
        datalen = mFile.length();
        in = new BufferedInputStream(new FileInputStream(mFile));
        // The uncompressed path adds no EOL before endstream.
        text = ""; // Reset text
      }
      
  
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }

      // length counts the header bytes, then datalen for the data, then the trailer bytes added
      // below.
      length += datalen;
      
      Logger.log("Written " + datalen + " bytes to output",
                 1);
    
      text += "endstream" + EOL;
      
      text += "endobj" + EOL;
      
      bytes = text.getBytes("ISO8859_1");
      length += bytes.length;
      
      out.write(bytes);
    } finally {
      // Close failures are swallowed so any exception from the main body is the one that
      // propagates.
      if(in!=null) {
        try {
          in.close();  
        } catch(IOException ioe){}
      }
      
      if(fin!=null) {
        try {
          fin.close();  
        } catch(IOException ioe){}
      }
        
      if (tmpOut != null) {
        try {tmpOut.close();} catch(IOException ioe){}
      }
    }

    return length;
  }

  /**
   * @param filename
   */
  public void setFilename(String filename) {
    mFilename = filename;
  }
}
