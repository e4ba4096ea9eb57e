/*
 * Base strong auth method; id is boxed, so an absent id reads as null.
 */
package ru.hh.hhid.proto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlStrongAuthMethod {
  public Long id;
}
