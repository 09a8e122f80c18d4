/*
 * Builds a tree of ElementModel nodes that merges same-named siblings into one model and gives
 * each model a sequential id, then reads back values for flattening. A SAX-driven builder calls
 * getOrCreate, pushItem and popItem while parsing, and the stack records which model is current.
 * After parsing, getAllItems, getColumn and getElementModelByIndex each build an array once on
 * first use and reuse it afterwards. Call them only after the tree is complete, because elements
 * created later never appear in those arrays.
 */
package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.StringCollection;
import oracle.xdo.common.util.XDOVector;

public class DataModel
{
    /**
     * Next id to hand out, and also the total model count; declared before mRoot, so the root gets
     * id 0 and the first real element gets 1.
     */
    private int mItemID = 0;
    private ItemStack mStack = new ItemStack();
    private ElementModel mAllItems[];
    private ElementModel mRoot = new ElementModel("","","",null,mItemID++);
    private ElementModel mIndexToElementModel[];  // index-> element-model
    private ElementModel mColumns[];
    private ElementModel mFlatRootElement;

    public DataModel() {
    }

    /**
     * A null parent means a document element, which hangs under the synthetic root. Lookup is by
     * qName, so for <a><b/><b/></a> both b elements map to one model with one id, and only the
     * first creates it.
     */
    public ElementModel getOrCreate(String nsUri, String localName, String qName
                                  , ElementModel parent) {
        ElementModel item = null;
        if ( parent == null ) {
            // Root Element
            item = mRoot.getChild(qName);
            if (item == null) {
                item = new ElementModel(nsUri, localName, qName, mRoot, mItemID++);
                mRoot.addChild(item);
            }
        } else {
            item = parent.getChild(qName);
            if (item == null) {
                item = new ElementModel(nsUri, localName, qName, parent, mItemID++);
                parent.addChild(item);
            }
        }
        return item;
    }

    public void pushItem(ElementModel item) {
        mStack.push(item);
    }

    public void popItem(ElementModel item) {
        mStack.pop(item);
    }

    public ElementModel getCurrentItem() {
        return mStack.getCurrentItem();
    }

    /**
     * Cached after the first call: the root comes first, followed by whatever getAllChildren adds.
     */
    public ElementModel[] getAllItems() {
        if ( mAllItems != null ) {
            return mAllItems;
        }
        XDOVector allItems = new XDOVector(mItemID);
        allItems.addElement(mRoot);
        mRoot.getAllChildren(allItems,true);
        mAllItems = new ElementModel[allItems.size()];
        allItems.toArray(mAllItems);
        return mAllItems;
    }

    protected ElementModel getRootItem() {
        return mRoot;
    }

    public void printXPath(PrintStream out) {
        ElementModel [] items = getAllItems();
        // Arrays.sort reorders the cached array itself, so later getAllItems callers see the
        // sorted order.
        Arrays.sort(items);
        out.println("There are " + items.length + " items.");
        for ( int i = 0; i < items.length; i++ ) {
            if ( !items[i].isRoot() ) {
                out.println(items[i].getXPath() + " [" + items[i].getUsageCount() + "]");
            }
        }
    }
    
    /**
     * Columns come from the flat root when one is set, otherwise from the root, and are fixed at
     * first call; setting a flat root afterwards does not change them. An index outside 0..count-1
     * gives null.
     */
    public ElementModel getColumn(int x) {
        ElementModel r = null;
        if (mColumns == null) {
            XDOVector columns = new XDOVector(mItemID);
            if ( mFlatRootElement != null ) {
                mFlatRootElement.buildColumns(columns);
            } else {
                mRoot.buildColumns(columns);
            }
            mColumns = new ElementModel[columns.size()];
            columns.toArray(mColumns);
        }
        if (x >=0 && x < mColumns.length) {
            r = mColumns[x];
        }
        return r;
    }

    public int getColumnCount() {
        // Forces the column array to be built so its length can be read.
        if ( mColumns == null) getColumn(0);
        return mColumns.length;
    }

    public boolean flattenGetData( String values[]
                                 , int flattenMove
                                 , RandomAccessFile raf
                                 , StringCollection allStrs
                                 ) throws IOException {
        // These checks run only with assertions enabled; getColumn or getColumnCount must have
        // been called first so mColumns exists.
        assert mColumns != null;
        assert values != null && values.length == mColumns.length;
        final ElementModel []child = mRoot.getBranchChildren();
        if (child != null && child.length > 0) {
            if ( mFlatRootElement != null ) 
                return mFlatRootElement.
                    flattenGetData(this,values,flattenMove,raf,allStrs);
            // Without a flat root, flattening starts at the root's first branch child; if there
            // are none, nothing is read and false is returned.
            return child[0].flattenGetData(this,values,flattenMove,raf,allStrs);
        }
        return false;
    }

    public ElementModel getElementModelByIndex(int eIndex) {
        ElementModel ret = null;
        // The lookup array is sized to the id count at first call and filled by the root.
        if ( mIndexToElementModel == null ) {
            mIndexToElementModel = new ElementModel[mItemID];
            mRoot.buildIndexAndLeafChildren(mIndexToElementModel);
        }
        if ( eIndex >= 0 && eIndex < mItemID ) {
            ret = mIndexToElementModel[eIndex];
        } else {
            Logger.log(this,"The index=" + eIndex 
                       + " is out of range 0 .. " 
                       + String.valueOf(mItemID-1), 5);
        }
        return ret;
    }

    public int getTotalElementModelCount() {
        return mItemID;
    }

    /**
     * Each record begins with a 2-byte model id. At end of file this returns null, and an id with
     * no model raises IOException instead of skipping the record.
     */
    public ElementValue readElementValue(RandomAccessFile raf, StringCollection allStrs) throws IOException {
        ElementValue result = null;
        long fileLng = raf.length();
        if (raf.getFilePointer() < fileLng) {
            short modelID = raf.readShort();
            ElementModel model = getElementModelByIndex(modelID);
            if ( model == null ) {
                String errMsg = "undefined model-id=" + modelID + ".";
                Logger.log(this, errMsg, 5);
                throw new IOException(errMsg);
            }
            model.loadFromFile(raf, allStrs);
            result = model.getElementValueObject();
        }
        return result;
    }

    // Set FlatRoot to the first element with the given local name
    public ElementModel setFlatRootElement( String flatRoot ) {
        ElementModel result = null;
        // A null or empty name, or no match, returns null and keeps any earlier flat root;
        // otherwise the first match in getAllItems order wins.
        if ( flatRoot != null && flatRoot.length(   ) > 0 ) {
            ElementModel []items = getAllItems(   );
            for ( int i = 0; i < items.length; i++ ) {
                if ( flatRoot.equals(items[i].getLocalName(   ))) {
                    result = mFlatRootElement = items[i];
                    break;
                }
            }
        }
        return result;
    }

    protected ElementModel getFlatRootElement(   ) {
        // Falls back to the synthetic root when no flat root has been chosen.
        return (mFlatRootElement==null)?mRoot:mFlatRootElement;
    }
}
