/*
 * Pairs an account hhid with a version number; reportIndexationStatus takes a collection of these.
 */
package ru.hh.hhid.client;

/**
 * Report of an indexed account.
 */
public final class HhidAccountIndexedReport {

  private final long hhid;
  private final long version;

  public HhidAccountIndexedReport(long hhid, long version) {
    this.hhid = hhid;
    this.version = version;
  }

  public long getHhid() {
    return hhid;
  }

  public long getVersion() {
    return version;
  }

}
