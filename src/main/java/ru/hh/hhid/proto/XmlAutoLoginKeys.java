package ru.hh.hhid.proto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The list stays null when the response has no keys.
 */
@XmlRootElement(name = "autoLoginKeys")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAutoLoginKeys {
  /**
   * No initializer here, so a reader must check for null before iterating.
   */
  public List<XmlAutoLoginKey> autoLoginKeys;
}
