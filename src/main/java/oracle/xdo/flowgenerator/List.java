/*
 * Holds a list block: layout settings (alignment, space before and after, start and end margins,
 * text direction) and an ordered Vector of ListItem entries. Items are appended with addListItem
 * and read back through the Vector that getListItems returns. readData and writeData carry the
 * settings and the items in one fixed order, with the items placed between the margins and the
 * direction.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

public class List {

    public static final String RCS_ID =
        "$Header: xdo/src/oracle/xdo/flowgenerator/List.java /main/6 2010/11/04 10:51:48 auser Exp $";

    /**
     * Alignment codes stored in mAlignment; ALIGN_START is the default.
     */
    public static final int ALIGN_START = 0;
    public static final int ALIGN_END = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;
    
    private int mAlignment = ALIGN_START;
    private float mSpaceBefore = 0.0f;
    private float mSpaceAfter = 0.0f;
    private float mStartMargin = 0.0f;
    private float mEndMargin = 0.0f;
    /**
     * Stores items in insertion order. getListItems returns this Vector itself, so changes made
     * through it change the list.
     */
    private Vector mListItems = new Vector();

    public static final int DIRECTION_LTR = 0;
    public static final int DIRECTION_RTL = 1;
    public static final int DIRECTION_AUTO = 2;
  
    /**
     * Stays DIRECTION_AUTO until setDirection is called or readData supplies a value.
     */
    private int mDirection = DIRECTION_AUTO;
    
    public void addListItem(ListItem item) {
        mListItems.addElement(item);
    }

    public Vector getListItems() {
        return mListItems;
    }

    public void setAlignment(int alignment) {
        this.mAlignment = alignment;
    }

    public int getAlignment() {
        return this.mAlignment;
    }

    public void setSpaceBefore(float spaceBefore) {
        this.mSpaceBefore = spaceBefore;
    }
    
    public float getSpaceBefore() {
        return this.mSpaceBefore;
    }

    public void setSpaceAfter(float spaceAfter) {
        this.mSpaceAfter = spaceAfter;
    }
    
    public float getSpaceAfter() {
        return this.mSpaceAfter;
    }


    public void setEndMargin(float endMargin) {
        this.mEndMargin = endMargin;
    }
    
    public float getEndMargin() {
        return this.mEndMargin;
    }

    public void setStartMargin(float startMargin) {
        this.mStartMargin = startMargin;
    }
    
    public float getStartMargin() {
        return this.mStartMargin;
    }

    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    public int getDirection() {
        return this.mDirection;
    }

    /**
     * Reads the fields in writeData's order: alignment, four floats, the item Vector through
     * LeafNode.readVector into mListItems, then direction. Moving a field in only one of the two
     * methods shifts every later read.
     */
    public void readData(DataInput in,
                         LeafDataFactory ldFac) throws IOException {
        mAlignment = in.readInt();
        mSpaceBefore = in.readFloat();
        mSpaceAfter = in.readFloat();
        mStartMargin = in.readFloat();
        mEndMargin   = in.readFloat();
        LeafNode.readVector(mListItems,
                            in,
                            ldFac,
                            null);
        mDirection = in.readInt();
    }
  
    public void writeData(DataOutput out,
                          LeafDataFactory ldFac) throws IOException

    {
        out.writeInt(mAlignment);
        out.writeFloat(mSpaceBefore);
        out.writeFloat(mSpaceAfter);
        out.writeFloat(mStartMargin);
        out.writeFloat(mEndMargin);
        // The item Vector sits between the margins and the direction, so readData must read it at
        // the same point.
        LeafNode.writeVector(mListItems, out, ldFac, null);
        out.writeInt(mDirection);
    }
}
