package oracle.xdo.template.rtf.group;

import java.util.Hashtable;
import java.util.Vector;

/** '\listoverridetableEX' Table (RTFGroup) */
public class RTFListOverrideGroup extends RTFGroup {
	public static final String PROPERTY_NAME = "listoverridetableEX"; //$NON-NLS-1$

	/**
	 * Keys are Integer \ls ids; each maps to the override that was current when \ls was seen.
	 */
	protected Hashtable mListoverrides; // \ls id -> RTFListOverride

	// locals. we need to be careful on scoping rules when using
	// locals.
	protected RTFListOverride mCurrentListOverride = null;

	public RTFListOverrideGroup() {
		super();
		mListoverrides = new Hashtable(5);
	}

	/**
	 * \ls in paragraph refers Override Table -> actual List. Returns the
	 * requested level (or the last one) of the referenced list; if no override
	 * exists for the id, falls back to the style sheet.
	 */
	public RTFList getListByOverrideId(RTFListGroup listgrp,
			RTFStyleSheetGroup stylegrp, int overrideid, int ilvl) {
		RTFListOverride listoverride = (RTFListOverride) mListoverrides
				.get(new Integer(overrideid));
		if (listoverride != null) {
			Vector v = (Vector) listgrp.getLists().get(
					new Integer(listoverride.getListid()));
			if (v != null && !v.isEmpty()) {
				// Levels past the end fall back to the deepest defined level; with 3 levels, ilvl
				// 7 gives index 2.
				int adjustlevel = (ilvl < v.size()) ? ilvl : (v.size() - 1);
				// Negative ilvl is clamped to the first level.
				if (adjustlevel < 0) {
					adjustlevel = 0;
				}
				return (RTFList) v.elementAt(adjustlevel);
			}
		}
		// Reached when there is no override, an unknown list id, or an empty list.
		return stylegrp.getStyleSheetAsList(overrideid);
	}

	@Override
	public boolean handleKeyword(String sKey) {
		if ("listoverride".equals(sKey)) {
			mCurrentListOverride = new RTFListOverride();
		} else if (mCurrentListOverride != null) {
			mCurrentListOverride.parseKeyword(sKey);
		}
		// Every keyword is claimed, even ones arriving before any \listoverride.
		return true;
	}

	@Override
	public boolean handleKeyword(String sKey, int nParam) {
		if (mCurrentListOverride != null) {
			if ("ls".equals(sKey)) {
				// The override is stored under this id right away; keywords after \ls still change
				// that same stored object.
				mListoverrides.put(new Integer(nParam), mCurrentListOverride);
			} else {
				mCurrentListOverride.parseKeyword(sKey, nParam);
			}
		}
		return true;
	}

	/** @return Table of list overrides keyed by \ls id. */
	public Hashtable getLists() {
		return mListoverrides;
	}

	@Override
	public void begingroup() {
	}

	@Override
	public void endgroup() {
	}

	@Override
	public void handleText(String sText) {
	}
}
