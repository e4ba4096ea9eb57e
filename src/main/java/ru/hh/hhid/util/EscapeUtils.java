package ru.hh.hhid.util;

import com.google.common.escape.Escaper;
import com.google.common.net.PercentEscaper;

public final class EscapeUtils {

  /**
   * Keeps letters, digits and the unreserved marks of RFC 2396; escapes the rest as UTF-8.
   */
  private static final Escaper RFC2396 = new PercentEscaper("-_.!~*'()", false);

  private EscapeUtils() { }

  /**
   * Escapes a query value; null gives an empty string.
   */
  public static String escapeUrlRfc2396(String value) {
    return value == null ? "" : RFC2396.escape(value);
  }

}
