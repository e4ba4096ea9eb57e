package ru.hh.hhid.client;

/** HTTP 500 */
public class HhidServiceIntermittentErrorException extends HhidRuntimeException {}
