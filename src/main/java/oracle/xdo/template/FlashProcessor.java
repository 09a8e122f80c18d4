package oracle.xdo.template;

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
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFFileAttacher;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.delivery.smtp.MHTMLUtil;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.template.flash.FlashProcessorEngine;
import oracle.xdo.template.flash.FlashProcessorProps;

/**
 * This class converts the template Flash (SWF) into the specified format (Flash, PDF or mhtml) by
 * merging it with the specified XML data.
 * The Flash template must be an Action Script Template, which is a SWF that includes scripts
 * that define components and data.
 *
 * This class can be used as a standalone, or called programmatically.
 * The following example displays the mehtod of programmatic calls.
 * <br>
 * <br>
 * <pre>
 * <code>
 * FlashProcessor processor = new FlashProcessor();
 * processor.setTemplate("C:\\Temp\\template.swf");
 * processor.setData("C:\\Temp\\my_data.xml");
 * processor.setOutput("C:\\Temp\\mypdf.pdf");
 * processor.setOutputFormat(FlashProcessor.FORMAT_PDF)
 * processor.process();
 * </code>
 * </pre>
 *
 */
public class FlashProcessor
{

  /**
   * Output format: Flash.
   */
  public static final byte FORMAT_FLASH = 1;

  /**
   * Output format: PDF.
   */
  public static final byte FORMAT_PDF   = 2;

  /**
   * Output format: PPTX.
   */
  public static final byte FORMAT_PPTX  = 3;

  /**
   * Output format: mhtml
   */
  public static final byte FORMAT_MHTML = 4;

  /**
   * The output format; one of the FORMAT_ constants.
   */
  public int mOutputType = FORMAT_FLASH;

  /**
   * The stream is read fully into memory at the start of process().
   */
  private InputStream mTemplateStream = null;

  /**
   * True only when this class opened the stream from a path; streams the caller supplies are left
   * open for the caller to close.
   */
  private boolean mCloseTemplateStreamWhenDone = false;

  private InputStream mDataStream = null;

  private boolean mCloseDataStreamWhenDone = false;

  private OutputStream mOut = null;

  private boolean mCloseOutStreamWhenDone = false;

  private FlashProcessorProps mProps = new FlashProcessorProps();

  /**
   * Default Constructor
   */
  public FlashProcessor()
  {
    Logger.init();
  }

  /**
   * Sets the SWF template.
   * @param       stream  InputStream to read the template
   */
  public void setTemplate(InputStream stream)
  {
    mTemplateStream = stream;
    mCloseTemplateStreamWhenDone = false;
  }

  /**
   * Sets the SWF template.
   * @param       swfFile File path for the SWF template
   */
  public void setTemplate(String swfFile) throws IOException
  {
    mTemplateStream = new BufferedInputStream(new FileInputStream(swfFile));
    mCloseTemplateStreamWhenDone = true;
  }

  /**
   * Sets the XML data.
   * @param       xmlFile File path for the XML data
   */
  public void setData(String xmlFile) throws Exception
  {
    mDataStream = new BufferedInputStream(new FileInputStream(xmlFile));
    mCloseDataStreamWhenDone = true;
  }

  /**
   * Sets the XML data.
   * @param       xmlStream InputStream to read XML data
   */
  public void setData(InputStream xmlStream) throws Exception
  {
    mDataStream = xmlStream;
    mCloseDataStreamWhenDone = false;
  }

  /**
   * Sets the output stream.
   * @param     outStream OutputStream to write the output
   */
  public void setOutput(OutputStream outStream)
  {
    mOut = outStream;
    mCloseOutStreamWhenDone = false;
  }

  /**
   * Sets the output file.
   * @param       outFile   Output file path.
   */
  public void setOutput(String outFile) throws IOException
  {
    mOut = new BufferedOutputStream(new FileOutputStream(outFile));
    mCloseOutStreamWhenDone = true;
  }

  /**
   * Sets the output format.
   * @param       type Use FORMAT_FLASH, FORMAT_PDF or FORMAT_MHTML.
   */
  public void setOutputFormat(int type)
  {
    mOutputType = type;
  }

  /**
   * Sets the configuration property.
   * @param       propName  Property Name
   * @param       propValue Property Value
   */
  public void setConfig(String propName, String propValue)
  {
    mProps.setProperty(propName, propValue);
  }

  /**
   * Sets the configuration properties.
   * Parameters can be passed through the properties object.
   * @param       props     Configuration Properties
   */
  public void setConfig(Properties props)
  {
    mProps.setProperties(props);
  }

  /**
   * Processes the Flash object.
   */
   public void process() throws XDOException, IOException
   {
     // The template and the data are each copied fully into byte arrays, because the engine merges
     // whole byte buffers.
     byte[] buf = new byte[2048];
     ByteArrayOutputStream out = new ByteArrayOutputStream();
     int n;

     // Read the template and XML into byte array.
     while ((n = mTemplateStream.read(buf, 0, buf.length)) != -1)
       out.write(buf, 0, n);
     byte[] template = out.toByteArray();
     out = new ByteArrayOutputStream();
     while ((n = mDataStream.read(buf, 0, buf.length)) != -1)
       out.write(buf, 0, n);
     byte[] data = out.toByteArray();

     // Merge them
     FlashProcessorEngine fpe = new FlashProcessorEngine();
     byte[] merged = fpe.merge(template, data, mProps);

     // Store size
     if (mProps.mWidth < 0)
       mProps.mWidth = fpe.getWidth();
     if (mProps.mHeight < 0)
       mProps.mHeight = fpe.getHeight();

     // Formats with no case here, such as FORMAT_PPTX, write nothing but still release the
     // resources below.
     switch (mOutputType)
     {
       case FORMAT_FLASH:
         // Write the merged Flash object to out
         ByteArrayInputStream in = new ByteArrayInputStream(merged);
         while ((n = in.read(buf, 0, buf.length)) != -1)
           mOut.write(buf, 0, n);
         break;

       case FORMAT_PDF:
         // A blank one-page PDF of the configured page size is created first and then used as the
         // base the Flash is attached to.
         File seedFile = createSeedPDF(); // This creates a PDF file.
         File outFile = createTmpFile(".pdf");
         // The rectangle is x1, y1, x2, y2 in points, with a 0.25 inch (18 pt) margin kept on the
         // right and bottom. For example, a page 612 wide with startX 36 and width 700 gives x2 =
         // min(594, 736) = 594.
         float[] coords = {
           mProps.mStartX, transY(mProps.mStartY),
           Math.min(mProps.mPageWidth - inch(0.25f), mProps.mStartX + mProps.mWidth),
           transY(Math.min(mProps.mPageHeight - inch(0.25f), mProps.mStartY + mProps.mHeight))
         };
         // embed the Flash object to the PDF.
         in = new ByteArrayInputStream(merged);
         PDFFileAttacher fileAttacher =
          new PDFFileAttacher(seedFile.getCanonicalPath(),
                              outFile.getCanonicalPath());
         fileAttacher.addFlash(in, coords, 1);
         fileAttacher.process();
         // Write the PDf to out and delete it
         writeFile(outFile, mOut);
         // Both temporary PDFs are deleted only on success; if an exception is thrown earlier,
         // they stay on disk.
         seedFile.delete();
         outFile.delete();
         break;
      case FORMAT_MHTML:
        try
        {
          // write out the Flash object packaged with the mhtml data
          MHTMLUtil.generateMHTML(merged, mOut, MHTMLUtil.IMAGE_TYPE_FLASH);
        }
        catch (Throwable e)
        {
          // Never throw out the exception to outside.
          Logger.log(e);
        }
        break;
     }

     // Release resources.
     if (mCloseTemplateStreamWhenDone)
       mTemplateStream.close();
     if (mCloseDataStreamWhenDone)
       mDataStream.close();
     if (mCloseOutStreamWhenDone)
       mOut.close();
   }

   private float inch(float in)
   {
     // PDF user space uses 72 points per inch.
     return in * 72;
   }
   
   /**
    * PDF's Y coordinate starts from bottom.
    * Without this method, the graphic object on PDF will be drawn from the bottom of page.
    */
   private float transY(float y)
   {
     return mProps.mPageHeight - y;
   }

  /**
   * Writes data of file to OutputStream.
   */
   private void writeFile(File inFile, OutputStream out) throws IOException
   {
     byte[] buf = new byte[2048];
     InputStream in = null;
     try
     {
       in = new FileInputStream(inFile);
       int n;
       while ((n = in.read(buf, 0, buf.length)) != -1)
         mOut.write(buf, 0, n);
       in.close();
       in = null;
     }
     finally
     {
       if (in != null)
         try { in.close(); } catch (Exception e) {/*ignore*/}
     }
   }

  /**
   * Creates temporary file.
   */
   private File createTmpFile(String ext)
   {
     File tmp = null;
     try
     {
       String tmpDir;
       if (mProps.mSystemTempDir != null)
         tmpDir = mProps.mSystemTempDir;
       else
       {
         Logger.log("system-temp-dir is not defined.", 5);
         tmpDir = System.getProperty("java.io.tmpdir");
       }
       // Returns null if creation fails; callers then fail on getCanonicalPath().
       tmp = TmpFile.createTmpFile("xdo", ext, tmpDir);
     }
     catch (IOException e)
     {
       Logger.log(e);
     }
     return tmp;
   }

  /**
   * Creates a seed PDF.
   */
   private File createSeedPDF() throws IOException
   {
     File pdf = createTmpFile(".pdf");
     Generator gen = new PDFGenerator();
     gen.open(pdf.getCanonicalPath());
     // Coordinate system 0 is passed unchanged to the generator before the single page is created.
     gen.setCoordinateSystem(0);
     gen.newPage(mProps.mPageWidth, mProps.mPageHeight);
     gen.close();
     return pdf;
   }

  /**
   * The main() method is an example of using FlashProcessor.
   * <pre>
   * Usage:
   *
   *   java oracle.xdo.template.FlashProcessor [-d] [-pdf] Template XMLData Output
   *
   *   -d:     Debug mode
   *   -pdf:   Output PDF.
   *   -mhtml: Output mhtml.
   *   Template: Swf template file
   *   XMLData:  XML data file (that conforms XDO-XML DTD)
   *   Output:   File name that contains output Flash object.
   * </pre>
   */

  public static void main (String[] args)
  {
    FlashProcessor p = new FlashProcessor();

    // Parse the arguments
    String[] params = new String[3];
    int index = 0;
    int type = FORMAT_FLASH;
    for (int i=0; i<args.length; i++)
    {
      if (args[i].equals("-property"))
      {
        // The name and value are skipped without being applied, so properties given on the command
        // line have no effect.
        i += 2;
      }
      else if (args[i].equals("-d") || args[i].equals("-debug"))
      {
        Logger.setLevel(1);
        Logger.log("Oracle BI Publisher 12.2.1.4.0", 2);
      }
      else if (args[i].equals("-pdf"))
        type = FORMAT_PDF;
      else if (args[i].equals("-mhtml"))
        type = FORMAT_MHTML;
      else if (index <= 2)
        params[index++] = args[i];
    }

    // Exactly three positional arguments are needed; any beyond the third are silently ignored.
    if (index == 3)
    {
      try
      {
        p.setTemplate(params[0]);
        p.setData(params[1]);
        p.setOutput(params[2]);
        p.setOutputFormat(type);
        p.process();
      }
      catch (Exception e)
      {
        Logger.log(e);
      }
    }
    else
    {
      Logger.setLevel(1);
      Logger.log("Oracle BI Publisher 12.2.1.4.0", 2);
      Logger.log("Usage: java oracle.xdo.template.FlashProcessor [-d] [-pdf] [-property PropName PropValue] Template XMLData Output",
                 5);
    }
  }
}
