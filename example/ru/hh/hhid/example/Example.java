/*
 * Example caller: builds a client factory from a settings file (example/example.properties by
 * default, which points at the stand-in service in stubs/) and runs a few calls through it.
 */
package ru.hh.hhid.example;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import ru.hh.hhid.client.DefaultHhidClientFactory;
import ru.hh.hhid.client.HhidAccount;
import ru.hh.hhid.client.HhidClient;
import ru.hh.hhid.client.RequestDetails;

public class Example {

  /**
   * Reads settings from the path in the first argument, or the default path when there is none,
   * builds one factory for every client, and destroys it in finally even when a call fails.
   */
  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    try (Reader in = Files.newBufferedReader(Paths.get(args.length > 0 ? args[0] : "example/example.properties"))) {
      settings.load(in);
    }
    DefaultHhidClientFactory factory = new DefaultHhidClientFactory(settings);
    try {
      // The robot client, given only an address, issues the request details the normal client then
      // works with.
      RequestDetails details = factory.getRobotClient(new RequestDetails("127.0.0.1", null, null, null))
          .generateRequestDetails();
      HhidClient client = factory.getNormalClient(details);
      // A time-based email keeps repeated runs from reusing an email that already has an account.
      String email = "example" + System.currentTimeMillis() + "@example.com";
      long hhid = client.createAccount(email, "secret", "Ivan", null, "Petrov");
      client.login(email, "secret");
      // session() is read after login and on the same details, so it reports the account just
      // logged in to.
      HhidAccount account = client.session().getAccount();
      System.out.println("session account: " + account.getHhid() + " " + account.getEmail()
          + ", name: " + account.getName().getFirst() + " " + account.getName().getLast());
      // The admin client finds the new account by the hhid that createAccount returned.
      System.out.println("admin client finds: " + factory.getAdminClient().account(hhid).getEmail());
      System.out.println("memorize-login link: " + client.getMemorizeOnLoginUrl(email, "secret", "http://localhost/back"));
    } finally {
      factory.destroy();
    }
  }
}
