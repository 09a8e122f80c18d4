/*
 * Reads a stroke attribute value with the same url and colour rules as a fill.
 */
package oracle.xdo.svg.tog2d.parser.attributes;

public class Stroke extends Fill
{
  public Stroke(String attr)
  {
    super(attr);
  }
}
