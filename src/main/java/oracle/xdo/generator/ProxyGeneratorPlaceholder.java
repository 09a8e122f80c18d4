package oracle.xdo.generator;

import java.util.Hashtable;

/**
 * Output that a ProxyGenerator keeps back until the values it depends on (such as cited page
 * numbers) are known.
 */
public interface ProxyGeneratorPlaceholder
{
  /**
   * gen is the generator the proxy wraps, and params holds every value given to putProperty up to
   * the replay.
   */
  void generatePlaceholderOutput(Generator gen, Hashtable params);
}
