package ru.hh.hhid.client;

/**
 * Hhid account with such email already exists.
 *
 */
public class AccountAlreadyExistsException extends EmailAlreadyBoundException {
    public AccountAlreadyExistsException(String descr, long hhid) {
        super(descr, hhid);
    }

    public AccountAlreadyExistsException(long hhid) {
        super(hhid);
    }
}
