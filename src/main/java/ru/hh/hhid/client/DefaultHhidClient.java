/*
 * Implements the user-facing and raw hhid client over a Jersey WebResource. Each call becomes an
 * HTTP request against the internal endpoint, and error statuses are mapped to typed exceptions. A
 * per-instance filter stamps every request with headers drawn from the RequestDetails given at
 * construction, so one instance serves one caller's request context. Raw methods return a
 * buffered, already-closed ClientResponse that the matching unmarshal method interprets, and the
 * plain methods chain the two. Other calls catch UniformInterfaceException and try the inherited
 * maybeThrow helpers in a fixed order before rethrowing, with each request wrapped in entering and
 * a finished call in a finally block.
 */
package ru.hh.hhid.client;

import com.google.common.collect.ImmutableMap;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.api.representation.Form;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;

import ru.hh.hhid.memoauth.AuthMemorizer;
import ru.hh.hhid.memoauth.SavedAuth;
import ru.hh.hhid.proto.Unmarshallers;
import ru.hh.hhid.proto.XmlSessionResponse;
import ru.hh.hhid.util.EscapeUtils;

/**
 * Implementation of the client interface.
 */
public final class DefaultHhidClient extends HhidClientBase implements HhidClient, RawHhidClient {
  /**
   * Never null after construction, so isBot and getToken are called on it without null checks.
   */
  private final RequestDetails requestDetails;
  private final String publicUrl;
  /**
   * Base for the memorize and unmemorize links; it is built by plain concatenation, so publicUrl
   * must end with a slash.
   */
  private final String memoUrl;
  private final AuthMemorizer memorizer;
  /**
   * Held per instance because it carries the filter bound to this caller's details.
   */
  private final WebResource resource;

  DefaultHhidClient(
      WebResource resource,
      String publicUrl, AuthMemorizer memorizer,
      final RequestDetails details,
      final String apiKey
    ) {
    super(apiKey);
    // The filter goes on the resource returned by cloneWebResource, not on the one passed in,
    // because the factory hands the same base resource to every client it builds and headers would
    // otherwise mix between callers.
    this.resource = cloneWebResource(resource);
    this.resource.addFilter(new ClientFilter() {
      @Override
      public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        // Request details are optional; without them no request headers are added
        if (details == null)
          return getNext().handle(cr);

        // Headers are appended to the outgoing request's metadata. X-Forwarded-For is sent
        // whenever details exist, while the performer token and uid are sent only when non-null.
        // The API key header is added only on this path, so a client built without details sends
        // none.
        MultivaluedMap<String, Object> headers = cr.getMetadata();
        headers.add("X-Forwarded-For", details.getAddress());
        if (details.getToken() != null)
          headers.add("X-HHID-Performer", details.getToken());
        if (details.getUid() != null)
          headers.add("X-UID", details.getUid());
        if (apiKey != null)
          headers.add("X-Hh-Api-Key", apiKey);
        return getNext().handle(cr);
      }
    });

    this.publicUrl = publicUrl;
    this.memoUrl = this.publicUrl + "hhid/memorize";
    this.memorizer = memorizer;
    // Without details the client acts as out-of-band: an empty session, no browser or user notes.
    this.requestDetails = details != null ? details : RequestDetails.outOfBand();
  }

  @Override
  public ClientResponse rawLogin(String email, String password) {
    // The value returned by fixEmail is used both in the form and in the log tag.
    email = fixEmail(email);

    Form form = new Form();
    form.add("email", email);
    form.add("plainPassword", password);

    entering("login", "email", email);
    try {
      // Asking for ClientResponse.class returns the response for any status instead of throwing,
      // which leaves status handling to unmarshalLogin.
      ClientResponse ret = resource.path("session").post(ClientResponse.class, form);
      // Reads the whole body into memory and marks its start so it can be reset and read again.
      // The response is then closed to release the pooled connection, while the buffered entity
      // stays readable by the caller; the other raw methods repeat these steps.
      ret.bufferEntity();
      ret.getEntityInputStream().mark(Integer.MAX_VALUE);
      ret.close();
      return ret;
    } finally {
      finished();
    }
  }

  public ClientResponse rawLogin(String autoLoginKey, boolean force) {
    Form form = new Form();
    form.add("autoLoginKey", autoLoginKey);
    form.add("force", force);

    entering("login", "autoLoginKey", autoLoginKey);
    try {
      ClientResponse ret = resource.path("session/autologin").post(ClientResponse.class, form);
      ret.bufferEntity();
      ret.getEntityInputStream().mark(Integer.MAX_VALUE);
      ret.close();
      return ret;
    } finally {
      finished();
    }
  }

  @Override
  public void unmarshalLogin(ClientResponse r) throws UnauthorizedException, BadTokenException, HhidRuntimeException {
    // Any status below 300 counts as success and the body is not read.
    if (r.getStatus() < 300)
      return;

    if (r.getStatus() == 401)
      throw new UnauthorizedException();

    // Token errors are checked before server errors; anything unmatched becomes a
    // UniformInterfaceException built over the buffered entity.
    maybeThrowTokenValidationException(r);
    maybeThrow5xxException(r);
    throw new UniformInterfaceException(r, true);
  }

  @Override
  public void login(String email, String password) throws UnauthorizedException, BadTokenException, HhidRuntimeException {
    unmarshalLogin(rawLogin(email, password));
  }

  @Override
  public void login(String autoLoginKey, boolean force) throws UnauthorizedException, BadTokenException, HhidRuntimeException {
    // A missing key fails fast with BadTokenException, and no request is sent.
    if (autoLoginKey == null)
      throw new BadTokenException(details());

    unmarshalLogin(rawLogin(autoLoginKey, force));
  }

  @Override
  public ClientResponse rawLoginExternalUser(String scope, String extId, String email, String firstName, String midName, String lastName) {
    email = fixEmail(email);

    Form form = new Form();
    form.add("extId", extId);
    form.add("email", email);
    form.add("scope", scope);

    // Blank or null name parts are left out of the form rather than sent empty; for example, a
    // midName of "  " is not sent.
    if (StringUtils.isNotBlank(firstName)) {
      form.add("firstName", firstName);
    }

    if (StringUtils.isNotBlank(midName)) {
      form.add("midName", midName);
    }

    if (StringUtils.isNotBlank(lastName)) {
      form.add("lastName", lastName);
    }

    entering("loginExternal", "extId", extId, "email", email);
    try {
      ClientResponse ret = resource.path("session/external").post(ClientResponse.class, form);
      ret.bufferEntity();
      ret.getEntityInputStream().mark(Integer.MAX_VALUE);
      ret.close();
      return ret;
    } finally {
      finished();
    }
  }

  @Override
  public ClientResponse rawLoginExternalUser(String extId, String email, String firstName, String midName, String lastName) {
    // The overload without a scope uses "hh", as do the scope-less createAccount and changeEmail.
    return rawLoginExternalUser("hh", extId, email, firstName, midName, lastName);
  }

  @Override
  public void unmarshalLoginExternalUser(ClientResponse r) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException {
    if (r.getStatus() < 300)
      return;

    maybeThrowTokenValidationException(r);
    maybeThrow5xxException(r);
    // Unlike unmarshalLogin, a 401 gets no special mapping here; the existing-account check runs
    // after the token and server-error checks.
    maybeThrowAccountAlreadyExistsException(r);
    throw new UniformInterfaceException(r, true);
  }

  @Override
  public void loginExternalUser(String extId, String email, String firstName, String midName, String lastName) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException {
    unmarshalLoginExternalUser(rawLoginExternalUser(extId, email, firstName, midName, lastName));
  }

  @Override
  public void loginExternalUser(String scope, String extId, String email, String firstName, String midName, String lastName) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException {
    unmarshalLoginExternalUser(rawLoginExternalUser(scope, extId, email, firstName, midName, lastName));
  }

  @Override
  public void logout() throws BadTokenException, HhidRuntimeException {
    try {
      entering("logout");
      // delete() throws UniformInterfaceException for error statuses, which is what routes
      // failures into the catch block.
      resource.path("session").delete();
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      // If none of the helpers throws, the original Jersey exception is rethrown unchanged.
      maybeThrowTokenValidationException(r);
      maybeThrow5xxException(r);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public HhidAccount accountByEmailAndPassword(String email, String plainPassword) throws AccountNotFoundException, HhidRuntimeException {
    email = fixEmail(email);

    try {
      entering("accountByEmailAndPassword", "email", email);
      // The credentials travel as query parameters of a GET, and the body is read as a
      // PrincipalBean whose account field Unmarshallers converts.
      PrincipalBean o = resource.path("account").path("byEmailAndPassword").
          queryParam("email", email).queryParam("plainPassword", plainPassword).
          get(PrincipalBean.class);
      return Unmarshallers.toAccount(o.account);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      // The lookup context keeps the email but masks the password as six asterisks.
      maybeThrowAccountLookupException(r, "byEmailAndPass: " + email + ":******");
      maybeThrow5xxException(r);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public long createAccount(String scope, String email, String plainPassword, String firstName, String midName, String lastName)
          throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException{
    email = fixEmail(email);

    Form form = new Form();
    form.add("scope", scope);
    form.add("email", email);
    form.add("plainPassword", plainPassword);
    // firstName and lastName are always added, even when null, while midName is added only if
    // non-null; disabled is fixed to false for new accounts.
    form.add("firstName", firstName);
    if (midName != null) {
      form.add("midName", midName);
    }
    form.add("lastName", lastName);
    form.add("disabled",false);
    try {
      entering("createAccount", "email", email);
      // The response body is the new account id as text, parsed with Long.valueOf and unboxed; a
      // non-numeric body would raise NumberFormatException rather than a hhid exception.
      return Long.valueOf(resource.path("account/").put(String.class, form));
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      maybeThrowEmailValidationException(r, email);
      maybeThrowPasswordValidationException(r);
      maybeThrowAccountAlreadyExistsException(r, email);
      maybeThrow5xxException(r);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public long createAccount(String email, String plainPassword, String firstName, String midName, String lastName)
          throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException{
    return createAccount("hh", email, plainPassword, firstName, midName, lastName);
  }

  @Override
  public void updateAccount(String newPassword, String firstName, String midName, String lastName, Boolean disabled)
          throws AccountNotFoundException, HhidRuntimeException, BadPasswordException, BadTokenException {
    Form form = new Form();
    // Only non-null arguments are sent, so null means leave unchanged; for example,
    // updateAccount(null, "Ann", null, null, null) posts just firstName.
    if (newPassword != null) {
      form.add("plainPassword", newPassword);
    }
    if (firstName != null) {
      form.add("firstName", firstName);
    }
    if (midName != null) {
      form.add("midName", midName);
    }
    if (lastName != null) {
      form.add("lastName", lastName);
    }
    if (disabled != null) {
      form.add("disabled", disabled);
    }

    // The session lookup runs before entering and outside the try, so its BadTokenException
    // propagates directly and its own request completes first.
    HhidAccount acc = session().getAccount();

    try {
      entering("updateAccount");
      // Thrown inside the try so finished still runs; the message uses the token because no
      // account id is known.
      if (acc == null) throw new AccountNotFoundException("updateAccount: " + requestDetails.getToken());

      // The hhid of the session's account selects which account is posted to.
      resource.path("account").path(Long.toString(acc.getHhid())).post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      maybeThrowTokenValidationException(r);
      maybeThrowPasswordValidationException(r);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public void changeEmail(String scope, String email, String plainPassword, String newEmail)
          throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException{
    email = fixEmail(email);

    Form form = new Form();
    form.add("email", email);
    form.add("plainPassword", plainPassword);
    form.add("newEmail", newEmail);
    form.add("scope", scope);

    try {
      entering("changeEmail", "email", email, "newEmail", newEmail);
      resource.path("account").path("/changeEmail").post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      // Lookup errors are reported against the old email, while validation and duplicate errors
      // are reported against newEmail.
      maybeThrowAccountLookupException(r, "byEmail(changeEmail): " + email);
      maybeThrowEmailValidationException(r, newEmail);
      maybeThrowAccountAlreadyExistsException(r, newEmail);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public void changeEmail(String email, String plainPassword, String newEmail)
          throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException {
    changeEmail("hh", email, plainPassword, newEmail);
  }

  @Override
  public String requestPasswordReset(String email) throws BadEmailException {
    email = fixEmail(email);

    try {
      entering("requestPasswordReset");
      // The response body is returned as is.
      return resource.path("tickets").path("passwordReset").
          queryParam("email", email).get(String.class);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      // Here server errors are checked before email validation.
      maybeThrow5xxException(r);
      maybeThrowEmailValidationException(r, email);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public void resetPassword(String code, String newPassword)
      throws AccountNotFoundException, BadCodeException, BadPasswordException {
    Form form = new Form();
    form.add("code", code);
    form.add("plainPassword", newPassword);

    try {
      entering("resetPassword", "code", code);
      resource.path("tickets").path("passwordReset").post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      maybeThrow5xxException(r);
      // After the 5xx check, the lookup, bad-code and password checks run in that order.
      maybeThrowAccountLookupException(r, "byCode(resetPassword): " + code);
      maybeThrowBadCodeException(r, code);
      maybeThrowPasswordValidationException(r);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public String getMemorizeOnLoginUrl(String email, String password, String backUrl) {
    // The memorizer builds the memo from the credentials and the current time in milliseconds;
    // only backUrl passes through RFC 2396 escaping.
    String memo = memorizer.memorize(new SavedAuth(email, password, System.currentTimeMillis()));
    return memoUrl + "?token=" + getTokenPrefix() + "&memo=" + memo + "&backurl=" + EscapeUtils.escapeUrlRfc2396(backUrl);
  }

  @Override
  public String getUnmemorizeUrl(String backUrl) {
    // Sends an empty memo parameter.
    return memoUrl + "?token=" + getTokenPrefix() + "&memo=&backurl=" + EscapeUtils.escapeUrlRfc2396(backUrl);
  }

  @Override
  @Deprecated
  public String getUnmemorizeOnLogoutUrl(String backUrl) {
    // Produces the same URL as getUnmemorizeUrl.
    return getUnmemorizeUrl(backUrl);
  }

  @Override
  public String getStrongAuthUrl(String backUrl) {
    // Uses publicUrl directly, so it also relies on the trailing slash.
    return publicUrl +"strong-auth?backurl=" + EscapeUtils.escapeUrlRfc2396(backUrl);
  }

  private String getTokenPrefix() {
    if (requestDetails == null) throw new IllegalStateException();

    String token = requestDetails.getToken();
    // Tokens that are null or shorter than 12 characters are rejected; otherwise the first 11
    // characters are returned, e.g. a 32-character token yields characters 0 through 10.
    if (token == null || token.length() < 12) throw new IllegalStateException();

    return token.substring(0, 11); // first 11 chars of the hhid token
  }

  @Override
  public HhidSession session() throws BadTokenException {
    return unmarshalSession(rawSession());
  }

  @Override
  public ClientResponse rawSession() {
    // Bots send no session request; the null returned here is turned into an empty session by
    // unmarshalSession.
    if (requestDetails.isBot())
      return null;

    entering("session");
    try {
      ClientResponse ret = resource.path("session").get(ClientResponse.class);
      ret.bufferEntity();
      ret.getEntityInputStream().mark(Integer.MAX_VALUE);
      ret.close();
      return ret;
    } finally {
      finished();
    }
  }

  @Override
  public HhidSession unmarshalSession(ClientResponse r) throws BadTokenException {
    if (r == null)
      return new HhidSession(null, ImmutableMap.<String, Note>of(), new StrongAuthStatus());

    if (r.getStatus() < 300)
      return Unmarshallers.toSession(r.getEntity(XmlSessionResponse.class));

    maybeThrowTokenValidationException(r);
    maybeThrow5xxException(r);
    throw new UniformInterfaceException(r, true);
  }

  @Override
  public void setSessionNote(String k, String v) throws BadTokenException, UnauthorizedException {
    // Session and account notes share setNote and removeNote; the type string becomes the path
    // segment after session.
    setNote("sessionNote", k, v);
  }

  @Override
  public void removeSessionNote(String k) throws BadTokenException, UnauthorizedException {
    removeNote("sessionNote", k);
  }

  @Override
  public void setAccountNote(String k, String v) throws BadTokenException, UnauthorizedException {
    setNote("accountNote", k, v);
  }

  @Override
  public void removeAccountNote(String k) throws BadTokenException, UnauthorizedException {
    removeNote("accountNote", k);
  }

  @Override
  public void setBrowserNote(String k, String v) {
    // Bot requests skip browser and user notes silently, and only server errors are mapped before
    // the Jersey exception is rethrown.
    if (requestDetails.isBot())
      return;

    Form form = new Form();
    form.add("v", v);
    try {
      entering("setBrowserNote", "k", k, "v", v);
      resource.path("session").path("browserNote").path(k).post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      maybeThrow5xxException(r);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public void removeBrowserNote(String k) {
    if (requestDetails.isBot())
      return;

    try {
      entering("removeBrowserNote", "k", k);
      resource.path("session").path("browserNote").path(k).delete();
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      maybeThrow5xxException(r);
      throw e;
    } finally {
      finished();
    }
  }

  @Override
  public void setUserNote(String k, String v) {
    if (requestDetails.isBot())
      return;

    Form form = new Form();
    form.add("v", v);
    try {
      entering("setUserNote", "k", k, "v", v);
      resource.path("session").path("userNote").path(k).post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      maybeThrow5xxException(r);
      throw e;
    } finally {
      finished();
    }
  }

  /**
   * Posts v to session/{type}/{k}; failures are checked as server error, then bad token, then
   * unauthorized.
   */
  private void setNote(String type, String k, String v) throws BadTokenException, UnauthorizedException {
    Form form = new Form();
    form.add("v", v);
    try {
      entering("setNote", "type", type, "k", k, "v", v);
      resource.path("session").path(type).path(k).post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();

      maybeThrow5xxException(r);
      maybeThrowTokenValidationException(r);
      maybeThrowUnauthorizedException(r);
      throw e;
    } finally {
      finished();
    }
  }

  /**
   * Mirrors setNote with DELETE and the same error-mapping order.
   */
  private void removeNote(String type, String k) throws BadTokenException, UnauthorizedException {
      try {
        entering("removeNote", "type", type, "k", k);
        resource.path("session").path(type).path(k).delete();
      } catch (UniformInterfaceException e) {
        ClientResponse r = e.getResponse();
        r.close();

        maybeThrow5xxException(r);
        maybeThrowTokenValidationException(r);
        maybeThrowUnauthorizedException(r);
        throw e;
      } finally {
        finished();
      }
    }

  @Override
  protected RequestDetails details() {
    // Supplies the base class with the details, which are never null here.
    return requestDetails;
  }

}
