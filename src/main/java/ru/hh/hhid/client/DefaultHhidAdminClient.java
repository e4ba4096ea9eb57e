/*
 * Administrative client for the hhid HTTP service. Each method builds a form or XML body, sends it
 * through a private copy of the given WebResource, and maps the reply to accounts, lists or maps.
 * A filter added in the constructor stamps each outgoing request with forwarding, performer, UID
 * and API-key headers whenever request details are present. Failures arrive as Jersey
 * UniformInterfaceException. Each handler closes the response, runs it through a fixed sequence of
 * maybeThrow helpers that may raise a typed exception, and otherwise rethrows the original.
 * External account creation is split into a raw call that returns a buffered response and a
 * separate unmarshal step.
 */
package ru.hh.hhid.client;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.api.representation.Form;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;

import ru.hh.hhid.proto.Unmarshallers;
import ru.hh.hhid.proto.XmlAccountsIndexedRequest;
import ru.hh.hhid.proto.XmlAccountsPendingIndexationResponse;
import ru.hh.hhid.proto.XmlAccountsResponse;
import ru.hh.hhid.proto.XmlAutoLoginKeys;
import ru.hh.hhid.proto.XmlStrongAuthMethod;
import ru.hh.hhid.proto.XmlStrongAuthMethods;

public final class DefaultHhidAdminClient extends HhidClientBase implements HhidAdminClient, RawHhidAdminClient {

  /**
   * Filtered copy of the constructor's resource; every request in this class goes through it, so
   * each one passes the header filter.
   */
  private final WebResource resource;
  /**
   * Caller context used by the header filter and returned by details(); may be null.
   */
  private final RequestDetails details;

  /**
   * Package-private, so instances are built inside this package. Both details and apiKey are
   * captured by the filter as they stand at construction.
   */
  DefaultHhidAdminClient(WebResource r, final RequestDetails details, final String apiKey) {
    super(apiKey);
    resource = cloneWebResource(r); // cloned so the filter below doesn't affect the shared resource
    resource.addFilter(new ClientFilter() {
      @Override
      public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        // With no details, no headers are added at all, including X-Hh-Api-Key, even when apiKey
        // is non-null.
        if (details == null) {
          return getNext().handle(cr);
        }
        MultivaluedMap<String, Object> headers = cr.getMetadata();
        // X-Forwarded-For is added whenever details exist; the performer and UID headers only when
        // their values are non-null.
        headers.add("X-Forwarded-For", details.getAddress());
        if (details.getToken() != null) {
          headers.add("X-HHID-Performer", details.getToken());
        }
        if (details.getUid() != null) {
          headers.add("X-UID", details.getUid());
        }
        if (apiKey != null) {
          headers.add("X-Hh-Api-Key", apiKey);
        }
        return getNext().handle(cr);
      }
    });
    this.details = details;
  }

  @Override
  public List<HhidAccountPendingIndexation> indexQueue(int count) throws HhidRuntimeException {
    try {
      // count is sent as a string query parameter, e.g. 50 yields indexQueue?count=50.
      XmlAccountsPendingIndexationResponse pending = resource.path("indexQueue").queryParam("count", Integer.toString(count)).get(
          XmlAccountsPendingIndexationResponse.class);
      // nothing pending
      if (pending.accounts == null) {
        return ImmutableList.of();
      }
      // Lists.transform returns a lazy view, not a copy, so each account is unmarshalled again
      // every time an element is read.
      return Lists.transform(pending.accounts, new Function<XmlAccountsPendingIndexationResponse.State, HhidAccountPendingIndexation>() {
        @Override
        public HhidAccountPendingIndexation apply(XmlAccountsPendingIndexationResponse.State from) {
          return new HhidAccountPendingIndexation(Unmarshallers.toAccount(from.account), from.version);
        }
      });
    } catch (UniformInterfaceException e) {
      // The response is closed before the helper inspects it; if the helper does not throw, the
      // original exception is rethrown unchanged.
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrow5xxException(r);
      throw e;
    }
  }

  @Override
  public void reportIndexationStatus(Iterable<HhidAccountIndexedReport> status) throws HhidRuntimeException {
    try {
      XmlAccountsIndexedRequest accountsIndexed = new XmlAccountsIndexedRequest();
      // Lists.newArrayList forces the lazy transform, so status is iterated exactly once, before
      // the POST. An empty status still posts an empty list.
      accountsIndexed.accounts = Lists.newArrayList(Iterables.transform(status, new Function<HhidAccountIndexedReport, XmlAccountsIndexedRequest.State>() {
        @Override
        public XmlAccountsIndexedRequest.State apply(HhidAccountIndexedReport from) {
          XmlAccountsIndexedRequest.State ret = new XmlAccountsIndexedRequest.State();
          ret.hhid = from.getHhid();
          ret.version = from.getVersion();
          return ret;
        }
      }));
      // POSTs to the same indexQueue path that indexQueue reads with GET.
      resource.path("indexQueue").post(accountsIndexed);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrow5xxException(r);
      throw e;
    }
  }

  @Override
  public long createExternalAccount(String scope, String extId, String email, String firstName, String midName, String lastName) throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException {
    // Sends the request and decodes the reply in one step, so error mapping happens inside the
    // unmarshal method.
    return unmarshalCreateExtrernalAccount(rawCreateExternalAccount(scope, extId, email, firstName, midName, lastName));
  }

  @Override
  public long createExternalAccount(String extId, String email, String firstName, String midName, String lastName) throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException {
    // Same as the scoped overload, with the scope chosen by the raw five-argument call.
    return unmarshalCreateExtrernalAccount(rawCreateExternalAccount(extId, email, firstName, midName, lastName));
  }

  @Override
  public ClientResponse rawCreateExternalAccount(String scope, String extId, String email, String firstName, String midName, String lastName) {
    // The normalized email goes into both the form and the log entry.
    email = fixEmail(email);
    Form form = new Form();
    form.add("extId", extId);
    form.add("email", email);
    form.add("scope", scope);
    // Blank names (null, empty or whitespace only) are left out of the form, while extId, email
    // and scope are always added.
    if (StringUtils.isNotBlank(firstName)) {
      form.add("firstName", firstName);
    }
    if (StringUtils.isNotBlank(midName)) {
      form.add("midName", midName);
    }
    if (StringUtils.isNotBlank(lastName)) {
      form.add("lastName", lastName);
    }
    // entering and finished bracket the request; the finally block makes sure finished runs even
    // when put throws.
    entering("createExternal", "extId", extId, "email", email);
    try {
      // Asking put for ClientResponse.class returns the response for any status instead of
      // throwing, so error statuses are handled later by the unmarshal method.
      ClientResponse r = resource.path("account/external").put(ClientResponse.class, form);
      r.bufferEntity(); // keep the entity readable after the response is closed
      r.getEntityInputStream().mark(Integer.MAX_VALUE); // allows resetting the stream for repeated reads
      r.close();
      return r;
    } finally {
      finished();
    }
  }

  @Override
  public ClientResponse rawCreateExternalAccount(String extId, String email, String firstName, String midName, String lastName) {
    // Defaults the scope to "hh".
    return rawCreateExternalAccount("hh", extId, email, firstName, midName, lastName);
  }

  @Override
  public long unmarshalCreateExtrernalAccount(ClientResponse r) throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException {
    // Any status below 300 counts as success, e.g. 201 with body "12345" returns 12345. A
    // non-numeric body makes Long.valueOf throw NumberFormatException.
    if (r.getStatus() < 300) {
      String hhid = r.getEntity(String.class);
      Utils.resetInputStream(r); // lets the entity be read again
      return Long.valueOf(hhid);
    }
    // Error statuses go to each helper in turn, and the first one that throws decides the
    // exception. If none throws, a UniformInterfaceException wrapping r is raised.
    maybeThrowAccountAlreadyExistsException(r);
    maybeThrowExtIdUniquenessException(r);
    maybeThrow5xxException(r);
    throw new UniformInterfaceException(r, true);
  }

  @Override
  public void changeEmailInsecurely(long hhid, String newEmail) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException {
    newEmail = fixEmail(newEmail);
    Form form = new Form();
    form.add("email", newEmail);
    // The scope is fixed to "hh" here and cannot be chosen by the caller.
    form.add("scope", "hh");
    try {
      // The hhid is joined into the path, e.g. 42 yields account/42/changeEmailInsecurely.
      resource.path("account").path(Long.toString(hhid) + "/changeEmailInsecurely").post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      // Order of checks: account lookup, then email validity, then email collision. No 5xx mapping
      // is done here, so server errors surface as the raw exception.
      maybeThrowAccountLookupException(r, "byHhid(changeEmailInsecurely): " + hhid);
      maybeThrowEmailValidationException(r, newEmail);
      maybeThrowAccountAlreadyExistsException(r, newEmail);
      throw e;
    }
  }

  @Override
  public void updateAccount(long hhid, String newPassword, String firstName, String midName, String lastName, Boolean disabled) throws AccountNotFoundException, HhidRuntimeException, BadPasswordException {
    Form form = new Form();
    // Only non-null arguments are sent; if every argument is null an empty form is still posted.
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
        // The Boolean is added as a form value, so both true and false are sent explicitly.
        form.add("disabled", disabled);
    }
    try {
      resource.path("account").path(Long.toString(hhid)).post(form);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrowAccountLookupException(r, "byHhid(updateAccount): " + hhid);
      maybeThrowPasswordValidationException(r);
      throw e;
    }
  }

  @Override
  public void addStrongAuthMethods(long hhid, Iterable<SecureAuthMethod> meth) throws AccountNotFoundException, HhidRuntimeException {
    XmlStrongAuthMethods methods = new XmlStrongAuthMethods();
    // Each method is converted to its XML form before the single POST.
    for (SecureAuthMethod m : meth) {
      methods.methods.add(SecureAuthMethods.fromMethod(m));
    }
    try {
      resource.path("account")
          .path(Long.toString(hhid))
          .path("strongAuthMethods")
          .post(methods);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrowAccountLookupException(r, "byHhid(addStrongAuthMethods): " + hhid);
      throw e;
    }
  }

  @Override
  public void removeStrongAuthMethods(long hhid, Iterable<Long> ids) throws AccountNotFoundException, SecureAuthMethodNotFoundException {
    Form f = new Form();
    // Each id becomes a repeated "id" parameter, e.g. [3, 7] posts id=3&id=7.
    for (long id : ids) {
      f.add("id", id);
    }
    try {
      resource.path("account")
          .path(Long.toString(hhid))
          .path("strongAuthMethods/_delete")
          .post(f);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      // A missing auth method is checked before a missing account.
      maybeThrowSecureAuthMethodsLookupException(r);
      maybeThrowAccountLookupException(r, "byHhid(removeStrongAuthMethods): " + hhid);
      throw e;
    }
  }

  @Override
  public Iterable<SecureAuthMethod> getStrongAuthMethods(long hhid) throws AccountNotFoundException, HhidRuntimeException {
    try {
      XmlStrongAuthMethods methods = resource
          .path("account")
          .path(Long.toString(hhid))
          .path("strongAuthMethods")
          .get(XmlStrongAuthMethods.class);
      // A lazy view again: SecureAuthMethods.toMethod runs on each element access.
      return Lists.transform(methods.methods, new Function<XmlStrongAuthMethod, SecureAuthMethod>() {
        @Override
        public SecureAuthMethod apply(XmlStrongAuthMethod from) {
          return SecureAuthMethods.toMethod(from);
        }
      });
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrowAccountLookupException(r, "byHhid(getStrongAuthMethods): " + hhid);
      throw e;
    }
  }

  @Override
  public HhidAccount accountByEmail(String email) throws AccountNotFoundException, HhidRuntimeException {
    // The email is normalized before it is sent and before it appears in the not-found message.
    email = fixEmail(email);
    try {
      // The email is passed as a query parameter on account/byEmail.
      PrincipalBean o = resource.path("account").path("byEmail").queryParam("email", email).get(PrincipalBean.class);
      return Unmarshallers.toAccount(o.account);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrowAccountLookupException(r, "byEmail: " + email);
      maybeThrow5xxException(r);
      throw e;
    }
  }

  @Override
  public HhidAccount account(long hhid) throws AccountNotFoundException, HhidRuntimeException {
    try {
      PrincipalBean o = resource.path("account").path(Long.toString(hhid)).get(PrincipalBean.class);
      // the server may return a principal without an account
      if (o.account == null) {
        // This exception is not a UniformInterfaceException, so it passes straight through the
        // catch below.
        throw new AccountNotFoundException("byHhid: " + hhid);
      }
      return Unmarshallers.toAccount(o.account);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrowAccountLookupException(r, "byHhid: " + hhid);
      maybeThrow5xxException(r);
      throw e;
    }
  }

  @Override
  public Iterable<HhidAccount> accounts(Iterable<Long> hhids) throws HhidRuntimeException  {
    Form form = new Form();
    // Each id becomes a repeated "hhid" parameter. An empty iterable still results in a POST with
    // an empty form.
    for (long hhid: hhids) {
      form.add("hhid", hhid);
    }
    try {
      XmlAccountsResponse accounts = resource.path("account").post(XmlAccountsResponse.class, form);
      return Unmarshallers.toAccounts(accounts);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrow5xxException(r);
      throw e;
    }
  }

  @Override
  public Map<Long, String> getAutoLoginKeys(Iterable<Long> hhids) throws HhidRuntimeException {
    Form form = new Form();
    for (long hhid: hhids) {
      form.add("hhid", hhid);
    }
    // Empty input returns an immutable empty map without contacting the server.
    if (form.isEmpty()) {
      return Collections.emptyMap();
    }
    try {
      XmlAutoLoginKeys response = resource.path("account/autologin-keys").post(XmlAutoLoginKeys.class, form);
      return Unmarshallers.toAutoLoginKey(response);
    } catch (UniformInterfaceException e) {
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrow5xxException(r);
      throw e;
    }
  }

  @Override
  protected RequestDetails details() {
    // Returns the details given at construction, which may be null.
    return details;
  }
}
