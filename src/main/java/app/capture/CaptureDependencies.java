package app.capture;

import app.core.ConnectivityProvider;
import app.network.PayloadCertificateProvider;

/**
 * Groups three providers fixed at construction: the create-PID API, the connectivity check and the
 * payload certificate provider.
 */
public final class CaptureDependencies {
    public final CaptureRdApi captureApi;
    public final ConnectivityProvider connectivity;
    public final PayloadCertificateProvider certificateProvider;

    public CaptureDependencies(CaptureRdApi captureApi, ConnectivityProvider connectivityProvider, PayloadCertificateProvider payloadCertificateProvider) {
        this.captureApi = captureApi;
        this.connectivity = connectivityProvider;
        this.certificateProvider = payloadCertificateProvider;
    }
}
