/*
 * Checked exception with no members beyond those inherited from Exception.
 */
package in.gov.valberio.faceauth.data.network.exceptions;

public final class NetworkException extends Exception {
}
