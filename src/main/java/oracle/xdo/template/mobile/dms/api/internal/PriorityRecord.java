package oracle.xdo.template.mobile.dms.api.internal;

import java.util.Comparator;

/**
 * Represents a container of (object, priority) pair used by PriorityRecordBuffer
 * class to filter maximum or minimum records for sort using priority queue. 
 */
public class PriorityRecord implements Comparable<PriorityRecord>
{
    /**
     * Reverse single column comparator. Compares the object value only according to 
     * the natural order of object. 
     *
     */
    static class ReversePriorityComparator implements Comparator<PriorityRecord>
    {

        @Override
        public int compare(PriorityRecord o1, PriorityRecord o2)
        {
            return o2.compareTo(o1);
        }
    } 

    /**
     * Must implement Comparable and be mutually comparable with the other priorities in the same
     * queue, or compareTo throws ClassCastException.
     */
    Object mPriority=null;
    Object mRecord=null;    
    
    public PriorityRecord(Object priority, Object record)
    {
        super();
        this.mRecord=record;
        this.mPriority = priority;
    }
    
    @Override
    public int compareTo(PriorityRecord o)
    {        
        // Raw cast: a null or non-Comparable priority fails here at comparison time.
        return ((Comparable)mPriority).compareTo(o.mPriority);
    }
    
    public Object getPriority()
    {
        return this.mPriority;
    }
    
    public Object getRecord()
    {
        return this.mRecord;
    }
    
    /**
     * The setters let PriorityRecordBuffer reuse an instance instead of allocating a new one on
     * each insert.
     */
    public void setPriority(Object priority)
    {
        this.mPriority = priority;
    }
    
    public void setRecord(Object record)
    {
        this.mRecord = record;
    }
    
    public String toString()
    {
        return "Priority: " + mPriority + ", Record: " + mRecord;
    }
}
