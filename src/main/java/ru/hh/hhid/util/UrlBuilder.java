/*
 * Appends query pairs to a path: the first q writes '?' and each later one '&', so of("/p").q("a",
 * "x y").q("b", null).url() gives /p?a=x%20y&b=.
 */
package ru.hh.hhid.util;

/**
 * Builds {@code path?key=value&...} with escaped values.
 */
public final class UrlBuilder {

  private final StringBuilder url;
  private char separator = '?';

  private UrlBuilder(String path) {
    url = new StringBuilder(path);
  }

  public static UrlBuilder of(String path) {
    return new UrlBuilder(path);
  }

  public UrlBuilder q(String key, String value) {
    // Only the value is escaped; the key is appended as given.
    url.append(separator).append(key).append('=').append(EscapeUtils.escapeUrlRfc2396(value));
    separator = '&';
    return this;
  }

  public String url() {
    return url.toString();
  }

}
