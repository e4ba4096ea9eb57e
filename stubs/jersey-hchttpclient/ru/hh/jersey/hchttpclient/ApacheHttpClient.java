/*
 * Stand-in for the outside class of the same name, which can't be had here: a Jersey client over
 * jersey-apache-client4 that also shuts the HTTP client's connections down when destroyed.
 */
package ru.hh.jersey.hchttpclient;

import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.client.apache4.ApacheHttpClient4;

public class ApacheHttpClient extends ApacheHttpClient4 {

  public ApacheHttpClient(ApacheHttpClientHandler handler, ClientConfig config) {
    super(handler.handler, config);
  }

  @Override
  public void destroy() {
    super.destroy();
    getClientHandler().getHttpClient().getConnectionManager().shutdown();
  }

}
