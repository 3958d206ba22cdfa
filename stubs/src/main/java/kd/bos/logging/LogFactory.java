// Stand-in for the platform: logger factory (writes to stderr).
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        final String name = cls.getSimpleName();
        return new Log() {
            public void info(String msg) {
                System.err.println("[" + name + "] " + msg);
            }
        };
    }
}
