/*
 * Pairs each operation (login, external-user login, session) with a raw step and an unmarshal
 * step. The raw step returns the Jersey response untouched. The caller then passes that response
 * to the matching unmarshal method, which yields the session or throws a typed exception.
 */
package ru.hh.hhid.client;

import com.sun.jersey.api.client.ClientResponse;

public interface RawHhidClient {

  ClientResponse rawLogin(String email, String plainTextPassword);

  void unmarshalLogin(ClientResponse resp) throws UnauthorizedException, BadTokenException, HhidRuntimeException;

  ClientResponse rawLoginExternalUser(String scope, String extId, String email, String firstName, String midName, String lastName);

  ClientResponse rawLoginExternalUser(String extId, String email, String firstName, String midName, String lastName);

  void unmarshalLoginExternalUser(ClientResponse resp) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException;

  ClientResponse rawSession();

  HhidSession unmarshalSession(ClientResponse resp) throws BadTokenException;


}
