/*
 * Callback for the group-registration result. On success it formats a "File groups registered"
 * text from the boolean; on failure it does nothing.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

final class zzazv implements zzamd {
    zzazv(zzazx modelDownloader) {
    }

    @Override
    public final void zza(Throwable throwable) {
    }

    @Override
    public final void zzb(final Object o) {
        Boolean result = (Boolean) o;
        String resultString = String.valueOf(result);
        int length = String.valueOf(resultString).length();
        new StringBuilder(length + 24).append("File groups registered: ").append(resultString).toString();
    }
}
