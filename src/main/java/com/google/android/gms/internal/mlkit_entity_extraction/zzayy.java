/*
 * Reports the result of one file download to a task source. On success the task completes with
 * null. On failure it gets an error built from a mapped status code, a description, the optional
 * HTTP code and message, and the cause.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.io.File;

public final class zzayy {
    private final zzbaq<Void> zza;

    public final void zza(File file, long length) {
        String.format("Downloaded file %s", file.getName());
        // On success the task completes with a null result.
        zza.zza(null);
    }

    public final void zzb(File file, final zzug downloadException) {
        Throwable cause = downloadException.zzd();
        String describe = zzuf.zza(downloadException.zzh());
        String.format("Failed to download file %s due to %s", file.getName(), describe);
        zzcj builder = new zzcj();
        int errorCode = downloadException.zzh();
        // Error codes are shifted to start at zero. Codes 1 to 11 map to 101 to 111; for example,
        // code 4 gives i = 3 and so 104. Codes above 11 or below 0 map to 3. A code of 0 throws a
        // NullPointerException.
        int i = errorCode - 1;
        if (errorCode == 0) {
            throw null;
        }
        int code;
        switch (i) {
            case 0:
                code = 101;
                break;
            case 1:
                code = 102;
                break;
            case 2:
                code = 103;
                break;
            case 3:
                code = 104;
                break;
            case 4:
                code = 105;
                break;
            case 5:
                code = 106;
                break;
            case 6:
                code = 107;
                break;
            case 7:
                code = 108;
                break;
            case 8:
                code = 109;
                break;
            case 9:
                code = 110;
                break;
            case 10:
                code = 111;
                break;
            default:
                code = 3;
                break;
        }
        builder.zzf(code);
        int errorCode2 = downloadException.zzh();
        String message;
        String describe2 = zzuf.zza(errorCode2);
        message = describe2;
        if (errorCode2 == 0) {
            throw null;
        }

        // The HTTP code is appended only when it is zero or more, and the message only when it is
        // non-null. Example: description D, HTTP code 404 and message "timeout" give "D HttpCode:
        // 404; Message: timeout;".
        if (downloadException.zzb() >= 0) {
            int httpCode = downloadException.zzb();
            int length = message.length();
            message = new StringBuilder(length + 23).append(message).append(" HttpCode: ").append(httpCode).append(";").toString();
        }
        if (downloadException.zzc() != null) {
            String str = String.valueOf(message);
            String str2 = downloadException.zzc();
            int length2 = String.valueOf(str).length();
            int length3 = String.valueOf(str2).length();
            message = new StringBuilder(length2 + 11 + length3).append(str).append(" Message: ").append(str2).append(";").toString();
        }
        builder.zza(message);
        // The underlying cause is attached only when the download exception carries one.
        if (cause != null) {
            builder.zzb(cause);
        }
        // Fails the task with the error that was built.
        zza.zzb(builder.zzc());
    }

    public zzayy(zzbaq<Void> taskSource) {
        this.zza = taskSource;
    }
}
