/*
 * Converts a PDF file into a PostScript print job with DSC comments. setConfig copies caller
 * properties into PDF2PSProps and builds the optional page ranges and user page size, so it has to
 * run before convert for these options to apply. convert opens the PDF and stops if printing is
 * not permitted. Otherwise it buffers everything in a TmpOutputStream and writes the header, the
 * job setpagedevice and the xdo_dict prolog, where marked sections go to the font and color-space
 * handlers. It then runs doConvert and only afterwards copies the buffer to the caller. Each
 * selected page passes through convertPage, which sends content and Widget/FreeText annotations
 * through one shared OperatorHandler.
 */
package oracle.xdo.pdf2x.pdf2ps;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.pdf2x.common.options.PageRanges;
import oracle.xdo.pdf2x.common.options.PageSize;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.PDFFile;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2ps.fonts.FontHandler;
import oracle.xdo.pdf2x.pdf2ps.operators.ColorSpaceHandler;
import oracle.xdo.pdf2x.pdf2ps.operators.OperatorHandler;

public class PDF2PS
{
  /**
   * Holds the whole job until conversion ends; it is non-null only while convert runs and is
   * closed and nulled in its finally block.
   */
  private TmpOutputStream mTmpOut = null;
  private OperatorHandler mOperatorHandler;
  private PDFFile mPDFFile;

  private PDF2PSProps mProps = new PDF2PSProps();
  /**
   * Null means every page is converted; it is set only by setConfig.
   */
  private PageRanges mPageRanges;
  /**
   * Null means the paper size comes from each page's MediaBox; otherwise pages are shrunk to fit
   * this size.
   */
  private PageSize mUserPageSize;
  /**
   * The paper width, height and rotation last written by setpagedevice, compared in
   * printPageOptions so the page device is changed only when a page differs from the one before
   * it.
   */
  private double mPaperWidth = 0;
  private double mPaperHeight = 0;
  private int mRotate = 0;

  /**
   * Converts the PDF file at pathIn to PostScript data and writes them to the given stream.
   */
  public void convert(String pathIn, OutputStream out)
    throws IOException, GeneralSecurityException
  {
    // Reset on every call so that a reused instance starts the page-device comparison fresh.
    mPaperWidth = 0;
    mPaperHeight = 0;
    mRotate = 0;

    File tmpFile = null;
    try {
      mPDFFile = new PDFFile(pathIn, mProps.getProperties());

      // Don't convert PDF with password prohibits printing.
      if (!mPDFFile.canPrint()) {
        // Returns before anything is buffered, so the caller's stream receives no bytes; the
        // finally block still closes the PDF.
        Logger.log("Printing not allowed.", 5);
        return;
      }

      // Initilaize tmporary output stream
      if (mProps.mSystemTempDir == null) {
        // Without a system temp directory the whole job is held in memory.
        mTmpOut = new TmpOutputStream();
        Logger.log("Use memory for temporary storage.", 1);
      } else {
        tmpFile = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
        Logger.log("TmpFile="+tmpFile.getCanonicalPath(), 1);
        mTmpOut = new TmpOutputStream(tmpFile);
      }

      // Initialize OperatorHandler
      mOperatorHandler = new OperatorHandler(mTmpOut);

    // Write header
      mTmpOut.println("%!PS-Adobe-3.0");
      // The creator line leaves out the version number when the hide flag is set, which main's -v
      // option controls.
      mTmpOut.println("%%Creator: "+(mProps.mHideBIPVersionNumber ? "Oracle BI Publisher" : "Oracle BI Publisher 12.2.1.4.0"));
      mTmpOut.println("%%Pages: (atend)");
      mTmpOut.println("%%EndComments");
      mTmpOut.println("% Copyright (c) Oracle Corporation 2006");
      mTmpOut.println("%%BeginSetup");
      printJobOptions();
      mTmpOut.println("%%EndSetup");
      mTmpOut.println("");
      mTmpOut.println("% Create xdo_dict");
      mTmpOut.println("/xdo_dict 100 dict def xdo_dict begin");
      mOperatorHandler.printDefs();

      // The mark is taken inside xdo_dict, before its closing end line, and its section number is
      // what FontHandler receives; the same holds for ColorSpaceHandler below.
      int secNo = mTmpOut.mark();
      FontHandler fontHandler = new FontHandler(mTmpOut, secNo, mProps.getProperties());
      mOperatorHandler.setFontHandler(fontHandler);

      secNo = mTmpOut.mark();
      ColorSpaceHandler colorSpaceHandler = new ColorSpaceHandler(mTmpOut, secNo);
      mOperatorHandler.setColorSpaceHandler(colorSpaceHandler);

      mTmpOut.println("end %xdo_dict");
      mTmpOut.println("");

      doConvert();
      
      // The buffer is copied to the caller only after every page has converted; if doConvert
      // throws, nothing reaches out.
      mTmpOut.outputTo(out);
    } finally {
      // The nested finally ensures the temp file is deleted and the PDF closed even when closing
      // the buffer throws.
      try {
        if (mTmpOut != null) {
          mTmpOut.close();
          mTmpOut = null;
        }
      } finally {
        if (tmpFile != null) {
          tmpFile.delete();
          tmpFile = null;
        }
        if (mPDFFile != null) {
          mPDFFile.close();
          mPDFFile = null;
        }
      }
    }
  }

  /**
   * Converts PDF data specified with pathIn to Postscript data and output to file specified with outPath.
   *
   * @param  pathIn  Path for input PDF data
   * @param  pathOut  Path for output Postscript data
   */
  public void convert(String pathIn, String pathOut)
    throws IOException, GeneralSecurityException
  {
    BufferedOutputStream out = null;
    try {
      // The output file is created before the PDF is opened, so a PDF that forbids printing leaves
      // an empty file behind.
      out = new BufferedOutputStream(new FileOutputStream(pathOut));
      convert(pathIn, out);
      out.flush();
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Actual method to convert PDF to PostScript
   */
  private void doConvert()
    throws IOException
  {
    // Pages are indexed from 0 but page ranges use 1-based numbers. count numbers only the pages
    // actually emitted, so a range holding just pages 3 and 4 produces "%%Page: 1 1" and "%%Page:
    // 2 2".
    int numPages = mPDFFile.getNumberOfPages();
    int count = 0;
    for(int i=0;i<numPages;i++)
    {
      if(mPageRanges == null || mPageRanges.contains(i+1))
      {
        Logger.log("Converting Page:"+(i+1), 1);
        PDFObject page = mPDFFile.getPage(i);

        count++;
        convertPage(page, count);
      }
    }
    mTmpOut.println("%%Trailer");
    // Fills in the "%%Pages: (atend)" promised in the header with the number of pages emitted.
    mTmpOut.println("%%Pages: "+count);
    mTmpOut.println("%%EOF");
  }

  /**
   * Converts one Page object to PostScript
   */
  private void convertPage(PDFObject page, int pageNum) throws IOException
  {
    // The DSC label and the ordinal are both the running output count, not the page's number in
    // the PDF.
    mTmpOut.println("%%Page: "+pageNum+" "+pageNum);
    mTmpOut.println("xdo_dict begin");
    PDFObject resources = page.get("/Resources", true);
    // The page's resources are set before any operators run; an annotation with its own /Resources
    // later sets the handler's resources again within this page.
    mOperatorHandler.setResources(resources);
    printPageOptions(page);

    // Convert page contents
    PDFObject contents = page.get("/Contents", true);
    if(contents != null && contents.isArray())
    {
      // The q/Q pair keeps the content's graphics state from leaking into the annotations drawn
      // after it.
      mTmpOut.println("q");
      mTmpOut.println("initStates");
      PDFArray streams = (PDFArray)contents;
      // This loop only logs each stream's object number; the streams are then given to a single
      // ContentStreamParser as one array.
      for(int i=0;i<streams.size();i++)
      {
        PDFStream s = (PDFStream)(streams.elemetAt(i,true));
        Logger.log("PDFStream:"+s.getObjectNo()+" "+s.getGenerationNo()+" obj", 1);
      }
      ContentStreamParser csp = new ContentStreamParser(streams);
      Vector inst;
      while((inst = csp.getNextInstruction())!=null)
      {
        mOperatorHandler.process(inst);
      }
      mTmpOut.println("Q");
    }
    else if(contents != null)
    {
      mTmpOut.println("q");
      mTmpOut.println("initStates");
      Logger.log("PDFStream:"+contents.getObjectNo()+" "+contents.getGenerationNo()+" obj", 1);
      // A single content stream is parsed from its decoded bytes rather than handed over as a
      // stream object.
      ContentStreamParser csp = new ContentStreamParser(((PDFStream)contents).getDecodedData());
      Vector inst;
      while((inst = csp.getNextInstruction())!=null)
      {
        mOperatorHandler.process(inst);
      }
      mTmpOut.println("Q");
    }

    // Convert annotations
    PDFArray annots = (PDFArray)(page.get("/Annots", true));
    if(annots!=null)
    {
      for(int i=0;i<annots.size();i++)
      {
        PDFDictionary annot = (PDFDictionary)(annots.elemetAt(i,true));
        PDFName Subtype = (PDFName)(annot.get("/Subtype", true));
        // Only /Widget and /FreeText annotations are drawn; other subtypes and annotations without
        // /Subtype are skipped.
        if (Subtype!=null && (Subtype.toString().equals("/Widget")||Subtype.toString().equals("/FreeText")))
        {
          // A new FormConverter is made for each annotation, but all of them write to the same
          // buffer and use the same handler as the page content.
          FormConverter fc = new FormConverter(mTmpOut, mOperatorHandler);
          fc.convert(annot);
        }
      }
    }

    // Closes the "xdo_dict begin" opened at the top of this page, then ends the page.
    mTmpOut.println("end %xdo_dict");
    mTmpOut.println("showpage");
    mTmpOut.println("");
  }

  /**
   * Sets convert options.
   *
   * @param  props  Properties including options for conversion
   */
  public void setConfig(Properties props)
  {
    // Each key is copied into mProps, so calling setConfig again adds to or overwrites earlier
    // settings instead of replacing them.
    Enumeration e = props.keys();
    for(; e.hasMoreElements();) {
      String key = (String)e.nextElement();
      String val = (String)props.get(key);
      mProps.setProperty(key, val);
    }

    if(mProps.mPageRanges != null) {
      try
      {
        // An unparsable range is logged and ignored, and mPageRanges keeps whatever value it had
        // before.
        mPageRanges= new PageRanges(mProps.mPageRanges);
      }
      catch(Exception ex)
      {
        Logger.log("Ignored invalid page range: " + mProps.mPageRanges, 5);
      }
    }

    // A media size name takes precedence over width and height, and orientation is applied only
    // together with a media name; an unrecognised orientation string leaves PageSize's default.
    if(mProps.mMediaSizeName != null)
    {
      try
      {
        mUserPageSize = new PageSize(mProps.mMediaSizeName);
        if (mProps.mPageOrientation != null) {
          if (mProps.mPageOrientation.equals("portrait")) {
            mUserPageSize.setOrientation(PageSize.PAGE_ORIENTATION_PORTRAIT);
          } else if (mProps.mPageOrientation.equals("landscape")) {
            mUserPageSize.setOrientation(PageSize.PAGE_ORIENTATION_LANDSCAPE);
          } else if (mProps.mPageOrientation.equals("reverse-portrait")) {
            mUserPageSize.setOrientation(PageSize.PAGE_ORIENTATION_REVERSE_PORTRAIT);
          } else if (mProps.mPageOrientation.equals("reverse-landscape")) {
            mUserPageSize.setOrientation(PageSize.PAGE_ORIENTATION_REVERSE_LANDSCAPE);
          }
        }
      }
      catch(Exception ex)
      {
        Logger.log("Ignored invalid media size name: "+mProps.mMediaSizeName, 5);
      }
    }
    else if(mProps.mPageWidth != null && mProps.mPageHeight != null)
    {
      try
      {
        // Width and height are used only when both are set, and are parsed as decimal numbers.
        mUserPageSize = new PageSize(new Double(mProps.mPageWidth).doubleValue(), new Double(mProps.mPageHeight).doubleValue());
      }
      catch(Exception ex)
      {
        Logger.log("Ignored invalid page size: width="+mProps.mPageWidth+", height="+mProps.mPageHeight, 5);
      }
    }
  }

  /**
   * Sets job options to setpagedevice method.
   */
  private void printJobOptions()
  {
    // Writes a single setpagedevice dictionary. /NumCopies is written unconditionally, while an
    // unrecognised tray, collation or sides value is logged and adds no key.
    mTmpOut.println("<<");
    mTmpOut.println("/NumCopies " + mProps.mCopies);
    if (mProps.mMediaTray != null) {
      if (mProps.mMediaTray.equalsIgnoreCase("manual")) {
        mTmpOut.println("/ManualFeed true");
      } else {
        Logger.log("Invalid mediatray option: "+mProps.mMediaTray, 5);
      }
    }
    if (mProps.mSheetCollate != null) {
      if (mProps.mSheetCollate.equalsIgnoreCase("collated")) {
        mTmpOut.println("/Collate true");
      } else if (mProps.mSheetCollate.equalsIgnoreCase("uncollated")) {
        mTmpOut.println("/Collate false");
      } else {
        Logger.log("Invalid collation type option: "+mProps.mSheetCollate, 5);
      }
    }
    if (mProps.mSides != null) {
      // Duplex along the long edge turns the sheet without tumbling; "tumble" or short-edge sets
      // /Tumble true.
      if (mProps.mSides.equalsIgnoreCase("duplex") || mProps.mSides.equalsIgnoreCase("two-sided-long-edge")) {
        mTmpOut.println("/Duplex true");
        mTmpOut.println("/Tumble false");
      } else if (mProps.mSides.equalsIgnoreCase("tumble") || mProps.mSides.equalsIgnoreCase("two-sided-short-edge")) {
        mTmpOut.println("/Duplex true");
        mTmpOut.println("/Tumble true");
      } else if (mProps.mSides.equalsIgnoreCase("one-sided")) {
        mTmpOut.println("/Duplex false");
      } else {
        Logger.log("Invalid sides option: "+mProps.mSides, 5);
      }
    }
    mTmpOut.println(">> setpagedevice");
  }

  /**
   * Sets page options to setpagedevice method.
   *
   * @param  page  PDFObject of PDF page to convert
   */
  private void printPageOptions(PDFObject page)
    throws IOException
  {
    // Page attributes can be inherited, so each lookup walks up /Parent links and stops at the
    // first node that has the key or when there is no parent.
    PDFObject obj = page;

    // Get /Rotate value
    PDFObject rotateObj = null;
    int rotate = 0;
    do
    {
      rotateObj = obj.get("/Rotate", true);
      obj = obj.get("/Parent", true);
    } while(obj!=null && rotateObj==null);
    if (rotateObj!=null) {
      // PDF /Rotate turns clockwise while PostScript rotate turns counterclockwise, so the angle
      // is negated modulo 360. For example, 90 becomes 270, 0 stays 0 (360 % 360), and −90 becomes
      // 450 % 360 = 90.
      rotate = (360 - ((int)((PDFNumber)rotateObj).getValue())) % 360;
    }

    // Get /MediaBox value
    obj = page;
    PDFObject mediaBoxObj = null;
    double llx = 0;
    double lly = 0;
    double urx = 0;
    double ury = 0;
    do
    {
      mediaBoxObj = obj.get("/MediaBox", true);
      obj = obj.get("/Parent", true);
    } while(obj!=null && mediaBoxObj==null);
    // Without a MediaBox every coordinate stays 0.
    if (mediaBoxObj!=null)
    {
      llx = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(0,true))).getValue();
      lly = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(1,true))).getValue();
      urx = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(2,true))).getValue();
      ury = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(3,true))).getValue();
    }
    double mediaWidth = urx - llx;
    double mediaHeight = ury - lly;
    // The default paper size is the upper-right coordinate of the MediaBox, not its width and
    // height.
    double paperWidth = urx; 
    double paperHeight = ury;
    double scale = 1;
    double tx = 0;
    double ty = 0;
    if (mUserPageSize!=null) {
      paperWidth = mUserPageSize.getWidth();
      paperHeight = mUserPageSize.getHeight();
      // Reverse orientations add a half turn to the page's own rotation.
      if (mUserPageSize.isReverse()) rotate = (rotate + 180) % 360;
      
      double w;
      double h;
      // For quarter turns the page's width and height swap before they are compared with the
      // paper.
      if (rotate==90 || rotate==270) {
        w = ury;
        h = urx;
      } else {
        w = urx;
        h = ury;
      }
      // The scale only ever shrinks and takes the smaller of the two ratios. For example, 612×792
      // on 595×842 at rotation 0 gives 595/612 ≈ 0.972, since 792 already fits within 842.
      if (w > paperWidth) scale = paperWidth/w;
      if (h > paperHeight && scale > paperHeight/h) scale = paperHeight/h;
    }
    // After rotate, this translate moves the turned page back into the positive quadrant. With 90
    // and ury = 792, the point (0, 792) becomes (0, 0) and then stays at the origin after
    // rotating.
    switch (rotate) {
    case 90:
      ty = -ury;
      break;
    case 180:
      tx = -urx;
      ty = -ury;
      break;
    case 270:
      tx = -urx;
      break;
    }

    mTmpOut.println("%%BeginPageSetup");
    // setpagedevice is written only when the size or rotation differs from the previous page. For
    // quarter turns the PageSize dimensions are swapped, and the PageSize policy 3 is added only
    // when the size comes from the PDF itself.
    if (mPaperHeight!=paperHeight || mPaperWidth!=paperWidth || mRotate!=rotate) {
      if (rotate==90 || rotate==270) {
        mTmpOut.print("<</PageSize [" + paperHeight + " " + paperWidth + "]");
      } else {
        mTmpOut.print("<</PageSize [" + paperWidth + " " + paperHeight + "]");
      }
      if (mUserPageSize==null) {
        mTmpOut.print(" /Policies <</PageSize 3>>");
      }
      mTmpOut.println(">> setpagedevice");
      mPaperHeight = paperHeight;
      mPaperWidth = paperWidth;
      mRotate = rotate;
    }
    if (rotate>0) {
      mTmpOut.println(Integer.toString(rotate) + " rotate");
    }
    if (scale!=1) {
      mTmpOut.println(Double.toString(scale) + " " + Double.toString(scale) + " scale");
    }
    if (tx!=0 || ty!=0) {
      mTmpOut.println(Double.toString(tx) + " " + Double.toString(ty) + " translate");
    }
    // The operators run in the order rotate, scale, translate, and the MediaBox clip is applied in
    // PDF coordinates after all three.
    mTmpOut.println(Double.toString(llx) + " " + Double.toString(lly) + " " + mediaWidth + " " + mediaHeight + " re W");
    mTmpOut.println("%%EndPageSetup");

    // Get /CropBox value
    obj = page;
    PDFObject cropBoxObj = null;
    double cropLlx = 0;
    double cropLly = 0;
    double cropUrx = 0;
    double cropUry = 0;
    do
    {
      cropBoxObj = obj.get("/CropBox", true);
      obj = obj.get("/Parent", true);
    } while(obj!=null && cropBoxObj==null);
    if (cropBoxObj!=null)
    {
      cropLlx = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(0,true))).getValue();
      cropLly = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(1,true))).getValue();
      cropUrx = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(2,true))).getValue();
      cropUry = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(3,true))).getValue();
    } else {
      cropLlx = llx;
      cropLly = lly;
      cropUrx = urx;
      cropUry = ury;
    }
    double cropWidth = cropUrx - cropLlx;
    double cropHeight = cropUry - cropLly;
    mTmpOut.println(Double.toString(cropLlx) + " " + Double.toString(cropLly) + " " + cropWidth + " " + cropHeight + " re W");
  }

  public static void main(String[] args)
    throws IOException, GeneralSecurityException
  {
    Logger.setLevel(1);

    if(args.length<1)
    {
      System.out.println("Usage: java oracle.xdo.pdf2x.pdf2ps.PDF2PS "
                     +"(-c<collation type>"
                     +" -f<converted cid font type>"
                     +" -h<page height>"
                     +" -n<number of copies>"
                     +" -m<media name>"
                     +" -o<orientation>"
                     +" -p<open password>"
                     +" -r<page ranges>"
                     +" -s<sides>"
                     +" -t<media tray>"
                     +" -w<page width>"
                     +" ) <pdf_file> <ps_file>");
      return;
    }

    PDF2PS pp = new PDF2PS();
    Properties props = new Properties();

    int i;
    // Each option is a dash, one letter and its value written without a space; the first argument
    // not starting with "-" ends the options. -v is accepted even though the usage text does not
    // list it.
    for(i=0;i<args.length&&args[i].startsWith("-");i++)
    {
      switch(args[i].charAt(1))
      {
        case 'c':
          props.put("pdf2x-sheet-collate", args[i].substring(2));
          break;
        case 'f':
          props.put("pdf2x-ps-cid-font-convtype", args[i].substring(2));
          break;
        case 'h':
          props.put("pdf2x-page-height", args[i].substring(2));
          break;
        case 'm':
          props.put("pdf2x-media-size-name", args[i].substring(2));
          break;
        case 'n':
          props.put("pdf2x-copies", args[i].substring(2));
          break;
        case 'o':
          props.put("pdf2x-page-orientation", args[i].substring(2));
          break;
        case 'p':
          props.put("pdf-open-password", args[i].substring(2));
          break;
        case 'r':
          props.put("pdf2x-page-ranges", args[i].substring(2));
          break;
        case 's':
          props.put("pdf2x-sides", args[i].substring(2));
          break;
        case 't':
          props.put("pdf2x-media-tray", args[i].substring(2));
          break;
        case 'v':
          props.put("hide-bip-version-number", args[i].substring(2));
          break;
        case 'w':
          props.put("pdf2x-page-width", args[i].substring(2));
          break;
        default:
          System.out.println("Ignored invalid option: " + args[i]);
          break;
      }
    }

    String pathIn = args[i];
    String pathOut;
    // With one argument left the output is the input path plus ".ps"; with two the second is the
    // output path, unless it starts with "-".
    if (args.length - i == 1) {
      pathOut = args[i]+".ps";
    } else if (args.length -i == 2 && args[i+1].startsWith("-")==false) {
      pathOut = args[i+1];
    } else {
      System.out.println("Invalid arguments");
      System.out.println("Usage: java oracle.xdo.pdf2x.pdf2ps.PDF2PS "
                     +"(-c<collation type>"
                     +" -f<converted cid font type>"
                     +" -h<page height>"
                     +" -n<number of copies>"
                     +" -m<media name>"
                     +" -o<orientation>"
                     +" -p<open password>"
                     +" -r<page ranges>"
                     +" -s<sides>"
                     +" -t<media tray>"
                     +" -w<page width>"
                     +" ) <pdf_file> <ps_file>");
      return;
    }


    pp.setConfig(props);
    pp.convert(pathIn, pathOut);
  }
}
