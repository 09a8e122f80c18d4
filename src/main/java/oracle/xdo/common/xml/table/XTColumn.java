package oracle.xdo.common.xml.table;

/**
 * A column of an XTTable or XTView.
 */
public interface XTColumn
{
  public String getName();

  public XTConstants.DTYPE getType();
}
