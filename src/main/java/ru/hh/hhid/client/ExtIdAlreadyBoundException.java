/*
 * Checked exception carrying the hhid reported with an extId-already-bound conflict.
 */
package ru.hh.hhid.client;

public class ExtIdAlreadyBoundException extends HhidException {
  private final Long hhid;

  public ExtIdAlreadyBoundException(long hhid) {
    this.hhid = hhid;
  }

  public Long getHhid() {
    return hhid;
  }
}
