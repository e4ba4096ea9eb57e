/*
 * Checks that the fixture, normal and admin clients of one TestHhidClientFactory see the same
 * accounts. Lookups must fail on unknown emails and on mismatched email and password pairs. After
 * cleanup the accounts are gone and hhid numbering starts again at 1.
 */
package ru.hh.hhid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TestHhidClientFactoryTest {

  @Test
  public void findsAccountsMadeThereAndCleansUp() throws Exception {
    TestHhidClientFactory factory = new TestHhidClientFactory();
    factory.getFixtureClient().createAccount(1, "f@x", "F", null, "L", "pf", "ext");
    HhidClient client = factory.getNormalClient(null);
    long hhid = client.createAccount("c@x", "pc", "C", "M", "L");
    // The fixture account took hhid 1, so the next created account must get 2.
    assertEquals(2, hhid);

    HhidAdminClient admin = factory.getAdminClient();
    assertEquals("ext", admin.account(1).getExternalId());
    assertEquals(new HhidName("C", "M", "L"), admin.accountByEmail("c@x").getName());
    assertThrows(AccountNotFoundException.class, () -> admin.accountByEmail("none@x"));
    assertEquals(1, client.accountByEmailAndPassword("f@x", "pf").getHhid());
    // The password pf belongs to account 1, not to c@x, so this pair must find nothing.
    assertThrows(AccountNotFoundException.class, () -> client.accountByEmailAndPassword("c@x", "pf"));

    factory.cleanup();
    assertThrows(AccountNotFoundException.class, () -> admin.account(hhid));
    assertEquals(1, client.createAccount("n@x", "p", "N", null, "L"));
  }
}
