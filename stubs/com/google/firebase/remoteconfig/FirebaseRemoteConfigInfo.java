// Replacement for Firebase Remote Config's FirebaseRemoteConfigInfo: state of the in-process config.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();
}
