package oracle.xdo.batch.bursting;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.batch.BurstingListener;
import oracle.xdo.batch.DeliveryHelper;
import oracle.xdo.batch.object.Delivery;
import oracle.xdo.batch.object.Fax;
import oracle.xdo.batch.object.Ftp;
import oracle.xdo.batch.object.Message;
import oracle.xdo.batch.object.Print;
import oracle.xdo.batch.object.Webdav;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 * Delivers the output of the current bursting document through each of its channels: a batch
 * delivery object (e-mail, print, fax, FTP, WebDAV) through DeliveryHelper, or a path the output
 * is copied to. A failed delivery marks the document failed. The listeners are told of each
 * delivery; the request index they get counts the deliveries of this object.
 */
public class DocumentDelivery
{
  private FileHandler mFileHandler;
  private String mDeliveryConfigFile;
  private Vector mDeliveryStatus;
  private BurstingDocument bs;
  private BurstingListener mListener;
  private BurstingStatusListener mStatusListener;
  private int mRequestCount = 0;

  public DocumentDelivery(FileHandler fileHandler, String deliveryConfigFile)
  {
    mFileHandler = fileHandler;
    mDeliveryConfigFile = deliveryConfigFile;
  }

  public void addListener(BurstingListener listener)
  {
    mListener = listener;
  }

  public void addListener(BurstingStatusListener listener)
  {
    mStatusListener = listener;
  }

  public void setDeliveryStatusQueue(Vector status)
  {
    mDeliveryStatus = status;
  }

  public void setBurstingDocument(BurstingDocument document)
  {
    bs = document;
  }

  /** Delivers through the channels of a bursting-file document. */
  public void submitCoreDeliveryRequests()
  {
    Hashtable channels = bs.getCoreDeliveryChannels();
    for (Enumeration e = channels.elements(); e.hasMoreElements(); )
      deliver(e.nextElement());
  }

  /** Delivers through the channel of a delivery-control-file document. */
  public void submitEnterpriseDeliveryRequest()
  {
    deliver(bs.deliveryChannel.channel);
  }

  private void deliver(Object channel)
  {
    // The number is taken before the listeners run, so the before and after calls for one delivery
    // share it; the first delivery of this object gets 1.
    int request = ++mRequestCount;
    if (mListener != null)
      mListener.beforeDocumentDelivery(request, bs.getDocumentIndex(), bs.outputFile);
    if (mStatusListener != null)
      mStatusListener.beforeDocumentDelivery(bs);
    Vector errors = new Vector();
    // Only a String path is left over here, so any channel that is not one of these classes is
    // reported as "file".
    String type = channel instanceof Message ? "email" : channel instanceof Print ? "print"
      : channel instanceof Fax ? "fax" : channel instanceof Ftp ? "ftp"
      : channel instanceof Webdav ? "webdav" : "file";
    // the output format of a control-file delivery, else of the bursting-file document
    String format = bs.deliveryChannel != null ? bs.deliveryChannel.outputFormat : bs.outputType;
    try
    {
      if (channel instanceof String)
      {
        // Canonical paths treat two spellings of the same file as equal, so the output is never
        // copied onto itself; a copy that returns false is recorded as an error.
        if (!new File((String)channel).getCanonicalPath().equals(new File(bs.outputFile).getCanonicalPath())
            && !FPUtil.copyFile(new File(bs.outputFile), new File((String)channel)))
          errors.addElement(bs.outputFile + " could not be copied to " + channel);
      }
      else
      {
        if (channel instanceof Message)
        {
          // A message that does not ask for an attachment gets no file and is sent as it is
          // configured.
          if (((Message)channel).getAttachment())
            ((Message)channel).addAttachment(bs.outputFile, format);
        }
        else if (channel instanceof Print)
          ((Print)channel).setDocument(bs.outputFile, format);
        else if (channel instanceof Fax)
          ((Fax)channel).setDocument(bs.outputFile, format);
        else if (channel instanceof Ftp)
          ((Ftp)channel).setDocument(bs.outputFile, format);
        else if (channel instanceof Webdav)
          ((Webdav)channel).setDocument(bs.outputFile, format);
        // Each delivery gets a new helper, working in the run's temporary directory.
        DeliveryHelper helper = new DeliveryHelper(mFileHandler.getTempDir());
        if (mDeliveryConfigFile != null)
          helper.setDeliveryConfig(mDeliveryConfigFile);
        // A channel that is neither a String nor a Delivery fails this cast, and the catch below
        // records it as a failed delivery.
        helper.addRequest((Delivery)channel);
        if (!helper.submitRequests())
          errors.addElement("The " + type + " delivery of " + bs.outputFile + " failed");
      }
    }
    catch (Exception e)
    {
      Logger.log(e);
      errors.addElement(e.toString());
    }
    // The delivery type is recorded whether or not the delivery failed.
    bs.deliveryType = type;
    // The status is only ever set to "fail" here, so a successful delivery leaves the status from
    // rendering as it was.
    if (errors.size() > 0)
    {
      bs.status = "fail";
      // Vector.toString gives the errors as one line, e.g. "[a could not be copied to b]".
      bs.log = errors.toString();
    }
    if (mListener != null)
      mListener.afterDocumentDelivery(request, bs.getDocumentIndex(), type, channel, errors);
    if (mStatusListener != null)
      mStatusListener.afterDocumentDelivery(bs);
  }
}
