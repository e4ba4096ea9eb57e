/*
 * Value object for a person's first, middle and last name parts, any of which may be null. equals
 * and hashCode compare all three parts with Guava's null-tolerant helpers, so two names with the
 * same parts, nulls included, are equal.
 */
package ru.hh.hhid.client;

import com.google.common.base.Objects;

/**
 * Name of person.
 */
public final class HhidName {

  private final String first;
  private final String mid;
  private final String last;

  public HhidName(String first, String mid, String last) {
    this.first = first;
    this.mid = mid;
    this.last = last;
  }

  public String getFirst() {
    return first;
  }

  public String getMid() {
    return mid;
  }

  public String getLast() {
    return last;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof HhidName)) return false;
    HhidName n = (HhidName) o;
    return Objects.equal(first, n.first) && Objects.equal(mid, n.mid) && Objects.equal(last, n.last);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(first, mid, last);
  }

}
