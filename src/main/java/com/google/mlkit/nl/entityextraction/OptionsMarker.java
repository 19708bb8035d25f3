package com.google.mlkit.nl.entityextraction;

/* Marker type used as an extra parameter of the EntityExtractorOptions constructor. */
final class OptionsMarker {}
