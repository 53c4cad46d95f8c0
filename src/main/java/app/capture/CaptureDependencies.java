package app.capture;

import app.connectivity.ConnectivityProvider;
import app.network.PayloadCertificateProvider;

/**
 * Groups three providers fixed at construction; telemetry holds the ConnectivityProvider and
 * errorHandler the PayloadCertificateProvider.
 */
public final class CaptureDependencies {
    public final PidRepositoryStub repository;
    public final ConnectivityProvider telemetry;
    public final PayloadCertificateProvider errorHandler;

    public CaptureDependencies(PidRepositoryStub pidRepositoryStub, ConnectivityProvider connectivityProvider, PayloadCertificateProvider payloadCertificateProvider) {
        this.repository = pidRepositoryStub;
        this.telemetry = connectivityProvider;
        this.errorHandler = payloadCertificateProvider;
    }
}
