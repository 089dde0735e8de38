/*
 * Stand-in for the Qingting FM open API (api.open.qingting.fm) and its stream hosts
 * (ls.qingting.fm, od.open.qingting.fm, served here as /qingting/<host>/...): the app's access
 * token (POST /access), the region category (/v6/media/categories/5/), the on-demand categories,
 * channels of a category (curpage/pagesize) or of a region (attr), the live billboard, an on-demand channel's
 * programmes, and search by keyword (/search/KEYWORD/type/all), computed from qingting.json.
 * Setting: qingting.base.
 */
package services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;

public class QingtingStandIn implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/qingting".length());
		ServiceStandIn.body(ex);
		JsonObject data = JsonParser.parseString(ServiceStandIn.data("qingting.json")).getAsJsonObject();
		String[] p = path.split("/");
		JsonObject out = new JsonObject();
		JsonArray list = new JsonArray();
		if (path.startsWith("/ls.qingting.fm/") || path.startsWith("/od.open.qingting.fm/")) {
			Catalog.stream(ex);
			return;
		} else if (path.equals("/access")) {
			out.addProperty("access_token", "qt-" + System.nanoTime());
			out.addProperty("token_type", "bearer");
			out.addProperty("expires_in", 7200);
			ServiceStandIn.send(ex, 200, "application/json", out.toString());
			return;
		} else if (path.equals("/v6/media/categories/5/") || path.equals("/v6/media/categories")) {
			list = path.endsWith("/") ? data.getAsJsonArray("regions") : new JsonArray();
			for (JsonElement e : path.endsWith("/") ? new JsonArray() : data.getAsJsonArray("categories")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("sequence", c.get("id").getAsLong());
				c.addProperty("section_id", list.size());
				c.addProperty("type", "channel_ondemand");
				list.add(c);
			}
		} else if (path.equals("/v6/media/recommends/billboards/channellives") || path.contains("/channels/order/0/attr/")) {
			for (JsonElement e : data.getAsJsonArray("lives")) {
				JsonObject d = new JsonObject();
				d.add("detail", live(e.getAsJsonObject()));
				// the billboard wraps each station in "detail"; a region's channels (attr) are the stations themselves
				if (!path.contains("/attr/")) list.add(d);
				else if (e.getAsJsonObject().get("region").getAsString().equals(p[9])) list.add(live(e.getAsJsonObject()));
			}
		} else if (path.startsWith("/v6/media/categories/") && path.contains("/channels/")) {
			for (JsonElement e : data.getAsJsonArray("channels")) {
				JsonObject c = e.getAsJsonObject(), o = new JsonObject(), d = new JsonObject();
				if (!c.get("category").getAsString().equals(p[4])) continue;
				o.addProperty("id", c.get("id").getAsLong());
				o.addProperty("title", c.get("title").getAsString());
				o.addProperty("description", c.get("title").getAsString());
				o.addProperty("update_time", "2026-01-01 00:00:00");
				o.addProperty("category_id", c.get("category").getAsLong());
				o.addProperty("type", "channel_ondemand");
				o.add("thumbs", new JsonObject());
				d.addProperty("program_count", "" + c.getAsJsonArray("programs").size());
				o.add("detail", d);
				list.add(o);
			}
		} else if (path.startsWith("/v6/media/channelondemands/")) {
			for (JsonElement e : data.getAsJsonArray("channels")) {
				JsonObject c = e.getAsJsonObject();
				if (!c.get("id").getAsString().equals(p[4])) continue;
				JsonArray programs = c.getAsJsonArray("programs");
				for (int i = 0; i < programs.size(); i++) list.add(program(c, i));
			}
		} else if (path.startsWith("/search/")) {
			String k = p[2].toLowerCase(Locale.ROOT);
			JsonArray lives = new JsonArray(), channels = new JsonArray(), programs = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("lives")) {
				JsonObject l = e.getAsJsonObject(), o = new JsonObject();
				o.addProperty("id", l.get("id").getAsLong());
				o.addProperty("title", l.get("title").getAsString());
				o.addProperty("type", "channel_live");
				if (o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)) lives.add(o);
			}
			for (JsonElement e : data.getAsJsonArray("channels")) {
				JsonObject c = e.getAsJsonObject(), o = new JsonObject();
				o.addProperty("id", c.get("id").getAsLong());
				o.addProperty("title", c.get("title").getAsString());
				o.addProperty("type", "channel_ondemand");
				o.addProperty("description", c.get("title").getAsString());
				if (o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)) channels.add(o);
				for (int i = 0; i < c.getAsJsonArray("programs").size(); i++) {
					JsonObject pr = new JsonObject();
					pr.addProperty("id", c.get("id").getAsLong() * 100 + i + 1);
					pr.addProperty("title", c.getAsJsonArray("programs").get(i).getAsString());
					pr.addProperty("parent_id", c.get("id").getAsLong());
					pr.addProperty("parent_type", "channel_ondemand");
					if (pr.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)) programs.add(pr);
				}
			}
			String[] groups = {"channel_live", "channel_ondemand", "program_ondemand"};
			JsonArray[] docs = {lives, channels, programs};
			for (int i = 0; i < groups.length; i++) {
				JsonObject g = new JsonObject(), doc = new JsonObject();
				doc.add("docs", docs[i]);
				doc.addProperty("numFound", docs[i].size());
				g.addProperty("groupValue", groups[i]);
				g.add("doclist", doc);
				list.add(g);
			}
		} else {
			ServiceStandIn.send(ex, 404, "application/json", "{\"errorno\":404,\"errormsg\":\"unknown " + path + "\"}");
			return;
		}
		int page = -1, size = list.size();
		for (int i = 0; i + 1 < p.length; i++) {
			if (p[i].equals("curpage")) page = Catalog.num(p[i + 1], 1);
			if (p[i].equals("pagesize")) size = Math.max(1, Catalog.num(p[i + 1], 30));
		}
		JsonArray part = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < list.size() && i < Math.max(1, page) * size; i++) part.add(list.get(i));
		out.addProperty("errorno", 0);
		out.add("data", page < 0 ? list : part);
		out.addProperty("total", list.size());
		ServiceStandIn.send(ex, 200, "application/json; charset=utf-8", out.toString());
	}

	private static JsonObject live(JsonObject l) {
		JsonObject o = new JsonObject(), m = new JsonObject();
		o.addProperty("id", l.get("id").getAsLong());
		o.addProperty("title", l.get("title").getAsString());
		o.addProperty("description", l.get("title").getAsString());
		o.addProperty("type", "channel_live");
		o.addProperty("audience_count", 100);
		o.add("thumbs", new JsonObject()); // no art: the app shows its placeholder
		m.addProperty("id", l.get("id").getAsInt());
		o.add("mediainfo", m);
		return o;
	}

	private static JsonObject program(JsonObject c, int i) {
		JsonObject o = new JsonObject(), m = new JsonObject(), b = new JsonObject();
		JsonArray rates = new JsonArray();
		long id = c.get("id").getAsLong() * 100 + i + 1;
		o.addProperty("id", id);
		o.addProperty("title", c.getAsJsonArray("programs").get(i).getAsString());
		o.addProperty("description", c.get("title").getAsString());
		o.addProperty("duration", 600);
		o.addProperty("sequence", i + 1);
		o.addProperty("type", "program_ondemand");
		o.addProperty("update_time", "2026-01-01 00:00:00");
		m.addProperty("id", id);
		b.addProperty("bitrate", 64);
		b.addProperty("file_path", "m4a/" + id + ".m4a");
		b.addProperty("qetag", "q" + id);
		rates.add(b);
		m.add("bitrates_url", rates);
		o.add("mediainfo", m);
		return o;
	}
}
