package oracle.xdo.flowgenerator.docx;

/**
 * A piece of text of one writing direction.
 */
public class RunString
{
  private String mText;
  private boolean mRTL;

  public RunString(String text, boolean rtl)
  {
    mText = text;
    mRTL = rtl;
  }

  public String getText()
  {
    return mText;
  }

  public boolean isRTL()
  {
    return mRTL;
  }
}
