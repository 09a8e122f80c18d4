package oracle.xdo.template.online.dms.api.internal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;

/**
 * This object constructs a buffer of highest-priority records of a given buffer size
 * based upon their priority. This class inserts records into a heap while limiting the
 * maximum number of records in the buffer so that unlike insert and return strategy where
 * the entire original size is maintained, the corresponding storage stops growing at this
 * limit.
 * <p>
 * For example, let's say priority is set at natural order and buffer size is chosen to be 5.
 * When we insert into the priority buffer values [1...6], the result would be
 * records 2 to 6.
 * If we use reverse order, the result instead would be records [1..5].
 */
public class PriorityRecordBuffer
{
    /**
     * Number of records returned by getPriorityRecordList.
     */
    int mBufferSize = 0;
    /**
     * The queue holds one record more than the buffer, so getPriorityRecordList can leave out the
     * head record.
     */
    int mQueueSize = 1;
    boolean mNaturalOrder = true;
    PriorityQueue<PriorityRecord> mPriorityQueue = null;
    LinkedList<PriorityRecord> mRecordBuffer = null;
    /**
     * Never set to false in the code shown, so every call to getPriorityRecordList rebuilds the
     * snapshot.
     */
    boolean bBufferUpdated = true;

    /**
     * A convenience field used to alleviate garbage collection in the creation of
     * a priority record object.
     */
    private PriorityRecord mRecycledRecord = null;

    public PriorityRecordBuffer(int bufferSize, boolean naturalOrder)
    {
        mBufferSize = bufferSize;
        //Use this queue size for stabilizing the priority queue size
        //in order to remove non-leader buffer records last
        //This queue grows only up to the capacity.
        mQueueSize = bufferSize + 1;
        mNaturalOrder = naturalOrder;

        if(mNaturalOrder)
            mPriorityQueue =
                new PriorityQueue<PriorityRecord>(mQueueSize);
        else
        {
            //Intialze a queue with the maximum queue capacity and the reverse comparator
            mPriorityQueue =
                new PriorityQueue<PriorityRecord>(mQueueSize, new PriorityRecord.ReversePriorityComparator());
        }

    }
    
    /**
     * Once the queue holds bufferSize + 1 records, the head (lowest priority in natural order) is
     * dropped. Example: size 2, inserting 1, 2, 3, 4 leaves 2, 3, 4 in the queue.
     */
    public void insert(Object priority, Object record)
    {
        if(mPriorityQueue.size() < mQueueSize)
        {
            // The queue is not yet full, so the record is added without evicting another.
            mPriorityQueue.offer(new PriorityRecord(priority, record));
        }
        else
        {
            //The queue is full: drop the head record and reuse it
            //for the new priority and record.
            mRecycledRecord = mPriorityQueue.poll();
            // Reusing the polled object avoids creating a new one. It is off the queue here, so
            // changing its priority is allowed.
            mRecycledRecord.setPriority(priority);
            mRecycledRecord.setRecord(record);
            mPriorityQueue.offer(mRecycledRecord);
        }
    }
    public List<PriorityRecord> getPriorityRecordList()
    {
        //Snapshot the current queue state and populate the buffer
        if(bBufferUpdated)
        {
            mRecordBuffer = new LinkedList<PriorityRecord>();
            PriorityQueue<PriorityRecord> pq =
            new PriorityQueue<PriorityRecord>(mPriorityQueue);

            //Drain a copy of the queue instead of iterating over it, since the
            //iterator does not return the records in priority order.
            while(pq.size() > 0)
            {
                PriorityRecord pr = pq.poll();
                // The head comes off first and is left out once the rest fits. Example: with 6
                // queued and a buffer of 5, the first record polled is dropped and the other 5 are
                // kept.
                if(pq.size() < mBufferSize)
                {
                    // Adding at the front reverses the poll order, so the list starts with the
                    // highest priority (or the lowest, for reverse order).
                    mRecordBuffer.addFirst(pr);
                }
            }
        }
        return mRecordBuffer;
    }
   
    /**
     * Assumes every record was inserted as an Integer; any other type throws a ClassCastException.
     */
    public List<Integer> getPriorityRecordIndices()
    {
        List<PriorityRecord> recordList = getPriorityRecordList();
        List<Integer> indices = new ArrayList<Integer>();
        for(PriorityRecord pr : recordList)
        {
            indices.add((Integer)pr.getRecord());
        }
        return indices;
    }
   
    @Override
    public String toString()
    {
        String str = "Buffer Size: " + mBufferSize + "\n";
        str += mPriorityQueue.toString();
        return str;
    }
   
    /**
     * Demo: inserts ten seeded random priorities into a buffer of 3 and prints the three that are
     * kept.
     */
    public static void main(String[] args)
    {
        int bufferSize = 3;
        PriorityRecordBuffer prb = new PriorityRecordBuffer(bufferSize, true);
        Random generator = new Random(10000);
        long st = System.currentTimeMillis();
        List<Double> dbls = new ArrayList<Double>(10);
        int dataSize = 10;
       
        for(int i=0; i<dataSize; i++)
        {
            double ii = (double)generator.nextInt()/1000000;
            dbls.add(ii);
            System.out.println(ii);
        }
       
        for(int i=0; i<dataSize; i++)
        {
            double priority = dbls.get(i);
            prb.insert(priority, i);
        }
        long elapsed = System.currentTimeMillis() - st;
        System.out.print("Elapsed time for building buffer from " + dataSize + " records is " +
        ((double)elapsed)/1000 + " seconds.");
       
       
        List<PriorityRecord> pqList = prb.getPriorityRecordList();
        System.out.println("Size: " + pqList.size() + ",  " + pqList);
        System.out.println(prb.getPriorityRecordIndices());
    }
}
