package ru.hh.hhid.client;

/**
 * This "base" exception class is used only to declare general semantics for all library exceptions.
 */
public abstract class HhidException extends Exception {

  protected HhidException(Throwable t) {
    super(t);
  }

  protected HhidException() {
    super();
  }

  protected HhidException(String s) {
    super(s);
  }

  protected HhidException(String s, Throwable t) {
    super(s, t);
  }

}
