package ru.hh.hhid.client;

/**
 * This exception is thrown when a request includes invalid email.
 * 
 */
public class BadEmailException extends HhidException {
    public BadEmailException(String descr) {
        super(descr);
    }
}
