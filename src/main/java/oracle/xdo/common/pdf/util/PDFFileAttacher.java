/*
 * Adds file attachments and embedded Flash (SWF) players to an existing PDF by appending an
 * incremental update. Callers queue work with setConfig, addFile and addFlash, then call process
 * once. process copies the input to the output path (unless both are the same), parses it into a
 * PDFIncrementalEngine held in mPDFEngine, and runs embedFiles and then embedFlash. Each create*
 * helper takes a fresh object number from that engine, builds the object text and registers it
 * with revision 0. Because every helper needs mPDFEngine, they only work while process is running,
 * after the parse; the new objects, cross-reference table and trailer are written at the end.
 */
package oracle.xdo.common.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.template.pdf.scalable.PDFIncrementalEngine;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectInfo;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.scalable.PDFReader;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * This class provides adding attachment and flash file(s) to a valid PDF file.
 *  1) Attachment sample
 *
 *     PDFFileAttacher pdfAttacher = new PDFFileAttacher(inPDF, outPDF);
 *     pdfAttacher.addFile("Test File1", "C:\\temp\\test1.doc");
 *     pdfAttacher.addFile("Test File2", "C:\\temp\\test2.doc");
 *     pdfAttacher.process();
 *
 *  2) Flash sample
 *
 *     PDFFileAttacher pdfAttacher = new PDFFileAttacher(inPDF, outPDF);
 *     // rect represents the region and also the scale of flash file.
 *     float[] rect = {0f, 0f, 100f, 100f};
 *     int pageIndexOne = 1;
 *     pdfAttacher.addFlash("C:\\temp\\test1.swf", rect, pageIndexOne);
 *
 *     // the same page index may be used more than once
 *     pdfAttacher.addFlash("C:\\temp\\test2.swf", rect, pageIndexOne);
 *     pdfAttacher.process();
 */
public class PDFFileAttacher {

	// coordinate systems
	/**
	 * Top left is the origin of a page.
	 */
	public static final int ORIGIN_LEFT_TOP = 0;
	/**
	 * Bottom left is the origin of a page.
	 */
	public static final int ORIGIN_LEFT_BOTTOM = 1;

	/**
	 * Settings from setConfig, kept as strings and read only while process runs, so they can be
	 * set before or after files are added.
	 */
	private Properties mProperties       = null;

	/**
	 * Maps each attachment title to its file path; embedFiles walks its keys in order.
	 */
	private XDOTable mFileStorage = null;
	/**
	 * Holds the queued Flash sources, their rectangles and their 1-based page indices; process
	 * cleans it up and sets it to null after embedding.
	 */
	private FlashParams mFlashStorage = null;
	/**
	 * Null until process parses the output file; every create* method and the annotation helpers
	 * depend on it.
	 */
	private PDFIncrementalEngine mPDFEngine = null;

	/**
	 * When mInPDF and mOutPDF are equal, process skips the copy and edits that file in place.
	 */
	private String mInPDF       = null;
	private String mOutPDF      = null;

	/**
	 * Line separator used between the entries of every generated object.
	 */
	private final String CRLF   = "\r\n";
	/**
	 * Resolved by getTempDir at the start of process; only stream-based Flash sources write
	 * temporary files here.
	 */
	private String mTempDir     = null;

	// for flash rect
	private int mCoordinateSystem = ORIGIN_LEFT_BOTTOM;

	/**
	 * Creates a default PDFFileAttacher
	 */
	public PDFFileAttacher() {
		init();
	}

	/**
	 * Creates the empty containers; both constructors reach this, the two-argument one through
	 * this().
	 */
	private void init() {
		mProperties     = new Properties();
		mFileStorage    = new XDOTable(5, 1);
		mFlashStorage   = new FlashParams();
	}

	/**
	 * Creates a PDFFileAttacher with given input PDF and output PDF file
	 *
	 * @param inPDF Input PDF
	 * @param outPDF (New) output PDF containing the attached file(s).
	 */
	// Caution: inPDF and outPDF can be same.
	public PDFFileAttacher(String inPDF, String outPDF) {
		// Delegating first makes the containers exist before the paths are stored.
		this();
		mInPDF      = inPDF;
		mOutPDF     = outPDF;
	}

	/**
	 * Sets config information.
	 * Supported config:
	 *  1) hide-bip-version-number/true: Set "hide-bip-version-number" key to "true"
	 *                   and the producer attribute of Document will be "Oracle BI Publisher".
	 *  2) collection-view: The view used on the PDF collection. The first character of the
	 *                      value selects it: 'D' (Details), 'T' (Tile), 'H' (Hidden) or
	 *                      'C' (Custom).
	 *
	 *                      Custom navigator usage sample:
	 *                          setConfig("collection-view", "C");
	 *                          setConfig("navigator-file", "sample_navigator.swf");
	 *                          setConfig("navigator-category", "cat1");
	 *                          setConfig("navigator-desc", "sample_navigator desc");
	 *                          setConfig("navigator-icon", "sample_navigator.gif");
	 *                          setConfig("navigator-name", "sample_navigator name");
	 *                          setConfig("navigator-version", "sample_navigator version");
	 *                   navigator-file is required for the custom view.
	 *                   The following are optional for custom view:
	 *                          navigator-api-version, navigator-id, navigator-loadtype,
	 *                          navigator-category, navigator-desc, navigator-icon, navigator-name,
	 *                          navigator-version
	 *  3) system-temp-dir: Directory for temporary files. Defaults to java.io.tmpdir.
	 *
	 * @param propName Property name , e.g. hide-bip-version-number
	 * @param propValue Property value , e.g. true
	 */
	public void setConfig(String propName, String propValue) {
		mProperties.put(propName, propValue);
	}

    /**
     * Sets the file title and the actual file
     *
     * @param fileTitle Title of the file
     * @param filePath File path of the file
     */
	public void addFile(String fileTitle, String filePath) {
		// The path is not checked here; a file that cannot be read is logged and skipped inside
		// embedFiles, and process still completes.
		mFileStorage.put(fileTitle, filePath);
	}

	/**
	 * Adds flash information.
	 *
	 * @param flashPath the flash path
	 * @param coords the coorindate region where the embedded flash would appear and also specifies its scale.
	 * @param pageIndex the page index where you want the flash to be displayed
	 * @throws IllegalArgumentException if pageIndex is less than or is equal to 0.
	 */
	public void addFlash(String flashPath, float[] coords, int pageIndex)
		throws IllegalArgumentException {
		// Page indices are 1-based, so zero and negatives are rejected at once; whether the page
		// actually exists is only known when embedFlash asks the engine for it.
		if (pageIndex <= 0) {
			throw new IllegalArgumentException("pageIndex value must be greater than 0");
		}
		// The path becomes the table key and the rectangle its value; the page index goes into a
		// parallel vector.
		mFlashStorage.addFlashInfo(flashPath, coords, pageIndex);
	}

	/**
	 * Adds flash information using an InputStream instance of the flash file.
	 *
	 * @param flashInStream InputStream instance of the flash file
	 * @param coords the coorindate region where the embedded flash would appear and also specifies its scale.
	 * @param pageIndex the page index where you want the flash to be displayed
	 * @throws IllegalArgumentException if pageIndex is less than or is equal to 0.
	 */
	public void addFlash(java.io.InputStream flashInStream, float[] coords, int pageIndex)
		throws IllegalArgumentException {
		if (pageIndex <= 0) {
			throw new IllegalArgumentException("pageIndex value must be greater than 0");
		}
		// The stream is only read later, when process copies it into a temporary file, so it has
		// to stay open and unread until then.
		mFlashStorage.addFlashInfo(flashInStream, coords, pageIndex);
	}

	/**
	 * Builds an EmbeddedFile stream object entirely as text: the dictionary entries, then the
	 * deflated bytes mapped to characters one per byte through ISO-8859-1, so every byte value 0
	 * to 255 survives the round trip through the String.
	 */
	private PDFObject createAttachedFile(File attachedFile) throws Throwable {
		try {
			int newObjectNumber = mPDFEngine.createNewObject();
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(newObjectNumber).append(" 0 obj").append(CRLF);
			strBuffer.append("<<").append(CRLF);
			strBuffer.append("/Type /EmbeddedFile").append(CRLF);
			strBuffer.append("/Filter /FlateDecode").append(CRLF);
			// The MIME type comes from the file extension and is written as a PDF name for
			// /Subtype.
			String mimeType = PDFUtil.getMimeType(PDFUtil.getFileExt(attachedFile.getName()));
			String mimeTypeNameValue = PDFUtil.getNameValue(mimeType);
			strBuffer.append("/Subtype ").append(mimeTypeNameValue).append(CRLF);
			// /DL and /Size carry the uncompressed length, while /Length below carries the
			// deflated length; the two differ for any file that compresses.
			strBuffer.append("/DL ").append(attachedFile.length()).append(CRLF);
			strBuffer.append("/Params").append(CRLF);
			strBuffer.append("<<").append(CRLF);
			strBuffer.append("/Size ").append(attachedFile.length()).append(CRLF);
			// Only the file's last-modified time is available here, so the same PDF date string is
			// used for both /ModDate and /CreationDate.
			Calendar lastModifiedDate = Calendar.getInstance(Locale.ENGLISH);
			lastModifiedDate.setTime(new Date(attachedFile.lastModified()));
			String pdfModifiedDate = FPUtil.toPDFDate(lastModifiedDate);
			strBuffer.append("/ModDate (").append(pdfModifiedDate).append(')').append(CRLF);
			strBuffer.append("/CreationDate (").append(pdfModifiedDate).append(')').append(CRLF);

			// The whole file is loaded into memory, and the checksum is taken over the raw bytes
			// before compression.
			byte[] fileData = PDFObjectUtil.getFileData(attachedFile);
			String checksum = PDFObjectUtil.checksum(fileData);
			strBuffer.append("/CheckSum <").append(checksum).append('>').append(CRLF);
			strBuffer.append(">>").append(CRLF);

			// Caution: No additional bytes are allowed between stream and actual stream data!!!
			byte[] deflatedFileData = DeflateFilter.deflate(fileData);
			// Dropping the raw copy lets it be collected once the compressed copy exists, so at
			// most two full copies are held at a time.
			fileData = null; // free
			strBuffer.append("/Length ").append(deflatedFileData.length).append(CRLF);
			strBuffer.append(">>").append(CRLF); // File Parameter END

			strBuffer.append("stream").append(CRLF);
			// ISO-8859-1 turns each byte into exactly one char, so the text length after "stream"
			// matches /Length.
			strBuffer.append(new String(deflatedFileData, "iso-8859-1")); // actual stream data
			strBuffer.append(CRLF).append("endstream").append(CRLF);
			strBuffer.append("endobj"); // File END

			// The text is parsed back into a PDFObject and registered under the new number with
			// revision 0, which makes writeNewObjects emit it.
			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				strBuffer.toString());
			PDFObject pdfObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, pdfObject);
			return pdfObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * ISO-8859-1 gives exactly one byte per character for the ASCII keywords written here; the
	 * platform default charset is used only if that encoding throws.
	 */
	private byte[] toBytes(String str) {
		try {
			return str.getBytes("iso-8859-1");
		} catch (Throwable t) {
			return str.getBytes();
		}
	}

	/**
	 * Writes the number as decimal ASCII digits, for example 42 becomes the two bytes '4' and '2'.
	 */
	private byte[] toBytes(int number) {
		String str = Integer.toString(number);
		return toBytes(str);
	}

	/**
	 * Same EmbeddedFile object as createAttachedFile, but assembled as bytes so the compressed
	 * data is copied straight in without a String conversion. embedFiles uses it for attachments
	 * and for the navigator and icon files, and embedFlash uses it for each SWF; callers build
	 * references from the returned object's number.
	 */
	private PDFObject createFileStream(File attachedFile) throws Throwable {
		try {
			byte[] crlf = {'\r', '\n'};
			ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
			int newObjectNumber = mPDFEngine.createNewObject();
			// The header "N 0 obj" uses the number just reserved, so the registration at the end
			// must use the same number.
			bOutStream.write(toBytes(newObjectNumber));
			bOutStream.write(toBytes(" 0 obj"));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("<<"));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("/Type /EmbeddedFile"));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("/Filter /FlateDecode"));
			bOutStream.write(crlf);

			String mimeType = PDFUtil.getMimeType(PDFUtil.getFileExt(attachedFile.getName()));
			String mimeTypeNameValue = PDFUtil.getNameValue(mimeType);
			bOutStream.write(toBytes("/Subtype "));
			bOutStream.write(toBytes(mimeTypeNameValue));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("/DL "));
			// /DL and /Size are written from the file length as an int.
			bOutStream.write(toBytes((int) attachedFile.length()));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("/Params"));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("<<"));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("/Size "));
			bOutStream.write(toBytes((int) attachedFile.length()));
			bOutStream.write(crlf);

			Calendar lastModifiedDate = Calendar.getInstance(Locale.ENGLISH);
			lastModifiedDate.setTime(new Date(attachedFile.lastModified()));
			String pdfModifiedDate = FPUtil.toPDFDate(lastModifiedDate);
			bOutStream.write(toBytes("/ModDate ("));
			bOutStream.write(toBytes(pdfModifiedDate));
			bOutStream.write(')');
			bOutStream.write(crlf);

			bOutStream.write(toBytes("/CreationDate ("));
			bOutStream.write(toBytes(pdfModifiedDate));
			bOutStream.write(')');
			bOutStream.write(crlf);

			// The checksum is computed on the uncompressed bytes, matching /Size rather than
			// /Length.
			byte[] fileData = PDFObjectUtil.getFileData(attachedFile);
			String checksum = PDFObjectUtil.checksum(fileData);
			bOutStream.write(toBytes("/CheckSum <"));
			bOutStream.write(toBytes(checksum));
			bOutStream.write('>');
			bOutStream.write(crlf);

			bOutStream.write(toBytes(">>"));
			bOutStream.write(crlf);

			// Caution: No additional bytes are allowed between stream and actual stream data!!!
			byte[] deflatedFileData = DeflateFilter.deflate(fileData);
			fileData = null; // free
			bOutStream.write(toBytes("/Length "));
			bOutStream.write(toBytes(deflatedFileData.length));
			bOutStream.write(crlf);

			// File Parameter END
			bOutStream.write(toBytes(">>"));
			bOutStream.write(crlf);

			bOutStream.write(toBytes("stream"));
			bOutStream.write(crlf);

			// actual stream data
			bOutStream.write(deflatedFileData);
			deflatedFileData = null;

			bOutStream.write(crlf);
			bOutStream.write(toBytes("endstream"));
			bOutStream.write(crlf);

			// File END
			bOutStream.write(toBytes("endobj"));

			// The byte-array overload of createPDFObject keeps the binary stream data intact.
			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				bOutStream.toByteArray());
			PDFObject pdfObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, pdfObject);
			return pdfObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Joins the two parts before encoding, so both end up in one PDF string; for example
	 * ("Rendition from ", "a.swf") is encoded as the single text "Rendition from a.swf".
	 */
	private String composeStringValue(String firstPart, String secondPart) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(firstPart).append(secondPart);
		return composeStringValue(strBuffer.toString());
	}

	/**
	 * Text made only of Latin-1 characters becomes a literal string in parentheses, escaped by
	 * PDFString.escape. Any other text becomes a hex string in angle brackets built from its
	 * UTF-16LE encoding, so titles in any script can be written.
	 */
	private String composeStringValue(String text) {
		StringBuffer strBuffer = new StringBuffer();

		if (PDFString.isAllLatin1(text)) {
			strBuffer.append('(');
			strBuffer.append(PDFString.escape(text));
			strBuffer.append(')');
		} else {
			strBuffer.append('<');
			strBuffer.append(FPUtil.toHexString(PDFString.StringToUTF16LE(text, true)));
			strBuffer.append('>');
		}

		return strBuffer.toString();
	}

	/**
	 * Builds a /Filespec dictionary whose /F is the URI-escaped file name and whose /EF /F points
	 * to the stream object. Its reference is what the EmbeddedFiles name list and the media clip's
	 * /D entry point to.
	 */
	private PDFObject createFileDefinition(String fileName, String fileObjectRef) throws Throwable {
		try {
			int newObjectNumber = mPDFEngine.createNewObject();
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(newObjectNumber).append(" 0 obj").append(CRLF);
			strBuffer.append("<<").append(CRLF);

			byte[] fValue = FPUtil.escapeToPDFURI(fileName);
			strBuffer.append("/F (").append(new String(fValue, "iso-8859-1")).append(')').append(CRLF);

			strBuffer.append("/EF << /F ").append(fileObjectRef).append(" >>").append(CRLF);
			strBuffer.append("/Type /Filespec").append(CRLF);

			strBuffer.append(">>").append(CRLF);
			strBuffer.append("endobj");

			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				strBuffer.toString());
			PDFObject pdfObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, pdfObject);
			return pdfObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * A system-temp-dir setting takes precedence; otherwise the JVM's java.io.tmpdir property is
	 * used.
	 */
	private void getTempDir() {
		mTempDir = mProperties.getProperty("system-temp-dir");

		if (mTempDir == null) {
			mTempDir = System.getProperty("java.io.tmpdir");
		}
	}

	/**
	 * Creates the output PDF file with the new attached file(s) or flash file(s)
	 *
	 * @throws XDOException
	 */
	public void process() throws XDOException {
		try {
			getTempDir();
			// At least one attachment or Flash entry is required; the check comes before any copy,
			// so the output file is left untouched in that case.
			if (mFileStorage.size() == 0 && mFlashStorage.size() == 0) {
				throw new XDOException("Please add a file or flash before calling the process.");
			}

			// Guard for self copy
			if (!mInPDF.equals(mOutPDF)) {
				// 1) Make (overwrite) a mOutPDF(output) from mInPDF(input)
				FPUtil.copyFile(new File(mInPDF), new File(mOutPDF));
			}

			// 2) read --> parse
			PDFReader pdfReader = new PDFReader(mOutPDF);

			// 3) incrementally write object (PDFObject)
			mPDFEngine = pdfReader.parseGenericPDF();
			// The reader parses mOutPDF, not mInPDF, so all changes are appended to the copy and
			// the input file is left unchanged unless the two paths are equal.
			String hideBIPVersionNumber = mProperties.getProperty("hide-bip-version-number");

			// The comparison ignores case, so "TRUE" also replaces the producer string.
			if (hideBIPVersionNumber != null && "true".equalsIgnoreCase(hideBIPVersionNumber)) {
				mPDFEngine.setProducer("Oracle BI Publisher");
			}

			mPDFEngine.collectFormFields(false);

			if (mFileStorage.size() != 0) {
				// Attachments are handled before Flash; embedFiles calls writeNewObjects itself,
				// and process calls it again after the Flash objects are added.
				embedFiles();
			}

			if (mFlashStorage.size() != 0) {
				// Stream-based sources must become temporary files first, because embedFlash reads
				// each source back as a path through getFlashPath.
				mFlashStorage.createTmpFiles(mTempDir);
				embedFlash();
				// Safe to delete the temporary files here because createFileStream has already
				// read their contents into the new objects.
				mFlashStorage.clean();
				mFlashStorage = null; // GC
			}

			// Only asks the JVM to collect the large buffers from the embedding steps; nothing
			// depends on it.
			System.gc();
			// 4) Write incrementally updated objects
			mPDFEngine.writeNewObjects();

			// 5) Write xrefs and trailer
			mPDFEngine.generateXREF(true);

			// 6) cleanup
			mPDFEngine.cleanup();
			// Level 3 is used for the success message and level 5 for the failure messages below.
			Logger.log("PDF Output is generated successfully.", 3);
			System.gc(); // GC
		} catch (Throwable t) {
			Logger.log("PDF Output is not generated successfully.", 5);
			Logger.log(t, 5);
			// Any failure is wrapped in XDOException; by then the output file may already hold the
			// copy and part of the update.
			throw new XDOException(t);
		}
	}

	/**
	 * Builds an indirect reference such as "12 0 R" from the object's number and revision.
	 */
	private String getObjectReference(PDFObject pdfObject) {
		StringBuffer objRefBuffer = new StringBuffer();
		objRefBuffer.append(pdfObject.getObjectNumber());
		objRefBuffer.append(' ').append(pdfObject.getRevisionNumber());
		objRefBuffer.append(" R");
		return objRefBuffer.toString();
	}

	/**
	 * Builds the normal appearance for a Flash annotation: a form XObject whose /BBox starts at
	 * 0,0 and has the rectangle's width and height, drawing a one-unit black frame. If getDistance
	 * yields 200 and 50, the body is "0 G 1 w 0.5 0.5 199.0 49.0 re s".
	 */
	private PDFObject createAPObject(float[] coords) throws Throwable {
		try {
			int newObjectNumber = mPDFEngine.createNewObject();
			StringBuffer objectBuffer = new StringBuffer();
			objectBuffer.append(newObjectNumber).append(" 0 obj").append(CRLF);
			objectBuffer.append("<<").append(CRLF);
			objectBuffer.append("/Type /XObject").append(CRLF);
			objectBuffer.append("/BBox [0.0 0.0 ");

			float width = FPUtil.getDistance(coords[0], coords[2]);
			float height = FPUtil.getDistance(coords[1], coords[3]);
			objectBuffer.append(Float.toString(width)).append(' ');
			objectBuffer.append(height).append(']').append(CRLF);
			objectBuffer.append("/Resources << >>").append(CRLF);
			objectBuffer.append("/Subtype /Form").append(CRLF);
			StringBuffer streamBodyBuffer = new StringBuffer();
			// Sets black stroke (0 G) and line width 1 (1 w), and starts the rectangle half a line
			// width in so the 1-unit stroke stays inside the BBox on every side.
			streamBodyBuffer.append("0 G 1 w 0.5 0.5 ");
			streamBodyBuffer.append(Float.toString(width - 1f)).append(' ');
			streamBodyBuffer.append(Float.toString(height - 1f)).append(" re s");
			// /Length counts the body's characters, which equals its byte count because the body
			// is plain ASCII; the CRLF before "endstream" is not counted.
			int streamLength = streamBodyBuffer.length();
			objectBuffer.append("/Length ").append(Integer.toString(streamLength)).append(CRLF);
			objectBuffer.append(">>").append(CRLF);
			objectBuffer.append("stream").append(CRLF);
			objectBuffer.append(streamBodyBuffer.toString()).append(CRLF);
			objectBuffer.append("endstream").append(CRLF);
			objectBuffer.append("endobj");

			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				objectBuffer.toString());
			PDFObject apPDFObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, apPDFObject);
			return apPDFObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	private PDFObject createAnnotObject(
		String fileName,
		float[] coords,
		String apReference,
		String pageReference,
		String renditionReference) throws Throwable {
		try {
			int newObjectNumber = mPDFEngine.createNewObject();
			StringBuffer objectBuffer = new StringBuffer();
			objectBuffer.append(newObjectNumber).append(" 0 obj").append(CRLF);
			objectBuffer.append("<<").append(CRLF);
			// Annotation flag value 4 is the Print bit in the PDF annotation flags, so the frame
			// is also printed.
			objectBuffer.append("/F 4").append(CRLF);
			objectBuffer.append("/Type /Annot").append(CRLF);
			objectBuffer.append("/Rect [ ");
			// Exactly four entries are read; an array with fewer throws, and embedFlash turns that
			// into an XDOException.
			for (int i = 0; i < 4; i++) {
				objectBuffer.append(Float.toString(coords[i])).append(' ');
			}
			objectBuffer.append(']').append(CRLF);
			// /Border and /BS both give a solid border one unit wide.
			objectBuffer.append("/Border [0 0 1]").append(CRLF);
			objectBuffer.append("/BS").append(CRLF);
			objectBuffer.append("<<").append(CRLF);
			objectBuffer.append("/W 1").append(CRLF);
			objectBuffer.append("/Type /Border").append(CRLF);
			objectBuffer.append("/S /S").append(CRLF);
			objectBuffer.append(">>").append(CRLF);
			objectBuffer.append("/Subtype /Screen").append(CRLF);
			objectBuffer.append("/AA <</PV ").append(renditionReference).append(">>").append(CRLF);
			objectBuffer.append("/P ").append(pageReference).append(CRLF);
			objectBuffer.append("/T ").append(composeStringValue("Annotation from ", fileName)).append(CRLF);
			objectBuffer.append("/AP << /N ").append(apReference).append(" >>").append(CRLF);
			objectBuffer.append("/MK << >>").append(CRLF);
			objectBuffer.append(">>").append(CRLF);
			objectBuffer.append("endobj");

			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				objectBuffer.toString());
			PDFObject annotPDFObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, annotPDFObject);
			return annotPDFObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Builds a media clip data dictionary (/S /MCD) that points through /D to the file
	 * specification, with the extension's MIME type in /CT. The /P entry with /TF (TEMPACCESS)
	 * allows a player to write a temporary file of the media.
	 */
	private PDFObject createMediaClip(String fileName, String refFileDef) throws Throwable {
		try {
			int newObjectNumber = mPDFEngine.createNewObject();
			StringBuffer objectBuffer = new StringBuffer();
			objectBuffer.append(newObjectNumber).append(" 0 obj").append(CRLF);
			objectBuffer.append("<<").append(CRLF);
			objectBuffer.append("/D ").append(refFileDef).append(CRLF);
			objectBuffer.append("/N ").append(composeStringValue("Media clip from ", fileName)).append(CRLF);
			objectBuffer.append("/P << /TF (TEMPACCESS) >>").append(CRLF);
			objectBuffer.append("/S /MCD").append(CRLF);
			String mimeType = PDFUtil.getMimeType(PDFUtil.getFileExt(fileName));
			objectBuffer.append("/CT (").append(mimeType).append(')').append(CRLF);
			objectBuffer.append(">>").append(CRLF);
			objectBuffer.append("endobj");

			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				objectBuffer.toString());
			PDFObject mediaClipPDFObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, mediaClipPDFObject);
			return mediaClipPDFObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	private PDFObject createRenditionDictionary(String fileName, String refMediaClip)
		throws Throwable {
		try {
			int newObjectNumber = mPDFEngine.createNewObject();
			StringBuffer objectBuffer = new StringBuffer();
			objectBuffer.append(newObjectNumber).append(" 0 obj").append(CRLF);
			objectBuffer.append("<<").append(CRLF);
			objectBuffer.append("/C ").append(refMediaClip).append(CRLF);
			objectBuffer.append("/N ").append(composeStringValue("Rendition from ", fileName)).append(CRLF);
			objectBuffer.append("/S /MR").append(CRLF);
			objectBuffer.append(">>").append(CRLF);
			objectBuffer.append("endobj");

			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				objectBuffer.toString());
			PDFObject renditionDictPDFObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, renditionDictPDFObject);
			return renditionDictPDFObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Builds the rendition action that the annotation's page-visible trigger runs; /R points to
	 * the rendition dictionary.
	 */
	private PDFObject createRendition(String refRenditionDict) throws Throwable {
		try {
			int newObjectNumber = mPDFEngine.createNewObject();
			StringBuffer objectBuffer = new StringBuffer();
			objectBuffer.append(newObjectNumber).append(" 0 obj").append(CRLF);
			objectBuffer.append("<<").append(CRLF);
			objectBuffer.append("/R ").append(refRenditionDict).append(CRLF);
			objectBuffer.append("/S /Rendition").append(CRLF);
			// 4 ==> play, resuming if paused
			objectBuffer.append("/OP 4").append(CRLF);
			objectBuffer.append(">>").append(CRLF);
			objectBuffer.append("endobj");

			PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(
				newObjectNumber,
				objectBuffer.toString());
			PDFObject renditionPDFObject = pdfObjectInfo.getPDFObject();
			mPDFEngine.addNewObject(newObjectNumber, 0, renditionPDFObject);
			return renditionPDFObject;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Adds the annotation reference to the page's /Annots. If /Annots is missing, a one-element
	 * array is created. If it is an indirect reference, the referenced object's content becomes an
	 * inline array on the page. If it is an inline array, the reference is inserted, so "[ 5 0 R
	 * ]" plus "12 0 R" gives an array holding both. Other value types leave /Annots as it was.
	 */
	private void addAnnotToPage(PDFObject pagePDFObject, PDFObject newAnnotPDFObject)
		throws Throwable {
		try {
			String newFieldReference = getObjectReference(newAnnotPDFObject);
			String annotsValue = (String) pagePDFObject.getAttributeValue("/Annots");

			if (annotsValue == null) {
				// null ==> make array
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("[ ").append(newFieldReference).append(" ]");
				pagePDFObject.setAttribute("/Annots", strBuffer.toString());
				strBuffer = null;
			} else {
				// As the case labels show, type 1 is an indirect reference and type 3 is an array.
				int valueType = PDFObjectTokenizer.getValueTypeVer2(annotsValue);

				switch (valueType) {
				case 1: { // reference
					String apCollectionObjectNumber = PDFObjectUtil.getObjectNumber(annotsValue);
					PDFObject apCollectionPDFObject =
						mPDFEngine.getPDFObject(apCollectionObjectNumber);
					String nonDictPart = apCollectionPDFObject.getNonDictionary();
					int subValueType = PDFObjectTokenizer.getValueTypeVer2(nonDictPart);

					switch (subValueType) {
					case 1: { // reference
						// The referenced object itself holds a single reference, so both
						// references are combined into a new array.
						pagePDFObject.setAttribute(
							"/Annots",
							FPUtil.makeArray(nonDictPart, newFieldReference));
						break;
					}

					case 3: { // array
						pagePDFObject.setAttribute(
							"/Annots",
							FPUtil.insertValueToArray(nonDictPart, newFieldReference));
						break;
					}
					}

					break;
				}

				case 3: { // array
					pagePDFObject.setAttribute(
						"/Annots",
						FPUtil.insertValueToArray(annotsValue, newFieldReference));
					break;
				}
				}
			}

			// Registering the existing page under its own number and revision makes
			// writeNewObjects write the updated page, which replaces the original in the
			// incremental update.
			mPDFEngine.addNewObject(
				pagePDFObject.getObjectNumber(),
				pagePDFObject.getRevisionNumber(),
				pagePDFObject);
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * The annotation needs the rendition's reference and the rendition needs the annotation's, so
	 * the rendition is created first and gets /AN here, once the annotation exists. It is then
	 * registered again so its changed dictionary is written.
	 */
	private void addAnnotToRendition(PDFObject annotPDFObject, PDFObject renditionPDFObject) {
		String annotObjectReference = getObjectReference(annotPDFObject);
		renditionPDFObject.set("/AN", annotObjectReference);
		mPDFEngine.addNewObject(
			renditionPDFObject.getObjectNumber(),
			renditionPDFObject.getRevisionNumber(),
			renditionPDFObject);
	}

	/**
	 * Sets coordinate system used for flash file.
	 * 0 : Origin is top left, 1 : Origin is bottom left(default).
	 *
	 * @param coordinateSystem Coordinate system
	 */
	public void setCoordinateSystem(int coordinateSystem) {
		// The value is not checked; only ORIGIN_LEFT_TOP triggers the y flip in
		// adjustProperCoords, so any other value behaves like bottom-left.
		mCoordinateSystem = coordinateSystem;
	}

	/**
	 * For each queued entry, builds the object chain in dependency order: stream, file
	 * specification, media clip, rendition dictionary, rendition action, appearance and
	 * annotation. Each object takes the reference of the one before it. The first failure stops
	 * the loop, and the whole process fails with an XDOException.
	 */
	private void embedFlash() throws XDOException {
		try {
			int size = mFlashStorage.size();

			for (int i = 0; i < size; i++) {
				String flashPath = mFlashStorage.getFlashPath(i);
				File flashFile = new File(flashPath);
				float[] coords = mFlashStorage.getCoords(i);
				PDFObject fileStreamPDFObject = createFileStream(flashFile);
				PDFObject fileDefPDFObject =
					createFileDefinition(flashFile.getName(), getObjectReference(fileStreamPDFObject));
				PDFObject mediaClipPDFObject =
					createMediaClip(flashFile.getName(), getObjectReference(fileDefPDFObject));
				PDFObject renditionDictPDFObject =
					createRenditionDictionary(flashFile.getName(), getObjectReference(mediaClipPDFObject));
				PDFObject renditionPDFObject =
					createRendition(getObjectReference(renditionDictPDFObject));
				int pageIndex = mFlashStorage.getPageIndex(i);
				// The 1-based index from addFlash is passed straight to the engine to find the
				// page object.
				PDFObject pagePDFObject = mPDFEngine.getPagePDFObject(pageIndex);
				// The rectangle is converted to page space once, so the appearance size and the
				// annotation's /Rect agree.
				coords = adjustProperCoords(pagePDFObject, coords);
				PDFObject newAPPDFObject = createAPObject(coords);
				PDFObject newAnnotPDFObject =
					createAnnotObject(
						flashFile.getName(),
						coords,
						getObjectReference(newAPPDFObject),
						getObjectReference(pagePDFObject),
						getObjectReference(renditionPDFObject));
				addAnnotToPage(pagePDFObject, newAnnotPDFObject);
				addAnnotToRendition(newAnnotPDFObject, renditionPDFObject);
			}
		} catch (Throwable t) {
			throw new XDOException(t);
		}
	}

	/**
	 * Returns the page's /CropBox, or /MediaBox when there is no crop box, parsed by
	 * FPUtil.getRectangle. A missing box or a parse failure gives a 595 by 842 point default.
	 */
	private float[] getPageCropBoxCoords(PDFObject pagePDFObject) {
		try {
			// sets default coords
			String cropBox = (String) pagePDFObject.getAttributeValue("/CropBox");

			if (cropBox == null) {
				cropBox = (String) pagePDFObject.getAttributeValue("/MediaBox");
			}

			// shares common exception catch block below for radical default
			if (cropBox == null) {
				// Sends a missing box into the same fallback as a parse failure.
				throw new Exception();
			}

			return FPUtil.getRectangle(cropBox);
		} catch (Throwable t) {
			// radical default[A4 sized]: 595.276 * 841.89
			float[] coords = { 0f, 0f, 595f, 842f };
			// 595 by 842 points is the A4 size rounded to whole points.
			return coords;
		}
	}

	// starts from left bottom corner at default (0, 0)
	private float[] adjustProperCoords(PDFObject pagePDFObject, float[] originalCoords) {
		// Converts a Flash rectangle into the page's default space. With no /Rotate or a rotation
		// of 0, null coords mean the whole crop box, and top-left mode flips y against the box
		// top. For example, with crop box {0,0,595,842} and coords {50,100,150,200}, the result is
		// {50,742,150,642}. The clone keeps the array stored in FlashParams unchanged.
		try {
			// crop box if present, otherwise media box
			float[] pageCropBoxCoords = getPageCropBoxCoords(pagePDFObject);

			// check if the page is rotated
			String rotateValue = (String) pagePDFObject.getAttributeValue("/Rotate");

			if (rotateValue == null || "".equals(rotateValue) || "0".equals(rotateValue)) {
				// default (0, 0) for x1, y1
				//           width, height for x2, y2 in case no originalcoords
				if (originalCoords == null) {
					originalCoords = pageCropBoxCoords;
				}

				if (mCoordinateSystem == ORIGIN_LEFT_TOP) {
					originalCoords = originalCoords.clone();
					originalCoords[1] = pageCropBoxCoords[3] - originalCoords[1];
					originalCoords[3] = pageCropBoxCoords[3] - originalCoords[3];
				}

				return originalCoords;
			}

			// A value that is not a number throws here, and the catch below then returns the
			// coords unadjusted.
			int angle = Integer.parseInt(rotateValue.trim());

			// For a 90-degree page, both corners are mapped through a rotation followed by a
			// translation of the crop box's upper-right x. Other angles return the coords as
			// given, or the crop box when they are null.
			if (angle == 90) {
				float[] rotatedValue = FPUtil.getRotateNumbers(angle);
				float[] mediaBoxCoord = pageCropBoxCoords;

				// default (0, 0) for x1, y1
				//           width, height for x2, y2 in case no originalcoords
				if (originalCoords == null) {
					originalCoords = mediaBoxCoord;
				}

				float[] translatedValue = FPUtil.getTransNumbers(mediaBoxCoord[2], 0f);
				float[] transformedValue = FPUtil.productMatrix(rotatedValue, translatedValue);
				float[] llxy ={ originalCoords[0], originalCoords[1] };
				float[] urxy ={ originalCoords[2], originalCoords[3] };
				float[] newCoords_1 = FPUtil.getNewXY(llxy, transformedValue);
				float[] newCoords_2 = FPUtil.getNewXY(urxy, transformedValue);
				float[] newCoords = { newCoords_1[0], newCoords_1[1], newCoords_2[0], newCoords_2[1] };

				return newCoords;
			} else if (originalCoords != null) {
				return originalCoords;
			} else {
				return pageCropBoxCoords;
			}
		} catch (Throwable t) {
			Logger.log("Please report if this error message is shown", 5);
			Logger.log(t);
			// On any error the unadjusted coords are returned, which may be null.
			return originalCoords;
		}
	}

	/**
	 * Optionally turns the document into a PDF collection, with its view and custom navigator. It
	 * then finds or creates the catalog's /Names dictionary and its /EmbeddedFiles object, embeds
	 * each queued file as a stream plus a file specification, and appends the title-to-reference
	 * pairs. Changed objects are registered again, and the new objects are written.
	 */
	private void embedFiles() throws XDOException {
		try {
			PDFObject catalogPDFObject = mPDFEngine.getCatalog();
			PDFObject catalogNamesPDFObject = null;
			PDFObject embeddedFilesPDFObject = null;

			/* add collection related objects */
			PDFObject catalogCollectionPDFObject = null;
			PDFObject collectionNavigatorPDFObject = null;

			if (mProperties.get("collection-view") != null) {
				RandomAccessFile raf = mPDFEngine.getRandomAccessFile();
				// Byte offset 7 of the "%PDF-1.x" header is the minor version digit; it is
				// overwritten in the file directly, not through the incremental update.
				raf.seek(7);
				// sets the PDF header version to 1.7
				raf.write("7".getBytes("iso-8859-1"));
				int catalogCollectionObjectNumber = mPDFEngine.createNewObject();
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append(catalogCollectionObjectNumber).append(" 0 obj").append(this.CRLF);
				strBuffer.append("<< >>").append(this.CRLF).append("endobj");

				PDFObjectInfo catalogCollectionPDFObjectInfo =
					PDFObjectUtil.createPDFObject(catalogCollectionObjectNumber, strBuffer.toString());
				catalogCollectionPDFObject = catalogCollectionPDFObjectInfo.getPDFObject();
				this.mPDFEngine.addTemplateObject(catalogCollectionPDFObjectInfo, true);
				this.mPDFEngine.addNewObject(
					catalogCollectionObjectNumber,
					0,
					catalogCollectionPDFObject);

				String objectReference =
					PDFObjectUtil.getObjectReference(catalogCollectionObjectNumber);
				// The catalog points to the new, still empty, collection dictionary; /View and
				// /Navigator are added to it below.
				catalogPDFObject.setAttribute("/Collection", objectReference);

				// Only the first character of the value matters; an empty value throws here, and
				// embedFiles then fails with an XDOException.
				char type = ((String) mProperties.get("collection-view")).charAt(0);

				// 'C' builds a custom navigator; 'D', 'T' and 'H' only set /View, and any other
				// character leaves the collection dictionary empty.
				if (type == 'C') {
					// custom
					try {
						String navigatorFilePath =
							mProperties.getProperty("navigator-file");
						String navigatorAPIVersion =
							mProperties.getProperty("navigator-api-version");
						String navigatorCategory =
							mProperties.getProperty("navigator-category");
						String navigatorDesc = mProperties.getProperty("navigator-desc");
						String navigatorIcon = mProperties.getProperty("navigator-icon");
						String navigatorID = mProperties.getProperty("navigator-id");
						String navigatorLoadtype =
							mProperties.getProperty("navigator-loadtype");
						String navigatorName = mProperties.getProperty("navigator-name");
						String navigatorVersion =
							mProperties.getProperty("navigator-version");

						// Without navigator-file, the inner catch logs the error and the
						// collection gets no /Navigator or /View, but attachments are still
						// embedded.
						if (navigatorFilePath == null) {
							throw new Exception("Navigator file is not specified.");
						}

						File navigatorFile = new File(navigatorFilePath);

						// Missing API version and version both default to "9".
						if (navigatorAPIVersion == null) {
							navigatorAPIVersion = "9";
						}

						if (navigatorID == null) {
							navigatorID = "file://" + navigatorFile;
						}

						if (navigatorName == null) {
							navigatorName = navigatorFile.getName();
						}

						if (navigatorVersion == null) {
							navigatorVersion = "9";
						}

						File iconFile = null;

						if (navigatorIcon != null) {
							iconFile = new File(navigatorIcon);
						}

						/* add collectionNavigator objects */
						strBuffer = new StringBuffer();

						// The navigator starts as an empty dictionary that the setAttribute calls
						// below fill in.
						int collectionNavigatorObjectNumber = this.mPDFEngine.createNewObject();
						strBuffer.append(collectionNavigatorObjectNumber).append(" 0 obj").append(this.CRLF);
						strBuffer.append("<< >>").append(this.CRLF).append("endobj");

						PDFObjectInfo collectionNavigatorPDFObjectInfo =
							PDFObjectUtil.createPDFObject(collectionNavigatorObjectNumber, strBuffer.toString());
						collectionNavigatorPDFObject = collectionNavigatorPDFObjectInfo.getPDFObject();
						this.mPDFEngine.addTemplateObject(collectionNavigatorPDFObjectInfo, true);
						this.mPDFEngine.addNewObject(
							collectionNavigatorObjectNumber,
							0,
							collectionNavigatorPDFObject);

						objectReference =
							PDFObjectUtil.getObjectReference(collectionNavigatorObjectNumber);

						// 1) make swf objectReference and  corresponding file stream object
						PDFObject navigatorFilePDFObject = createFileStream(navigatorFile);
						String navigatorFilePDFObjectRef =
							PDFObjectUtil.getObjectReference(navigatorFilePDFObject.getObjectNumber());
						byte[] navfVal = FPUtil.escapeToPDFURI(navigatorFile.getName());
						byte[] iconfVal = null;

						// 2) Stringbuffer @ .../Resources
						strBuffer = new StringBuffer();
						// /Resources holds a /Names array pairing each file name with its stream
						// reference, which is how the /SWF and /Icon names reach the stream data.
						strBuffer.append("<</Names [").append(CRLF);
						strBuffer.append("("+ navigatorFile.getName() +") ").append(navigatorFilePDFObjectRef).append(CRLF); // caution space before ()

						if (iconFile != null) {
							// 1) make icon image FileStream object
							PDFObject iconFilePDFObject = createFileStream(iconFile);
							String iconFilePDFObjectRef =
								PDFObjectUtil.getObjectReference(iconFilePDFObject.getObjectNumber());
							iconfVal = FPUtil.escapeToPDFURI(iconFile.getName());

							// 2) @ .../Resources
							strBuffer.append("(").append(new String(iconfVal, "iso-8859-1")).append(") ").append(iconFilePDFObjectRef).append(CRLF);
						}

						// 3) finish Resources
						strBuffer.append("]>>").append(CRLF);
						collectionNavigatorPDFObject.setAttribute("/Resources", strBuffer.toString());
						// 4) set other PDF Objects
						collectionNavigatorPDFObject.setAttribute("/SWF",
							"(" + new String(navfVal, "iso-8859-1") + ")");
						collectionNavigatorPDFObject.setAttribute("/Name", "(" + navigatorName + ")");
						collectionNavigatorPDFObject.setAttribute("/ID", "(" + navigatorID + ")");
						collectionNavigatorPDFObject.setAttribute("/APIVersion", "(" + navigatorAPIVersion + ")");
						collectionNavigatorPDFObject.setAttribute("/Version", "(" + navigatorVersion + ")");

						if (navigatorCategory != null) {
							collectionNavigatorPDFObject.setAttribute("/Category", "(" + navigatorCategory + ")");
						}

						if (navigatorDesc != null) {
							collectionNavigatorPDFObject.setAttribute("/Desc", "(" + navigatorDesc + ")");
						}

						if (navigatorLoadtype != null) {
							collectionNavigatorPDFObject.setAttribute("/LoadType", "(" + navigatorLoadtype + ")");
						}

						if (iconFile != null) {
							collectionNavigatorPDFObject.setAttribute("/Icon",
								"(" + new String(iconfVal, "iso-8859-1") + ")");
						}

						catalogCollectionPDFObject.setAttribute("/Navigator", objectReference);
						catalogCollectionPDFObject.setAttribute("/View", "/C");
					} catch (Throwable t) {
						Logger.log("Error occurred in creating collection view navigator.", 5);
						Logger.log(t, 5);
					}
				} else if (type == 'D' || type == 'T' || type == 'H') {
					// The view character becomes a PDF name, for example 'T' gives "/T".
					strBuffer = new StringBuffer();
					strBuffer.append("/").append(type);
					catalogCollectionPDFObject.setAttribute("/View", strBuffer.toString()); // View Mode
				}
			}

			// catalogNamesPDFObject
			String catalogNamesObjectRef = (String) catalogPDFObject.getAttributeValue("/Names");

			// An existing /Names entry is used through the object number in its reference;
			// otherwise a new empty dictionary is created and linked from the catalog.
			if (catalogNamesObjectRef != null) {
				String catalogNamesObjectNumber = PDFObjectUtil.getObjectNumber(catalogNamesObjectRef);
				catalogNamesPDFObject = mPDFEngine.getPDFObject(catalogNamesObjectNumber);
			} else {
				int catalogNamesObjectNumber = mPDFEngine.createNewObject();
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append(catalogNamesObjectNumber).append(" 0 obj").append(CRLF);
				strBuffer.append("<< >>").append(CRLF).append("endobj");

				PDFObjectInfo catalogNamesPDFObjectInfo = PDFObjectUtil.createPDFObject(
					catalogNamesObjectNumber,
					strBuffer.toString());
				catalogNamesPDFObject = catalogNamesPDFObjectInfo.getPDFObject();
				mPDFEngine.addTemplateObject(catalogNamesPDFObjectInfo, true);
				mPDFEngine.addNewObject(catalogNamesObjectNumber, 0, catalogNamesPDFObject);

				String objectReference = PDFObjectUtil.getObjectReference(catalogNamesObjectNumber);
				catalogPDFObject.setAttribute("/Names", objectReference);
			}

			// /EmbeddedFiles is found or created the same way, hanging from the Names dictionary.
			String embeddedFilesObjectRef = (String) catalogNamesPDFObject.getAttributeValue("/EmbeddedFiles");

			if (embeddedFilesObjectRef != null) {
				String embeddedFilesObjectNumber = PDFObjectUtil.getObjectNumber(embeddedFilesObjectRef);
				embeddedFilesPDFObject = mPDFEngine.getPDFObject(embeddedFilesObjectNumber);
			} else {
				int embeddedFilesObjectNumber = mPDFEngine.createNewObject();
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append(embeddedFilesObjectNumber).append(" 0 obj").append(CRLF);
				strBuffer.append("<< >>").append(CRLF).append("endobj");

				PDFObjectInfo embeddedFilesPDFObjectInfo = PDFObjectUtil.createPDFObject(
					embeddedFilesObjectNumber,
					strBuffer.toString());
				embeddedFilesPDFObject = embeddedFilesPDFObjectInfo.getPDFObject();
				mPDFEngine.addTemplateObject(embeddedFilesPDFObjectInfo, true);
				mPDFEngine.addNewObject(embeddedFilesObjectNumber, 0, embeddedFilesPDFObject);

				String objectReference = PDFObjectUtil.getObjectReference(embeddedFilesObjectNumber);
				catalogNamesPDFObject.setAttribute("/EmbeddedFiles", objectReference);
			}

			// Collects title to file-specification reference, in the same order as the titles, for
			// addFileList.
			XDOTable attachedFileStorage = new XDOTable(5, 1);
			Vector titles = mFileStorage.getKeys();
			int titleSize = titles.size();

			for (int i = 0; i < titleSize; i++) {
				String title = null;
				String filePath = null;

				// A failure on one file is logged with its title and path, and that file is
				// skipped; the remaining files are still embedded.
				try {
					title = (String) titles.elementAt(i);
					filePath = mFileStorage.getValue(title);
					File file = new File(filePath);
					PDFObject filePDFObject = createFileStream(file);
					String filePDFObjectRef = PDFObjectUtil.getObjectReference(filePDFObject.getObjectNumber());
					PDFObject fileDefPDFObject = createFileDefinition(file.getName(), filePDFObjectRef);
					attachedFileStorage.put(
						title,
						PDFObjectUtil.getObjectReference(fileDefPDFObject.getObjectNumber()));

					if (Logger.isEnabled(1)) {
						StringBuffer logBuffer = new StringBuffer();
						logBuffer.append("title : ").append(title);
						logBuffer.append(" , file : ").append(filePath);
						logBuffer.append(" is embedded.");
						Logger.log(logBuffer.toString(), 1);
					}
				} catch (Throwable t) {
					StringBuffer logBuffer = new StringBuffer();
					logBuffer.append("Following file is not attached because of")
						.append(CRLF);
					logBuffer.append("title : ").append(title).append(CRLF);
					logBuffer.append("filePath : ").append(filePath);
					Logger.log(logBuffer.toString(), 5);
					Logger.log(t, 5);
				}
			}

			// The merged list changes the EmbeddedFiles object, and the catalog and Names objects
			// may also have changed, so each is registered again to be written in this update.
			addFileList(attachedFileStorage, embeddedFilesPDFObject);
			mPDFEngine.addNewObject(
				embeddedFilesPDFObject.getObjectNumber(),
				embeddedFilesPDFObject.getRevisionNumber(),
				embeddedFilesPDFObject);
			mPDFEngine.addNewObject(
				catalogNamesPDFObject.getObjectNumber(),
				catalogNamesPDFObject.getRevisionNumber(),
				catalogNamesPDFObject);
			mPDFEngine.addNewObject(
				catalogPDFObject.getObjectNumber(),
				catalogPDFObject.getRevisionNumber(),
				catalogPDFObject);

			/* add collection to engine */
			if (catalogCollectionPDFObject != null) {
				mPDFEngine.addNewObject(
					catalogCollectionPDFObject.getObjectNumber(),
					catalogCollectionPDFObject.getRevisionNumber(),
					catalogCollectionPDFObject);
			}

			if (collectionNavigatorPDFObject != null) {
				mPDFEngine.addNewObject(
					collectionNavigatorPDFObject.getObjectNumber(),
					collectionNavigatorPDFObject.getRevisionNumber(),
					collectionNavigatorPDFObject);
			}

			// Writes the objects registered so far; the Flash objects added later are written by
			// process's own call.
			mPDFEngine.writeNewObjects();
		} catch (Throwable t) {
			throw new XDOException(t);
		}
	}

	/**
	 * Keeps whatever lies between the first '[' and the first ']' of an existing /Names array and
	 * appends one encoded title and reference per new file. For example, existing "[(a) 7 0 R]"
	 * plus title "b" with "20 0 R" gives an array holding (a) 7 0 R followed by (b) 20 0 R, each
	 * on its own line.
	 */
	private void addFileList(XDOTable attachedFileTable, PDFObject embeddedFilesPDFObject) {
		String namesValue = (String) embeddedFilesPDFObject.getAttributeValue("/Names");

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append('[').append(CRLF);

		if (namesValue != null && !"".equals(namesValue)) {
			namesValue = namesValue.trim();
			int beginIndex = namesValue.indexOf("[") + 1;
			int endIndex = namesValue.indexOf("]");
			strBuffer.append(namesValue.substring(beginIndex, endIndex)).append(CRLF);
		}

		Vector titles = attachedFileTable.getKeys();
		int size = titles.size();

		for (int i = 0; i < size; i++) {
			String title = (String) titles.elementAt(i);
			String objRef = attachedFileTable.getValue(title);
			strBuffer.append(composeStringValue(title)).append(' ').append(objRef).append(CRLF);
		}

		strBuffer.append(CRLF).append(']');
		embeddedFilesPDFObject.setAttribute("/Names", strBuffer.toString());
	}

	// =================================================================
	//                          Inner Class
	// =================================================================
	class FlashParams {
		/**
		 * Key is the flash path or InputStream, value is its float[4] rectangle; entry i pairs
		 * with pageIndexVector entry i because both are appended in the same call.
		 */
		XDOTable flashTable = null;
		/**
		 * Boxed 1-based page indices, in insertion order.
		 */
		Vector pageIndexVector = null;
		/**
		 * One Boolean per entry, filled by createTmpFiles; true marks a temporary file that clean
		 * deletes.
		 */
		Vector flashFileRemoveFlags = null;

		FlashParams() {
			flashTable      = new XDOTable(5, 1);
			pageIndexVector = new Vector( 5, 1);
			flashFileRemoveFlags = new Vector(5, 1);
		}

		// flashPath   : full flash file path which will be embedded
		// coords      : the rectangle coordinate which represents location and size of embedded flash
		// pageIndex   : 1-based page index which will also have embedded flash
		void addFlashInfo(String flashPath, float[] coords, int pageIndex) {
			flashTable.put(flashPath, coords);
			pageIndexVector.addElement(new Integer(pageIndex));
		}

		// Stores the flash input stream; a temporary file is created from it in createTmpFiles.
		synchronized void addFlashInfo(InputStream flashStream, float[] coords, int pageIndex) {
			flashTable.put(flashStream, coords);
			pageIndexVector.addElement(new Integer(pageIndex));
		}

		String getFlashPath(int index) {
			// Returns the key as a path; stream keys are replaced by temporary paths in
			// createTmpFiles, which runs before this is called in process.
			return flashTable.getKey(index);
		}

		float[] getCoords(int index) {
			return (float[]) flashTable.getObject(index);
		}

		int getPageIndex(int index) {
			try {
				Integer value = (Integer) pageIndexVector.elementAt(index);
				return value.intValue();
			} catch (Throwable t) {
				// An index out of range gives -1 instead of throwing.
				return -1;
			}
		}

		int size() {
			return flashTable.size();
		}

		/**
		 * Copies each InputStream key into a new ".swf" temporary file in tmpDir, puts that path
		 * in the key vector at the same index, and records a removal flag for every entry so the
		 * flags line up with the table.
		 */
		synchronized void createTmpFiles(String tmpDir) throws IOException {
			int size = flashTable.size();
			Vector keys = flashTable.getKeys();

			for (int i=0; i<size; i++) {
				Object flashObject = keys.elementAt(i);
				boolean removeFile = false;

				if (flashObject instanceof InputStream) {
					String tmpFlashFileName = PDFObjectUtil.getTempFile(tmpDir, "swf");
					PDFObjectUtil.copyFile((InputStream) flashObject, tmpFlashFileName);
					keys.setElementAt(tmpFlashFileName, i);
					removeFile = true;
				}

				flashFileRemoveFlags.addElement(new Boolean(removeFile));
			}
		}

		/**
		 * Deletes only files created from streams; paths given by the caller are never removed.
		 */
		void clean() {
			int size = flashFileRemoveFlags.size();

			for (int i=0; i<size; i++) {
				boolean removeFlash = ((Boolean) flashFileRemoveFlags.elementAt(i)).booleanValue();

				if (removeFlash) {
					String flashPath = flashTable.getKey(i);
					new File(flashPath).delete();
				}
			}
		}
	}
}
