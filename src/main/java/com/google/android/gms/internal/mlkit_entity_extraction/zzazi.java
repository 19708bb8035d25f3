/*
 * A task continuation that turns a download lookup result into either that same result or null,
 * after calling zzb on the record it holds. A null input, or any state whose ordinal is not 1,
 * produces a null result.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.RemoteModel;

import java.util.concurrent.TimeUnit;

final class zzazi implements SuccessContinuation {
    private final zzadi zzc;

    @Override
    public final Task then(final Object nullable) {
        zzadi downloadRecord = this.zzc;
        zzae request = (zzae) nullable;
        if (request != null) {
            zzacr.zzg(request.zzd());
        }
        // This runs for every input, including null, before the state is examined.
        downloadRecord.zzb(TimeUnit.MILLISECONDS);
        Task task;
        if (request == null) {
            task = Tasks.forResult(null);
        } else {
            zzad unspecified = zzad.UNSPECIFIED;
            // Ordinal 1 passes the request through. Ordinals 0 and 2 fall through to the branch
            // that formats the state's code. Every other ordinal returns null directly.
            int ordinal = request.zzd().ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    return Tasks.forResult(request);
                }
                if (ordinal != 2) {
                    return Tasks.forResult(null);
                }
            }
            int statusCode = request.zzd().zza();
            new StringBuilder(89).append("getDownloadedFilesForModel(): Resulting file not correctly downloaded. State: ").append(statusCode).toString();
            task = Tasks.forResult(null);
        }
        return task;
    }

    /**
     * Only the record is kept; the downloader and the model are not stored.
     */
    zzazi(final zzazx downloader, final RemoteModel remoteModel, final zzadi downloadRecord) {
        this.zzc = downloadRecord;
    }
}
