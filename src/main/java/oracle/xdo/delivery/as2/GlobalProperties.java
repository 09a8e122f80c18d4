package oracle.xdo.delivery.as2;

import java.io.File;

import oracle.xdo.delivery.DeliveryRequest;

/**
 * This class serve as the container of all processes
 * that are system-wide, and provide services to
 * users of the AS2 delivery mechanisms.
 *
 */

public class GlobalProperties implements AS2PropertyDefinitions
{
  /**
   * All state is static and set once by the first getInstance(DeliveryRequest). Later calls, even
   * with different request properties, return the same values.
   */
  private static GlobalProperties mInstance;
  private static String mMDNStore;
  private static String mTempDir;
  private static String mSenderPKCS12;
  private static String mSenderPKCS12Password;
  private static String mReceiverCertificates;

  private GlobalProperties(DeliveryRequest pReq)
  {
    mSenderPKCS12 = pReq.getStringProperty("AS2_SENDER_PKCS12_FILE:String");
    mSenderPKCS12Password =
        pReq.getStringProperty("AS2_SENDER_PKCS12_PASSWORD:String");
    mReceiverCertificates =
        pReq.getStringProperty("AS2_RECEIVER_CERTIFICATES_FILE:String");
    // MDNs and temporary files go to TEMP_DIR, else to the system's temporary directory
    String dir = pReq.getStringProperty("TEMP_DIR:String");
    // The path always ends with a separator so a file name can be appended directly. For example,
    // "/tmp" gives "/tmp/", and an MDN stored there becomes "/tmp/<id>.aps".
    mTempDir = (dir != null ? dir : System.getProperty("java.io.tmpdir")) + File.separator;
    mMDNStore = mTempDir;
  }

  public static GlobalProperties getInstance(DeliveryRequest pReq)
  {
    if (mInstance == null)
    {
      mInstance = new GlobalProperties(pReq);
    }
    return mInstance;
  }

  /**
   * Throws until getInstance(DeliveryRequest) has been called once.
   */
  public static GlobalProperties getInstance()
  {
    if (mInstance == null)
    {
      throw new RuntimeException("ERROR: GlobalProperties not initialized!!");
    }
    return mInstance;
  }

  public static String getMDNStore()
  {
    return mMDNStore;
  }

  public static String getTempDir()
  {
    return mTempDir;
  }
}
