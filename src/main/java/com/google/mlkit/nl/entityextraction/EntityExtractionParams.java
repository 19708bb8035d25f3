package com.google.mlkit.nl.entityextraction;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Objects;

import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/** Parameters used to query the {@link EntityExtractor}. */
public class EntityExtractionParams {

  private final String text;
  private final Long referenceTime;
  private final TimeZone timeZone;
  private final Set<Integer> entityTypes;
  private final Locale locale;

  /** Indicates whether some other object is 'equal' to this one. */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }

    if (!(object instanceof EntityExtractionParams)) {
      return false;
    }

    EntityExtractionParams that = (EntityExtractionParams) object;
    // Only referenceTime and timeZone take part in equality; params with different text, entity
    // types or locale still compare equal.
    return Objects.equal(this.referenceTime, that.referenceTime)
        && Objects.equal(this.timeZone, that.timeZone);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so hashing stays consistent with it.
    return Objects.hashCode(referenceTime, timeZone);
  }

  /**
   * Package-private, so instances come only from Builder; the trailing marker argument is always
   * passed as null.
   */
  EntityExtractionParams(
      String text,
      Long referenceTime,
      TimeZone timeZone,
      Set<Integer> entityTypes,
      Locale locale,
      ParamsMarker unused) {
    this.text = text;
    this.referenceTime = referenceTime;
    this.timeZone = timeZone;
    this.entityTypes = entityTypes;
    this.locale = locale;
  }

  /** Returns the text on which to run entity extraction. */
  public final String getText() {
    return text;
  }

  /** Returns the reference time in milliseconds, if any. */
  @RecentlyNullable
  public final Long getReferenceTime() {
    return referenceTime;
  }

  /** Returns the time zone for interpreting dates in the input text, if any. */
  @RecentlyNullable
  public final TimeZone getTimeZone() {
    return timeZone;
  }

  /** Returns the set of wanted entity types, if any. */
  @RecentlyNullable
  public final Set<Integer> getEntityTypes() {
    return entityTypes;
  }

  /** Returns the {@link Locale} in which to interpret dates, if any. */
  @RecentlyNullable
  public final Locale getLocale() {
    return locale;
  }

  /** Builder class for constructing an {@link EntityExtractionParams} object. */
  public static class Builder {

    private final String text;
    private Long referenceTime;
    private TimeZone timeZone;
    private Set<Integer> entityTypes;
    private Locale locale;

    /**
     * Creates a {@link Builder} for an {@link EntityExtractionParams} query.
     *
     * @param text the text on which to run entity extraction
     */
    public Builder(@RecentlyNonNull String text) {
      this.text = text;
    }

    public EntityExtractionParams build() {
      // Any of referenceTime, timeZone, entityTypes or locale that is never set stays null, which
      // the nullable getters report.
      return new EntityExtractionParams(
          text, referenceTime, timeZone, entityTypes, locale, /* marker= */ null);
    }
  }
}
