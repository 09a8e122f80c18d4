/*
 * FIFO queue capped at the limit given to the constructor; a put beyond it throws
 * IndexOutOfBoundsException, which PageAreaQueue catches to switch or spill buffers.
 */
package oracle.xdo.template.fo.util;

public class LengthQueue extends Queue {

    private int limit;
    private int count;

    public LengthQueue(int max) {
    	super();
        count = 0;
        limit = max;
        mTail = null;
        mHead = null;
    }

    public void put(Object o) {
        if (count < limit) {
            count++;
            super.put(o);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public Object get() {
        Object o = super.get();
        if (o != null) {
            count--;
        }
        return o;
    }

    public int size() {
        return count;
    }
}
