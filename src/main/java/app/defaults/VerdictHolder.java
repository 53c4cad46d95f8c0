/*
 * Gives shared access to one PlayIntegrityChecker instance, although verify is static and needs no
 * instance.
 */
package app.defaults;

public abstract class VerdictHolder {
    public static final PlayIntegrityChecker checker = new PlayIntegrityChecker();
}
