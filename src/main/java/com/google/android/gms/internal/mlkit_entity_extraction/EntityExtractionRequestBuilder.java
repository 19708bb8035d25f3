/*
 * Builds an EntityExtractionRequest by changing a working instance that starts as the default
 * instance. Each setter and adder first checks isBuilt and, if set, calls copyOnWrite and clears
 * the flag. A message already handed out by an earlier build is therefore not changed by later
 * calls. Every method returns the same builder, so calls can be chained.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class EntityExtractionRequestBuilder
        extends GeneratedMessageBuilder<EntityExtractionRequest, EntityExtractionRequestBuilder>
        implements MessageLiteOrBuilder {
    private EntityExtractionRequestBuilder() {
        super(EntityExtractionRequest.DEFAULT_INSTANCE);
    }

    /**
     * The isBuilt check must come before the write, or the change would land in an instance that
     * was already built.
     */
    public final EntityExtractionRequestBuilder setLanguage(String value) {
        if (super.isBuilt) {
            super.copyOnWrite();
            super.isBuilt = false;
        }
        EntityExtractionRequest.setLanguage((EntityExtractionRequest) super.instance, value);
        return this;
    }

    public final EntityExtractionRequestBuilder setSource(String value) {
        if (super.isBuilt) {
            super.copyOnWrite();
            super.isBuilt = false;
        }
        EntityExtractionRequest.setSource((EntityExtractionRequest) super.instance, value);
        return this;
    }

    public final EntityExtractionRequestBuilder setText(String value) {
        if (super.isBuilt) {
            super.copyOnWrite();
            super.isBuilt = false;
        }
        EntityExtractionRequest.setText((EntityExtractionRequest) super.instance, value);
        return this;
    }

    /**
     * Stores the int as given; this builder applies no range check to it.
     */
    public final EntityExtractionRequestBuilder setStart(int value) {
        if (super.isBuilt) {
            super.copyOnWrite();
            super.isBuilt = false;
        }
        EntityExtractionRequest.setStart((EntityExtractionRequest) super.instance, value);
        return this;
    }

    public final EntityExtractionRequestBuilder setEntityType(EntityType value) {
        if (super.isBuilt) {
            super.copyOnWrite();
            super.isBuilt = false;
        }
        EntityExtractionRequest.setEntityType((EntityExtractionRequest) super.instance, value);
        return this;
    }

    /**
     * Appends one entity; repeated calls keep every entity added, including duplicates.
     */
    public final EntityExtractionRequestBuilder addEntity(Entity value) {
        if (super.isBuilt) {
            super.copyOnWrite();
            super.isBuilt = false;
        }
        EntityExtractionRequest.addEntity((EntityExtractionRequest) super.instance, value);
        return this;
    }

    /**
     * Appends every element of the iterable in order, after any entities already present.
     */
    public final EntityExtractionRequestBuilder addAllEntities(Iterable<? extends Entity> value) {
        if (super.isBuilt) {
            super.copyOnWrite();
            super.isBuilt = false;
        }
        EntityExtractionRequest.addAllEntities((EntityExtractionRequest) super.instance, value);
        return this;
    }

    EntityExtractionRequestBuilder(SyntheticArgMarker marker) {
        this();
    }

}
