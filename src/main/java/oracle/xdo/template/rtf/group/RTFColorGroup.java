package oracle.xdo.template.rtf.group;

import java.util.Vector;

/**
 * The colour table, {\colortbl;\red0\green0\blue0;...}. The first entry (the automatic colour)
 * is not kept, so \cfN is getColors().elementAt(N-1).
 */
public class RTFColorGroup extends RTFGroup
{
  public static final String PROPERTY_NAME = "colortbl";

  protected Vector mColors = new Vector(16);
  protected RTFColor mCurrentColor = new RTFColor();
  /**
   * The first ';' closes the automatic entry, which is not stored.
   */
  protected boolean mFirst = true;

  public RTFColorGroup()
  {
    super(PROPERTY_NAME);
  }

  public Vector getColors() { return mColors; }

  public boolean handleKeyword(String keyword)
  {
    // Keywords go to the entry being read until its ';' closes it.
    return mCurrentColor.parseKeyword(keyword);
  }

  public boolean handleKeyword(String keyword, int parameter)
  {
    return mCurrentColor.parseKeyword(keyword, parameter);
  }

  /** each ';' ends an entry */
  public void handleText(String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      // One text piece may hold several ';', e.g. ";;". Each closes one entry, and an entry
      // without components stays 0, 0, 0.
      if (text.charAt(i) == ';')
      {
        if (!mFirst)
        {
          mColors.addElement(mCurrentColor);
        }
        mFirst = false;
        // A new instance is needed, since the previous one is now held by the table.
        mCurrentColor = new RTFColor();
      }
    }
  }
}
