/*
 * An HhidException with no added state, declared by the login methods.
 */
package ru.hh.hhid.client;

public class UnauthorizedException extends HhidException {

}
