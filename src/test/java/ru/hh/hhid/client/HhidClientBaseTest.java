/*
 * Checks how HhidClientBase turns status codes and the X-HHID-Error, X-HHID-Warnings and X-HHID-Id
 * headers into exceptions, using canned responses with empty bodies. Each maybeThrow method throws
 * only for its own case and otherwise returns quietly; the calls made without assertions check
 * that quiet return.
 */
package ru.hh.hhid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.header.InBoundHeaders;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class HhidClientBaseTest {

  /**
   * Only the maybeThrow methods are called on this instance.
   */
  private final HhidClientBase client = new HhidClientBase(null) {
    @Override
    protected RequestDetails details() {
      return RequestDetails.outOfBand();
    }
  };

  /** A response as TestHhidClient builds one, with header names and values in pairs. */
  static ClientResponse response(int status, String... headers) {
    InBoundHeaders h = new InBoundHeaders();
    // Steps by two over name, value pairs, so ("X-HHID-Id", "42") adds one header.
    for (int i = 0; i < headers.length; i += 2)
      h.add(headers[i], headers[i + 1]);
    return new ClientResponse(status, h, new ByteArrayInputStream(new byte[0]), null);
  }

  @Test
  public void maps400ByErrorHeader() throws Exception {
    // A 400 with no error header counts as a bad token. The email exception's message is the email
    // passed in, and BAD-EMAIL in capitals still matches.
    assertThrows(BadTokenException.class, () -> client.maybeThrowTokenValidationException(response(400)));
    assertEquals("e@x", assertThrows(BadEmailException.class,
        () -> client.maybeThrowEmailValidationException(response(400, "X-HHID-Error", "BAD-EMAIL"), "e@x")).getMessage());
    // another error word or status is not this exception's
    client.maybeThrowTokenValidationException(response(400, "X-HHID-Error", "bad-email"));
    client.maybeThrowBadCodeException(response(400, "X-HHID-Error", "bad-password"), "c");
    client.maybeThrowPasswordValidationException(response(400, "X-HHID-Error", "bad-code"));
    client.maybeThrowTokenValidationException(response(401));
  }

  @Test
  public void maps401And404() throws Exception {
    assertThrows(UnauthorizedException.class, () -> client.maybeThrowUnauthorizedException(response(401)));
    assertThrows(AccountNotFoundException.class,
        () -> client.maybeThrowAccountLookupException(response(404, "X-HHID-Error", "any"), "d"));
    client.maybeThrowSecureAuthMethodsLookupException(response(404));
    assertThrows(SecureAuthMethodNotFoundException.class, () -> client.maybeThrowSecureAuthMethodsLookupException(
        response(404, "X-HHID-Error", "secure-auth-method-not-found")));
  }

  @Test
  public void maps409ByWarnings() throws Exception {
    AccountAlreadyExistsException e = assertThrows(AccountAlreadyExistsException.class, () -> client
        .maybeThrowAccountAlreadyExistsException(response(409, "X-HHID-Warnings", "x, account-already-exists", "X-HHID-Id", "42"), "e@x"));
    assertEquals(42, e.getHhid());
    assertEquals("e@x", e.getMessage());
    assertEquals(Long.valueOf(7), assertThrows(ExtIdAlreadyBoundException.class, () -> client
        .maybeThrowExtIdUniquenessException(response(409, "X-HHID-Warnings", "extId-already-bound", "X-HHID-Id", "7"))).getHhid());
    // split on ", " only
    client.maybeThrowAccountAlreadyExistsException(response(409, "X-HHID-Warnings", "x,account-already-exists"));
    // A 409 with no warnings header at all also returns quietly.
    client.maybeThrowAccountAlreadyExistsException(response(409));
  }

  @Test
  public void maps5xx() {
    // Only 500 counts as intermittent and only 502 or 503 as unavailable; 504 maps to neither and
    // returns quietly.
    client.maybeThrow5xxException(response(504));
    assertThrows(HhidServiceIntermittentErrorException.class, () -> client.maybeThrow5xxException(response(500)));
    assertThrows(HhidServiceUnavailableException.class, () -> client.maybeThrow5xxException(response(502)));
    assertThrows(HhidServiceUnavailableException.class, () -> client.maybeThrow5xxException(response(503)));
  }
}
