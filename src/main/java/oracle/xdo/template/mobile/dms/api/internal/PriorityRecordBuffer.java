package oracle.xdo.template.mobile.dms.api.internal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;

/** 
 * Implements a priority queue using Java SDK priority queue implementation to 
 * find sorted m records, with given priority, out of a sequence of n records where n may be 
 * larger than requested (required) buffer size m. This avoids sorting all data records.
 * 
 * The implementation is based upon the Java SDK PriorityQueue<E> class and it takes 
 * advantage of the fact that after N records are added one by one, the queue has the 
 * remaining (N - bufferSize) records stored at the head of 
 * the queue. This allows O(1) removal of (N - bufferSize) records (or 
 * O(N-bufferSize) for all records) and requires no O(N) steps in addition to adding
 * the records. Similarly, this gives us O(NlogM) performance.
 * 
 * When requested buffer size exceeds the data size, this implementation is slightly 
 * less efficient than using a sort once API without requiring addition memory space. 
 * For design with buffer threshold, the best strategy is to avoid using this 
 * implementation if requested buffer size > buffer threshold value such that 
 * memory is not wasted.
 */
public class PriorityRecordBuffer
{
    /**
     * The queue holds one extra slot beyond the requested size, so after every insert the head is
     * the entry that will be dropped next.
     */
    int mBufferSize = 0;
    int mQueueSize = 1;
    boolean mNaturalOrder = true;
    PriorityQueue<PriorityRecord> mPriorityQueue = null;
    LinkedList<PriorityRecord> mRecordBuffer = null;
    /**
     * Never cleared, so getPriorityRecordList rebuilds the list on every call.
     */
    boolean bBufferUpdated = true;
    
    /**
     * With normalOrder true the queue head is the smallest priority and the largest priorities are
     * kept; false keeps the smallest ones.
     */
    public PriorityRecordBuffer(int bufferSize, boolean normalOrder)
    {
        mBufferSize = bufferSize;
        mQueueSize = bufferSize + 1;
        this.mNaturalOrder = normalOrder;
        if (this.mNaturalOrder)
            mPriorityQueue = new PriorityQueue<PriorityRecord>(mQueueSize);
        else
            mPriorityQueue = new PriorityQueue<PriorityRecord>(mQueueSize, new PriorityRecord.ReversePriorityComparator());
    }
    
    /**
     * Reused on each eviction so a full buffer allocates no new records.
     */
    private PriorityRecord mRecycledRecord =null;
    
    public void insert(Object priority, Object record)
    {        
        // Fills up to bufferSize + 1 entries before any eviction starts.
        if (mPriorityQueue.size() < mQueueSize)
            mPriorityQueue.offer(new PriorityRecord(priority, record));
        else 
        {
            // Removes the head before adding, even when the new priority ranks worse than it; the
            // new entry is always kept, and only the next poll drops the weaker one.
            mRecycledRecord = mPriorityQueue.poll();
            mRecycledRecord.setPriority(priority);
            mRecycledRecord.setRecord(record);
            mPriorityQueue.offer(mRecycledRecord);
        }
    }
    
    /**
     * Returns at most bufferSize entries in best-first order. Example: size 3 with a queue holding
     * 1,4,7,9 in natural order polls 1,4,7,9; 1 is skipped because 3 entries remain after it, and
     * the list becomes [9,7,4].
     */
    public List<PriorityRecord> getPriorityRecordList()
    {
        if (bBufferUpdated)
        {
            mRecordBuffer = new LinkedList<PriorityRecord>();
            // Polls a copy so the live queue stays intact.
            PriorityQueue<PriorityRecord> pq = new PriorityQueue<PriorityRecord>(mPriorityQueue);
            
            while (pq.size() > 0)
            {
                PriorityRecord pr = pq.poll();
                // Only the final bufferSize polls are kept, which drops the surplus entries at the
                // head.
                if (pq.size() < mBufferSize)
                    mRecordBuffer.addFirst(pr);
            }
        }
        
        return mRecordBuffer;
    }
    
    /**
     * Returns integer indices of records corresponding to the priority for sort. 
     * To retrieve the records, the indices need to be used with the original data
     * structure that contains the unsorted or raw data. 
     * @return A list of subsetted, prioritized record indices. 
     */
    public List<Integer> getPriorityRecordIndices()
    {
        // Records must hold Integer values, or the cast below throws ClassCastException.
        List<PriorityRecord> recordList = getPriorityRecordList();
        List<Integer> indices = new ArrayList<Integer>();
        
        for (PriorityRecord pr : recordList)
            indices.add((Integer)pr.getRecord());
        
        return indices;
    }    
    
    public String toString()
    {
       String str = "Buffer Size: " + mBufferSize +"\n";        
       str +=  mPriorityQueue.toString();
       return str;
    }
    
    
    /**
     * Standalone demo: ten random priorities into a buffer of size 3; the fixed Random seed makes
     * the output repeatable.
     */
    public static void main(String[] args)
    {
        int bufferSize = 3;
        PriorityRecordBuffer prb = new PriorityRecordBuffer(bufferSize, true);
        Random generator = new Random(10000);
        long st = System.currentTimeMillis();
        
        // Build the test priority records
        List<Double> dbls = new ArrayList<Double>(10);
        int dataSize = 10;
        for (int i=0; i < dataSize; i++)
        {
            double ii = generator.nextInt()/1E06;
            dbls.add(ii);
            System.out.println(ii);
        }        
        
        // Calculate timing performance for building the buffer
        for (int i=0; i < dataSize; i++)
        {
            double priority = dbls.get(i);
            prb.insert(priority, i);
        }
        
        long elapsed = System.currentTimeMillis() - st;
        System.out.print("Elapsed time for building buffer from " + dataSize + " records is " + (elapsed/1000.0) + " seconds.");
        
        List<PriorityRecord> pqList = prb.getPriorityRecordList();
        System.out.println("Size: " + pqList.size() + ",  " + pqList);
        System.out.println(prb.getPriorityRecordIndices());
    }
}
