/*
 * Tags a part of the cell tree as body, header or footer, optionally combined with a first or last
 * flag, with data type 11. isSheetMode decides whether the region belongs to a sheet of the given
 * mode. It takes no rows and draws nothing itself.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.excel.xlsx.XLSXWriter;

public class SSRegion extends CellInfo implements SSRenderable
{
	/**
	 * Bit flags: HEADER or FOOTER may be OR-ed with FIRST or LAST, e.g. FIRST|HEADER = 5.
	 */
	public static final int REGION_BODY   = 0x0; // same as 0000
	public static final int REGION_HEADER = 0x1; // same as 0001
	public static final int REGION_FOOTER = 0x2; // same as 0010
	public static final int REGION_FIRST  = 0x4; // same as 0100
	public static final int REGION_LAST   = 0x8; // same as 1000
	
	private int mRegionType = REGION_BODY;
	
	public SSRegion() {}
	
	public SSRegion(int region) {
		mRegionType = region;
		setRowCount(0);
	}
	
	public int getRegionType() { return mRegionType; }
	
	/**
	 * Mode 1 keeps regions flagged first and mode 2 those flagged last. Mode 3 keeps exactly
	 * first-header (5) or last-footer (10). Any other mode keeps regions without a first or last
	 * flag.
	 */
	public boolean isSheetMode(short sheetMode) {
		if ((mRegionType & REGION_BODY) != 0) return true;
		if (sheetMode == 1) return (mRegionType & REGION_FIRST) != 0;
		if (sheetMode == 2) return (mRegionType & REGION_LAST) != 0;
		if (sheetMode == 3) return (mRegionType == (REGION_FIRST | REGION_HEADER) || mRegionType == (REGION_LAST | REGION_FOOTER));
		return (mRegionType & REGION_LAST) == 0 && (mRegionType & REGION_FIRST) == 0; // neither first nor last
	}
	
	public int getDataType() { return 11; }
	
	public void readData(DataInput in, LeafDataFactory ldFac) throws IOException { super.readData(in, ldFac);
		// The type is stored as a plain int, so the same order is needed in writeData.
		mRegionType = in.readInt();
	}
	
	public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException { super.writeData(out, ldFac);
		out.writeInt(mRegionType);
	}
	
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
}
