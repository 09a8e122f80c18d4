package oracle.xdo.batch.bursting;

import java.util.Properties;

/** Signs a generated PDF document of a bursting run. */
public interface BurstingPDFSignature
{
  /**
   * Any failure reaches the caller as the declared checked Exception.
   */
  void applySignature(String tempUnsignedOut, String tempOutFile, Properties mConfigProps) throws Exception;
}
