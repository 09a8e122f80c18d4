/*
 * Hands out java.util.logging loggers by name, first asking the shared LogManager and creating and
 * registering a new logger only when none is found.
 */
package oracle.xdo.template.online.common;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class XDOLoggerManager {
    static LogManager logMgr = LogManager.getLogManager();

    public XDOLoggerManager() {
    }

    /**
     * Synchronized so that two threads asking for the same new name cannot both create and add a
     * logger.
     */
    public static synchronized Logger getLogger(String packageName) {
        Logger logger = logMgr.getLogger(packageName);

        if (logger == null) {
            logger = Logger.getLogger(packageName);
            logMgr.addLogger(logger);
        }
        return logger;
    }
}
