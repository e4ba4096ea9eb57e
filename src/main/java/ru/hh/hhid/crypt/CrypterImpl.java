package ru.hh.hhid.crypt;

import com.google.common.primitives.Bytes;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC under the cipher key with a random IV, signed by HmacSHA256 under the signature key.
 * Output: IV + cipher text + MAC of both. Missing keys fail only when something is encrypted.
 */
public class CrypterImpl implements Crypter {

  private final byte[] cipherKey;
  private final byte[] signatureKey;
  private final SecureRandom random = new SecureRandom();

  public CrypterImpl(byte[] cipherKey, byte[] signatureKey) {
    this.cipherKey = cipherKey;
    this.signatureKey = signatureKey;
  }

  @Override
  public byte[] encrypt(byte[] data) {
    try {
      // 16 bytes is the AES block size. A fresh IV per call makes equal inputs encrypt
      // differently.
      byte[] iv = new byte[16];
      random.nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "AES"), new IvParameterSpec(iv));
      // The IV leads the output so a reader can take the first 16 bytes back out.
      byte[] sealed = Bytes.concat(iv, cipher.doFinal(data));
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(signatureKey, "HmacSHA256"));
      // The MAC covers IV and cipher text and fills the last 32 bytes. For example, 5 data bytes
      // give 16 + 16 + 32 = 64 bytes.
      return Bytes.concat(sealed, mac.doFinal(sealed));
    } catch (GeneralSecurityException e) {
      // Bad key lengths and missing algorithms surface as an unchecked IllegalStateException.
      throw new IllegalStateException(e);
    }
  }

}
