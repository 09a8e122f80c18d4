/*
 * Models each distinct element path of an XML document as a tree node that gathers value
 * statistics during a first pass and is then indexed into ID-sorted leaf and branch child arrays.
 * startElement, endElement and commitChages write each node's ElementValue to a RandomAccessFile,
 * each entry preceded by a short ID. Parents record where each branch child's first entry lands,
 * and children record their parent's position. flattenGetData later follows those links with the
 * FLAT_MOVE_* steps to fill one row of column values at a time, reloading entries through a
 * per-node cache. buildIndexAndLeafChildren must run before any value is set or written, because
 * whether a node gets its own ElementValue depends on the leaf array.
 */
package oracle.apps.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.util.HashTable;
import oracle.apps.xdo.common.util.LimitedCache;
import oracle.apps.xdo.common.util.XDOVector;

public class ElementModel implements Comparable
{

  /**
   * Step codes for flattenGetData; FLAT_MOVE_IDLE has no case in its switch, so that step does
   * nothing and returns true.
   */
  public static final int		FLAT_MOVE_INIT = 0;
  public static final int FLAT_MOVE_NEXT = 1;
  public static final int FLAT_MOVE_FIRST = 2;
  public static final int FLAT_MOVE_IDLE = 3;

  /**
   * Byte size of the short ID written before each entry; stored positions point just past the ID,
   * so readers subtract this to seek back onto it.
   */
  protected static final long DATA_SIZE = 2;

  private String mQualifiedName;
  private String mNsUri;
  private String mQName;
  private String mLocalName;
  private String mXPath;
  private HashTable mChildren = new HashTable();
  private int mUsageCount = 0;
  private ElementModel mParent;
  private int mParentCount = 0;
  /**
   * -1 means no value was ever set, while 0 means only empty values were seen; hasValue and
   * hasValue1 rely on this difference.
   */
  private int mMaxValLng = -1;
  /**
   * Kept only while the usage count is at most 1; incUsageCount clears it from its second call on.
   */
  private String mSoleValue = null;

  protected int mUniqueID;

  /**
   * Both arrays are sorted by unique ID so that binarySearch maps a model to its slot index inside
   * ElementValue.
   */
  private ElementModel[] mLeafChildren;
  private ElementModel[] mBranchChildren;

  /**
   * Created lazily; ElementValue.NULL marks a node without a leaf array, whose value is stored in
   * its parent's entry instead.
   */
  private ElementValue mElementValue = null;
  /**
   * Snapshot taken once by setElementValue1 and restored at FLAT_MOVE_INIT.
   */
  private ElementValue mElementValueInit = null;
  /**
   * Set by buildColumns to the node's position in the column vector; stays -1 for nodes that are
   * not columns.
   */
  private int mColumnIdx = -1;
  private LimitedCache mElementValueCache;

  public ElementModel(String aNsUri
                      , String aLocalName
                      , String aQName
                      , ElementModel aParent
                      , int uniqueID)
  {
    mUniqueID = uniqueID;
    mParent = aParent;
    mQualifiedName = Utils.getQualifiedName( aNsUri, aLocalName);
    // An empty namespace URI is stored as null, so that both forms compare the same.
    if( aNsUri==null || aNsUri.length()<=0) mNsUri = null;
    else                                    mNsUri = aNsUri;
    mLocalName = aLocalName;
    mQName = aQName;
    // Children of the root get "/"+qname, so the root's own name never appears in descendant
    // paths.
    mXPath = getXPath( mParent, mQName);
    // Depth counts from 0 at the root; getParent(int) and getRelativePath compare these depths.
    if( mParent!=null) mParentCount = mParent.mParentCount+1;
  }

  public int getID()
  {
    return mUniqueID;
  }

  public boolean isRoot()
  { return mParent==null; }

  public void addChild(ElementModel aModel)
  {
    // Only the first model per qname is kept, so a duplicate is ignored rather than replacing it.
    if( mChildren.get( aModel.mQName)==null)
      mChildren.put( aModel.mQName, aModel);
  }

  public int countParent()
  { return mParentCount; }

  public void setValueInModel( StringBuffer aValue)
  {
    if( aValue.length()>mMaxValLng) mMaxValLng = aValue.length();
    if( mUsageCount<=1) mSoleValue = aValue.toString();
  }

  public int getMaxValueLng()
  {
    if( mMaxValLng> 0) return mMaxValLng;
    else return 0;
  }

  public String getSoleValue()
  { return mSoleValue; }

  public boolean hasValue()
  { return mMaxValLng >= 0; }

  public boolean hasValue1()
  { return mMaxValLng > 0; }

  /**
   * Returns an absolute path when aModel is the root, "." for itself, "./rest" for descendants, or
   * "../" steps from the deepest common ancestor when aAllowParent and aSteps are given; otherwise
   * null. aSteps[0] receives the number of "../" steps and aSteps[1] the slashes in the remaining
   * path, and both stay -1 when those are not computed.
   */
  public String getRelativePath( ElementModel aModel, boolean aAllowParent, int[] aSteps)
  {
    String aPath = null;

    if( aModel.isRoot()) {
      aPath = getXPath();
    }
    else {
      if( aSteps!=null) aSteps[1] = aSteps[0] = -1;
      if( this==aModel) aPath = ".";
      else {
        String aModelPath = aModel.getXPath();
        // Prefix test on whole path steps, so "/a/bc" does not count as below "/a/b".
        if( mXPath.equals( aModelPath) || mXPath.startsWith( aModelPath+"/")) {
          // For example, this at "/a/b/c" and aModel at "/a" give "./b/c".
          aPath = "."+mXPath.substring( aModelPath.length());
        }
        else {
          if( aAllowParent && aSteps!=null) {
            int aCountParent = aModel.countParent();
            int aCountMyParent = countParent();
            // Both chains are first brought to the shallower depth, then climbed together until
            // they meet.
            int aIdx = aCountParent>aCountMyParent? aCountMyParent: aCountParent;
            ElementModel aCompModel = aModel.getParent( aIdx);
            ElementModel aCompMyModel = getParent( aIdx);
            while( aCompModel!=null && aCompMyModel!=null
                   && aCompModel!=aCompMyModel) {
              aCompModel = aCompModel.getParent();
              aCompMyModel = aCompMyModel.getParent();
              --aIdx;
            }
            if( aCompModel==aCompMyModel && aCompModel!=null) {
              String aPar = "";
              // Example: aModel "/x/y" (depth 2) and this "/x/z/w" (depth 3) meet at "/x" with
              // aIdx 1, giving one "../" and the sub-path "z/w", so the result is "../z/w" with
              // aSteps {1,1}.
              int aParLng = aCountParent-aIdx;
              if( aSteps!=null) aSteps[0] = aParLng;
              for( int i=0; i<aParLng; ++i) aPar += "../";
              String aCompModelXPath = aCompModel.getXPath();
              String aSubPath = mXPath.substring( aCompModelXPath.length()+1);
              if( aSteps!=null) aSteps[1] = countChar( aSubPath, '/');
              aPath = aPar+aSubPath;
            }
          }
        }
      }
    }
    return aPath;
  }

  private static int countChar( String aPath, char aChar)
  {
    int aCount = 0;
    if( aPath!=null) {
      int aIdx = 0;
      while( (aIdx = aPath.indexOf( aChar, aIdx))>=0) {
        ++aCount;
        ++aIdx;
      }
    }
    return aCount;
  }

  public ElementModel getChild( String aQName)
  { return (ElementModel)mChildren.get( aQName); }

  public ElementModel[] getChildren()
  {
    ElementModel aChildren[] = new ElementModel[mChildren.size()];
    int aIdx = 0;
    Enumeration aEnum = mChildren.values();
    while( aEnum.hasMoreElements())
      aChildren[aIdx++] = (ElementModel)aEnum.nextElement();
    return aChildren;
  }

  /**
   * Adds the direct child named aQName, if present; when aDeep is set, it repeats the search in
   * every child, so matches from all depths are collected.
   */
  public void search( String aQName
                      , boolean aDeep
                      , XDOVector aColm)
  {
    ElementModel aChild = (ElementModel)mChildren.get(aQName);
    if( aChild!=null)
      aColm.addElement( aChild);
    if( aDeep) {
      Enumeration aEnum = mChildren.values();
      while( aEnum.hasMoreElements())
        ((ElementModel)aEnum.nextElement()).search( aQName, aDeep, aColm);
    }
  }

  /**
   * Fills aModelIdx by unique ID, so it must be longer than the largest ID. Childless children
   * with a non-empty value become leaves, and children that have children become branches. Nodes
   * with no children keep both arrays null, so their ElementValue becomes NULL.
   */
  public void buildIndexAndLeafChildren( ElementModel[] aModelIdx)
  {
    aModelIdx[ getID()] = this;
    if( mChildren.size()>0) {
      Enumeration aEnum = mChildren.values();
      ArrayList aLeafChildren = new ArrayList( mChildren.size());
      ArrayList aBranchChildren = new ArrayList( mChildren.size());
      // Including itself lets a node store its own text in one of its own leaf slots.
      if( hasValue1()) aLeafChildren.add( this);  // Parent has value only then needs to be added
      while( aEnum.hasMoreElements()) {
        ElementModel aModel = (ElementModel)aEnum.nextElement();
        aModel.buildIndexAndLeafChildren( aModelIdx);
        if( aModel.hasValue1()
            && aModel.mChildren.size()<=0) {
          aLeafChildren.add( aModel);
        }
        else if( aModel.mChildren.size()>0) aBranchChildren.add( aModel);
      }
      if( aBranchChildren.size()>=0) {
        mBranchChildren = (ElementModel[]) aBranchChildren.toArray( new ElementModel[aBranchChildren.size()]);
        Arrays.sort( mBranchChildren, new ElementModelIDComparator());
      }
      if( aLeafChildren.size()>0
          || mChildren.size()>0) {
        mLeafChildren = (ElementModel[]) aLeafChildren.toArray( new ElementModel[aLeafChildren.size()]);
        Arrays.sort( mLeafChildren, new ElementModelIDComparator());
      }
    }
  }

  public ElementModel[] getLeafChildren()
  { return mLeafChildren; }

  public ElementModel[] getBranchChildren()
  { return mBranchChildren; }

  /**
   * Returns a negative number when the model is not in the array; the arrays must already be
   * built.
   */
  public int searchLeafChildIndex( ElementModel aElemModel)
  { return Arrays.binarySearch( mLeafChildren, aElemModel, new ElementModelIDComparator()); }

  public int searchBranchChildIndex( ElementModel aElemModel)
  { return Arrays.binarySearch( mBranchChildren, aElemModel, new ElementModelIDComparator()); }

  /**
   * Without aDeep, only children with a non-empty value or no children are collected, but
   * recursion always descends into every child.
   */
  public void getAllChildren( XDOVector aColm
                              , boolean aDeep)
  {
    Enumeration aEnum = mChildren.values();
    while( aEnum.hasMoreElements()) {
      ElementModel aChildModel = (ElementModel)aEnum.nextElement();
      if( aDeep                          // Deep search of element models
          || aChildModel.hasValue1()     // Parent has value only then needs to be added
          || aChildModel.mChildren.size()<=0) // or has no child
        aColm.addElement( aChildModel);
      aChildModel.getAllChildren( aColm, aDeep);
    }
  }

  /**
   * Walks children in ID order, depth first, and gives each selected child a column index equal to
   * its position in aValueColm.
   */
  public void buildColumns( XDOVector aValueColm)
  {
    Enumeration aEnum = mChildren.values();
    ElementModel aChildren[] = new ElementModel[mChildren.size()];
    int aIdx = 0;
    while( aEnum.hasMoreElements()) aChildren[aIdx++] = (ElementModel)aEnum.nextElement();
    Arrays.sort( aChildren, new ElementModelIDComparator());
    for( aIdx=0; aIdx<aChildren.length; ++aIdx) {
      ElementModel aChild = aChildren[aIdx];
      if( aChild.hasValue1()        // Parent has value only then needs to be added
          || aChild.mChildren.size()<=0) {
        aValueColm.addElement( aChild);  // or has no child
        aChild.mColumnIdx = aValueColm.size()-1;
      }
      aChild.buildColumns( aValueColm);
    }
  }

  public ElementModel getParent()
  { return mParent; }

  /**
   * Climbs until depth is at most aIdx; for a node at depth 3, getParent(1) returns its
   * grandparent, and an index of 3 or more returns the node itself.
   */
  public ElementModel getParent( int aIdx)
  {
    ElementModel aModel = this;
    while( aModel!=null && aModel.mParentCount>aIdx)
      aModel = aModel.getParent();
    return aModel;
  }

  public String getLocalName()
  { return mLocalName; }

  public String getQualifiedName()
  { return mQualifiedName; }

  public String getNamespaceURI()
  { return mNsUri; }

  /**
   * Returns the count before incrementing.
   */
  public int incUsageCount()
  {
    if( mUsageCount>0) mSoleValue = null;
    return mUsageCount++;
  }

  public int getUsageCount()
  { return mUsageCount; }

  public String getXPath()
  { return mXPath; }

  public static String getXPath( ElementModel aParent, String aQName)
  {
    String aXPath = null;
    if( aParent==null || aParent.isRoot())
      aXPath = "/"+aQName;
    else aXPath = aParent.getXPath()+"/"+aQName;
    return aXPath;
  }

  /**
   * This method compares the XPath value.
   */
  public int compareTo(Object o)
  {
    // Any object that is not an ElementModel yields -1.
    int aDiff = -1;
    try {
      aDiff = mXPath.compareTo( ((ElementModel)o).mXPath);
    }
    catch( ClassCastException e) {}
    return aDiff;
  }

  public String getQName()
  { return mQName; }

  private void initElementValue()
  {
    // The choice is made once; called before buildIndexAndLeafChildren, it fixes the node to
    // ElementValue.NULL.
    if( mElementValue==null) {
      if( mLeafChildren!=null)
        mElementValue = new ElementValue( this);
      else
        mElementValue = ElementValue.NULL;
    }
  }

  /**
   * A node with its own ElementValue stores the text in its own leaf slot; if it has no slot,
   * empty text is ignored and non-empty text throws. Nodes with NULL delegate to their parent's
   * slot.
   */
  public void setElementValue( String aVal)
    throws IOException
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL) {
      int aValIdx = searchLeafChildIndex( this);
      if( aValIdx<0) {
        if( aVal.length()>0)
          throw new IOException( "No leaf entry for '"+mXPath+"' value '"+aVal+"'");
      }
      else {
        mElementValue.setValue( aValIdx, aVal);
      }
    }
    else {
      // VALUE is In Parent
      mParent.setChildElementValue( this, aVal);
    }
  }

  private void setChildElementValue( ElementModel aModel, String aVal)
    throws IOException
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL) {
      int aValIdx = searchLeafChildIndex( aModel);
      if( aValIdx<0) {
        if( aVal.length()>0)
          throw new IOException( "No leaf entry for '"+aModel.mXPath+"' value '"+aVal+"'");
      }
      else {
        mElementValue.setValue( aValIdx, aVal);
      }
    }
  }

  public void loadElementValueWithCache( RandomAccessFile aIn, long aPos)
    throws IOException
  {
    // The cache is keyed by file position, and its size is the usage count capped at 1000.
    Long aCacheId = new Long( aPos);
    if( mElementValueCache==null) {
      int aCacheSize = getUsageCount();
      if( aCacheSize>1000) aCacheSize = 1000;
      mElementValueCache = new LimitedCache( aCacheSize);
    }
    ElementValue aCacheVal = (ElementValue)mElementValueCache.get( aCacheId);
    if( aCacheVal==null) {
      aIn.seek( aPos);
      short aID = aIn.readShort();
      // The short ID read at aPos must match this model, which catches a position that points into
      // another node's entry.
      if( aID!=mUniqueID)
        {
          String aMessage = "ModelID=" + aID + " is not matching " + mUniqueID + " at pos=" + aPos;
          Logger.log(this, aMessage, 5);
          throw new IOException(aMessage);
        }
      loadFromFile( aIn);
      mElementValueCache.add( aCacheId, mElementValue.makeCopy());
    }
    else
      mElementValue.copyFrom( aCacheVal);
  }

  public void loadFromFile( RandomAccessFile aIn)
    throws IOException
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL)
      mElementValue.loadFromFile( aIn);
  }

  public ElementValue getElementValueObject()
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL)
      return mElementValue;
    else
      return null;
  }

  /**
   * Returns -2 for the root and for nodes without their own ElementValue, and throws for a
   * non-root node whose entry has not been written yet.
   */
  public long getElementValuePos()
    throws IOException
  {
    long aPos = -2L;
    initElementValue();
    if( mElementValue!=ElementValue.NULL) {
      aPos = mElementValue.getPosition();
      if( aPos==-1L
          && mParent!=null)
        throw new IOException( "Undefined ElementValue position for "+mXPath);
      if( mParent==null)
        aPos = -2L;
    }
    return aPos;
  }

  public void setHasData()
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL)
      mElementValue.setHasData();
  }

  public void reset()
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL)
      mElementValue.reset();
  }

  protected int getColumnIdx()
  { return mColumnIdx; }

  /**
   * True only when the value holds data that has not yet reached the file.
   */
  private boolean isUnwritten()
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL
        && mElementValue.hasData())
      return mElementValue.isUnwritten();
    else
      return false;
  }

  /**
   * Returns aPos unchanged when there is no data. For a first write, it puts the ID at aPos and
   * gives the parent the position just after the ID as this child's first position. The parent's
   * value is initialized by getElementValuePos before updateChildPos uses it.
   */
  private long writeToFile( RandomAccessFile aOut
                            , long aPos
                            , boolean aUpdateParent)
    throws IOException
  {
    initElementValue();
    if( mElementValue!=ElementValue.NULL) {
      if( !mElementValue.hasData())
        return aPos;

      long aParentPos = mParent==null? -2L : mParent.getElementValuePos();
      if( mElementValue.isUnwritten()) {
        // Write ID
        aOut.seek( aPos);
        aOut.writeShort( mUniqueID);
        aPos = aOut.getFilePointer();
        // Tell child the parent distance
        mElementValue.setParentPos( aParentPos);
        // Tell parent the distance of me
        if( mParent!=null) {
          mParent.updateChildPos( this, aPos);
        }
      }
      aPos = mElementValue.writeToFile( aOut, aPos, aUpdateParent);
    }

    return aPos;
  }

  private void updateChildPos( ElementModel aChildModel, long aPos)
  {
    // The root never records child positions, so getChildFirstPos returns -1 for the root's
    // children.
    if( mParent!=null
        && mElementValue!=ElementValue.NULL) {
      int aChildIdx = searchBranchChildIndex( aChildModel);
      mElementValue.setChildFirstPos( aChildIdx, aPos);
    }
  }

  private long getChildFirstPos( ElementModel aChildModel)
  {
    if( mParent!=null
        && mElementValue!=ElementValue.NULL) {
      int aChildIdx = searchBranchChildIndex( aChildModel);
      long aPos = mElementValue.getChildFirstPos( aChildIdx);
      return aPos;
    }
    else
      return -1L;
  }

  /**
   * Writes the pending parent entry and this entry, then marks this
   * element as having data.
   */
  public void startElement( RandomAccessFile aOut)
    throws IOException
  {
    // The parent is written first so that its position exists when this entry asks for it in
    // writeToFile.
    if( mParent!=null)
      mParent.writeToFile( aOut, aOut.length(), false);
    writeToFile( aOut, aOut.length(), true);
    setHasData();
    // Reset all child elements to be not written
    Enumeration aEnum = mChildren.values();
    while( aEnum.hasMoreElements()) {
      ElementModel aModel = (ElementModel)aEnum.nextElement();
      aModel.reset();
    }
  }

  public void endElement( RandomAccessFile aOut)
    throws IOException
  {
    if( isUnwritten()) {
      writeToFile( aOut, aOut.length(), false);
    }
    // Write all child data not written
    Enumeration aEnum = mChildren.values();
    while( aEnum.hasMoreElements()) {
      ElementModel aModel = (ElementModel)aEnum.nextElement();
      aModel.writeToFile( aOut, -1L, true);
    }
  }

  public void commitChages( RandomAccessFile aOut)
    throws IOException
  {
    // Children are committed before their parent, depth first.
    Enumeration aEnum = mChildren.values();
    while( aEnum.hasMoreElements()) {
      ElementModel aModel = (ElementModel)aEnum.nextElement();
      aModel.commitChages( aOut);
    }
    writeToFile( aOut, -1L, true);
  }

  protected void setElementValue1( ElementValue aVal)
  {
    // Only the first call takes effect, and later values are ignored.
    if( mElementValueInit==null)
      mElementValueInit = aVal.makeCopy();
  }

  /**
   * Returns whether this node could supply a row at the given step. For FLAT_MOVE_NEXT, branch
   * children act like an odometer whose first child turns fastest. With A holding a1,a2 and B
   * holding b1,b2, the first call moves A to a2; the next call fails on A, moves B to b2 and
   * resets A to a1; when all children fail, this node follows its own next entry.
   */
  protected boolean flattenGetData( DataModel aDataModel
                                    , String[] aValues
                                    , int aStep
                                    , RandomAccessFile aIn)
    throws IOException
  {
    boolean aResult = true;
    int aCurStep = aStep;
    int aElemIdx = 0;
   if( mElementValue!=ElementValue.NULL) {
      switch( aStep) {
      case FLAT_MOVE_INIT:
        mElementValue.copyFrom( mElementValueInit);
        mElementValue.fetchColumnValues( aValues);
        for( int i=0; i<mBranchChildren.length; ++i) {
          // Initial data for all branch elements
          mBranchChildren[i].flattenGetData( aDataModel, aValues, aStep, aIn);
        }
        break;
      case FLAT_MOVE_NEXT:
        boolean aHasMovedNext = false;
        for( int i=0; i<mBranchChildren.length; ++i) {
          aHasMovedNext = mBranchChildren[i].flattenGetData( aDataModel, aValues, aCurStep, aIn);
          if( aHasMovedNext
              && aCurStep==FLAT_MOVE_NEXT) {
            // This is for preceeding column which has data repeated
            // and the position of this column changed automatically
            // by existance the columns after this column
            aCurStep = FLAT_MOVE_IDLE;
            for( int k=0; k<i; ++k) {
              // Set first data for all preceeding branch elements
              mBranchChildren[k].flattenGetData( aDataModel, aValues, FLAT_MOVE_FIRST, aIn);
            }
            break;
          }
        }
        if( !aHasMovedNext) {
          // A position of 0 or less means there is no next entry.
          long aPos = mElementValue.getNextPos();
          aResult = false;
          if( aPos>0L) {
            loadElementValueWithCache( aIn, aPos-DATA_SIZE);
            // Check if this data is in the same parent
            if( mParent==null
                || aDataModel.getFlatRootElement()==this
                || mElementValue.getParentPos()==mParent.mElementValue.getPosition()) {
              aResult = true;
              mElementValue.fetchColumnValues( aValues);
              for( int i=0; i<mBranchChildren.length; ++i) {
                // Set first data for all branch elements
                mBranchChildren[i].flattenGetData( aDataModel, aValues, FLAT_MOVE_FIRST, aIn);
              }
            }
          }
        }
        break;
      case FLAT_MOVE_FIRST:
        // A first position below DATA_SIZE, such as the -1 returned for the root's children, means
        // there is no child entry to load.
        long aFirstChildPos = mParent.getChildFirstPos( this);
        if( aFirstChildPos-DATA_SIZE>=0L) {  // There is a child value
          loadElementValueWithCache( aIn, aFirstChildPos-DATA_SIZE);
          mElementValue.fetchColumnValues( aValues);
          for( int i=0; i<mBranchChildren.length; ++i) {
            // Set first data for all branch elements
            mBranchChildren[i].flattenGetData( aDataModel, aValues, FLAT_MOVE_FIRST, aIn);
          }
        }
        break;
      }
    }

    return aResult;
  }

}
