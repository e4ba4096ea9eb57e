/*
 * In-memory admin client over the accounts map that TestHhidClientFactory shares with the other
 * test clients. Only the two account lookups read that map. Every other operation returns an empty
 * collection, zero or null, or does nothing, and none of them writes to the map, so accounts added
 * through the fixture or user client are visible only by email or by hhid.
 */
package ru.hh.hhid.client;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.sun.jersey.api.client.ClientResponse;

import java.util.List;
import java.util.Map;

class TestHhidAdminClient implements HhidAdminClient,RawHhidAdminClient {
  private final TestHhidClientFactory factory;

  public TestHhidAdminClient(TestHhidClientFactory factory) {
    this.factory = factory;
  }

  @Override
  public HhidAccount accountByEmail(final String email) throws AccountNotFoundException, HhidRuntimeException {
    // Linear scan of all stored accounts. The first account whose email equals the argument is
    // returned, and the null default turns "no match" into the exception below.
    final TestHhidClientFactory.MutableHhidAccountAndPassword ret = Iterables.find(factory.accounts.values(), new Predicate<TestHhidClientFactory.MutableHhidAccountAndPassword>() {
      @Override
      public boolean apply(TestHhidClientFactory.MutableHhidAccountAndPassword input) {
        return email.equals(input.account.getEmail());
      }
    }, null);
    if (ret == null) {
      throw new AccountNotFoundException("byEmail: " + email);
    }
    return ret.account;
  }

  @Override
  public HhidAccount account(long hhid) throws AccountNotFoundException, HhidRuntimeException {
    // Direct map lookup by hhid, with a missing key reported as AccountNotFoundException.
    final TestHhidClientFactory.MutableHhidAccountAndPassword ret = factory.accounts.get(hhid);
    if (ret == null) {
      throw new AccountNotFoundException("byHhid: " + hhid);
    }
    return ret.account;
  }

  @Override
  public Iterable<HhidAccount> accounts(Iterable<Long> hhids) throws HhidRuntimeException {
    // Returns an empty list whatever ids are given, even for hhids present in the factory map.
    return ImmutableList.of();
  }

  @Override
  public Map<Long, String> getAutoLoginKeys(Iterable<Long> hhids) throws HhidRuntimeException {
    return ImmutableMap.of();
  }

  /**
   * Changes nothing, so account and accountByEmail keep returning the stored values afterwards.
   */
  @Override
  public void updateAccount(long hhid, String newPassword, String firstname, String midname, String lastname, Boolean disabled) throws AccountNotFoundException, HhidRuntimeException, BadPasswordException {

  }

  @Override
  public void addStrongAuthMethods(long hhid, Iterable<SecureAuthMethod> method) throws AccountNotFoundException, HhidRuntimeException {
  }

  @Override
  public Iterable<SecureAuthMethod> getStrongAuthMethods(long hhid) throws AccountNotFoundException, HhidRuntimeException {
    return ImmutableList.of();
  }

  @Override
  public void removeStrongAuthMethods(long hhid, Iterable<Long> ids) throws AccountNotFoundException, HhidRuntimeException {
  }

  @Override
  public void changeEmailInsecurely(long hhid, String newEmail) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException {

  }

  @Override
  public List<HhidAccountPendingIndexation> indexQueue(int batchSize) throws HhidRuntimeException {
    return Lists.newArrayList();
  }

  @Override
  public void reportIndexationStatus(Iterable<HhidAccountIndexedReport> status) throws HhidRuntimeException {

  }

  /**
   * Returns 0 without adding an account to the map. The unscoped overload behaves the same way.
   */
  @Override
  public long createExternalAccount(String scope, String extId, String email, String firstName, String midName, String lastName)
      throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException {
    return 0;
  }

  @Override
  public long createExternalAccount(String extId, String email, String firstName, String midName, String lastName)
      throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException {
    return 0;
  }

  /**
   * Both raw overloads return null. unmarshalCreateExtrernalAccount returns 0 whatever response it
   * receives.
   */
  @Override
  public ClientResponse rawCreateExternalAccount(String scope, String extId, String email, String firstName, String midName, String lastName) {
    return null;
  }

  @Override
  public ClientResponse rawCreateExternalAccount(String extId, String email, String firstName, String midName, String lastName) {
    return null;
  }

  @Override
  public long unmarshalCreateExtrernalAccount(ClientResponse resp)
      throws EmailAlreadyBoundException, ExtIdAlreadyBoundException,
      HhidRuntimeException {
    return 0;
  }
}
