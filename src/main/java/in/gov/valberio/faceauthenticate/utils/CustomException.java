/*
 * Checked exception whose only constructor passes the given message to Exception.
 */
package in.gov.valberio.faceauthenticate.utils;

public final class CustomException extends Exception{
    public CustomException(String message) {
        super(message);
    }
}
