package oracle.xdo.batch;

import java.util.Vector;

/**
 * This interface defines the interception mechanism. Listener implementing this interface
 * could subscribe to certain events during batch bursting.
 *
 * 
 */
public interface BurstingListener {
  /** Called before the bursting process starts */
  void beforeProcess();
  /** Called after the bursting process ends */
  void afterProcess();
  /** Called before a request processing starts*/
  void beforeProcessRequest(int requestIndex );
  /** Called after a request processing completes*/
  void afterProcessRequest(int requestIndex);
  /** Called before a document (within current request) processing starts*/
  void beforeProcessDocument(int requestIndex, int docIndex);
  /** Called after a document (within current request) processing completes*/
  void afterProcessDocument(int requestIndex, int docIndex, Vector output);
  /** Called before the delivery of a document (within current request) starts*/
  void beforeDocumentDelivery(int requestIndex, int docIndex, String filename);
  /** Called after the delivery of a document (within current request) completes or fails*/
  void afterDocumentDelivery(int requestIndex, int docIndex, String type, Object content, Vector errors);
}
