/*
 * Holds one name and value pair through plain setters and getters; both stay null until set, with
 * no checks.
 */
package oracle.xdo.template.excel.render;

/**
 * One &lt;OverrideStyle Name="..."&gt;value&lt;/OverrideStyle&gt; of a cell.
 */
public class OverrideStyleData
{
  private String mName = null;
  private String mValue = null;

  public void setName(String name) { mName = name; }
  public String getName() { return mName; }
  public void setValue(String value) { mValue = value; }
  public String getValue() { return mValue; }
}
