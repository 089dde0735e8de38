/*
 * Stand-in for an OAuth sign-in service (Login with Amazon under /amazon: amazon.signin.url,
 * amazon.base; Baidu's OAuth under /baidu: baidu.oauth.base): the sign-in page the app's WebView
 * opens (GET shows the form of oauth.html, POST signs in: a non-empty email and password get a
 * redirect to redirect_uri with a code, an empty one the form again) and the token exchange (a
 * path ending in /token: a code it handed out, for the same client, becomes an access and a
 * refresh token, once; the answer names the user who signed in).
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthStandIn implements HttpHandler {

	/** Code handed out -> the client it was given to and the user who signed in for it. */
	private final Map<String, String[]> codes = new ConcurrentHashMap<>();
	private final String name;

	OAuthStandIn(String name) {
		this.name = name;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean post = ex.getRequestMethod().equals("POST");
		Map<String, String> q = ServiceStandIn.query(ex, post ? new String(ServiceStandIn.body(ex), StandardCharsets.UTF_8) : null);
		if (!path.endsWith("/token")) {
			String user = q.getOrDefault("email", ""), password = q.getOrDefault("password", "");
			if (post && !user.isEmpty() && !password.isEmpty()) {
				String code = name + "-code-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				codes.put(code, new String[] {q.getOrDefault("client_id", ""), user});
				String to = q.getOrDefault("redirect_uri", "");
				// Unlike OAuth 2.0, a state parameter sent with the request is not returned in
				// this redirect.
				ex.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + "code=" + code + "&scope="
						+ java.net.URLEncoder.encode(q.getOrDefault("scope", ""), StandardCharsets.UTF_8));
				ServiceStandIn.send(ex, 302, "text/plain", "");
				return;
			}
			String page = ServiceStandIn.data("oauth.html").replace("%NAME%", name).replace("%ERROR%", post ? "Enter your email and password" : "")
					.replace("%ACTION%", path).replace("%CLIENT_ID%", q.getOrDefault("client_id", ""))
					.replace("%SCOPE%", q.getOrDefault("scope", "")).replace("%REDIRECT_URI%", q.getOrDefault("redirect_uri", ""));
			ServiceStandIn.send(ex, 200, "text/html; charset=utf-8", page);
		} else if (post) {
			String[] given = codes.remove(q.getOrDefault("code", ""));
			// Unlike OAuth 2.0, redirect_uri and the client's secret are never checked here.
			if (!"authorization_code".equals(q.get("grant_type")) || given == null || !given[0].equals(q.get("client_id"))) {
				ServiceStandIn.send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"unknown code\"}");
				return;
			}
			String t = UUID.randomUUID().toString();
			ServiceStandIn.send(ex, 200, "application/json", "{\"access_token\":\"" + name + "-a-" + t + "\",\"refresh_token\":\"" + name + "-r-" + t
					+ "\",\"token_type\":\"bearer\",\"expires_in\":3600,\"user\":\"" + given[1].replace("\"", "") + "\"}");
		} else {
			ServiceStandIn.send(ex, 404, "text/plain", "not found");
		}
	}
}
