/*
 * Tests how DefaultHhidClientFactory reads its settings: HhidClientParams starts from the factory
 * defaults, and applyParams overrides them from Properties. Every settings set built here carries
 * both URLs unless a test removes one.
 */
package ru.hh.hhid.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.Test;

public class HhidClientParamsTest {

  /**
   * Takes key, value pairs over a base that has both URLs; a null value removes that key, so
   * props("publicUrl", null) leaves only the endpoint.
   */
  static Properties props(String... keysAndValues) {
    Properties p = new Properties();
    p.setProperty("publicUrl", "http://public/");
    p.setProperty("internalEndpointUrl", "http://localhost:1/");
    for (int i = 0; i < keysAndValues.length; i += 2) {
      if (keysAndValues[i + 1] == null)
        p.remove(keysAndValues[i]);
      else
        p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
    }
    return p;
  }

  static HhidClientParams apply(Properties p) {
    HhidClientParams params = DefaultHhidClientFactory.getDefaultParams();
    params.applyParams(p);
    return params;
  }

  @Test
  public void requiresBothUrls() {
    // Removing either URL makes the factory constructor fail with the message "<key> is null".
    for (String key : new String[] {"publicUrl", "internalEndpointUrl"})
      assertEquals(key + " is null", assertThrows(IllegalArgumentException.class,
          () -> new DefaultHhidClientFactory(props(key, null))).getMessage());
  }

  @Test
  public void readsMisspeltAcquisitionTimeoutOnlyWhenTheRightKeyIsAbsent() {
    // With neither key the default of 100 holds. The key spelled connectionAcquistionTimeout is
    // read when it is alone (7), and connectionAcquisitionTimeout wins when both are set (8).
    assertEquals(100, apply(props()).getConnectionAcquistionTimeout());
    assertEquals(7, apply(props("connectionAcquistionTimeout", "7")).getConnectionAcquistionTimeout());
    assertEquals(8, apply(props("connectionAcquistionTimeout", "7", "connectionAcquisitionTimeout", "8"))
        .getConnectionAcquistionTimeout());
  }

  @Test
  public void decodesHexKeys() {
    HhidClientParams params = apply(props("cipherKey", "0a1B", "signatureKey", "ff00"));
    assertArrayEquals(new byte[] {0x0a, 0x1b}, params.getCipherKey());
    assertArrayEquals(new byte[] {(byte) 0xff, 0}, params.getSignatureKey());
    // Odd-length "abc" and non-hex "zz" both fail with the key name as the message, while mixed
    // case such as "0a1B" decodes.
    for (String bad : new String[] {"abc", "zz"})
      assertEquals("signatureKey", assertThrows(IllegalArgumentException.class,
          () -> apply(props("signatureKey", bad))).getMessage());
  }

  @Test
  public void buildsAFactoryWithoutKeys() {
    HhidClientParams params = apply(props());
    assertNull(params.getCipherKey());
    assertNull(params.getSignatureKey());
    // Keys are optional at build time: both stay null and the factory still builds and shuts down.
    new DefaultHhidClientFactory(params).destroy();
  }
}
