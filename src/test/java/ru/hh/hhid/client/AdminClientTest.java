/*
 * Runs the admin client against the service StubServiceTestBase starts: lookups by id and email,
 * field updates, strong auth methods, the index queue and external accounts. Each test makes its
 * own accounts with fresh emails. All tests share one service, so the queue test first drains
 * whatever earlier tests left. The id 999999 belongs to no account and is used to reach the
 * not-found paths.
 */
package ru.hh.hhid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Test;

public class AdminClientTest extends StubServiceTestBase {

  private final HhidAdminClient admin = factory.getAdminClient();

  @Test
  public void looksAccountsUp() throws Exception {
    String email = email();
    long hhid = newAccount(email);
    long other = newAccount(email());
    assertEquals(new HhidName("F", "M", "L"), admin.account(hhid).getName());
    assertEquals(hhid, admin.accountByEmail(email).getHhid());
    // Ids with no account are skipped rather than raising: asking for hhid, other and 999999
    // yields the two real accounts in the order asked, and asking only for 999999 yields an empty
    // result.
    assertEquals(ImmutableList.of(hhid, other),
        ImmutableList.copyOf(Iterables.transform(admin.accounts(ImmutableList.of(hhid, other, 999999L)), HhidAccount::getHhid)));
    assertTrue(Iterables.isEmpty(admin.accounts(ImmutableList.of(999999L))));
    assertThrows(AccountNotFoundException.class, () -> admin.account(999999));
    assertThrows(AccountNotFoundException.class, () -> admin.accountByEmail(email()));
  }

  @Test
  public void changesAccounts() throws Exception {
    long hhid = newAccount(email());
    // Null arguments leave fields as they are: only the first name changes, so F M L becomes G M
    // L, and the last argument disables the account.
    admin.updateAccount(hhid, null, "G", null, null, true);
    HhidAccount account = admin.account(hhid);
    assertEquals(new HhidName("G", "M", "L"), account.getName());
    assertTrue(account.isDisabled());
    String changed = email();
    admin.changeEmailInsecurely(hhid, changed);
    assertEquals(changed, admin.account(hhid).getEmail());

    assertThrows(AccountNotFoundException.class, () -> admin.updateAccount(999999, null, "G", null, null, null));
    assertThrows(AccountNotFoundException.class, () -> admin.changeEmailInsecurely(999999, email()));
    String taken = email();
    long holder = newAccount(taken);
    // Moving an account onto an email another account holds fails, and the exception names the
    // holder's hhid.
    assertEquals(holder, assertThrows(AccountAlreadyExistsException.class, () -> admin.changeEmailInsecurely(hhid, taken)).getHhid());
  }

  @Test
  public void managesStrongAuthMethods() throws Exception {
    long hhid = newAccount(email());
    // Methods go in with null ids, and id() is only called on methods read back from
    // getStrongAuthMethods; they come back in the order added, so index 1 is the +7002 phone.
    admin.addStrongAuthMethods(hhid, ImmutableList.of(new SmsAuthMethod(null, "+7001"), new SmsAuthMethod(null, "+7002")));
    List<SecureAuthMethod> methods = ImmutableList.copyOf(admin.getStrongAuthMethods(hhid));
    assertEquals("+7002", ((SmsAuthMethod) methods.get(1)).getPhone());
    admin.removeStrongAuthMethods(hhid, ImmutableList.of(methods.get(0).id()));
    assertEquals(methods.get(1).id(), Iterables.getOnlyElement(admin.getStrongAuthMethods(hhid)).id());

    // Removing an id that is already gone is reported as a missing method, while the same call on
    // an unknown account raises AccountNotFoundException.
    assertThrows(SecureAuthMethodNotFoundException.class, () -> admin.removeStrongAuthMethods(hhid, ImmutableList.of(methods.get(0).id())));
    assertThrows(AccountNotFoundException.class, () -> admin.removeStrongAuthMethods(999999, ImmutableList.of(1L)));
    assertThrows(AccountNotFoundException.class, () -> admin.getStrongAuthMethods(999999));
  }

  private static List<HhidAccountIndexedReport> reports(List<HhidAccountPendingIndexation> pending) {
    // Acknowledges each pending entry with its account's hhid and the version it was queued at.
    return Lists.transform(pending, p -> new HhidAccountIndexedReport(p.getAccount().getHhid(), p.getVersion()));
  }

  @Test
  public void feedsTheSearchIndex() throws Exception {
    // Drains whatever earlier tests queued, so the counts below see only the two accounts made
    // here.
    admin.reportIndexationStatus(reports(admin.indexQueue(Integer.MAX_VALUE)));
    long first = newAccount(email());
    newAccount(email());
    // The limit caps the batch, and reading does not remove entries: a limit of 1 gives one, then
    // a limit of 10 still gives both.
    assertEquals(1, admin.indexQueue(1).size());
    List<HhidAccountPendingIndexation> pending = admin.indexQueue(10);
    assertEquals(2, pending.size());
    admin.reportIndexationStatus(reports(pending));
    // Reporting the versions that were read empties the queue.
    assertTrue(admin.indexQueue(10).isEmpty());

    admin.updateAccount(first, null, "G", null, null, null);
    HhidAccountPendingIndexation changed = Iterables.getOnlyElement(admin.indexQueue(10));
    assertEquals(first, changed.getAccount().getHhid());
    // Changing an indexed account queues it again, with a version higher than the one reported.
    assertTrue(changed.getVersion() > pending.get(0).getVersion());
  }

  @Test
  public void createsExternalAccounts() throws Exception {
    long hhid = admin.createExternalAccount("x1", email(), "F", null, "L");
    assertEquals("x1", admin.account(hhid).getExternalId());
    RawHhidAdminClient raw = factory.getRawAdminClient(details());
    // The same external id under another first argument, "other", creates a separate account.
    assertNotEquals(hhid, raw.unmarshalCreateExtrernalAccount(raw.rawCreateExternalAccount("other", "x1", email(), null, null, null)));

    // Under "hh" the id collides with the account the five-argument call made, and the exception
    // carries that account's hhid.
    assertEquals(hhid, assertThrows(ExtIdAlreadyBoundException.class,
        () -> admin.createExternalAccount("hh", "x1", email(), null, null, null)).getHhid().longValue());
    String taken = email();
    long holder = newAccount(taken);
    assertEquals(holder, assertThrows(AccountAlreadyExistsException.class,
        () -> admin.createExternalAccount("x2", taken, null, null, null)).getHhid());
  }
}
