package oracle.xdo.template.rtf.group;

/**
 * One entry of the information group, e.g. {\title text}.
 */
public class RTFInfo
{
  protected String mName;
  protected StringBuffer mText = new StringBuffer(20);

  public RTFInfo(String name) { mName = name; }

  public String getName() { return mName; }

  public String getText() { return mText.toString(); }

  /**
   * The text may arrive in pieces, and they are joined in order.
   */
  public void appendText(String text) { mText.append(text); }
}
