/*
 * The two render hooks that each spreadsheet node implements; each takes the generator, the
 * enclosing cell, the parent leaf and the writer, and returns a boolean.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.excel.xlsx.XLSXWriter;

public interface SSRenderable
{
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer);
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer);
}
