package ru.hh.hhid.client;

/**
 * Regular users API.
 */
public interface HhidClient {

  /**
   * Logs in using an omnivore id and a password.
   */
  void login(String omnivoreId, String password) throws UnauthorizedException, BadTokenException, HhidRuntimeException;

  /**
   * Logs in with no password; the flag says whether strong auth was completed.
   */
  void login(String omnivoreId, boolean strongAuthCompleted) throws UnauthorizedException, BadTokenException, HhidRuntimeException;

  /**
   * Fails with AccountAlreadyExistsException when the account behind the given data already
   * exists.
   */
  void loginExternalUser(String assignedHhid, String email, String first, String mid, String last, String externalId) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException;

  void loginExternalUser(String assignedHhid, String email, String first, String mid, String last) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException;

  void logout() throws BadTokenException, HhidRuntimeException;

  /**
   * @deprecated Use {@link HhidRobotClient} instead.
   */
  @Deprecated
  HhidAccount accountByEmailAndPassword(String email, String password) throws AccountNotFoundException, HhidRuntimeException;

  /**
   * Returns the hhid of the new account; source is optional metadata, and the shorter overload
   * leaves it out.
   */
  long  createAccount(String email, String password, String first, String mid, String last, String source) throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException;

  long createAccount(String email, String password, String first, String mid, String last) throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException;

  void updateAccount(String newPassword, String first, String mid, String last, Boolean disabled) throws AccountNotFoundException, BadTokenException, HhidRuntimeException, BadPasswordException;

  /**
   * Needs the current password; the redirectUrl overload lets the caller choose where the
   * confirmation leads.
   */
  void changeEmail(String currentEmail, String newEmail, String password, String redirectUrl) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException;

  void changeEmail(String currentEmail, String newEmail, String password) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException;

  /**
   * Request password reset for {@code email}.
   * @return password reset code
   * @throws BadEmailException when {@code email} is not linked to existing account.
   */
  String requestPasswordReset(String email) throws BadEmailException;

  /**
   * Reset password of the account using {@code code}.
   * @throws BadCodeException when {@code code} is invalid.
   * @throws BadPasswordException when {@code newPassword} does not meet complexity requirements.
   */
  void resetPassword(String code, String newPassword) throws AccountNotFoundException, BadCodeException, BadPasswordException;

  /**
   * {@code ruri} is mandatory
   */
  String getMemorizeOnLoginUrl(String api, String ttl, String ruri);

  /**
   * {@code ruri} is optional
   */
  String getUnmemorizeUrl(String ruri);

  /**
   * Same as getUnmemorizeUrl, but used when logging out.
   */
  String getUnmemorizeOnLogoutUrl(String ruri);

  String getStrongAuthUrl(String type);

  /**
   * Reads the session bound to the current token, so it fails on a bad token.
   */
  HhidSession session() throws BadTokenException;

  /**
   * Session and account notes need a valid, logged-in token; browser and user notes do not declare
   * these exceptions.
   */
  void setSessionNote(String key, String value) throws BadTokenException, UnauthorizedException;

  void removeSessionNote(String key) throws BadTokenException, UnauthorizedException;

  void setAccountNote(String key, String value) throws BadTokenException, UnauthorizedException;

  void removeAccountNote(String key) throws BadTokenException, UnauthorizedException;

  /**
   * This is auth-free method.
   */
  void setBrowserNote(String key, String value);

  /**
   * This is auth-free method.
   */
  void removeBrowserNote(String key);

  void setUserNote(String key, String value);

}
