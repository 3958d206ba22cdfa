// Stand-in for the platform: logger.
package kd.bos.logging;

public interface Log {
    void info(String msg);
}
