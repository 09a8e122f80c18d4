package oracle.xdo.common.pdf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FPUtil;

public class StreamPDFDocMerger extends PDFDocMerger
{
	private String mPDFDocsInFile = null;
	private String mPDFDocOutFile = null;

	public StreamPDFDocMerger(String inFileName, String outFileName) throws FileNotFoundException
	{
		mPDFDocsInFile = inFileName;
		mPDFDocOutFile = outFileName;

	}

    /**
     * Exceptions are logged and swallowed, so callers get no signal that merging failed.
     */
    public void mergePDFDocs() throws NullPointerException
    {
		try
		{
            process();
		} catch(Exception exc)
		{
             Logger.log(exc);
		}
	}


	// Process
	//  1) Call super.mergeDocs() if mPDFDocsInFile is null
	//  2) Otherwise call PDFDocTokenizer to read mPDFDocsInFile and write
	//     each in a file.  Then call super.process().
	public void process() throws XDOException {

		try {
			if (mPDFDocsInFile == null) {
				super.mergeDocs();
			} else {
				applyDefaultConfig();

				// Create temporary dir and on return dir is created.
				String tempDir = getTempDir();

				// Create tempDir for the session
				String subTempDir = FPUtil.createTempSubDir(tempDir);

				// Create File input strem which contains PDF docs
				FileInputStream pdfsStream = new FileInputStream(mPDFDocsInFile);

            	PDFDocTokenizer pdfDocTokenizer = new PDFDocTokenizer(pdfsStream);
            	Vector filesVector = new Vector();
				int i = 0;

				// Create a file per each PDF doc
				while (pdfDocTokenizer.hasMorePDFDocs()) {
					// Files are named by a zero-based counter, so each document in the input
					// stream gets its own name in a fresh session directory; first is 0.pdf.
					String filename = (new File(subTempDir, i+".pdf")).getAbsolutePath();
					FileOutputStream outStream = null;
					try {
						outStream = new FileOutputStream(filename);
						pdfDocTokenizer.writeNextPDFDoc(outStream);
						// Closing here lets a close failure propagate; the finally close repeats
						// it only on the error path and ignores its own failure.
						outStream.close();
					} finally {
						if(outStream != null) {
							try {
								outStream.close();
							} catch(Exception ioe) {
							}
						}
					}
                    // Vector order is tokenizer order, which becomes the merge order of the
                    // output.
                    filesVector.addElement(filename);
                    Logger.log(filename + " is created by PDFDocTokenizer.writeNextPDFDoc()", 1);
					i++;
				}

				pdfDocTokenizer = null;

				// The input stream is closed before merging; it stays open if tokenizing throws.
				pdfsStream.close();
				pdfsStream = null;

				try {
					int numInFiles = filesVector.size();

					// Calculate number of files we have
					// Creating new inputFiles
					File[] inFiles = new File[numInFiles];
					for (int fileIndex = 0; fileIndex < numInFiles; fileIndex++) {
						inFiles[fileIndex] = new File((String)filesVector.elementAt(fileIndex));
					}
					File outFile = new File(mPDFDocOutFile);

					mArgs.inputFiles = inFiles;
					mArgs.outputFile = outFile;
					// Runs the base merge over the split files; the temp directory is removed
					// afterwards even if merging fails.
					super.process();
				} catch (Exception exc) {
					throw exc;
				} finally {
					FPUtil.deleteDir(subTempDir);
				}
			}
        } catch (Exception exc) {
            Logger.log(exc);
            // Every failure, including one from the plain merge path, is logged and rewrapped with
            // only its text.
            throw new XDOException(exc.toString());
        }
    }

}
