package oracle.xdo.delivery;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The MultipleRequestHandler is used to send a document to multiple destinations.
 * 
 * To use, instantiate an instance, and use addRequest() to add the multiple
 * delivery requests to be submitted.  Open an output stream to the document
 * with getDocumentOutputStream().  Write the contents of the document, then
 * call submitRequests().  When the request submission has completed, call
 * closeRequests() to flush all the outstanding requests.
**/

public class MultipleRequestHandler
{
  /** CVS repository version */
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/MultipleRequestHandler.java /main/5 2010/09/28 15:16:43 rsmith Exp $";
  
  /**
   * Replaced on every getDocumentOutputStream call.
   */
  private SharedOutputStream mOut;
  private Vector mReqs = new Vector();
  
  public MultipleRequestHandler()
  {
  }

  
  /**
   * Add a delivery request to the multiple request queue.
   * @param pRequest The request to add
  **/
  public void addRequest(DeliveryRequest pRequest)
  {
    mReqs.addElement(pRequest);
  }


  /**
   * Enumerates the live request list in the order added.
   */
  public Enumeration getRequests()
  {
    return(mReqs.elements());
  }

  
  /**
   * Get an OutputStream for the document.  When the output stream is closed,
   * the requests queued in the multiple request handler will be ready for 
   * submission, or can go ahead and be submitted.
  **/
  public OutputStream getDocumentOutputStream() throws DeliveryException
  {
    // Streams are taken from the requests present now; requests added later do not receive the
    // document. With no requests, the shared stream is built over an empty array.
    OutputStream[] outs = new OutputStream[mReqs.size()];
    for ( int i=0; i < mReqs.size(); i ++ )
    {
      // If one request fails here, streams already opened for earlier requests are not closed by
      // this method.
      outs[i] = ((DeliveryRequest)mReqs.elementAt(i)).getDocumentOutputStream();
    }
    mOut = new SharedOutputStream(outs);
    return(mOut);
  }
  
  
  /**
   * Submit the individual requests.
   * This should be called after the document output stream has been closed.
  **/
  public void submitRequests() throws DeliveryException
  {
    // The first failing submit ends the loop, so later requests are not submitted.
    for ( int i=0; i < mReqs.size(); i ++ )
    {
      ((DeliveryRequest)mReqs.elementAt(i)).submit();
    }
  }
  
  
  /**
   * Close all the delivery requests in the multiple request queue.
   * This should be called after the submitRequests method has returned. 
   *
  **/
  public void closeRequests() throws DeliveryException
  {
    // The first failing close ends the loop, leaving later requests open.
    for ( int i=0; i < mReqs.size(); i ++ )
    {
      ((DeliveryRequest)mReqs.elementAt(i)).close();
    }
  }

}
