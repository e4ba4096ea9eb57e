/*
 * JAXB root element "principal" whose public fields are bound directly. After unmarshalling, the
 * two is-methods report which part, anonymous or account, the XML filled in.
 */
package ru.hh.hhid.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import ru.hh.hhid.proto.XmlAccountResponse;

@XmlRootElement(name = "principal")
@XmlAccessorType(XmlAccessType.FIELD)
public class PrincipalBean {

  public AnonymousAccountBean anonymous;
  public XmlAccountResponse account;

  public boolean isAccount() {
    return account != null;
  }

  public boolean isAnonymous() {
    return anonymous != null;
  }
}
