/*
 * Tests RequestDetails.of against fake servlet requests: where the token, uid, request id and
 * address come from, how blank values and cookie-parameter conflicts are handled, and how a
 * combined 52-character id splits. The fake answers only four methods, so any other request call
 * made by RequestDetails.of fails the test.
 */
package ru.hh.hhid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class RequestDetailsTest {

  /**
   * The lengths 28 and 24 match where the combined id is split.
   */
  private static final String TOKEN = Strings.repeat("t", 28);
  private static final String UID = Strings.repeat("u", 24);

  /** A request whose headers and parameters come from the maps; remote address 10.0.0.1. */
  private static HttpServletRequest request(Map<String, String> headers, Map<String, String> params, Cookie... cookies) {
    return (HttpServletRequest) Proxy.newProxyInstance(RequestDetailsTest.class.getClassLoader(),
        new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getHeader": return headers.get(args[0]);
            case "getParameter": return params.get(args[0]);
            // No cookies give null, as the servlet API returns.
            case "getCookies": return cookies.length == 0 ? null : cookies;
            case "getRemoteAddr": return "10.0.0.1";
            default: throw new UnsupportedOperationException(method.getName());
          }
        });
  }

  @Test
  public void readsTokenAndUidFromCookiesOrParameters() {
    RequestDetails fromCookies = RequestDetails.of(request(ImmutableMap.of("X-Request-ID", "r1"), ImmutableMap.of(),
        new Cookie("hhtoken", TOKEN), new Cookie("hhuid", UID)));
    assertEquals(TOKEN, fromCookies.getToken());
    assertEquals(UID, fromCookies.getUid());
    assertEquals("r1", fromCookies.getRequestId());
    assertFalse(fromCookies.isBot());

    // A parameter and a cookie with the same value do not conflict. This request has no
    // X-Request-ID, so the request id is null.
    RequestDetails fromParams = RequestDetails.of(request(ImmutableMap.of(),
        ImmutableMap.of("hhtoken", TOKEN, "hhuid", UID), new Cookie("hhtoken", TOKEN)));
    assertEquals(TOKEN, fromParams.getToken());
    assertEquals(UID, fromParams.getUid());
    assertNull(fromParams.getRequestId());
  }

  @Test
  public void blankValuesCountAsAbsent() {
    // Whitespace-only or empty header and parameter values count as absent, and with no token and
    // no uid isBot is true.
    RequestDetails details = RequestDetails.of(request(ImmutableMap.of("X-Request-ID", " "),
        ImmutableMap.of("hhtoken", " ", "hhuid", "")));
    assertNull(details.getToken());
    assertNull(details.getUid());
    assertNull(details.getRequestId());
    assertTrue(details.isBot());
  }

  @Test
  public void rejectsCookieAndParameterInConflict() {
    // For either name, a parameter and a cookie with different values, a and b, throw.
    for (String name : new String[] {"hhtoken", "hhuid"})
      assertThrows(IllegalArgumentException.class,
          () -> RequestDetails.of(request(ImmutableMap.of(), ImmutableMap.of(name, "a"), new Cookie(name, "b"))));
  }

  @Test
  public void guessesAddressInOrder() {
    // X-Real-IP comes first. A blank one falls through to X-Forwarded-For, which is kept as the
    // whole list, and with neither header the remote address is used.
    assertEquals("1.1.1.1", RequestDetails.of(request(
        ImmutableMap.of("X-Real-IP", "1.1.1.1", "X-Forwarded-For", "2.2.2.2, 3.3.3.3"), ImmutableMap.of())).getAddress());
    assertEquals("2.2.2.2, 3.3.3.3", RequestDetails.of(request(
        ImmutableMap.of("X-Real-IP", " ", "X-Forwarded-For", "2.2.2.2, 3.3.3.3"), ImmutableMap.of())).getAddress());
    assertEquals("10.0.0.1", RequestDetails.of(request(ImmutableMap.of(), ImmutableMap.of())).getAddress());
  }

  @Test
  public void splitsCombinedId() {
    // The combined id splits at 28: the first 28 characters are the token and the last 24 the uid,
    // 52 in all, and one extra character makes it fail. The address still comes from the request
    // headers.
    RequestDetails details = RequestDetails.of(request(ImmutableMap.of("X-Real-IP", "1.1.1.1"), ImmutableMap.of()), TOKEN + UID);
    assertEquals(TOKEN, details.getToken());
    assertEquals(UID, details.getUid());
    assertEquals("1.1.1.1", details.getAddress());
    assertThrows(IllegalArgumentException.class,
        () -> RequestDetails.of(request(ImmutableMap.of(), ImmutableMap.of()), TOKEN + UID + "x"));
  }
}
