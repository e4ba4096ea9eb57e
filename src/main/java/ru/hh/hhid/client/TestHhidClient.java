/*
 * In-memory user client backed by the factory's shared accounts map and serial. Only the unscoped
 * createAccount and accountByEmailAndPassword touch the map: the first adds an account and the
 * second finds one by email and password. The other methods return fixed values (null, 0, an empty
 * 200 response, a constant string or the given back URL) or do nothing. Because session() returns
 * null, notes set through this client are never visible.
 */
package ru.hh.hhid.client;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.header.InBoundHeaders;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.NoSuchElementException;

class TestHhidClient implements HhidClient, RawHhidClient {

  private final TestHhidClientFactory factory;

  public TestHhidClient(TestHhidClientFactory factory) {
    this.factory = factory;
  }

  @Override
  public HhidAccount accountByEmailAndPassword(final String email, final String plainPassword) throws AccountNotFoundException, HhidRuntimeException {
    try {
      // Without a default, Iterables.find throws NoSuchElementException when nothing matches. That
      // exception is mapped to AccountNotFoundException. Email and password must both match
      // exactly.
      return Iterables.find(factory.accounts.values(), new Predicate<TestHhidClientFactory.MutableHhidAccountAndPassword>() {
        @Override
        public boolean apply(TestHhidClientFactory.MutableHhidAccountAndPassword input) {
          return input.account.getEmail().equals(email) && input.password.equals(plainPassword);
        }
      }).account;
    } catch (NoSuchElementException e) {
      throw new AccountNotFoundException("byEmailAndPassword: " + email + ", " + plainPassword);
    }
  }

  @Override
  public long createAccount(String scope, String email, String plainPassword, String firstName, String midName, String lastName) throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException {
    // The scoped overload returns 0 and stores nothing, unlike the unscoped one.
    return 0;
  }

  @Override
  public ClientResponse rawLogin(String email, String plainTextPassword) {
    // Any credentials get an empty 200 response, and unmarshalLogin accepts it without checks.
    return new ClientResponse(200, new InBoundHeaders(), new ByteArrayInputStream(new byte[0]), null);
  }

  @Override
  public void unmarshalLogin(ClientResponse resp) throws UnauthorizedException, BadTokenException, HhidRuntimeException {

  }

  @Override
  public ClientResponse rawLoginExternalUser(String scope, String extId, String email, String firstName, String midName, String lastName) {
    // The scoped overload returns null, while the unscoped one returns an empty 200 response.
    return null;
  }

  @Override
  public ClientResponse rawLoginExternalUser(String extId, String email, String firstName, String midName, String lastName) {
    return new ClientResponse(200, new InBoundHeaders(), new ByteArrayInputStream(new byte[0]), null);
  }

  @Override
  public void unmarshalLoginExternalUser(ClientResponse resp) throws BadTokenException, HhidRuntimeException {

  }

  @Override
  public ClientResponse rawSession() {
    return null;
  }

  @Override
  public HhidSession unmarshalSession(ClientResponse resp) throws BadTokenException {
    return null;
  }

  @Override
  public void login(String email, String plainPassword) throws UnauthorizedException, BadTokenException, HhidRuntimeException {

  }

  @Override
  public void login(String autoLoginKey, boolean force) {

  }

  @Override
  public void loginExternalUser(String scope, String extId, String email, String firstName, String midName, String lastName) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException {

  }

  @Override
  public void loginExternalUser(String extId, String email, String firstName, String midName, String lastName) throws BadTokenException, HhidRuntimeException {

  }

  @Override
  public void logout() throws BadTokenException, HhidRuntimeException {
  }

  @Override
  public long createAccount(String email, String plainPassword, String firstName, String midName, String lastName) throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException {
    long hhid;
    // Advances the serial until it reaches an id the map does not hold. Fixture accounts may
    // occupy ids already: if ids 1 and 2 exist and serial is 0, it tries 1, then 2, then settles
    // on 3.
    do {
      hhid = factory.serial.incrementAndGet();
    } while (factory.accounts.containsKey(hhid));
    // Both dates are set to now. The last two fields are null, so accounts created here have no
    // external id.
    factory.accounts.put(hhid, new TestHhidClientFactory.MutableHhidAccountAndPassword(
        new HhidAccount(hhid, false, email, new HhidName(firstName, midName, lastName), new Date(), new Date(), null, null)
        , plainPassword
    ));

    return hhid;
  }

  @Override
  public void updateAccount(String newPassword, String firstname, String midname, String lastname, Boolean disabled) throws AccountNotFoundException, BadTokenException, HhidRuntimeException, BadPasswordException {
  }

  @Override
  public void changeEmail(String scope, String email, String plainPassword, String newEmail) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException {

  }

  @Override
  public void changeEmail(String email, String plainPassword, String newEmail) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException {

  }

  @Override
  public String requestPasswordReset(String email) throws BadEmailException {
    // Returns the same constant for any email and sends nothing.
    return "sorry";
  }

  @Override
  public void resetPassword(String code, String newPassword) throws AccountNotFoundException, BadCodeException, BadPasswordException {

  }

  @Override
  public String getMemorizeOnLoginUrl(String email, String plainPassword, String backUrl) {
    // The URL builders return the back URL unchanged, so a redirect goes straight back.
    return backUrl;
  }

  @Override
  public String getUnmemorizeUrl(String backUrl) {
    return backUrl;
  }

  @Override
  public String getUnmemorizeOnLogoutUrl(String backUrl) {
    return backUrl;
  }

  @Override
  public String getStrongAuthUrl(String backUrl) {
    return backUrl;
  }

  @Override
  public HhidSession session() {
    return null;
  }

  /**
   * The note setters and removers store nothing.
   */
  @Override
  public void setSessionNote(String key, String value) {

  }

  @Override
  public void removeSessionNote(String key) {

  }

  @Override
  public void setAccountNote(String key, String value) {

  }

  @Override
  public void removeAccountNote(String key) {

  }

  @Override
  public void setBrowserNote(String key, String value) {

  }

  @Override
  public void removeBrowserNote(String key) {

  }

  @Override
  public void setUserNote(String key, String value) {

  }
}
