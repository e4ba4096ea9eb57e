package ru.hh.hhid.client;

/**
 * This exception is thrown when an invalid password is passed to a request.
 * 
 */
public class BadPasswordException extends HhidException {
}
