/*
 * Seconds left of strong authentication. The no-argument form means zero, and only a positive
 * count is valid, so zero or a negative value is invalid.
 */
package ru.hh.hhid.client;

public final class StrongAuthStatus {
  private final long secondsLeft;

  public StrongAuthStatus() {
    this.secondsLeft = 0;
  }

  public StrongAuthStatus(long secondsLeft) {
    this.secondsLeft = secondsLeft;
  }

  public boolean isValid() {
    return secondsLeft > 0;
  }

  public long getSecondsLeft() {
    return secondsLeft;
  }

}
