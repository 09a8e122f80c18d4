/* Stand-in for the maker's crypto toolkit: data content of a CMS signed data. */
package oracle.security.crypto.cms;

public class CMSDataContentInfo extends CMSContentInfo
{
  private final byte[] mData;

  CMSDataContentInfo(byte[] data)
  {
    super(CMS.id_data);
    mData = data;
  }

  public byte[] getData() { return mData; }
}
