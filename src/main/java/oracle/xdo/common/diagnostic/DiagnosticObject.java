package oracle.xdo.common.diagnostic;

/**
 * A diagnostic record of a job, as made by DiagnosticFactory for one type.
 */
public interface DiagnosticObject
{
  public enum Type
  {
  }
}
