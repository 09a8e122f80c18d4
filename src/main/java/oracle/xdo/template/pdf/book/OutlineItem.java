/*
 * One node of a bookmark tree, holding a title, a target and links to its parent, its first and
 * last child and its neighbouring siblings. The target is a script, a page reference action, or a
 * remote file and page. addChild keeps those links consistent as children are appended.
 * OutlineEditor reads the links, plus the object key it assigns through setKey, to wire the PDF
 * outline objects together.
 */
package oracle.xdo.template.pdf.book;

import java.util.Vector;

public class OutlineItem
{

	public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/book/OutlineItem.java /main/5 2008/12/30 17:17:08 mbrown Exp $";
  protected OutlineItem mParent;
  protected OutlineItem mFirstChild;
  protected OutlineItem mLastChild;
  protected OutlineItem mPrevious;
  protected OutlineItem mNext;

  protected Vector mChildren;

  protected String mScript;
  protected String mName;
  /**
   * Object number set by OutlineEditor; null until the outline is created.
   */
  protected Integer mKey; // to use internally only
  protected String mRemoteFile;
  /**
   * -1 means no remote page; OutlineEditor uses a remote action only when this is not -1 and a
   * remote file is set.
   */
  protected int mRemotePage;

  protected String mAction = null;


  /**
   * Copies the title, key and targets but no parent, sibling or child links, so the copy starts as
   * a detached node. A null argument yields an item whose script sets the page number to 0.
   */
  public static OutlineItem createNewOutlineItem(OutlineItem anItem)
  {
    OutlineItem newItem = new OutlineItem();

    if (anItem!=null) {
      newItem.setName(anItem.getName());
      newItem.setKey(anItem.getKey());

      newItem.setRemoteFile(anItem.getRemoteFile());
      newItem.setRemotePage(anItem.getRemotePage());
      newItem.setScript(anItem.getScript());
      newItem.setAction(anItem.getAction());

    } else {
      newItem.setScript("this.pageNum=0;");
    }

    return newItem;

  }

  public OutlineItem()
  {
    mName = null;
    mScript = null;
    mAction = null;

    mChildren = new Vector(1);

    mParent = null;
    mFirstChild = null;
    mLastChild = null;

    mPrevious = null;
    mNext = null;

    mKey = null;

    mRemoteFile = null;
    mRemotePage = -1;

  }

  public OutlineItem(String name, String script) {
    this();
    setName(name);
    setScript(script);

  }


  public void setScript(String script)
  {
    mScript = script;
  }


  public String getScript()
  {
    return mScript;
  }

  public void setAction(String action)
  {
    mAction = action;
  }

  public String getAction()
  {
    return mAction;
  }


  public void setRemoteFile(String remoteFile)
  {
    mRemoteFile = remoteFile;
  }

  public String getRemoteFile()
  {
    return mRemoteFile;
  }

  public void setRemotePage(int page)
  {
    mRemotePage = page;
  }

  public int getRemotePage()
  {
    return mRemotePage;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }

  /**
   * Appends the child and links it after the previous last child in both directions, then
   * refreshes the first and last child. Adding c after a and b sets b.mNext to c and c.mPrevious
   * to b.
   */
  public void addChild(OutlineItem child)
  {

    if (!mChildren.isEmpty()) {
      // link the new child after the current last child
      OutlineItem previousLastChild =  (OutlineItem) mChildren.lastElement();
      previousLastChild.mNext = child;
      child.mPrevious = previousLastChild;
    }

    // now add the new child
    mChildren.addElement(child);
    child.mParent = this;

    mFirstChild =  (OutlineItem) mChildren.firstElement();
    mLastChild = (OutlineItem) mChildren.lastElement();

  }

  public Vector getChildren()
  {
    return mChildren;
  }


  /**
   * Counts all descendants recursively. For a node with children a, b and c, where only b has
   * three children, the result is 3 + 0 + 3 + 0 = 6.
   */
  public int getDescendantCount()
  {

    int currentCount = mChildren.size();

    for (int i=0; i<mChildren.size(); i++) {
      currentCount = currentCount + ((OutlineItem) mChildren.elementAt(i)).getDescendantCount();
    }

    return currentCount;

  }

  public OutlineItem getNext()
  {
    return mNext;
  }

  public OutlineItem getPrevious()
  {
    return mPrevious;

  }

  public OutlineItem getFirstChild()
  {
    return mFirstChild;
  }

  public OutlineItem getLastChild()
  {
    return mLastChild;

  }

  public OutlineItem getParent()
  {
    return mParent;
  }

  protected void setKey(Integer key)
  {
    mKey = key;
  }

  protected Integer getKey()
  {
    return mKey;
  }


}
