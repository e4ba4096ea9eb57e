package ru.hh.hhid.client;

import java.io.IOException;

/**
 * This exception is thrown by {@link Utils#resetInputStream(com.sun.jersey.api.client.ClientResponse)}
 * if the buffered entity stream can't be reset.
 * 
 */
public class CantResetInputStreamException extends RuntimeException {

	public CantResetInputStreamException(IOException ex) {
		super(ex);
	}

}
