/*
 * Each opened group starts a new text buffer, so {name}{value} groups fill buffers that alternate
 * name, value, name, value. Every keyword is accepted and ignored.
 */
package oracle.xdo.template.rtf.group;

import java.util.Properties;
import java.util.Vector;

/**
 * A document variable, {\*\docvar {name}{value}}; the parser sends each docvar group here, so
 * names and values alternate.
 */
public class RTFDocVarGroup extends RTFGroup
{
  public static final String PROPERTY_NAME = "docvarEX";

  protected Vector mTexts = new Vector(10);
  protected StringBuffer mCurrent = null;

  public RTFDocVarGroup()
  {
    super(PROPERTY_NAME);
  }

  public boolean handleKeyword(String keyword) { return true; }

  public boolean handleKeyword(String keyword, int parameter) { return true; }

  public void begingroup()
  {
    super.begingroup();
    mCurrent = new StringBuffer(20);
    mTexts.addElement(mCurrent);
  }

  public void handleText(String text)
  {
    if (mCurrent != null)
    {
      // Text before the first begingroup is dropped because mCurrent is still null; later text
      // goes to the newest buffer.
      mCurrent.append(text);
    }
  }

  public Properties generateDocVarProperties()
  {
    Properties p = new Properties();
    // Pairs buffer i with buffer i+1. For example, 5 buffers give 2 properties and the odd last
    // name is skipped; a repeated name keeps the later value.
    for (int i = 0; i + 1 < mTexts.size(); i += 2)
    {
      p.setProperty(mTexts.elementAt(i).toString(), mTexts.elementAt(i + 1).toString());
    }
    return p;
  }
}
