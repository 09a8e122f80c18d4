package oracle.apps.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.util.XDOVector;

/**
 * DataModel is to hold all the elements defined in the XML data file.
 * The items are stored in a tiered structure.
 * <p>
 * Each item has a unique integer ID.<br>
 * When the flatten-data-xml, instead of storing all the parsed contents in the memory,
 * each element in the parsed XML correspond to a reference in this model and an unique id.
 * <p>
 * pushItem/popItem is to simulate the current path in the flattened dataxml.
 * It is duplicated from the SAX parser internal stack.
 */
public class DataModel {
  private int mItemID = 0;
  private ItemStack mStack = new ItemStack(); // history of the flows
  /**
   * The tree root takes id 0, so real elements are numbered from 1 and mItemID always equals the
   * number of models created.
   */
  private ElementModel mRoot = new ElementModel("", "", "", null, mItemID++);  // tree root
  private ElementModel mFlatRootElement; // flatten root
  
  private ElementModel[] mIndexToElementModel; // index mapping lazy initialize.
  private ElementModel[] mAllItems; // all items; a cached array.
  private ElementModel[] mColumns; // columns; leaf only.
  
  public DataModel(){
  }
  
  /**
   * Get (existing) or add a new element.
   * @param uri  Namespace URI of the element. <b>Not</b> used in building path.
   * @param localName Local name of the element.
   * @param qName QName <i>prefix:localName</i> of the element.
   * @param parent parent element; null to use the tree root
   * @return the existing or newly created child element
   */
  public ElementModel getOrCreate(String uri, String localName, String qName, ElementModel parent ) {
    // Lookup is per parent: the same qName under two different parents yields two models with
    // different ids.
    ElementModel root = null;
    if (parent == null) {
      root = mRoot.getChild(qName);
      if ( root == null ) {
        root = new ElementModel(uri, localName, qName, mRoot, mItemID++);
        mRoot.addChild(root);
      }
    } else {
      // Children are keyed by qName, so the same local name under different prefixes gives
      // distinct models.
      root = parent.getChild(qName);
      if ( root == null ) {
        root = new ElementModel(uri, localName, qName, parent, mItemID++);
        parent.addChild(root);
      }
    }
    return root;
  }
  
  /**
   * simulating the parser's internal stack (for tracking the path).
   * @param item
   */
  public void pushItem( ElementModel item ) {
    mStack.push( item );
  }

  /**
   * simulating the parser's internal stack (for tracking the path).
   * @param item
   */
  public void popItem( ElementModel item ) {
    mStack.pop( item );
  }

  /** 
   * get current top item in the internal stack.
   */
  public ElementModel getCurrentItem(){
    return mStack.getCurrentItem();
  }

  /** 
   * get all items in the internal data model, root first; the array is cached.
   * <p>
   * Called by printXPath().
   */
  public ElementModel[] getAllItems(){
    if ( mAllItems != null ) {
      return mAllItems;
    }
    
    XDOVector<ElementModel> vec = new XDOVector<ElementModel>(mItemID);
    vec.addElement(mRoot);
    mRoot.getAllChildren(vec, true);
    
    mAllItems=new ElementModel[vec.size()];
    vec.toArray(mAllItems);
    return mAllItems;
  }

  /**
   * get the root item in the tree.
   */
  protected ElementModel getRootItem(){
    return mRoot;
  }

  /**
   * printXPath the path-tree information and the basic stats info.
   * This method requires the parsing happened first.
   * <p>This is useful when investigating the xml structure.
   * @param out  any PrintStream interface.
   */
  public void printXPath(PrintStream out){
    ElementModel[] all = getAllItems();
    // Sorting reorders the cached array in place, so later getAllItems callers see the sorted
    // order.
    Arrays.sort(all);
    out.println("There are "+all.length+" items.");
    for(int i=0;i<all.length;i++){
      if ( !all[i].isRoot() )
        out.println(all[i].getXPath() + " [" + all[i].getUsageCount()+"]");
    }
  }
  

  /**
   * Get column information.
   * This will call the building the column objects.
   * <p>
   * The data model forms a tree by the xpath hierarchy.
   * But the flatten xml only needs the leaf nodes.
   * ElementModel is defined to be <b>an instance of an element</b>,
   * which does not hold the element value.
   * Columns are built from the flatten root if set, otherwise from the tree root.
   * <p>
   * The columnName is the same as the localName.
   * 
   * @param colIndex
   * @return column element; null if out of range.
   */
  public ElementModel getColumn(int colIndex){
    // build the arrays ...
    if (mColumns==null){
      XDOVector<ElementModel> vec = new XDOVector<ElementModel>(mItemID);
      // The column cache is built once, so a flat root set after the first call does not change
      // the columns.
      if ( mFlatRootElement != null ) {
        mFlatRootElement.buildColumns(vec);
      } else {
        mRoot.buildColumns(vec);
      }
      mColumns=new ElementModel[vec.size()];
      vec.toArray(mColumns);
    }
    
    if ( colIndex >= 0 && colIndex < mColumns.length ){
      return mColumns[colIndex];
    } else {
      return null;
    }
  }
  
  /**
   * get total columns.
   * Builds the columns first if needed.
   */
  public int getColumnCount(){
    // Calling getColumn builds the cache as a side effect; the returned value is ignored.
    if (mColumns==null)
      getColumn(0);
    return mColumns.length;
  }

  /**
   * get the output.
   * @param buff
   * @param index starts from 0
   * @param flattenXML
   * @return
   * @throws IOException
   */
  public boolean flattenGetData(String[] buff, int index, RandomAccessFile flattenXML) throws IOException {
    // Columns must already be built (via getColumn or getColumnCount) and buff must have one slot
    // per column.
    assert mColumns!=null;
    assert buff!=null && buff.length == mColumns.length;
    
    // Read before the branch even when the flat root is used, so it only matters for the fallback
    // below.
    ElementModel[] children = mRoot.getBranchChildren();
    if ( mFlatRootElement != null ) {
      return mFlatRootElement.flattenGetData(this, buff, index, flattenXML);
    } else {
      // With no flat root, flattening starts at the first child of the tree root, which is the
      // document element; an empty model would fail here.
      return children[0].flattenGetData(this, buff, index, flattenXML);
    }
  }
  
  /**
   * get the element with the given id; the index is built on first use.
   * @param id
   * @return the element; null if out of range.
   */
  public ElementModel getElementModelByIndex(int id){
    if ( mIndexToElementModel == null ){
      // The index is sized from mItemID at first use, so elements created after this call are not
      // indexed.
      mIndexToElementModel = new ElementModel[mItemID];
      mRoot.buildIndexAndLeafChildren(mIndexToElementModel);
    }
    
    if ( id >= 0 && id < mItemID ) {
      return mIndexToElementModel[id];
    } else {
      Logger.log(this, "The index="+id+" is out of range 0 .. "+(mItemID-1), 5);
    }
    return null;
  }
  
  public int getTotalElementModelCount(){
    return mItemID;
  }
  
  public ElementValue readElementValue(RandomAccessFile flattenXML) throws IOException{
    ElementValue ev = null;
    long endAt = flattenXML.length();
    // At end of file this returns null, which is how callers detect the end of the stream.
    if ( flattenXML.getFilePointer() < endAt ){ 
      // Ids are written as shorts, so a model id above the short range would read back wrongly.
      short id = flattenXML.readShort(); // model id
      ElementModel em = this.getElementModelByIndex(id);
      if ( em == null ){
        String msg = "undefined model-id="+id+".";
        Logger.log(this, msg, 5);
        // An unknown id means the file and the model disagree; reading cannot continue past it.
        throw new IOException(msg);
      }
      em.loadFromFile(flattenXML);
      ev = em.getElementValueObject();
    }
    return ev;
  }
  
  /**
   * Change the whole file to flatten by the root.
   * @param rootElementName local name of the element
   * @return the matching element if set; null otherwise.
   */
  public ElementModel setFlatRootElement(String rootElementName) {
    ElementModel root = null;
    // A null or empty name leaves any earlier flat root in place.
    if ( rootElementName != null && rootElementName.length() > 0 ) {
      // check with localname.
      ElementModel[] all = getAllItems();
      for(int i=0;i<all.length;i++){
        // The first match in array order wins; when several elements share the local name, later
        // ones are never chosen.
        if ( rootElementName.equals(all[i].getLocalName()) ){
          root = all[i];
            mFlatRootElement = root;
            break;
        }
      }
    }
    return root;
  }

  /** return flatten root element. 
   * @return The flattendRootElement; root if not set.
   */
  protected ElementModel getFlatRootElement(){
    return (mFlatRootElement==null? mRoot : mFlatRootElement );
  }

}
