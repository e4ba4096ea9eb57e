/*
 * Value object for one account: id, disabled flag, email, name, three timestamps and an optional
 * external id. equals and hashCode cover the same eight fields, and Guava's Objects helpers treat
 * two nulls as equal, so equal accounts hash alike and can serve as map keys or set members.
 */
package ru.hh.hhid.client;

import com.google.common.base.Objects;

import java.util.Date;

/**
 * Account.
 */
public final class HhidAccount {

  private final long hhid;
  private final boolean disabled;
  private final String email;
  private final HhidName name;
  /**
   * The Date objects are stored and returned as given, so mutating one from outside changes this
   * account and its hash code.
   */
  private final Date creationTime;
  private final Date lastModificationTime;
  private final Date lastActivityTime;
  private final String externalId;

  public HhidAccount(long hhid, boolean disabled, String email, HhidName name, Date creationTime, Date lastModificationTime, Date lastActivityTime, String externalId) {
    this.hhid = hhid;
    this.disabled = disabled;
    this.email = email;
    this.name = name;
    this.creationTime = creationTime;
    this.lastModificationTime = lastModificationTime;
    this.lastActivityTime = lastActivityTime;
    this.externalId = externalId;
  }

  public long getHhid() {
    return hhid;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public String getEmail() {
    return email;
  }

  public HhidName getName() {
    return name;
  }

  public Date getCreationTime() {
    return creationTime;
  }

  public Date getLastModificationTime() {
    return lastModificationTime;
  }

  public Date getLastActivityTime() {
    return lastActivityTime;
  }

  public String getExternalId() {
    return externalId;
  }

  /**
   * Only null counts as non-external; an empty external id still makes the account external.
   */
  public boolean isExternal() {
    return externalId != null;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof also rejects null, and since the class is final no subclass can make equality
    // asymmetric.
    if (!(o instanceof HhidAccount)) return false;
    HhidAccount a = (HhidAccount) o;
    return hhid == a.hhid && disabled == a.disabled && Objects.equal(email, a.email) && Objects.equal(name, a.name)
            && Objects.equal(creationTime, a.creationTime) && Objects.equal(lastModificationTime, a.lastModificationTime)
            && Objects.equal(lastActivityTime, a.lastActivityTime) && Objects.equal(externalId, a.externalId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(hhid, disabled, email, name, creationTime, lastModificationTime, lastActivityTime, externalId);
  }

}
