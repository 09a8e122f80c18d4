/*
 * Holds chart-level display settings behind the GraphInfo interface: graph type and subtype,
 * dimension, 3D rotation, elevation, distance, height and depth, and flags for perspective,
 * clustering, scaling, walls, shadow, transposition, leader lines and bubbles, plus gap, overlap
 * and bubble size. Each setter only stores its argument and each getter returns it, with no check
 * or conversion. is3DOK has no setter, so it reports true for every instance.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.GraphInfo;

public class XLGraphInfo implements GraphInfo
{
  /**
   * Until a caller sets them, all numbers are zero and all flags are false, except mIs3DOK.
   */
  private int mType = 0;
  private int mSubType = 0;
  private boolean mIs3DOK = true;
  private int mDimension = 0;
  private float m3DRotate = 0.0F;
  private float m3DElevate = 0.0F;
  private float m3DDistance = 0.0F;
  private float m3DHeight = 0.0F;
  private float m3DDept = 0.0F;
  private boolean mHas3DPerspective = false;
  private boolean mHas3DCluster = false;
  private boolean mHas3DScaling = false;
  private boolean mHas2DWall = false;
  private boolean mHasShadown = false;
  private boolean mIsTransposed = false;
  private boolean mHasLeaderLines = false;
  private boolean mHasBubble = false;
  private boolean mHasNegBubble = false;
  private float mGap = 0.0F;
  private float mOverlap = 0.0F;
  /**
   * With no initializer, this takes the int default of zero, like the fields set explicitly.
   */
  private int mBubbleSize;
  private float mBubbleSizeRatio = 0.0F;

  public XLGraphInfo()
  {

  }

  public void setGraphType(int type)
  {
    mType = type;
  }

  public int getGraphType()
  {
    return mType;
  }

  public void setGraphSubType(int subType)
  {
    mSubType = subType;
  }

  public int getGraphSubType()
  {
    return mSubType;
  }

  /**
   * Nothing in the class changes mIs3DOK, so this returns true for every instance.
   */
  public boolean is3DOK()
  {
    return mIs3DOK;
  }

  public void setDimension(int dim)
  {
    mDimension = dim;
  }

  public int getDimension()
  {
    return mDimension;
  }

  public void set3DRotate(float angle)
  {
    m3DRotate = angle;
  }

  public float get3DRotate()
  {
    return m3DRotate;
  }

  public void set3DElevate(float elevate)
  {
    m3DElevate = elevate;
  }

  public float get3DElevate()
  {
    return m3DElevate;
  }

  public void set3DDistance(float distance)
  {
    m3DDistance = distance;
  }

  public float get3DDistance()
  {
    return m3DDistance;
  }

  public void set3DHeight(float height)
  {
    m3DHeight = height;
  }

  public float get3DHeight()
  {
    return m3DHeight;
  }

  public void set3DDept(float dept)
  {
    m3DDept = dept;
  }

  public float get3DDept()
  {
    return m3DDept;
  }

  public void setHas3DPerspective(boolean perspective)
  {
    mHas3DPerspective = perspective;
  }

  public boolean getHas3DPerspective()
  {
    return mHas3DPerspective;
  }

  public void setHas3DCluster(boolean cluster)
  {
    mHas3DCluster = cluster;
  }

  public boolean getHas3DCluster()
  {
    return mHas3DCluster;
  }

  public void setHas3DScaling(boolean scaling)
  {
    mHas3DScaling = scaling;
  }

  /**
   * Despite its name, this no-argument setHas3DScaling reads the 3D scaling flag. The boolean
   * overload writes it.
   */
  public boolean setHas3DScaling()
  {
    return mHas3DScaling;
  }


  public void setHas2DWalls(boolean has2DWall)
  {
    mHas2DWall = has2DWall;
  }

  public boolean getHas2DWalls()
  {
    return mHas2DWall;
  }

  public void setHasShadown(boolean hasShadow)
  {
    mHasShadown = hasShadow;
  }

  public boolean getHasShadown()
  {
    return mHasShadown;
  }

  public void setIsTransposed(boolean isTransposed)
  {
    mIsTransposed = isTransposed;
  }

  public boolean getIsTransposed()
  {
    return mIsTransposed;
  }

  public void setHasLeaderLines(boolean hasLeader)
  {
    mHasLeaderLines = hasLeader;
  }

  public boolean getHasLeaderLines()
  {
    return mHasLeaderLines;
  }

  public void setHasBubble(boolean hasBubble)
  {
    mHasBubble = hasBubble;
  }

  public boolean getHasBubble()
  {
    return mHasBubble;
  }

  public void setHasNegBubble(boolean hasNegBubble)
  {
    mHasNegBubble = hasNegBubble;
  }

  public boolean getHasNegBubble()
  {
    return mHasNegBubble;
  }

  public void setGap(float gap)
  {
    mGap = gap;
  }

  public float getGap()
  {
    return mGap;
  }

  public void setOverlap(float overlap)
  {
    mOverlap = overlap;
  }

  public float getOverlap()
  {
    return mOverlap;
  }

  /**
   * Stored apart from mBubbleSizeRatio. Setting one does not change the other.
   */
  public void setBubbleSize(int bsize)
  {
    mBubbleSize = bsize;
  }

  public int getBubbleSize()
  {
    return mBubbleSize;
  }

  /**
   * The ratio is kept as its own float and is not derived from mBubbleSize.
   */
  public void setBubleSizeRatio(float bsizeratio)
  {
    mBubbleSizeRatio = bsizeratio;
  }

  public float getBubleSizeRatio()
  {
    return mBubbleSizeRatio;
  }
}
