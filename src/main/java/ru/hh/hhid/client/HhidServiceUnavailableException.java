package ru.hh.hhid.client;

/** HTTP 502 and 503 */
public class HhidServiceUnavailableException extends HhidRuntimeException {}
