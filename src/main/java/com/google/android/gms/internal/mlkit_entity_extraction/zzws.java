package com.google.android.gms.internal.mlkit_entity_extraction;

/**
 * Marker parameter type of the {@link zzwt} constructor.
 */
final class zzws {
}
