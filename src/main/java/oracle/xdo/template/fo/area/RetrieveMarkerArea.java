/*
 * Stands in for a retrieve-marker in the layout. The constructor sizes it as a placeholder and
 * adds it to the tree's deferred-process list, and setMarkerInfo records which marker to fetch.
 * updateValues, the Deferrable hook, retrieves that marker, lays out its children inside this area
 * and resizes the area around them; doOutput then writes those children in paged output, while
 * flow output writes nothing. setMarkerInfo must be called before updateValues, because the lookup
 * uses its class name, position and boundary.
 */
package oracle.xdo.template.fo.area;

import java.util.Hashtable;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.area.xdofo.Deferrable;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOLayoutable;
import oracle.xdo.template.fo.elements.FOMarker;
import oracle.xdo.template.fo.elements.FOObject;

public class RetrieveMarkerArea extends InlineArea
  implements Deferrable
{
  private AreaTree mATree;

  private String mClassName;
  private int mPosition;
  private int mBoundary;
  private FOProperties mProperties;

  public RetrieveMarkerArea()
  {
  }

  public RetrieveMarkerArea(AreaTree aTree, AreaInfo aInfo, 
                            FOProperties prop)
  {
    super(aTree, aInfo, prop);
    mProperties = prop;
    mATree = aTree;

    // placeholder size until the marker content is laid out
    if (mPredefinedHeight > 0)
      mCombinedRect.setAreaHeight(mPredefinedHeight);
    else
      mCombinedRect.setAreaHeight(2000);
    if (mPredefinedWidth > 0)
      mCombinedRect.setAreaWidth(mPredefinedWidth);
    else
      mCombinedRect.setAreaWidth(2000);

    // The full size offered by the parent is saved here, so updateValues can restore it before
    // laying out the marker content.
    mAvailableInfo.setInfo(0, 0, aInfo.mRectangle.width,
                           aInfo.mRectangle.height, mDir);
    mAvailableInfo.setPredefinedInfo(mPredefinedWidth, mPredefinedHeight);

    aTree.addDeferredProcessArea(this);
  }

  public void setMarkerInfo(String className, int position, int boundary)
  {
    mClassName = className;
    mPosition = position;
    mBoundary = boundary;
  }

  public void doFlowOutput(FlowLayoutGenerator gen)
  {
  }

  public void doOutput(Generator gen)
  {
    calculateAbsolutePosition();
    beginArea(gen);
    int limit = mChildren.size();
    AreaObject aObj;
    for (int i = 0; i < limit; i ++)
    {
      aObj = (AreaObject) mChildren.elementAt(i);
      aObj.doOutput(gen);
    }
    endArea(gen);
  }

  public AreaRectangle getAreaRectangle()
  {
    return mCombinedRect.getAreaRect();
  }

  public String getVariableName()
  {
    return "";
  }

  public AreaObject getParent()
  {
    return mParent;
  }

  /**
   * Returns curHeight when it equals a positive predefined height. Otherwise it walks up the
   * ancestors and returns the first content height greater than curHeight; if none is greater, it
   * returns the last ancestor's height, or curHeight when there is no parent. Example: curHeight
   * 50, parent 40 and grandparent 300 give 300.
   */
  private int getParentsContentHeight(int curHeight)
  {
    AreaObject parent = mParent;
    int height = curHeight;
    if (height == mPredefinedHeight && mPredefinedHeight > 0)
      return height;
    while (parent != null)
    {
      height = parent.mCombinedRect.getContentHeight();
      if (height > curHeight)
        return height;
      parent = parent .mParent;
    }
    return height;
  }
  /**
   * Same search as getParentsContentHeight, using content widths.
   */
  private int getParentsContentWidth(int curWidth)
  {
    AreaObject parent = mParent;
    int width = curWidth;
    if (width == mPredefinedWidth && mPredefinedWidth > 0)
      return width;
    while (parent != null)
    {
      width = parent.mCombinedRect.getContentWidth();
      if (width > curWidth)
        return width;
      parent = parent .mParent;
    }
    return width;
  }

  public void updateValues(Hashtable pageTotal,
                           Hashtable carryForward,
                           Generator gen,
                           Bidi bidi)
  {
    FOMarker fom = mATree.getMarkers().retrieveMarker(mClassName,
                                                      mPosition,
                                                      mBoundary);
    // Without a marker, or with a marker that has no children, the area keeps its placeholder size
    // and stays empty.
    if (fom == null || fom.getChildren() == null)
      return;

    // restore the available size before laying out the marker content
    mCombinedRect.setAreaHeight(mAvailableInfo.mRectangle.height);
    mCombinedRect.setAreaWidth(mAvailableInfo.mRectangle.width);
    AreaInfo currentInfo;
    CombinedRectangle refRct;
    XDOVector children = fom.getChildren();
    int limit = children.size();
    FOObject foChild;
    FOLayoutable fobj;
    Status prevStatus;

    for (int i = 0; i < limit; i++)
    {
      foChild =  (FOObject) children.elementAt(i);
      // Each marker child inherits from this retrieve-marker's properties before it is laid out.
      foChild.reParentProperty(mProperties);
      fobj = (FOLayoutable)foChild;
      currentInfo = getAvailableAreaInfo(fobj.getStackDir());
      // Each child is laid out against its own copy of the current rectangle, pushed as the
      // reference area and popped straight afterwards, so the push and pop stay paired.
      refRct = new CombinedRectangle(mCombinedRect);
      mATree.pushReferenceArea(refRct);
      prevStatus = fobj.doLayout(mATree, currentInfo);
      mATree.popReferenceArea();
      // A child that did not fit is only logged at level 5; any areas it did produce are still
      // added below.
      if (prevStatus.getStatus() != Status.OK)
      {
        Logger.log("Unable to fit '"+fobj.toString()+" in "+
          currentInfo.mRectangle.toString(), 5);
      }
      if (prevStatus.mAreaList != null && prevStatus.mAreaList.size() > 0)
      {
        addChild(mATree.mIdMgr, prevStatus.mAreaList);
      }
    }
    // Resizes the area around the children just added.
    updateRectangle(mDir.getInlineDir());
  }

  public Object duplicate()
  {
    RetrieveMarkerArea ba = new RetrieveMarkerArea();
    copySlots(ba);
    // RetrieveMarkerArea specific
    ba.mATree = mATree;
    ba.mClassName = mClassName;
    ba.mPosition = mPosition;
    ba.mBoundary = mBoundary;
    return ba;
  }
  
  protected Generator.LayoutArea getAreaType() { return Generator.LayoutArea.RETRIEVE_MARKER; }

}
