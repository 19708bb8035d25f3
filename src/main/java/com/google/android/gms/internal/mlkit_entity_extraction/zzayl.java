/*
 * Wraps a SharedPrefManager in a Callable that returns its ML SDK instance id. zzayq schedules one
 * at construction so the lookup runs off the caller's thread.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import java.util.concurrent.Callable;

final class zzayl implements Callable {
    private final SharedPrefManager zza;

    private zzayl(SharedPrefManager manager) {
        this.zza = manager;
    }

    static Callable zza(SharedPrefManager manager) {
        return new zzayl(manager);
    }

    @Override
    public final Object call() {
        return zza.getMlSdkInstanceId();
    }
}
