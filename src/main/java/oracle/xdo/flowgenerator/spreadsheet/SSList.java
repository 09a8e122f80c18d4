/*
 * Wraps a flowgenerator List as a spreadsheet cell node with data type 3 and a row count of zero.
 * Its render hooks draw nothing and return false.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.List;

public class SSList extends CellInfo implements SSRenderable
{
	private List mList;
	
	public SSList() {}
	
	public SSList(List list) {
		mList = list;
		setRowCount(0);
	}
	
	public int getDataType() { return 3; }
	public void readData(DataInput in, LeafDataFactory ldFac) throws IOException { super.readData(in, ldFac);
		// Expects a short flag first: nonzero means the List's own data follows, and zero leaves
		// the list null. This mirrors writeData.
		if (in.readShort() != (short)0) { mList = new List(); mList.readData(in, ldFac); }
		else { mList = null; }
	}
	
	/**
	 * Writes a 0/1 short presence flag ahead of the list, so a null list survives a
	 * write-then-read round trip.
	 */
	public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException { super.writeData(out, ldFac);
		if (mList == null) { out.writeShort((short)0); }
		else { out.writeShort((short)1); mList.writeData(out, ldFac); }
	}
	
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
}
