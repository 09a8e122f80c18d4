package oracle.xdo.generator.pseudo;

import oracle.xdo.flowgenerator.html.PagedHTMLGenerator;

/**
 * Lays the formatted document out as paginated HTML: the pages, their offsets and the
 * bookmarks with the pages of their destinations are recorded beside the output.
 */
public class FlowPagedHTMLGenerator extends FlowHTMLGenerator
{
  public FlowPagedHTMLGenerator()
  {
    // The casts below rely on mFlow being the writer set here.
    mFlow = new PagedHTMLGenerator();
  }

  /**
   * Only the IDs, destination and title are stored; style, colour, showContent and usePdfNamedDest
   * are ignored.
   */
  public void newOutline(String thisID, String parentID, String title, int titleStyle,
                         int titleColor, String internalDest, String externalDest,
                         int showContent, int usePdfNamedDest)
  {
    ((PagedHTMLGenerator)mFlow).storeBookmarkInfo(thisID, parentID, internalDest, title);
  }

  public void startLinkDest(String id)
  {
    // The parent handles the destination first, then its ID is recorded so bookmarks can find
    // their page.
    super.startLinkDest(id);
    ((PagedHTMLGenerator)mFlow).setLinkDestInfo(id);
  }
}
