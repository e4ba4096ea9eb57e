/*
 * Runs the normal, robot, raw and admin clients against the service that the base class's factory
 * points at. The tests cover login by password, auto-login key and external id, reading the
 * session, logout, creating and updating accounts, changing email, resetting a password, notes,
 * and lookup by email and password. The base class's helpers supply fresh emails, accounts and
 * request details. The assertions rely on those accounts having password pw and first and middle
 * names F and M. The offline factory covers answers that involve no bound account, such as an
 * empty key request or null request details.
 */
package ru.hh.hhid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Properties;

import org.junit.Test;

public class UserClientTest extends StubServiceTestBase {

  @Test
  public void factoryFromAFunctionReachesTheEndpoint() {
    Properties props = HhidClientParamsTest.props("internalEndpointUrl", service.url());
    // props::getProperty serves as the parameter lookup, so internalEndpointUrl is the only
    // setting given.
    DefaultHhidClientFactory fromFunction = new DefaultHhidClientFactory(props::getProperty);
    assertEquals(28, fromFunction.getRobotClient(RequestDetails.outOfBand()).generateRequestDetails().getToken().length());
    // This factory is built here rather than by the base class, so the test releases it itself.
    fromFunction.destroy();
  }

  @Test
  public void robotGetsFreshDetailsAndLogsIn() throws Exception {
    RequestDetails details = details();
    // The uid must equal the token's first 24 characters, and the address must be the loopback
    // one.
    assertEquals(details.getToken().substring(0, 24), details.getUid());
    assertEquals("127.0.0.1", details.getAddress());
    String email = email();
    newAccount(email);
    HhidRobotClient robot = factory.getRobotClient(RequestDetails.outOfBand());
    // The details returned by loginRobot must carry a session bound to the account, so a normal
    // client built on them sees its email.
    assertEquals(email, factory.getNormalClient(robot.loginRobot(email, "pw")).session().getAccount().getEmail());
    assertThrows(UnauthorizedException.class, () -> robot.loginRobot(email, "bad"));
  }

  @Test
  public void logsInWithEmailAndPassword() throws Exception {
    String email = email();
    long hhid = newAccount(email);
    HhidClient client = client();
    // The upper-cased email must still log in to the same account.
    client.login(email.toUpperCase(), "pw");
    assertEquals(hhid, client.session().getAccount().getHhid());
    RawHhidClient raw = factory.getRawClient(details());
    // The raw client splits each call into a request step and an unmarshal step, and login
    // failures surface only at the unmarshal step.
    raw.unmarshalLogin(raw.rawLogin(email, "pw"));
    assertEquals(hhid, raw.unmarshalSession(raw.rawSession()).getAccount().getHhid());
    assertThrows(UnauthorizedException.class, () -> raw.unmarshalLogin(raw.rawLogin(email, "bad")));
    // Details built around the string unknown must make login fail with BadTokenException.
    assertThrows(BadTokenException.class, () -> factory.getNormalClient(new RequestDetails(null, "unknown", "u", null)).login(email, "pw"));
  }

  @Test
  public void logsInWithAnAutoLoginKey() throws Exception {
    long hhid = newAccount(email());
    assertTrue(offline.getAdminClient().getAutoLoginKeys(ImmutableSet.of()).isEmpty());
    // The hhid 999999 names no account, so the returned map is read only at the real hhid.
    String key = factory.getAdminClient().getAutoLoginKeys(ImmutableSet.of(hhid, 999999L)).get(hhid);
    HhidClient client = client();
    // Passing true with the key must also give valid strong auth, which is checked below. A null
    // key must give BadTokenException.
    client.login(key, true);
    HhidSession session = client.session();
    assertEquals(hhid, session.getAccount().getHhid());
    assertTrue(session.getStrongAuthStatus().isValid());
    assertThrows(BadTokenException.class, () -> client.login(null, false));
  }

  @Test
  public void logsAnExternalUserIn() throws Exception {
    HhidClient client = client();
    // The five-argument form and the six-argument form with hh as its first argument must reach
    // the same account, even though the second call passes a different email.
    client.loginExternalUser("ext", email(), "F", null, "L");
    HhidAccount account = client.session().getAccount();
    assertEquals("ext", account.getExternalId());
    HhidClient again = client();
    again.loginExternalUser("hh", "ext", email(), null, null, null);
    assertEquals(account.getHhid(), again.session().getAccount().getHhid());

    String taken = email();
    long holder = newAccount(taken);
    RawHhidClient raw = factory.getRawClient(details());
    // Binding a new external id to an email that another account already holds must fail, and the
    // exception must carry the holder's hhid.
    assertEquals(holder, assertThrows(AccountAlreadyExistsException.class,
        () -> raw.unmarshalLoginExternalUser(raw.rawLoginExternalUser("other", "ext", taken, null, null, null))).getHhid());
  }

  @Test
  public void readsTheSession() throws Exception {
    RequestDetails details = loggedIn(email());
    factory.getNormalClient(details).setAccountNote("a", "1");
    RawHhidClient raw = factory.getRawClient(details);
    HhidSession session = raw.unmarshalSession(raw.rawSession());
    // The raw and normal clients must produce equal sessions for the same details.
    assertEquals(factory.getNormalClient(details).session(), session);
    assertEquals(ImmutableMap.of("a", new Note(Note.Source.ACCOUNT, "1")), session.getNotes());
    // A plain password login gives no strong auth, unlike the auto-login key test, which passes
    // true.
    assertFalse(session.getStrongAuthStatus().isValid());

    // Details with no bound account, and null details, must still give a session, only an empty
    // one.
    HhidSession empty = offline.getNormalClient(new RequestDetails(null, "token", null, null)).session();
    assertNull(empty.getAccount());
    assertTrue(empty.getNotes().isEmpty());
    assertNull(offline.getNormalClient(null).session().getAccount());
  }

  @Test
  public void logsOut() throws Exception {
    HhidClient client = factory.getNormalClient(loggedIn(email()));
    client.logout();
    assertNull(client.session().getAccount());
  }

  @Test
  public void createsAccounts() throws Exception {
    HhidClient client = client();
    String email = email();
    // The five-argument form takes email, password and the three name parts, as the name read back
    // shows.
    long hhid = client.createAccount(email, "pw", "F", "M", "L");
    HhidAccount account = factory.getAdminClient().account(hhid);
    assertEquals(email, account.getEmail());
    assertEquals(new HhidName("F", "M", "L"), account.getName());
    long scoped = client.createAccount("hh", email(), "pw", "G", null, "K");
    assertEquals(new HhidName("G", null, "K"), factory.getAdminClient().account(scoped).getName());

    // The string bad is refused as an email and an empty password is refused as a password.
    // Repeating an email reports the existing account's hhid.
    assertThrows(BadEmailException.class, () -> client.createAccount("bad", "pw", "F", null, "L"));
    assertThrows(BadPasswordException.class, () -> client.createAccount(email(), "", "F", null, "L"));
    assertEquals(hhid, assertThrows(AccountAlreadyExistsException.class,
        () -> client.createAccount(email, "pw", "F", null, "L")).getHhid());
  }

  @Test
  public void updatesOnesOwnAccount() throws Exception {
    String email = email();
    HhidClient client = factory.getNormalClient(loggedIn(email));
    // Null arguments leave their fields unchanged, so only the password, last name and disabled
    // flag change, and F and M stay from loggedIn.
    client.updateAccount("pw2", null, null, "New", true);
    HhidAccount account = client.session().getAccount();
    assertEquals(new HhidName("F", "M", "New"), account.getName());
    assertTrue(account.isDisabled());
    // Logging in with the new password must succeed on a fresh client.
    client().login(email, "pw2");
    assertThrows(AccountNotFoundException.class, () -> client().updateAccount(null, "Z", null, null, null));
    // Updating with no logged-in account, whether from an anonymous client or null details, must
    // give AccountNotFoundException.
    assertThrows(AccountNotFoundException.class, () -> offline.getNormalClient(null).updateAccount(null, "Z", null, null, null));
  }

  @Test
  public void changesOnesEmail() throws Exception {
    String email = email();
    long hhid = newAccount(email);
    HhidClient client = client();
    String changed = email();
    client.changeEmail(email, "pw", changed);
    String again = email();
    // The scoped form with hh must change the email that the first call set.
    client.changeEmail("hh", changed, "pw", again);
    assertEquals(again, factory.getAdminClient().account(hhid).getEmail());

    // A wrong password must find no account, and a taken email must report its holder's hhid.
    assertThrows(AccountNotFoundException.class, () -> client.changeEmail(again, "bad", email()));
    String taken = email();
    long holder = newAccount(taken);
    assertEquals(holder, assertThrows(AccountAlreadyExistsException.class, () -> client.changeEmail(again, "pw", taken)).getHhid());
  }

  @Test
  public void resetsAPassword() throws Exception {
    String email = email();
    newAccount(email);
    HhidClient client = client();
    // The code returned by requestPasswordReset is spent on resetPassword, after which the new
    // password must log in.
    client.resetPassword(client.requestPasswordReset(email), "new");
    client().login(email, "new");
    // An email with no account must give BadEmailException, and an unknown code must give
    // BadCodeException.
    assertThrows(BadEmailException.class, () -> client.requestPasswordReset(email()));
    assertThrows(BadCodeException.class, () -> client.resetPassword("wrong", "new"));
  }

  @Test
  public void setsAndRemovesNotes() throws Exception {
    HhidClient client = factory.getNormalClient(loggedIn(email()));
    client.setSessionNote("s", "1");
    client.setAccountNote("a", "2");
    client.setBrowserNote("b", "3");
    client.setUserNote("u", "4");
    // User notes must come back with source BROWSER, the same as browser notes.
    assertEquals(ImmutableMap.of("s", new Note(Note.Source.SESSION, "1"), "a", new Note(Note.Source.ACCOUNT, "2"),
        "b", new Note(Note.Source.BROWSER, "3"), "u", new Note(Note.Source.BROWSER, "4")), client.session().getNotes());
    client.removeSessionNote("s");
    client.removeAccountNote("a");
    client.removeBrowserNote("b");
    // Only u must remain, since no remove is called for the user note.
    assertEquals(ImmutableSet.of("u"), client.session().getNotes().keySet());

    HhidClient anonymous = client();
    // Session and account notes need a logged-in account, so an anonymous client must get
    // UnauthorizedException.
    assertThrows(UnauthorizedException.class, () -> anonymous.setSessionNote("s", "1"));
    assertThrows(UnauthorizedException.class, () -> anonymous.removeAccountNote("a"));
    // Browser and user notes need no account, so out-of-band and null details must set and remove
    // them without an exception.
    HhidClient bot = offline.getNormalClient(RequestDetails.outOfBand());
    bot.setBrowserNote("b", "1");
    bot.removeBrowserNote("b");
    bot.setUserNote("u", "1");
    offline.getNormalClient(null).setBrowserNote("b", "1");
  }

  @Test
  public void findsAnAccountByEmailAndPassword() throws Exception {
    String email = email();
    long hhid = newAccount(email);
    assertEquals(hhid, client().accountByEmailAndPassword(email, "pw").getHhid());
    // A wrong password must find nothing, rather than returning the account.
    assertThrows(AccountNotFoundException.class, () -> client().accountByEmailAndPassword(email, "bad"));
  }
}
