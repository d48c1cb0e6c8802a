// Stand-in for Firebase Remote Config (not served on Maven Central): the console's values come
// from stubs/remote_config.properties; a key that is absent gives "".
package com.google.firebase.remoteconfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Properties values = new Properties();

    private FirebaseRemoteConfig() {
        // Values load once with no fetch step; the library returns defaults until fetched values
        // are activated.
        try (InputStream in = new FileInputStream("stubs/remote_config.properties")) {
            values.load(in);
        } catch (Exception e) {
            android.util.Log.w("FirebaseRemoteConfig", "no values: " + e);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
