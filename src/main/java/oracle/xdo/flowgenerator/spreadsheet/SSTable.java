/*
 * Holds a flowgenerator TableAttribute as a cell tree node with data type 7 and a row count of
 * zero. It derives the horizontal start of each column from the table's X and the column widths.
 * Serialization writes a presence flag before the attribute data, and readData reads them back in
 * the same order.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.TableAttribute;

public class SSTable extends CellInfo implements SSRenderable
{
	private TableAttribute mTableAttr;
	
	public SSTable() { }
	
	public SSTable(TableAttribute ta) {
		mTableAttr = ta;
		setRowCount(0);
	}
	
	public int getDataType() { return 7; }
	
	public TableAttribute getAttribute() { return mTableAttr; }
	
	/**
	 * Adds the widths of all columns before columnIdx to the table's X, so index 0 gives X itself.
	 * Example: X 10 and widths 20, 30 give column 2 at 60. Widths are expected as Float objects.
	 */
	public float getCellX(int columnIdx) {
		Vector colWidths = mTableAttr.getColumnWidths();
		float sum = getX(); // start with Table's X 
		for (int i=0; i<columnIdx; i++) {
			sum += ((Float)colWidths.elementAt(i)).floatValue();
		}
		return sum;
	}
	
	public void readData(DataInput in, LeafDataFactory ldFac) throws IOException { super.readData(in, ldFac);
		// A zero short means no attribute was stored, and mTableAttr is set to null.
		if (in.readShort() != (short)0) { mTableAttr = new TableAttribute(); mTableAttr.readData(in, ldFac); }
		else { mTableAttr = null; }
	}
	
	public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException { super.writeData(out, ldFac);
		if (mTableAttr == null) { out.writeShort((short)0); }
		else { out.writeShort((short)1); mTableAttr.writeData(out, ldFac); }
	}
	
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) { return false; }
}
