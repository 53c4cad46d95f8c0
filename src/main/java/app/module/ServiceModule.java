package app.module;

/**
 * The module object the providers of AppComponent take; it holds no state of its own.
 */
public final class ServiceModule {
}
