/*
 * Registers a component that provides zzayp. For each log event it copies the event and its client
 * info into builders, sets flag zzg on the client info, and passes the rebuilt event to the
 * required zzayh delegate.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public final class zzayj implements zzayp {
    public static final Component<?> zza;
    private final zzayh zzb;

    static {
        Component.Builder builder = Component.builder(zzayp.class);
        builder.add(Dependency.required(zzayh.class));
        builder.factory(zzayi.zza);
        zza =  builder.build();
    }

    @Override
    public final void zza(zzart logEvent) {
        // The client info is rebuilt from its own copy and then attached again, so only flag zzg
        // changes before the event is forwarded.
        zzars builder = zzart.zzc(logEvent);
        zzawm clientInfoBuilder = zzawn.zzc(logEvent.zza());
        clientInfoBuilder.zzg(true);
        builder.zzb(clientInfoBuilder);
        zzb.zza((zzart) builder.zzu());
    }

    public zzayj(final zzayh delegate) {
        this.zzb = delegate;
    }
}
