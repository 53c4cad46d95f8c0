/*
 * Gathers several small platform adapters behind one class. It maps capture inputs to images,
 * looks up local and remote module versions and picks between them, creates key-pair generators,
 * settings and a named service, and supplies a shared component. The apiLevel field, set at
 * construction, decides what apply does; only level 3 converts the input. The no-argument
 * constructor uses 24 and ensureInstance uses 0, so instances built those ways hand inputs back
 * unchanged. selectModule reads versions through whatever VersionProvider it is given, which may
 * be this same object delegating to ModuleLoader.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.camera.core.ImageProcessingUtil;

import camera.ReaderProxy;
import capture.CaptureInput;
import crypto.EngineFactory;
import defaults.SessionDefaults;
import features.FeatureFlags;
import functions.Mapper;
import imaging.ImageFrame;
import imaging.SafeReader;
import inject.InstanceProvider;
import integrity.NamedService;
import integrity.ServiceFactory;
import modules.ModuleLoader;
import modules.ModuleSelector;
import modules.SelectionResult;
import modules.VersionProvider;
import fetch.NetworkResource;
import settings.SettingsData;
import settings.SettingsParser;
import shared.SharedComponent;
import timing.TimeSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class SdkCompatProvider implements Mapper, InstanceProvider, VersionProvider,
        ModuleSelector, ServiceFactory, EngineFactory, SettingsParser {

    /**
     * Created lazily by ensureInstance and stays null until that method has run.
     */
    public static SdkCompatProvider instance;

    /**
     * Chooses the branch taken in apply; it is public, so changing it after construction changes
     * how later apply calls behave.
     */
    public int apiLevel;

    public SdkCompatProvider(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public SdkCompatProvider() {
        // Level 24 falls into the default branch of apply, so instances built this way return
        // their input as is.
        this(24);
    }

    /**
     * Builds default settings whose first value lies one hour past the current time.
     */
    public static SettingsData createBackoffPolicy(TimeSource config) {
        SessionDefaults sessionDefaults = new SessionDefaults(8);
        FeatureFlags featureFlags = new FeatureFlags(true, false, false);
        Objects.requireNonNull(config);
        // Measured from the wall clock at call time, so each call produces a different expiry and
        // the value moves if the device clock is changed.
        long expiresAt = System.currentTimeMillis() + 3600000;
        return new SettingsData(expiresAt, sessionDefaults, featureFlags,
                10.0,
                1.2,
                60);
    }

    public static NetworkResource openHttpConnection(String fileUrl) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(fileUrl).openConnection();
        httpURLConnection.setRequestMethod("GET");
        // connect() runs before wrapping, so NetworkResource receives an already-open connection,
        // and a failure to connect surfaces here as IOException.
        httpURLConnection.connect();

        return new NetworkResource(httpURLConnection);
    }

    /**
     * Synchronized on the class so concurrent first calls create only one instance; later calls
     * leave an existing instance untouched.
     */
    public static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new SdkCompatProvider(0);
        }
    }

    @Override
    public final SettingsData buildPolicy(TimeSource backoffConfig, JSONObject data) {
        // The JSON data is not read; the result depends only on the current time.
        return createBackoffPolicy(backoffConfig);
    }

    @Override
    public final Object apply(Object obj) {
        switch (apiLevel) {
            case 3: {
                CaptureInput input = (CaptureInput) obj;
                // The reader matches the input's width and height, uses JPEG format and holds at
                // most two images at once.
                ImageReader reader = ImageReader.newInstance(input.size.getWidth(), input.size.getHeight(), ImageFormat.JPEG, 2);
                ReaderProxy config = new ReaderProxy(reader);
                SafeReader resource = new SafeReader(config);
                ImageFrame image;
                // The reader serves only this one conversion and is closed right after it, also
                // when the conversion throws.
                try {
                    image = ImageProcessingUtil.b(resource, (byte[]) input.data);
                } finally {
                    resource.close();
                }
                Objects.requireNonNull(image);
                Objects.requireNonNull(null);
                throw null;
            }
            default:
                // Every level other than 3 passes the input through unchanged.
                return obj;
        }
    }

    @Override
    public final int getLocalVersion(Context context, String moduleId) {
        return ModuleLoader.getLocalVersion(context, moduleId);
    }

    @Override
    public final Object createKeyPairGenerator(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // With a null provider the JCA picks the highest-priority installed provider that supports
        // the algorithm; otherwise only the given provider is asked, and NoSuchAlgorithmException
        // is thrown if it lacks the algorithm.
        if (provider == null) {
            return KeyPairGenerator.getInstance(algorithm);
        } else {
            return KeyPairGenerator.getInstance(algorithm, provider);
        }
    }

    @Override
    public final int resolveDynamiteVersion(Context context, String moduleId, boolean useLatest) {
        return ModuleLoader.getRemoteVersion(context, moduleId, useLatest);
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        // Hands the listener back unchanged, as wrapInputConnection does for connections.
        return keyListener;
    }

    @Override
    public final Object get() {
        SharedComponent component = SharedComponent.instance;
        // Failing here keeps a missing component from reaching callers as null.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public ProviderInfo getProviderInfo(ResolveInfo resolveInfo) {
        // Throws for every input; no provider info is ever returned.
        throw new IllegalStateException("Unable to get provider info prior to API 19");
    }

    public Signature[] getSigningSignatures(PackageManager packageManager, String packageName)
            throws PackageManager.NameNotFoundException {
        // GET_SIGNATURES asks for the package's signing certificates; an unknown package name
        // raises NameNotFoundException to the caller.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        return inputConnection;
    }

    public List queryResolvedServices(PackageManager packageManager, Intent serviceIntent) {
        // Returns an empty immutable list without consulting the package manager, so callers see
        // no matching services.
        return Collections.emptyList();
    }

    @Override
    public final SelectionResult selectModule(Context context, String moduleId, VersionProvider moduleVersion) {
        SelectionResult versionInfo = new SelectionResult();

        versionInfo.localVersion = moduleVersion.getLocalVersion(context, moduleId);
        int remoteVersion;
        // When the local version is 0, the remote lookup is made with useLatest set to true;
        // otherwise it is made with false.
        if (versionInfo.localVersion != 0) {
            remoteVersion = moduleVersion.resolveDynamiteVersion(context, moduleId, false);
            versionInfo.remoteVersion = remoteVersion;
        } else {
            remoteVersion = moduleVersion.resolveDynamiteVersion(context, moduleId, true);
            versionInfo.remoteVersion = remoteVersion;
        }

        // Both versions at 0 give selection 0. Otherwise the larger version decides: local 4 and
        // remote 4 give -1, local 4 and remote 7 give 1, and local 0 with remote 3 gives 1.
        if (versionInfo.localVersion == 0) {
            if (remoteVersion == 0) {
                versionInfo.selection = 0;
                return versionInfo;
            }
        }

        if (versionInfo.localVersion >= remoteVersion) {
            versionInfo.selection = -1;
        } else {
            versionInfo.selection = 1;
        }
        return versionInfo;
    }

    /**
     * Does nothing; the battery-saver flag is ignored.
     */
    public void onStatusChanged(boolean isBatterySaveMode) {
    }

    @Override
    public final Object createService() {
        // Each call builds a new NamedService instead of reusing one.
        return new NamedService("IntegrityService");
    }
}
