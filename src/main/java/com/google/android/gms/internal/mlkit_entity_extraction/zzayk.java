/*
 * A single shared Callable that returns the version string LibraryVersion reports for
 * "entity-extraction". zzayq schedules it on the ML task executor when it is built.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.android.gms.common.internal.LibraryVersion;
import com.google.firebase.components.Component;

import java.util.concurrent.Callable;

final class zzayk implements Callable {
    static final Callable zza = new zzayk();

    @Override
    public final Object call() {
        Component<?> component = zzayq.zza;
        return LibraryVersion.getInstance().getVersion("entity-extraction");
    }

    private zzayk() {
    }
}
