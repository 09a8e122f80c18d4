package oracle.xdo.template.rtf.group;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

/** '\*\listtableEX' keyword Table (RTFGroup) */
public final class RTFListGroup extends RTFGroup {
	public static final String PROPERTY_NAME = "listtableEX"; //$NON-NLS-1$

	/**
	 * Keys are Integer list ids; a list is registered only once its \listid keyword is seen.
	 */
	protected Hashtable mLists; // list id -> Vector of RTFList levels

	// locals. we need to be careful on scoping rules when using
	// locals.
	protected Vector mCurrentList = null;

	protected RTFList mCurrentLevel = null;

	public RTFListGroup() {
		super(PROPERTY_NAME);
		mLists = new Hashtable(15);
	}

	// getter methods.
	public Hashtable getLists() {
		return mLists;
	}

	/** Applies nothing; list properties are not written to label nodes. */
	protected static void applyListProperties(RTFList list, Element node,
			int numberRefer) {
	}

	/** Applies the given level of list 0. */
	public void applyListPropertiesByLevel(int currentLevel, Element node,
			int numberRefer) {
		// Looks only at the list stored under id 0.
		applyListPropertiesByListLevel(0, currentLevel, node, numberRefer);
	}

	public void applyListPropertiesByListLevel(int refIdx, int currentLevel,
			Element node, int numberRefer) {
		Vector v = (Vector) mLists.get(new Integer(refIdx));
		// Out-of-range levels and unknown list ids are ignored rather than raising an error.
		if (v != null && currentLevel < v.size() && currentLevel >= 0) {
			applyListProperties((RTFList) v.elementAt(currentLevel), node,
					numberRefer);
		}
	}

	@Override
	public void handleText(String sText) {
		if (mCurrentLevel != null) { // text before any \listlevel is ignored
			mCurrentLevel.parseText(sText);
		}
	}

	@Override
	public boolean handleKeyword(String sKey) {
		if ("listpictureEX".equals(sKey)) {
			// not handled
		}
		if ("list".equals(sKey)) {
			mCurrentList = new Vector(10);
		}
		// A \listlevel arriving before any \list makes mCurrentList null and the add throws.
		if ("listlevel".equals(sKey)) {
			mCurrentLevel = new RTFList();
			mCurrentList.addElement(mCurrentLevel);
		} else if (mCurrentLevel != null) {
			// Once a level exists, every other keyword, including ones for a later \list, goes to
			// the most recent level.
			return mCurrentLevel.parseKeyword(sKey);
		}
		return false;
	}

	@Override
	public boolean handleKeyword(String sKey, int nParam) {
		if ("listid".equals(sKey) && mCurrentList != null) {
			// A later \listid with the same value replaces the earlier list.
			mLists.put(new Integer(nParam), mCurrentList);
		} else if (mCurrentLevel != null) {
			return mCurrentLevel.parseKeyword(sKey, nParam);
		}
		return false;
	}

	@Override
	public void begingroup() {
	}

	@Override
	public void endgroup() {
	}
}
