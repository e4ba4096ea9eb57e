package ru.hh.hhid.client;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import ru.hh.hhid.stub.HhidStubService;

/**
 * Starts the stand-in service in-process and points a factory built from Properties at it.
 */
public abstract class StubServiceTestBase {

  static HhidStubService service;
  static DefaultHhidClientFactory factory;
  /** Its endpoint answers nothing, so a call that reaches it fails. */
  static DefaultHhidClientFactory offline;
  private static final AtomicInteger emails = new AtomicInteger();

  @BeforeClass
  public static void start() throws IOException {
    // Each test class gets its own service, so accounts and queues are shared only within a class.
    service = new HhidStubService(0);
    // The factory takes its endpoint from service.url() rather than a fixed address.
    factory = new DefaultHhidClientFactory(HhidClientParamsTest.props("internalEndpointUrl", service.url(), "apiKey", "k"));
    offline = new DefaultHhidClientFactory(HhidClientParamsTest.props("internalEndpointUrl", "http://localhost:1/"));
  }

  @AfterClass
  public static void stop() {
    // The factories close before the service stops.
    factory.destroy();
    offline.destroy();
    service.stop();
  }

  static String email() {
    // The counter is static and never resets, so emails stay unique across all classes in one run.
    return "u" + emails.incrementAndGet() + "@x.ru";
  }

  /** Fresh details with a new token, from the robot client. */
  static RequestDetails details() {
    // Uses the loopback address with no token, uid or request id.
    return factory.getRobotClient(new RequestDetails("127.0.0.1", null, null, null)).generateRequestDetails();
  }

  static HhidClient client() {
    return factory.getNormalClient(details());
  }

  /** A new account named F M L with password "pw". */
  static long newAccount(String email) throws Exception {
    return client().createAccount(email, "pw", "F", "M", "L");
  }

  /** Details whose token is logged in to a new account. */
  static RequestDetails loggedIn(String email) throws Exception {
    // The account is created under a different token from the one that logs in.
    newAccount(email);
    RequestDetails details = details();
    factory.getNormalClient(details).login(email, "pw");
    return details;
  }
}
