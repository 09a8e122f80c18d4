package oracle.xdo.batch.bursting;

/**
 * Told of each bursting document (one key of the split data) as it is rendered and delivered;
 * the document carries its key, status ("success" or "fail"), log and outputs.
 */
public interface BurstingStatusListener
{
  void beforeProcessDocument(BurstingDocument document);
  void afterProcessDocument(BurstingDocument document);
  void beforeDocumentDelivery(BurstingDocument document);
  void afterDocumentDelivery(BurstingDocument document);
}
