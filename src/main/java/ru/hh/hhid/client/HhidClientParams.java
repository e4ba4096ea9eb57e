/*
 * Mutable holder of hhid client settings: connection timeouts, pool size, TCP no-delay, two
 * service URLs, cipher and signature keys and an API key. applyParams reads each setting through a
 * key lookup function, and the Properties overload wraps getProperty in such a function. Absent
 * numeric and boolean keys leave the field unchanged. A missing publicUrl or internalEndpointUrl
 * throws IllegalArgumentException before the keys are read.
 */
package ru.hh.hhid.client;

import com.google.common.base.Function;

import java.util.Properties;

import ru.hh.hhid.util.DecoderException;
import ru.hh.hhid.util.EncodingUtils;

public class HhidClientParams {

  private int connectTimeout;
  private int connectionPoolSize;
  private int connectionAcquistionTimeout; // Note: misspelt
  private boolean tcpNoDelay;
  private int readTimeout;

  private String publicUrl;
  private String internalEndpointUrl;

  private byte[] cipherKey;
  private byte[] signatureKey;

  private String apiKey;

  /**
   * Only this package can construct it; before applyParams or setters run, ints are 0, tcpNoDelay
   * false and references null.
   */
  HhidClientParams() { }

  public void applyParams(Properties props) {
    applyParams(new Function<String, String>() {
      @Override
      public String apply(String key) {
        return props.getProperty(key);
      }
    });
  }

  public void applyParams(Function<String, String> props) {
    String value;

    value = props.apply("connectTimeout");
    // Integer.valueOf rejects text such as "5s" with an unwrapped NumberFormatException, which
    // stops applyParams midway with earlier fields already set.
    if (value != null)
      setConnectTimeout(Integer.valueOf(value));

    value = props.apply("readTimeout");
    if (value != null)
      setReadTimeout(Integer.valueOf(value));

    // The correctly spelt key wins; the misspelt one is read only when it is absent.
    value = props.apply("connectionAcquisitionTimeout");
    /* Fall back to the outdated misspelt key */
    if (value == null)
      value = props.apply("connectionAcquistionTimeout");
    if (value != null)
      setConnectionAcquisitionTimeout(Integer.valueOf(value));

    value = props.apply("connectionPoolSize");
    if (value != null)
      setConnectionPoolSize(Integer.valueOf(value));

    value = props.apply("tcpNoDelay");
    // Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" set false.
    if (value != null)
      setTcpNoDelay(Boolean.valueOf(value));


    value = props.apply("publicUrl");
    if (value == null)
      throw new IllegalArgumentException("publicUrl is null");
    setPublicUrl(value);

    value = props.apply("internalEndpointUrl");
    if (value == null)
      throw new IllegalArgumentException("internalEndpointUrl is null");
    setInternalEndpointUrl(value);

    // Unlike the URLs, both keys and apiKey go to their setters even when the lookup returns null.
    value = props.apply("cipherKey");
    setCipherKey(value);

    value = props.apply("signatureKey");
    setSignatureKey(value);

    value = props.apply("apiKey");
    setApiKey(value);
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  public int getConnectionPoolSize() {
    return connectionPoolSize;
  }

  public void setConnectionPoolSize(int connectionPoolSize) {
    this.connectionPoolSize = connectionPoolSize;
  }

  /**
   * The getter keeps the misspelt name; both setter spellings write this one field.
   */
  public int getConnectionAcquistionTimeout() {
    return connectionAcquistionTimeout;
  }

  /** @deprecated wrong spelling */
  @Deprecated
  public void setConnectionAcquistionTimeout(int connectionAcquisitionTimeout) {
    this.setConnectionAcquisitionTimeout(connectionAcquisitionTimeout);
  }

  public void setConnectionAcquisitionTimeout(int connectionAcquisitionTimeout) {
    this.connectionAcquistionTimeout = connectionAcquisitionTimeout;
  }

  public boolean isTcpNoDelay() {
    return tcpNoDelay;
  }

  public void setTcpNoDelay(boolean tcpNoDelay) {
    this.tcpNoDelay = tcpNoDelay;
  }

  public String getPublicUrl() {
    return publicUrl;
  }

  public void setPublicUrl(String publicUrl) {
    this.publicUrl = publicUrl;
  }

  public String getInternalEndpointUrl() {
    return internalEndpointUrl;
  }

  public void setInternalEndpointUrl(String internalEndpointUrl) {
    this.internalEndpointUrl = internalEndpointUrl;
  }

  public byte[] getCipherKey() {
    return cipherKey;
  }

  /**
   * Keeps the given array itself, so later changes to it are seen by this object.
   */
  public void setCipherKey(byte[] cipherKey) {
    this.cipherKey = cipherKey;
  }

  public void setCipherKey(String cipherKey) {
    try {
      // A DecoderException becomes IllegalArgumentException with the message "cipherKey" and the
      // original as cause; setSignatureKey does the same with "signatureKey".
      this.cipherKey = EncodingUtils.decodeBase16(cipherKey);
    } catch (DecoderException e) {
      throw new IllegalArgumentException("cipherKey", e);
    }
  }

  public byte[] getSignatureKey() {
    return signatureKey;
  }

  public void setSignatureKey(byte[] signatureKey) {
    this.signatureKey = signatureKey;
  }

  public void setSignatureKey(String signatureKey) {
    try {
      this.signatureKey = EncodingUtils.decodeBase16(signatureKey);
    } catch (DecoderException e) {
      throw new IllegalArgumentException("signatureKey", e);
    }
  }

  public String getApiKey() {
    return apiKey;
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }


}
