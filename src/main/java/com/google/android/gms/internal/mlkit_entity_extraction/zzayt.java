/*
 * Through LazyInstanceMap, creates and caches one zzayu for each RemoteModel key. Every entry
 * shares the logger and preference manager given here.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

public final class zzayt extends LazyInstanceMap {
    private final zzayq zza;
    private final SharedPrefManager zzb;

    zzayt(zzayq metricsLogger, SharedPrefManager prefManager, zzays placeholder) {
        this.zza = metricsLogger;
        this.zzb = prefManager;
    }

    @Override
    protected final Object create(Object any) {
        // LazyInstanceMap calls this for a key it has not cached yet. The key must be a
        // RemoteModel, or the cast throws.
        return new zzayu(zza, zzb, (RemoteModel) any);
    }
}
