package ru.hh.hhid.client;

/**
 * This exception is thrown when a requested account is not found.
 * 
 */
public class AccountNotFoundException extends HhidException {
	public AccountNotFoundException(String descr) {
		super(descr);
	}
}
