/*
 * Logs the milliseconds between successive check calls on one instance; each check moves the
 * reference time forward, so intervals never overlap.
 */
package kd.hr.haos.business.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 分段耗时日志：每个检查点记录距上个检查点的毫秒数
 */
public class TimeLogger {

    private static final Log logger = LogFactory.getLog(TimeLogger.class);

    /**
     * The first check measures from when the instance was created.
     */
    private long last = System.currentTimeMillis();

    public static TimeLogger create() {
        return new TimeLogger();
    }

    public void check(String label) {
        long now = System.currentTimeMillis();
        logger.info(label + " cost " + (now - last) + "ms");
        last = now;
    }
}
