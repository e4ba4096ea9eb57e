/*
 * Session body: the session's account, its notes and, through StrongAuth, a count of seconds;
 * elements left out read as null.
 */
package ru.hh.hhid.proto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "session")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlSessionResponse {
  public XmlAccountResponse account;
  public List<XmlNote> notes;
  public StrongAuth strongAuth;

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class StrongAuth {
    public long secondsLeft;
  }
}
