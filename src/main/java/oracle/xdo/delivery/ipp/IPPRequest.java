package oracle.xdo.delivery.ipp;

/**
 * An IPP operation request. Its attributes are written in the order they are added; a change
 * of attribute set id starts a new group.
 */
public class IPPRequest extends IPPMessage
{
  private static int sRequestId = 0;

  public IPPRequest(int pOperationId)
  {
    super(pOperationId, nextRequestId());
  }

  private static synchronized int nextRequestId()
  {
    // Shared by all requests and synchronized, so each call gets the next number, starting at 1.
    return ++sRequestId;
  }

  public int getOperationId() { return getCode(); }

  /** Adds an operation attribute. */
  public void addAttribute(int pValueTag, String pName, Object pValue)
  {
    addAttribute(new IPPAttribute(pValueTag, pName, pValue));
  }
}
