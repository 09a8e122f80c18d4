/*
 * Runs a job through MDProcessorEngine, which works on files only. Stream inputs are copied to
 * temp files in the configured temp directory, and a stream output is given a temp file. process()
 * passes the template, data and output files with the format code to the engine. Afterwards it
 * deletes temp inputs, and it copies a temp output to the caller's stream before deleting it.
 */
package oracle.xdo.template;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.io.FileUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.template.md.MDProcessorEngine;
import oracle.xdo.template.md.MDProcessorProps;

public class MDProcessor {
    public static final byte FORMAT_FLASH = 1;
    public static final byte FORMAT_SVG = 2;
    public static final byte FORMAT_PNG = 3;
    public static final byte FORMAT_JPEG = 4;
    /**
     * Any int can be stored through setOutputFormat, but process() only calls the engine for codes
     * 1 to 4.
     */
    public int mOutputType = FORMAT_FLASH;
    
    private File mTemplateFile = null;
    /**
     * True only when the template file is a temp copy this class made, so a caller's own file is
     * never deleted.
     */
    private boolean mDeleteTemplateFileWhenDone = false;
    
    private File mDataFile = null;
    private boolean mDeleteDataFileWhenDone = false;

    private OutputStream mOut = null;
    private File mOutFile = null;
    private boolean mDeleteOutFileWhenDone = false;
    
    private MDProcessorProps mProps = new MDProcessorProps();
    
    

    public MDProcessor() {
        Logger.init();
    }
    
    private File createTempFile(InputStream in) throws IOException  {
        File tmp = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
        FileUtil.writeFile(in, tmp);
        return tmp;
    }
    
    private File createTempFile() throws IOException {
        return TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
    }

    public void setTemplate(InputStream stream) throws IOException {
        mTemplateFile = createTempFile(stream);     
        mDeleteTemplateFileWhenDone = true;
    }
    
    public void setTemplate(String mdFile) {
        mTemplateFile = new File(mdFile);
        mDeleteTemplateFileWhenDone = false;
    }

    public void setData(InputStream xmlStream) throws Exception {
        mDataFile = createTempFile(xmlStream);
        mDeleteDataFileWhenDone = true;
    }

    
    public void setData(String xmlFile) {
        mDataFile = new File(xmlFile);
        mDeleteDataFileWhenDone = false;        
    }

    /**
     * The stream is kept and the engine writes to a temp file instead; process() copies that file
     * into this stream at the end.
     */
    public void setOutput(OutputStream outStream) throws IOException {
        mOut = outStream;
        mOutFile = createTempFile();
        mDeleteOutFileWhenDone = true;
    }

    public void setOutput(String outFile) {
        mOutFile = new File(outFile);
        mDeleteOutFileWhenDone = false;
    }
    
    public void setOutputFormat(int type) {
        this.mOutputType = type;
    }



    public void setConfig(String propName, String propValue) {
        mProps.setProperty(propName, propValue);
    }

    public void setConfig(Properties props) {
        mProps.setProperties(props);
    }
    

    public void process() throws XDOException, IOException {
      MDProcessorEngine engine = new MDProcessorEngine();
      // For a code outside 1 to 4 no case matches and the engine is skipped, though the cleanup
      // below still runs.
      switch (mOutputType) {
        case FORMAT_FLASH:
            engine.process(mTemplateFile, mDataFile, mOutFile, mOutputType);
            break;
        case FORMAT_SVG:
            engine.process(mTemplateFile, mDataFile, mOutFile, mOutputType);
            break;
        case FORMAT_PNG:
            engine.process(mTemplateFile, mDataFile, mOutFile, mOutputType);
            break;
        case FORMAT_JPEG:
            engine.process(mTemplateFile, mDataFile, mOutFile, mOutputType);
            break;
      }
      // Cleanup runs only if the engine call returns without throwing, so temp files stay on disk
      // after a failure.
      if (mDeleteTemplateFileWhenDone) mTemplateFile.delete();
      if (mDeleteDataFileWhenDone) mDataFile.delete();
      if (mDeleteOutFileWhenDone) {
        FileUtil.writeFile(mOutFile, mOut);
        mOutFile.delete();
      }
    }
 }
