/*
 * Stand-in for Google's reCAPTCHA verifier, for runs and tests on this machine.
 * Run: java stubs/RecaptchaVerifierStub.java <port> [secret]   (secret defaults to "stub-secret")
 *
 * GET|POST /recaptcha/api/token               issues a token, as the page widget would get one
 * GET|POST /recaptcha/api/siteverify?secret=&response=&remoteip=
 *     {"success":true,...} only for the configured secret and a token this server issued less
 *     than two minutes ago and not verified before; else {"success":false,"error-codes":[...]}
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecaptchaVerifierStub {

  private static final long TOKEN_LIFETIME_SECONDS = 120;
  private static final Map<String, Instant> issued = new ConcurrentHashMap<>();
  private static final SecureRandom random = new SecureRandom();

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    String secret = args.length > 1 ? args[1] : "stub-secret";
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/recaptcha/api/token", exchange -> {
      byte[] bytes = new byte[24];
      random.nextBytes(bytes);
      String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
      issued.put(token, Instant.now());
      reply(exchange, "{\"token\":\"" + token + "\"}");
    });
    server.createContext("/recaptcha/api/siteverify", exchange -> {
      Map<String, String> params = params(exchange);
      String error = null;
      Instant issuedAt = null;
      if (!secret.equals(params.get("secret"))) {
        error = "invalid-input-secret";
      } else if (params.get("response") == null) {
        error = "missing-input-response";
      } else if ((issuedAt = issued.remove(params.get("response"))) == null) {
        error = "invalid-input-response";
      } else if (issuedAt.plusSeconds(TOKEN_LIFETIME_SECONDS).isBefore(Instant.now())) {
        error = "timeout-or-duplicate";
      }
      reply(exchange, error == null
          ? "{\"success\":true,\"challenge_ts\":\"" + issuedAt + "\",\"hostname\":\"localhost\"}"
          : "{\"success\":false,\"error-codes\":[\"" + error + "\"]}");
    });
    server.start();
    System.out.println("reCAPTCHA verifier stand-in on port " + port);
  }

  private static Map<String, String> params(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, String> params = new HashMap<>();
    for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
      int eq = part.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  private static void reply(HttpExchange exchange, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
