package com.google.mlkit.nl.entityextraction;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.internal.mlkit_entity_extraction.zzaco;
import com.google.android.gms.internal.mlkit_entity_extraction.zzacp;
import com.google.android.gms.internal.mlkit_entity_extraction.zzafl;

import java.util.List;

/**
 * Represents annotated entities within an utterance. Each annotated span has a start index
 * (inclusive) and an end index (exclusive) into the input text.
 */
public final class EntityAnnotation {

  private final String annotatedText;
  private final int start;
  private final int end;
  private final zzafl<Entity> entities;

  /**
   * Creates a new instance.
   *
   * @param annotatedText the input text that contains the annotated span
   * @param start the start (inclusive) character position of the {@link EntityAnnotation} within
   *     the input string
   * @param end the end (exclusive) character position of the {@link EntityAnnotation} within the
   *     input string
   * @param entities the {@link List} of {@link Entity}s found within this {@link EntityAnnotation}
   */
  public EntityAnnotation(
      String annotatedText,
      int start,
      int end,
      zzafl<Entity> entities) {
    this.annotatedText = annotatedText;
    this.start = start;
    this.end = end;
    this.entities = entities;
  }

  /** Returns the end (exclusive) for the original input string. */
  public int getEnd() {
    return end;
  }

  /** Returns the entities found for this span. */
  public List<Entity> getEntities() {
    // Returns the stored collection itself; callers share it with this annotation.
    return entities;
  }

  /** Returns the start (inclusive) for the original input string. */
  public int getStart() {
    return start;
  }

  /**
   * Returns the substring of the input text to which this {@link EntityAnnotation} refers.
   */
  public String getAnnotatedText() {
    // start and end index into the full input text, so this throws IndexOutOfBoundsException
    // unless 0 <= start <= end <= annotatedText.length(); for "Call me at 5pm" with start 11 and
    // end 14 it returns "5pm".
    return annotatedText.substring(start, end);
  }

  /**
   * Indicates whether some other object is 'equal' to this one.
   *
   * <p>If two EntityAnnotation objects have the same content (that is, same character sequence,
   * begin and end offsets, and list of Entity container objects) then they will be equal.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    // Compares exact runtime classes rather than using instanceof; the class is final, so this
    // only matters for symmetry with proxies or mocks.
    if (object == null || EntityAnnotation.class != object.getClass()) {
      return false;
    }
    EntityAnnotation entityAnnotation = (EntityAnnotation) object;
    // annotatedText here is the whole input, not the span, so two annotations covering the same
    // words in different inputs are not equal.
    return Objects.equal(annotatedText, entityAnnotation.annotatedText)
        && getStart() == entityAnnotation.getStart()
        && getEnd() == entityAnnotation.getEnd()
        && Objects.equal(getEntities(), entityAnnotation.getEntities());
  }

  @Override
  public int hashCode() {
    // Hashes the same four values that equals compares, keeping equal objects in the same bucket.
    return Objects.hashCode(annotatedText, getStart(), getEnd(), getEntities());
  }

  @Override
  @RecentlyNonNull
  public String toString() {
    zzaco toStringHelper = zzacp.zza(this);
    // The input text is left out of the string form, so a long input never lands in logs through
    // this method.
    toStringHelper.zzc("start", start);
    toStringHelper.zzc("end", end);
    toStringHelper.zza("entities", entities);
    return toStringHelper.toString();
  }
}
