package com.google.mlkit.nl.entityextraction;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Objects;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.model.BaseModel;

/** Represents the model data files for entity extraction. */
public class EntityExtractionRemoteModel extends RemoteModel {

  private final String modelIdentifier;

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof EntityExtractionRemoteModel)) {
      return false;
    }
    // Equality also requires the RemoteModel fields to match, not just the identifier.
    if (!super.equals(object)) {
      return false;
    }
    EntityExtractionRemoteModel that = (EntityExtractionRemoteModel) object;
    return Objects.equal(this.modelIdentifier, that.modelIdentifier);
  }

  @Override
  public int hashCode() {
    // Combines the superclass hash with the identifier, in step with equals.
    return Objects.hashCode(super.hashCode(), modelIdentifier);
  }

  EntityExtractionRemoteModel(
      String modelIdentifier, RemoteModelMarker unused) {
    // The model name passed to RemoteModel is null, so the identifier kept here is the only
    // per-model distinction.
    super(
        null,
        BaseModel.ENTITY_EXTRACTION,
        ModelType.ENTITY_EXTRACTION);
    this.modelIdentifier = modelIdentifier;
  }

  /** Returns the identifier of the model. */
  public String getModelIdentifier() {
    return modelIdentifier;
  }

  /** Builder for a {@link EntityExtractionRemoteModel}. */
  public static class Builder {

    private final String modelIdentifier;

    /**
     * Create a {@link EntityExtractionRemoteModel} Builder.
     *
     * @param modelIdentifier the unique identifier of the {@link RemoteModel}.
     */
    public Builder(@RecentlyNonNull String modelIdentifier) {
      this.modelIdentifier = modelIdentifier;
    }

    /**
     * Creates and returns a {@link EntityExtractionRemoteModel} from {@link Builder#Builder(String)
     * the unique identifier}.
     */
    public EntityExtractionRemoteModel build() {
      // The marker argument is always null and carries no data.
      return new EntityExtractionRemoteModel(modelIdentifier, /* marker= */ null);
    }
  }
}
