/*
 * Declares table-parsing callbacks: one taking a whole table, one taking a row, and two taking a
 * cell, one of them for computation; the row and cell callbacks return a boolean.
 */
package oracle.xdo.template.rtf;

import oracle.xdo.template.rtf.table.RTFTable;
import oracle.xdo.template.rtf.table.RTFTableCell;
import oracle.xdo.template.rtf.table.RTFTableRow;

/**
 * <p>RFTTemplate</p>
 *
 */
public interface RFTTemplate {
  
  static final String RCS_ID =
      "$Header: /vob/tmp/xdo/src/oracle/xdo/template/rtf/RFTTemplate.java,v 1.4 2007/08/08 21:46:02 jdoe Exp $";
  
  void parseTable( RTFTable rtfTable);
  boolean parseTableRow( RTFTableRow row);
  boolean parseTableColumn( RTFTableCell cell);
  boolean parseTableColumnComputation( RTFTableCell cell);

}
