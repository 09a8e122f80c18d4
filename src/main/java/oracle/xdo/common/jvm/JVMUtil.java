/*
 * Reports JVM memory figures, uptime and garbage-collection timing, and can trigger a full
 * collection, but only when enough time has passed since the last one. runOldGCGently compares
 * uptime against the start time and duration of the most recent collection. Those values come from
 * the young and old collector MXBeans, which are picked by matching VM-specific substrings in
 * their names. The trigger is System.gc() on HotSpot, and on JRockit a reflectively resolved
 * diagnostic command set up once in the static initializer.
 */
package oracle.xdo.common.jvm;

import com.sun.management.GcInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;
import java.util.List;

import oracle.xdo.common.log.Logger;

public class JVMUtil
{
    /**
     * Both flags come from a substring test on java.vm.name. They pick the collector-name patterns
     * and the GC trigger; when neither matches, the collector lookups return null and runOldGC
     * does nothing.
     */
    private static final boolean IS_JROCKIT = System.getProperty("java.vm.name").contains("JRockit");
    private static final boolean IS_HOTSPOT = System.getProperty("java.vm.name").contains("HotSpot");

    // Less than 5% of GC time => run full GC
    private static final int DEFAULT_GC_RATIO = 20;

    private static final Runtime mRuntime = Runtime.getRuntime();
    private static final RuntimeMXBean mRuntimeMXBean =
        ManagementFactory.getRuntimeMXBean();

    // Call diagnostic commands for JRockit
    private static Object mDiagnosticCommandObject = null;
    /**
     * Filled only by the static initializer on JRockit; both stay null on other VMs or when a
     * lookup step throws.
     */
    private static Method mDiagnosticCommandExecute = null;

    static {
        // Reaches the diagnostic command object through a reflective factory call and the object's
        // getDiagnosticCommand, then resolves its execute(String) method for later use by
        // runOldGC.
        if(IS_JROCKIT) {
            try {
                Class clzJVMFactory = Class.forName("");
                Method mtdGetJVM = clzJVMFactory.getDeclaredMethod("getJVM");
                Object objJVM = mtdGetJVM.invoke(null);

                Class clzJVM = objJVM.getClass();
                Method mtdGetDiagnosticCommand =
                    clzJVM.getDeclaredMethod("getDiagnosticCommand");
                mDiagnosticCommandObject = mtdGetDiagnosticCommand.invoke(objJVM);

                Class clzDiagnosticCommand = mDiagnosticCommandObject.getClass();
                // Climbs the superclass chain until it reaches the class with this exact name, so
                // execute is looked up where it is declared rather than on the runtime subclass.
                while(!"com.bea.jvm.DiagnosticCommand".equals(clzDiagnosticCommand.getName())) {
                    clzDiagnosticCommand = clzDiagnosticCommand.getSuperclass();
                }
                mDiagnosticCommandExecute =
                    clzDiagnosticCommand.getDeclaredMethod("execute", String.class);
            } catch (Exception e) {
                // Any reflection failure is logged at level 4 and not rethrown. runOldGC tests
                // only mDiagnosticCommandExecute, so it falls back to System.gc() when that field
                // stayed null.
                Logger.log(e, 4);
            }
        }
    }

    /**
     * Returns the first collector whose lowercased name contains a young-generation marker for the
     * detected VM, or null if none matches or the VM is neither JRockit nor HotSpot.
     */
    private static GarbageCollectorMXBean getYoungCollectorMXBean() {
        List<GarbageCollectorMXBean> gcbeans =
            ManagementFactory.getGarbageCollectorMXBeans();
        for(GarbageCollectorMXBean bean : gcbeans) {
            if(IS_JROCKIT &&
               bean.getName().toLowerCase().contains("young")) {
                return bean;
            } else if(IS_HOTSPOT &&
                      (bean.getName().toLowerCase().contains("scavenge") ||
                       bean.getName().toLowerCase().contains("new")      ||
                       bean.getName().toLowerCase().contains("young")    ||
                       bean.getName().toLowerCase().contains("copy")
                      )) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Same scan as the young lookup, but with old-generation markers ("old", and "marksweep" on
     * HotSpot).
     */
    private static GarbageCollectorMXBean getOldCollectorMXBean() {
        List<GarbageCollectorMXBean> gcbeans =
            ManagementFactory.getGarbageCollectorMXBeans();
        for(GarbageCollectorMXBean bean : gcbeans) {
            if(IS_JROCKIT &&
               bean.getName().toLowerCase().contains("old")) {
                return bean;
            } else if(IS_HOTSPOT &&
                      (bean.getName().toLowerCase().contains("marksweep") ||
                       bean.getName().toLowerCase().contains("old")
                      )) {
                return bean;
            }
        }
        return null;
    }

    public static boolean runOldGCGently() {
        return runOldGCGently(DEFAULT_GC_RATIO);
    }

    /**
     * Example with gcRatio 20: the last GC started at 10000 ms and took 200 ms, so the threshold
     * is 4000. At an uptime of 15000, 5000 > 4000 and a full GC runs. With no GC info, both values
     * are 0, so any positive uptime triggers it.
     */
    public static boolean runOldGCGently(int gcRatio) {
        long lastGcTime = getLastGCTime();
        long currTime = getUptime();
        long lastGcDuration = getLastGCDuration();
        if(currTime - lastGcTime > lastGcDuration * gcRatio) {
            Logger.log("Run full GC to free up memory", 1);
            runOldGC();
            return true;
        }
        return false;
    }

    private static void runOldGC() {
        if(IS_JROCKIT) {
            try {
                if(mDiagnosticCommandExecute != null) {
                    mDiagnosticCommandExecute.invoke(
                        mDiagnosticCommandObject, "runsystemgc full");
                } else {
                    System.gc();
                }
            } catch (Exception e) {
                Logger.log(e, 4);
            }
        }
        if(IS_HOTSPOT) {
            System.gc();
        }
    }

    public static long getMaxMemory() {
        return mRuntime.maxMemory();
    }

    public static long getTotalMemory() {
        return mRuntime.totalMemory();
    }

    public static long getUsedMemory() {
        return mRuntime.totalMemory() - mRuntime.freeMemory();
    }

    public static long getFreeMemory() {
        // Counts heap that is not yet committed as free. With max 1024, total 512 and free 100,
        // the result is 1024 − 512 + 100 = 612.
        return mRuntime.maxMemory() - mRuntime.totalMemory() + mRuntime.freeMemory();
    }

    // in milliseconds
    public static long getLastGCTime() {
        // Both inputs are GcInfo start times on the same uptime clock as getUptime. A value of 0
        // means no matching collector or no recorded GC.
        return Math.max(getLastYCTime(), getLastOCTime());
    }

    private static long getLastYCTime() {
        return getLastGCTime(getYoungCollectorMXBean());
    }

    private static long getLastOCTime() {
        return getLastGCTime(getOldCollectorMXBean());
    }

    // in milliseconds
    private static long getLastGCTime(GarbageCollectorMXBean bean) {
        GcInfo gcInfo = getLastGcInfo(bean);
        if(gcInfo != null) {
            return gcInfo.getStartTime();
        }
        return 0L;
    }

    // in milliseconds
    public static long getLastGCDuration() {
        // Picks the duration of whichever collection started later; on a tie, including both being
        // 0, the young collector's duration is used.
        long lastYCTime = getLastYCTime();
        long lastOCTime = getLastOCTime();
        if(lastOCTime > lastYCTime) {
            return getLastOCDuration();
        }
        return getLastYCDuration();
    }

    private static long getLastYCDuration() {
        return getLastGCDuration(getYoungCollectorMXBean());
    }

    private static long getLastOCDuration() {
        return getLastGCDuration(getOldCollectorMXBean());
    }

    // in milliseconds
    private static long getLastGCDuration(GarbageCollectorMXBean bean) {
        GcInfo gcInfo = getLastGcInfo(bean);
        if(gcInfo != null) {
            return gcInfo.getDuration();
        }
        return 0L;
    }

    /**
     * Returns null for a null bean. Otherwise the bean is cast to the com.sun.management
     * subinterface to reach getLastGcInfo, whose null result callers turn into 0.
     */
    private static GcInfo getLastGcInfo(GarbageCollectorMXBean bean) {
        // No matching collector found
        if(bean == null) {
            return null;
        }
        GcInfo gcInfo;
        gcInfo = ((com.sun.management.GarbageCollectorMXBean) bean).getLastGcInfo();
        return gcInfo;
    }

    // in milliseconds since the epoch
    public static long getStartTime() {
        return mRuntimeMXBean.getStartTime();
    }

    // milliseconds.
    public static long getUptime() {
        return mRuntimeMXBean.getUptime();
    }
}
