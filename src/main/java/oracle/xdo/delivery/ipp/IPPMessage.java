package oracle.xdo.delivery.ipp;

import java.util.Vector;

/**
 * An IPP message: version, operation id (request) or status code (response), request id and
 * the attributes in the order of their groups. A value that repeats an attribute is a further
 * attribute of the same name.
 */
public class IPPMessage implements IPPConstants
{
  /**
   * A message read from a stream overwrites this with the version it carries.
   */
  private int mVersion = VERSION_1_1;
  private int mCode;
  private int mRequestId;
  private final Vector mAttributes = new Vector();

  public IPPMessage(int pCode, int pRequestId)
  {
    mCode = pCode;
    mRequestId = pRequestId;
  }

  public int getVersion() { return mVersion; }

  public void setVersion(int pVersion) { mVersion = pVersion; }

  /** The operation id of a request, the status code of a response. */
  public int getCode() { return mCode; }

  public int getRequestId() { return mRequestId; }

  /**
   * IPP status codes 0x0000 to 0x00FF are the successful ones. For a request the code is the
   * operation id instead, so this test only means something on a response.
   */
  public boolean isSuccessful() { return mCode < 0x100; }

  /**
   * The live vector; adding to it changes the message.
   */
  public Vector getAttributes() { return mAttributes; }

  public void addAttribute(IPPAttribute pAttr) { mAttributes.addElement(pAttr); }

  /** The first attribute of the name, or null. */
  public IPPAttribute getAttribute(String pName)
  {
    for (int i = 0; i < mAttributes.size(); i++)
    {
      IPPAttribute a = (IPPAttribute) mAttributes.elementAt(i);
      if (a.getName().equals(pName))
        return a;
    }
    return null;
  }

  /** The first value of the attribute, or null. */
  public Object getAttributeValue(String pName)
  {
    IPPAttribute a = getAttribute(pName);
    return a == null ? null : a.getValue();
  }

  /**
   * Starts a group header each time the set id changes. A byte array value shows only its length.
   */
  public String dumpMessage()
  {
    StringBuffer sb = new StringBuffer("version=0x").append(Integer.toHexString(mVersion))
      .append(" code=0x").append(Integer.toHexString(mCode)).append(" request-id=").append(mRequestId);
    int group = -1;
    for (int i = 0; i < mAttributes.size(); i++)
    {
      IPPAttribute a = (IPPAttribute) mAttributes.elementAt(i);
      if (a.getAttributeSetId() != group)
        sb.append("\n group 0x").append(Integer.toHexString(group = a.getAttributeSetId()));
      Object v = a.getValue();
      sb.append("\n  ").append(a.getName()).append(" (0x").append(Integer.toHexString(a.getValueTag()))
        .append(") = ").append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
    }
    return sb.toString();
  }
}
