/*
 * Source of a RequestDetails value, so callers can obtain the details without building them.
 */
package ru.hh.hhid.client;

public interface RequestDetailsProvider {

  RequestDetails get();
}
