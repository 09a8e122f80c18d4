package oracle.xdo.template.online.dms.api.internal;

import java.util.Comparator;

/**
 * Priority record assigns a priority index to a record
 * in a sorting application for tagging rows in a heap for quick
 * minimum value detection.
 * 
 * The need for this class came from the problem of keeping track of the data set's
 * added record.
 *
 */
public class PriorityRecord implements Comparable<PriorityRecord>
{
    /**
     * Reverses the priority order, so a PriorityQueue built with it keeps the largest priority at
     * its head.
     */
    static class ReversePriorityComparator implements Comparator<PriorityRecord>
    {
        @Override
        public int compare (PriorityRecord pr1, PriorityRecord pr2)
        {
            return pr2.compareTo(pr1);
        }
    }
    
    Object mPriority = null;
    Object mRecord = null;

    public PriorityRecord(Object priority, Object record)
    {
        mRecord = record;
        mPriority = priority;
    }

    @Override
    public int compareTo(PriorityRecord pr)
    {
        // Priorities must be mutually Comparable; a null or non-comparable priority throws at run
        // time.
        return ((Comparable)mPriority).compareTo(pr.mPriority);
    }

    public Object getPriority()
    {
        return mPriority;
    }

    public Object getRecord()
    {
        return mRecord;
    }

    /**
     * Changing the priority of a record that is already queued breaks the heap order; take it out
     * first.
     */
    public void setPriority(Object priority)
    {
        mPriority = priority;
    }

    public void setRecord(Object record)
    {
        mRecord = record;
    }

    @Override
    public String toString()
    {
        return "Priority: " + mPriority + ", Record: " + mRecord;
    }
}
