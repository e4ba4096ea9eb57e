package ru.hh.hhid.proto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Each method is written under an element of its own type, so an SMS method reads back as one.
 */
@XmlRootElement(name = "strongAuthMethods")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlStrongAuthMethods {
  @XmlElements({
      // The element name picks the class when reading. A new method subclass needs its own entry
      // here to keep its own name and fields.
      @XmlElement(name = "sms", type = XmlSmsAuthMethod.class),
      @XmlElement(name = "method", type = XmlStrongAuthMethod.class)
  })
  public List<XmlStrongAuthMethod> methods = new ArrayList<XmlStrongAuthMethod>();
}
