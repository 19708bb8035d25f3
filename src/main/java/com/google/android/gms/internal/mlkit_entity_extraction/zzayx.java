/*
 * Holds the current model file for one entity-extraction file group behind a reentrant lock. zza
 * schedules zzc on an executor. zzc waits for the download client's files, opens them as a model
 * and swaps the model in through zzd, and zzd closes whichever file it replaced. zzb takes the
 * lock, wraps the current file together with the change flag and an unlock callback, and clears
 * the flag, so each change is reported to one holder. close() passes null to zzd, which marks the
 * object closed; any file loaded after that is closed at once instead of stored.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.android.gms.tasks.Tasks;
import com.google.knowledge.cerebra.sense.textclassifier.tclib.zzal;
import com.google.knowledge.cerebra.sense.textclassifier.tclib.zzam;
import com.google.knowledge.cerebra.sense.textclassifier.tclib.zzan;
import com.google.knowledge.cerebra.sense.textclassifier.tclib.zzao;
import com.google.knowledge.cerebra.sense.textclassifier.tclib.zzp;
import com.google.mlkit.nl.entityextraction.EntityExtractionRemoteModel;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class zzayx implements zzao<zzp> {
    /**
     * The current model file. It is null before the first load and again after close.
     */
    private zzp zzd;
    /**
     * Set when close runs. From then on zzd closes each incoming file instead of keeping it.
     */
    private boolean zzf;
    /**
     * True when the file has changed since the last zzb call. It starts true, so the first holder
     * reports a change.
     */
    private boolean zze;
    private final Lock zzg;
    private final com.google.mlkit.nl.entityextraction.internal.downloading.zzc zza;
    private final zzwh zzb;
    private final String zzc;

    public zzayx(com.google.mlkit.nl.entityextraction.internal.downloading.zzc downloadClient, zzwh config, boolean enabled, String modelGroupName) {
        zze = true;
        zzg = new ReentrantLock();
        this.zza = downloadClient;
        this.zzb = config;
        this.zzc = modelGroupName;
    }

    // Swaps in the new model file and closes the replaced one; null marks the resource as closed.
    private final void zzd(zzp modelFile) {
        zzg.lock();
        zzp modelFile2;
        try {
            if (zzf) {
                modelFile2 = modelFile;
            } else {
                modelFile2 = zzd;
                zzd = modelFile;
            }
            if (modelFile == null) {
                zzf = true;
            }
            zze = true;
        } finally {
            zzg.unlock();
        }
        // The replaced file is closed after the lock is released, so a slow close does not hold up
        // holders. An IOException from close is ignored.
        if (modelFile2 != null) {
            try {
                modelFile2.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public final void close() {
        zzd(null);
    }

    @Override
    public final zzamr<Void> zza(Executor executor) {
        return zzami.zze(new zzayv(this), executor);
    }

    // The lock stays held until the returned holder runs its release callback.
    @Override
    public final zzan<zzp> zzb() {
        zzg.lock();
        zzan<zzp> holder = zzan.zzd(zze, zzd, zzayw.zza(zzg));
        // Cleared while the lock is still held, so the next holder reports no change until zzd
        // swaps in a file again.
        zze = false;
        return holder;
    }

    final Void zzc() throws zzam {
        EntityExtractionRemoteModel model = new EntityExtractionRemoteModel.Builder(zzc).build();
        zzp modelFile;
        try {
            // Tasks.await blocks, and it throws if called on the main thread, so zzc has to run on
            // a background executor, as zza arranges.
            modelFile = zzal.zza.zza((zzae) Tasks.await(zza.zzb(model)), zzb, false);
        } catch (IOException | ExecutionException | InterruptedException e) {
            String groupString;
            // An IO, execution or interrupt failure becomes a zzam that names the file group. The
            // stored model is left as it was.
            throw new zzam((groupString = String.valueOf(zzc)).length() != 0 ? "Failed to read MDD models, file group: ".concat(groupString) : new String("Failed to read MDD models, file group: "), e);
        }
        zzd(modelFile);
        return null;
    }
}
