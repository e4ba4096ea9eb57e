package ru.hh.hhid.memoauth;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import ru.hh.hhid.crypt.Crypter;
import ru.hh.hhid.util.EncodingUtils;

/**
 * Turns saved login data into an encrypted memo that can stand in a URL.
 */
public class AuthMemorizer {

  private final Crypter crypter;

  public AuthMemorizer(Crypter crypter) {
    this.crypter = crypter;
  }

  /**
   * Writes email and password as modified UTF-8 and the time as a long, then encrypts them.
   */
  public String memorize(SavedAuth auth) {
    ByteArrayDataOutput out = ByteStreams.newDataOutput();
    // The field order here is the read order: email, password, then time.
    out.writeUTF(auth.getEmail());
    out.writeUTF(auth.getPassword());
    out.writeLong(auth.getTime());
    // Base64 output is escaped so the memo can stand in a URL query unchanged.
    return EncodingUtils.encodeAndEscapeBase64(crypter.encrypt(out.toByteArray()));
  }

}
