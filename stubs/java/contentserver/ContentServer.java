// Stand-in for the content server at app-server.example, which can't be had here: it serves a
// folder (stubs/content holds a sample) over HTTP on this machine. The app reaches it through the
// JVM's HTTP proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so each request
// carries the absolute URI and the file is found by the URI's path.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

	/** Serves folder on 127.0.0.1:port (0 picks a free port) until the server is stopped. */
	public static HttpServer start(final File folder, int port) throws IOException {
		final String root = folder.getCanonicalPath() + File.separator;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (!file.getCanonicalPath().startsWith(root) || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** Arguments: the folder (stubs/content) and the port (8080). */
	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "stubs/content");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(folder, port);
		System.out.println("Serving " + folder + " on 127.0.0.1:" + port);
	}
}
