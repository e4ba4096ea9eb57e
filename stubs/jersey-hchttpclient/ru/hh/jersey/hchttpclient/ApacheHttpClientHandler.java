/*
 * Stand-in for the outside class of the same name, which can't be had here: it hands the HTTP
 * client on to jersey-apache-client4's handler.
 */
package ru.hh.jersey.hchttpclient;

import com.sun.jersey.client.apache4.ApacheHttpClient4Handler;

import org.apache.http.client.HttpClient;

public class ApacheHttpClientHandler {

  final ApacheHttpClient4Handler handler;

  public ApacheHttpClientHandler(HttpClient client) {
    handler = new ApacheHttpClient4Handler(client, null, false);
  }

}
