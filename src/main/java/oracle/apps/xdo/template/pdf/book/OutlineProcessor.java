package oracle.apps.xdo.template.pdf.book;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.pdf.PDFParser;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Given a PDF file and an XML file, add bookmark information to the
 * PDF file as specified by the XML file.
 */
public class OutlineProcessor extends HandlerBase {

	public static final String RCS_ID = "$Header$";
	public static final boolean RCS_ID_RECORDED =
		VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.pdf.book"); 


	protected static final String XDOOL_OUTLINE =
		"outline";
	protected static final String XDOOL_ITEM =
		"item";
	protected static final String XDOOL_TITLE =
		"title";
	protected static final String XDOOL_SCRIPT =
		"script";
	protected static final String XDOOL_PAGE_NUMBER =
		"page-number";
	protected static final String XDOOL_VOLUME =
		"volume";
	protected static final String XDOOL_CHILDREN =
		"children";
	protected static final String XDOOL_BOOKMARKS =
		"bookmarks";
	protected static final String XDOOL_BOOKMARK =
		"bookmark";

	protected OutlineItem mRootItem;
	protected OutlineItem mCurrentItem;
	protected StringBuffer mCurrentData;
	protected InputStream mXMLInput;
	protected InputStream mPDFInput;
	protected OutputStream mPDFOutput;
	protected PDFParser mPDFParser;
	protected Vector mPageNumberStack;
	protected Vector mVolumeStack;
	protected boolean mMergeBookmarks;
	protected Hashtable mBookmarkMapping;

	private Properties mProps = null;
	private final int SELECT_ACTION_RUN_A_JAVASCRIPT = 0;
	private final int SELECT_ACTION_GOTO_A_PAGE = 1;
	private int mSelectAction = SELECT_ACTION_RUN_A_JAVASCRIPT; 
	private Vector mPageObjectReferences = null;
	private Vector mBookmarkPushed;


	/**
	 * Default constructor.
	 */
	public OutlineProcessor() {
		init();
	}

	/**
	 * Constructor.
	 * Initialize data structures.
	 *
	 * @param xmlIn XML input stream
	 * @param pdfIn PDF Input stream
	 * @param pdfOut PDF output stream
	 */
	public OutlineProcessor(
		InputStream xmlIn,
		InputStream pdfIn,
		OutputStream pdfOut) {

		init();
		mXMLInput = xmlIn;
		mPDFInput = pdfIn;
		mPDFOutput = pdfOut;
	}

	/**
	 * Constructor.
	 * Initialize data structures.
	 *
	 * @param p PDF Parser
	 * @param xmlIn XML input stream
	 */
	public OutlineProcessor(
		PDFParser p,
		InputStream xmlIn) {

		init();
		mXMLInput = xmlIn;
		mPDFParser = p;
	}

	/**
	 * (Re)initialize data structures.
	 */
	protected void init() {
		mRootItem = null;
		mCurrentItem = null;
		mCurrentData = null;
		mXMLInput = null;
		mPDFInput = null;
		mPDFOutput = null;
		mPDFParser = null;
		mPageNumberStack = new Vector(1);
		mVolumeStack = new Vector(1);
		mMergeBookmarks = true;
		mBookmarkMapping = new Hashtable();
		mBookmarkPushed = new Vector(1);
		mPageObjectReferences = null;
	}

	/**
	 * Set XML input stream.
	 *
	 * @param in input stream
	 */
	public void setXMLInput(InputStream in) {
		mXMLInput = in;
	}

	/**
	 * Set PDF input stream.
	 *
	 * @param in input stream
	 */
	public void setPDFInput(InputStream in) {
		mPDFInput = in;
	}

	/**
	 * Set PDF output stream.
	 *
	 * @param out output stream
	 */
	public void setPDFOutput(OutputStream out) {
		mPDFOutput = out;
	}

	/**
	 * This can be used instead of the input streams.
	 *
	 * @param pdfParser the <code>PDFParser</code> object
	 *        that was used to parse the input PDF.
	 */
	public void setPDFParser(PDFParser pdfParser) {
		mPDFParser = pdfParser;
	}

	/**
	 * Flag to indicate whether existing bookmarks are
	 * preserved or replaced with the new outline.
	 *
	 * @param mergeFlag
	 */
	public void setMergeBookmarks(boolean mergeFlag) {
		mMergeBookmarks = mergeFlag;
	}

	/**
	 * Process XML into outline and apply to PDF.
	 *
	 * @exception java.lang.Exception Parsing and/or input/ouput exception
	 */
	public void process() throws Exception {
		SAXParser parser = new SAXParser();
		parser.setDocumentHandler(this);
		// Every external entity resolves to empty text, so parsing never loads files or URLs named
		// in a DOCTYPE.
		parser.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		parser.setValidationMode(false);
		parser.setSchemaValidationMode(false);

		parser.parse(mXMLInput);

		OutlineEditor editor = null;
		if (mPDFParser != null) {
			editor = new OutlineEditor(mPDFParser);
		}
		else {
			// With only a stream and no parser, the goto-page mode cannot build page references,
			// so items use scripts.
			editor = new OutlineEditor(mPDFInput);
		}

		editor.setConfig(mProps);
		editor.setRootItem(mRootItem);
		editor.createOutline();

		// Without an output stream, the outline is created on the editor but nothing is written.
		if (mPDFOutput != null) {
			editor.generatePDF(mPDFOutput);
		}

		// Resets the parse state and streams so the instance can be reused. mProps and the select
		// mode are kept; the cached page references are cleared.
		init();
	}

	/**
	 * Handle start element within SAX parsing.
	 *
	 * @param name element name
	 * @param atts element attributes
	 * @exception org.xml.sax.SAXException for handler to stop parsing
	 */
	public void startElement(
		String name,
		AttributeList atts)
		throws org.xml.sax.SAXException {

		if (name.equals(XDOOL_OUTLINE)) {
			mRootItem = new OutlineItem();
			mCurrentItem = mRootItem;
		}
		else if (name.equals(XDOOL_ITEM)) {
			OutlineItem newItem = new OutlineItem();
			mVolumeStack.insertElementAt(
				mVolumeStack.isEmpty() ? null : mVolumeStack.firstElement(),
				0);
			mCurrentItem.addChild(newItem);
			mCurrentItem = newItem;

			for(int i = 0, n = atts.getLength(); i < n; i++) {
				String attName = atts.getName(i);
				// Ids are recorded for later bookmark refs. A repeated id keeps only the last
				// item.
				if (attName.equals("id")) {
					mBookmarkMapping.put(atts.getValue(i), mCurrentItem); 
				}
			}
		}
		else if (name.equals(XDOOL_TITLE)) {
			// Text is gathered only from the start of a text element. Every end tag clears it
			// again, so whitespace between elements is never used.
			mCurrentData = null;
		}
		else if (name.equals(XDOOL_SCRIPT)) {
			mCurrentData = null;
		}
		else if (name.equals(XDOOL_PAGE_NUMBER)) {
			mCurrentData = null;
		}
		else if (name.equals(XDOOL_VOLUME)) {
			mCurrentData = null;
			String filename = null;
			for(int i = 0, n = atts.getLength(); i < n; i++) {
				String attName = atts.getName(i);
				if (attName.equals("filename")) {
					filename = atts.getValue(i);
					// Replaces the top, index 0, which the enclosing item pushed and pops when it ends.
					if (mVolumeStack.isEmpty()) {
						mVolumeStack.insertElementAt(
							filename,
							0);
					}
					else {
						mVolumeStack.setElementAt(filename, 0);
					}
				}
			}
		}
		else if (name.equals(XDOOL_BOOKMARKS)) {
			// Without merging, bookmarks start under a fresh root and the outline items are
			// dropped from the tree. They stay in mBookmarkMapping, so refs still resolve to
			// copies of them.
			if (!mMergeBookmarks) {
				mRootItem = new OutlineItem();
			}
			mCurrentItem = mRootItem; 
		}
		else if (name.equals(XDOOL_BOOKMARK)) {
			String ref = null;
			String title = null;

			for(int i = 0, n = atts.getLength(); i < n; i++) {
				String attName = atts.getName(i);
				if (attName.equals("ref")) {
					ref = atts.getValue(i);
				}
				else if (attName.equals(XDOOL_TITLE)) {
					title = atts.getValue(i);
				}
			}

			if (ref != null) {
				OutlineItem foundItem =
					(OutlineItem) mBookmarkMapping.get(ref);

				OutlineItem newItem = new OutlineItem();
				
				// A ref with no matching item id still yields a bookmark, which jumps to the first
				// page.
				if (foundItem == null) {
					if (mSelectAction == SELECT_ACTION_GOTO_A_PAGE) {
						try {
							newItem.setAction(getObjectReference(0));
						}
						catch (Throwable t) {
							// Fall back to a script jumping to the first page
							newItem.setScript("this.pageNum=0;");
						}
					}
					else {
						newItem.setScript("this.pageNum=0;");
					}
				}
				else {
					// Copied, not shared, so the same item can be referenced by several bookmarks
					// and keep its own parent and title.
					newItem = OutlineItem.createNewOutlineItem(
						foundItem);
				}

				if (title != null) {
					newItem.setName(title);
				}

				mCurrentItem.addChild(newItem);
				mCurrentItem = newItem;
			}
			mBookmarkPushed.insertElementAt(ref != null ? Boolean.TRUE : Boolean.FALSE, 0);
		}
	}

	/**
	 * Handle end element within SAX parsing.
	 *
	 * @param name element name
	 * @exception org.xml.sax.SAXException for handler to stop parsing
	 */
	public void endElement(String name)
		throws org.xml.sax.SAXException {

		if (name.equals(XDOOL_ITEM)) {
			// Page numbers are kept as a stack with index 0 as the top, pushed when a page-number
			// element ends. An item must therefore contain a page-number before it closes, or
			// elementAt(0) throws. The value is one-based: a page-number of 3 becomes pageNum 2
			// below.
			int page = ((Integer) mPageNumberStack.elementAt(0)).intValue();

			// A filename from an enclosing or own volume element makes this a link into another
			// file instead of a jump within this PDF.
			if (!mVolumeStack.isEmpty() && mVolumeStack.firstElement() != null) {
				mCurrentItem.setRemoteFile((String) mVolumeStack.firstElement());
				mCurrentItem.setRemotePage(page - 1);
			}
			else {
				StringBuffer scriptBuf = new StringBuffer();

				switch (mSelectAction) {
				case SELECT_ACTION_RUN_A_JAVASCRIPT:
					scriptBuf.append("this.pageNum = ");
					scriptBuf.append(page - 1);
					scriptBuf.append(";");
					mCurrentItem.setScript(scriptBuf.toString());
					break;
				case SELECT_ACTION_GOTO_A_PAGE:
					// Goto actions need the parser's object table. If no parser was given, or the
					// page is out of range, the call throws and the item falls back to the same
					// script the JavaScript mode would use.
					try {
						mCurrentItem.setAction(getObjectReference(page - 1));
					}
					catch (Throwable t) {
						// Fall back to a script jumping to the page
						scriptBuf.append("this.pageNum = ");
						scriptBuf.append(page - 1);
						scriptBuf.append(";");
						mCurrentItem.setScript(scriptBuf.toString());
					}
					break;
				}
			}

			// Returning to the parent keeps nesting in step with the XML, so the matching stack
			// entries are popped right after.
			mCurrentItem = mCurrentItem.getParent();

			if (!mPageNumberStack.isEmpty()) {
				mPageNumberStack.removeElementAt(0);
			}
			if (!mVolumeStack.isEmpty()) {
				mVolumeStack.removeElementAt(0);
			}
		}
		else if (name.equals(XDOOL_BOOKMARK)) {
			if (((Boolean) mBookmarkPushed.remove(0)).booleanValue()) {
				mCurrentItem = mCurrentItem.getParent();
			}
		}
		else if (name.equals(XDOOL_TITLE)) {
			if (mCurrentData != null) {
				mCurrentItem.setName(mCurrentData.toString());
			}
		}
		else if (name.equals(XDOOL_SCRIPT)) {
			if (mCurrentData != null) {
				mCurrentItem.setScript(mCurrentData.toString());
			}
		}
		else if (name.equals(XDOOL_PAGE_NUMBER)) {
			if (mCurrentData != null) {
				// The text must be a plain integer with no surrounding whitespace, or parseInt
				// throws NumberFormatException and parsing stops.
				int pageNumber =
					Integer.parseInt(mCurrentData.toString());

				mPageNumberStack.insertElementAt(
					new Integer(pageNumber),
					0);
			}
		}
		else if (name.equals(XDOOL_OUTLINE)) {
			// Elements after the outline closes have no current item to attach to.
			mCurrentItem = null;
		}

		mCurrentData = null;
	}

	/**
	 * Handle SAX parsing.
	 *
	 * @param buf character buffer
	 * @param offset starting offset of array
	 * @param len number of characters to use
	 * @exception org.xml.sax.SAXException for handler to stop parsing
	 */
	public void characters(
		char buf[],
		int offset,
		int len)
		throws org.xml.sax.SAXException {

		// SAX may deliver one text node in several calls, so pieces are appended rather than
		// replaced.
		if (mCurrentData == null) {
			mCurrentData = new StringBuffer();
		}

		mCurrentData.append(buf, offset, len);
	}

	/**
	 * Helper method to show usage.
	 */
	protected static void printUsage() {
		Logger.log("Usage: java oracle.apps.template.pdf.book.OutlineProcessor <input xml> <input pdf> <output pdf>", 5);
		Logger.log("<input xml>: Filename of input xml file containing outline XML structure", 5);
		Logger.log("<input pdf>: Filename of input pdf file", 5);
		Logger.log("<output pdf>: Filename of output pdf file", 5);
	}

	/**
	 * Returns the indirect object reference ("num gen R") of the given
	 * zero-based page, building the page list on first use.
	 */
	private String getObjectReference(int pageNum) throws Throwable {
		if (mPageObjectReferences == null) {

			Vector pageKeys = FormUtil.getPageKeys(
				mPDFParser.getRootKey(),
				mPDFParser.getObjectStorage());
			int pageNumber = pageKeys.size();

			mPageObjectReferences = new Vector(pageNumber);
			Vector reuseNumbers = mPDFParser.getReuseNumbers();
			Vector objectNumbers = mPDFParser.getObjectNumbers();

			for (int i = 0; i < pageNumber; i++) {
				Integer currentPageKey = (Integer) pageKeys.elementAt(i);
				// The generation comes from the reuse number at the same index as the page's
				// object number in the parser's parallel vectors.
				Integer pageRe =
					(Integer) reuseNumbers.elementAt(objectNumbers.indexOf(currentPageKey));
				StringBuffer buff = new StringBuffer();
				buff.append(currentPageKey.toString()).append(' ').append(pageRe.toString());
				buff.append(" R");
				mPageObjectReferences.addElement(buff.toString());
			}
		}
		return (String) mPageObjectReferences.elementAt(pageNum);
	}

	/**
	 * Only "goto-page", in any case, selects page actions. Any other value selects scripts. Null
	 * properties leave the current mode as it is.
	 */
	public void setConfig(Properties props) {
		mProps = props;

		if (mProps != null) {
			String selectAction = mProps.getProperty("selectAction");
			if (selectAction != null && 
				"goto-page".equalsIgnoreCase(selectAction)) {
				mSelectAction = SELECT_ACTION_GOTO_A_PAGE;
			}
			else {
				mSelectAction = SELECT_ACTION_RUN_A_JAVASCRIPT;
			}
		}
	}

	/**
	 * Command-line entry point.
	 *
	 * @param args command line arguments
	 */
	public static void main(String args[]) {
		if (args.length != 3) {
			Logger.log("Invalid arguments", 5);
			printUsage();
			System.exit(1);
		}

		try {
			InputStream xmlInput = new FileInputStream(args[0]);
			InputStream pdfInput = new FileInputStream(args[1]);
			OutputStream pdfOutput = new FileOutputStream(args[2]);

			OutlineProcessor processor =
				new OutlineProcessor(
				xmlInput,
				pdfInput,
				pdfOutput);

			// The streams are closed only when processing succeeds. On failure the process exits
			// with status 1.
			processor.process();
			xmlInput.close();
			pdfInput.close();
			pdfOutput.flush();
			pdfOutput.close();
		}
		catch (Exception e) {
			Logger.log(e);
			System.exit(1);
		}
	}

}
