/*
 * Holds one list entry: an optional label paragraph, any number of body paragraphs, a nesting
 * level, a style number and two indent values. The add methods for label, level and style replace
 * the stored value, while addListBody appends. writeData puts a short flag before the label so
 * that readData knows whether a Paragraph follows, then writes the bodies and the four numbers in
 * a fixed order.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

public class ListItem {

    public static final String RCS_ID =
        "$Header: xdo/src/oracle/xdo/flowgenerator/ListItem.java /main/6 2010/11/04 10:51:48 auser Exp $";

    private Paragraph mListLabel = null;
    private Vector mListBodies = new Vector();
    private int mListLevel = 0;
    /**
     * Stays -1 until addListStyle supplies a style number.
     */
    private int mListStyle = -1;
    private float mLeftIndent = 0.0f;
    private float mLabelOffset = 0.0f;

    /**
     * Replaces any earlier label; null means the item has no label.
     */
    public void addListLabel(Paragraph para) {
        mListLabel = para;
    }
    
    public Paragraph getListLabel() {
        return mListLabel;
    }

    public void addListBody(Paragraph para) {
        mListBodies.addElement(para);
    }

    public Vector getListBody() {
        return mListBodies;
    }

    public int getListLevel() {
        return mListLevel;
    }

    /**
     * Sets the level outright; it does not increment it.
     */
    public void addListLevel(int level) {
        mListLevel = level;
    }

    public int getListStyle() {
        return mListStyle;
    }

    public void addListStyle(int style) {
        mListStyle = style;
    }

    public void setLeftIndent(float leftIndent) {
        this.mLeftIndent = leftIndent;
    }

    public float getLeftIndent() {
        return this.mLeftIndent;
    }

    public void setLabelOffset(float labelOffset) {
        this.mLabelOffset = labelOffset;
    }

    public float getLabelOffset() {
        return this.mLabelOffset;
    }

    public void readData(DataInput in,
                         LeafDataFactory ldFac) throws IOException {
        // A non-zero short means a label Paragraph follows, which is read into a fresh instance. A
        // 0 means there is no label, and reading goes straight to the body Vector.
        if(in.readShort() != 0) {
            mListLabel = new Paragraph();
            mListLabel.readData(in, ldFac);
        } else {
            mListLabel = null;
        }

        LeafNode.readVector(mListBodies,
                                     in,
                                     ldFac,
                                     null);
        mListLevel = in.readInt();
        mListStyle = in.readInt();
        mLeftIndent = in.readFloat();
        mLabelOffset = in.readFloat();
    }
  
    public void writeData(DataOutput out,
                          LeafDataFactory ldFac) throws IOException

    {
        // Writes 0 for no label, or 1 followed by the label's own data; this is the flag that
        // readData tests.
        if(mListLabel == null) {
            out.writeShort((short)0);
        } else {
            out.writeShort((short)1);
            
            mListLabel.writeData(out, ldFac);
        }
        LeafNode.writeVector(mListBodies,
                             out,
                             ldFac,
                             null);
        out.writeInt(mListLevel);
        out.writeInt(mListStyle);
        out.writeFloat(mLeftIndent);
        out.writeFloat(mLabelOffset);
    }
}
