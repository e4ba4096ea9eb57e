/*
 * Request body listing hhid and version pairs under an accountsIndexed root; State is a nested
 * element type with no root of its own.
 */
package ru.hh.hhid.proto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "accountsIndexed")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAccountsIndexedRequest {
  public List<State> accounts;

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class State {
    public long hhid;
    public long version;
  }
}
