package oracle.xdo.template.fo.area;

/**
 * Thrown when an object cannot be laid out because no area with room is left.
 */
public class NoAvailableAreaException extends RuntimeException
{
  /**
   * It is unchecked, so layout code can throw it without declaring it.
   */
  public NoAvailableAreaException()
  {
    super();
  }

  public NoAvailableAreaException(String msg)
  {
    super(msg);
  }
}
