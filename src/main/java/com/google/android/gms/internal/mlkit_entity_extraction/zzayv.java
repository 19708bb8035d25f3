/*
 * A Callable that runs zzayx.zzc and returns null. zzayx.zza schedules it on an executor, and any
 * zzam from loading the model propagates out of it.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.knowledge.cerebra.sense.textclassifier.tclib.zzam;

import java.util.concurrent.Callable;

final class zzayv implements Callable {
    private final zzayx zza;

    zzayv(zzayx downloader) {
        this.zza = downloader;
    }

    @Override
    public final Object call() throws zzam {
        zza.zzc();
        return null;
    }
}
