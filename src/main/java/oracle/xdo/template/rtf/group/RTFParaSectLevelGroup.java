package oracle.xdo.template.rtf.group;

import java.util.Hashtable;

/** '\*\pnseclvl' keyword Table (RTFGroup) */
public final class RTFParaSectLevelGroup extends RTFGroup {
	public static final String PROPERTY_NAME = "pnseclvlEX"; //$NON-NLS-1$

	// An item of a paragraph or section (\pn, \pnn, and so on).
	protected Hashtable mPnseclvls; // level number (as String) -> RTFParaSectLevel

	// locals. we need to be careful on scoping rules when using
	// locals.
	protected RTFParaSectLevel mCurrentLevel = null;

	/** For \pnseclvl Status constructor */
	public RTFParaSectLevelGroup() {
		super(PROPERTY_NAME);
		mPnseclvls = new Hashtable(10);
		mLevel = 0;
	}

	// getter methods.
	public Hashtable getPnseclvls() {
		return mPnseclvls;
	}

	@Override
	public void handleText(String sText) {
		// Text before the first \pnseclvlEX is ignored.
		if (mCurrentLevel != null) {
			mCurrentLevel.parseText(sText);
		}
	}

	/* RTFGroup method */
	@Override
	public boolean handleKeyword(String sKey) {
		if (mCurrentLevel != null) {
			return mCurrentLevel.parseKeyword(sKey);
		}
		return false;
	}

	/* \pnseclvlEX starts a new level; other keywords go to the current one. */
	@Override
	public boolean handleKeyword(String sKey, int nParam) {
		// The new level is stored and also gets the keyword itself, which can set its level
		// number.
		if ("pnseclvlEX".equals(sKey)) {
			mCurrentLevel = new RTFParaSectLevel();
			mPnseclvls.put(String.valueOf(nParam), mCurrentLevel);
		}
		// Keywords with a parameter before any \pnseclvlEX are not handled.
		if (mCurrentLevel == null) {
			return false;
		}
		return mCurrentLevel.parseKeyword(sKey, nParam);
	}

	@Override
	public void begingroup() {
	}

	@Override
	public void endgroup() {
	}
}
