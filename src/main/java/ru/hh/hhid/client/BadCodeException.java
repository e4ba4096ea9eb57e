package ru.hh.hhid.client;

/**
 * This exception is thrown when a wrong code is given.
 * 
 */
public class BadCodeException extends HhidException {

	public BadCodeException(String descr) {
		super(descr);
	}

}
