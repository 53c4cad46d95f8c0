/*
 * Turns the certificates configured for a document type's purpose into X509Certificate objects,
 * and separately reads the AUA list from the stored app configuration. parseCertificates cuts the
 * PEM block out of each configured string, strips its markers, Base64-decodes the body and parses
 * it with the X.509 CertificateFactory. loadAuaList reads the "app_config" string through
 * EncryptedPrefs and maps it with Gson. The two methods share no state.
 */
package app.facematch

import android.util.Base64

import com.google.gson.Gson

import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import `in`.gov.valberio.network.models.config.internal.Purpose
import `in`.gov.valberio.network.models.localfacematch.DocumentType

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import app.config.AppConfigManager
import app.config.ConfigProvider
import app.util.EncryptedPrefs

class CertificateLoader(
    private val configProvider: ConfigProvider,
    private val certProvider: CertProvider,
    private val documentType: DocumentType,
) {
    fun parseCertificates(): MutableList<X509Certificate> {
        // Each of the three document types maps to KycVerification; as a when expression over the
        // enum, it must cover every constant.
        val purpose: Purpose = when (documentType) {
            DocumentType.AADHAAR -> Purpose.KycVerification
            DocumentType.PHOTO -> Purpose.KycVerification
            DocumentType.ONLINE_INTENT_DOC -> Purpose.KycVerification
        }
        // A missing config or no certificates for the purpose leaves the list empty rather than
        // null.
        val certificates = configProvider.loadCertificates()?.getCertificates(purpose)
        val x509CertificateList = mutableListOf<X509Certificate>()
        certificates?.forEach {
            val certificateString = it.value
            // Only the first certificate block in each string is taken; text around it is
            // discarded.
            val startIndex = certificateString.indexOf("-----BEGIN CERTIFICATE-----")
            // 25 is the length of the end marker
            val endIndex = certificateString.indexOf("-----END CERTIFICATE-----") + 25
            val pem = if (startIndex >= 0 && endIndex >= startIndex) {
                certificateString.substring(startIndex, endIndex).trim()
            } else {
                null
            }
            val parsedCert = if (!pem.isNullOrEmpty()) {
                try {
                    val decoded = Base64.decode(
                        pem.replace("-----BEGIN CERTIFICATE-----", "")
                            .replace("-----END CERTIFICATE-----", "").trim(),
                        Base64.DEFAULT
                    )
                    CertificateFactory.getInstance("X.509")
                        .generateCertificate(ByteArrayInputStream(decoded)) as X509Certificate
                } catch (e: Exception) {
                    // certificates that cannot be parsed are skipped
                    null
                }
            } else {
                null
            }
            // Entries without a begin marker, or that fail to decode or parse, are dropped, so the
            // result can be shorter than the configured set.
            parsedCert?.let { cert -> x509CertificateList.add(cert) }
        }
        return x509CertificateList
    }

    /**
     * Returns null when no config is stored or it has no security section or AUA list.
     */
    fun loadAuaList(): List<String>? {
        val configJson = EncryptedPrefs.getEncryptedString(AppConfigManager.sharedPrefHandler, "app_config")
        val configuration = if (configJson != null) {
            Gson().fromJson(configJson, AppConfiguration::class.java)
        } else {
            null
        }
        val security = configuration?.config?.security
        return security?.auaList
    }
}
