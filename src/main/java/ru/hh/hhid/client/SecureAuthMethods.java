/*
 * Converts between client-side strong-auth methods and their XML protocol classes. SMS is the only
 * kind handled in either direction, and any other kind fails with IllegalArgumentException.
 */
package ru.hh.hhid.client;

import ru.hh.hhid.proto.XmlSmsAuthMethod;
import ru.hh.hhid.proto.XmlStrongAuthMethod;

final class SecureAuthMethods {
  public static XmlStrongAuthMethod fromMethod(SecureAuthMethod method) {
    final Class<? extends SecureAuthMethod> klass = method.getClass();
    // The test compares exact classes, so a subclass of SmsAuthMethod is rejected as unsupported.
    if (klass == SmsAuthMethod.class) {
      XmlSmsAuthMethod xmlMethod = new XmlSmsAuthMethod();
      xmlMethod.phone = ((SmsAuthMethod) method).getPhone();
      // Outgoing XML carries no id. Only the phone is sent.
      xmlMethod.id = null;

      return xmlMethod;
    } else {
      throw new IllegalArgumentException("Unsupported secure auth method: " + klass.getName());
    }
  }

  public static SecureAuthMethod toMethod(XmlStrongAuthMethod method) {
    final Class<? extends XmlStrongAuthMethod> klass = method.getClass();
    if (klass == XmlSmsAuthMethod.class) {
      // The id comes from the XML base class and the phone from the SMS subclass.
      return new SmsAuthMethod(method.id,((XmlSmsAuthMethod)method).phone);
    } else {
      throw new IllegalArgumentException("Unsupported secure auth method: " + klass.getName());
    }
  }
}
