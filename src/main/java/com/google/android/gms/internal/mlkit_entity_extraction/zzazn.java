/*
 * A Callable that always returns Boolean.TRUE and ignores the downloader passed to its
 * constructor.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.Callable;

final class zzazn implements Callable {
    @Override
    public final Object call() {
        return Boolean.TRUE;
    }

    zzazn(final zzazx downloader) {
    }
}
