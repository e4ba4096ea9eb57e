package ru.hh.hhid.client;

/**
 * Strong auth by SMS to a phone; the id is null until the service assigns one.
 */
public final class SmsAuthMethod implements SecureAuthMethod {

  private final Long id;
  private final String phone;

  public SmsAuthMethod(Long id, String phone) {
    this.id = id;
    this.phone = phone;
  }

  /**
   * Unboxing throws NullPointerException while id is null, that is, before the service has
   * assigned one.
   */
  @Override
  public long id() {
    return id;
  }

  public String getPhone() {
    return phone;
  }

}
