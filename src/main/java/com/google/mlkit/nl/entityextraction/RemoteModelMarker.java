package com.google.mlkit.nl.entityextraction;

/* Marker type used as an extra parameter of the EntityExtractionRemoteModel constructor. */
final class RemoteModelMarker {}
