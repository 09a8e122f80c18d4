/*
 * Gathers a form field's numeric settings and text parts. Each destination setter points mCurrent
 * at the buffer that the following text should fill, and parseText appends to it. endgroup clears
 * that pointer, so text after a closing brace is dropped until another destination opens. Each
 * drop-down entry gets a new buffer in mFfl, which keeps the entries separate and in reading
 * order.
 */
package oracle.xdo.template.rtf.field;

import java.util.Vector;

import oracle.xdo.template.rtf.RTFProperty;

/**
 * The form field data of a FORMTEXT, FORMCHECKBOX or FORMDROPDOWN field, {\*\formfield ...}:
 * type (\fftypeN: 0 text, 1 check box, 2 drop-down), text type (\fftypetxtN), maximum length,
 * name, default text, format, help and status texts and the drop-down entries (\*\ffl).
 */
public class RTFFormField extends RTFProperty
{
  protected int mFftype = 0;
  protected int mFftypetxt = 0;
  protected int mFfmaxlen = 0;
  protected StringBuffer mName = new StringBuffer();
  protected StringBuffer mDeftext = new StringBuffer();
  protected StringBuffer mFormat = new StringBuffer();
  protected StringBuffer mHelptext = new StringBuffer();
  protected StringBuffer mStattext = new StringBuffer();
  protected Vector mFfl = new Vector(5);
  /**
   * Buffer that the next text goes to, or null to ignore text; it refers to one of the buffers
   * above or to the last entry of mFfl.
   */
  protected StringBuffer mCurrent = null;

  public void setFftype(int v) { mFftype = v; }
  public void setFftypetxt(int v) { mFftypetxt = v; }
  public void setFfmaxlen(int v) { mFfmaxlen = v; }
  public void setFfnameEX() { mCurrent = mName; }
  public void setFfdeftextEX() { mCurrent = mDeftext; }
  public void setFfformatEX() { mCurrent = mFormat; }
  public void setFfhelptextEX() { mCurrent = mHelptext; }
  public void setFfstattextEX() { mCurrent = mStattext; }
  public void setFflEX() { mCurrent = new StringBuffer(); mFfl.addElement(mCurrent); }

  public void endgroup()
  {
    super.endgroup();
    // Cleared at the end of any group, nested or not, so text after a closed destination never
    // joins it.
    mCurrent = null;
  }

  public boolean parseText(String text)
  {
    if (mCurrent != null)
    {
      mCurrent.append(text);
    }
    return true;
  }

  public int getFftype() { return mFftype; }
  public int getFftypetxt() { return mFftypetxt; }
  public int getFfmaxlen() { return mFfmaxlen; }
  public String getFfnameEX() { return mName.toString(); }
  public String getFfdeftextEX() { return mDeftext.toString(); }
  public String getFfformatEX() { return mFormat.toString(); }
  public String getFfhelptextEX() { return mHelptext.toString(); }
  public String getFfstattextEX() { return mStattext.toString(); }

  /** the drop-down entries as Strings */
  public Vector getFflEX()
  {
    // Converts each entry buffer to a String; with no entries the result is an empty Vector.
    Vector v = new Vector(mFfl.size());
    for (int i = 0; i < mFfl.size(); i++)
    {
      v.addElement(mFfl.elementAt(i).toString());
    }
    return v;
  }
}
