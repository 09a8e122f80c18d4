package oracle.xdo.common.xml.table;

/**
 * Constants of the XML table engine: value types, sort orders, aggregations and sub-grouping
 * modes.
 */
public final class XTConstants
{
  /** The Java class a value is read as: String, Double, Long, Integer, BigDecimal, Date, Boolean. */
  public enum DTYPE { STRING, DOUBLE, LONG, INT, BIGDECIMAL, DATE, BOOLEAN }

  public enum SortOrder { ASCENDING, DESCENDING }

  public enum Aggregation { SUM, COUNT }

  /** IDENTICAL puts rows with the same group by value into one group. */
  public enum SubGrouping { IDENTICAL }

  public static final Integer INT_ZERO = Integer.valueOf(0);
  public static final Long    LONG_ZERO = Long.valueOf(0L);

  private XTConstants()
  {
  }
}
