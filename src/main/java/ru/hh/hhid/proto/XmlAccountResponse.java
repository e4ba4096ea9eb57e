/*
 * JAXB maps every field by name because access is by field; disabled is a Boolean, so it stays
 * null when the element is absent.
 */
package ru.hh.hhid.proto;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAccountResponse {
  public long hhid;
  public Boolean disabled;
  public String email;
  public XmlName name;
  public Date creationTime;
  public Date lastModificationTime;
  public Date lastActivityTime;
  public String externalId;
}
