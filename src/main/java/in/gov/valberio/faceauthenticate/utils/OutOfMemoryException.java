package in.gov.valberio.faceauthenticate.utils;

public final class OutOfMemoryException extends Exception{
    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public OutOfMemoryException() {
        // This is a checked exception, unlike java.lang.OutOfMemoryError. It carries no message
        // and no cause.
        super();
    }
}
