/*
 * Loads the bundled certificate list from the app asset "certificates.json", decodes it as UTF-8
 * and parses it with Gson into a CertificateResponse.
 */
package app.config;

import android.content.Context;

import com.google.gson.Gson;

import in.gov.valberio.network.models.certificate.CertificateResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import java.nio.charset.StandardCharsets;

public final class AssetCertificateSource implements CertificateSource {
    public final Context context;

    public AssetCertificateSource(Context context) {
        this.context = context;
    }

    /**
     * Reads the whole asset into one string before parsing. Any failure, including an IOException
     * from opening the asset, propagates unchanged as an undeclared exception via sneakyThrow.
     * Empty text makes Gson return null, which the not-null check then rejects with an exception.
     */
    public final CertificateResponse readCertificates() {
        try {
            InputStream stream = this.context.getAssets().open("certificates.json");
            Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8), 8192);
            String readText;
            try {
                readText = TextStreamsKt.readText(reader);
            } catch (Throwable e) {
                // closeFinally closes the reader on the failure path and keeps the original
                // throwable as the one rethrown.
                CloseableKt.closeFinally(reader, e);
                throw e;
            }
            // On success the reader is closed before parsing, so the asset stream is released even
            // if the JSON turns out to be malformed.
            CloseableKt.closeFinally(reader, null);
            CertificateResponse fromJson = new Gson().fromJson(readText, CertificateResponse.class);
            Intrinsics.checkNotNullExpressionValue(fromJson, "fromJson(...)");
            return fromJson;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
