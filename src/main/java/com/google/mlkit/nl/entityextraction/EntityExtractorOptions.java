package com.google.mlkit.nl.entityextraction;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_entity_extraction.zzafb;
import com.google.android.gms.internal.mlkit_entity_extraction.zzafc;

import java.util.concurrent.Executor;

/** Options to customize {@link EntityExtractor} for locale-specific models. */
public class EntityExtractorOptions {

  /**
   * Keys are lowercase English names, and the lookup is an exact, case-sensitive match: "english"
   * gives "en", but "English" is not found.
   */
  private static final zzafc<String, String> languageTags;

  static {
    zzafb<String, String> tagsBuilder = new zzafb<>();
    tagsBuilder.zza("arabic", "ar");
    tagsBuilder.zza("german", "de");
    tagsBuilder.zza("english", "en");
    tagsBuilder.zza("spanish", "es");
    tagsBuilder.zza("french", "fr");
    tagsBuilder.zza("italian", "it");
    tagsBuilder.zza("japanese", "ja");
    tagsBuilder.zza("korean", "ko");
    tagsBuilder.zza("dutch", "nl");
    tagsBuilder.zza("polish", "pl");
    tagsBuilder.zza("portuguese", "pt");
    tagsBuilder.zza("russian", "ru");
    tagsBuilder.zza("thai", "th");
    tagsBuilder.zza("turkish", "tr");
    tagsBuilder.zza("chinese", "zh");
    // The table is built once when the class loads and is not changed afterwards.
    languageTags = tagsBuilder.zzb();
  }

  private final String modelLanguage;
  private final Executor executor;

  /** Converts a language full name in English to its language tag. */
  public static String toLanguageTag(@RecentlyNonNull String fullLanguageName) {
    String tag = languageTags.get(fullLanguageName);
    // An unlisted name yields null, and this call then throws NullPointerException instead of
    // returning null.
    Preconditions.checkNotNull(tag);
    return tag;
  }

  /** Indicates whether some other object is 'equal' to this one. */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof EntityExtractorOptions)) {
      return false;
    }

    EntityExtractorOptions that = (EntityExtractorOptions) o;

    // Only the language counts toward equality; options that differ only in executor are equal.
    return Objects.equal(this.modelLanguage, that.modelLanguage);
  }

  @Override
  public int hashCode() {
    // Hashes just modelLanguage, matching equals.
    return Objects.hashCode(modelLanguage);
  }

  EntityExtractorOptions(
      String modelLanguage, Executor executor, OptionsMarker unused) {
    this.modelLanguage = modelLanguage;
    this.executor = executor;
  }

  /** Returns the language tag the options are configured with. */
  public final String getModelLanguage() {
    return modelLanguage;
  }

  /** Returns the configured Executor, if any. */
  @RecentlyNullable
  public final Executor getExecutor() {
    return executor;
  }

  /** Builder class for constructing {@link EntityExtractorOptions} objects. */
  public static class Builder {

    private final String modelLanguage;
    /**
     * No setter assigns this field, so every built options object has a null executor.
     */
    private Executor executor;

    /**
     * Creates a {@link Builder} for {@link EntityExtractorOptions}.
     *
     * @param modelLanguage the language tag of the model.
     */
    public Builder(@RecentlyNonNull String modelLanguage) {
      this.modelLanguage = modelLanguage;
    }

    public EntityExtractorOptions build() {
      // The language tag is passed through unchecked; toLanguageTag can turn a full name into a
      // tag first.
      return new EntityExtractorOptions(this.modelLanguage, executor, /* unused= */ null);
    }
  }
}
