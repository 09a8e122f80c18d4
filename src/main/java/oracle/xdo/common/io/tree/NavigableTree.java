package oracle.xdo.common.io.tree;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.xdo.XDOIOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.scalable.MBRandomAccessFile;
import oracle.xdo.common.util.LimitedCache;
import oracle.xdo.common.util.LimitedCacheReleaseHandler;

/**
 * This is a tree where its data can be randomly accessed and
 * navigated through its node by calling specific node's methods.
 */
public class NavigableTree
  implements LimitedCacheReleaseHandler
{
  public static final int CACHE_GLOBAL = 0;
  public static final int CACHE_BY_LEVEL = 1;
  public static final int CACHE_BY_PARENT_TYPE = 2;
  public static final int CACHE_BY_TYPE = 3;

  private File mFile;
  private ByteArrayOutputStream mByteArrayOS =
    new ByteArrayOutputStream(2048);
  private RandomAccessFile mRAF;
  private ArrayList<String> mError = new ArrayList<String>(8);
  private LeafDataFactory mLDataFactory;
  private LeafNode mRoot;
  /** cache map which is segregated by the cache key */
  private HashMap<Integer,LimitedCache> mCache =
    new HashMap<Integer,LimitedCache>(17);
  /** map keeping the TypeData which group the nodes of a type together */
  private HashMap<Integer,TypeData> mTypeData =
    new HashMap<Integer,TypeData>(17);
  private int mCacheBy = 0;
  private int mCacheSize = 101;

  public NavigableTree(LeafDataFactory ldf, int cacheBy, int cacheSize)
  {
    if (ldf == null)
    {
      mLDataFactory =  new LeafDataFactoryImpl();
    }
    else
    {
      mLDataFactory = ldf;
    }

    mCacheBy = cacheBy;

    // Sizes outside 50 to 9999, such as the -1 passed by main, are ignored and the default of 101
    // entries per cache is kept.
    if (cacheSize >= 50 && cacheSize < 10000)
    mCacheSize = cacheSize;
  }

  public String[] getErrors()
  {
    if (mError.size() > 0) {
      return mError.toArray(new String[mError.size()]);
    }
    return null;
  }

  /**
   * Open a file data.
   * @param file file data or null.
   */
  public void open(File file)
  {
    try {
      clear();
      mFile = file;
      // The root is always written at offset 0 of a fresh file, and every later node is appended
      // at the current file length; open therefore expects an empty or throwaway file, since
      // existing content is not read back.
      mRAF = new MBRandomAccessFile(file, "rw", 1024*1280);

      mRoot = createNode(null, null);
    }
    catch (Exception e)
    {
      if (file != null)
      {
        mError.add("Failed to open file '" +
          file.toString() +
          "' for read/write mode.");
      }
      else
      {
        mError.add("Failed to open a null file.");
      }
      Logger.log(this, e);
    }
  }

  /**
   * Clear all cache.  This does not write the cached data to the file.
   */
  private void clear()
  {
    mRoot = null;
    mError.clear();
    mCache.clear();
    mTypeData.clear();
  }

  /**
   * Flush all cached data so that cache is clear and all _tree data in
   * file is updated properly.
   * If you make a change in the tree and need to read the data from
   * file system directly without using this tree's method,
   * you need to flush the cache so that your change is persisted.
   * If you call this method, you may need to reset tree's current position.
   */
  public void flushCache()
  {
    for (LimitedCache lc:mCache.values())
    {
      lc.clear();
    }
  }

  /**
   * Flush all cached data.  This leaves caches.
   */
  private void flush()
  {
    // The root is not held in any cache (updateCache skips parentless nodes), so it has to be
    // written back explicitly here.
    releaseCacheItem(mRoot);

    for (Iterator<LimitedCache> iter =
      mCache.values().iterator(); iter.hasNext();)
    {
      LimitedCache lcache = iter.next();
      // Cached nodes are written to the file but stay in the cache, so later navigation keeps
      // returning the same instances.
      Object [] arr = lcache.getAllCacheValues();
      for (int i=0; i<arr.length; i++)
      {
        releaseCacheItem(arr[i]);
      }
    }
  }

  /**
   * Returns the root node of this tree.
   * @return The root node of this tree.
   */
  public LeafNode getRoot()
  {
    return mRoot;
  }

  /**
   * Create the child node with the specified data as a child of 
   * the specified parentNode.
   * @param parentNode parent node to create the data as a child.
   * @param data data to be associated to the child node.
   * @return created node.
   */
  public LeafNode createNode(LeafNode parentNode, LeafData data) 
    throws XDOIOException
  {
    LeafNode result = null;
    // Only the first call with both arguments null and no root yet creates the root; any other
    // call with null data reaches data.setNode and throws a NullPointerException.
    if (parentNode == null && data == null && mRoot == null)
    {
      result = new LeafNode(null, null);
      result.writeNode(mRAF, 0, false, mByteArrayOS, mLDataFactory);
      mRoot = result;
    }
    else
    {
      LeafNode myParent = parentNode;
      // The data is registered with the factory before the node is written, so the factory can
      // serialize it in writeNode below.
      mLDataFactory.registerLeafData(data);

      if (myParent == null)
      {
        myParent = mRoot;
      }

      // The parent is put in the cache before the child is written so that, once evicted, the
      // parent is written back through releaseCacheItem and keeps the link to its new child.
      updateCache(myParent);

      result = new LeafNode(myParent, data);
      data.setNode(result);

      long pos;
      try
      {
        // New nodes are appended at the end of the file, so a node's position is fixed for its
        // lifetime and serves as its cache key.
        pos = this.mRAF.length();
      }
      catch (IOException e)
      {
        mError.add(e.getMessage());
        throw new XDOIOException(e);
      }

      result.writeNode(mRAF, pos, false, mByteArrayOS, mLDataFactory);
    }

    updateTypeData(result);
    updateCache(result);

    return result;
  }

  /**
   * Validate the LeafNode to see if it has been modified in the cache and
   * needs to be reloaded.  The possible reason to invalidate the node is
   * having two LeafData of the same type in the same parent.
   * @param node LeafNode to be validated that it is in the cache
   *   with the latest representation or not
   * @return valid node that corresponds to the node passed in.
   */
  public LeafNode validateLNode(LeafNode node)
  {
    long mypos = node.getMyPos();
    LeafNode parent = node.getParent();
    LeafNode result = node;
    if (parent != null)
    {
      // The node is looked up again by its own position under its parent, so a stale copy is
      // replaced by the instance currently held in the cache, or reread from the file if it was
      // evicted.
      result = searchCacheOrLoad(parent, mypos, node.getDataType());
    }

    return result;
  }

  /**
   * Returns a parent of the specified node.
   * @param node child node to get the parent.
   * @return Parent node or the parent node in the cache with the representation
   * of the leaf data.  If this return null, this node corresponds to
   * the root.
   */
  public LeafNode getParent(LeafNode node)
  {
    LeafNode parent = node.getParent();
    LeafNode result = parent;
    if (parent != null)
    {
      result = validateLNode(parent);
      if (result != parent)
      {
        // The child's parent reference is repointed at the cached instance so that later
        // navigation from the child uses the same object that will be written back.
        node.setParent(result);
      }
    }
    return result;
  }

  /**
   * Returns the next sibling of the specified node.
   * @param node node to get the next sibling.
   * @return the next sibling or null if it is not found.
   */
  public LeafNode getNext(LeafNode node)
  {
    LeafNode parent = node.getParent();
    long pos = node.getNextPos();

    // Passing -1 as the type means that with CACHE_BY_TYPE the key falls back to the parent's
    // type, which logs a warning in makeCacheKey.
    return searchCacheOrLoad(parent, pos, -1);
  }

  /**
   * Returns the previous sibling of the specified node.
   * @param node node to get the previous sibling.
   * @return the previous sibling or null if it is not found.
   */
  public LeafNode getPrev(LeafNode node)
  {
    LeafNode parent = node.getParent();
    long pos = node.getPrevPos();

    return searchCacheOrLoad(parent, pos, -1);
  }

  /**
   * Returns the first child of the specified node.
   * This method also sets the parent node's current child to
   * the first child.
   * @param parent parent node to get the first child.
   * @return Child node or null if no child is associated with this parent.
   */
  public LeafNode getFirstChild(LeafNode parent)
  {
    long pos = parent.getFirstChildPos();

    LeafNode fChild = searchCacheOrLoad(parent, pos, -1);
    // The current child is the cursor used by getNextChild and getPrevChild, so getFirstChild must
    // be called to start an iteration.
    parent.setCurrentChild(fChild);
    return fChild;
  }

  /**
   * Returns the next child node of the current sibling's child node.
   * @param parent parent node to get the next child node.
   * @return child node of the parent node or null if no more children.
   */
  public LeafNode getNextChild(LeafNode parent)
  {
    LeafNode curChild = parent.getCurrentChild();
    // With no current child there is no cursor to move, so iteration ends; this is also the result
    // when getFirstChild found no children.
    if (curChild == null) return null;

    long pos = curChild.getNextPos();

    LeafNode nChild = searchCacheOrLoad(parent, pos, -1);
    parent.setCurrentChild(nChild);
    return nChild;

  }

  /**
   * Returns the previous child node of the current sibling's child node.
   * @param parent parent node to get the previous child node.
   * @return child node of the parent node or null if no more children.
   */
  public LeafNode getPrevChild(LeafNode parent)
  {
    LeafNode curChild = parent.getCurrentChild();
    if (curChild == null) return null;

    long pos = curChild.getPrevPos();

    LeafNode pChild = searchCacheOrLoad(parent, pos, -1);
    parent.setCurrentChild(pChild);
    return pChild;
  }

  /**
   * Close and delete file.
   */
  public void close()
  {
    try {
      // The cache is cleared without flushing, so modified cached nodes are discarded; close also
      // deletes the file, so the data is not meant to outlive the tree.
      clear();
      if (mRAF != null)
      {
        mRAF.close();
      }
    }
    catch (Exception e)
    {
          Logger.log(this, e);
    }

    try {
      if (mFile != null)
      {
        mFile.delete();
      }
    }
    catch (Exception e)
    {
      Logger.log(this, e);
    }

    mRAF = null;
    mFile = null;
  }

  /**
   * Returns true if this tree is associated with a file.
   * @return true if this tree is associated with a file.
   */
  public boolean isOpened()
  {
    return (mRAF != null);
  }

  /**
   * Based on the node and the requesting data type,
   * determine the cache key to be used for the specified
   * combination of node and data type.
   * @param parent parent node.
   * @param typeNo data type to load
   * @return cache key.
   */
  private Integer makeCacheKey(LeafNode parent, int typeNo)
  {
    Integer cacheKey = null;
    switch(mCacheBy)
    {
    case CACHE_BY_LEVEL:
      cacheKey = new Integer(parent.getLevel());
      break;
    case CACHE_BY_PARENT_TYPE:
      cacheKey = new Integer(parent.getDataType());
      break;
    case CACHE_BY_TYPE:
      if (typeNo < 0)
      {
        // it was specifying content type.  Use parent's type.
        typeNo = parent.getDataType();
        Logger.log(this,
          "CACHE_BY_TYPE is used without specifying type",
          5);
      }
      cacheKey = new Integer(typeNo);
      break;
    case CACHE_GLOBAL:
    default:
      // Every node has the same root, so this key is the same for all lookups and gives a single
      // shared cache.
      cacheKey = new Integer(mRoot.getDataType()); // any constant key
      break;
    }

    return cacheKey;
  }

  /**
   * Update the cache using the node's parent to extract level or type.
   * @param node leaf node to update.
   */
  private void updateCache(LeafNode node)
  {
    LeafNode parent = node.getParent();
    if (parent == null) return;

    Integer cacheKey = makeCacheKey(parent, node.getDataType());

    // The position key must match the one used in searchCacheOrLoad so that a node created here is
    // found there without being reread.
    Long posKey = new Long(node.getMyPos());
    LimitedCache lcache = mCache.get(cacheKey);
    if (lcache == null)
    {
      lcache = new LimitedCache(mCacheSize);
      lcache.setReleaseHandler(this);
      mCache.put(cacheKey, lcache);
      lcache.add(posKey, node);
    }
    else
    {
      LeafNode testNode = (LeafNode) lcache.get(posKey);
      if (testNode == null)
      {
        lcache.add(posKey, node);
      }
      else if (testNode != node)
      {
        // Two distinct objects for one file position means one of them will overwrite the other's
        // data when released; this is only reported and the cached one is kept.
        System.err.println("Cached object is different");
        System.err.println("Cached:" + testNode.toString());
        System.err.println("NewNod:" + node.toString());
      }
    }
  }

  /**
   * Search the node in the cache and load it from the file if not found.
   * @param parent parent node to search the specified position.
   * @param pos file position of the file to load.
   * @param typeNo the type of objects being requested to load.
   *   For example, if parent is in the COMP_NODE group type and
   *   the children are in the ANN_NODE group of type,
   *   if you use CACHE_BY_TYPE, the typeNo must be ANN_NODE group type.
   *   If you use CACHE_BY_LEVEL or CACHE_BY_PARENT_TYPE, the typeNo
   *   can be -1.
   * @return leaf node corresponding to the specified position.
   *   This is the entire data.
   */
  private LeafNode searchCacheOrLoad(LeafNode parent, long pos, int typeNo)
  {
    LeafNode result = null;
    // A negative position marks a missing sibling or child, so navigation past either end returns
    // null; the root has no parent and is never looked up here.
    if (pos < 0 || parent == null) return result;

    Integer cacheKey = makeCacheKey(parent, typeNo);

    if (cacheKey == null)
    {
      return result;
    }

    LeafNode newLeafNode = null;

    Long posKey = new Long(pos);
    LimitedCache lcache = mCache.get(cacheKey);
    if (lcache != null)
    {
      result = (LeafNode) lcache.get(posKey);
    }

    if (result == null && mCacheBy == CACHE_BY_TYPE && typeNo < 0)
    {
      // The child's type is not known yet, so every type's cache is searched by position.
      for (LimitedCache lc:mCache.values())
      {
        result = (LeafNode) lc.get(posKey);
        if (result != null) break;
      }
    }

    if (result == null)
    {
      newLeafNode = new LeafNode(parent, null);
      try {
        // The new node gets the parent passed in, so nodes loaded through different parent
        // instances may point at different parent objects.
        newLeafNode.readNode(mRAF, pos, mLDataFactory);
      }
      catch (XDOIOException e) {
        // On a read failure nothing is cached and null is returned, so callers cannot tell a
        // failed read from the end of the list except through getErrors.
        newLeafNode = null;
        Logger.log(this, e);
        mError.add("Failed in reading pos=" +
          pos + ".  Exception=" + e.getMessage());
      }
    }

    if (result == null && newLeafNode != null)
    {
      // this was not cached
      if (mCacheBy == CACHE_BY_TYPE && typeNo < 0)
      {
        cacheKey = makeCacheKey(parent, newLeafNode.getDataType());
        lcache = mCache.get(cacheKey);
      }
      if (lcache == null)
      {
        lcache = new LimitedCache(mCacheSize);
        lcache.setReleaseHandler(this);
        mCache.put(cacheKey, lcache);
      }

      lcache.add(posKey, newLeafNode);
      result = newLeafNode;
    }

    return result;
  }


  /**
   * releaseCacheItem implementation
   * @param obj object in the cache to be released
   */
  @Override
  public void releaseCacheItem(Object obj)
  {
    LeafNode node = (LeafNode) obj;
    try {
      // The -1 position tells writeNode to reuse the node's own stored position; this is called
      // when the cache evicts an entry, which is how changes reach the file.
      node.writeNode(mRAF, -1L, true, mByteArrayOS, mLDataFactory);
    }
    catch (XDOIOException e) {
      Logger.log(this, e);
      mError.add("Failed to release cache item '" +
        obj.toString() +
        ".  Exception=" +
        e.getMessage());
    }
  }


  /**
   * Register the node as the last(current) node of its type.
   * @param node node to register to the type group
   */
  private void updateTypeData(LeafNode node)
  {
    Integer key = new Integer(node.getDataType());
    TypeData tData = mTypeData.get(key);
    if (tData == null)
    {
      // The first node seen for a type is kept as mFirstNode permanently; later nodes of that type
      // only replace mCurNode.
      tData = new TypeData();
      tData.mFirstNode = node;
      tData.mCurNode = node;
      mTypeData.put(key, tData);
    }
    else
    {
      tData.mCurNode = node;
    }
  }

  /**
   * Data structure to store the first node and the last(current)
   * node information of the same type of nodes.
   */
  static class TypeData
  {
    LeafNode mFirstNode;
    LeafNode mCurNode;
  }

  /**
   * Print the leaf node on the specified stream.
   * This is used to print test output to debug the tree structure.
   * @param out print stream to print the output.
   * @param node leaf node to print the output.
   */
  public void printNode(PrintStream out, LeafNode node)
  {
    int level = node.getLevel();
    for (int i=0; i<level; i++)
    {
      out.append(' ');
    }
    out.println(node.toString());

    for (LeafNode child = getFirstChild(node);
      child != null;
      child = getNextChild(node))
    {
        printNode(out, child);
    }
  }

  /**
   * Print the leaf data on the specified stream.
   * This is used to print test output to debug the tree structure.
   * @param out print stream to print the output.
   * @param node leaf node to print the output.
   */
  public void printData(PrintStream out, LeafNode node)
  {
    int level = node.getLevel();
    for (int i=0; i<level; i++)
    {
      out.append(' ');
    }
    LeafData data = node.getData();
    if (data == null)
    {
      out.println("Root");
    }
    else
    {
      out.println(data.toString());
    }

    for (LeafNode child = getFirstChild(node);
      child != null;
      child = getNextChild(node))
    {
        printData(out, child);
    }
  }

  /**
   * Test method; sum down from the current node.  The sum down B delta
   * that is the difference of the sum down from A and the data of B
   * is the sum of B and all its descendants.
   * @param node node to sum-down.
   * @param s sum to be added down from the parent node.
   */
  public void testSumDown(LeafNode node, int s)
  {
    LeafData1 data = (LeafData1) node.getData();
    // MUST check data == null for root node.
    if (data != null)
    {
      // Each node's value becomes its own plus all its ancestors' values; for example Animal 10
      // and dog 4 give dog 14.
      s = data.getValInt() + s;
      data.setValInt(s);
    }
    for (LeafNode child = getFirstChild(node);
      child != null; child = getNextChild(node))
    {
        testSumDown(child, s);
    }
  }

  /**
   * Test method for sum up from the current node.  The sum down B delta
   * that is the difference of the sum down from A and the data of B
   * is the sum of B and all its descendants.  The sum up B delta
   * can be added to B to make it have the correct total.
   * @param node node to sum-up.
   * @return sum of all the descendants of specified node.
   */
  public int testSumUp(LeafNode node)
  {
    int sum = 0;
    LeafData1 data = (LeafData1) node.getData();
    // MUST check data == null for root node.
    if (data != null)
    {
      sum = data.getValInt();
    }
    for (LeafNode child = getFirstChild(node);
      child != null; child = getNextChild(node))
    {
        sum += testSumUp(child);
    }
    if (data != null)
    {
      // Each node's value becomes its own plus its descendants' totals; for example Animal 10 with
      // dog 4, cat 3 and mice 5 gives 22.
      data.setValInt(sum);
    }
    return sum;
  }

  private void test1()
    throws Exception
  {
    LeafData1 animal = new LeafData1("Animal", 10);
    LeafData1 toy = new LeafData1("Toy",1);
    LeafNode animalNode = createNode(null, animal);
    LeafNode toyNode = createNode(null, toy);
    LeafData1 ani = new LeafData1("dog", 4);
    createNode(animalNode, ani);
    ani = new LeafData1("cat", 3);
    createNode(animalNode, ani);
    ani = new LeafData1("Lego", 60);
    createNode(toyNode, ani);

    ani = new LeafData1("mice", 5);
    createNode(animalNode, ani);

    ani = new LeafData1("Monopoly", 70);
    createNode(toyNode, ani);

    // Flushing before printing writes the cached nodes back, so the output reflects what was
    // written to the file.
    flush();
    System.out.println("Initial tree");
    printNode(System.out, mRoot);
    System.out.println("");

    System.out.println("Sum-down tree");
    testSumDown(mRoot, 0);
    flush();      
    printNode(System.out, mRoot);
    System.out.println("");

    System.out.println("Sum-up tree");
    testSumUp(mRoot);
    flush();  
    printNode(System.out, mRoot);
    printData(System.out, mRoot);
  }

  public static void main(String [] args)
  {
    NavigableTree ntree = new NavigableTree(null, CACHE_GLOBAL, -1);
    File file = null;
    try {
      file = File.createTempFile("navigationtree", ".dat");
      ntree.open(file);
      ntree.test1();
      ntree.close();
      file.delete();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
