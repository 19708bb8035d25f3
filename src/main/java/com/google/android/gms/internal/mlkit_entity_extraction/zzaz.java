/*
 * A message class with one string field that defaults to empty and an int field. Its shared
 * default instance is created statically, its parser is created lazily, and both, along with its
 * builder and schema, are reached through the dispatcher zze.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class zzaz extends zzbdk<zzaz, zzay> implements zzbew {
    private static volatile zzbfd<zzaz> zzh;
    static final zzaz zzg;
    private int zzb;
    private String zzf = "";

    static {
        zzaz data = new zzaz();
        zzg = data;
        zzbdk.zzJ(zzaz.class, data);
    }

    private zzaz() {
    }

    @Override
    protected final Object zze(int method, Object arg1, Object arg2) {
        // The operation number is shifted to start at zero. Operation 1 returns the flag 1, 3 the
        // schema info, 4 a new instance, 5 a new builder, 6 the default instance and 7 the parser.
        // Operation 2, and any other value, returns null.
        int methodIndex = method - 1;
        if (methodIndex != 0) {
            if (methodIndex != 2) {
                if (methodIndex != 3) {
                    if (methodIndex != 4) {
                        if (methodIndex != 5) {
                            if (methodIndex != 6) {
                                return null;
                            }
                            // Double-checked locking on the class, with a volatile field, creates
                            // the parser only once even when several first calls happen at the
                            // same time.
                            zzbfd parser = zzaz.zzh;
                            if (parser == null) {
                                synchronized (zzaz.class) {
                                    parser = zzaz.zzh;
                                    if (parser == null) {
                                        parser = new zzbde<>(zzg);
                                        zzaz.zzh = parser;
                                    }
                                }
                            }
                            return parser;
                        }
                        return zzg;
                    }
                    return new zzay(null);
                }
                return new zzaz();
            }
            Object[] info = {"", ""};
            return zzbdk.zzK(zzg, "", info);
        }
        return (byte) 1;
    }
}
