/*
 * Creates normal, raw, robot, admin and raw admin clients bound to given request details; one
 * admin overload takes none.
 */
package ru.hh.hhid.client;

public interface HhidClientFactory {

  HhidClient getNormalClient(RequestDetails details);

  RawHhidClient getRawClient(RequestDetails details);

  HhidRobotClient getRobotClient(RequestDetails details);

  HhidAdminClient getAdminClient(RequestDetails details);

  HhidAdminClient getAdminClient();

  RawHhidAdminClient getRawAdminClient(RequestDetails details);

}
