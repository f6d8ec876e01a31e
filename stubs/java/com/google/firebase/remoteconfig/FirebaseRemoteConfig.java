// Stand-in for Firebase's FirebaseRemoteConfig (com.google.firebase:firebase-config): only the members
// this app calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Config values from the classpath resource "/firebase-remote-config.properties" (none if it is
 * absent). fetch() reads the file, activateFetched() makes what was read the active values; a key
 * they lack reads as its value given to setDefaults, else as "".
 */
public class FirebaseRemoteConfig {
    private static final String RESOURCE = "/firebase-remote-config.properties";
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Properties fetched;
    private Properties active = new Properties();
    private Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads the values now; the cache age does not matter for a local file. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Properties properties = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            fetched = properties;
        }
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** Replaces the in-app default values, as the real setDefaults(Map) does. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    public synchronized String getString(String key) {
        Object fallback = defaults.get(key);
        return active.getProperty(key, fallback == null ? "" : String.valueOf(fallback));
    }
}
