/*
 * Stand-in for the DuerOS cloud's web pages (xiaodu.baidu.com/saiya/web/...) that the DuerOS SDK's
 * WebViewFragment and the skills store row load: /duer/saiya/web/TYPE (skillstore, smarthome,
 * resource_account, unicast, order_center, chat_flow) answers a page with the type's title and its
 * entries from duer.txt, those whose name holds the query q when one is given; the device pages
 * (unicast, chat_flow) name the device of client_id and device_id and need both. Setting:
 * duer.cloud.base (and dueros.skills.store.url, the skills store row's page).
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class DuerCloudStandIn implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = path.replaceFirst(".*/saiya/web/", "");
		Map<String, String> q = ServiceStandIn.query(ex, null);
		String title = null;
		StringBuilder items = new StringBuilder();
		for (String line : ServiceStandIn.data("duer.txt").split("\n")) {
			String[] r = line.split("\\|");
			if (line.startsWith("#") || r.length < 3) continue;
			if (r[0].equals("title") && r[1].equals(type)) title = r[2];
			else if (r[0].equals(type) && r[1].toLowerCase().contains(q.getOrDefault("q", "").toLowerCase()))
				items.append("<li><b>").append(r[1]).append("</b> ").append(r[2]).append("</li>");
		}
		if (title == null) {
			// also a path without /saiya/web/: its type is the whole path ("/duer..."), which names no page of duer.txt
			ServiceStandIn.send(ex, 404, "text/plain", "no page " + path);
			return;
		}
		String device = "";
		if (type.equals("unicast") || type.equals("chat_flow")) {
			String client = q.getOrDefault("client_id", ""), id = q.getOrDefault("device_id", "");
			if (client.isEmpty() || id.isEmpty() || client.equals("null") || id.equals("null")) {
				ServiceStandIn.send(ex, 400, "text/plain", "no device");
				return;
			}
			device = "<p>Device " + id.replace("<", "") + " (client " + client.replace("<", "") + ")</p>";
		}
		ServiceStandIn.send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ device + "<ul>" + items + "</ul></body></html>");
	}
}
