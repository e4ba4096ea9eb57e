package ru.hh.hhid.client;

/**
 * Special API for robots (users do not usually need this class).
 */
public interface HhidRobotClient {

  /**
   * Log robot in exchanging email and password for omnivore id.
   * @return a copy of implicit input containing new {@code omnivoreId}.
   */
  RequestDetails loginRobot(String email, String password) throws UnauthorizedException;

  /**
   * Generate new omnivore id.
   */
  RequestDetails generateRequestDetails();

}
