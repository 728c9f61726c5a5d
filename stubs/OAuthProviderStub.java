/*
 * Stand-in for an OAuth 2 sign-in provider (authorization code flow), for runs and tests on this
 * machine. Run: java stubs/OAuthProviderStub.java <port> [clientId] [clientSecret]
 * (defaults "feedback-client" / "feedback-secret").
 *
 * GET  /authorize?response_type=code&client_id=&redirect_uri=&state=   the sign-in form
 * POST /authorize (the form, with email and name)  redirects to redirect_uri?code=&state=
 *      (a GET with email and name parameters signs in at once)
 * POST /token  grant_type=authorization_code, code, redirect_uri, client credentials (form or
 *      Basic)  gives {"access_token":..., "token_type":"Bearer", ...}; a code serves once
 * GET  /userinfo  with "Authorization: Bearer <token>"  gives {"sub","email","name"}
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthProviderStub {

  private record Grant(String clientId, String redirectUri, String email, String name) {}

  private static final Map<String, Grant> codes = new ConcurrentHashMap<>();
  private static final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
  private static final SecureRandom random = new SecureRandom();

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    String clientId = args.length > 1 ? args[1] : "feedback-client";
    String clientSecret = args.length > 2 ? args[2] : "feedback-secret";
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

    server.createContext("/authorize", exchange -> {
      Map<String, String> p = params(exchange);
      if (!clientId.equals(p.get("client_id")) || p.get("redirect_uri") == null
          || !"code".equals(p.get("response_type"))) {
        reply(exchange, 400, "text/plain", "invalid_request");
        return;
      }
      String email = p.get("email");
      if (email == null || email.isBlank()) {
        StringBuilder form = new StringBuilder("<html><body><form method=\"post\" action=\"/authorize\">");
        for (String key : new String[] {"response_type", "client_id", "redirect_uri", "scope", "state"}) {
          if (p.get(key) != null) {
            form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                .append(p.get(key).replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
          }
        }
        form.append("E-mail <input name=\"email\"> Name <input name=\"name\"> <button>Sign in</button></form></body></html>");
        reply(exchange, 200, "text/html", form.toString());
        return;
      }
      String code = newSecret();
      codes.put(code, new Grant(clientId, p.get("redirect_uri"), email.trim(), p.getOrDefault("name", email.trim())));
      String location = p.get("redirect_uri") + (p.get("redirect_uri").contains("?") ? "&" : "?")
          + "code=" + code + (p.get("state") != null ? "&state=" + URLEncoder.encode(p.get("state"), StandardCharsets.UTF_8) : "");
      exchange.getResponseHeaders().set("Location", location);
      exchange.sendResponseHeaders(302, -1);
      exchange.close();
    });

    server.createContext("/token", exchange -> {
      Map<String, String> p = params(exchange);
      String id = p.get("client_id");
      String secret = p.get("client_secret");
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      if (auth != null && auth.startsWith("Basic ")) {
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        id = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
        secret = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : null;
      }
      if (!clientId.equals(id) || !clientSecret.equals(secret)) {
        reply(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
        return;
      }
      Grant grant = p.get("code") == null ? null : codes.remove(p.get("code"));
      if (!"authorization_code".equals(p.get("grant_type")) || grant == null
          || !grant.redirectUri().equals(p.get("redirect_uri"))) {
        reply(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
        return;
      }
      String token = newSecret();
      accessTokens.put(token, grant);
      reply(exchange, 200, "application/json",
          "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\"openid email profile\"}");
    });

    server.createContext("/userinfo", exchange -> {
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      Grant grant = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
      if (grant == null) {
        reply(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
        return;
      }
      reply(exchange, 200, "application/json", "{\"sub\":\"" + json(grant.email()) + "\",\"id\":\"" + json(grant.email())
          + "\",\"email\":\"" + json(grant.email()) + "\",\"name\":\"" + json(grant.name()) + "\",\"email_verified\":true}");
    });

    server.start();
    System.out.println("OAuth provider stand-in on port " + port);
  }

  private static String newSecret() {
    byte[] bytes = new byte[24];
    random.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  private static String json(String value) {
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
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

  private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
