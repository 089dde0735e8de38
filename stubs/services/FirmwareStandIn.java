/*
 * Stand-in for the speakers' firmware update server (the address a speaker answers to GetUpdateServer:
 * /firmware/UUID, UUID the first 8 characters of its uuid). Under it: products.xml (the product list
 * that CheckFirmware searches by UUID and productid), PROJECT/product.xml (the files of the newest
 * firmware: md5.txt, the version file ver.txt and the image), PROJECT/md5.txt, PROJECT/ver.txt
 * (version and release) and the image PROJECT-VERSION.bin, computed from firmware.properties
 * (PROJECT=VERSION,RELEASE). The image's bytes are made from its product and version.
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

public class FirmwareStandIn implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/"); // "", "firmware", UUID, (PROJECT,) FILE
		Properties products = new Properties();
		products.load(new StringReader(ServiceStandIn.data("firmware.properties")));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/firmware/" + (p.length > 2 ? p[2] : "");
		String answer = null;
		if (p.length == 4 && p[3].equals("products.xml")) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><productList>");
			for (String project : products.stringPropertyNames()) {
				b.append("<product><UUID>").append(p[2]).append("</UUID><productid>").append(project).append("</productid><major-url>")
						.append(base).append('/').append(project).append("/product.xml</major-url></product>");
			}
			answer = b.append("</productList>").toString();
		} else if (p.length == 5 && products.getProperty(p[3]) != null) {
			String[] v = products.getProperty(p[3]).split(",");
			String dir = base + "/" + p[3] + "/", image = p[3] + "-" + v[0] + ".bin";
			if (p[4].equals("product.xml")) {
				answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><product><md5-url>" + dir + "md5.txt</md5-url><ver-url>" + dir
						+ "ver.txt</ver-url><img-url>" + dir + image + "</img-url></product>";
			} else if (p[4].equals("ver.txt")) {
				answer = "version\n" + v[0] + "\nrelease\n" + v[1] + "\n";
			} else if (p[4].equals("md5.txt")) {
				answer = md5(image(p[3], v[0])) + "  " + image + "\n";
			} else if (p[4].equals(image)) {
				answer = image(p[3], v[0]);
			}
		}
		if (answer == null) {
			ServiceStandIn.send(ex, 404, "text/plain", "no such file");
		} else if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", "" + answer.getBytes(StandardCharsets.UTF_8).length);
			ex.sendResponseHeaders(200, -1);
			ex.close();
		} else {
			ServiceStandIn.send(ex, 200, p[p.length - 1].endsWith(".xml") ? "text/xml" : "application/octet-stream", answer);
		}
	}

	/** The firmware image of a product's version: 4 KB of lines naming it. */
	static String image(String project, String version) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; b.length() < 4096; i++) b.append("firmware ").append(project).append(' ').append(version).append(" block ").append(i).append('\n');
		return b.toString();
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
