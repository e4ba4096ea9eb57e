package ru.hh.hhid.client;

/**
 * Email is already bound to some (other) account.
 */
@Deprecated
public class EmailAlreadyBoundException extends HhidException {

  /**
   * Account already holding the email; this constructor leaves the message null.
   */
  private final long hhid;

  public EmailAlreadyBoundException(String email, long hhid) {
    super(email);
    this.hhid = hhid;
  }

  public EmailAlreadyBoundException(long hhid) {
    this.hhid = hhid;
  }

  /**
   * an account that is bound to email already.
   */
  public long getHhid() {
    return hhid;
  }

}
