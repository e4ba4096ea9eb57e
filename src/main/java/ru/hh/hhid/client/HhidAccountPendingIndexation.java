/*
 * Pairs an account with a version number; indexQueue returns a list of these, and the matching
 * report type carries hhid and version.
 */
package ru.hh.hhid.client;

/**
 * Account to be indexed.
 */
public final class HhidAccountPendingIndexation {

  private final HhidAccount account;
  private final long version;

  public HhidAccountPendingIndexation(HhidAccount account, long version) {
    this.account = account;
    this.version = version;
  }

  public HhidAccount getAccount() {
    return account;
  }

  public long getVersion() {
    return version;
  }

}
