/*
 * A single component factory that builds zzayt from the container's zzayq and SharedPrefManager,
 * passing null as the zzays argument. zzayu.zza registers it as the factory for zzayt.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

final class zzayr implements ComponentFactory {
    static final ComponentFactory zza = new zzayr();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        Component<?> component = zzayu.zza;
        return new zzayt(componentContainer.get(zzayq.class), componentContainer.get(SharedPrefManager.class), null);
    }

    private zzayr() {
    }
}
