/*
 * Expression node for a column given as an XPath, of kind TYPE_COLUMN_XPATH.
 */
package oracle.xdo.template.eft.func;

public class SqlExpColumnXpath extends SqlExpComponent {
  public SqlExpColumnXpath(String column) {
    super(column, TYPE_COLUMN_XPATH);
  }
}
