/*
 * Wraps a flowgenerator ListItem as a spreadsheet cell node with data type 4 and a row count of
 * zero. Its render hooks draw nothing and return false.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.ListItem;

public class SSListItem extends CellInfo implements SSRenderable
{
	private ListItem mListItem;
	
	public SSListItem() {}
	
	public SSListItem(ListItem lItem) {
		mListItem = lItem;
		setRowCount(0);
	}
	
	public int getDataType() { return 4; }
	public void readData(DataInput in, LeafDataFactory ldFac) throws IOException { super.readData(in, ldFac);
		// Reads a short presence flag, then the item's own data only if the flag is nonzero. This
		// order must match writeData.
		if (in.readShort() != (short)0) { mListItem = new ListItem(); mListItem.readData(in, ldFac); }
		else { mListItem = null; }
	}
	
	public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException { super.writeData(out, ldFac);
		// A null item is written as a lone 0 short; otherwise the method writes 1 followed by the
		// item data.
		if (mListItem == null) { out.writeShort((short)0); }
		else { out.writeShort((short)1); mListItem.writeData(out, ldFac); }
	}
	
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
}
