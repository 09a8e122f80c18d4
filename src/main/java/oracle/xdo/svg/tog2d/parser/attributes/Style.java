/*
 * Holds the raw style text. The font methods ignore it, reporting no match and returning a plain
 * font with an empty name and size zero.
 */
package oracle.xdo.svg.tog2d.parser.attributes;

import java.awt.Font;

public class Style
{
  String mAttr = null;
  public Style(String attr)
  {
    super();
    mAttr = attr;
  }

  public boolean isEqualFont(Font font) {
      return false;
  }
  public Font getAwtFont() {
      return new Font("",0,0);
  }
}
