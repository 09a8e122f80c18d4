package oracle.xdo.template.rtf.img;

import oracle.xdo.template.rtf.basic.RTFBorder;

/**
 * A border of a picture (\brdrt, \brdrl, \brdrr, \brdrb and their styles).
 */
public class RTFImageBorder extends RTFBorder
{
  /**
   * Only the side is recorded here; a later side word replaces the one before it.
   */
  public void setBrdrt() { mLocation = BORDER_TOP; }
  public void setBrdrl() { mLocation = BORDER_LEFT; }
  public void setBrdrr() { mLocation = BORDER_RIGHT; }
  public void setBrdrb() { mLocation = BORDER_BOTTOM; }
}
