package app.facematch;

/** Marker of the request validators. */
public interface InputValidator {
}
