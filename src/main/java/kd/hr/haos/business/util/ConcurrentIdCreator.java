/*
 * Generates increasing long ids from the millisecond clock shifted left 12 bits, with one static
 * counter shared by every instance.
 */
package kd.hr.haos.business.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程安全的主键生成器：毫秒时间戳左移 12 位后递增，进程内唯一且递增
 */
public class ConcurrentIdCreator {

    private static final AtomicLong LAST = new AtomicLong();

    public long getId() {
        long base = System.currentTimeMillis() << 12;
        // If several ids are taken in the same millisecond, each gets the previous id plus one.
        return LAST.updateAndGet(last -> Math.max(last + 1, base));
    }
}
