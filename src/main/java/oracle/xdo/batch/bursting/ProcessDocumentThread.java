/*
 * A worker loop that pulls documents from the shared queue until getNextDocument returns null. It
 * lays out each one with the single ProcessDocument and hands it to DocumentDeliveryThread.deliver
 * unless layout left its status as "fail".
 */
package oracle.xdo.batch.bursting;

import oracle.xdo.common.log.Logger;

/** Takes bursting documents from the queue, renders and delivers each, until the queue ends. */
public class ProcessDocumentThread extends Thread
{
  public long start;
  public String id;
  private ProcessDocument mProcessor;
  private DocumentQueue mQueue;
  private DocumentDelivery mDelivery;

  public ProcessDocumentThread(ProcessDocument processor, DocumentQueue queue, DocumentDelivery delivery)
  {
    mProcessor = processor;
    mQueue = queue;
    mDelivery = delivery;
  }

  public void run()
  {
    try
    {
      for (BurstingDocument d; (d = mQueue.getNextDocument()) != null; )
      {
        // The one processor is reused for every document, so the current document must be set
        // before processLayout reads it.
        mProcessor.setBurstingDocument(d);
        mProcessor.processLayout();
        if (!"fail".equals(d.getStatus()))
          DocumentDeliveryThread.deliver(mDelivery, d);
      }
    }
    catch (InterruptedException e)
    {
      // An interrupt while taking from the queue is logged and ends this thread's loop.
      Logger.log(e);
    }
  }
}
