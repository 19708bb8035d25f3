/*
 * A LiveData observer that completes a task source from a WorkManager job's state. SUCCEEDED sets
 * a null result. FAILED sets an MlKitException with code 2. Any other state, such as ENQUEUED or
 * RUNNING, leaves the task pending and waits for the next change.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.MlKitException;

final class zzazm implements Observer {
    private final TaskCompletionSource zza;

    @Override
    public final void onChanged(final Object argument) {
        TaskCompletionSource source = this.zza;
        WorkInfo workInfo = (WorkInfo) argument;
        int i = zzazx.zzc;
        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
            source.setResult(null);
            return;
        }
        if (workInfo.getState() == WorkInfo.State.FAILED) {
            source.setException(new MlKitException("Scheduled download failed.", 2));
        }
    }

    zzazm(final TaskCompletionSource completionSource) {
        this.zza = completionSource;
    }
}
