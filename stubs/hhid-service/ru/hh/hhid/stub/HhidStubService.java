/*
 * Stand-in for the hhid identity service, which can't be had here: a plain in-memory HTTP server
 * (the JDK's HttpServer on localhost) that answers the calls of this library's clients the way they
 * read them. It keeps accounts, tokens, notes, strong-auth methods, reset codes, auto-login keys
 * and the search-index feed in memory, and checks only what the clients map to errors.
 */
package ru.hh.hhid.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXB;

import ru.hh.hhid.client.PrincipalBean;
import ru.hh.hhid.proto.XmlAccountResponse;
import ru.hh.hhid.proto.XmlAccountsIndexedRequest;
import ru.hh.hhid.proto.XmlAccountsPendingIndexationResponse;
import ru.hh.hhid.proto.XmlAccountsResponse;
import ru.hh.hhid.proto.XmlAutoLoginKey;
import ru.hh.hhid.proto.XmlAutoLoginKeys;
import ru.hh.hhid.proto.XmlName;
import ru.hh.hhid.proto.XmlNote;
import ru.hh.hhid.proto.XmlSessionResponse;
import ru.hh.hhid.proto.XmlStrongAuthMethod;
import ru.hh.hhid.proto.XmlStrongAuthMethods;

public class HhidStubService {

  public static final int DEFAULT_PORT = 8765;
  public static final String BASE_PATH = "/hhid/";
  private static final long STRONG_AUTH_MILLIS = 600_000;

  private static final class Account {
    long hhid;
    String scope, email, password, first, mid, last, externalId;
    boolean disabled;
    Date creationTime = new Date(), lastModificationTime = creationTime;
    long version = 1, reportedVersion;
    byte[] autoLoginKey;
    final Map<String, String> notes = new LinkedHashMap<>();
    final List<XmlStrongAuthMethod> methods = new ArrayList<>();

    void changed() {
      lastModificationTime = new Date();
      version++;
    }

    XmlAccountResponse toXml() {
      XmlAccountResponse x = new XmlAccountResponse();
      x.hhid = hhid;
      x.disabled = disabled;
      x.email = email;
      x.name = new XmlName();
      x.name.first = first;
      x.name.mid = mid;
      x.name.last = last;
      x.creationTime = creationTime;
      x.lastModificationTime = lastModificationTime;
      x.externalId = externalId;
      return x;
    }
  }

  /** What a token is bound to. */
  private static final class Session {
    Long hhid;
    long strongAuthUntil;
    final Map<String, String> notes = new LinkedHashMap<>();
  }

  /** An error answer: status, X-HHID-Error, or X-HHID-Warnings with X-HHID-Id. */
  private static final class Fault extends RuntimeException {
    final int status;
    final String error;
    final String warning;
    final long holder;

    Fault(int status, String error, String warning, long holder) {
      super(null, null, false, false);
      this.status = status;
      this.error = error;
      this.warning = warning;
      this.holder = holder;
    }
  }

  private static final class Request {
    final String method, token, uid;
    final String[] path;
    final byte[] body;
    final Map<String, List<String>> params = new HashMap<>();

    Request(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath().substring(BASE_PATH.length()).split("/");
      token = ex.getRequestHeaders().getFirst("X-HHID-Performer");
      uid = ex.getRequestHeaders().getFirst("X-UID");
      body = ex.getRequestBody().readAllBytes();
      parse(ex.getRequestURI().getRawQuery());
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      if (type != null && type.startsWith("application/x-www-form-urlencoded"))
        parse(new String(body, StandardCharsets.UTF_8));
    }

    private void parse(String encoded) {
      if (encoded == null || encoded.isEmpty())
        return;
      for (String pair : encoded.split("&")) {
        int eq = pair.indexOf('=');
        String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
      }
    }

    String param(String name) {
      List<String> values = params.get(name);
      return values == null ? null : values.get(0);
    }

    List<String> params(String name) {
      return params.getOrDefault(name, Collections.emptyList());
    }
  }

  private final HttpServer server;
  private final SecureRandom random = new SecureRandom();
  private final Map<Long, Account> accounts = new LinkedHashMap<>();
  private final Map<String, Session> sessions = new HashMap<>();
  private final Map<String, Map<String, String>> browserNotes = new HashMap<>();
  private final Map<String, Map<String, String>> userNotes = new HashMap<>();
  private final Map<String, Long> resetCodes = new HashMap<>();
  private long lastHhid;
  private long lastMethodId;

  /** Starts serving under BASE_PATH on localhost; port 0 takes a free one. */
  public HhidStubService(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(BASE_PATH, this::handle);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    HhidStubService service = new HhidStubService(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    System.out.println("hhid stand-in service at " + service.url());
  }

  public String url() {
    return "http://localhost:" + server.getAddress().getPort() + BASE_PATH;
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    int status = 200;
    byte[] bytes = new byte[0];
    try {
      Object answer = route(new Request(ex));
      if (answer instanceof String) {
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
      } else if (answer != null) {
        ex.getResponseHeaders().add("Content-Type", "application/xml");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXB.marshal(answer, out);
        bytes = out.toByteArray();
      }
    } catch (Fault f) {
      status = f.status;
      if (f.error != null)
        ex.getResponseHeaders().add("X-HHID-Error", f.error);
      if (f.warning != null) {
        ex.getResponseHeaders().add("X-HHID-Warnings", f.warning);
        ex.getResponseHeaders().add("X-HHID-Id", Long.toString(f.holder));
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      status = 500;
    }
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    ex.getResponseBody().write(bytes);
    ex.close();
  }

  private Object route(Request r) {
    String[] p = r.path;
    switch (r.method + " " + String.join("/", p)) {
      case "POST token": return newToken();
      case "POST session": return bind(session(r), byEmailAndPassword(r.param("email"), r.param("plainPassword"), 401));
      case "POST session/autologin": return autoLogin(r);
      case "POST session/external": return bind(session(r), external(r, true));
      case "GET session": return session(session(r), r.uid);
      case "DELETE session": return bind(session(r), null);
      case "PUT account": return Long.toString(createAccount(r));
      case "GET account/byEmail": return principal(byEmail(r.param("email"), 404));
      case "GET account/byEmailAndPassword": return principal(byEmailAndPassword(r.param("email"), r.param("plainPassword"), 404));
      case "POST account": return accounts(r);
      case "POST account/changeEmail":
        return changeEmail(byEmailAndPassword(r.param("email"), r.param("plainPassword"), 404), r.param("newEmail"));
      case "PUT account/external": return Long.toString(external(r, false).hhid);
      case "POST account/autologin-keys": return autoLoginKeys(r);
      case "GET tickets/passwordReset": return passwordResetCode(r);
      case "POST tickets/passwordReset": return resetPassword(r);
      case "GET indexQueue": return indexQueue(Integer.parseInt(r.param("count")));
      case "POST indexQueue": return reportIndexed(JAXB.unmarshal(new ByteArrayInputStream(r.body), XmlAccountsIndexedRequest.class));
      default:
    }
    if (p.length == 3 && p[0].equals("session"))
      return note(r, p[1], p[2]);
    if (p.length >= 2 && p[0].equals("account"))
      return account(r, byHhid(p[1]), Arrays.copyOfRange(p, 2, p.length));
    throw new Fault(404, null, null, 0);
  }

  private Object account(Request r, Account a, String[] rest) {
    switch (r.method + " " + String.join("/", rest)) {
      case "GET ": return principal(a);
      case "POST ": return update(r, a);
      case "POST changeEmailInsecurely": return changeEmail(a, r.param("email"));
      case "GET strongAuthMethods": return methods(a);
      case "POST strongAuthMethods": return addMethods(a, JAXB.unmarshal(new ByteArrayInputStream(r.body), XmlStrongAuthMethods.class));
      case "POST strongAuthMethods/_delete": return removeMethods(a, r.params("id"));
      default: throw new Fault(404, null, null, 0);
    }
  }

  private String newToken() {
    StringBuilder token = new StringBuilder();
    while (token.length() < 28)
      token.append(Character.forDigit(random.nextInt(36), 36));
    sessions.put(token.toString(), new Session());
    return token.toString();
  }

  private Session session(Request r) {
    Session s = sessions.get(r.token);
    if (s == null)
      throw new Fault(400, "bad-token", null, 0);
    return s;
  }

  private Object bind(Session s, Account a) {
    s.hhid = a == null ? null : a.hhid;
    return null;
  }

  /** The key comes as getAutoLoginKeys handed it out: Base64, URL-escaped. */
  private Object autoLogin(Request r) {
    Session s = session(r);
    byte[] key;
    try {
      key = Base64.getDecoder().decode(URLDecoder.decode(r.param("autoLoginKey"), StandardCharsets.UTF_8));
    } catch (IllegalArgumentException e) {
      throw new Fault(401, null, null, 0);
    }
    for (Account a : accounts.values()) {
      if (Arrays.equals(key, a.autoLoginKey)) {
        if (Boolean.parseBoolean(r.param("force")))
          s.strongAuthUntil = System.currentTimeMillis() + STRONG_AUTH_MILLIS;
        return bind(s, a);
      }
    }
    throw new Fault(401, null, null, 0);
  }

  private XmlSessionResponse session(Session s, String uid) {
    XmlSessionResponse x = new XmlSessionResponse();
    x.notes = new ArrayList<>();
    addNotes(x.notes, s.notes, XmlNote.Source.SESSION);
    if (s.hhid != null) {
      Account a = accounts.get(s.hhid);
      x.account = a.toXml();
      addNotes(x.notes, a.notes, XmlNote.Source.ACCOUNT);
    }
    addNotes(x.notes, browserNotes.getOrDefault(uid, Collections.emptyMap()), XmlNote.Source.BROWSER);
    addNotes(x.notes, userNotes.getOrDefault(uid, Collections.emptyMap()), XmlNote.Source.BROWSER);
    x.strongAuth = new XmlSessionResponse.StrongAuth();
    x.strongAuth.secondsLeft = Math.max(0, s.strongAuthUntil - System.currentTimeMillis()) / 1000;
    return x;
  }

  private static void addNotes(List<XmlNote> to, Map<String, String> notes, XmlNote.Source source) {
    notes.forEach((k, v) -> {
      XmlNote n = new XmlNote();
      n.key = k;
      n.value = v;
      n.source = source;
      to.add(n);
    });
  }

  private Object note(Request r, String type, String key) {
    Map<String, String> notes;
    switch (type) {
      case "sessionNote":
      case "accountNote":
        Session s = session(r);
        if (s.hhid == null)
          throw new Fault(401, null, null, 0);
        notes = type.equals("sessionNote") ? s.notes : accounts.get(s.hhid).notes;
        break;
      case "browserNote":
        notes = browserNotes.computeIfAbsent(r.uid, u -> new LinkedHashMap<>());
        break;
      case "userNote":
        notes = userNotes.computeIfAbsent(r.uid, u -> new LinkedHashMap<>());
        break;
      default:
        throw new Fault(404, null, null, 0);
    }
    if (r.method.equals("POST"))
      notes.put(key, r.param("v"));
    else
      notes.remove(key);
    return null;
  }

  private long createAccount(Request r) {
    wellFormed(r.param("email"));
    String password = checkPassword(r.param("plainPassword"));
    checkFree(null, r.param("email"));
    Account a = newAccount(r);
    a.password = password;
    a.disabled = Boolean.parseBoolean(r.param("disabled"));
    return a.hhid;
  }

  /** Finds the external account of that scope and id, or makes it; or, to create, fails on either. */
  private Account external(Request r, boolean orFind) {
    for (Account a : accounts.values()) {
      if (a.externalId != null && a.externalId.equals(r.param("extId")) && a.scope.equals(r.param("scope"))) {
        if (orFind)
          return a;
        checkFree(null, r.param("email"));
        throw new Fault(409, null, "extId-already-bound", a.hhid);
      }
    }
    checkFree(null, r.param("email"));
    Account a = newAccount(r);
    a.externalId = r.param("extId");
    return a;
  }

  private Account newAccount(Request r) {
    Account a = new Account();
    a.hhid = ++lastHhid;
    a.scope = r.param("scope");
    a.email = r.param("email");
    a.first = r.param("firstName");
    a.mid = r.param("midName");
    a.last = r.param("lastName");
    accounts.put(a.hhid, a);
    return a;
  }

  private static String wellFormed(String email) {
    if (email == null || !email.contains("@"))
      throw new Fault(400, "bad-email", null, 0);
    return email;
  }

  /** 409 when an account other than {@code owner} holds the email. */
  private void checkFree(Account owner, String email) {
    for (Account a : accounts.values())
      if (a != owner && email.equals(a.email))
        throw new Fault(409, null, "account-already-exists", a.hhid);
  }

  private static String checkPassword(String password) {
    if (password == null || password.isEmpty())
      throw new Fault(400, "bad-password", null, 0);
    return password;
  }

  private Account byHhid(String hhid) {
    Account a = hhid.matches("\\d+") ? accounts.get(Long.valueOf(hhid)) : null;
    if (a == null)
      throw new Fault(404, null, null, 0);
    return a;
  }

  private Account byEmail(String email, int status) {
    for (Account a : accounts.values())
      if (a.email.equals(email))
        return a;
    throw new Fault(status, status == 400 ? "bad-email" : null, null, 0);
  }

  private Account byEmailAndPassword(String email, String password, int status) {
    for (Account a : accounts.values())
      if (a.email.equals(email) && a.password != null && a.password.equals(password))
        return a;
    throw new Fault(status, null, null, 0);
  }

  private static PrincipalBean principal(Account a) {
    PrincipalBean p = new PrincipalBean();
    p.account = a.toXml();
    return p;
  }

  private XmlAccountsResponse accounts(Request r) {
    XmlAccountsResponse x = new XmlAccountsResponse();
    for (String hhid : r.params("hhid"))
      if (accounts.containsKey(Long.valueOf(hhid)))
        x.accounts.add(accounts.get(Long.valueOf(hhid)).toXml());
    return x;
  }

  private Object update(Request r, Account a) {
    if (r.param("plainPassword") != null)
      a.password = checkPassword(r.param("plainPassword"));
    if (r.param("firstName") != null)
      a.first = r.param("firstName");
    if (r.param("midName") != null)
      a.mid = r.param("midName");
    if (r.param("lastName") != null)
      a.last = r.param("lastName");
    if (r.param("disabled") != null)
      a.disabled = Boolean.parseBoolean(r.param("disabled"));
    a.changed();
    return null;
  }

  private Object changeEmail(Account a, String email) {
    checkFree(a, wellFormed(email));
    a.email = email;
    a.changed();
    return null;
  }

  private XmlAutoLoginKeys autoLoginKeys(Request r) {
    XmlAutoLoginKeys x = new XmlAutoLoginKeys();
    x.autoLoginKeys = new ArrayList<>();
    for (String hhid : r.params("hhid")) {
      Account a = accounts.get(Long.valueOf(hhid));
      if (a == null)
        continue;
      if (a.autoLoginKey == null) {
        a.autoLoginKey = new byte[16];
        random.nextBytes(a.autoLoginKey);
      }
      XmlAutoLoginKey key = new XmlAutoLoginKey();
      key.hhid = a.hhid;
      key.key = a.autoLoginKey;
      x.autoLoginKeys.add(key);
    }
    return x;
  }

  private XmlStrongAuthMethods methods(Account a) {
    XmlStrongAuthMethods x = new XmlStrongAuthMethods();
    x.methods.addAll(a.methods);
    return x;
  }

  private Object addMethods(Account a, XmlStrongAuthMethods added) {
    for (XmlStrongAuthMethod m : added.methods) {
      m.id = ++lastMethodId;
      a.methods.add(m);
    }
    return null;
  }

  private Object removeMethods(Account a, List<String> ids) {
    for (String id : ids)
      if (a.methods.stream().noneMatch(m -> m.id.toString().equals(id)))
        throw new Fault(404, "secure-auth-method-not-found", null, 0);
    a.methods.removeIf(m -> ids.contains(m.id.toString()));
    return null;
  }

  private String passwordResetCode(Request r) {
    Account a = byEmail(r.param("email"), 400);
    String code = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    resetCodes.put(code, a.hhid);
    return code;
  }

  private Object resetPassword(Request r) {
    Long hhid = resetCodes.get(r.param("code"));
    if (hhid == null)
      throw new Fault(400, "bad-code", null, 0);
    String password = checkPassword(r.param("plainPassword"));
    resetCodes.remove(r.param("code"));
    Account a = accounts.get(hhid);
    a.password = password;
    a.changed();
    return null;
  }

  private XmlAccountsPendingIndexationResponse indexQueue(int count) {
    XmlAccountsPendingIndexationResponse x = new XmlAccountsPendingIndexationResponse();
    x.accounts = new ArrayList<>();
    for (Account a : accounts.values()) {
      if (x.accounts.size() < count && a.version > a.reportedVersion) {
        XmlAccountsPendingIndexationResponse.State state = new XmlAccountsPendingIndexationResponse.State();
        state.account = a.toXml();
        state.version = a.version;
        x.accounts.add(state);
      }
    }
    return x;
  }

  private Object reportIndexed(XmlAccountsIndexedRequest report) {
    if (report.accounts != null)
      for (XmlAccountsIndexedRequest.State state : report.accounts)
        if (accounts.containsKey(state.hhid))
          accounts.get(state.hhid).reportedVersion = Math.max(accounts.get(state.hhid).reportedVersion, state.version);
    return null;
  }
}
