/*
 * Stand-in for the networked speaker (a device that is not rebuilt): its sign-in to the online
 * services, which the app does through the speaker (PlayQueue UserLogin, UserLogout and GetUserInfo
 * per AccountSource: Tidal, Rhapsody, AldiLife, Qobuz, Deezer, iHeartRadio, and the "ALEXA" query;
 * Pandora and Douban sign in with a queue whose ListInfo holds Login_username and Login_password).
 * A non-empty user name and password sign in, an empty one is refused; the signed-in user is built
 * from the name and kept per source until UserLogout. Its answer holds the fields that every
 * parser of the app reads (no "msg": signed in). Service addresses in it (Deezer's list_url) are
 * built on the services stand-in: --services BASEURL, else the system property services.base.
 */
package speaker;

import java.util.Locale;

final class Accounts {

	private Accounts() {
	}

	static final String REFUSED = "{\"msg\":\"not login\",\"status\":\"401\",\"subStatus\":\"3001\",\"code\":\"401\","
			+ "\"message\":\"Invalid user name or password\",\"userMessage\":\"Invalid user name or password\"}";

	/**
	 * Any non-empty name and password sign in here; the stub checks them against no service,
	 * unlike a real sign-in, where the service refuses wrong ones.
	 */
	static String login(SpeakerStandIn sp, String source, String user, String password) {
		if (user.trim().isEmpty() || password.isEmpty()) return REFUSED;
		sp.accounts.put(source, user.trim());
		return user(sp, source);
	}

	static String logout(SpeakerStandIn sp, String source) {
		sp.accounts.remove(source);
		SpeakerStandIn.Queue q = sp.queues.get(source);
		if (q != null) q.listInfo = q.listInfo.replace("<MarkSearch>1</MarkSearch>", "<MarkSearch>0</MarkSearch>");
		return "{\"msg\":\"ok\"}";
	}

	static String info(SpeakerStandIn sp, String source) {
		if (source.equalsIgnoreCase("ALEXA")) return "{\"msg\":\"" + (sp.alexaToken.isEmpty() ? "not login" : "login") + "\"}";
		return sp.accounts.containsKey(source) ? user(sp, source) : "{\"msg\":\"not login\"}";
	}

	/** Pandora and Douban: a queue with Login_username and Login_password signs in; MarkSearch 1 tells the app. */
	static void queueLogin(SpeakerStandIn sp, SpeakerStandIn.Queue q) {
		if (!q.listInfo.contains("<Login_password>") || !(q.name.equals("Pandora") || q.name.equals("Douban"))) return;
		String user = Xml.unescape(Xml.tag(q.listInfo, "Login_username")).trim();
		boolean ok = !user.isEmpty() && !Xml.tag(q.listInfo, "Login_password").isEmpty();
		if (ok) sp.accounts.put(q.name, user);
		else sp.accounts.remove(q.name);
		Stations.signedIn(sp, q.name, ok);
		q.listInfo = q.listInfo.replaceAll("<MarkSearch>\\d*</MarkSearch>", "").replace("</ListInfo>", "<MarkSearch>" + (ok ? 1 : 0) + "</MarkSearch></ListInfo>");
	}

	static String servicesBase(SpeakerStandIn sp) {
		return sp.servicesBase != null ? sp.servicesBase : System.getProperty("services.base", "http://127.0.0.1:49340");
	}

	/** The access token of user on source (the source in lower case, the name in hex), which a service stand-in reads the user from. */
	static String token(String source, String user) {
		return source.toLowerCase(Locale.ROOT) + "-" + SpeakerStandIn.hex(user);
	}

	/** The signed-in user of source; ids and tokens follow the name (hex), so a service stand-in can tell the user. */
	static String user(SpeakerStandIn sp, String source) {
		String u = sp.accounts.get(source);
		String h = SpeakerStandIn.hex(u);
		String id = "" + (Math.abs((long) u.hashCode()) % 900000000L + 100000000L);
		String token = token(source, u);
		String mail = u.contains("@") ? u : u.replaceAll("[^A-Za-z0-9._-]", "") + "@standin.invalid";
		long now = System.currentTimeMillis() / 1000;
		StringBuilder b = new StringBuilder("{");
		Actions.kv(b, "id", id);
		Actions.kv(b, "userId", id);
		Actions.kv(b, "username", u);
		Actions.kv(b, "userName", u);
		Actions.kv(b, "user_name", u);
		Actions.kv(b, "name", u);
		Actions.kv(b, "firstName", u);
		Actions.kv(b, "first_name", u);
		Actions.kv(b, "lastName", "");
		Actions.kv(b, "last_name", "");
		Actions.kv(b, "email", mail);
		Actions.kv(b, "created", "2024-01-01T00:00:00.000+0000");
		Actions.kv(b, "countryCode", "US");
		Actions.kv(b, "catalog", "US");
		Actions.kv(b, "sessionId", token);
		Actions.kv(b, "token", token);
		Actions.kv(b, "access_token", token);
		Actions.kv(b, "refresh_token", "refresh-" + h);
		Actions.kv(b, "token_type", "bearer");
		Actions.kv(b, "expires_in", "86400");
		Actions.kv(b, "guid", source.toUpperCase(Locale.ROOT) + "." + id);
		Actions.kv(b, "state", "ACTIVE");
		Actions.kv(b, "profileId", id);
		Actions.kv(b, "accountId", id);
		Actions.kv(b, "accountType", "IHR");
		Actions.kv(b, "user_auth_token", token);
		Actions.kv(b, "time", "" + now);
		Actions.kv(b, "fw_cur_time", "" + now);
		Actions.kv(b, "offset_time", "0");
		Actions.kv(b, "list_url", servicesBase(sp) + "/deezer");
		Actions.kv(b, "deezer_secret", "standin-secret");
		b.append("\"user\":{");
		Actions.kv(b, "id", id);
		Actions.kv(b, "login", u);
		Actions.kv(b, "username", u);
		Actions.kv(b, "email", mail);
		Actions.kv(b, "firstname", u);
		Actions.kv(b, "lastname", "");
		Actions.kv(b, "country_code", "US");
		Actions.kv(b, "language_code", "en");
		Actions.kv(b, "zone", "US");
		Actions.kv(b, "store", "US-en");
		Actions.kv(b, "country", "US");
		b.append("\"avatar\":\"\"},\"newsletter\":false,\"facebookUid\":0,\"isSuspended\":false}");
		return b.toString();
	}
}
