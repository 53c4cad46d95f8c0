package app.network;

/**
 * Which server call is running; TracingInterceptor stores the server time of the response in the
 * capture event field of this call.
 */
public enum TokenServiceMode {
    NONCE, TOKEN, CONFIG, NA, CREATE_PID
}
