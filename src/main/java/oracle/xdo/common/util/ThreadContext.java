package oracle.xdo.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oracle.xdo.common.log.Logger;

/**
 * Values kept per thread, and cleaning tasks run when the thread's context is cleared
 * (clear(), or clearForCancel from another thread).
 */
public class ThreadContext
{
  private static final Hashtable<Thread, Hashtable<String, Object>> sContexts =
    new Hashtable<Thread, Hashtable<String, Object>>();
  private static final Hashtable<Thread, List<Object[]>> sTasks =
    new Hashtable<Thread, List<Object[]>>();

  public static Hashtable<String, Object> currentContext()
  {
    Thread t = Thread.currentThread();
    synchronized (sContexts)
    {
      Hashtable<String, Object> ctx = sContexts.get(t);
      if (ctx == null)
        sContexts.put(t, ctx = new Hashtable<String, Object>());
      return ctx;
    }
  }

  public static Object contextGet(String key)
  {
    return currentContext().get(key);
  }

  public static void contextPut(String key, Object value)
  {
    currentContext().put(key, value);
  }

  public static Object contextRemove(String key)
  {
    return currentContext().remove(key);
  }

  /**
   * Calls target.method(args) when the context is cleared. A String target names a class
   * (in this package when it has no package) whose static method is called.
   */
  public static void addCleaningTask(Object target, String method, Object[] args)
  {
    Thread t = Thread.currentThread();
    synchronized (sTasks)
    {
      List<Object[]> tasks = sTasks.get(t);
      if (tasks == null)
        sTasks.put(t, tasks = new ArrayList<Object[]>());
      tasks.add(new Object[] {target, method, args == null ? new Object[0] : args});
    }
  }

  public static void clear()
  {
    clearForCancel(Thread.currentThread());
  }

  /** Runs the thread's cleaning tasks and drops its context. */
  public static void clearForCancel(Thread t)
  {
    if (t == null)
      return;
    sContexts.remove(t);
    List<Object[]> tasks = sTasks.remove(t);
    if (tasks == null)
      return;
    for (Object[] task : tasks)
    {
      try
      {
        Object target = task[0];
        Class<?> cls = target.getClass();
        if (target instanceof String)
        {
          String name = (String)target;
          cls = Class.forName(name.indexOf('.') < 0 ? ThreadContext.class.getPackage().getName() + "." + name : name);
          target = null;
        }
        Object[] args = (Object[])task[2];
        for (Method m : cls.getMethods())
          if (m.getName().equals(task[1]) && m.getParameterTypes().length == args.length)
          {
            m.invoke(target, args);
            break;
          }
      }
      catch (Exception e)
      {
        Logger.log(e, 1);
      }
    }
  }
}
