package oracle.xdo.batch.bursting;

import oracle.xdo.common.log.Logger;

/** Takes rendered bursting documents from the queue and delivers each, until the queue ends. */
public class DocumentDeliveryThread extends Thread
{
  private DocumentDelivery mDelivery;
  private DocumentQueue mQueue;

  public DocumentDeliveryThread(DocumentDelivery delivery, DocumentQueue queue)
  {
    mDelivery = delivery;
    mQueue = queue;
  }

  public void run()
  {
    try
    {
      // A null from the queue means it has ended and is empty, which stops the thread.
      for (BurstingDocument d; (d = mQueue.getNextDocument()) != null; )
        deliver(mDelivery, d);
    }
    catch (InterruptedException e)
    {
      // An interrupt ends this thread, and documents still in the queue are left for other
      // threads.
      Logger.log(e);
    }
  }

  /** Delivers a bursting-file document through its channels, a control-file one through its channel unless FILE. */
  static void deliver(DocumentDelivery delivery, BurstingDocument d)
  {
    delivery.setBurstingDocument(d);
    if ("1".equals(d.getDocumentSource()))
    {
      // A bursting-file document with no channels, or an empty table of them, is not delivered.
      if (d.getCoreDeliveryChannels() != null && d.getCoreDeliveryChannels().size() > 0)
        delivery.submitCoreDeliveryRequests();
    }
    else if (d.deliveryChannel != null && !"FILE".equalsIgnoreCase(d.deliveryChannel.channelType))
      delivery.submitEnterpriseDeliveryRequest();
  }
}
