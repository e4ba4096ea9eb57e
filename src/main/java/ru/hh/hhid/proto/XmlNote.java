/*
 * One session note as key, value and source; Source holds the same three constants as Note.Source.
 */
package ru.hh.hhid.proto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlNote {
  public enum Source { ACCOUNT, BROWSER, SESSION }

  public String key;
  public String value;
  public Source source;
}
