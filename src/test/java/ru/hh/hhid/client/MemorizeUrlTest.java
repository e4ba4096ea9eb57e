/*
 * Builds a memorize link through a real factory and opens its memo by hand with the same hex keys.
 * It checks the HMAC over IV plus cipher text, then decrypts and reads the fields back in the
 * order AuthMemorizer writes them. It also checks the unmemorize, logout and strong-auth links,
 * and that the memorize link fails for a token one character shorter.
 */
package ru.hh.hhid.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class MemorizeUrlTest {

  private static final String CIPHER_KEY = "000102030405060708090a0b0c0d0e0f";
  private static final String SIGNATURE_KEY = "f0e0d0c0b0a090807060504030201000";

  @Test
  public void linksCarryTokenPrefixEscapedBackUrlAndAMemoThatReadsBack() throws Exception {
    DefaultHhidClientFactory factory = new DefaultHhidClientFactory(
        HhidClientParamsTest.props("cipherKey", CIPHER_KEY, "signatureKey", SIGNATURE_KEY));
    HhidClient client = factory.getNormalClient(new RequestDetails(null, "abcdefghijkl", "u", null));
    long before = System.currentTimeMillis();
    // The back URL is escaped whole, with the space as %20, and the link carries the token without
    // its last character: abcdefghijkl becomes abcdefghijk.
    String url = client.getMemorizeOnLoginUrl("e@x", "pw", "http://b/?q=a c");
    Matcher m = Pattern.compile("http://public/hhid/memorize\\?token=abcdefghijk&memo=([^&]+)&backurl=http%3A%2F%2Fb%2F%3Fq%3Da%20c")
        .matcher(url);
    assertTrue(url, m.matches());

    byte[] memo = BaseEncoding.base64().decode(URLDecoder.decode(m.group(1), "UTF-8"));
    // HmacSHA256 gives 32 bytes, so the MAC is the tail. For e@x and pw the plain text is 5 + 4 +
    // 8 = 17 bytes, padded to 32, so the memo is 16 + 32 + 32 = 80 bytes.
    int macAt = memo.length - 32;
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(BaseEncoding.base16().lowerCase().decode(SIGNATURE_KEY), "HmacSHA256"));
    assertArrayEquals(mac.doFinal(Arrays.copyOf(memo, macAt)), Arrays.copyOfRange(memo, macAt, memo.length));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BaseEncoding.base16().lowerCase().decode(CIPHER_KEY), "AES"),
        new IvParameterSpec(memo, 0, 16));
    // The IV is the first 16 bytes, and the cipher text sits between it and the MAC.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(cipher.doFinal(memo, 16, macAt - 16)));
    assertEquals("e@x", in.readUTF());
    assertEquals("pw", in.readUTF());
    long time = in.readLong();
    // The stored time must lie between clock readings in milliseconds taken before and after the
    // call.
    assertTrue(before <= time && time <= System.currentTimeMillis());

    // An unmemorize link is a memorize link with an empty memo; the strong-auth link carries only
    // the back URL.
    assertEquals("http://public/hhid/memorize?token=abcdefghijk&memo=&backurl=http%3A%2F%2Fb%2F", client.getUnmemorizeUrl("http://b/"));
    assertEquals(client.getUnmemorizeUrl("/x"), client.getUnmemorizeOnLogoutUrl("/x"));
    assertEquals("http://public/strong-auth?backurl=%2Fx", client.getStrongAuthUrl("/x"));
    // With an 11-character token the memorize link fails with IllegalStateException.
    assertThrows(IllegalStateException.class, () -> factory.getNormalClient(new RequestDetails(null, "abcdefghijk", "u", null))
        .getMemorizeOnLoginUrl("e@x", "pw", "/x"));
    factory.destroy();
  }
}
