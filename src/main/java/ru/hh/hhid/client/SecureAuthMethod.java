/*
 * A strong-authentication method known by a numeric id. SecureAuthMethods converts it to and from
 * XML.
 */
package ru.hh.hhid.client;

public interface SecureAuthMethod {
  long id();
}
