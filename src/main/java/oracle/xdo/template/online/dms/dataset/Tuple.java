/*
 * Pairs a row string and a column string as a hash key; hashing and equality use both fields, so
 * neither field may be null.
 */
package oracle.xdo.template.online.dms.dataset;

public class Tuple {

  public String col;
  public String row;
  Tuple(String row, String col) {
    this.row = row;
    this.col = col;
  }

  @Override
  public int hashCode() {
    return row.hashCode() + col.hashCode() * 263;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o instanceof Tuple) {
      Tuple other = (Tuple) o;
      return row.equals(other.row) && col.equals(other.col);
    }
    return false;
  }

}
