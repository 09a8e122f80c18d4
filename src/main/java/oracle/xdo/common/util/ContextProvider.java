package oracle.xdo.common.util;

import java.util.Hashtable;

/**
 * An object (e.g. a document) that carries a table of context values.
 */
public interface ContextProvider
{
  /**
   * A raw Hashtable, so keys and values are untyped; Hashtable rejects null keys and values.
   */
  Hashtable getContext();

  void setContext(Hashtable ctx);
}
