/*
 * Robot client whose two methods return null for any input. The factory reference is kept but
 * never read.
 */
package ru.hh.hhid.client;

public class TestHhidRobotClient implements HhidRobotClient {

  private final TestHhidClientFactory factory;

  public TestHhidRobotClient(TestHhidClientFactory factory) {
    this.factory = factory;
  }

  @Override
  public RequestDetails loginRobot(String email, String password) throws UnauthorizedException {
    return null;
  }

  @Override
  public RequestDetails generateRequestDetails() {
    return null;
  }
}
