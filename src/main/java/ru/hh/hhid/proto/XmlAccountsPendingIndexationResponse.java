/*
 * Response with the accounts waiting to be indexed; each State pairs a full account record with a
 * version number, and the list keeps the order of the elements.
 */
package ru.hh.hhid.proto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The list stays null when nothing is pending.
 */
@XmlRootElement(name = "accountsPendingIndexation")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAccountsPendingIndexationResponse {
  public List<State> accounts;

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class State {
    public XmlAccountResponse account;
    public long version;
  }
}
