/*
 * Wraps a Document and reads position and url from it on every call. Equality, hashing and
 * ordering all use those two values. Two photos over different documents with equal position and
 * url are therefore equal.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;

import app.util.DateUtils;

/** Photo. */
public final class Photo implements Serializable, Comparable<Photo> {

  /** Constructor from document. */
  public Photo(final Document document) {
    baseDocument = document;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == null) {
      return false;
    }
    if (o.getClass() != Photo.class) {
      return false;
    }
    final Photo other = (Photo) o;
    return DateUtils.equalsNullable(position(), other.position())
      && DateUtils.equalsNullable(url(), other.url());
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    hashCode = DateUtils.combineHash(hashCode, url());
    hashCode = DateUtils.combineHash(hashCode, position());
    return hashCode;
  }

  @Override
  public int compareTo(final Photo o) {
    if (o == null) {
      return 1;
    }
    // Position decides first. On a tie with different urls, a null url sorts before any other;
    // otherwise the strings compare lexically, so at position 2, "a.jpg" comes before "b.jpg".
    int compare = Long.compare(position(), o.position());
    if (compare == 0 && !DateUtils.equalsNullable(url(), o.url())) {
      if (url() == null) {
        compare = -1;
      } else if (o.url() == null) {
        compare = 1;
      } else {
        compare = url().compareTo(o.url());
      }
    }
    return compare;
  }

  /** Underlying Document. */
  public Document asDocument() {
    return baseDocument;
  }

  /** Return a copy with different URL. */
  public Photo copyWithUrl(final String newUrl) {
    // The copy wraps the document returned by baseDocument.copyWithUrl.
    return new Photo(baseDocument.copyWithUrl(newUrl));
  }

  public int position() {
    return baseDocument.position();
  }

  public String url() {
    return baseDocument.url();
  }

  /** Backed document. */
  private final Document baseDocument;
}
