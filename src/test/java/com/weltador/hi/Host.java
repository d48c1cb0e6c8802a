package com.weltador.hi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.weltador.stubs.ReplacementServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host's part for tests and the start command: the signing certificate and the servers. */
public final class Host {
    /** The port the JVM's proxy settings name (pom property proxy.port), so parallel runs can each have their own. */
    public static final int SERVER_PORT = Integer.getInteger("http.proxyPort", 18080);

    private Host() {
    }

    /** Gives the app its signing certificate (stubs/signing-cert.der), as a device does for an installed app. */
    public static void giveCertificate(Context context) throws Exception {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[]{new Signature(Files.readAllBytes(Paths.get("stubs/signing-cert.der")))};
    }

    /** Starts the replacement server that the JVM's proxy settings send the app's requests to. */
    public static void startServer() throws IOException {
        try {
            ReplacementServer.start(SERVER_PORT);
        } catch (BindException alreadyServedByAnotherSandbox) {
            // a test class in another Robolectric sandbox started it
        }
    }
}
