/*
 * The async step that runs after the model register reports whether it initialized. If it did,
 * this collects the name from each entry of zzd.zzp's list, passes each name to zzazx.zzm,
 * combines the resulting futures and ends with zzazk's true. Otherwise it produces false at once.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import com.google.mlkit.nl.entityextraction.internal.downloading.zzd;

import java.util.Iterator;

final class zzazo implements zzalf {
    private final zzazx zza;

    @Override
    public final zzamr zza(final Object o) {
        zzazx downloader = this.zza;
        Boolean initialized = (Boolean) o;
        String initializedText = String.valueOf(initialized);
        int length = String.valueOf(initializedText).length();
        new StringBuilder(length + 27).append("modelRegister initialized: ").append(initializedText).toString();
        zzamr result;
        // Unboxing throws a NullPointerException if the input is null.
        if (initialized) {
            zzafh builder = new zzafh<>();
            Iterator iterator = ((zzafl) zzd.zzp.zzc_3()).listIterator(0);
            while (iterator.hasNext()) {
                builder.zze(((zzd) iterator.next()).zza());
            }
            result = zzami.zzm(zzaeo.zzc(builder.zzh(), groupName -> downloader.zzm((String) groupName))).zzb(zzazk.zza, zzamy.zza());
        } else {
            result = zzami.zza(Boolean.FALSE);
        }
        return result;
    }

    zzazo(final zzazx downloader) {
        this.zza = downloader;
    }
}
