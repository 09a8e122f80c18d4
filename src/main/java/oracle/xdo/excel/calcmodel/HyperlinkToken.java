package oracle.xdo.excel.calcmodel;

/**
 * Result of HYPERLINK(link, text): shown as its text, rendered as a link.
 */
public class HyperlinkToken
{
  private String mLink;
  private String mText;

  public HyperlinkToken(String link, String text)
  {
    mLink = link;
    mText = text;
  }

  public String getLink()
  {
    return mLink;
  }

  public String getText()
  {
    return mText;
  }

  /**
   * Gives only the text, so the link is lost wherever the token is used as a plain string.
   */
  public String toString()
  {
    return mText;
  }
}
