package oracle.xdo.common.cci;

/**
 * Label interface.
 *
 */
public interface Label {
  
  /**
   * Set the label content.
   * @param label The label content.
   */
  public void setContent(Object label);

  /**
   * Returns the label content.
   * @return the label content.
   */
  public Object getContent();
}
