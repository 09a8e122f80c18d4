/*
 * Supplies the SSH cipher factory; the class-name argument is ignored and a new JCECipherFactory
 * is always returned.
 */
package oracle.xdo.delivery.ssh2.cipher;

import oracle.xdo.delivery.ssh2.cipher.jce.JCECipherFactory;

public class AbstractCipherFactory {
   
  private AbstractCipherFactory() {
  }

  public static CipherFactory getSSHCipherFactory(String factoryClassName) {
    return new JCECipherFactory();
  }

} // AbstractCipherFactory
