/*
 * Holds the top-level bookmarks. When the element ends, it calls doOutput on each direct
 * FOBookmark child in document order, and nested bookmarks are emitted by those calls recursively.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.SimpleProperties;

/**
 *
 * Used in <fo:bookmark-tree>.
 *
 */
public class FOBookmarkTree extends FOObject
{
  public void init(FOObject parentObj, SimpleProperties prop)
  {
    super.init(parentObj, prop);

    mParent = parentObj;
  }

  public void end()
  {
    super.end();

    // process all bookmark elements
    int n = mChildren.size();
    for (int i=0; i < n; i++) {
      Object   obj = mChildren.elementAt(i);

      if (obj instanceof FOBookmark) {
        FOBookmark bookmark = (FOBookmark)obj;
        bookmark.doOutput();
      }
    }
  } // end of end ()
}
