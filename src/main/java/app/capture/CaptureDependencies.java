package app.capture;

import app.core.ConnectivityProvider;
import app.network.PayloadCertificateProvider;

/**
 * Groups three providers fixed at construction; telemetry holds the ConnectivityProvider and
 * errorHandler the PayloadCertificateProvider.
 */
public final class CaptureDependencies {
    public final CaptureRdApi repository;
    public final ConnectivityProvider telemetry;
    public final PayloadCertificateProvider errorHandler;

    public CaptureDependencies(CaptureRdApi pidRepositoryStub, ConnectivityProvider connectivityProvider, PayloadCertificateProvider payloadCertificateProvider) {
        this.repository = pidRepositoryStub;
        this.telemetry = connectivityProvider;
        this.errorHandler = payloadCertificateProvider;
    }
}
