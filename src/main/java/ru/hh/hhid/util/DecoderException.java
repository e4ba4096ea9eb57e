package ru.hh.hhid.util;

/**
 * Thrown when encoded text can't be decoded.
 */
public class DecoderException extends Exception {

  /**
   * Checked, so every caller must deal with bad input; the cause holds the decoder's own error.
   */
  public DecoderException(Throwable cause) {
    super(cause);
  }

}
