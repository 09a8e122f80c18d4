/*
 * Contract for a factory that reports its name, default and supported SSH cipher names, and builds
 * SshCipher objects by name.
 */
package oracle.xdo.delivery.ssh2.cipher;

import java.util.List;

public interface CipherFactory {
   
  public void initialize();
 
  public String getDefaultCipher();

  public String getFactoryName();

  public List getSupportedCiphers();

  public SshCipher newInstance(String algorithm) throws Exception;

}
