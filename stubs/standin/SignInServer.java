/*
 * Stand-in for the two servers that the sign-in module talks to: the Curity identity server
 * (client_credentials, dynamic client registration, authorize, token, logout) and the app
 * backend's token exchange. It runs on 127.0.0.1 at the port of the shipped config's
 * dcr_base_url. Its tokens, codes and client ids are random, and it answers 4xx on anything it did
 * not issue. Run it alone with main().
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {
	/** The app backend's token exchange, below app_base_url. */
	public static final String BACKEND_TOKEN_PATH = "/api/auth/curity";
	private static final ObjectMapper JSON = new ObjectMapper();

	/** "METHOD path" of every request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;
	private final String staticClientId;
	private final String staticClientSecret;
	private final Set<String> registrationTokens = ConcurrentHashMap.newKeySet();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> clientSecrets = new ConcurrentHashMap<>();
	/** Each code to "clientId redirectUri", each refresh token to its clientId. */
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

	public SignInServer(int port, String staticClientId, String staticClientSecret) throws IOException {
		this.staticClientId = staticClientId;
		this.staticClientSecret = staticClientSecret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Reads the port and the static client from the authority settings' JSON text. */
	public static SignInServer fromAuthoritySettings(String settingsJson) throws IOException {
		JsonNode settings = JSON.readTree(settingsJson);
		int port = URI.create(settings.path("dcr_base_url").asText()).getPort();
		return new SignInServer(port, settings.path("dcr_static_client_id").asText(),
				settings.path("dcr_static_client_secret").asText());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		requests.add(method + " " + path);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		if (method.equals("POST") && path.equals("/token")) {
			token(ex, form(body));
		} else if (method.equals("POST") && path.equals("/client-registration")) {
			register(ex, ex.getRequestHeaders().getFirst("Authorization"), body);
		} else if (method.equals("GET") && path.equals("/authorize")) {
			String redirect = query.get("redirect_uri");
			if (!"code".equals(query.get("response_type")) || !clientSecrets.containsKey(query.get("client_id"))
					|| redirect == null) {
				send(ex, 400, error("invalid_request"));
				return;
			}
			String code = random();
			codes.put(code, query.get("client_id") + " " + redirect);
			// Redirects with a code at once, with no sign-in page, whereas an OAuth 2.0
			// authorization server authenticates the user before issuing a code.
			redirect(ex, redirect + "?code=" + code);
		} else if (method.equals("GET") && path.equals("/authenticate/logout") && query.containsKey("redirect_uri")) {
			redirect(ex, query.get("redirect_uri"));
		} else if (method.equals("POST") && path.equals(BACKEND_TOKEN_PATH)) {
			if (!accessTokens.contains(form(body).get("access_token"))) {
				send(ex, 401, error("invalid_token"));
				return;
			}
			Map<String, Object> data = Map.of("token", random());
			send(ex, 200, JSON.writeValueAsString(Map.of("result", Map.of("data", data))));
		} else {
			send(ex, 404, error("not_found"));
		}
	}

	private void token(HttpExchange ex, Map<String, String> form) throws IOException {
		String grant = String.valueOf(form.get("grant_type"));
		String clientId = form.get("client_id");
		String secret = form.get("client_secret");
		Map<String, Object> answer = new HashMap<>();
		if (grant.equals("client_credentials")) {
			if (!staticClientId.equals(clientId) || !staticClientSecret.equals(secret)
					|| !String.valueOf(form.get("scope")).contains("dcr")) {
				send(ex, 401, error("invalid_client"));
				return;
			}
			String token = random();
			registrationTokens.add(token);
			// Returns only access_token, while OAuth 2.0 token responses also carry token_type.
			answer.put("access_token", token);
		} else {
			boolean clientOk = clientId != null && secret != null && secret.equals(clientSecrets.get(clientId));
			String issuedTo;
			if (grant.equals("authorization_code")) {
				issuedTo = codes.remove(String.valueOf(form.get("code")));
				clientOk &= (clientId + " " + form.get("redirect_uri")).equals(issuedTo);
			} else if (grant.equals("refresh_token")) {
				issuedTo = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
				clientOk &= clientId != null && clientId.equals(issuedTo);
			} else {
				send(ex, 400, error("unsupported_grant_type"));
				return;
			}
			if (!clientOk) {
				send(ex, 400, error("invalid_grant"));
				return;
			}
			String accessToken = random();
			String refreshToken = random();
			accessTokens.add(accessToken);
			refreshTokens.put(refreshToken, clientId);
			answer.put("access_token", accessToken);
			answer.put("refresh_token", refreshToken);
			// Every access token here lives 3600 seconds, whereas a real server uses its
			// configured lifetime.
			answer.put("expires_in", 3600);
		}
		send(ex, 200, JSON.writeValueAsString(answer));
	}

	private void register(HttpExchange ex, String authorization, String body) throws IOException {
		if (authorization == null || !authorization.startsWith("Bearer ")
				|| !registrationTokens.contains(authorization.substring(7))) {
			send(ex, 401, error("invalid_token"));
			return;
		}
		JsonNode request;
		try {
			request = JSON.readTree(body);
		} catch (IOException e) {
			request = null;
		}
		if (request == null || !request.path("software_id").isTextual() || request.path("software_id").asText().isEmpty()) {
			send(ex, 400, error("invalid_software_id"));
			return;
		}
		String clientId = random();
		String clientSecret = random();
		clientSecrets.put(clientId, clientSecret);
		send(ex, 201, JSON.writeValueAsString(Map.of("client_id", clientId, "client_secret", clientSecret)));
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	private static String random() {
		return UUID.randomUUID().toString();
	}

	private static String error(String code) throws IOException {
		return JSON.writeValueAsString(Map.of("error", code));
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Runs the stand-in with the settings of the app config at args[0], or the shipped one. */
	public static void main(String[] args) throws IOException {
		File config = new File(args.length > 0 ? args[0] : "src/main/res/raw/app_config.json");
		SignInServer server = fromAuthoritySettings(JSON.readTree(config).path("authority_settings").asText());
		server.start();
		System.out.println("Sign-in stand-in on " + server.server.getAddress());
	}
}
