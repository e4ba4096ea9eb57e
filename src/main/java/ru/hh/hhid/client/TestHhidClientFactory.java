package ru.hh.hhid.client;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TestHhidClientFactory implements HhidClientFactory {

  /**
   * Pairs a stored account with its plain password, so accountByEmailAndPassword can match on
   * both.
   */
  static class MutableHhidAccountAndPassword {
    final HhidAccount account;
    final String password;

    MutableHhidAccountAndPassword(HhidAccount account, String password) {
      this.account = account;
      this.password = password;
    }
  }

  /**
   * Keyed by hhid. Clients in this package read and write the map directly.
   */
  final Map<Long, MutableHhidAccountAndPassword> accounts = Maps.newHashMap();

  /**
   * Holds the last id handed out by TestHhidClient.createAccount. Reset to 0 by cleanup, so ids
   * start again from 1.
   */
  final AtomicInteger serial = new AtomicInteger(0);

  @Override
  public HhidClient getNormalClient(RequestDetails request) {
    return new TestHhidClient(this);
  }

  @Override
  public RawHhidClient getRawClient(RequestDetails request) {
    return new TestHhidClient(this);
  }

  @Override
  public HhidRobotClient getRobotClient(RequestDetails request) {
    return new TestHhidRobotClient(this);
  }

  @Override
  public HhidAdminClient getAdminClient(RequestDetails request) {
    return new TestHhidAdminClient(this);
  }

  @Override
  public HhidAdminClient getAdminClient() {
    return new TestHhidAdminClient(this);
  }

  @Override
  public RawHhidAdminClient getRawAdminClient(RequestDetails request) {
    return new TestHhidAdminClient(this);
  }

  public TestHhidFixtureClient getFixtureClient() {
    return new TestHhidFixtureClient(this);
  }

  public void cleanup() {
    accounts.clear();
    serial.set(0);
  }
}
