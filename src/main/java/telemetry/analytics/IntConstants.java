/*
 * Integer constant interface whose single NO_VALUE constant is zero.
 */
package telemetry.analytics;

public interface IntConstants {
    public static final int NO_VALUE = 0;
}
