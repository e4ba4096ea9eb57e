/*
 * Carries the client address, session token, uid and request id that identify one incoming
 * request. The factories read the token and uid from cookies or parameters, or split them from a
 * combined ID. They take the address from proxy headers and the request id from a header, and they
 * turn blank values into null. A request lacking a token or uid counts as a bot.
 */
package ru.hh.hhid.client;

import com.google.common.base.Preconditions;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import ru.hh.hhid.binding.AuthDomain;

public class RequestDetails {

  /**
   * Together with UID_LENGTH this defines the combined ID layout: 28 token characters plus 24 uid
   * characters give CID_LENGTH 52.
   */
  private static final int TOKEN_LENGTH = 28;

  static final int UID_LENGTH = 24;

  private static final int CID_LENGTH = 52;

  private final String address;

  private final String token;

  private final String uid;

  private final String requestId;

  public RequestDetails(String address, String token, String uid, String requestId) {
    this.address = address;
    this.token = token;
    this.uid = uid;
    this.requestId = requestId;
  }

  /**
   * Parses token and uid from the combined ID, and still reads the address and request id from the
   * servlet request.
   */
  public static RequestDetails of(HttpServletRequest request, String cid) {
    return of(guessRealIp(request), cid, guessRequestId(request));
  }

  /**
   * Cookie and parameter must agree when both are present, or an IllegalArgumentException is
   * thrown. Otherwise whichever one exists is used.
   */
  public static RequestDetails of(HttpServletRequest request) {
    String tokenName = AuthDomain.byRequest(request).tokenName;
    String token = getCookieValue(request, tokenName);
    String tokenParam = request.getParameter(tokenName);
    if (token != null && tokenParam != null && !token.equals(tokenParam)) {
      throw new IllegalArgumentException("Different tokens in cookies and request params");
    }
    if (token == null) {
      token = tokenParam;
    }
    // A whitespace-only token is treated as absent, which makes isBot true.
    if (token != null && "".equals(token.trim())) {
      // explicitly set to an empty value
      token = null;
    }

    String uid = getCookieValue(request, "hhuid");
    String uidParam = request.getParameter("hhuid");

    if (uid != null && uidParam != null && !uid.equals(uidParam)) {
      throw new IllegalArgumentException("Different UIDs in cookies and request params");
    }
    if (uid == null) {
      uid = uidParam;
    }
    if (uid != null && "".equals(uid.trim())) {
      uid = null;
    }

    return new RequestDetails(guessRealIp(request), token, uid, guessRequestId(request));
  }

  public static RequestDetails outOfBand() {
    return new RequestDetails(null, null, null, null);
  }

  // combined ID is the token immediately followed by the UID
  private static RequestDetails of(String address, String cid, String requestId) {
    assert cid != null;
    // Any length other than 52 fails with IllegalArgumentException before substring could run past
    // the end.
    Preconditions.checkArgument(cid.length() == CID_LENGTH, "Combined ID length ≠ %s for CID '%s'", CID_LENGTH, cid);
    // For a 52-character cid, characters 0–27 become the token and characters 28–51 become the
    // uid.
    String token = cid.substring(0, TOKEN_LENGTH);
    String uid = cid.substring(TOKEN_LENGTH, TOKEN_LENGTH + UID_LENGTH);
    return new RequestDetails(address, token, uid, requestId);
  }

  /**
   * X-Real-IP wins, then X-Forwarded-For, then the socket address. The forwarded header is
   * returned whole, so it may hold several addresses.
   */
  private static String guessRealIp(HttpServletRequest request) {
    String realIp = request.getHeader("X-Real-IP");
    if (!StringUtils.isBlank(realIp)) {
      return realIp;
    }
    realIp = request.getHeader("X-Forwarded-For");
    if (!StringUtils.isBlank(realIp)) {
      return realIp;
    }
    return request.getRemoteAddr();
  }

  private static String guessRequestId(HttpServletRequest request) {
    String ret = request.getHeader("X-Request-ID");
    return StringUtils.isBlank(ret) ? null : ret;
  }

  private static String getCookieValue(HttpServletRequest request, String name) {
    final Cookie cookie = getCookie(request, name);
    return cookie != null? cookie.getValue() : null;
  }

  /**
   * Returns null when the request has no cookies. If several cookies share the name, the first one
   * wins.
   */
  private static Cookie getCookie(HttpServletRequest request, String name) {
    final Cookie[] cookies = request.getCookies();
    if (cookies == null) {
      return null;
    }
    for (Cookie cookie : cookies) {
      if(name.equals(cookie.getName())) {
        return cookie;
      }
    }
    return null;
  }


  public String getAddress() {
    return address;
  }

  public String getToken() {
    return token;
  }

  public String getUid() {
    return uid;
  }

  public String getRequestId() {
    return requestId;
  }

  @Override
  public String toString() {
    // Null token, uid or address print as "null", while a missing request id prints as an empty
    // string.
    return "<" + token + " | "+ uid +"> from '" + address + "'"
           + " req-id: '" + StringUtils.defaultString(getRequestId()) + "'";
  }

  /**
   * outOfBand details have neither a token nor a uid, so they always count as bots here.
   */
  public boolean isBot() {
    return token == null || uid == null;
  }
}
