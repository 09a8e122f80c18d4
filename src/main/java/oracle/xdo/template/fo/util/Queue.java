/*
 * Singly linked first-in, first-out queue; it is serializable along with its nodes, so writing a
 * queue to an object stream saves every element still in it.
 */
package oracle.xdo.template.fo.util;

import java.io.Serializable;

public class Queue implements Serializable {

    protected QueueNode mHead;
    protected QueueNode mTail;

    public Queue() {
        mTail = null;
        mHead = null;
    }

    public void put(Object o) {
        QueueNode node = new QueueNode();
        node.object = o;
        node.next = null;

        if (mTail == null) {
            //means list is empty
            mHead = node;
            mTail = node;
        } else {
            mTail.next = node;
            mTail = node;
        }
    }

    /**
     * Returns null when empty; removing the last node also clears mTail so the next put restarts
     * the list at mHead.
     */
    public Object get() {

        if (mHead == null) {
            //means empty list.
            return null;
        } else {
            Object o = mHead.object;
            mHead = mHead.next;
            if (mHead == null) {
                mTail = null;
            }
            return o;
        }
    }

    final class QueueNode implements Serializable {

        Object object;
        QueueNode next;
    }
}
