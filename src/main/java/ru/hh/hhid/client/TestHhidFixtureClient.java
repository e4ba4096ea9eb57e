/*
 * Seeds the shared accounts map with accounts whose hhid and external id the test chooses.
 */
package ru.hh.hhid.client;

import com.google.common.base.Preconditions;

import java.util.Date;

public class TestHhidFixtureClient {
  private final TestHhidClientFactory factory;

  public TestHhidFixtureClient(TestHhidClientFactory factory) {
    this.factory = factory;
  }

  public void createAccount(long hhid, String email, String firstname, String midname, String lastname, String plainPassword, String externalId) {
    // A duplicate hhid fails with IllegalStateException. The serial is left alone, and
    // createAccount later skips this id.
    Preconditions.checkState(!factory.accounts.containsKey(hhid));
    factory.accounts.put(hhid, new TestHhidClientFactory.MutableHhidAccountAndPassword(
        new HhidAccount(hhid, false, email, new HhidName(firstname, midname, lastname), new Date(), new Date(), null, externalId), plainPassword
    ));
  }
}
