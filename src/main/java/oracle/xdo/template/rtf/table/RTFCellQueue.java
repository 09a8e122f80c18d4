/*
 * Collects the table cells built while RTF paragraphs are turned into XSL-FO, one cell at a time.
 * initCell and the transform methods build up a single cell in mCurrentCell, with its current
 * fo:block in mCurrentContext. nextCell then either folds that cell into the last queued cell or
 * appends it to the queue as a QueueEntry carrying its nesting level and a merge flag. When the
 * level rises by more than one, placeholder cells fill the skipped levels. resetCurrentCell
 * reopens the last mergeable cell so more content can be added to it.
 */
package oracle.xdo.template.rtf.table;

import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.eft.EFTParagraph;
import oracle.xdo.template.rtf.FOContext;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RTFCellQueue extends Vector implements XSLFOConstants{
  
  /**
   * The fo:block, or list label or body, that new paragraph content is written into. It survives
   * cleanContext when merge is true, and initCell then clones it into the next cell.
   */
  protected Element mCurrentContext = null;
  /**
   * The table-cell under construction. Null means no cell is open, and the next initCell creates
   * one.
   */
  protected Element mCurrentCell = null;
  /**
   * Nesting level of the open cell, compared with each paragraph's getItap value to detect a level
   * change.
   */
  protected int     mCurrentLevel = 0;

  public RTFCellQueue() {
    this(5);
  }
  
  public RTFCellQueue(int init) {
    super(init);
  }
  
  public void initCell(XMLDocument document) {
    initCell(document, 0);
  }
  
  public void initCell(XMLDocument document, int status) {
    // A new cell starts at the level of the last queued entry, or at 0 when the queue is empty,
    // until transformCell sets the paragraph's level.
    if( mCurrentCell == null ) {
      mCurrentCell = FOTemplate.createFOElement(document, "table-cell");
      if( size() > 0 ) {
        mCurrentLevel = getLastEntry(false).getLevel();
      }else
        mCurrentLevel = 0;
      
      if (mCurrentContext != null) {
        // A context kept from a merge is copied without its children, so the new cell reuses the
        // block's attributes but starts with an empty block.
        mCurrentContext = (Element) mCurrentContext.cloneNode(false);
        mCurrentCell.appendChild(mCurrentContext);
      }      
    }

    // Also reached when a cell is open but its context was cleared, so after this step the context
    // is never null.
    if( mCurrentContext == null ) {
      mCurrentContext = FOTemplate.createFOBlockElement(document);
      mCurrentCell.appendChild(mCurrentContext);
    }
    
    //handle list context
    if( status != 0 ) {
      
      //if current context's parent is a label, true. otherwise false
      boolean islabel = 
        "fo:list-item-label".equals(((Element)mCurrentContext.getParentNode()).getTagName());
      
      // Status 1 asks for a list label and status 2 for a list body. Each wrapper is created only
      // when the context is not already in that role, so repeated calls with the same status add
      // nothing. Other status values leave the context unchanged.
      switch(status) {
        case 2 : {
          //initialize a list body element
          if( islabel )
            mCurrentContext = FOTemplate.createListItemBody(document, mCurrentContext);
          break;
        }
        case 1 : {
          //initialize a list label element
          if( !islabel )
            mCurrentContext = FOTemplate.createListItemLabel(document, mCurrentContext);
          break;
        }
      }
    }

  }
  
  /**
   * transform a paragraph into the current cell, type 1 for fo, type 2 for eft
   */
  protected void transformCell(XMLDocument document, RTFParagraph rtfp, int type) {

    // A paragraph at a different nesting level than the open cell closes that cell first, with
    // merge enabled. At level 0 nothing is closed.
    if( (mCurrentLevel != rtfp.getItap()) && (mCurrentLevel > 0) )
      nextCell(true);
    
    initCell(document, rtfp.getListStatus());
    
    mCurrentLevel = rtfp.getItap();
    
    switch(type) {
      case 1 : {
        // The transform returns the element that later content should go into, and that element
        // becomes the new context.
        mCurrentContext = (Element)rtfp.getTransformedFO(document, mCurrentCell, mCurrentContext);
        break;
      }
      case 2 : {
        mCurrentContext = (Element)((EFTParagraph)rtfp).
                            getTransformedEFT(document, mCurrentCell, mCurrentContext, true);        
        break;
      }
    }
  }

  /**
   * transform a paragraph into the current cell in fo mode
   */
  public void transformFOCell(XMLDocument document, RTFParagraph rtfp) {
    transformCell(document, rtfp, 1);
  }

  /**
   * transform a paragraph into the current cell in eft mode
   * 
   * @param document the target XSL document
   * @param rtfp the paragraph to transform
   */
  public void transformEFTCell(XMLDocument document, RTFParagraph rtfp) {
    transformCell(document, rtfp, 2);
  }

  /**
   * merge a fo node
   */
  public void mergeFOtoCell(XMLDocument document, Node fo, RTFTable table) {
    initCell(document);
    //add the table into the context
    mCurrentContext.appendChild(fo);
    // Table padding is held in twips and written in points on the block that holds the table.
    float paddingTop = table.getTopPadding();    
    mCurrentContext.setAttribute("padding-top", RTFProperty.twipToPointString(paddingTop));
    mCurrentContext.setAttribute("padding-bottom", RTFProperty.twipToPointString(table.getBottomPadding()));

    Element cell = (Element)mCurrentContext.getParentNode();
    
    //copy attribute of block to the table
    FOContext.moveAttribute(mCurrentContext, (Element)fo, "text-align");
    
    //create a new block to be a container of the table
    mCurrentContext = FOTemplate.createFOBlockElement(document);
    mCurrentCell.appendChild(mCurrentContext);
  }
  
  /**
   * Returns null when the queue is empty. With delete true, the entry is also removed.
   */
  public synchronized QueueEntry getLastEntry(boolean delete) {

    int last = size()-1;
    QueueEntry entry = null;

    if( last >= 0 ) {
      entry = (QueueEntry)elementAt(last);
      if( delete ) 
        removeElementAt(last);

      return entry;
    } 
    return entry; 
  }
  
  public Element getCellEntry(int index) {
    if( index < size() && index >= 0 ) {
      return ((QueueEntry)elementAt(index)).getCell();
    }
    
    return null;
  }
  /**
   * True when the context has no children and the cell holds nothing but that context. Both fields
   * must be non-null.
   */
  protected boolean isEmptyContext() {

    return mCurrentContext.getChildNodes().getLength() == 0 &&
           mCurrentCell.getChildNodes().getLength() <= 1;
  }
  
  /**
   * the next table cell
   * if this context is an empty node, merge it with previous node
   */
  public synchronized void nextCell(boolean merge) {

    int status;
    
    if( mCurrentCell != null ) {

      if( size() > 0 ) {
        QueueEntry entry = getLastEntry(false);
                
        // The open cell is folded into the last queued cell when that entry allows merging and
        // sits at the same or a deeper level.
        if( (entry.getLevel() >= mCurrentLevel) && entry.getMerge() ) {

          Element lastcell = entry.getCell();
          
          Node n = mCurrentCell.getFirstChild();
          // Taken before the move, so e is the last child the queued cell had before merging.
          Element e = (Element)lastcell.getLastChild();
          
          while( n != null ) {
            mCurrentCell.removeChild(n);
            lastcell.appendChild(n);
            
            n = mCurrentCell.getFirstChild();
          }
          
          // That trailing element is dropped when it is empty or when its first child is empty,
          // which removes a blank block left at the join.
          if( e.getFirstChild() == null )
            lastcell.removeChild(e);
          else if (((Element)e.getFirstChild()).getFirstChild() == null)
            lastcell.removeChild(e);

          // The merged entry takes the caller's flag, so a later nextCell(false) stops further
          // merging into it.
          entry.setMerge(merge);
          status = 1;
          cleanContext(status, merge);

          return;
        }else if( isEmptyContext() && merge ) {
         /**
          * if current cell context is empty, and merge speicific to be true
          * keep the previous cell context, and reset the current content.
          */
          status = 2;
          cleanContext(status, merge);
          return;
        }
      }

      int start = (size() > 0)? getLastEntry(false).getLevel() : 0;
      
      // Placeholder cells fill skipped levels. If the last entry is at level 1 and the current
      // level is 4, placeholders are added at levels 2 and 3, then the current cell at level 4.
      // Placeholders are marked mergeable.
      for(int i = start+1; i < mCurrentLevel; i++) 
        addElement(new QueueEntry(getIntervalCell(mCurrentCell), true, i));
      
      addElement(new QueueEntry(mCurrentCell, merge, mCurrentLevel));
      
      status = 3;
      cleanContext(status, merge);
    }
  }
  
  /**
   * Builds an empty table-cell holding one block in the same document as orig. orig supplies only
   * the owner document.
   */
  public Element getIntervalCell(Element orig) {
    XMLDocument doc = (XMLDocument)orig.getOwnerDocument();
    Element cell = FOTemplate.createFOElement(doc, "table-cell");
    Element block = FOTemplate.createFOElement(doc, "block");
    
    cell.appendChild(block);
    
    return cell;
  }
  
  /**
   * reset the current cell. if the last pushed cell is mergeable, remove it
   * from the queue and make it the current cell again
   */
  
  public void resetCurrentCell() {
    
    if( size() > 0 ) {
      QueueEntry entry = getLastEntry(false);
      
      // A mergeable last entry is taken off the queue and reopened, with its level restored and
      // its last fo:block child as the context. Otherwise the open cell state is cleared.
      if( entry.getMerge() ) {

        removeElementAt(size()-1);
        
        mCurrentCell = entry.getCell();
        mCurrentLevel = entry.getLevel();
        
        NodeList nl = ((XMLElement)mCurrentCell).getChildrenByTagName("fo:block");
        mCurrentContext = (Element)nl.item(nl.getLength()-1);
      }else
        cleanContext(4, false);
    }else
     cleanContext(4, false);
  }
  
  /**
   * Closes the open cell and resets the level to 0. The context is kept only when merge is true,
   * which lets initCell clone it into the next cell.
   */
  protected void cleanContext(int where, boolean merge) {
    mCurrentCell = null;
    if( !merge )
      mCurrentContext = null;
    mCurrentLevel = 0;
  }
  
  public Element getCurrentCell() {
    return mCurrentCell;
  }
  
  public Element getCurrentContext() {
    return mCurrentContext;
  }
  
  public int getCurrentLevel() {
    return mCurrentLevel;
  }
  
  /**
   * Writes each queued entry's toString to the log at level 1, in queue order.
   */
  public void output() {
    
    QueueEntry entry = null;
    for(int i = 0; i < size(); i++) {
      entry = (QueueEntry)elementAt(i);
        Logger.log(entry.toString(), 1);
    }
  }
  
  /**
   * One queued cell together with its merge flag and nesting level.
   */
  public static final class QueueEntry {
    protected Element mCell;
    protected boolean  mMerge;
    protected int mContext = 0;  
    protected int mLevel = 0;

    public QueueEntry(Element cell, boolean merge, int level) {
      mCell = cell;
      mMerge = merge;
      mLevel = level;
    }
    
    public void setCell(Element cell) {
      mCell = cell;
    }
    
    public void setMerge(boolean merge) {
      mMerge = merge;
    }
    
    public void setContext(int context) {
      mContext = context;
    }
    
    public void setLevel(int level) {
      mLevel = level;
    }
    
    public Element getCell() {
      return mCell;
    }
    
    public boolean getMerge() {
      return mMerge;
    }
    
    public int getContet() {
      return mContext;
    }
    
    public int getLevel() {
      return mLevel;
    }
  
    /**
     * Gives the cell's tag name, then M or NM for the merge flag, then L and the level. For
     * example, a mergeable level 2 cell prints its tag name followed by ': M,L2'.
     */
    public String toString() {
      StringBuffer sb = new StringBuffer(32);
      sb.append(mCell.getTagName()).append(": ").append((getMerge())? "M":"NM").append(",").append("L").append(getLevel());
      
      return sb.toString();
    }
  }
}
