/*
 * Returns the logger for a name, reusing the one the global LogManager already holds, otherwise
 * creating one and registering it there.
 */
package oracle.xdo.template.online.dms.common;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class DMSLoggerManager
{
    static LogManager logMgr = LogManager.getLogManager();

    /**
     * Synchronized so the lookup and registration run as one step for concurrent callers.
     */
    public synchronized static Logger getLogger(String packageName)
    {
        Logger logger = logMgr.getLogger(packageName);
        if(logger == null)
        {
            logger = Logger.getLogger(packageName);
            logMgr.addLogger(logger);
        }
        return logger;
    }
}
