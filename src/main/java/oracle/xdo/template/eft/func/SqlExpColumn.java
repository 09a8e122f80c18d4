/*
 * Expression node for a plain column reference, of kind TYPE_COLUMN.
 */
package oracle.xdo.template.eft.func;

public class SqlExpColumn extends SqlExpComponent {
  public SqlExpColumn(String column) {
    super(column, TYPE_COLUMN);
  }
}
