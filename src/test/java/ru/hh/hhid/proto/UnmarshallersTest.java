/*
 * Checks how Unmarshallers fills gaps in XML answers. An account with no name gets empty name
 * parts and is not disabled, and a missing account stays null. Absent notes and strong auth give
 * no notes and invalid strong auth. Auto-login keys become URL-escaped Base64 text.
 */
package ru.hh.hhid.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import ru.hh.hhid.client.HhidName;
import ru.hh.hhid.client.HhidSession;

public class UnmarshallersTest {

  @Test
  public void sessionWithoutNameNotesOrStrongAuth() {
    XmlSessionResponse xml = new XmlSessionResponse();
    xml.account = new XmlAccountResponse();
    HhidSession session = Unmarshallers.toSession(xml);
    assertEquals(new HhidName("", "", ""), session.getAccount().getName());
    assertFalse(session.getAccount().isDisabled());
    assertTrue(session.getNotes().isEmpty());
    assertFalse(session.getStrongAuthStatus().isValid());

    xml.account = null;
    assertNull(Unmarshallers.toSession(xml).getAccount());
  }

  @Test
  public void autoLoginKeysAreEscapedBase64() {
    XmlAutoLoginKeys xml = new XmlAutoLoginKeys();
    assertTrue(Unmarshallers.toAutoLoginKey(xml).isEmpty());
    XmlAutoLoginKey key = new XmlAutoLoginKey();
    key.hhid = 3;
    key.key = new byte[] {(byte) 0xfb, (byte) 0xff};
    xml.autoLoginKeys = ImmutableList.of(key);
    // The bytes FB FF encode in Base64 as +/8=, and URL-escaping turns +, / and = into %2B, %2F
    // and %3D.
    assertEquals(ImmutableMap.of(3L, "%2B%2F8%3D"), Unmarshallers.toAutoLoginKey(xml));
  }
}
