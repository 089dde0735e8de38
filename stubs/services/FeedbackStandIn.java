/*
 * Stand-in for the feedback and log servers: the support desk (Zendesk API v2 under feedback.base:
 * ticket fields, tickets, tags), the log file store (feedback.logs.base) and the app's log server
 * (galsaza.log.server.url: /feedback, /logs, /crash). Each post is kept under target/feedback/
 * and listed in RECEIVED; a ticket or feedback without a subject is refused (422). The ticket
 * form comes from feedback.json.
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackStandIn implements HttpHandler {

	/** What each accepted post was: "PATH ID", in order. */
	public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
	private static final Pattern SUBJECT = Pattern.compile("\"subject\"\\s*:\\s*\"([^\"]*)\"");
	private int count;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/feedback".length());
		byte[] body = ServiceStandIn.body(ex);
		String text = new String(body, StandardCharsets.UTF_8);
		if (path.endsWith("/api/v2/ticket_fields.json")) {
			ServiceStandIn.send(ex, 200, "application/json", ServiceStandIn.data("feedback.json"));
			return;
		}
		Matcher m = SUBJECT.matcher(text);
		boolean noSubject = !m.find() || m.group(1).isEmpty();
		if (path.endsWith("/api/v2/tickets.json") || path.equals("/log/feedback")) {
			if (noSubject) {
				ServiceStandIn.send(ex, 422, "application/json", "{\"error\":\"RecordInvalid\",\"details\":{\"subject\":\"is blank\"}}");
				return;
			}
		}
		int id;
		synchronized (this) {
			id = ++count;
		}
		File dir = new File("target/feedback");
		dir.mkdirs();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Files.write(new File(dir, id + "-" + (name.endsWith(".zip") ? name : name + ".txt")).toPath(), body);
		RECEIVED.add(path + " " + id);
		if (path.endsWith("/api/v2/tickets.json")) {
			ServiceStandIn.send(ex, 201, "application/json", "{\"ticket\":{\"id\":" + id + ",\"subject\":\"" + m.group(1) + "\",\"status\":\"new\"}}");
		} else if (path.endsWith("/tags.json")) {
			ServiceStandIn.send(ex, 200, "application/json", "{\"tags\":" + text.replaceAll("(?s).*\"tags\"\\s*:\\s*(\\[.*?\\]).*", "$1") + "}");
		} else if (path.startsWith("/log/")) {
			ServiceStandIn.send(ex, 200, "text/plain", String.format("FB-%05d", id));
		} else {
			ServiceStandIn.send(ex, 201, "application/json", "{\"uri\":\"" + ex.getRequestURI().getPath() + "\",\"size\":" + body.length + "}");
		}
	}
}
