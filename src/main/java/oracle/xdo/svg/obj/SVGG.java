package oracle.xdo.svg.obj;

/**
 * '<g>' Object.
 *
 */
public class SVGG extends SVGDrawObject {
  /**
   * Gets the transcoded String of this element.
   * @return the transcoded String from the parent class
   */
  public String getTranscodedString() {
    // Behaves exactly like the parent draw object; the group adds no output of its own.
    return super.getTranscodedString();
  }
}
