/*
 * A single shared Callable that always returns Boolean.TRUE. zzazo chains it after the group
 * registrations so that the final result is true.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.Callable;

final class zzazk implements Callable {
    static final Callable zza = new zzazk();

    @Override
    public final Object call() {
        return Boolean.TRUE;
    }

    private zzazk() {
    }
}
