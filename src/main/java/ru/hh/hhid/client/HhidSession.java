/*
 * Immutable snapshot of a login session made of an account, a map of notes keyed by string, and a
 * strong-auth status, each exposed through a getter. Equality and hash code use only the account
 * and the notes, so two sessions that differ only in strong-auth status are equal.
 */
package ru.hh.hhid.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

public final class HhidSession {
  private final HhidAccount account;
  private final Map<String, Note> notes;
  private final StrongAuthStatus strongAuth;

  @VisibleForTesting
  public HhidSession(final HhidAccount account, final Map<String, Note> notes, StrongAuthStatus strongAuth) {
    this.account = account;
    this.strongAuth = strongAuth;
    // A null notes map becomes an empty one, so getNotes never returns null. The result is a
    // read-only view, so callers cannot change the notes through the getter.
    this.notes = Collections.unmodifiableMap(notes == null ? ImmutableMap.<String, Note>of() : notes);
  }

  public HhidAccount getAccount() {
    return account;
  }

  public Map<String, Note> getNotes() {
    return notes;
  }

  public StrongAuthStatus getStrongAuthStatus() {
    return strongAuth;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof HhidSession)) {
      return false;
    }
    HhidSession that = (HhidSession) obj;

    return
      Objects.equal(account, that.account) &&
      notes.equals(that.notes);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(account, notes);
  }
}
