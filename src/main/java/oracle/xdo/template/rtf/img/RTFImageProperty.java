/*
 * Collects a picture's drawing properties as name/value strings. setSp starts a pair, setSn and
 * setSv switch which buffer receives text, and parseText stores the pair after every chunk.
 */
package oracle.xdo.template.rtf.img;

import java.util.Hashtable;

import oracle.xdo.template.rtf.RTFProperty;

/**
 * The drawing properties of a picture, {\*\picprop {\sp {\sn name}{\sv value}} ...}, by name.
 */
public class RTFImageProperty extends RTFProperty
{
  protected Hashtable mProperties = new Hashtable(10);
  protected Object mProvider;
  protected StringBuffer mName = null;
  protected StringBuffer mValue = null;
  protected boolean mInName = false;

  public void setProvider(Object provider) { mProvider = provider; }

  public Hashtable getProperties() { return mProperties; }

  public void setSp()
  {
    mName = new StringBuffer(16);
    mValue = new StringBuffer(16);
  }

  public void setSn() { mInName = true; }

  public void setSv() { mInName = false; }

  public boolean parseText(String text)
  {
    // Text that arrives before any \sp is refused.
    if (mName == null)
    {
      return false;
    }
    (mInName ? mName : mValue).append(text);
    if (mName.length() > 0)
    {
      // The pair is re-put after each chunk, so the map holds the full value so far, and a
      // repeated name overwrites. An empty name is never stored.
      mProperties.put(mName.toString(), mValue.toString());
    }
    return true;
  }
}
