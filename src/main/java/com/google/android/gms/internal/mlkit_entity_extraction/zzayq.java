/*
 * Fills in client metadata for analytics events and passes each finished event to the zzayp
 * transport. The constructor records the package name and app version. It also starts two
 * background tasks, one for the library version and one for the SDK instance id. zza takes their
 * results if those tasks succeeded and otherwise computes the values on the spot. zzb throttles
 * each event type before it calls zza. The device's locale tags are built once and kept in a
 * static cache.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.gms.common.internal.LibraryVersion;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.mlkit.common.sdkinternal.CommonUtils;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class zzayq {
    /**
     * Language tags of the system locales. This is null until zzd first runs; after that, every
     * call reuses it.
     */
    private static List<String> zzb;
    private static final boolean zzk = true;
    public static final Component<?> zza;
    /**
     * The elapsed-realtime stamp of the last call that passed zzb's throttle, kept per event type.
     */
    private final Map<zzard, Long> zzi;
    private final String zzc;
    private final String zzd;
    private final SharedPrefManager zzf;
    private final zzayp zze;
    private final Task<String> zzg;
    private final Task<String> zzh;

    static {
        Component.Builder builder = Component.builder(zzayq.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.required(SharedPrefManager.class));
        builder.add(Dependency.required(zzayp.class));
        builder.factory(zzayn.zza);
        zza = builder.build();
    }

    zzayq(Context context, SharedPrefManager prefManager, zzayp transport) {
        zzi = new HashMap<>();
        new HashMap<>();
        zzc = context.getPackageName();
        zzd = CommonUtils.getAppVersion(context);
        this.zzf = prefManager;
        this.zze = transport;
        // Both lookups run on the ML task executor, so the constructor does not wait for them, and
        // zza copes with them still being pending.
        zzg = MLTaskExecutor.getInstance().scheduleCallable(zzayk.zza);
        MLTaskExecutor instance = MLTaskExecutor.getInstance();
        zzh = instance.scheduleCallable(zzayl.zza(prefManager));
    }

    /**
     * Synchronized so that concurrent first calls build the list only once. Later calls return the
     * same list object.
     */
    private static synchronized List<String> zzd() {
        List<String> cached = zzb;
        if (cached != null) {
            return cached;
        }
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        List<String> list = new ArrayList<>(locales.size());
        for (int i = 0; i < locales.size(); i++) {
            list.add(CommonUtils.languageTagFromLocale(locales.get(i)));
        }
        zzb = list;
        return list;
    }

    public final void zza(zzars builder, zzard eventType) {
        // Building the metadata and sending the event both happen on a worker thread, so zza
        // returns before the event reaches the transport.
        MLTaskExecutor.workerThreadExecutor().execute(() -> {
                final String modelHash = builder.zza().zza();
                String validHash = "".equals(modelHash) || "".equals(modelHash) ? "" : modelHash;
                zzawm clientInfoBuilder = zzawn.zzb();
                clientInfoBuilder.zza(zzc);
                clientInfoBuilder.zzb(zzd);
                clientInfoBuilder.zzd(validHash);
                clientInfoBuilder.zze(zzd());
                clientInfoBuilder.zzh(true);
                // If the version task is still pending or has failed, the version is read directly
                // on this worker thread instead.
                clientInfoBuilder.zzc(zzg.isSuccessful() ? zzg.getResult() : LibraryVersion.getInstance().getVersion("entity-extraction"));
                if (zzk) {
                    // zzk is a constant true, so the instance id is always set. The same
                    // direct-lookup fallback applies when the task has not succeeded.
                    clientInfoBuilder.zzf(zzh.isSuccessful() ? zzh.getResult() : zzf.getMlSdkInstanceId());
                }
                builder.zzc(eventType);
                builder.zzb(clientInfoBuilder);
                zze.zza((zzart) builder.zzu());
        });
    }

    public final void zzb(zzayo factory, zzard eventType) {

        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so changing
        // the device clock cannot reset the throttle.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Each event type is logged at most once every 30 seconds.
        if (zzi.get(eventType) == null || elapsedRealtime - zzi.get(eventType).longValue() > TimeUnit.SECONDS.toMillis(30L)) {
            // The window restarts from each accepted call. Example: with a stamp of 10,000 ms, a
            // call at 35,000 ms is dropped (25,000 elapsed), and a call at 40,001 ms passes
            // (30,001 > 30,000). The factory is invoked only when a call passes.
            zzi.put(eventType, elapsedRealtime);
            zza(factory.zza(), eventType);
        }
    }
}
