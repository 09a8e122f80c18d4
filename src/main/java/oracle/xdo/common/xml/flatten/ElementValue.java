/*
 * Holds one node's fixed-size record for a tree flattened into a RandomAccessFile: parent,
 * previous and next links, one long per branch child and one int string index per leaf child. The
 * constructor sizes the record from the ElementModel's leaf and branch children. A record is
 * filled by loadFromFile at the current file pointer or by the setters, which mark it dirty. It is
 * saved by writeToFile, which either overwrites it at its known position or appends it. Loading is
 * refused while unsaved changes exist, so writes must come before the next load.
 */
package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.StringCollection;

/**
 * Container for values contained in a node , read from or to be written to file
 *
 * Record structure in the data file:
 * 8 bytes: parent OID, used to locate own parent (if available)
 * 8 bytes: previous OID, used to locate the previous sibling of the node
 * 8 bytes: next OID, used to locate the next sibling ot the node
 *
 * 8 *'no of branch' bytes: - branch list, used to store file offset of the firstchild
 * 4 *'leaf children count' bytes: - leaf list, the index of each leaf value in the string collection
 *                                 (-1 if there is no value)
 *
 * The own position of the record is not written to file.
 */

public class ElementValue implements Cloneable {
    /**
     * Status bits kept in mStatus: HASDATA means writeToFile has something to save, and DIRTY
     * means the record was changed through a setter since it was last loaded.
     */
    static final public int STATUS_HASDATA = 0x01;
    static final public int STATUS_DIRTY = 0x02;
    /**
     * Built without a model, so its leaf and branch arrays are never allocated and its record size
     * stays at the 24 bytes of the three links.
     */
    static public final ElementValue NULL = new ElementValue(null);
    public final static int VAL_NULL = -1;
    /**
     * Both markers are negative, so isUnwritten and the position checks below treat either as "no
     * position in the file".
     */
    public final static long POS_EMPTY = -1L;
    public final static long POS_NULL = -2L;
    private ElementModel mModel;

    private long mParentPos = POS_EMPTY;
    private long mPrevPos = POS_EMPTY;
    private long mNextPos = POS_EMPTY;
    private long mMyPos = POS_EMPTY;

    private int mStatus = 0b00;
    /**
     * Bytes the record takes on file: 24 plus 8 per branch plus 4 per leaf; for example, 2
     * branches and 3 leaves give 24 + 16 + 12 = 52.
     */
    private int mRecSize;

    private ValueStruct mValues[];
    private long[] mBranches;

    /**
     * A shallow clone, after which the leaf and branch arrays are rebuilt so the copy can be
     * changed without touching this record; the model is shared, and null is returned after
     * logging if cloning fails.
     */
    public ElementValue makeCopy() {
        ElementValue copy = null;
        try {
            copy = (ElementValue) this.clone();
            copy.mValues = new ValueStruct[mValues.length];
            for (int i = 0; i < mValues.length; i++) {
                copy.mValues[i] = mValues[i].makeCopy();
            }
            copy.mBranches = new long[mBranches.length];
            for (int i = 0; i < mBranches.length; i++) {
                copy.mBranches[i] = mBranches[i];
            }
        } catch (CloneNotSupportedException e) {
            Logger.log(this, e);
        }
        return copy;
    }

    /**
     * Overwrites links, position, status, leaf values and branch offsets in place, keeping this
     * object's arrays and record size, so src must come from the same model for the slots to line
     * up.
     */
    public void copyFrom(ElementValue src) {
        assert this.mModel == src.mModel;
        assert this.mValues.length == mValues.length;

        mParentPos = src.mParentPos;
        mPrevPos = src.mPrevPos;
        mNextPos = src.mNextPos;
        mMyPos = src.mMyPos;
        mStatus = src.mStatus;

        for (int i = 0; i < mValues.length; i++) {
            mValues[i].copyFrom(src.mValues[i]);
        }
        for (int i = 0; i < mBranches.length; i++) {
            mBranches[i] = src.mBranches[i];
        }
    }

    public ElementValue(ElementModel model) {
        mModel = model;
        mStatus = 0b00;

        int longSize=8;
        // parent, previous and next positions
        int basicSize = 3 * longSize;
        mRecSize = basicSize;

        ElementModel[] children;

        if (model != null) {
            children = mModel.getLeafChildren();

            // With no leaf children mValues is left null, while a missing branch list falls back
            // to an empty array.
            if (children != null) {

                mValues = new ValueStruct[children.length];

                for (int i = 0; i < mValues.length; i++) {
                    mValues[i] = new ValueStruct();
                    mRecSize += mValues[i].getByteSize();
                }
            }

            children = mModel.getBranchChildren();
            if (children != null) {

                mBranches=new long[children.length];
                for (int i = 0; i < children.length; i++) {
                    mBranches[i]=POS_EMPTY;
                    mRecSize += longSize;
                }
            } else {
                mBranches = new long[0];
            }
        }
    }

    /**
     * Returns the object to the unwritten state, with every position POS_EMPTY and both status
     * bits cleared, so it can be loaded or filled again.
     */
    public void reset() {
        int i;

        for (i = 0; i < mValues.length; i++) {
            mValues[i].reset();
        }

        for (i = 0; i < mBranches.length; i++) {
            mBranches[i] = POS_EMPTY;
        }

        mStatus = 0;

        mMyPos = POS_EMPTY;

        mParentPos = POS_EMPTY;
        mPrevPos = POS_EMPTY;
        mNextPos = POS_EMPTY;
    }

    /**
     * The offset just past this record, e.g. 100 + 52 = 152; a position of zero or less yields
     * POS_EMPTY.
     */
    public long getNextRecordPos() {
        long result = POS_EMPTY;

        if (mMyPos > 0) {
            result = mMyPos + mRecSize;
        }
        return result;
    }

    /**
     * Marks the record dirty before checking the index, and keeps only the first positive offset
     * stored in a slot, so later children never replace the recorded first child.
     */
    public void setChildFirstPos(int childIdx, long pos) {
        mStatus|=STATUS_HASDATA|STATUS_DIRTY;
        if (childIdx >= 0 && childIdx < mBranches.length) {
            if (mBranches[childIdx] <= 0) {
                mBranches[childIdx] = pos;
            }
        } else {
            int lng = (mBranches != null) ? mBranches.length : 0;
            throw new RuntimeException("childIdx is " + childIdx + ", not within 0 .. " + lng);
        }
    }

    public long getChildFirstPos(int childIdx) {
        if (childIdx >= 0 && childIdx < mBranches.length) {
            return mBranches[childIdx];
        } else {
            int lng = (mBranches != null) ? mBranches.length : 0;
            throw new RuntimeException("childIdx is " + childIdx + ", not within 0 .. " + lng);
        }
    }

    /**
     * The string goes into allStrs and only its index is kept for the file; a null value is stored
     * as index -1 with an empty string.
     */
    public void setValue(int childIdx, String value, StringCollection allStrs) throws IOException {
        mStatus|=STATUS_HASDATA|STATUS_DIRTY;
        if (childIdx >= 0 && childIdx < mValues.length) {
            mValues[childIdx].putValue(value, allStrs);
        } else {
            int lng = (mValues != null) ? mValues.length : 0;
            throw new RuntimeException("childIdx is " + childIdx + ", not within 0 .. " + lng);
        }
    }

    public void setParentPos(long parentPos) {
        mParentPos = parentPos;
        mStatus|=STATUS_HASDATA|STATUS_DIRTY;
    }

    public long getParentPos() {
        return mParentPos;
    }

    public long getNextPos() {
        return mNextPos;
    }

    /**
     * Refuses when DIRTY is set so unsaved changes are not lost by the reset that follows, and
     * afterwards leaves only HASDATA set.
     */
    public void loadFromFile(RandomAccessFile file, StringCollection allStrs) throws IOException {
        if ((mStatus & STATUS_DIRTY) != 0) {
            throw new IOException("Record has been updated, but not yet saved!");
        }

        reset();
        // the record starts at the current file position
        mMyPos = file.getFilePointer();
        read(file, allStrs);
        mStatus = STATUS_HASDATA;
    }

    /**
     * Field order must match write exactly: three links, then branch offsets, then leaf indices.
     */
    private void read(RandomAccessFile file, StringCollection allStrs) throws IOException {
        mParentPos = file.readLong();
        mPrevPos = file.readLong();
        mNextPos = file.readLong();

        int i;

        for (i = 0; i < mBranches.length; i++) {
            mBranches[i] = file.readLong();
        }

        for (i = 0; i < mValues.length; i++) {
            mValues[i].read(file, allStrs);
        }
    }

    /**
     * A negative own position means the record has never been placed in the file.
     */
    public boolean isUnwritten() {
        return mMyPos < 0;
    }

    public long getPosition() {
        return mMyPos;
    }

    public boolean hasBeenChanged() {
        return (mStatus & STATUS_DIRTY) != 0;
    }

    public boolean hasData() {
        return (mStatus & STATUS_HASDATA) != 0;
    }

    public void setHasData() {
        mStatus |= STATUS_HASDATA;
    }

    /**
     * Refuses to write until a parent position has been set; the record's own position is not
     * written.
     */
    private void write(RandomAccessFile file, StringCollection allStrs) throws IOException {
        if (mParentPos == POS_EMPTY) {
            throw new IOException("Parent position is set set.");
        }

        file.writeLong(mParentPos);
        file.writeLong(mPrevPos);
        file.writeLong(mNextPos);

        int i;

        for (i = 0; i < mBranches.length; i++) {
            file.writeLong(mBranches[i]);
        }
        for (i = 0; i < mValues.length; i++) {
            mValues[i].write(file, allStrs);
        }

    }

    /**
     * Returns the position where the next record can be appended. Records without data are skipped
     * and appendPos comes back unchanged.
     */
    public long writeToFile(RandomAccessFile raf, long appendPos, boolean reset, StringCollection allStrs) throws IOException {
        if ((mStatus & STATUS_HASDATA) == 0) {
            return appendPos; // nothing to do
        }

        // An already placed record is rewritten only when reset is true; without reset this branch
        // changes nothing.
        if (mMyPos >= 0) {
            // overwrite the file content
            if (reset && appendPos > 0) {
                // For example, an appendPos of 500 sets the next link to 502.
                mNextPos = appendPos + 2;
            }

            if (reset) {
                raf.seek(mMyPos);
                write(raf, allStrs);

                mStatus = STATUS_HASDATA;
                // After the overwrite the status is reduced to HASDATA and the record is handed
                // back to its model.
                mModel.setElementValue1(this);
            }

        } else {
            // append the record at the given position
            mMyPos = appendPos;
            raf.seek(appendPos);

            write(raf, allStrs);
            // The new append position is just past the record just written, i.e. appendPos +
            // mRecSize.
            appendPos = raf.getFilePointer();
        }

        if (reset) {
            // Clearing keeps the old position as the previous link, so the next node written
            // through this object points back to it as its previous sibling.
            long prevPos = mMyPos;
            reset();
            mPrevPos = prevPos;
        }

        return appendPos;
    }

    /**
     * Produces one line: the name padded to 32 characters, the own, parent, previous and next
     * positions, a '*' entry per branch, then an (index, 'value') pair per leaf.
     */
    @Override
    public String toString() {
        final StringBuffer sbuf = new StringBuffer(1024);

        sbuf.append(String.format("%1$32s", mModel.getLocalName()));
        sbuf.append(String.format(" %1$5d:%2$5d:%3$5d:%4$5d", mMyPos, mParentPos, mPrevPos, mNextPos));

        int i;

        for (i = 0; i < mBranches.length; i++) {
            sbuf.append(String.format("*%1$5d", mBranches[i]));
        }

        for (i = 0; i < mValues.length; i++) {
            sbuf.append(mValues[i].toString());
        }

        return sbuf.toString();
    }

    /**
     * Leaf i of the model corresponds to mValues[i]; its string goes into values at that leaf's
     * column index, so values must cover every column index. Leaves with no value yield "".
     */
    public void fetchColumnValues(String[] values, StringCollection allStrs) {

        ElementModel[] children = mModel.getLeafChildren();

        if (children == null) {
            return; // no leaf
        }

        for (int i = 0; i < mValues.length; i++) {
            int columnIdx = children[i].getColumnIdx();
            values[columnIdx] = mValues[i].getValue();
        }
    }

    /**
     * Sets only this node's leaf columns to null and leaves every other entry of values as it was.
     */
    public void clearColumnValues(String[] values) {

        ElementModel[] children = mModel.getLeafChildren();

        if (children == null) {
            return; // no leaf
        }

        for (int i = 0; i < mValues.length; i++) {
            int columnIdx = children[i].getColumnIdx();
            values[columnIdx] = null;
        }
    }

    /**
     * One leaf slot: mStrIdx is what is stored in the file and mValue is the matching string; -1
     * with "" means no value.
     */
    static class ValueStruct implements Cloneable {
        int mStrIdx = -1;
        String mValue = "";

        public void copyFrom(ValueStruct src) {
            this.mValue = src.mValue;
            this.mStrIdx = src.mStrIdx;
        }

        @Override
        public String toString() {

            return " (" + getMode() + ", " + (mValue == null ? "null" : "'" + mValue + "'") + ")";

        }

        public ValueStruct() {
        }

        /**
         * A field-by-field clone is enough here because the slot holds only an int and a String.
         */
        public ValueStruct makeCopy() {
            ValueStruct copy = null;
            try {
                copy = (ValueStruct) this.clone();
            } catch (CloneNotSupportedException e) {
                Logger.log(this, e);
            }
            return copy;
        }

        public void reset() {
            mStrIdx = -1;
            mValue = "";
        }

        /**
         * On non-null input the index returned by allStrs.add is kept, and that index is what
         * write later stores.
         */
        public void putValue(String value, StringCollection allStrs) throws IOException {
            if (value == null) {
                mValue = "";
                mStrIdx = -1;
            } else {
                mValue = value;
                mStrIdx = allStrs.add(value);
            }
        }

        public String getValue() {
            return mValue;
        }


        // a negative index means there is no value
        public void read(RandomAccessFile file, StringCollection allStrs) throws IOException {
            mStrIdx = file.readInt();
            if (mStrIdx < 0) {
                mValue = "";
            } else {
                mValue = allStrs.getStringForId(mStrIdx);
            }
        }

        private int getMode() {
            return mStrIdx;
        }

        /**
         * Writes only the 4-byte index, matching getByteSize; the string itself lives in the
         * collection.
         */
        public void write(RandomAccessFile file, StringCollection allStrs) throws IOException {
            file.writeInt(mStrIdx);
        }

        public int getByteSize() {
            return 4;
        }
    }
}
