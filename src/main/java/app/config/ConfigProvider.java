package app.config;

import in.gov.valberio.network.core.AppCertificates;

/**
 * Where the stored configuration and certificates come from (AppConfigManager).
 */
public interface ConfigProvider {
    AppCertificates loadCertificates();
}
