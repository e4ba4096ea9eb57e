package ru.hh.hhid.client;

import java.util.List;
import java.util.Map;

/**
 * Administration console interface.
 */
public interface HhidAdminClient {

  HhidAccount accountByEmail(String email) throws AccountNotFoundException, HhidRuntimeException;

  HhidAccount account(long hhid) throws AccountNotFoundException, HhidRuntimeException;

  /**
   * Batch lookup by a list of hhids; this signature declares no AccountNotFoundException.
   */
  Iterable<HhidAccount> accounts(Iterable<Long> hhids) throws HhidRuntimeException;

  /**
   * Session keys that are used exclusively for auto-login, keyed by hhids
   */
  Map<Long, String> getAutoLoginKeys(Iterable<Long> hhids) throws HhidRuntimeException;

  @Deprecated
  void updateAccount(long hhid, String newPassword, String first, String mid, String last, Boolean disabled) throws AccountNotFoundException, HhidRuntimeException, BadPasswordException;

  void addStrongAuthMethods(long hhid, Iterable<SecureAuthMethod> methods) throws AccountNotFoundException, HhidRuntimeException;

  Iterable<SecureAuthMethod> getStrongAuthMethods(long hhid) throws AccountNotFoundException, HhidRuntimeException;

  /**
   * The caller must tell an unknown account apart from an unknown method id; each has its own
   * checked exception.
   */
  void removeStrongAuthMethods(long hhid, Iterable<Long> methodIds) throws AccountNotFoundException, SecureAuthMethodNotFoundException, HhidRuntimeException;

  @Deprecated
  void changeEmailInsecurely(long hhid, String email) throws AccountNotFoundException, BadEmailException, EmailAlreadyBoundException, HhidRuntimeException;

  /**
   * Query accounts pending indexation.
   */
  List<HhidAccountPendingIndexation> indexQueue(int limit) throws HhidRuntimeException;

  /**
   * Report, which accounts were indexed from indexQueue payload.
   */
  void reportIndexationStatus(Iterable<HhidAccountIndexedReport> reports) throws HhidRuntimeException;

  /**
   * Creates external account.
   * @return hhid of the created account
   */
  long createExternalAccount(String scope, String extId, String email, String first, String mid, String last) throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException;

  /**
   * Creates external account.
   * @return hhid of the created account
   */
  long createExternalAccount(String extId, String email, String first, String mid, String last) throws EmailAlreadyBoundException, ExtIdAlreadyBoundException, HhidRuntimeException;

}
