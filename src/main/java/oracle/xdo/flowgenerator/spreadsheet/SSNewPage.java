/*
 * Marks a sheet break in the cell tree with data type 5. Depending on mCode, rendering either
 * records a name for the next sheet or asks the generator to start a new sheet. The sheet name and
 * mode can be changed later; each real change marks the owning leaf node dirty so that the node is
 * written again.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.excel.xlsx.XLSXWriter;

public class SSNewPage extends CellInfo implements SSRenderable
{
	public static final int CODE_SHEETNAME = 0;
	public static final int CODE_NEWSHEET = 1;
	
	private String mSheetName;
	private int mCode;
	private short mSheetMode = 0;
	
	public SSNewPage() {}

	public SSNewPage(String sheetName, int code) {
		mSheetName = sheetName;
		mCode = code;
	}
	
	/**
	 * CODE_SHEETNAME only stores the name. Any other code starts a sheet, passing the node, the
	 * name, the row negated, and whether the sheet mode is 2.
	 */
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) {
		if (mCode == CODE_SHEETNAME) {
			gen.setNextSheetName(mSheetName);
		}
		else {
			gen.renderNewSheet(getNode(), mSheetName, -getRow(), (mSheetMode == 2));
		}
		return false;
	}
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
	
	public int getDataType() { return 5; }
	/**
	 * Returns its own row, so the next sibling starts on the same row and the break uses no rows.
	 */
	public int calcNextSiblingRow() { return getRow(); }
	public short getSheetMode() { return mSheetMode; }
	public String getSheetName() { return mSheetName; }
	public void setSheetMode(short smode) { if (mSheetMode != smode) { mSheetMode = smode; mLNode.setDirty(); }}
	
	/**
	 * The field order name, code, mode must match writeData exactly.
	 */
	public void readData(DataInput in, LeafDataFactory ldFac) throws IOException { super.readData(in, ldFac);
		mSheetName = LeafNode.readVarString(in,ldFac);
		mCode = in.readInt();
		mSheetMode = in.readShort();
	}
	
	public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException { super.writeData(out, ldFac);
		LeafNode.writeVarString(mSheetName, out, ldFac);
		out.writeInt(mCode);
		out.writeShort(mSheetMode);
	}
	
	/**
	 * A null name is ignored. Setting the same name again does not mark the node dirty.
	 */
	public void setSheetName(String sname) { 
		if (sname != null && sname.equals(mSheetName) == false) {
			mSheetName = sname;
			mLNode.setDirty();
		}
	}
}
