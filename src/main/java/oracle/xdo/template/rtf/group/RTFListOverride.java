/*
 * Holds one list override entry: the override count and the id of the list it points to, both -1
 * until set. When neither is set, toString gives \listoverridecount-1\listid-1.
 */
package oracle.xdo.template.rtf.group;

import oracle.xdo.template.rtf.RTFProperty;

public class RTFListOverride extends RTFProperty {
	protected int mListoverridecount = -1;

	protected int mListid = -1;

	public void setListoverridecount(int val) {
		mListoverridecount = val;
	}

	public void setListid(int val) {
		mListid = val;
	}

	// getter methods.
	public int getListoverridecount() {
		return mListoverridecount;
	}

	public int getListid() {
		return mListid;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(30);
		sb.append("\\listoverridecount").append(mListoverridecount).append(
				"\\listid").append(mListid);
		return sb.toString();
	}
}
