/*
 * Cancels running processes once their registered timeout has passed. A lazily created singleton
 * schedules RecurringTask on one daemon thread. registerCancel stores an expiry time for each
 * process and deregisterCancel drops it. The task cancels and removes entries that are past their
 * expiry. shutdown stops the thread and clears the singleton, so the next getInstance builds a
 * fresh one.
 */
package oracle.xdo.template;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import oracle.xdo.common.log.Logger;

/**
 * Manager to manage the cancellation of FO processing.
 */
public final class CancelManager
{

  private static CancelManager s_manager;
  private static Object s_lock = new Object();
  private int m_check_interval_secs = 60;
  /**
   * The thread is a daemon, so a pending check does not keep the JVM from exiting.
   */
  private ScheduledExecutorService m_cancelservice = Executors.newScheduledThreadPool(1,
    new ThreadFactory()
  {
    @Override
    public Thread newThread(Runnable r)
    {
      Thread thread = new Thread(r, "CancelManager");
      thread.setDaemon(true);
      return thread;
    }
  });
  
  /**
   * Keys are held weakly, so a process that is no longer referenced elsewhere can drop out of the
   * map without being deregistered.
   */
  private Map<Cancellable, Long> m_procMap  = new WeakHashMap<Cancellable, Long>(10);
  
  
  public static CancelManager getInstance()
  {
      if (s_manager == null)
      {
          synchronized (s_lock)
          {
              if (s_manager == null)
              {
                  s_manager = new CancelManager();
              }
          }
      }
      return s_manager;
  }
  
  /**
   * The first check runs at once. The 60-second delay is counted from the end of each run, so a
   * process can be cancelled up to about a minute after it expires.
   */
  private CancelManager() {
      m_cancelservice.scheduleWithFixedDelay(new RecurringTask(), 0,
                                             m_check_interval_secs,
                                             TimeUnit.SECONDS);
  }
  
  public void registerCancel(Cancellable proc, int timeout_secs) {
      synchronized (s_manager)
      {
          // Multiplying by 1000L keeps the arithmetic in long. For example, 300 seconds registered
          // at time T expires at T + 300000 ms. Registering the same process again replaces its
          // expiry.
          long expireTimeMillis = System.currentTimeMillis() + timeout_secs * 1000L;
          m_procMap.put(proc, expireTimeMillis);
      }
  }
  
  public void deregisterCancel(Cancellable proc) {
      synchronized (s_manager)
      {
          m_procMap.remove(proc);
      }
  }
  
  public static void shutdown() {
      if(s_manager != null) {
          s_manager.m_cancelservice.shutdown();
          s_manager.m_procMap.clear();
          s_manager = null;
      }
  }
  
  /** Cancels registered processes whose timeout has expired. */
  private class RecurringTask implements Runnable 
  {
      public void run() 
      {
          try
          {
              // The task holds the same lock as register and deregister, so the map is not changed
              // while it is being iterated.
              synchronized(s_manager) {
                  Iterator<Map.Entry<Cancellable, Long>> it = m_procMap.entrySet().iterator();
                  while(it.hasNext()) {
                      Map.Entry<Cancellable, Long> e = it.next();
                      if(e.getKey() instanceof Cancellable) {
                          Cancellable proc = e.getKey();
                          Long expireTime = e.getValue();
                          long currentTime = System.currentTimeMillis();
                          // Entries are removed right before cancelProcess(), so each process is
                          // cancelled at most once.
                          if(currentTime > expireTime) {
                              it.remove();
                              // A failing cancelProcess is only logged, so the rest of the map is
                              // still processed.
                              try {
                                  proc.cancelProcess();
                              } catch (RuntimeException re) {
                                  Logger.log(re, 5);
                              }
                              Logger.log(proc.getClass().getSimpleName()+"#cancelProcess() is called", 3);
                          }                       
                      } else {
                          Logger.log("Cancel not supported for this type of process", 5);
                          it.remove();
                      }
                  }
              }
          }
          catch (RuntimeException re)
          {
              // Catching here keeps the scheduled task alive, because an exception escaping run
              // would stop all later runs.
              Logger.log(re, 5);
          }
      }
    }
    
}
