/*
 * Signals a rejected token; its message is the string form of the request details.
 */
package ru.hh.hhid.client;

public class BadTokenException extends HhidException {

	public BadTokenException(RequestDetails performer) {
		super(performer.toString());
	}

}
