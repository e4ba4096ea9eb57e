package ru.hh.hhid.binding;

import javax.servlet.http.HttpServletRequest;

/**
 * The auth domain of a request: the cookie and parameter that carry its token. There is one.
 */
public final class AuthDomain {

  private static final AuthDomain DEFAULT = new AuthDomain("hhtoken");

  public final String tokenName;

  private AuthDomain(String tokenName) {
    this.tokenName = tokenName;
  }

  /**
   * Every request gets the same domain; the request itself is not read.
   */
  public static AuthDomain byRequest(HttpServletRequest request) {
    return DEFAULT;
  }

}
