// Stand-in for the config server that MainActivity asks for AppConfig.json. It serves on
// 127.0.0.1 the contents of the JSON file it is given, read anew for each request; Java's
// proxy settings point the app's request for the config host at it.
package appconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer {
	public static final File SHIPPED = new File("stubs/appconfig/AppConfig.json");

	final HttpServer server;

	public ConfigServer(final File json) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/3DEarth/AppConfig.json", exchange -> {
			byte[] body = Files.readAllBytes(json.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
