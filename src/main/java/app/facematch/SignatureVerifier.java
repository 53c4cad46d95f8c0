/*
 * Verifies the XML digital signature on a payload for a document type and reports only true or
 * false. The payload is parsed as namespace-aware DOM, and the first xmldsig Signature element is
 * taken. If KeyInfo embeds a certificate, it is used only when its organization matches the list
 * of allowed organizations from a CertificateLoader built from VerifierConfig. If no certificate
 * is embedded, each certificate known for the type is tried instead. Every exception inside the
 * try becomes false.
 */
package app.facematch;

import java.io.StringReader;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kotlin.NoWhenBranchMatchedException;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.signing.CompatHelper;
import in.gov.valberio.network.models.localfacematch.DocumentType;

public final class SignatureVerifier {

    public final CompatHelper validator;
    public final VerifierConfig config;

    public SignatureVerifier(CompatHelper validator, VerifierConfig config) {
        super();
        this.validator = validator;
        this.config = config;
    }

    public final boolean verify(String payload, DocumentType type) {
        // Only ordinals 0 to 2 are accepted. Any other type throws before the try, so that
        // exception reaches the caller instead of becoming false.
        int ordinal = type.ordinal();
        if (ordinal != 0 && ordinal != 1 && ordinal != 2) {
            throw new NoWhenBranchMatchedException();
        }

        CertificateLoader certLoader = new CertificateLoader(
                config.configProvider,
                config.certProvider,
                type
        );

        boolean verified = false;
        try {
            // Initializes the Apache XML security library before XMLSignature is constructed.
            Init.init();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required for the search for Signature by namespace below to
            // match.
            factory.setNamespaceAware(true);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
            NodeList signatures = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(payload)))
                    .getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
            // The exception is caught by the outer catch, so a payload with no signature returns
            // false.
            if (signatures.getLength() == 0) {
                throw new IllegalArgumentException("Cannot find Signature element");
            }
            // Only the first Signature element is verified, and any others are ignored.
            Node signature = signatures.item(0);

            // Prefer the certificate embedded in the signature's KeyInfo
            X509Certificate certificate = null;
            try {
                // Any failure here, including a missing KeyInfo, leaves certificate null and sends
                // control to the fallback.
                certificate = new XMLSignature((Element) signature, null).getKeyInfo().getX509Certificate();
            } catch (Exception e) {
                // no usable embedded certificate
            }

            if (certificate == null) {
                // Fall back to the known certificates for this document type
                for (X509Certificate candidate : certLoader.parseCertificates()) {
                    // Returns at the first certificate that verifies. An empty list, or no match,
                    // gives false.
                    if (CompatHelper.verifyXmlSignature(signature, candidate)) {
                        return true;
                    }
                }
                return false;
            }

            // An embedded certificate whose organization is not in the list leaves verified false
            // without checking the signature.
            if (CompatHelper.matchesOrganization(certificate, certLoader.loadAuaList())) {
                verified = CompatHelper.verifyXmlSignature(signature, certificate);
            }
        } catch (Exception e) {
            // any parsing or verification error leaves the document unverified
        }
        return verified;
    }
}
