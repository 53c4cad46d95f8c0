package app.capture;

import app.core.ConnectivityProvider;
import app.network.PayloadCertificateProvider;

/**
 * Groups three providers fixed at construction: the create-PID API, the connectivity check and the
 * payload certificate provider.
 */
public final class CaptureDependencies {
    public final CaptureRdApi repository;
    public final ConnectivityProvider connectivity;
    public final PayloadCertificateProvider certificateProvider;

    public CaptureDependencies(CaptureRdApi repository, ConnectivityProvider connectivityProvider, PayloadCertificateProvider payloadCertificateProvider) {
        this.repository = repository;
        this.connectivity = connectivityProvider;
        this.certificateProvider = payloadCertificateProvider;
    }
}
