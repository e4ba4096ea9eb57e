package ru.hh.hhid.client;

/**
 * Unknown runtime exception. Indicates that either algorithm error or server failure.
 * Normally these cases should not be distinguished.
 */
public class HhidRuntimeException extends RuntimeException {}
