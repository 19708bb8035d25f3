/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

final class zzwo {
}
