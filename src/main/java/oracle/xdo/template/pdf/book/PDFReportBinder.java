/*
 * Splits one large report PDF into volume-sized pieces, describes each volume in an XML book
 * outline and passes that outline to PDFBookBinder, which writes the volume PDFs into the temp
 * directory. Callers set the inputs through the setters and then call process. process resolves
 * the temp directory, saves any stream templates to files and reserves pages for cover and closing
 * pages. It then splits the report, builds the control file, binds, deletes the split pieces and
 * control file, resets every field via init and returns the volume paths. main is a command-line
 * driver, and MemoryMonitorThread samples heap use when debugging is on.
 */
package oracle.xdo.template.pdf.book;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFDocSplitter;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.template.pdf.PDFParser;

/**
 * PDFReportBinder
 *
 * Takes a single PDF and breaks it down into several files and adds cover pages
 * closing pages, and ends it with blank pages.
 *
 **/
public class PDFReportBinder
{
    public static final String  RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/book/PDFReportBinder.java,v 1.5 2008/01/08 00:12:51 jdoe Exp $";

    /**
     * Report source, either a path String or an InputStream depending on which setter was used;
     * splitDocs turns it into a stream through PDFUtil.getInputStream.
     */
    protected Object mInputPDF;
    /**
     * Set by checkTmpDir to a path ending in a separator; split pieces, saved templates, the
     * control file and the volume outputs all go here.
     */
    protected String mTmpDir;
    protected Properties mConfig;
    /**
     * Path or stream; process replaces a stream with what writeInputStreamToRandomFile returns,
     * and createXMLControlFile writes the value's text form into the outline.
     */
    protected Object mCoverPageTemplate;
    protected Object mEndPageTemplate;
    /**
     * Unlike the cover and closing templates, this one takes no page from a volume's page budget.
     */
    protected Object mPageNumTemplate;
    /**
     * Page budget per volume, counting one page for a cover template and one for a closing
     * template when set; default 100.
     */
    protected int mMaxPages;
    /**
     * Blank pages to add after the last report page; whatever does not fit in the last data volume
     * spills into blank-only volumes.
     */
    protected int mExtraPages;
    protected int mStartingVolumeNumber;
    protected boolean mUseScalableFeature;

    public PDFReportBinder()
    {
        init();
    }

    /**
     * Restores defaults; process calls this after every run, success or Exception, so inputs must
     * be set again before calling process a second time.
     */
    protected void init()
    {
        mInputPDF = null;
        mTmpDir = null;
        mConfig = null;
        mCoverPageTemplate = null;
        mEndPageTemplate = null;
        mPageNumTemplate = null;
        mMaxPages = 100;
        mExtraPages = 0;
        mStartingVolumeNumber = 1;
        mUseScalableFeature = true;
    }

    public void setCoverPageTemplate(String coverPageTemplate)
    {
        mCoverPageTemplate = coverPageTemplate;
    }

    public void setEndPageTemplate(String endPageTemplate)
    {
        mEndPageTemplate = endPageTemplate;
    }

    public void setPageNumTemplate(String pageNumTemplate)
    {
        mPageNumTemplate = pageNumTemplate;
    }

    public void setInputPDF(String inputPDF)
    {
        mInputPDF = inputPDF;
    }

    public void setCoverPageTemplate(InputStream coverPageTemplate)
    {
        mCoverPageTemplate = coverPageTemplate;
    }

    public void setEndPageTemplate(InputStream endPageTemplate)
    {
        mEndPageTemplate = endPageTemplate;
    }

    public void setPageNumTemplate(InputStream pageNumTemplate)
    {
        mPageNumTemplate = pageNumTemplate;
    }

    public void setInputPDF(InputStream inputPDF)
    {
        mInputPDF = inputPDF;
    }

    public void setMaxPages(int maxPages)
    {
        mMaxPages = maxPages;
    }

    public void setExtraPages(int extraPages)
    {
        mExtraPages = extraPages;
    }

    public void setStartingVolumeNumber(int startVolume)
    {
        mStartingVolumeNumber = startVolume;
    }

    public void setUseScalable(boolean flag)
    {
        mUseScalableFeature = flag;
    }

    public void setConfig(Properties prop)
    {
        mConfig = prop;
    }

    protected void checkTmpDir(Properties runtimeProperties)
    {
        // Precedence: the runtime property "system-temp-dir" first, then the JVM's java.io.tmpdir.
        if ( runtimeProperties != null )
        {
            mTmpDir = runtimeProperties.getProperty("system-temp-dir");
        }

        if ( mTmpDir == null )
        {
            mTmpDir = System.getProperty("java.io.tmpdir");
        }


        // A trailing separator lets file names be appended directly, e.g. "/tmp" becomes "/tmp/".
        if ( !mTmpDir.endsWith(File.separator) )
        {
            mTmpDir += File.separator;
        }
    }

    /**
     * Returns the paths of the split pieces in report order, each holding at most maxDataPages
     * report pages, so that adding cover and closing pages keeps a volume within mMaxPages.
     */
    protected String[] splitDocs(int maxDataPages) throws Exception
    {
        InputStream inputPDF = PDFUtil.getInputStream(mInputPDF);

        PDFDocSplitter docSplitter = new PDFDocSplitter();
        docSplitter.setUseScalable(mUseScalableFeature);
        docSplitter.setConfig(mConfig);
        docSplitter.setInputPDF(inputPDF);
        docSplitter.setMaxPages(maxDataPages);

        String[] dataFiles = docSplitter.process();
        inputPDF.close();

        return dataFiles;
    }

    /**
     * Builds the outline with one volume per split piece, then blank-only volumes for extra pages
     * that do not fit, adding each output path to volumeFiles in volume order. Example: mMaxPages
     * 100, cover and closing set, last piece 60 pages, mExtraPages 50; room is 100 - 62 = 38, so
     * the last data volume gets 38 blanks and 12 go into one blank-only volume.
     */
    protected String createXMLControlFile(String[] dataFiles, 
                                          Vector volumeFiles) throws Exception
    {
        int extraBlankPagesAtLastVolume = 0;
        int blankPagesLeft = 0;

        if ( mExtraPages > 0 )
        {
            // Only the last piece is measured, because the extra blank pages go after the final
            // report pages.
            InputStream inStream = PDFUtil.getInputStream(dataFiles[dataFiles.length - 1]);
            PDFParser pdfParser = new PDFParser(inStream);
            inStream.close();

            int lastVolumePageCount = PDFUtil.getPageCount(pdfParser);
            pdfParser.clean();

            // Cover and closing pages use space in the last volume just as they reduce
            // maxDataPages in process.
            if ( mCoverPageTemplate != null )
            {
                lastVolumePageCount++;
            }
            
            if ( mEndPageTemplate != null )
            {
                lastVolumePageCount++;
            }

            int roomAtLastVolume = mMaxPages - lastVolumePageCount;
            // If the extras fit, all of them go on the last data volume and nothing spills over.
            if ( roomAtLastVolume >= mExtraPages )
            {
                blankPagesLeft = 0;
                extraBlankPagesAtLastVolume = mExtraPages;
            }
            else
            {
                extraBlankPagesAtLastVolume = roomAtLastVolume;
                blankPagesLeft = mExtraPages - extraBlankPagesAtLastVolume;
            }
        }

        String dataFile;
        String volumeOutputPath;

        // Markup is built by string concatenation, and template values and piece paths are
        // appended as they are.
        StringBuffer xmlBuffer = new StringBuffer("<?xml version='1.0' encoding='utf-8'?>\n");
        xmlBuffer.append("<outline xmlns='");
        xmlBuffer.append("http://xmlns.oracle.com/oxp/book/");
        xmlBuffer.append("'>\n");

        // Labels run consecutively from the starting number across data volumes and then
        // blank-only volumes, e.g. start 5 with three pieces gives 5, 6, 7.
        int currentVolume = mStartingVolumeNumber;
        for (int i = 0; i < dataFiles.length; i++)
        {
            // Add volume break
            dataFile = dataFiles[i];            
            // The full unique path goes into volumeFiles for the caller, while only its base name
            // goes into the outline, because the book binder is pointed at mTmpDir as its output
            // directory.
            volumeOutputPath = PDFUtil.getUniqueRandomFilename("volume-" + currentVolume, "pdf", 
                                                               mTmpDir);
            volumeFiles.addElement(volumeOutputPath);

            // Each volume-break comes before its item and names the file that this item and the
            // ones after it are written to.
            xmlBuffer.append("  <volume-break>\n");
            xmlBuffer.append("    <filename>");
            xmlBuffer.append(new File(volumeOutputPath).getName());
            xmlBuffer.append("</filename>\n");
            xmlBuffer.append("    <label>");
            xmlBuffer.append(currentVolume);
            xmlBuffer.append("</label>\n");
            xmlBuffer.append("  </volume-break>\n");

            xmlBuffer.append("  <item>\n");
            xmlBuffer.append("    <title>Volume ");
            xmlBuffer.append(currentVolume);
            xmlBuffer.append("</title>\n");
            xmlBuffer.append("    <content>");
            xmlBuffer.append(dataFile);
            xmlBuffer.append("</content>\n");

            if ( mCoverPageTemplate != null )
            {
                xmlBuffer.append("    <cover-page type='rtf'>");
                xmlBuffer.append(mCoverPageTemplate);
                xmlBuffer.append("</cover-page>\n");
            }

            if ( mEndPageTemplate != null )
            {
                xmlBuffer.append("    <closing-page type='rtf'>");
                xmlBuffer.append(mEndPageTemplate);
                xmlBuffer.append("</closing-page>\n");                
            }

            if ( mPageNumTemplate != null )
            {
                xmlBuffer.append("    <pagenum-template type='rtf'>");
                xmlBuffer.append(mPageNumTemplate);
                xmlBuffer.append("</pagenum-template>\n");                
            }

            // Blank pages are attached only to the final data volume; earlier volumes carry report
            // pages only.
            if ( (i == dataFiles.length - 1) && (extraBlankPagesAtLastVolume > 0) )
            {
                xmlBuffer.append("    <blank-pages>");
                xmlBuffer.append(extraBlankPagesAtLastVolume);
                xmlBuffer.append("</blank-pages>\n");
            }

            xmlBuffer.append("  </item>\n");

            currentVolume++;
        }

        // Blank-only volumes have no content element. Example: 212 pages left with cover and
        // closing set gives volumes of 98, 98 and then 16 blank pages.
        while ( blankPagesLeft > 0 )
        {
            // Starts from the full budget and loses one page for each cover or closing template
            // emitted below.
            int blankPagesForVolume = mMaxPages;

            volumeOutputPath = PDFUtil.getUniqueRandomFilename("volume-" + currentVolume, "pdf", 
                                                               mTmpDir);
            volumeFiles.addElement(volumeOutputPath);

            xmlBuffer.append("  <volume-break>\n");
            xmlBuffer.append("    <filename>");
            xmlBuffer.append(new File(volumeOutputPath).getName());
            xmlBuffer.append("</filename>\n");
            xmlBuffer.append("    <label>");
            xmlBuffer.append(currentVolume);
            xmlBuffer.append("</label>\n");
            xmlBuffer.append("  </volume-break>\n");

            xmlBuffer.append("  <item>\n");
            xmlBuffer.append("    <title>Volume ");
            xmlBuffer.append(currentVolume);
            xmlBuffer.append("</title>\n");

            if ( mCoverPageTemplate != null )
            {
                xmlBuffer.append("    <cover-page type='rtf'>");
                xmlBuffer.append(mCoverPageTemplate);
                xmlBuffer.append("</cover-page>\n");

                blankPagesForVolume--;
            }

            if ( mEndPageTemplate != null )
            {
                xmlBuffer.append("    <closing-page type='rtf'>");
                xmlBuffer.append(mEndPageTemplate);
                xmlBuffer.append("</closing-page>\n");                

                blankPagesForVolume--;
            }

            if ( mPageNumTemplate != null )
            {
                xmlBuffer.append("    <pagenum-template type='rtf'>");
                xmlBuffer.append(mPageNumTemplate);
                xmlBuffer.append("</pagenum-template>\n");                
            }

            // The final blank-only volume gets only the remainder rather than a full volume of
            // blanks.
            if ( blankPagesForVolume > blankPagesLeft )
            {
                xmlBuffer.append("    <blank-pages>");
                xmlBuffer.append(blankPagesLeft);
                xmlBuffer.append("</blank-pages>\n");
            }
            else
            {
                xmlBuffer.append("    <blank-pages>");
                xmlBuffer.append(blankPagesForVolume);
                xmlBuffer.append("</blank-pages>\n");
            }

            xmlBuffer.append("  </item>\n");

            // On the last pass this goes to zero or below, which ends the loop.
            blankPagesLeft -= blankPagesForVolume;

            currentVolume++;
        }

        xmlBuffer.append("</outline>\n");

        // The file is written as UTF-8 bytes to match the encoding declared in the XML header.
        String xmlOutputPath = PDFUtil.getUniqueRandomFilename("xml-control", "xml", mTmpDir);
        OutputStream fos = null;

        try
        {
            fos = PDFUtil.getOutputStream(xmlOutputPath);
            fos.write(xmlBuffer.toString().getBytes("UTF-8"));
            fos.flush();
        }
        finally
        {
            if ( fos != null )
            {
                // A failure to close is ignored so that it cannot replace an exception thrown by
                // the write.
                try
                {
                    fos.close();
                }
                catch ( Exception ioe )
                {
                }
            }
        }

        return xmlOutputPath;
    }

    public String[] process() throws Exception
    {
        if ( mInputPDF == null )
        {
            // Checked before the temp directory is resolved or any file is created.
            throw new Error("Report PDF not specified!");
        }


        PropertyManager propManager = new PropertyManager();
        propManager.setConfig(mConfig);

        Properties runtimeProperties = propManager.getRuntimeProperties();
        checkTmpDir(runtimeProperties);

        // Init for cleanup
        Vector tmpFiles = new Vector(1);
        Vector volumeFiles = new Vector(1);

        try
        {
            // Page budget left for report pages; each of the cover and closing templates takes
            // one, e.g. 100 with both set leaves 98.
            int maxDataPages = mMaxPages;
            if ( mCoverPageTemplate != null )
            {
                // A stream template is saved to a temp file so the control file can refer to it by
                // name.
                if ( (mCoverPageTemplate instanceof InputStream) )
                {
                    mCoverPageTemplate = PDFUtil.writeInputStreamToRandomFile((InputStream)mCoverPageTemplate, 
                                                                              mTmpDir);
                }

                maxDataPages--;
            }

            if ( mEndPageTemplate != null )
            {
                if ( (mEndPageTemplate instanceof InputStream) )
                {
                    mEndPageTemplate = PDFUtil.writeInputStreamToRandomFile((InputStream)mEndPageTemplate, 
                                                                            mTmpDir);
                }

                maxDataPages--;
            }

            Logger.log("Split docs begins", 1);
            // Split the big report
            String[] dataFiles = splitDocs(maxDataPages);
            Logger.log("Split docs ends", 1);

            // Cleanup
            for (int i = 0; i < dataFiles.length; i++)
            {
                tmpFiles.addElement(dataFiles[i]);
            }
        
            Logger.log("Create control file", 1);
            String xmlControlFile = createXMLControlFile(dataFiles, volumeFiles);
            tmpFiles.addElement(xmlControlFile);

            Logger.log("Initialize pdf book binder", 1);
            PDFBookBinder bookBinder = new PDFBookBinder();
            bookBinder.setConfig(mConfig);

            bookBinder.setPDFOutput("foobar.pdf"); 
            // the volumes are written in the temp directory, where their names point
            bookBinder.setOutputDir(mTmpDir);
            bookBinder.setXMLInput(xmlControlFile);

            Logger.log("Processing book binder...", 1);
            // Reads the control file and writes each volume to the file named in its volume-break
            // inside mTmpDir.
            bookBinder.process();
        }
        catch ( Exception e )
        {
            // On an Exception the split pieces and control file are deleted, the fields are reset
            // and the exception is rethrown; volume paths are not in this list.
            for (int i = 0; i < tmpFiles.size(); i++)
            {
                String filePath = (String)tmpFiles.elementAt(i);
                new File(filePath).delete();
            }

            init();

            throw e;
        }


        // Copied out before init, so the caller receives the paths in volume order.
        String volumeFilesArray[] = new String[volumeFiles.size()];
        volumeFiles.copyInto(volumeFilesArray);

        // Cleanup
        for (int i = 0; i < tmpFiles.size(); i++)
        {
            String filePath = (String)tmpFiles.elementAt(i);
            new File(filePath).delete();
        }

        init();
        return volumeFilesArray;
    }

    protected static String getFormattedTime(long startTime, long endTime) 
    {
        boolean inSeconds = true;
        // Milliseconds to seconds. Example: 90500 ms is 90.5 s, over 60, giving
        // "1.5083333333333333 minutes"; 42400 ms rounds to 42 and prints as "42.0 seconds" because
        // the rounded value is stored back in a double. Exactly 60 s stays in seconds.
        double totalTime = ((double)(endTime-startTime)) / 1000.0;
        String timeStr = "";
        if ( totalTime > 60 ) 
        { 
            inSeconds = false; 
            totalTime = (totalTime / 60);
            timeStr = totalTime + " minutes";
        }
        else
        {
            // seconds --- removing the fraction part
            totalTime = Math.round(totalTime);
            timeStr = totalTime + " seconds";
        }

        return timeStr;
    }

    /**
     * Every one second, this thread will contact the runtime
     * and get the currently used memory. Mainly used
     * for debugging purposes.
     */ 
    static class MemoryMonitorThread implements Runnable
    {
        /**
         * One Runtime shared by all monitor instances; every sample reads its current heap
         * figures.
         */
        protected static Runtime sRunTime = Runtime.getRuntime();
        /**
         * Running sum of sampled used-heap bytes; divided by mTotalMemoryCounts to get the
         * average.
         */
        protected long mTotalMemorySize = 0;
        protected long mTotalMemoryCounts = 0;
        protected long mLargestMemorySize = 0;
        protected boolean mExitThread = false;

        public MemoryMonitorThread()
        {
        }

        public void run()
        {
            // The flag is checked before each sample, so a sample already taken still counts after
            // setExitThread(true).
            while ( !mExitThread )
            {
                // Used heap is the allocated total minus its free part, in bytes.
                long currentlyUsedMemory = (sRunTime.totalMemory() - sRunTime.freeMemory());

                if ( currentlyUsedMemory > mLargestMemorySize )
                {
                    mLargestMemorySize = currentlyUsedMemory;
                }

                mTotalMemorySize += currentlyUsedMemory;
                mTotalMemoryCounts++;

                try
                {
                    // Sampling happens about once per second; an interrupted sleep is ignored and
                    // sampling goes on.
                    Thread.sleep(1*1000);
                }
                catch (Exception e)
                {
                }
            }
        }

        public double getAverageMemoryUsage()
        {
            // Bytes to megabytes using 1000*1000; before the first sample both totals are zero and
            // the result is NaN.
            return ((double)mTotalMemorySize)/((double)mTotalMemoryCounts)/(1000*1000);
        }

        public double getPeakMemoryUsage()
        {
            return ((double)mLargestMemorySize)/(1000*1000);
        }

        public void setExitThread(boolean flag)
        {
            mExitThread = flag;
        }
    }

    /**
     * Describes the flags main reads; -report is the only one main insists on.
     */
    protected static void printUsage()
    {
        Logger.log("Usage: java oracle.xdo.template.pdf.book.PDFReportBinder " + 
                   "[-debug <true or false>] [-tmp <output dir>] " +
                   "[-coverPage <RTF template>] [-endPage <RTF template>] [-pagenumTemplate <RTF template>] " +
                   "[-maxPages <max # of pages>] [-extraPages <extra # of pages>] [-startingVolume <starting volume label>] " + 
                   "-report <report pdf>", 5);
        Logger.log("-report < file>: Input PDF report file (REQUIRED)", 5);
        Logger.log("-coverPage < file>: Input RTF cover page template (OPTIONAL)", 5);
        Logger.log("-endPage < file>: Input RTF end page template (OPTIONAL)", 5);
        Logger.log("-pagenumTemplate < file>: Input RTF page numbering page template (OPTIONAL)", 5);
        Logger.log("-maxPages <number greater than 0>: Maximum number of pages in each output file (OPTIONAL, default is 100)", 5);
        Logger.log("-extraPages <number>: Number of extra pages to leave blank at end (OPTIONAL, default is 0)", 5);
        Logger.log("-startingVolume <number>: Starting volume number (OPTIONAL, default is 1)", 5);
        Logger.log("-tmp <directory>: Specify temp directory (OPTIONAL)", 5);
        Logger.log("-debug <true or false>: Turns on or off debugging (OPTIONAL)", 5);
        Logger.log("-useScalable <true or false>: Turns on or off low memory option for PDFParser (OPTIONAL, default is true)", 5);
    }

    public static void main(String[] args)
    {
        long startTime = System.currentTimeMillis();

        Properties config = new Properties();
        Hashtable argMapping = new Hashtable(4);
        MemoryMonitorThread mmt = null; 

        // Each "-name" token takes the token after it as its value, with the dash dropped for the
        // key; a repeated flag keeps its last value.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-")) {
                String key = arg.substring(1);
                String value = args[i+1];
                argMapping.put(key, value);
            }
        }

        String tmp = (String)argMapping.get("tmp");
        if ( tmp != null )
        {
            // Passed through the configuration under the same name that checkTmpDir looks up, so
            // it takes priority over java.io.tmpdir.
            config.put("system-temp-dir", tmp);
        }
       
        String debug = (String)argMapping.get("debug");
        // Only the exact string "true" turns on debugging, which sets log level 1 and starts the
        // memory monitor on its own thread.
        if ( (debug != null) && (debug.equals("true")) )
        {
            Logger.setLevel(1);
            mmt = new MemoryMonitorThread();
            new Thread(mmt).start(); 
        }

        String report = (String)argMapping.get("report");
        String coverPage = (String)argMapping.get("coverPage");
        String endPage = (String)argMapping.get("endPage");
        String pagenumTemplate = (String)argMapping.get("pagenumTemplate");
        String maxPages = (String)argMapping.get("maxPages");
        String extraPages = (String)argMapping.get("extraPages");
        String startingVolume = (String)argMapping.get("startingVolume");
        String useScalable = (String)argMapping.get("useScalable");

        // Without a report the usage text is printed and the JVM exits with status 1 before any
        // work is done.
        if ( report == null )
        {
            Logger.log("Invalid arguments", 5 );
            printUsage();
            System.exit(1);
        }

        try
        {
            PDFReportBinder pdfReportBinder = new PDFReportBinder();
            pdfReportBinder.setConfig(config);

            // A non-numeric value makes Integer.parseInt throw, which the catch below logs before
            // exiting with status 1.
            if ( maxPages != null )
            {
                pdfReportBinder.setMaxPages(Integer.parseInt(maxPages));
            }

            if ( coverPage != null )
            {
                pdfReportBinder.setCoverPageTemplate(coverPage);
            }

            if ( endPage != null )
            {
                pdfReportBinder.setEndPageTemplate(endPage);
            }

            if ( pagenumTemplate != null )
            {
                pdfReportBinder.setPageNumTemplate(pagenumTemplate);
            }

            if ( extraPages != null )
            {
                pdfReportBinder.setExtraPages(Integer.parseInt(extraPages));
            }

            if ( startingVolume != null )
            {
                pdfReportBinder.setStartingVolumeNumber(Integer.parseInt(startingVolume));
            }

            // Only the exact string "false" turns the scalable option off; any other value leaves
            // the default of true.
            if ( (useScalable != null) && (useScalable.equals("false")) )
            {
                pdfReportBinder.setUseScalable(false);
            }

            pdfReportBinder.setInputPDF(report);
            String[] volumeFiles = pdfReportBinder.process();

            for (int i = 0; i < volumeFiles.length; i++)
            {
                Logger.log("PDFReportBinder generated output: " + volumeFiles[i], 1);
            }

            if ( mmt != null )
            {
                // Memory figures are rounded to whole megabytes before logging.
                Logger.log("Peak Memory Usage: " + Math.round(mmt.getPeakMemoryUsage()) + "megs", 1);
                Logger.log("Average Memory Usage: " + Math.round(mmt.getAverageMemoryUsage()) + "megs", 1);
                mmt.setExitThread(true);
            }
        }
        catch ( Exception e )
        {
            // Any Exception from parsing or processing ends the run with status 1, so the
            // processing time is logged only after a successful run.
            Logger.log(e, 4);
            System.exit(1);
        }

        long formFinishTime = System.currentTimeMillis();
        Logger.log("Processing time is: " + getFormattedTime(startTime, formFinishTime), 1);
    }

}
