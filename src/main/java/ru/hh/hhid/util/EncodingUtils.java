package ru.hh.hhid.util;

import com.google.common.io.BaseEncoding;

import java.util.Locale;

public final class EncodingUtils {

  private EncodingUtils() { }

  /**
   * Decodes hex of either case; null gives null.
   */
  public static byte[] decodeBase16(String hex) throws DecoderException {
    if (hex == null)
      return null;
    try {
      // Guava's base16 takes upper case only, hence the upper-casing; Locale.ROOT keeps the locale
      // from changing letters. For example, "0a1B" gives {0x0a, 0x1b}. Odd length or non-hex input
      // becomes a DecoderException.
      return BaseEncoding.base16().decode(hex.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      throw new DecoderException(e);
    }
  }

  /**
   * Base64 text escaped so that it can stand in a URL query as it is.
   */
  public static String encodeAndEscapeBase64(byte[] data) {
    // Base64 may hold '+', '/' and '=', which the escaper turns into %2B, %2F and %3D.
    return EscapeUtils.escapeUrlRfc2396(BaseEncoding.base64().encode(data));
  }

}
