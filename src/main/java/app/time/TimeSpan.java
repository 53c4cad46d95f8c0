/*
 * Defines long sentinels for infinite spans and an int ZERO that is set during static
 * initialization.
 */
package app.time;

public abstract class TimeSpan implements Comparable {
    public static final long INFINITE = Long.MAX_VALUE;
    public static final long NEG_INFINITE = -9223372036854775805L;
    public static final int ZERO;

    static {
        int scale = Limits.SCALE;
        ZERO = 0;
    }
}
