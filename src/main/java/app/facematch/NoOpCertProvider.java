/*
 * A CertProvider that declares no members of its own.
 */
package app.facematch;

public final class NoOpCertProvider implements CertProvider {
}
