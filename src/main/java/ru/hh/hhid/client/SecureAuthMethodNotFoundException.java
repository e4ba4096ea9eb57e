/*
 * An HhidException with no message, raised when a secure auth method is not found.
 */
package ru.hh.hhid.client;

public class SecureAuthMethodNotFoundException extends HhidException {
  public SecureAuthMethodNotFoundException() {

  }
}
