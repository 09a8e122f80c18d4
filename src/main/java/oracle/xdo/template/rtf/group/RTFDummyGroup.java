package oracle.xdo.template.rtf.group;

/**
 * Swallows a group that is not used (e.g. a header repeated in a later section).
 */
public class RTFDummyGroup extends RTFGroup
{
  /**
   * Every keyword is claimed and all text is dropped, so nothing of the group reaches the
   * document.
   */
  public boolean handleKeyword(String keyword) { return true; }
  public boolean handleKeyword(String keyword, int parameter) { return true; }
  public void handleText(String text) { }
}
