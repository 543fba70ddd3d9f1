// Stand-in for the app's two servers, photoframes.example (the frame list and frame images) and
// moreapps.example (the app list, app images and the GCM registration). It answers from the files
// in its data folder; the JVM's http.proxyHost/http.proxyPort point both host names at it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

	/** Serves data on 127.0.0.1:port until the returned server is stopped. */
	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, data);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String dir = query.get("dirpath");
		if (path.equals("/Photo_Frame/asc_frame_json.php")) {
			StringBuilder json = new StringBuilder();
			for (String name : images(new File(data, "Photo_Frame/" + dir)))
				json.append(json.length() == 0 ? "" : ",").append("{\"path\":\"").append(dir).append('/').append(name).append("\"}");
			send(exchange, 200, ("{\"Frame\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/More_Apps/more_app_json.php")) {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/More_Apps/" + dir + "/";
			StringBuilder json = new StringBuilder();
			for (String name : images(new File(data, "More_Apps/" + dir)))
				json.append(json.length() == 0 ? "" : ",").append("{\"Link\":\"").append(name, 0, name.lastIndexOf('.'))
						.append("\",\"path\":\"").append(base).append(name).append("\"}");
			send(exchange, 200, ("{\"Apps\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/GCM/gcm.php")) {
			File log = new File(data, "GCM/registrations.txt");
			log.getParentFile().mkdirs();
			Files.write(log.toPath(), (query.get("regID") + "\t" + query.get("app_id") + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			send(exchange, 200, "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
		} else {
			File file = new File(data, path);
			if (file.isFile())
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The image files of dir, by name. */
	private static String[] images(File dir) {
		String[] names = dir.list((d, name) -> name.matches("(?i).+\\.(png|jpe?g|gif|webp)"));
		if (names == null)
			return new String[0];
		Arrays.sort(names);
		return names;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (pair.contains("="))
					values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return values;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
