package com.google.android.gms.internal.mlkit_entity_extraction;

/**
 * Declares no fields or methods; the class body is empty.
 */
final class ExtractionConstants {
}
