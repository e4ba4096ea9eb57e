/*
 * Empty JAXB type with no fields, bound to the XML type name "anonymous".
 */
package ru.hh.hhid.client;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "anonymous")
public class AnonymousAccountBean {

}
