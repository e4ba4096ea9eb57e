package ru.hh.hhid.client;

/**
 * Regular users API.
 */
public interface HhidClient {

  /**
   * Logs in using an email and a password.
   */
  void login(String email, String password) throws UnauthorizedException, BadTokenException, HhidRuntimeException;

  /**
   * Logs in with no password; the flag says whether strong auth was completed.
   */
  void login(String autoLoginKey, boolean strongAuthCompleted) throws UnauthorizedException, BadTokenException, HhidRuntimeException;

  /**
   * Fails with AccountAlreadyExistsException when the account behind the given data already
   * exists.
   */
  void loginExternalUser(String scope, String extId, String email, String first, String mid, String last) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException;

  void loginExternalUser(String extId, String email, String first, String mid, String last) throws BadTokenException, HhidRuntimeException, AccountAlreadyExistsException;

  void logout() throws BadTokenException, HhidRuntimeException;

  /**
   * @deprecated Use {@link HhidRobotClient} instead.
   */
  @Deprecated
  HhidAccount accountByEmailAndPassword(String email, String password) throws AccountNotFoundException, HhidRuntimeException;

  /**
   * Returns the hhid of the new account; the shorter overload creates it in the "hh" scope.
   */
  long  createAccount(String scope, String email, String password, String first, String mid, String last) throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException;

  long createAccount(String email, String password, String first, String mid, String last) throws BadEmailException, EmailAlreadyBoundException, HhidRuntimeException, BadPasswordException;

  void updateAccount(String newPassword, String first, String mid, String last, Boolean disabled) throws AccountNotFoundException, BadTokenException, HhidRuntimeException, BadPasswordException;

  /**
   * Needs the current email and password; the shorter overload changes the email in the "hh"
   * scope.
   */
  void changeEmail(String scope, String email, String password, String newEmail) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException;

  void changeEmail(String email, String password, String newEmail) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException;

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
   * {@code backUrl} is mandatory
   */
  String getMemorizeOnLoginUrl(String email, String password, String backUrl);

  /**
   * {@code backUrl} is optional
   */
  String getUnmemorizeUrl(String backUrl);

  /**
   * Same as getUnmemorizeUrl, but used when logging out.
   */
  String getUnmemorizeOnLogoutUrl(String backUrl);

  String getStrongAuthUrl(String backUrl);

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
