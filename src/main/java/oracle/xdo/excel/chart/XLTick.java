/*
 * Holds one tick type integer, stored and returned unchanged.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Tick;

public class XLTick implements Tick {
	private int mType;

	public XLTick() {
	}

	public void setTickType(int type) {
		mType = type;
	}

	public int getTickType() {
		return mType;
	}

}
