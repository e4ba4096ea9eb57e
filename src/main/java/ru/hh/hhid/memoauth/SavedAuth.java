package ru.hh.hhid.memoauth;

/**
 * Login data to remember: email, password and the time they were saved.
 */
public final class SavedAuth {

  private final String email;
  private final String password;
  /**
   * Written into the memo as eight bytes, after the email and password.
   */
  private final long time;

  public SavedAuth(String email, String password, long time) {
    this.email = email;
    this.password = password;
    this.time = time;
  }

  public String getEmail() {
    return email;
  }

  public String getPassword() {
    return password;
  }

  public long getTime() {
    return time;
  }

}
