/*
 * Shared base for hhid HTTP clients built on Jersey. Subclasses supply details(), and addDetails
 * turns those details plus the API key into request headers. Each maybeThrow helper inspects an
 * error ClientResponse and throws one specific exception only when its status, and for some a
 * header, matches; otherwise it returns, so a caller can chain several checks and then rethrow.
 * The entering and finished pair times one request per thread and logs at debug level.
 */
package ru.hh.hhid.client;

import com.google.common.collect.ImmutableList;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.List;

import org.apache.http.impl.client.DefaultRequestDirector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.hh.hhid.util.UrlBuilder;

public abstract class HhidClientBase {

  private final Logger log = LoggerFactory.getLogger(DefaultRequestDirector.class);

  private final String apiKey;

  protected HhidClientBase(String apiKey) {
    this.apiKey = apiKey;
  }

  /**
   * Returns the resource Jersey builds for the argument's own URI, so the client does not hold the
   * caller's instance.
   */
  static WebResource cloneWebResource(WebResource resource) {
    return resource.uri(resource.getURI());
  }

  static String fixEmail(String email) {
    return email.toLowerCase().trim();
  }

  protected abstract RequestDetails details();

  protected WebResource.Builder addDetails(WebResource.Builder resource, RequestDetails details) {
    WebResource.Builder ret = resource.header("X-Forwarded-For", details.getAddress())
        .header("X-HHID-Performer", details.getToken())
        .header("X-UID", details.getUid())
        .header("X-Hh-Api-Key", apiKey);
    if (details.getRequestId() != null)
      ret = ret.header("X-Request-ID", details.getRequestId());
    return ret;
  }

  protected WebResource.Builder addDetails(WebResource resource, RequestDetails details) {
    return addDetails(resource.getRequestBuilder(), details);
  }


  protected void maybeThrowTokenValidationException(ClientResponse r) throws BadTokenException {
    String error = r.getHeaders().getFirst("X-HHID-Error");
    switch (r.getStatus()) {
      case 400: // Bad Request
        // A 400 with no X-HHID-Error, or with bad-token in any case, becomes BadTokenException
        // from details(); a 400 with another error, such as bad-email, returns so a later check
        // can claim it.
        if (error == null || error.equalsIgnoreCase("bad-token"))
          throw new BadTokenException(details());
      default:
    }
  }

  protected void maybeThrowSecureAuthMethodsLookupException(ClientResponse r) throws SecureAuthMethodNotFoundException {
    String error = r.getHeaders().getFirst("X-HHID-Error");
    // Here a missing X-HHID-Error means no match, so a bare 404 is left for
    // maybeThrowAccountLookupException.
    if (error == null) return;
    switch (r.getStatus()) {
      case 404:
        if ("secure-auth-method-not-found".equalsIgnoreCase(error))
          throw new SecureAuthMethodNotFoundException();
      default:
    }
  }

  protected void maybeThrowAccountLookupException(ClientResponse r, String details) throws AccountNotFoundException {
    switch (r.getStatus()) {
      // Every 404 matches whatever the headers say, so run the secure-auth-method check first when
      // both apply.
      case 404:
          throw new AccountNotFoundException(details);
      default:
    }
  }

  protected void maybeThrowUnauthorizedException(ClientResponse r) throws UnauthorizedException {
    switch (r.getStatus()) {
      case 401:
        throw new UnauthorizedException();
      default:
    }
  }

  protected void maybeThrowAccountAlreadyExistsException(ClientResponse r, String email) throws AccountAlreadyExistsException {
    // Needs status 409 and account-already-exists among the warnings; the hhid is read from
    // X-HHID-Id.
    if (r.getStatus() == 409 && extractWarnings(r).contains("account-already-exists"))
      throw new AccountAlreadyExistsException(email, extractHhid(r));
  }

  protected void maybeThrowAccountAlreadyExistsException(ClientResponse r) throws AccountAlreadyExistsException {
    if (r.getStatus() == 409 && extractWarnings(r).contains("account-already-exists"))
      throw new AccountAlreadyExistsException(extractHhid(r));
  }

  protected void maybeThrowExtIdUniquenessException(ClientResponse r) throws ExtIdAlreadyBoundException {
    if (r.getStatus() == 409 && extractWarnings(r).contains("extId-already-bound"))
      throw new ExtIdAlreadyBoundException(extractHhid(r));
  }

  private static List<String> extractWarnings(ClientResponse r) {
    // Example: "account-already-exists, extId-already-bound" yields both entries, "a,b" without
    // the space stays one entry, and a missing header yields a single empty string, so contains
    // checks fail.
    String warnings = r.getHeaders().getFirst("X-HHID-Warnings");
    if (warnings == null) warnings = "";
    return ImmutableList.copyOf(warnings.split(", "));
  }

  private static Long extractHhid(ClientResponse r) {
    // Expects a numeric X-HHID-Id header; a missing or non-numeric value makes Long.valueOf throw
    // NumberFormatException.
    return Long.valueOf(r.getHeaders().getFirst("X-HHID-Id"));
  }

  protected void maybeThrowEmailValidationException(ClientResponse r, String email) throws BadEmailException {
    String error = r.getHeaders().getFirst("X-HHID-Error");
    switch (r.getStatus()) {
      case 400: // Bad Request
        if (error == null || error.equalsIgnoreCase("bad-email"))
        throw new BadEmailException(email);
      default:
    }
  }

  protected void maybeThrow5xxException(ClientResponse r) {
    // 500 and 502 or 503 map to two different runtime exceptions; 504 and every other status
    // return normally.
    switch (r.getStatus()) {
      case 500: // Internal Server Error
        throw new HhidServiceIntermittentErrorException();
      case 502: // Bad Gateway
      case 503: // Service Unavailable
        throw new HhidServiceUnavailableException();
      default:
    }
  }

  protected void maybeThrowBadCodeException(ClientResponse r, String code) throws BadCodeException {
    String error = r.getHeaders().getFirst("X-HHID-Error");
    switch (r.getStatus()) {
      case 400: // Bad Request
        if (error == null || error.equalsIgnoreCase("bad-code"))
        throw new BadCodeException(code);
      default:
    }
  }

  protected void maybeThrowPasswordValidationException(ClientResponse r) throws BadPasswordException {
    String error = r.getHeaders().getFirst("X-HHID-Error");
    switch (r.getStatus()) {
      case 400: // Bad Request
        if (error == null || error.equalsIgnoreCase("bad-password"))
        throw new BadPasswordException();
      default:
    }
  }

  protected void entering(String req, String k1, String v1, String k2, String v2, String k3, String v3) {
    entering(UrlBuilder.of(req).q(k1, v1).q(k2, v2).q(k3, v3).url());
  }

  protected void entering(String req, String k1, String v1, String k2, String v2) {
    entering(UrlBuilder.of(req).q(k1, v1).q(k2, v2).url());
  }

  protected void entering(String req, String k, String v) {
    entering(UrlBuilder.of(req).q(k, v).url());
  }

  /**
   * Static, so one start time per thread is shared by all client instances, and a new entering
   * call overwrites any start not yet consumed by finished.
   */
  private static final ThreadLocal<Long> requestStartedNanos = new ThreadLocal<Long>();

  protected void entering(String req) {
    requestStartedNanos.set(System.nanoTime());
    log.debug("entering " + req);
  }

  protected void finished() {
    // Must run on the thread that called entering; with no start recorded, get() returns null and
    // unboxing throws NullPointerException. Example: 2,345,678 ns logs as 2345usec, since integer
    // division drops the remainder.
    long nanos = System.nanoTime() - requestStartedNanos.get();
    requestStartedNanos.remove();
    log.debug("finished in {}usec", nanos / 1000);
  }

}
