package oracle.xdo.template.fo.elements;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.font.Font;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.GlyphArea;
import oracle.xdo.template.fo.area.NoAvailableAreaException;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.xdofo.XDOFOTab;

/**
 * This is a base class of all XSL-FO elements. Any of concrete
 * element classes is derived from this class.
 *
 * @version $Header$
 *
 */
public class FOObject
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.fo.elements");

  /* constants */
  public static final byte BLOCKDIR = 1;
  public static final byte INLINEDIR = 0;

  public FOProperties mProperties;

  /** flag: can this element have text contents? */
  public boolean mCanHaveText;

  public FOObject mParent;

  /** rendering status of this FO object */
  public static final byte RDR_FINISHED     = 1;
  public static final byte RDR_NOTFINISHED  = 0;
  private byte mRenderingStatus;

  /* package variables that can be accessed by sub classes */
  protected byte      mStackDir;
  protected XDOVector mChildren;
  /**
   * Supports re-creation for this FO and its children.
   */
  protected ResumeInfo mResumeInfo;

  /** AreaObject that has been created */
  private AreaObject mCurArea;

  /** AreaTree */
  public AreaTree mATree;

  /** Number of layout attempts that did not fit. */
  protected byte mLayoutCount = 0;

  /**
   * Number of indents in this FO.
   */
  protected int mIndentShift;
  // package
  protected byte mPageBadStatusCount = 0;
  protected byte mPageLastStatus = 0;

  // Indicates this FO or one of its FO parents in the hierarchy
  // need backToFOHandle.
  private boolean[] mNearChunkEnd = null;

  /*===================================================================
   * CONSTRUCTOR METHODS
   *===================================================================*/
  /**
   * Default constructor without any parameters.
   * This just initialize some variables.
   */
  public FOObject()
  {
    mIndentShift = 0;

    setRenderingStatus(RDR_NOTFINISHED);
  }


  /**
   * Initialize this object with given arguments to prepare
   * for rendering.
   * This is called immediately after the construction.
   *
   * @param parent <code>FOObject</code> as parent
   * @param attrs contains attr=value pairs.
   */
  public void init(FOObject parent, SimpleProperties attrs)
  {
    mStackDir = BLOCKDIR;
    mCanHaveText = false;
    if(parent == null)
    {
      mProperties = new FOProperties(null, attrs);
    }
    else
    {
      // mATree is only inherited here; a root object keeps whatever tree was set on it before
      // init.
      mATree = parent.mATree;
      // expand attribute sets
      expandAttributeSet(attrs, false);
      // add from the parent.

      mProperties = new FOProperties(parent.mProperties, attrs);

      setParent(parent);
      // add this to children
      parent.addChild(this);
    }
    // Children are attached only after the parent link is made, so the parent's own mChildren must
    // already exist when a child calls addChild.
    mChildren = new XDOVector(3);
    mResumeInfo = new ResumeInfo();
  }


  /**
   * Convert "use-attribute-sets" attribute to individual properties.
   * Note: mATree should be filled before calling this method.
   *
   */
  protected void expandAttributeSet(SimpleProperties props, boolean b)
  {
    String    str;

    // Attribute sets are looked up in mATree, so this must run after mATree is copied from the
    // parent.
    if ((str = props.getProperty(AttrKey.FO_XDOFO_USE_ATTRIBUTE_SETS)) == null)
    {
      return;
    }

    java.util.StringTokenizer stok = new StringTokenizer(str, " ");
    Hashtable   item;

    // for each token, find the attribute set and
    // override with the attribute set.
    while (stok.hasMoreElements())
    {
      item = getAttributeSet(stok.nextToken());

      // add if not present
      props.addProperties(item);
    }
    // remove xdofo:use-attribute-sets attribute
    props.remove("xdofo:use-attribute-sets");
  }

  private Hashtable getAttributeSet(String item)
  {
    Hashtable aset = (Hashtable)mATree.mAttributeSet.get(item);
    if (aset == null)
    {
      throw new ReferenceNotFoundException("attribute-set '" + item + "' is not defined.");
    }
    else
    {
      String use = (String)aset.get(AttrKey.FO_XDOFO_USE_ATTRIBUTE_SETS);
      if (use != null)
      {
        Hashtable h = new Hashtable();
        java.util.StringTokenizer token = new StringTokenizer(use, " ");
        // get one tokens and add it to the
        // hashtable. The hashtable is a uniqe set.
        while (token.hasMoreElements())
        {
          expandAttributeSet(token.nextToken(), h, true);
        }
        // now, hashtable has all attribute sets
        // that are included in this attribute set.
        //
        // add it.
        for (Enumeration e = h.keys() ; e.hasMoreElements() ;)
        {
          Object key = e.nextElement();
          // Keys defined directly in the set win over those pulled in through nested
          // use-attribute-sets.
          if (aset.get(key) == null)
          {
            aset.put(key, h.get(key));
          }
        }
        // remove xdofo:use-attribute-sets
        aset.remove("xdofo:use-attribute-sets");
      }
    }
    return aset;
  }

  private void expandAttributeSet(String item, Hashtable h, boolean override)
  {
    Hashtable aset = (Hashtable)mATree.mAttributeSet.get(item);
    if (aset == null)
    {
      throw new ReferenceNotFoundException("attribute-set '" + item + "' is not defined.");
    }
    else
    {
      String use = (String)aset.get(AttrKey.FO_XDOFO_USE_ATTRIBUTE_SETS);
      if (use != null)
      {
        Hashtable h1 = new Hashtable();
        java.util.StringTokenizer token = new StringTokenizer(use, " ");
        // get one tokens and add it to the
        // hashtable. The hashtable is a uniqe set.
        while (token.hasMoreElements())
        {
          expandAttributeSet(token.nextToken(), h1, true);
        }
        // now, hashtable has all attribute sets
        // that are included in this attribute set.
        //
        // add it.
        for (Enumeration e = h1.keys() ; e.hasMoreElements() ;)
        {
          Object key = e.nextElement();
          if (aset.get(key) == null)
          {
            aset.put(key, h1.get(key));
          }
        }
        // remove xdofo:use-attribute-sets
        aset.remove("xdofo:use-attribute-sets");
      }
    }
    // add its attributes to hashtable h
    Object key;
    for (Enumeration e = aset.keys(); e.hasMoreElements();)
    {
      key = e.nextElement();
      // With override true, later attribute sets overwrite earlier keys in h; with false, the
      // first set to define a key keeps it.
      if (override || h.get(key) == null)
      {
        h.put(key, aset.get(key));
      }
    }
  }

  /*===================================================================
   * PUBLIC METHODS
   *===================================================================*/
  /**
   * This method should be called when the end tag of this element
   * is reached in the XSL document.
   */
  public void end()
  {
  }

  public void setRenderingStatus(byte status)
  {
    mRenderingStatus = status;
  }

  public byte getRenderingStatus()
  {
    return mRenderingStatus;
  }

  public boolean isFinishedRendering()
  {
    if (getRenderingStatus() == RDR_FINISHED)
    {
      return true;
    }

    return false;
  }

  /**
   * Add a <code>FOObject</code> to a list of its children
   * at the end of the list.
   *
   * @param child is a child to be added to the list.
   */
  public void addChild(FOObject child)
  {
    mChildren.addElement(child);
  }

  /**
   * returns this element's children
   * @return Vector contains this element's children
   */
  public XDOVector getChildren()
  {
    return mChildren;
  }

  /** 0: this object is laid out inline (into lines), 1: as blocks. */
  public byte getStackDir()
  {
    return mStackDir;
  }

  /**
   * Makes this object and its descendants inherit from the given properties (a retrieved
   * marker takes the properties of the place it is retrieved to).
   */
  public void reParentProperty(FOProperties newParent)
  {
    if(newParent == null) return;
    mProperties.reParent(newParent);
    if(mChildren != null)
      for(int i = 0; i < mChildren.size(); i++)
        ((FOObject)mChildren.elementAt(i)).reParentProperty(mProperties);
  }

  /**
   * True if this object or one of its ancestors has already been moved to a new page at least
   * count times without fitting (see FormattingEngine), so content too large for an empty page
   * is laid out anyway instead of being deferred again.
   */
  protected boolean parentsHasBreakBeforePage(int count)
  {
    for(FOObject o = this; o != null; o = o.mParent)
    {
      if(o.mPageBadStatusCount >= count)
        return true;
    }
    return false;
  }

  /**
   * Set parent.
   *
   */
  public void setParent(FOObject parent)
  {
    mParent = parent;
  }

  public FOObject getParent()
  {
    return mParent;
  }

  /**
   * This method unregisters id-value pairs in the IDManager.
   * Use this method not to have repetitive id-value pairs per page.
   * You do not have to do it when you move on to next page.
   */
  public void unregisterId(IDManager idmgr)
  {
    String id = mProperties.getProperty(AttrKey.FO_ID);
    if (id != null)
    {
      idmgr.unregisterId(id);
    }
    if (mChildren != null)
    {
      int size = mChildren.size();
      for (int i = 0 ; i < size ; i++)
      {
        ((FOObject)mChildren.elementAt(i)).unregisterId(idmgr);
      }
    }
  }

  /*===================================================================
   * PACKAGE METHODS
   *===================================================================*/
  /**
   * Compute indent of this element Tree
   * This takes into account of Parents' indents.
   * Because of this, this method should not be
   * called recursively.
   *
   * mIndentShift indicates number of indents in this_ FO
   *
   */
  protected int computeIndentShift()
  {
    FOObject parent = mParent;
    int shift = mIndentShift;

    // Indents add up from this object to the root, so calling this on each level would count a
    // parent's indent more than once.
    while (parent != null)
    {
      shift += parent.mIndentShift;
      parent = parent.mParent;
    }

    return shift;
  }

  /**
   * When you pass "what you give" arguments to doLayout,
   * if this FO has BodyArea children, it is safe to change
   * "what you get" to the given size. This is because you
   * need to compute size of the child objects. The condition is
   * you have gotten Status.OK. If you go OVERFLOW or TOO_LATE
   * you don't have to worry about computing the size.
   *
   */
  protected void updatePredefinedLength(AreaObject obj, AreaInfo ainfo)
  {
    // Clamping applies only on a retry; on the first attempt the predefined size is left as given.
    if (mLayoutCount != 0)
    {
      if (obj.mPredefinedHeight > ainfo.mRectangle.height)
      {
        obj.mPredefinedHeight = ainfo.mRectangle.height;
      }
      if (obj.mPredefinedWidth > ainfo.mRectangle.width)
      {
        obj.mPredefinedWidth = ainfo.mRectangle.width;
      }
      // Negative width or height is only fatal after three failed attempts, which gives the parent
      // room to retry on a fresh area first.
      if ((ainfo.mRectangle.width < 0 || ainfo.mRectangle.height <0)
          && mLayoutCount >= 3)
      {
        throw new NoAvailableAreaException("object = '"+obj.toString()+"', aInfo: (x, y, w, h) = "
                                           + "(" + ainfo.mRectangle.x + ", " + ainfo.mRectangle.y + ", "
                                           + ainfo.mRectangle.width + ", " + ainfo.mRectangle.height +")");
      }
    }
  }


  protected boolean chunkEndCheck(Status status,
                                  FOLayoutable child,
                                  AreaObject area)
  {
    // The flag is shared by reference through setNearChunkEnd, so any object holding the same
    // array sees the same value.
    if(getNearChunkEnd())
    {
      mATree.setBackToFOHandle(true);
    }
    // Status 12 makes this area resumable and attaches the returned areas as its children; the
    // chunk-end child is dropped so it is not laid out again.
    if(status.mStatus == 12)
    {
      // remove a chunk end from list.
      if(child instanceof FOChunkEnd)
      {
        mChildren.removeElement(child);
      }

      // add children of this-1
      area.setResumeFlag();
      mResumeInfo.setCurrentArea(area);
      area.addChild(mATree.mIdMgr, status.mAreaList);
      return true;
    }
    return false;
  }

  protected void performTabShift2(XDOFOTab xtab, Vector rows, AreaInfo ainfo)
  {
    if(xtab != null && rows.size()>0)
    {
      int shiftValue = 0;
      XDOFOTab temp = xtab;
      FOObject pre = temp.getPreviousSibling();
      if(pre != null && pre instanceof XDOFOTab)
      {
        XDOFOTab tempPre = (XDOFOTab)pre;
        if(tempPre.getCreatedNewLine())
        {
          temp = tempPre;
          // When the previous tab already broke the line, its width is subtracted so the shift is
          // measured from that tab instead.
          shiftValue -= temp.getTabArea().mCombinedRect.getAreaWidth();
        }
      }
      int tabType = temp.getTabType();
      Vector tempRow = (Vector)rows.firstElement();
      if(tabType==1  ||
         tabType==2 ||
         tabType==3)
      {
        if(!tempRow.isEmpty())
        {
          int width = 0;
          // set shifted value now based on tab mode.
          // tab type 3 aligns on the decimal separator
          if(tabType==3)
          {
            // set '.' as default decimal separator
            String sepStr = mATree.getNumberFormatSeparator();
            char sep = '.';

            // A non-empty separator string supplies its first character; otherwise the default '.'
            // is kept.
            if(sepStr != null && sepStr.length()>0)
            {
              sep = sepStr.charAt(0);
            }
            // get the shift value for the decimal
            // decimal point of the first row.
            width = calcDecimalWidth((AreaObject)((Vector)rows.elementAt(0)).firstElement(),sep);

          }
          // If the decimal width could not be found (-1), alignment falls back to the summed width
          // of each row's first area.
          if(tabType != 3 || width <0)
          {
            int resultW=0;
            for(int i=0; i<rows.size(); i++)
            {
              resultW+=((AreaObject)((Vector)rows.elementAt(i)).firstElement()).mCombinedRect.getAreaWidth();
            }
            width = resultW;
          }
          shiftValue += temp.autoSetWidthBasedOnTabType(width, ainfo.mRectangle.x+ainfo.mRectangle.width);
          for(int j=0; j<rows.size(); j++)
          {
            Vector row  = (Vector) rows.elementAt(j);
            for(int i=0; i<row.size(); i++)
            {
              ((AreaObject)row.elementAt(i)).mCombinedRect.changeX(shiftValue);
            }
          }
        }
      }
    }
    // The rows list is always emptied, even when no shift was applied, so the caller starts a new
    // set of rows.
    rows.removeAllElements();
  }


  private int calcDecimalWidth(AreaObject infoBlock, char dsep)
  {
    if(infoBlock instanceof GlyphArea)
    {
      GlyphArea glyphArea = (GlyphArea)infoBlock;
      String text = glyphArea.getData();
      Font font = glyphArea.getFont(mATree.mGenerator);
      if(text != null && text.length()>0 && font != null)
      {
        // Without the separator, the width runs up to the end of the first run of digits, for
        // example 36 characters "12" in "12kg"; text with no digit returns -1 so the search moves
        // on to sibling areas.
        int index = text.indexOf(dsep);
        boolean digit=false;
        if(index<0)
        {
          int j;
          for(j=0; j<text.length(); j++)
          {
            char tmp = text.charAt(j);
            if(tmp>='0' && tmp<='9')
            {
              digit=true;
            }
            else
            {
              if(digit)break;
            }
          }
          if(digit)
          {
            if(j>0)
            {
              // Font metrics are scaled by 1000 to match the integer units of the area rectangles.
              return (int)(font.getMetrics(text.substring(0, j)).mWidth*1000);
            }
            else return 0;
          }
          else return -1;
        }
        else
        {
          return (int)(font.getMetrics(text.substring(0, index)).mWidth*1000);
        }
      }
      else
      {
        return 0;
      }
    }
    if(infoBlock != null)
    {
      AreaObject ao;
      int result;
      for(int i=0; i<infoBlock.mChildren.size(); i++)
      {
        ao = (AreaObject)infoBlock.mChildren.elementAt(i);
        result = calcDecimalWidth(ao, dsep);
        // Depth-first search: the first descendant glyph that yields a width of zero or more
        // decides the result.
        if(result>=0)
        {
          return result;
        }
      }
    }
    return -1;
  }

  /**
   * Common routine to perform a tab shift.
   */
  protected void performTabShift(XDOFOTab xtab, Status status, AreaInfo ainfo)
  {
    if(xtab != null)
    {
      int shiftValue = 0;
      XDOFOTab temp = xtab;
      FOObject pre = temp.getPreviousSibling();
      if(pre != null && pre instanceof XDOFOTab)
      {
        XDOFOTab tempPre = (XDOFOTab)pre;
        if(tempPre.getCreatedNewLine())
        {
          temp = tempPre;
          shiftValue -= temp.getTabArea().mCombinedRect.getAreaWidth();
        }
      }
      int tabType = temp.getTabType();
      if(tabType==1  ||
         tabType==2 ||
         tabType==3)
      {
        if(!status.mAreaList.isEmpty())
        {
          // set the shift value based on tab mode.
          shiftValue +=
            temp.autoSetWidthBasedOnTabType(((AreaObject)status.mAreaList.firstElement()).
                                            mCombinedRect.getAreaWidth(),
                                            ainfo.mRectangle.x+ainfo.mRectangle.width);

          int g = status.mAreaList.size();
          for(int i=0; i<g; i++)
          {
            ((AreaObject)status.mAreaList.elementAt(i)).mCombinedRect.changeX(shiftValue);
          }
        }
      }
    }
  }

  /**
   * set a new AreaObject that has been created
   * in this FO
   *
   */
  protected void setCurArea(AreaObject area)
  {
    mCurArea = area;
  }

  protected AreaObject getCurArea()
  {
    return mCurArea;
  }

  public Object getParent(Class clz)
  {
    FOObject parent = mParent;

    while (parent != null)
    {
      if (clz.isInstance(parent))
      {
        return parent;
      }
      else
      {
        parent = parent.mParent;
      }
    }

    return null;
  }

  public final void setNearChunkEnd(boolean[] flag)
  {
    mNearChunkEnd = flag;
  }

  public final boolean getNearChunkEnd()
  {
    if(mNearChunkEnd != null)
    {
      return mNearChunkEnd[0];
    }
    else
      return false;
  }

}
