package ru.hh.hhid.proto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The list is never null, so a response without accounts reads as an empty list.
 */
@XmlRootElement(name = "accounts")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAccountsResponse {
  /**
   * Starts empty on every new instance, so callers may iterate it or add to it with no null check.
   */
  public List<XmlAccountResponse> accounts = new ArrayList<XmlAccountResponse>();
}
