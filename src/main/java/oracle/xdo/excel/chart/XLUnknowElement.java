/*
 * Keeps an undecoded chart record as its type, buffer and byte range, so that a parent's addChild
 * can read the fields when the record arrives as a child. It accepts children only while it has no
 * parent and returns false otherwise. addKid ignores its argument, while getKids and getChildren
 * both enumerate the stored children.
 */
package oracle.xdo.excel.chart;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

class XLUnknowElement implements XLElement {
	private XLContext mContext;
	private XLElement mParent, mPrev;
	private short mType;
	private byte[] mData;
	private int mStart, mEnd;
	private Vector mChildren = new Vector(); // Children elements.
	private boolean mBelongTo = false;
	private Hashtable mProps = null;

	public XLUnknowElement() {
	}

	public void parse(XLElement prev, short type, byte[] data, int start, int end) {
		mPrev = prev;
		mType = type;
		// The buffer is kept by reference, with start and end marking this record inside it.
		mData = data;
		mStart = start;
		mEnd = end;
	}

	public short getType() {
		return mType;
	}

	public byte[] getData() {
		return mData;
	}

	public int getStart() {
		return mStart;
	}

	public int getEnd() {
		return mEnd;
	}

	public boolean addChild(XLElement elem) {
		if (mParent == null) {
			mChildren.addElement(elem);
			return true;
		} else {
			return false;
		}
	}

	public void addKid(XLElement elem) {
		// ignore
	}

	public Enumeration getKids() {
		return getChildren();
	}

	public Enumeration getChildren() {
		return mChildren.elements();
	}

	public XLElement getParent() {
		return mParent;
	}

	public void setParent(XLElement parent) {
		mParent = parent;
	}

	public XLElement getPrevious() {
		return mPrev;
	}

	public void setPrevious(XLElement prev) {
		mPrev = prev;
	}

	public void setContext(XLContext cntx) {
		mContext = cntx;
	}

	public XLContext getContext() {
		return mContext;
	}

	public void setBelongFlag(boolean added) {
		mBelongTo = added;
	}

	public boolean getBelongFlag() {
		return mBelongTo;
	}

	protected void setProperty(String key, Object val) {
		// The property table is created on first set, so lookups return null until then.
		if (mProps == null) {
			mProps = new Properties();
		}
		mProps.put(key, val);
	}

	protected Object getProperty(String key) {
		if (mProps != null) {
			return mProps.get(key);
		}
		return null;
	}
}
