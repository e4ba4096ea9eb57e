/*
 * Splits external-account creation into two steps. One sends the request and returns the raw
 * Jersey response. The other turns that response into the new account id or one of the declared
 * exceptions.
 */
package ru.hh.hhid.client;

import com.sun.jersey.api.client.ClientResponse;

public interface RawHhidAdminClient {

  ClientResponse rawCreateExternalAccount(String scope, String extId, String email, String firstName, String midName, String lastName);

  ClientResponse rawCreateExternalAccount(String extId, String email, String firstName, String midName, String lastName);

  long unmarshalCreateExtrernalAccount(ClientResponse resp) throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException;
}
