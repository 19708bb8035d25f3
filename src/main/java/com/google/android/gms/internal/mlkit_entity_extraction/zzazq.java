/*
 * A Runnable that attaches a zzazm observer to the given LiveData, so the task source completes
 * when the work finishes. observeForever must be called on the main thread, so this runnable has
 * to be executed there.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import androidx.lifecycle.LiveData;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzazq implements Runnable {
    private final LiveData zza;
    private final TaskCompletionSource zzb;

    @Override
    public final void run() {
        LiveData liveData = this.zza;
        TaskCompletionSource source = this.zzb;
        int i = zzazx.zzc;
        liveData.observeForever(new zzazm(source));
    }

    zzazq(LiveData liveData, TaskCompletionSource completionSource) {
        this.zza = liveData;
        this.zzb = completionSource;
    }
}
