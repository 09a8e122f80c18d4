/*
 * Models one laid-out page: a body region, optional before/after/start/end regions, and separate
 * before/after variants for first, odd, even and last pages. The constructor sizes the page from a
 * paper override or from FO properties. Body lookup through getRegionArea first fits the side
 * regions around the headers and footers. readyToRender runs once page IDs are known: it fills in
 * page-number citations, then deferred page-total and carry-forward values, and shifts later
 * siblings on the same line when a filled-in text changes width. The page is emitted either
 * positioned (doOutput) or flowing (doFlowOutput), and can be written to a file and read back
 * between layout and output.
 */
package oracle.apps.xdo.template.fo.area;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.XDORuntimeException;
import oracle.apps.xdo.common.lang.Bidi;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.ProxyGenerator;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.apps.xdo.template.fo.IDManager;
import oracle.apps.xdo.template.fo.area.xdofo.Deferrable;
import oracle.apps.xdo.template.fo.area.xdofo.DeferredArea;
import oracle.apps.xdo.template.fo.datatype.AreaRectangle;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.CarryForwardContainer;
import oracle.apps.xdo.template.fo.datatype.Color;
import oracle.apps.xdo.template.fo.datatype.CombinedRectangle;
import oracle.apps.xdo.template.fo.datatype.Direction;
import oracle.apps.xdo.template.fo.datatype.Edge;
import oracle.apps.xdo.template.fo.datatype.FOProperties;
import oracle.apps.xdo.template.fo.datatype.Margin;
import oracle.apps.xdo.template.fo.datatype.Papersize;
import oracle.apps.xdo.template.fo.util.Convert;

/**
 * Serializable so that serialize() can write the whole page graph to disk; after deserialize the
 * transient fields hold their Java defaults, so mOutputStatus reads 0 and mVHeaderDone reads
 * false.
 */
public class PageArea implements Serializable {
	public static final String RCS_ID = "$Header$";
	public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(
			RCS_ID, "oracle.apps.xdo.template.fo.area");

	/**
	 * Body region; getRegionArea, doOutput, doFlowOutput and doHorizontalPageBreak use it without
	 * a null check, so setBody must be called before any of them.
	 */
	protected RegionArea mBody;
	protected RegionArea mStart;
	protected RegionArea mEnd;
	protected RegionArea mBefore;
	protected RegionArea mAfter;
	/**
	 * Page-specific header and footer variants, stored by setBefore/setAfter with an HF_TYPE_*
	 * value; null when the page has no such variant.
	 */
	protected RegionArea mBeforeFirst;
	protected RegionArea mAfterFirst;
	protected RegionArea mBeforeOdd;
	protected RegionArea mAfterOdd;
	protected RegionArea mBeforeEven;
	protected RegionArea mAfterEven;
	protected RegionArea mBeforeLast;
	protected RegionArea mAfterLast;

	/**
	 * Selectors for the header/footer variants; in every switch below, any value other than FIRST,
	 * ODD, EVEN or LAST is treated as NORMAL.
	 */
	public static final int HF_TYPE_NORMAL = 0;
	public static final int HF_TYPE_FIRST = 1;
	public static final int HF_TYPE_ODD = 2;
	public static final int HF_TYPE_EVEN = 3;
	public static final int HF_TYPE_LAST = 4;
	/**
	 * Number of variant kinds, counting NORMAL (five).
	 */
	public static final int HF_TYPE_SIZE = 5;

	/**
	 * Set by the constructor from the paper override or FO page width, or Integer.MAX_VALUE for
	 * the literal "indifinite".
	 */
	public int mWidth; // medialy area width
	/**
	 * May be Integer.MAX_VALUE for flow generators other than the paged HTML one, which makes the
	 * page height unbounded.
	 */
	public int mHeight; // medialy area height

	/*
	These attributes are used in children region-* areas,
	   so define them here for our convenience.
	*/
	public Direction mDir;
	public Edge mEdge;
	public Margin mMargin;
	private String mLocale;

	public String mId;

	/**
	 * Also the name of the file written by serialize() and the number shown by toString().
	 */
	protected int mStartPageNumber; //pagecount value in spec

	/**
	 * key - reference-id
	 * value - Vector of PageNumber area instances
	 */
	protected Hashtable mUnresolvedItems;

	/**
	 * A flag to avoid multiple attempts of height adjustment for a region under the presence of
	 * scaling factors.
	 */
	private boolean mAfterAdjustDone;
	/**
	 * Each flag is set once its region has been adjusted, which turns later adjustRegionArea calls
	 * for that region kind into no-ops.
	 */
	private boolean mBeforeAdjustDone;
	private boolean mStartAdjustDone;
	private boolean mEndAdjustDone;

	/**
	 * Page rectangle built from mWidth, mHeight and mMargin in the constructor.
	 */
	public CombinedRectangle mCombinedRect;

	/**
	 * Created lazily by addPageTotal; while it is null, getPageTotal returns 0 and the
	 * carry-forward steps in handleDeferredArea are skipped.
	 */
	public Hashtable mPageTotalVar; // this holds the page variables
	/**
	 * The same Hashtable object as the tree's mCarryForward, so the carry-forward containers it
	 * holds live across all pages of the tree.
	 */
	public Hashtable mCarryForward; // this holds the page variables
	/**
	 * Deferrable areas whose text depends on page totals or carry-forward values; created lazily
	 * by addDeferredProcessArea and processed by handleDeferredArea.
	 */
	public Vector mDeferredArea;

	/**
	 * When true, getRegionArea no longer runs the body's variable-height step; it starts out true
	 * for flow generators, so they skip that step.
	 */
	private transient boolean mVHeaderDone;

	/**
	 * Bit 1 marks that the page-level setup (headers, footers, newPage) has not yet been sent by
	 * doFlowOutput; the constructor sets it.
	 */
	public transient byte mOutputStatus;
	/**
	 * Real paper height, kept for flow output even when mHeight has been made unbounded.
	 */
	protected int mActualPaperHeight;

	// Print statement feature
	private String mBinTray;


	/**
	 * Takes the page size from the tree's paper override when present, otherwise from the FO page
	 * width and height.
	 */
	public PageArea(AreaTree _tree, int _startPageNumber, FOProperties _fp) {
		Papersize paper = _tree.getPapersize();
		mCarryForward = _tree.mCarryForward;
		mUnresolvedItems = new Hashtable();
		mOutputStatus = 1;

		// Flow generators lay out without the body's variable-height pass, so it is marked as done
		// up front.
		if (_tree.mGenerator instanceof FlowLayoutGenerator) {
			mVHeaderDone = true;
		} else {
			mVHeaderDone = false;
		}

		if (paper == null) {
			// A missing or "auto" width falls back to 8.26in, and a missing or "auto" height to
			// 11.0in.
			setWidth(_fp.getProperty(AttrKey.FO_PAGE_WIDTH, "8.26in"));

			setHeight(_fp.getProperty(AttrKey.FO_PAGE_HEIGHT, "11.0in"));

			// set the paper height for maxheight
			if (_tree.mGenerator instanceof FlowLayoutGenerator) {
				// The real height is saved before mHeight is made unbounded, because doFlowOutput
				// passes mActualPaperHeight to newPage.
				mActualPaperHeight = mHeight;

				// set the height to infinite
				if (!(_tree.mGenerator instanceof FlowPagedHTMLGenerator)) {
					mHeight = Integer.MAX_VALUE;
				}
			}
		} else // paper override
		{
			// With a paper override, the FO width and height properties are ignored.
			mWidth = paper.getPageWidth();
			mHeight = paper.getPageHeight();

			mActualPaperHeight = paper.getPageHeight();
		}

		// pagecount in DOM spec is not number of pages just page 1,2,3
		//but value of page number for this page
		mStartPageNumber = _startPageNumber;

		// setup general attributes
		mDir = _tree.mDirPool.getDirection(_fp
				.getProperty(AttrKey.FO_WRITING_MODE));
		// Direction and edge come from the tree's shared pools, keyed on the FO writing mode.
		mEdge = _tree.mEdgePool.getEdge(mDir);

		mMargin = new Margin(_fp, mEdge);

		mCombinedRect = new CombinedRectangle(new AreaRectangle(mWidth, mHeight),
				null, null, mMargin, 0);
		mAfterAdjustDone = false;
		mBeforeAdjustDone = false;
		mStartAdjustDone = false;
		mEndAdjustDone = false;
	}

	// search RegionArea that has specified name;
	public RegionArea getRegionArea(String _name) {
		// Asking for the body first fits the side regions around the header and footer, then runs
		// the body's variable-height step once, so the returned body has its final extent.
		if (mBody.areYou(_name)) {
			adjustRegionArea(getBefore());
			adjustRegionArea(getAfter());
			adjustRegionArea(getStart());
			adjustRegionArea(getEnd());
			//we are here since variable height is not finished yet.
			if (!mVHeaderDone) {
				((BodyRegionArea) mBody).doVariableHeight(
						(BeforeRegionArea) mBefore,
						(AfterRegionArea) mAfter,
						(StartRegionArea) mStart,
						(EndRegionArea) mEnd);
				// Set after the first run so that later body lookups do not repeat the
				// variable-height step.
				mVHeaderDone = true;
			}
			return mBody;
		} else if (mBeforeFirst != null && mBeforeFirst.areYou(_name)) {
			// The page-specific variants are checked before the generic before/after regions, so a
			// name shared by a variant and the generic region resolves to the variant.
			return mBeforeFirst;
		} else if (mAfterFirst != null && mAfterFirst.areYou(_name)) {
			return mAfterFirst;
		} else if (mBeforeLast != null && mBeforeLast.areYou(_name)) {
			return mBeforeLast;
		} else if (mAfterLast != null && mAfterLast.areYou(_name)) {
			return mAfterLast;
		} else if (mBeforeOdd != null && mBeforeOdd.areYou(_name)) {
			return mBeforeOdd;
		} else if (mAfterOdd != null && mAfterOdd.areYou(_name)) {
			return mAfterOdd;
		} else if (mBeforeEven != null && mBeforeEven.areYou(_name)) {
			return mBeforeEven;
		} else if (mAfterEven != null && mAfterEven.areYou(_name)) {
			return mAfterEven;
		} else if (mBefore != null && mBefore.areYou(_name)) {
			return mBefore;
		} else if (mAfter != null && mAfter.areYou(_name)) {
			return mAfter;
		} else if (mStart != null && mStart.areYou(_name)) {
			// The start or end region is adjusted when it is looked up, so its extent already
			// excludes the header and footer heights.
			adjustRegionArea(getStart());
			return mStart;
		} else if (mEnd != null && mEnd.areYou(_name)) {
			adjustRegionArea(getEnd());
			return mEnd;
		} else {
			return null;
		}
	}

	private int getBeforeRegionHeight() {
		return getRegionHeight(getBefore());
	}

	private int getAfterRegionHeight() {
		return getRegionHeight(getAfter());
	}

	/**
	 * Refreshes the region's rectangle before reading its height; returns 0 when there is no
	 * region.
	 */
	private int getRegionHeight(RegionArea region) {
		int height = 0;

		if (region != null) {
			region.updateRectangle((byte) 1);
			height = region.mCombinedRect.getAreaHeight();
		}

		return height;
	}

	/**
	 * Adjust the height of a region in the presence of variable content. In general, what we
	 * need to do is to assign the bpd of the parent areatree rectangle to the bpd of the
	 * areatree rectangle of the before and after regions.
	 *
	 * @param region The RegionArea object to adjust.
	 */
	private void adjustRegionArea(RegionArea region) {
		// Each region kind is adjusted at most once per page; null regions and regions of other
		// kinds are ignored.
		if (region == null)
			return;

		if ((region instanceof BeforeRegionArea) && (!mBeforeAdjustDone)) {
			// Mode 1 of updateRectangle recalculates the rectangle; getRegionHeight calls it the
			// same way before reading a height.
			region.updateRectangle((byte) 1);
			// This will set the bpd to the value specified in the FO.
			mBeforeAdjustDone = true;
		} else if ((region instanceof AfterRegionArea) && (!mAfterAdjustDone)) {
			region.updateRectangle((byte) 1);
			// This will set the bpd to the value specified in the FO.
			mAfterAdjustDone = true;
		} else if ((region instanceof StartRegionArea) && (!mStartAdjustDone)){
			// Start and end regions depend on the header and footer heights, so they go through
			// adjustStartEndRegionArea.
			adjustStartEndRegionArea(region);
			mStartAdjustDone = true;
		} else if ((region instanceof EndRegionArea) && (!mEndAdjustDone)){
			adjustStartEndRegionArea(region);
			mEndAdjustDone = true;
		}
	}

	private void adjustStartEndRegionArea(RegionArea region) {
		int paddingBefore = 0 , paddingAfter = 0;

		// Makes sure before/after have their FO extent before their heights are read; the done
		// flags stop this from recursing.
		adjustRegionArea(getBefore());
		adjustRegionArea(getAfter());

		// Only the cases 0 and 2 are adjusted, per the vertical-mode note below. Example: before
		// 50000 and after 30000 move the region down 50000 and shrink its height by 80000.
		switch (mDir.getInlineDir()) {
		case 0:
		case 2:

			int beforeHeight = getBeforeRegionHeight();
			int afterHeight = getAfterRegionHeight();
			// With no header and no footer there is nothing to take away, and the region keeps its
			// full extent.
			if ((beforeHeight == 0) && (afterHeight == 0))
				return;

			//reduces bpd by before and after region heights
			if (region != null) {
				region.mCombinedRect.changeY(beforeHeight);
				region.mCombinedRect.changeAreaHeight(
						-(beforeHeight + afterHeight));
			}

			break;
		default:
			// vertical writing modes are not adjusted
			break;
		}
	}

	/**
	 * Null or "auto" becomes 8.26in, and the literal "indifinite" gives an unbounded width;
	 * anything else goes through Convert.convertLength.
	 */
	private void setWidth(String _width) {
		int padding = 0;
		if (_width == null)
			_width = "auto";
		if (_width.equalsIgnoreCase("auto")) {
			_width = "8.26in";
		}

		int sizeW = 0;
		if (_width.equalsIgnoreCase("indifinite")) {
			sizeW = Integer.MAX_VALUE;
		} else {
			sizeW = Convert.convertLength(_width);
		}

		if (sizeW < 0)
			new XDORuntimeException("width is 0 or negative.");

		mWidth = sizeW;

	}

	//if same id is already registered, we ignore.
	//because it's can be either multiple ID or id is pointing 
	//multiple destinations(spec 5.7.5)
	//In this case we ignore all ids for this page.
	public void setId(IDManager _idmanager, String _id, int _nToPages,
			String _format) {
		// An ID is stored only if the IDManager does not know it yet. Example: when "sec1" is
		// already registered, mId becomes null, so doOutput sets no link destination for this
		// page. A null _id leaves mId unchanged.
		if (_id != null) {
			if (_idmanager.getPageNum(_id) == null) {
				mId = _id;
				_idmanager.registerId(_id, _nToPages, _format);
			} else {
				mId = null;
			}
		}
	}

	/**
	 * Same rules as setWidth, with 11.0in as the "auto" default.
	 */
	private void setHeight(String _height) {
		if (_height == null)
			_height = "auto";
		if (_height.equalsIgnoreCase("auto")) {
			_height = "11.0in";
		}
		int padding = 0;
		int sizeH = 0;
		if (_height.equalsIgnoreCase("indifinite")) {
			sizeH = Integer.MAX_VALUE;
		} else {
			sizeH = Convert.convertLength(_height);
		}
		mHeight = sizeH;
	}

	// This permits getRegionXXX()
	// may be duplicate with getRegion('xx')
	public RegionArea getAfter() {
		return mAfter;
	}

	/**
	 * Returns the footer for the given variant; unknown types give the generic mAfter.
	 */
	private RegionArea getAfter(int type) {
		switch (type) {
		case HF_TYPE_FIRST:
			return mAfterFirst;

		case HF_TYPE_ODD:
			return mAfterOdd;

		case HF_TYPE_EVEN:
			return mAfterEven;

		case HF_TYPE_LAST:
			return mAfterLast;

		case HF_TYPE_NORMAL:
		default:
			return mAfter;
		}
	}

	// This permits getRegionXXX()
	// may be duplicate with getRegion('xx')
	public RegionArea getBefore() {
		return mBefore;
	}

	private RegionArea getBefore(int type) {
		switch (type) {
		case HF_TYPE_FIRST:
			return mBeforeFirst;

		case HF_TYPE_ODD:
			return mBeforeOdd;

		case HF_TYPE_EVEN:
			return mBeforeEven;

		case HF_TYPE_LAST:
			return mBeforeLast;

		case HF_TYPE_NORMAL:
		default:
			return mBefore;
		}
	}

	public RegionArea getBody() {
		return mBody;
	}

	public RegionArea getEnd() {
		return mEnd;
	}

	public RegionArea getStart() {
		return mStart;
	}

	public void setAfter(RegionArea _after) {
		mAfter = _after;
	}

	//flag specifies arera type
	public void setAfter(RegionArea _after, int type) {
		// Stores the footer in the slot for the given variant; an unrecognised type overwrites the
		// generic mAfter.
		switch (type) {
		case HF_TYPE_FIRST:
			mAfterFirst = _after;
			break;

		case HF_TYPE_ODD:
			mAfterOdd = _after;
			break;

		case HF_TYPE_EVEN:
			mAfterEven = _after;
			break;

		case HF_TYPE_LAST:
			mAfterLast = _after;
			break;

		case HF_TYPE_NORMAL:
		default:
			mAfter = _after;
			break;
		}
	}

	public void setBefore(RegionArea _before) {
		mBefore = _before;
	}

	public void setBefore(RegionArea _before, int type) {
		switch (type) {
		case HF_TYPE_FIRST:
			mBeforeFirst = _before;
			break;

		case HF_TYPE_ODD:
			mBeforeOdd = _before;
			break;

		case HF_TYPE_EVEN:
			mBeforeEven = _before;
			break;

		case HF_TYPE_LAST:
			mBeforeLast = _before;
			break;

		case HF_TYPE_NORMAL:
		default:
			mBefore = _before;
			break;
		}
	}

	public void setBody(RegionArea _body) {
		mBody = _body;
	}

	public void setEnd(RegionArea _end) {
		mEnd = _end;
	}

	public void setStart(RegionArea _start) {
		mStart = _start;
	}

	public void setLocale(String _locale) {
		mLocale = _locale;
	}

	// set the item that has reference-id. This is references to the page number
	// the object that corresponds to this ID does not exist yet or can not determine
	// so that set the item.
	public void addUnresolvedItem(String _id, PageNumber _pn) {
		// Groups the page-number areas that cite the same ID so that readyToRender can fill all of
		// them from one IDManager lookup.
		Vector vec = (Vector) mUnresolvedItems.get(_id);
		if (vec == null) {
			vec = new Vector(1);
			mUnresolvedItems.put(_id, vec);
		}
		vec.addElement(_pn);
	}

	// 2nd phase
	// this method is for "page marker"
	// all page contents are complete 
	// and all reference-id corresponding page numbers exist in
	// page index DB. so replace implicit area with data.
	// when this method is called, the page is ready to render.
	//
	// this method is for the major generator. 
	public boolean readyToRender(IDManager _idman, Generator _gen, Bidi bidi) {
		// Returns true when every citation on the page has been resolved and the deferred areas
		// have been processed; on false the unresolved entries stay in place for a later call.
		boolean bRet = true; // could complete everything.

		// A ProxyGenerator receives the IDManager and Bidi as properties instead of the numbers
		// being filled in here. Each citing line is flagged and the list is cleared, so this
		// branch always returns true.
		if (_gen instanceof ProxyGenerator) {
			((ProxyGenerator) _gen).putProperty("IDManager", _idman);
			((ProxyGenerator) _gen).putProperty("Bidi",
					bidi); // add bidi auguments
			AreaObject targetParent;
			Vector v;
			Enumeration ennum = mUnresolvedItems.elements();
			int i;

			while (ennum.hasMoreElements()) {
				v = (Vector) ennum.nextElement();

				for (i = 0; i < v.size(); i++) {
					targetParent = ((PageNumber) v.elementAt(i)).mParent;

					// Walks up the parent chain to the nearest enclosing LineArea; each PageNumber
					// must have one, since the loop stops only at a LineArea.
					while (!(targetParent instanceof LineArea)) {
						targetParent = targetParent.mParent;
					}

					((LineArea) targetParent).mContainsPageCitationArea = true;
				}
			}

			mUnresolvedItems.clear();

			// Deferred
			handleDeferredArea(_gen, bidi);

			return true; // render anyway
		} else {
			Enumeration ennum = mUnresolvedItems.keys();
			String bookmarkId, pageNum;
			Vector vec, finishedVec = new Vector(1);
			int oldWidth, deltaWidth;
			PageNumber pn;

			while (ennum.hasMoreElements()) {
				bookmarkId = (String) ennum.nextElement();

				pageNum = _idman.getPageNum(bookmarkId);

				// An ID that is not yet registered keeps its entries and makes the result false;
				// other IDs are still resolved in the same pass.
				if (pageNum == null) {
					bRet = false;
				} else {
					vec = (Vector) mUnresolvedItems.get(bookmarkId);

					for (int i = 0; i < vec.size(); i++) {
						pn = (PageNumber) vec.elementAt(i);

						// Apply Bidi only if required
						String pnText = pageNum;
						// Bidi processing is applied only to page numbers flagged as needing it;
						// otherwise the raw number text is used.
						if (pn.mHasBidi)
							pnText = bidi.process(pageNum);
						oldWidth = pn.mCombinedRect.getAreaWidth();
						pn.getFont(_gen);
						pn.setDataWOBidi(pnText);
						pn.updateRectangle();

						// Example: a placeholder 12000 wide that becomes 18000 gives a delta of
						// 6000, and every later sibling on the line moves right by that amount.
						deltaWidth = pn.mCombinedRect.getAreaWidth()
								- oldWidth;

						if (deltaWidth != 0) {
							adjustLineArea(pn, deltaWidth);
						}
					}

					// Resolved IDs are collected and removed after the loop, so the Hashtable is
					// not changed while its keys are being enumerated.
					finishedVec.addElement(bookmarkId);
				}
			}

			if (finishedVec.size() > 0) {
				for (int i = 0; i < finishedVec.size(); i++) {
					bookmarkId = (String) finishedVec.elementAt(i);
					mUnresolvedItems.remove(bookmarkId);
				}
			}

			// Deferred totals are processed only once every citation has been resolved; otherwise
			// they wait for a later call that succeeds.
			if (bRet) {
				// Deferred
				handleDeferredArea(_gen, bidi);
			}

			return bRet;
		}
	}

	// Serialize
	public String serialize() {
		// The file name is the start page number, relative to the working directory; the method
		// returns null if writing fails.
		String filePath = String.valueOf(mStartPageNumber);

		try {
			FileOutputStream fos = new FileOutputStream(filePath);

			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(this);
			out.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			filePath = null;
		}

		return filePath;
	}

	// Serialize
	public static PageArea deserialize(final String _filePath) {
		// Reads the page back and deletes the file afterwards; any exception is logged at level 4
		// and null is returned.
		PageArea ret = null;
		try {
			File inFile = new File(_filePath);
			FileInputStream fis = new FileInputStream(inFile);
			ObjectInputStream ois = new ObjectInputStream(fis);

			ret = (PageArea) ois.readObject();
			ois.close();
			fis.close();

			inFile.delete();
		} catch (Exception e) {
			Logger.log(e, 4);
		}

		return ret;
	}

	/**
	 * The link destination is the body content position divided by 1000. Regions are emitted in
	 * the order before, after, start, end, then body.
	 */
	public void doOutput(Generator _gen) {
		if (mId != null) {
			float pos_x = (float) (mBody.mCombinedRect.getContentX()) / 1000f;
			float pos_y = (float) (mBody.mCombinedRect.getContentY()) / 1000f;
			_gen.setLinkDest(mId, pos_x, pos_y, 0); // Destination is always "fit"
		}

		if (mBefore != null) {
			mBefore.doOutput(_gen);
		}

		if (mAfter != null) {
			mAfter.doOutput(_gen);
		}

		if (mStart != null) {
			mStart.doOutput(_gen);
		}

		if (mEnd != null) {
			mEnd.doOutput(_gen);
		}

		mBody.doOutput(_gen);
	}

	/**
	 * For generator that outputs from the top of the document.
	 * The position and size in FO is not important, the block flows.
	 */
	private void doFlowHeadFootOutput(final FlowLayoutGenerator _gen,
			final float _width, final float _height, final float _margin_top,
			final float _margin_bottom, final float _margin_left,
			final float _margin_right, final int _type) {
		// Emits the header and footer for one variant, each wrapped in start/end calls on the
		// generator; a variant with neither does nothing.
		RegionArea before = getBefore(_type);
		RegionArea after = getAfter(_type);

		if (before != null) {
			_gen.startHeader(_width, _height, _margin_top, _margin_bottom,
					_margin_left, _margin_right, getFlowGenHeaderType(_type));

			// call doFlowOutput
			before.doFlowOutput(_gen);

			_gen.endHeader();
		}

		if (after != null) {
			_gen.startFooter(_width, _height, _margin_top, _margin_bottom,
					_margin_left, _margin_right, getFlowGenFooterType(_type));
			after.doFlowOutput(_gen);

			_gen.endFooter();
		}
	}

	/**
	 * Maps the HF_TYPE_* values onto the generator's header type codes, using the same numbers;
	 * anything unknown gives 0. The footer mapping below is identical.
	 */
	private int getFlowGenHeaderType(final int _type) {
		switch (_type) {
		case HF_TYPE_FIRST:
			return 1;

		case HF_TYPE_ODD:
			return 2;

		case HF_TYPE_EVEN:
			return 3;

		case HF_TYPE_LAST:
			return 4;

		default:
			return 0;
		}
	}

	private int getFlowGenFooterType(final int _type) {
		switch (_type) {
		case HF_TYPE_FIRST:
			return 1;

		case HF_TYPE_ODD:
			return 2;

		case HF_TYPE_EVEN:
			return 3;

		case HF_TYPE_LAST:
			return 4;

		default:
			return 0;
		}
	}

	/**
	 * The page-level setup runs only on the first call for this page, because the status bit is
	 * cleared here; the link and body output run on every call.
	 */
	protected void doFlowOutput(FlowLayoutGenerator _gen) {
		if ((mOutputStatus & 1) == 1) {
			mOutputStatus -= 1; // clear it!

			float oWidth = mWidth / 1000;
			float oHeight = mActualPaperHeight / 1000;
			float mTop = 0;
			float mBottom = 0;
			float mLeft = 0;
			float mRight = 0;

			if (mMargin != null) {
				// Integer.MIN_VALUE marks an unset margin, which is skipped. Page and body margins
				// are added together, so each total is the full distance from the paper edge.
				if (mMargin.mMarginTop != Integer.MIN_VALUE) {
					mTop += (mMargin.mMarginTop / 1000);
				}

				if (mMargin.mMarginBottom != Integer.MIN_VALUE) {
					mBottom += (mMargin.mMarginBottom / 1000);
				}

				if (mMargin.mMarginLeft != Integer.MIN_VALUE) {
					mLeft += (mMargin.mMarginLeft / 1000);
				}

				if (mMargin.mMarginRight != Integer.MIN_VALUE) {
					mRight += (mMargin.mMarginRight / 1000);
				}
			}

			if (mBody.mMargin != null) {
				if (mBody.mMargin.mMarginTop != Integer.MIN_VALUE) {
					mTop += (mBody.mMargin.mMarginTop / 1000);
				}

				if (mBody.mMargin.mMarginBottom != Integer.MIN_VALUE) {
					mBottom += (mBody.mMargin.mMarginBottom / 1000);
				}

				if (mBody.mMargin.mMarginLeft != Integer.MIN_VALUE) {
					mLeft += (mBody.mMargin.mMarginLeft / 1000);
				}

				if (mBody.mMargin.mMarginRight != Integer.MIN_VALUE) {
					mRight += (mBody.mMargin.mMarginRight / 1000);
				}
			}

			/**
			 * Sets the header/footer properly.
			 */
			if ((mBeforeFirst != null) || (mAfterFirst != null)) {
				// The first-page and last-page variants are always sent when present. Odd and even
				// are sent as a pair, and the generic header and footer only when neither odd nor
				// even exists.
				doFlowHeadFootOutput(_gen, oWidth, oHeight, mTop, mBottom,
						mLeft, mRight, HF_TYPE_FIRST);
			}

			if ((mBeforeLast != null) || (mAfterLast != null)) {
				doFlowHeadFootOutput(_gen, oWidth, oHeight, mTop, mBottom,
						mLeft, mRight, HF_TYPE_LAST);
			}

			if ((mBeforeOdd != null) || (mAfterOdd != null) ||
					(mBeforeEven != null) || (mAfterEven != null)) {
				doFlowHeadFootOutput(_gen, oWidth, oHeight, mTop, mBottom,
						mLeft, mRight, HF_TYPE_ODD);
				doFlowHeadFootOutput(_gen, oWidth, oHeight, mTop, mBottom,
						mLeft, mRight, HF_TYPE_EVEN);
			} else {
				doFlowHeadFootOutput(_gen, oWidth, oHeight, mTop, mBottom,
						mLeft, mRight, HF_TYPE_NORMAL);
			}

			String imgurl = null;
			int color = -1;

			if (mBody.mBg != null) {
				if (mBody.mBg.mCol != null) {
					Color col = mBody.mBg.mCol;
					// Packs the colour as 0xRRGGBB; for example R=255, G=128, B=0 gives 16744448.
					// The value -1 means no background colour.
					color = ((col.mR * 256 * 256) + (col.mG * 256) + col.mB);
				}

				if (mBody.mBg.mImgURL != null) {
					imgurl = mBody.mBg.mImgURL;
				}
			}

			// The last two arguments are the page-level top and bottom margins on their own, or
			// NaN when they are unset.
			_gen.newPage(oWidth, oHeight, // this is media page no
					mTop, mBottom, mLeft, mRight, // page margin
					((BodyRegionArea) mBody).mColumnCount,
					((BodyRegionArea) mBody).mColumnGap, color, // int back color
					imgurl, // background image
					mBinTray, // for print statement
					(mMargin.mMarginTop != Integer.MIN_VALUE)
					? mMargin.mMarginTop / 1000.0f : Float.NaN,
					(mMargin.mMarginBottom != Integer.MIN_VALUE)
					? mMargin.mMarginBottom / 1000.0f : Float.NaN);
		}

		// recalculate stolen links
		stealLinksFromInvisibleBlocks();

		// The body is sent on every call, after the links have been recalculated.
		mBody.doFlowOutput(_gen); // uses the _gen
	}

	/**
	 * Moves the IDs of areas that cannot be seen onto the next visible block in document order.
	 * IDs still waiting at the end of the body stay on their own area's mStolenLinks.
	 */
	public void stealLinksFromInvisibleBlocks() {
		Vector invisibleBlocks = new Vector();

		stealLinksFromInvisibleBlocks(invisibleBlocks, mBody);

		// at the end of the RegionBody
		int vSize = invisibleBlocks.size();
		AreaObject ao;

		for (int i = 0; i < vSize; i++) {
			ao = (AreaObject) invisibleBlocks.elementAt(i);

			if (ao.mStolenLinks == null) {
				ao.mStolenLinks = new Vector();
			}

			ao.mStolenLinks.addElement(ao.mId);
		}
	}

	public void stealLinksFromInvisibleBlocks(Vector _links,
			AreaObject _parent) {
		// The walk visits each parent before its children, in document order. An area with an ID
		// whose parent has zero or negative height is queued. The next inline or block area (not a
		// table body, block container or table row) with positive height takes every queued ID and
		// empties the queue. An area that carries an ID is never a receiver.
		if (_parent.mId != null) {
			if (_parent.mParent.mCombinedRect.getAreaHeight() <= 0) // invisible or auto
			{
				_links.addElement(_parent);
			}
		} else if (!_links.isEmpty() &&
				((_parent instanceof InlineArea) ||
					(_parent instanceof BlockArea)) &&
				!(_parent instanceof TableBody) &&
				!(_parent instanceof BlockContainerArea) &&
				!(_parent instanceof TableRow) &&
				(_parent.mCombinedRect.getAreaHeight() > 0)) {
			// Okay, this object is the visible one
			_parent.mStolenLinks = new Vector();

			int ivSize = _links.size();

			for (int ic = 0; ic < ivSize; ic++) {
				_parent.mStolenLinks.addElement((
						(AreaObject) _links.elementAt(ic)).mId);
			}

			_links.removeAllElements();
		}

		int childSize = 0;

		if (_parent.mChildren != null) {
			childSize = _parent.mChildren.size();
		}

		for (int j = 0; j < childSize; j++)
			stealLinksFromInvisibleBlocks(_links,
					(AreaObject) _parent.mChildren.elementAt(j));
	}

	/**
	 * check by recursively, and if the inline contains the 
	 * line-breaking opportunity (removable space for example),
	 * the line is broken
	 */
	public boolean doHorizontalPageBreak(int _remSize) {
		// Each region's call comes before the || in each line, so every region is processed even
		// after an earlier one reports a change.
		boolean isChanged = false;
		isChanged = mBody.doHorizontalPageBreak(_remSize) || isChanged;

		if (mBefore != null) {
			isChanged = mBefore.doHorizontalPageBreak(_remSize) || isChanged;
		}

		if (mAfter != null) {
			isChanged = mAfter.doHorizontalPageBreak(_remSize) || isChanged;
		}

		if (mStart != null) {
			isChanged = mStart.doHorizontalPageBreak(_remSize) || isChanged;
		}

		if (mEnd != null) {
			isChanged = mEnd.doHorizontalPageBreak(_remSize) || isChanged;
		}

		return isChanged;
	}

	//   PAGE VARIABLES   ---------------------------------------
	public void addPageTotal(String _var, BigDecimal _total) {
		if (mPageTotalVar == null) {
			mPageTotalVar = new Hashtable();
		}

		BigDecimal total = _total;
		BigDecimal tmpValue = (BigDecimal) mPageTotalVar.get(_var);

		if (tmpValue != null) {
			total = total.add(tmpValue);
		}

		mPageTotalVar.put(_var, total);
	}

	/**
	 * Does nothing when the variable has no total yet, so subtracting never creates a negative
	 * entry.
	 */
	public void subtractPageTotal(String _var, BigDecimal _total) {
		if (mPageTotalVar != null) {
			BigDecimal total = null;

			BigDecimal tmpValue = (BigDecimal) mPageTotalVar.get(_var);

			if (tmpValue != null) {
				total = tmpValue.subtract(_total);

				mPageTotalVar.put(_var, total);
			}
		}
	}

	/**
	 * Null names or values are ignored; a new container is created the first time a name is seen.
	 */
	private void updateCarryForward(String varname, BigDecimal varValue) {
		if ((varValue == null) || (varname == null)) {
			return;
		}

		CarryForwardContainer cfc = (CarryForwardContainer) mCarryForward.get(
				varname);

		if (cfc == null) {
			cfc = new CarryForwardContainer();
			mCarryForward.put(varname, cfc);
		}

		cfc.addCarryForard(varValue);
	}

	/**
	 * The page total is dropped for variables whose container reports the last page; the other
	 * containers are reset for the next page.
	 */
	private void resetCarryForward() {
		Enumeration ennum = mCarryForward.keys();
		String varname;
		CarryForwardContainer cfc;

		while (ennum.hasMoreElements()) {
			varname = (String) ennum.nextElement();
			cfc = (CarryForwardContainer) mCarryForward.get(varname);

			if ((cfc != null) && cfc.isLastPage()) {
				if (mPageTotalVar != null)
					mPageTotalVar.remove(varname);
			} else {
				cfc.reset();
			}
		}
	}

	/**
	 * Truncates toward zero through intValue; for example 12.75 gives 12, and a missing variable
	 * gives 0.
	 */
	public int getPageTotal(String _var) {
		if (mPageTotalVar == null) {
			return 0;
		}

		BigDecimal ret = (BigDecimal) mPageTotalVar.get(_var);

		if (ret == null) {
			return 0;
		}

		return ret.intValue();
	}

	public void addDeferredProcessArea(AreaObject _area) {
		if (mDeferredArea == null) {
			mDeferredArea = new Vector(3);
		}

		mDeferredArea.addElement(_area);
	}

	//Dispatch Area object, generator information to Deferred Area Object with Deferrable interface.
	public void handleDeferredArea(Generator _gen, Bidi bidi) {
		String varname;
		int deltaWidth, oldWidth;

		// calculate carry-forward for the current page totals
		if (mPageTotalVar != null) {
			Enumeration ennum = mCarryForward.keys();
			String key;

			while (ennum.hasMoreElements()) {
				key = (String) ennum.nextElement();
				updateCarryForward(key,
						(BigDecimal)mPageTotalVar.get(key));
			}
		}

		// handle variable reference
		if (mDeferredArea != null) {
			Deferrable def;
			int da_size = mDeferredArea.size();

			for (int i = 0; i < da_size; i++) {
				def = (Deferrable) mDeferredArea.elementAt(i);

				// Deferred areas with no parent are skipped.
				if (def.getParent() != null) {
					varname = def.getVariableName();

					// A DeferredArea whose variable has no carry-forward container yet gets one
					// seeded from this page's total.
					if (def instanceof DeferredArea && mPageTotalVar != null
							&& !mCarryForward.containsKey(varname)) {
						updateCarryForward(varname,
								(BigDecimal) mPageTotalVar.get(varname));
					}

					oldWidth = def.getAreaRectangle().width;
					def.updateValues(mPageTotalVar, mCarryForward, _gen, bidi);
					deltaWidth = def.getAreaRectangle().width - oldWidth;

					if (deltaWidth != 0)
						adjustLineArea((AreaObject) def, deltaWidth);
				}
			}
		}

		resetCarryForward();
	}

	/**
	 * Handles only the deferred areas bound to _key, removes them from the list, and then drops
	 * that key's page total, so a later full pass leaves them alone.
	 */
	public void handleDeferredArea(Generator _gen, Bidi bidi, String _key) {
		String varname, varValue = null;

		int deltaWidth, oldWidth;

		// handle variable reference
		if (mDeferredArea != null) {
			Deferrable def;
			Vector finishedVec = new Vector();
			int i;

			for (i = 0; i < mDeferredArea.size(); i++) {
				def = (Deferrable) mDeferredArea.elementAt(i);
				varname = def.getVariableName();

				if ((varname != null) && varname.equals(_key)) {
					if (def instanceof DeferredArea && mPageTotalVar != null) {
						updateCarryForward(_key,
								(BigDecimal) mPageTotalVar.get(_key));
					}

					oldWidth = def.getAreaRectangle().width;
					def.updateValues(mPageTotalVar, mCarryForward, _gen, bidi);
					deltaWidth = def.getAreaRectangle().width - oldWidth;

					if (deltaWidth != 0)
						adjustLineArea((AreaObject) def, deltaWidth);

					finishedVec.addElement(def);
				}
			}

			// Removal happens after the loop so that the loop's indexes stay valid.
			for (int j = 0; j < finishedVec.size(); j++)
				mDeferredArea.removeElement(finishedVec.elementAt(j));
		}

		if (mPageTotalVar != null) {
			mPageTotalVar.remove(_key);
		}
	}

	/**
	 * Climbs from the changed area up to its enclosing LineArea. At each level it moves every
	 * later sibling by the delta and widens each ancestor below the line. Example: siblings A, X,
	 * B where X grows by 6000 move B right by 6000 and widen X's parent by 6000; the LineArea's
	 * own width is left unchanged.
	 */
	private void adjustLineArea(AreaObject _area, int extentDelta) {
		AreaObject child = _area;
		AreaObject parent = child.mParent;

		if (parent == null) {
			return;
		}

		boolean correctAreaPlace;
		int childSize, ieChild;

		while (!((child instanceof LineArea))) {
			correctAreaPlace = false;
			childSize = parent.mChildren.size();

			for (ieChild = 0; ieChild < childSize; ieChild++) {
				if (correctAreaPlace) {
					// shift the siblings that follow the changed area
					AreaObject tmpChild = (AreaObject) parent.mChildren
							.elementAt(ieChild);

					tmpChild.mCombinedRect.changeX(extentDelta);
				}

				if (parent.mChildren.elementAt(ieChild) == child) {
					correctAreaPlace = true;
				}
			}

			if (child.mParent == null) {
				return;
			}

			child = child.mParent;
			parent = child.mParent;

			if (!((child instanceof LineArea))) {
				child.mCombinedRect.changeAreaWidth(extentDelta);
			}
		}
	}

	// Print Statement features
	public void setBinTray(String _binTray) {
		mBinTray = _binTray;
	}

	public String getBinTray() {
		return mBinTray;
	}

	/**
	 * Delegates to the body region, so mBody must be a BodyRegionArea.
	 */
	public void resetPageHeight(AreaTree _tree) {
		((BodyRegionArea) mBody).resetPage(_tree);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Page: ");
		sb.append(mStartPageNumber);
		return sb.toString();
	}
}
