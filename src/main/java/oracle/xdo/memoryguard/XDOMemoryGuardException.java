/*
 * Common superclass for the memory guard exceptions, which cover data size, free memory,
 * formatting time and query time limits. Each constructor only forwards its arguments to
 * XDOException.
 */
package oracle.xdo.memoryguard;

import oracle.xdo.XDOException;

/**
 * Base class of memory guard related exception
 */
public class XDOMemoryGuardException extends XDOException
{
  public XDOMemoryGuardException()
  {
    super();
  }
  
  public XDOMemoryGuardException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public XDOMemoryGuardException(String message)
  {
    super(message);
  }
  
  public XDOMemoryGuardException(Throwable cause)
  {
    super(cause);
  }
}
