/*
 * Converts a PDF file into a PJL-wrapped PCL print job. main turns command-line flags into
 * property keys and passes them to setConfig, which must run before convert so that page ranges
 * and a user page size take effect. convert writes a PJL and PCL header into a temporary stream,
 * and doConvert then emits job-wide options once and walks the selected pages. For each page,
 * convertPage sets up the geometry through printPageOptions, feeds content-stream instructions to
 * the shared OperatorHandler and GfxState, and renders form annotations. The finished job is
 * copied to the caller's stream only after the trailer is written.
 */
package oracle.xdo.pdf2x.pdf2pcl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.pdf2x.common.options.PageRanges;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.PDFFile;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2pcl.fonts.FontHandler;
import oracle.xdo.pdf2x.pdf2pcl.operators.GfxState;
import oracle.xdo.pdf2x.pdf2pcl.operators.OperatorHandler;
import oracle.xdo.pdf2x.pdf2pcl.options.PCLPageSize;

/**
 * Keeps per-conversion state in fields, so one instance runs one conversion at a time. convert
 * creates a new PDF reader, temp stream and handlers on each call, and clears the first two when
 * it ends.
 */
public class PDF2PCL {

	/**
	 * The open input document; convert sets it, then closes and clears it in its finally block.
	 */
	private PDFFile mPDFFile;
	private PDF2PCLProps mProps = new PDF2PCLProps();
	/**
	 * Buffer for the whole job, held in memory or in a temp file; this class, the operator handler
	 * and the form converter all write here.
	 */
	private TmpOutputStream mTmpOut = null;
	private OperatorHandler mOperatorHandler = null;
	/**
	 * Graphics state shared with OperatorHandler and FormConverter; convertPage brackets each page
	 * in save and restore so that page transforms do not carry over.
	 */
	private GfxState mGfxState = null;
	/**
	 * Null means every page is converted.
	 */
	private PageRanges mPageRanges;
	/**
	 * Target size taken from the media name or from the width and height; null lets each page's
	 * media box decide.
	 */
	private PCLPageSize mUserPageSize;
	/**
	 * Size and rotation of the previous page, which printPageOptions compares against to skip
	 * repeated setup commands.
	 */
	private PCLPageSize mLastPageSize;
	private int mLastRotate;

	private static void printUsage() {
		System.out
				.println("Usage: oracle.xdo.pdf2x.pdf2pcl.PDF2PCL "
						+ "(-a<scale> -e<edge to edge support (true|false)> -f<fontmapping config file>"
						+ "-g<raster graphics resolution)"
						+ " -h<page height>"
						+ " -l<color support (true|false)>"
						+ " -m<media name>"
						+ " -o<orientation>"
						+ " -n<number of copies>"
						+ " -p<open password>"
						+ " -r<page ranges>"
						+ " -s<sides>"
						+ " -t<media tray>"
						+ " -w<page width>"
						+ " -x<x adjustment>"
						+ " -y<y adjustment>"
						+ ") <pdf_file> <pcl_file>");
	}

	public static void main(String[] args) throws IOException,
			GeneralSecurityException {

		Logger.setLevel(1); // force set logger level
		if (args.length < 1) {
			printUsage();
			return;
		}

		PDF2PCL pp = new PDF2PCL();

		Properties props = new Properties();
		int i;
		// Options come first; the loop stops at the first argument that does not start with a
		// dash, leaving i at the input path. Each value is the text after the letter, so -n3
		// stores "3" under pdf2x-copies.
		for (i = 0; i < args.length && args[i].startsWith("-"); i++) {
			switch (args[i].charAt(1)) {
			case 'e':
				props.put("pcl-edge-to-edge-supported", args[i].substring(2));
				break;
			case 'a':
				props.put("pcl-page-scale", args[i].substring(2));
				break;
			case 'r':
				props.put("pdf2x-page-ranges", args[i].substring(2));
				break;
			case 'm':
				props.put("pdf2x-media-size-name", args[i].substring(2));
				break;
			case 'w':
				props.put("pdf2x-page-width", args[i].substring(2));
				break;
			case 'h':
				props.put("pdf2x-page-height", args[i].substring(2));
				break;
			case 'o':
				props.put("pdf2x-page-orientation", args[i].substring(2));
				break;
			case 'n':
				props.put("pdf2x-copies", args[i].substring(2));
				break;
			case 's':
				props.put("pdf2x-sides", args[i].substring(2));
				break;
			case 't':
				props.put("pdf2x-media-tray", args[i].substring(2));
				break;
			case 'x':
				props.put("pcl-x-adjustment", args[i].substring(2));
				break;
			case 'y':
				props.put("pcl-y-adjustment", args[i].substring(2));
				break;
			case 'p':
				props.put("pdf-open-password", args[i].substring(2));
				break;
			case 'g':
				props.put("pcl-graphics-resolution", args[i].substring(2));
				break;
            case 'l':
                props.put("pcl-color-supported", args[i].substring(2));
                break;
			case 'f':
				props.put("pcl-fontmap-config-file", args[i].substring(2));
                break;
            // This value decides the text of the PJL COMMENT line written by convert.
            case 'v':
                props.put("hide-bip-version-number", args[i].substring(2));
				break;
			// An unknown letter is reported and skipped, and parsing goes on.
			default:
				System.out.println("Ignored invalid option: " + args[i]);
			}
		}
		// Only options were given, so there is no input path.
		if (i >= args.length) {
			System.out.println("Invalid arguments");
			printUsage();
			return;
		}
		String pathIn = args[i];
		String pathOut;
		// With one argument left, the output path is the input path plus .pcl, so in.pdf gives
		// in.pdf.pcl. With two, the second is the output unless it looks like an option. More than
		// two is rejected.
		if (args.length - i == 1) {
			pathOut = args[i] + ".pcl";
		} else if (args.length - i == 2) {
			if (args[i + 1].startsWith("-")) {
				System.out.println("Invalid arguments");
				printUsage();
				return;
			}
			pathOut = args[i + 1];
		} else {
			System.out.println("Invalid arguments");
			printUsage();
			return;
		}

		// setConfig parses the page ranges and page size into fields that doConvert and
		// printPageOptions read, so it has to come before convert.
		pp.setConfig(props);
		pp.convert(pathIn, pathOut);

	}

	/**
	 * Opens the output file, delegates to the stream version, and closes the file in finally
	 * whether or not the conversion fails.
	 */
	public void convert(String pathIn, String pathOut) throws IOException,
			GeneralSecurityException {

		BufferedOutputStream out = null;
		try {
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
	 * Builds the complete job in mTmpOut and copies it to out only at the end, so out receives
	 * nothing if the conversion throws. This method leaves out open for the caller to flush and
	 * close.
	 */
	public void convert(String pathIn, BufferedOutputStream out)
			throws IOException, GeneralSecurityException {

		File tmpFile = null;
		FontHandler fontHandler = null;
		try {
			Logger.log("input file=" + pathIn, 1);

			mPDFFile = new PDFFile(pathIn, mProps.getProperties());

			// Without a configured temp directory, the whole job is held in memory.
			if (mProps.mSystemTempDir == null) {
				mTmpOut = new TmpOutputStream();
				Logger.log("Use memory for temporary storage.",
						1);

			} else {
				tmpFile = TmpFile.createTmpFile("xdo", ".tmp",
						mProps.mSystemTempDir);
				Logger.log("TmpFile=" + tmpFile.getCanonicalPath(),
						1);

				mTmpOut = new TmpOutputStream(tmpFile);

			}

			// The PJL header starts with the universal exit and then sets job options; resolution
			// and edge-to-edge come from the properties. The last line switches the printer to
			// PCL.
			mTmpOut.write(0x1B);
			mTmpOut.print("%-12345X");
			mTmpOut.print("@PJL COMMENT " +
                          ((mProps.mHideBIPVersionNumber) ? "Oracle BI Publisher":"Oracle BI Publisher 12.2.1.4.0") + "\n");
			mTmpOut.print("@PJL SET PAGEPROTECT=OFF\n");
			mTmpOut.print("@PJL SET HOLD=OFF\n");
			mTmpOut.print("@PJL SET RET=MEDIUM\n");
			mTmpOut.print("@PJL SET RESOLUTION=" + mProps.mResolution + "\n");
			mTmpOut.print("@PJL SET PRINTQUALITY=high\n");
			if (mProps.mEdgeToEdgeSupported)
				mTmpOut.print("@PJL SET XEDGETOEDGE=ON\n");
			mTmpOut.print("@PJL SET DENSITY=4\n");
			mTmpOut.print("@PJL ENTER LANGUAGE=PCL\r\n");

			// PCL reset, then the line-termination setting, both before any page content.
			mTmpOut.write(0x1B);
			mTmpOut.print("E");

			mTmpOut.write(0x1B);
			mTmpOut.print("&k0G");

			// Fresh graphics state and handlers for each call; the operator handler writes into
			// mTmpOut and shares mGfxState with convertPage.
			mGfxState = new GfxState();
			mOperatorHandler = new OperatorHandler(mTmpOut, mGfxState);
			fontHandler = new FontHandler(mProps.getProperties());
			mOperatorHandler.setFontHandler(fontHandler);
			mOperatorHandler.setColorSupport(mProps.mColorSupported);
			mOperatorHandler.setResolution(mProps.mResolution);
			doConvert();

			// The trailer resets PCL, returns to PJL to end the job, and closes with a final
			// universal exit.
			mTmpOut.write(0x1B);
			mTmpOut.print("*c1F");
			mTmpOut.write(0x1B);
			mTmpOut.print("&11T");
			mTmpOut.write(0x1B);
			mTmpOut.print("E"); // PCL reset.
			mTmpOut.write(0x1B);
			mTmpOut.print("%-12345X");
			mTmpOut.print("@PJL EOJ\n");
			mTmpOut.write(0x1B);
			mTmpOut.print("%-12345X");

			mTmpOut.outputTo(out);

		} finally {
			// The nested finally deletes the temp file and closes the PDF even if closing the temp
			// stream throws. The fields are cleared so that a later call starts fresh.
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
	 * Job options go out once, before the first page. Page ranges are one-based while getPage is
	 * zero-based, hence i + 1.
	 */
	private void doConvert() throws IOException {

		int numPages = mPDFFile.getNumberOfPages();

		int count = 0;

		printJobOptions();

		for (int i = 0; i < numPages; i++) {

			if (mPageRanges == null || mPageRanges.contains(i + 1)) {
				Logger.log("Converting Page:" + (i + 1), 1);

				PDFObject page = mPDFFile.getPage(i);

				// count numbers only the pages actually converted: if the ranges select pages 2
				// and 4, they are passed as 1 and 2.
				count++;
				convertPage(page, count);
			}
		}

	}

	/**
	 * The outer save and restore keep the transform set by printPageOptions local to this page, so
	 * the next page starts from the earlier state.
	 */
	private void convertPage(PDFObject page, int pageNum) throws IOException {

		mGfxState.save();

		// Set before any instruction runs, so the handler works with this page's resources while
		// processing its content.
		PDFObject resources = page.get("/Resources", true);
		mOperatorHandler.setResources(resources);

		// Must run before the content, because it emits the page setup commands and concatenates
		// the page transform into mGfxState.
		printPageOptions(page);

		PDFObject contents = page.get("/Contents", true);

		if (contents == null) {
			// A page without /Contents has nothing to draw.
		} else if (contents.isArray()) {
			mGfxState.save();
			PDFArray streams = (PDFArray) contents;

			for (int i = 0; i < streams.size(); i++) {
				PDFStream s = (PDFStream) streams.elemetAt(i, true);
				Logger.log("PDFStream:" + s.getObjectNo() + " "
						+ s.getGenerationNo() + " obj", 1);

			}

			ContentStreamParser csp = new ContentStreamParser(streams);
			Vector inst;
			while ((inst = csp.getNextInstruction()) != null) {
				mOperatorHandler.process(inst);
			}
			// The inner restore drops whatever state the content left behind, so annotations are
			// drawn under the page transform alone.
			mGfxState.restore();
		} else {
			mGfxState.save();
			Logger.log("PDFStream:" + contents.getObjectNo() + " "
					+ contents.getGenerationNo() + " obj", 1);

			ContentStreamParser csp = new ContentStreamParser(
					((PDFStream) contents).getDecodedData());
			Vector inst;
			while ((inst = csp.getNextInstruction()) != null) {
				mOperatorHandler.process(inst);
			}
			mGfxState.restore();
		}

		// Only /Widget and /FreeText annotations are rendered, each by a new FormConverter that
		// shares the same output and state. Other subtypes, and annotations without /Subtype, are
		// skipped.
		PDFArray annots = (PDFArray) page.get("/Annots", true);
		if (annots != null) {
			for (int i = 0; i < annots.size(); i++) {
				PDFDictionary annot = (PDFDictionary) annots
						.elemetAt(i, true);

				PDFName Subtype = (PDFName) annot
						.get("/Subtype", true);
				if (Subtype != null
						&& (Subtype.toString().equals("/Widget") || Subtype
								.toString().equals("/FreeText"))) {

					FormConverter fc = new FormConverter(mTmpOut, mGfxState,
							mOperatorHandler);
					fc.convert(annot);
				}
			}
		}

		// A form feed ends the page in the PCL stream.
		mTmpOut.write(0x0C);

		mGfxState.restore();
	}

	/**
	 * Copies every entry into mProps, then derives the page ranges and user page size from the
	 * parsed values. An invalid range or size is logged and ignored, and the field keeps its
	 * earlier value.
	 */
	public void setConfig(Properties props) {
		String key, val;
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			key = (String) e.nextElement();
			val = (String) props.get(key);
			mProps.setProperty(key, val);
		}
		if (mProps.mPageRanges != null) {
			try {
				mPageRanges = new PageRanges(mProps.mPageRanges);

			} catch (Exception e) {
				Logger.log("Ignored invalid page range: " + mProps.mPageRanges,
						5);
			}
		}

		// A media name takes precedence; width and height are used only when no name is set and
		// both are present. An orientation other than the four listed leaves the size's
		// orientation unchanged.
		if (mProps.mMediaSizeName != null) {
			try {
				mUserPageSize = new PCLPageSize(mProps.mMediaSizeName);

				if (mProps.mPageOrientation != null) {
					if (mProps.mPageOrientation.equals("portrait")) {
						mUserPageSize.setOrientation(PCLPageSize.PAGE_ORIENTATION_PORTRAIT);
					} else if (mProps.mPageOrientation.equals("landscape")) {
						mUserPageSize.setOrientation(PCLPageSize.PAGE_ORIENTATION_LANDSCAPE);
					} else if (mProps.mPageOrientation.equals("reverse-portrait")) {
						mUserPageSize.setOrientation(PCLPageSize.PAGE_ORIENTATION_REVERSE_PORTRAIT);
					} else if (mProps.mPageOrientation
							.equals("reverse-landscape")) {
						mUserPageSize.setOrientation(PCLPageSize.PAGE_ORIENTATION_REVERSE_LANDSCAPE);
					}

				}

			} catch (Exception e) {
				Logger.log("Ignored invalid media size name: "
						+ mProps.mMediaSizeName, 5);
			}

		} else if (mProps.mPageWidth != null && mProps.mPageHeight != null) {
			try {
				// Width and height are parsed as decimals; a non-numeric value throws and is
				// handled by the catch.
				mUserPageSize = new PCLPageSize(new Double(mProps.mPageWidth)
						.doubleValue(), new Double(mProps.mPageHeight)
						.doubleValue());
			} catch (Exception e) {
				Logger.log("Ignored invalid page size: width="
						+ mProps.mPageWidth + ", height=" + mProps.mPageHeight,
						5);
			}

		}

	}

	/**
	 * Emits the job-wide settings once, before the first page: copies, an optional tray and sides
	 * choice, then HP-GL/2 and color setup.
	 */
	private void printJobOptions() throws IOException {

		// Set the number of copies
		mTmpOut.write(0x1B);
		mTmpOut.print("&l" + mProps.mCopies + "X");

		// Select the media tray
		if (mProps.mMediaTray != null) {
			// Tray names are matched ignoring case, with synonyms such as upper for tray1. An
			// unknown name is logged and sends no tray command.
			if (mProps.mMediaTray.equalsIgnoreCase("tray1")
					|| mProps.mMediaTray.equalsIgnoreCase("upper")) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l4H");
			} else if (mProps.mMediaTray.equalsIgnoreCase("tray2")
					|| mProps.mMediaTray.equalsIgnoreCase("lower")) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l1H");
			} else if (mProps.mMediaTray.equalsIgnoreCase("tray3")) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l5H");
			} else if (mProps.mMediaTray.equalsIgnoreCase("manual")) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l2H");
			} else {
				Logger.log("Invalid mediatray option: " + mProps.mMediaTray,
						5);
			}
		}

		// Select the printing sides
		if (mProps.mSides != null) {
			// Sides follow the same pattern: duplex and two-sided-long-edge share one command, and
			// tumble and two-sided-short-edge share another.
			if (mProps.mSides.equalsIgnoreCase("duplex")
					|| mProps.mSides.equalsIgnoreCase("two-sided-long-edge")) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l1S");
			} else if (mProps.mSides.equalsIgnoreCase("tumble")
					|| mProps.mSides.equalsIgnoreCase("two-sided-short-edge")) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l2S");
			} else if (mProps.mSides.equalsIgnoreCase("one-sided")) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l0S");
			} else {
				Logger.log("Invalid sides option: " + mProps.mSides,
						5);
			}
		}

		// Default HP-GL/2 commands
		mTmpOut.write(0x1B);
		// Enters HP-GL/2 to initialize it, adding a pen color definition only when color is
		// enabled, then returns to PCL.
		mTmpOut.print("%0B");
		mTmpOut.print("IN;");
		mTmpOut.print("TR0;");
		mTmpOut.print("SP1;");
		if (mProps.mColorSupported) {
			mTmpOut.print("PC1,0,0,0;");
		}

		// PCL commands for HP-GL/2 Interpreter
		mTmpOut.write(0x1B);
		mTmpOut.print("%0A");
		// Color mode sends an image-data configuration command followed by its six parameter
		// bytes.
		if (mProps.mColorSupported) {
			mTmpOut.write(0x1B);
			mTmpOut.print("*v6W"); // RGB color
			mTmpOut.write(0x00);
			mTmpOut.write(0x03);
			mTmpOut.write(0x00);
			mTmpOut.write(0x08);
			mTmpOut.write(0x08);
			mTmpOut.write(0x08);
			mTmpOut.write(0x1B);
			mTmpOut.print("*p0P");
		} else {
			// change color to grayscale
			mTmpOut.write(0x1B);
			mTmpOut.print("&b1M");
			mTmpOut.write(0x1B);
			mTmpOut.print("*v0T");

		}
		mTmpOut.write(0x1B);
		mTmpOut.print("*v1n1O");
		mTmpOut.write(0x1B);
		mTmpOut.print("&u72D");
	}

	/**
	 * Works out the page's rotation, media box and crop box, chooses the output size and scale,
	 * and concatenates the page transform into mGfxState. Size and orientation setup is written
	 * only when it differs from the previous page. The picture frame commands at the end are
	 * written for every page.
	 */
	private void printPageOptions(PDFObject page) throws IOException {
		PCLPageSize pageSize = null;

		// Inheritable page attributes are looked up along the /Parent chain
		PDFObject obj = page;
		PDFObject rotateObj = null;
		int rotate = 0;
		// Each loop reads the attribute from the current node and then moves to /Parent. It stops
		// at the first node that has the attribute or after the root, so the page's own value wins
		// over inherited ones.
		do {
			rotateObj = obj.get("/Rotate", true);
			obj = obj.get("/Parent", true);
		} while (obj != null && rotateObj == null);
		if (rotateObj != null) {
			// The PDF rotation is turned into the opposite angle: 90 becomes 270, 270 becomes 90,
			// and 0 and 180 stay the same.
			rotate = (360 - (int) ((PDFNumber) rotateObj).getValue()) % 360;
		}

		obj = page;
		PDFObject mediaBoxObj = null;
		double llx = 0, lly = 0, urx = 0, ury = 0;
		do {
			mediaBoxObj = obj.get("/MediaBox", true);
			obj = obj.get("/Parent", true);
		} while (obj != null && mediaBoxObj == null);
		// With no /MediaBox anywhere, the box stays all zero and both media dimensions are 0.
		if (mediaBoxObj != null) {
			llx = ((PDFNumber) ((PDFArray) mediaBoxObj).elemetAt(0, true))
					.getValue();
			lly = ((PDFNumber) ((PDFArray) mediaBoxObj).elemetAt(1, true))
					.getValue();
			urx = ((PDFNumber) ((PDFArray) mediaBoxObj).elemetAt(2, true))
					.getValue();
			ury = ((PDFNumber) ((PDFArray) mediaBoxObj).elemetAt(3, true))
					.getValue();
		}

		double mediaWidth = urx - llx;
		double mediaHeight = ury - lly;

		Logger.log("mediaWidth=" + mediaWidth + ",mediaHeight=" + mediaHeight,
				1);

		obj = page;
		PDFObject cropBoxObj = null;
		double cropLlx = 0, cropLly = 0, cropUrx = 0, cropUry = 0;
		do {
			cropBoxObj = obj.get("/CropBox", true);
			obj = obj.get("/Parent", true);
		} while (obj != null && cropBoxObj == null);
		if (cropBoxObj != null) {
			cropLlx = ((PDFNumber) ((PDFArray) cropBoxObj).elemetAt(0, true))
					.getValue();
			cropLly = ((PDFNumber) ((PDFArray) cropBoxObj).elemetAt(1, true))
					.getValue();
			cropUrx = ((PDFNumber) ((PDFArray) cropBoxObj).elemetAt(2, true))
					.getValue();
			cropUry = ((PDFNumber) ((PDFArray) cropBoxObj).elemetAt(3, true))
					.getValue();
		} else {
			// Without a /CropBox, the crop area equals the media box.
			cropLlx = llx;
			cropLly = lly;
			cropUrx = urx;
			cropUry = ury;
		}

		double cropWidth = cropUrx - cropLlx;
		double cropHeight = cropUry - cropLly;

		Logger.log("cropWidth=" + cropWidth + ",cropHeight=" + cropHeight,
				1);

		double pageScale = 1.0;

		// A configured size is used as it is. The crop area is fitted into it only when the crop
		// is larger in either dimension; otherwise the size's own scale applies.
		if (mUserPageSize != null) {
			pageSize = mUserPageSize;
			if (cropWidth > pageSize.getWidth()
					|| cropHeight > pageSize.getHeight()) {
				pageScale = PCLPageSize.getScale(pageSize.getWidth(), pageSize.getHeight(),
						cropWidth, cropHeight);
			} else {
				pageScale = pageSize.getPageScale();
			}
		} else {

			// Landscape is chosen when the page is wider than tall after rotation. A 792 by 612
			// media box is landscape at rotation 0, and the same box is portrait at rotation 90.
			boolean landscape = false;
			if (mediaWidth > mediaHeight) {
				if (!(rotate == 90 || rotate == 270))
					landscape = true;
			} else {
				if (rotate == 90 || rotate == 270)
					landscape = true;

			}

			pageSize = new PCLPageSize(mediaWidth, mediaHeight);
			if (landscape) {
				pageSize.setOrientation(PCLPageSize.PAGE_ORIENTATION_LANDSCAPE);
			}
			pageScale = pageSize.getPageScale();
		}

		// An explicit positive scale from the properties overrides both choices above.
		if (mProps.mPageScale > 0) {
			pageScale = mProps.mPageScale;
		}

		Logger.log("PageSize=" + pageSize.getName() + ",landscape="
				+ pageSize.isLandscape() + ",scale=" + pageScale,
				1);

		double sin = Math.sin(Math.toRadians(rotate));
		double cos = Math.cos(Math.toRadians(rotate));

		// Translation that brings the rotated page back into positive coordinates. For a 612 by
		// 792 media box, 90 gives dx 792, 180 gives dx 612 and dy 792, and 270 gives dy 612.
		double dx = 0.0, dy = 0.0;
		switch (rotate) {
		case 90:
			dx = mediaHeight;
			dy = 0.0;
			break;
		case 180:
			dx = mediaWidth;
			dy = mediaHeight;
			break;
		case 270:
			dx = 0.0;
			dy = mediaWidth;
			break;
		default:
			break;
		}

		double xscale, yscale;
		double[] pagesize = null;
		// At 90 and 270 the crop width and height trade places because the page is laid out
		// sideways. Each factor is the scaled size over the crop size, so a 612-wide crop scaled
		// to 306 gives 0.5.
		if (rotate == 90 || rotate == 270) {
			pagesize = PCLPageSize.scale(cropHeight, cropWidth, pageScale);
			xscale = pagesize[0] / cropHeight;
			yscale = pagesize[1] / cropWidth;
		} else {
			pagesize = PCLPageSize.scale(cropWidth, cropHeight, pageScale);
			xscale = pagesize[0] / cropWidth;
			yscale = pagesize[1] / cropHeight;

		}

		// The three steps combine the scaling, the rotation with the translation above, and a
		// shift that moves the crop box's lower-left corner to the origin.
		mGfxState.concatCTM(xscale, 0, 0, yscale, 0, 0);
		mGfxState.concatCTM(cos, sin, -sin, cos, dx, dy);
		mGfxState.concatCTM(1, 0, 0, 1, -cropLlx, -cropLly);
		pageSize.setRotate(rotate);

		// Orientation, size, margin and offset commands go out only when the page size differs
		// from the previous page, so runs of equal pages share one setup. The rotation is compared
		// on its own: with a configured page size, pageSize is the same object on every page.
		if (mLastPageSize == null || !mLastPageSize.equals(pageSize)
				|| mLastRotate != rotate) {

			mTmpOut.write(0x1B);

			switch (rotate) {
			case 90:
				mTmpOut.print("&l1O");
				break;
			case 180:
				mTmpOut.print("&l2O");
				break;
			case 270:
				mTmpOut.print("&l3O");
				break;
			default:
				mTmpOut.print("&l0O");
				break;
			}

			// Select the page size
			String sizeNumber = null;
			String pageSizeName = pageSize.getName();

			if (pageSizeName != null) {

				if ("a3".equals(pageSizeName)) {
					sizeNumber = "27";
				} else if ("a4".equals(pageSizeName)) {
					sizeNumber = "26";
				} else if ("letter".equals(pageSizeName)) {
					sizeNumber = "2";
				} else if ("legal".equals(pageSizeName)) {
					sizeNumber = "3";
				} else if ("executive".equals(pageSizeName)) {
					sizeNumber = "1";
				} else if ("ledger".equals(pageSizeName)) {
					sizeNumber = "6";
				} else if ("monarch".equals(pageSizeName)) {
					sizeNumber = "80";
				} else if ("com-10".equals(pageSizeName)) {
					sizeNumber = "81";
				} else if ("international-dl".equals(pageSizeName)) {
					sizeNumber = "90";
				} else if ("international-c5".equals(pageSizeName)) {
					sizeNumber = "91";
				} else if ("international-b5".equals(pageSizeName)) {
					sizeNumber = "100";
				}
			}

			if (sizeNumber != null) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l" + sizeNumber + "A");
			}

			if (pageSize.isLandscape()) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l1O");
			}

			// Offsets are sent only when nonzero, multiplied by ten.
			if (mProps.mXAdjustment != 0) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l" + (mProps.mXAdjustment * 10) + "U");
			}
			if (mProps.mYAdjustment != 0) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l" + (mProps.mYAdjustment * 10) + "Z");
			}

			// Clear the horizontal margins
			mTmpOut.write(0x1B);
			mTmpOut.print("9");

			// The two branches send different left, right and top margin values; the values are
			// zero only when edge-to-edge printing is supported.
			if (!mProps.mEdgeToEdgeSupported) {
				mTmpOut.write(0x1B);
				mTmpOut.print("&l8C");
				mTmpOut.write(0x1B);
				mTmpOut.print("&k8H");

				mTmpOut.write(0x1B);
				mTmpOut.print("&a1l1M");

				mTmpOut.write(0x1B);
				mTmpOut.print("&l1E");
			} else {
				mTmpOut.write(0x1B);
				mTmpOut.print("&a0l0M");

				mTmpOut.write(0x1B);
				mTmpOut.print("&l0E");
			}

		}
		// Recorded for every page, so the next page compares against this one.
		mLastPageSize = pageSize;
		mLastRotate = rotate;
		// pagesize comes from the scale step above and sizes both the graphics state and the
		// picture frame, whether or not the setup was skipped.
		mGfxState.setPageSize(pagesize[0], pagesize[1]);

		// Moves the cursor to the top-left, then sends the frame size with height under y and
		// width under x, each multiplied by ten, so a width of 612.0 is sent as 6120.0.
		mTmpOut.write(0x1B);
		mTmpOut.print("&a0v0H");
		mTmpOut.write(0x1B);
		mTmpOut.print("*c" + (pagesize[1] * 10) + "y" + (pagesize[0] * 10)
				+ "x0T");

	}

}
