/*
 * Holds the properties of one list level read from an RTF list table, plus the paragraph and
 * character formatting attached to it. The owning group creates one instance per \listlevel and
 * passes keywords to it through the inherited parseKeyword, while the setters here record each
 * value. setLeveltext and setLevelnumbers switch mStatus, so text that arrives afterwards through
 * parseText is appended to the matching buffer. toString writes the level fields back out in RTF
 * form.
 */
package oracle.xdo.template.rtf.group;

import oracle.xdo.template.rtf.RTFProperty;

public class RTFList extends RTFProperty {
	/**
	 * Values of mStatus. The default of 0 is neither, so text is dropped until one of the two
	 * status setters runs.
	 */
	public static final int STATUS_LEVEL_TEXT = 1;

	public static final int STATUS_LEVEL_NUMBERS = 2;

	protected int mLevelnfc; // \listlevel

	protected int mLevelnfcn;

	protected int mLeveljc; // \listlevel

	protected int mLeveljcn;

	protected int mLevelfollow; // \listlevel

	protected int mLevelstartat;

	protected int mLevelspace;

	protected boolean mLevelold;

	protected int mLevelindent;

	protected StringBuffer mLeveltext;

	protected StringBuffer mLevelnumbers;

	protected int mLeveltemplateid; // \listlevel

	/**
	 * Starts at -1 rather than 0, so getF returns -1 while no font has been given, and toString
	 * then writes \f-1.
	 */
	protected int mF = -1; // \pard and \listtext

	protected int mFbias;

	protected int mFi;

	protected int mLi;

	protected boolean mJclisttab;

	protected int mTx;

	protected int mLin;

	protected boolean mStylesheetSet; // true once \s has been set

	protected int mS; // \stylesheet, \pard and \listtext

	protected boolean mB; // \pard and \listtext

	protected boolean mI; // \pard and \listtext

	protected boolean mFsSet; // true once \fs has been set

	protected boolean mUl; // \pard and \listtext

	protected boolean mStrike; // \pard and \listtext

	protected int mFs; // \pard and \listtext

	protected int mCf; // \pard and \listtext

	protected int mCb; // \pard and \listtext

	// some keywords may have text follwings, and need to change the state to
	// parse text.
	protected int mStatus = 0;

	/** For \list Status constructor */
	public RTFList() {
		super();
		mLevelold = false;
		// Both buffers only grow by appending. Text split over several parseText calls is joined,
		// and a second \leveltext adds to the first rather than replacing it.
		mLeveltext = new StringBuffer(10);
		mLevelnumbers = new StringBuffer(20);
	}

	public final void setLevelnfc(int val) {
		mLevelnfc = val;
	}

	public final void setLevelnfcn(int val) {
		mLevelnfcn = val;
	}

	public final void setLeveljc(int val) {
		mLeveljc = val;
	}

	public final void setLeveljcn(int val) {
		mLeveljcn = val;
	}

	public final void setLevelfollow(int val) {
		mLevelfollow = val;
	}

	public final void setLevelstartat(int val) {
		mLevelstartat = val;
	}

	public final void setLevelspace(int val) {
		mLevelspace = val;
	}

	/**
	 * The no-argument form turns the flag on for a bare keyword. The int form below turns it on
	 * only for exactly 1, so 0 or 2 both leave it false.
	 */
	public final void setLevelold() {
		mLevelold = true;
	}

	public final void setLevelold(int val) {
		mLevelold = (val == 1);
	}

	public final void setLevelindent(int val) {
		mLevelindent = val;
	}

	/**
	 * Stores no value itself. It only routes later text, and the status stays in force until
	 * setLevelnumbers changes it.
	 */
	public final void setLeveltext() {
		mStatus = STATUS_LEVEL_TEXT;
	}

	public final void setLevelnumbers() {
		mStatus = STATUS_LEVEL_NUMBERS;
	}

	public final void setLeveltemplateid(int val) {
		mLeveltemplateid = val;
	}

	public final void setF(int val) {
		mF = val;
	}

	public final void setFbias(int val) {
		mFbias = val;
	}

	public final void setFi(int val) {
		mFi = val;
	}

	public final void setLi(int val) {
		mLi = val;
	}

	public final void setJclisttab() {
		mJclisttab = true;
	}

	public final void setTx(int val) {
		mTx = val;
	}

	public final void setLin(int val) {
		mLin = val;
	}

	/**
	 * The flag lets callers tell an explicit \s0 apart from a style that was never given, since
	 * both leave mS at 0.
	 */
	public final void setS(int val) {
		mS = val;
		mStylesheetSet = true;
	}

	public final void setB() {
		mB = true;
	}

	public final void setI() {
		mI = true;
	}

	/**
	 * Any positive parameter turns bold on, and 0 or a negative value turns it off, which the
	 * no-argument form cannot do.
	 */
	public final void setB(int val) {
		mB = (val > 0);
	}

	public final void setI(int val) {
		mI = (val > 0);
	}

	public final void setUl() {
		mUl = true;
	}

	public final void setStrike() {
		mStrike = true;
	}

	/**
	 * As with setS, mFsSet separates \fs0 from a size that was never set.
	 */
	public final void setFs(int val) {
		mFs = val;
		mFsSet = true;
	}

	public final void setCf(int val) {
		mCf = val;
	}

	public final void setCb(int val) {
		mCb = val;
	}

	// getter methods.
	public final int getLevelnfc() {
		return mLevelnfc;
	}

	public final int getLevelnfcn() {
		return mLevelnfcn;
	}

	public final int getLeveljc() {
		return mLeveljc;
	}

	public final int getLeveljcn() {
		return mLeveljcn;
	}

	public final int getLevelfollow() {
		return mLevelfollow;
	}

	public final int getLevelstartat() {
		return mLevelstartat;
	}

	public final boolean getLevelold() {
		return mLevelold;
	}

	public final int getLevelspace() {
		return mLevelspace;
	}

	public final int getLevelindent() {
		return mLevelindent;
	}

	public final String getLevelText() {
		return mLeveltext.toString();
	}

	public final String getLevelnumbers() {
		return mLevelnumbers.toString();
	}

	public final int getLeveltemplateid() {
		return mLeveltemplateid;
	}

	public final int getF() {
		return mF;
	}

	public final int getFbias() {
		return mFbias;
	}

	public final int getFi() {
		return mFi;
	}

	public final int getLi() {
		return mLi;
	}

	public final boolean getJclisttab() {
		return mJclisttab;
	}

	public final int getTx() {
		return mTx;
	}

	public final int getLin() {
		return mLin;
	}

	public final int getS() {
		return mS;
	}

	public final boolean getB() {
		return mB;
	}

	public final boolean getI() {
		return mI;
	}

	public final boolean getUl() {
		return mUl;
	}

	public final boolean getStrike() {
		return mStrike;
	}

	public final int getFs() {
		return mFs;
	}

	public final int getCf() {
		return mCf;
	}

	public final int getCb() {
		return mCb;
	}

	public final boolean isStylesheetSet() {
		return mStylesheetSet;
	}

	public final boolean isFontSizeSet() {
		return mFsSet;
	}

	/** Parse Text and append List Level Text and List Level Numbers */
	@Override
	public boolean parseText(String sText) {
		// Text goes to whichever buffer the last status setter picked. With status 0 it is
		// discarded.
		switch (mStatus) {
		case STATUS_LEVEL_TEXT:
			mLeveltext.append(sText);
			break;
		case STATUS_LEVEL_NUMBERS:
			mLevelnumbers.append(sText);
			break;
		}
		// Returns true in every case, even when the text was discarded.
		return true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		// Writes only the level, font and indent fields; mS, the character flags, mFs, mCf and mCb
		// are left out. With defaults the output begins {\listlevel\levelnfc0\levelnfcn0.
		sb.append("{\\listlevel")
				.append("\\levelnfc").append(mLevelnfc).append("\\levelnfcn")
				.append(mLevelnfcn).append("\\leveljc").append(mLeveljc)
				.append("\\leveljcn").append(mLeveljcn)
				.append("\\levelfollow").append(mLevelfollow)
				.append("\\levelstartat").append(mLevelstartat).append(
						(mLevelold ? "\\levelold" : "")).append("\\levelspace")
				.append(mLevelspace).append("\\levelindent").append(
						mLevelindent);
		// The space ends the \leveltemplateid parameter, so the buffered text that follows is not
		// read as part of that number.
		sb.append("{\\leveltext").append("\\leveltemplateid").append(
				mLeveltemplateid).append(" ").append(mLeveltext).append("}");
		sb.append("{\\levelnumbers").append(" ").append(mLevelnumbers).append(
				"}");
		sb.append("\\f").append(mF).append("\\fbias").append(mFbias).append(
				"\\fi").append(mFi);
		sb.append("\\li").append(mLi);
		// \jclisttab takes no parameter, so it is written only when set.
		if (mJclisttab) {
			sb.append("\\jclisttab");
		}
		sb.append("\\tx").append(mTx).append("\\lin").append(mLin).append("}");
		return sb.toString();
	}
}
