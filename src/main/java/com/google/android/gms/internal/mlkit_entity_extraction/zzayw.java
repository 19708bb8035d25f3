/*
 * A Runnable that unlocks its lock. zzayx gives one to each model holder, so releasing the holder
 * frees the lock taken in zzb.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.locks.Lock;

final class zzayw implements Runnable {
    private final Lock zza;

    private zzayw(final Lock lock) {
        this.zza = lock;
    }

    static Runnable zza(Lock lock) {
        return new zzayw(lock);
    }

    @Override
    public final void run() {
        zza.unlock();
    }
}
