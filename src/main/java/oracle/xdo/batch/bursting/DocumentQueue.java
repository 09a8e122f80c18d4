package oracle.xdo.batch.bursting;

import java.util.LinkedList;

/** Hands bursting documents from the data parser to the processing threads. */
public class DocumentQueue
{
  private final LinkedList mDocuments = new LinkedList();
  private boolean mEnd = false;

  public synchronized void add(BurstingDocument document)
  {
    mDocuments.addLast(document);
    // All waiting threads wake, but only one gets this document; the others check again and go
    // back to waiting.
    notifyAll();
  }

  /** No more documents will be added: waiting threads get null once the queue is empty. */
  public synchronized void setEndOfQueue()
  {
    mEnd = true;
    notifyAll();
  }

  /** The next document, waiting for one; null at the end of the queue. */
  public synchronized BurstingDocument getNextDocument() throws InterruptedException
  {
    // This is a loop rather than an if, because another thread may take the document first, and
    // wait can also return without a notify.
    while (mDocuments.isEmpty() && !mEnd)
      wait();
    // After the end is set, documents still queued are handed out before null is returned.
    return mDocuments.isEmpty() ? null : (BurstingDocument)mDocuments.removeFirst();
  }
}
