/*
 * Encrypts a byte array; CrypterImpl seals it with AES-CBC and an HMAC.
 */
package ru.hh.hhid.crypt;

public interface Crypter {

  byte[] encrypt(byte[] data);

}
