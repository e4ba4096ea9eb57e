/*
 * Returns a response's entity stream ready to be read. Streams that support marking are rewound
 * with reset, and a failed rewind is rethrown as CantResetInputStreamException.
 */
package ru.hh.hhid.client;

import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

  public static InputStream resetInputStream(ClientResponse response) {
    try {
      // A stream without mark support is returned as it is, wherever its read position stands.
      if (!response.getEntityInputStream().markSupported()) {
        return response.getEntityInputStream();
      } else {
        InputStream ret = response.getEntityInputStream();
        ret.reset();
        return ret;
      }
    } catch (IOException e) {
      throw new CantResetInputStreamException(e);
    }
  }
}
