package oracle.xdo.delivery.ssh2.hmac;

import oracle.xdo.delivery.ssh2.hmac.jce.JCEHMACFactory;

public class AbstractHMACFactory
{
  /**
   * Only the static method is used, so no instances are made.
   */
  private AbstractHMACFactory()
  {
  }

  /** Every name gives the JCE factory, as AbstractCipherFactory does. */
  public static HMACFactory getSshHMACFactory(String pFactoryName)
  {
    // The factory name is not looked at.
    return new JCEHMACFactory();
  }
}
