/*
 * Declares the component that provides zzayt. It requires zzayq and SharedPrefManager and is built
 * by zzayr.zza. The per-model zzayu instances do not keep any of their constructor arguments.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

public final class zzayu {
    public static final Component<?> zza;

    static {
        new GmsLogger("ModelDownloadLogger", "");
        Component.Builder builder = Component.builder(zzayt.class);
        builder.add(Dependency.required(zzayq.class));
        builder.add(Dependency.required(SharedPrefManager.class));
        builder.factory(zzayr.zza);
        zza = builder.build();
    }

    /**
     * Takes the logger, the preferences and the model, and stores none of them.
     */
    zzayu(zzayq metricsLogger, SharedPrefManager prefManager, RemoteModel remoteModel) {
    }
}
