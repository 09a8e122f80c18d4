package oracle.xdo.template.mobile.dms.api.internal;

/**
 * 
 * Contains a sorted record with data model and record index. 
 * This is a utility class for recording sort sequence and linking to data model 
 * for comparison. 
 *
 */
public class IndexedRecord implements Comparable<IndexedRecord>
{
    /**
     * Source of the sort keys; compareTo delegates to it.
     */
    private  IComponentData mComponentData = null;
    /**
     * Record index into the component data, not a position in the sorted list.
     */
    int mIndex = 0;
    
    
    public IndexedRecord(int index, IComponentData dm)
    {
        this.mIndex = index;
        this.mComponentData = dm;
    }
    
    @Override
    public int compareTo(IndexedRecord other)
    {
        int ret = 0;
        // Sort columns and directions are read again on every comparison, so changing them during
        // a sort makes the order inconsistent.
        ret = mComponentData.compare(mIndex, other.mIndex, mComponentData.getSortColumnSequence(), mComponentData.getSortDirection());
        return ret;
    }
    
    public int getRecordIndex()
    {
        return this.mIndex;
    }
}
