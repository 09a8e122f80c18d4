package oracle.xdo.common.lang;

/**
 * A character with what the layout attaches to it (e.g. its area), kept with it through
 * bidi reordering and shaping.
 */
public class XDOChar
{
  public char ch;
  /**
   * info may be null; nothing in this class reads it.
   */
  public Object info;

  public XDOChar(char ch, Object info)
  {
    this.ch = ch;
    this.info = info;
  }
}
