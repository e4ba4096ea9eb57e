/*
 * Pairs a note's value with the source it was set at; equals and hashCode both use source and
 * value, and two null values compare equal.
 */
package ru.hh.hhid.client;

import com.google.common.base.Objects;

/**
 * Value of a session note, with where it was set.
 */
public final class Note {

  /**
   * Same three constants as XmlNote.Source.
   */
  public enum Source { ACCOUNT, BROWSER, SESSION }

  private final Source source;
  private final String value;

  public Note(Source source, String value) {
    this.source = source;
    this.value = value;
  }

  public Source getSource() {
    return source;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Note)) return false;
    Note n = (Note) o;
    return source == n.source && Objects.equal(value, n.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(source, value);
  }

}
