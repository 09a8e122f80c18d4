package oracle.xdo.generator;

/**
 * A proxy over a stream-writing generator (PDF); reusable static content is cached in the
 * generator it wraps.
 */
public class ProxyStreamGenerator extends ProxyGenerator
{
  /**
   * Adds nothing to ProxyGenerator, so every call is forwarded in the same way.
   */
  public ProxyStreamGenerator(Generator target)
  {
    super(target);
  }
}
