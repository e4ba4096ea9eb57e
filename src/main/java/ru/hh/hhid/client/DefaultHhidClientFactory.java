/*
 * Builds hhid clients that all share one pooled Apache-backed Jersey client, one base WebResource
 * for the internal endpoint, and one AuthMemorizer built from the configured cipher and signature
 * keys. The Properties and Function constructors start from getDefaultParams and overlay the
 * supplied values, then delegate to the HhidClientParams constructor that creates the shared
 * objects. Each get method returns a new client that wraps the shared resource with the caller's
 * RequestDetails, so clients are cheap per request while connections stay pooled. destroy shuts
 * down the shared client used by every client this factory built.
 */
package ru.hh.hhid.client;

import com.google.common.base.Function;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.util.Properties;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientParamBean;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParamBean;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParamBean;

import ru.hh.hhid.crypt.Crypter;
import ru.hh.hhid.crypt.CrypterImpl;
import ru.hh.hhid.memoauth.AuthMemorizer;
import ru.hh.jersey.hchttpclient.ApacheHttpClient;
import ru.hh.jersey.hchttpclient.ApacheHttpClientHandler;

/**
 * All-in-one hhid client builder.
 */
public class DefaultHhidClientFactory implements HhidClientFactory {
  private final Client client;
  private final WebResource baseResource;
  private final AuthMemorizer memorizer;
  private final String publicUrl;
  private final String apiKey;

  public DefaultHhidClientFactory(Function<String, String> params) {
    this(initParams(params));
  }

  public DefaultHhidClientFactory(Properties params) {
    this(initParams(params));
  }

  public DefaultHhidClientFactory(HhidClientParams params) {
    client = makeHttpClient(params);
    // A null chunk size turns off chunked transfer encoding, so request bodies are sent with a
    // content length.
    client.setChunkedEncodingSize(null);
    client.setFollowRedirects(true);

    // Every client path is resolved against this internal endpoint URL.
    baseResource = client.resource(params.getInternalEndpointUrl());
    Crypter crypter = new CrypterImpl(params.getCipherKey(), params.getSignatureKey());
    memorizer = new AuthMemorizer(crypter);
    publicUrl = params.getPublicUrl();
    apiKey = params.getApiKey();
  }

  @Override
  public HhidClient getNormalClient(RequestDetails request) {
    // getNormalClient and getRawClient build the same class; only the returned interface differs.
    return new DefaultHhidClient(baseResource, publicUrl, memorizer, request, apiKey);
  }

  @Override
  public RawHhidClient getRawClient(RequestDetails request) {
    return new DefaultHhidClient(baseResource, publicUrl, memorizer, request, apiKey);
  }

  @Override
  public HhidRobotClient getRobotClient(RequestDetails request) {
    return new DefaultHhidRobotClient(baseResource, request, apiKey);
  }

  @Override
  public HhidAdminClient getAdminClient(RequestDetails request) {
    return new DefaultHhidAdminClient(baseResource, request, apiKey);
  }

  @Override
  public HhidAdminClient getAdminClient() {
    // Without request details, the admin client uses an out-of-band context.
    return new DefaultHhidAdminClient(baseResource, RequestDetails.outOfBand(), apiKey);
  }

  @Override
  public RawHhidAdminClient getRawAdminClient(RequestDetails request) {
    return new DefaultHhidAdminClient(baseResource, request, apiKey);
  }

  /**
   * Destroys the factory, shutting down the http client
   */
  public void destroy() {
    client.destroy();
  }

  private static HhidClientParams initParams(Properties params) {
    // Defaults are set first, and the supplied values then override them.
    HhidClientParams ret = getDefaultParams();
    ret.applyParams(params);
    return ret;
  }

  private static HhidClientParams initParams(Function<String, String> params) {
    HhidClientParams ret = getDefaultParams();
    ret.applyParams(params);
    return ret;
  }

  /**
   * Returns the default client params
   * By default, pool size is 10 and acquisition timeout is 100 ms.
   * @return the default client params
   */
  public static HhidClientParams getDefaultParams() {
    HhidClientParams hhidClientParams = new HhidClientParams();
    hhidClientParams.setConnectionAcquisitionTimeout(100);
    hhidClientParams.setConnectionPoolSize(10);
    // The connect timeout is 50 ms and the read timeout is 1000 ms; TCP_NODELAY turns off Nagle
    // buffering for small requests.
    hhidClientParams.setConnectTimeout(50);
    hhidClientParams.setReadTimeout(1000);
    hhidClientParams.setTcpNoDelay(true);
    return hhidClientParams;
  }


  private static ApacheHttpClient makeHttpClient(HhidClientParams p) {
    HttpParams params = new BasicHttpParams();
    HttpProtocolParamBean protoParams = new HttpProtocolParamBean(params);
    protoParams.setVersion(HttpVersion.HTTP_1_1);
    protoParams.setContentCharset("UTF-8");
    // Turning off Expect: 100-continue avoids an extra round trip before each request body.
    protoParams.setUseExpectContinue(false);

    ConnManagerParamBean poolParams = new ConnManagerParamBean(params);
    poolParams.setMaxTotalConnections(p.getConnectionPoolSize());
    poolParams.setTimeout(p.getConnectionAcquistionTimeout());
    // The total and per-route limits are the same number, so a single endpoint can use the whole
    // pool; by default that is 10 connections, with a wait of up to 100 ms for a free one.
    poolParams.setConnectionsPerRoute(new ConnPerRouteBean(p.getConnectionPoolSize()));

    ClientParamBean clientParams = new ClientParamBean(params);
    // Redirects, including circular and relative ones, are followed for up to 10 hops; HTTP
    // authentication challenges are not handled.
    clientParams.setMaxRedirects(10);
    clientParams.setAllowCircularRedirects(true);
    clientParams.setRejectRelativeRedirect(false);
    clientParams.setHandleAuthentication(false);

    HttpConnectionParamBean connParams = new HttpConnectionParamBean(params);
    connParams.setConnectionTimeout(p.getConnectTimeout());
    connParams.setSoTimeout(p.getReadTimeout());
    connParams.setTcpNoDelay(p.isTcpNoDelay());

    SchemeRegistry schemata = new SchemeRegistry();
    // Only the http scheme is registered, with default port 80.
    schemata.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

    // The thread-safe manager lets every client from this factory draw on the pool concurrently.
    ClientConnectionManager connManager = new ThreadSafeClientConnManager(params, schemata);
    HttpClient httpClient = new DefaultHttpClient(connManager, params);

    DefaultClientConfig config = new DefaultClientConfig();
    // Setting DisableXmlSecurity to false keeps Jersey's XML security feature active.
    config.getFeatures().put("com.sun.jersey.config.feature.DisableXmlSecurity", false);
    return new ApacheHttpClient(new ApacheHttpClientHandler(httpClient), config);
  }

}
