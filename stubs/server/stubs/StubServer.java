// Stand-in for the ad, config, count and geocode servers: it listens on 127.0.0.1 ports 80,
// 18080 and 8090 and answers each request from the file <folder>/<host><path>, with the
// headers in <file>.headers ("Name: value" lines); a missing file answers 404. It keeps every
// request it gets, so that a run can show what the code sent.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    /** Each request as "METHOD http://host/path?query", its headers and its body, one per line. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static File folder;

    /** Answers from folder from now on; starts the server the first time. */
    public static synchronized void serve(File answers) throws Exception {
        if (folder == null) {
            for (int port : new int[] {80, 18080, 8090}) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", StubServer::answer);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        }
        folder = answers;
        requests.clear();
    }

    /** The requests so far that contain text. */
    public static List<String> requestsWith(String text) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.contains(text)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        StringBuilder request = new StringBuilder(exchange.getRequestMethod() + " http://" + host
                + exchange.getRequestURI());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.append('\n').append(header.getKey()).append(": ").append(String.join(",", header.getValue()));
        }
        request.append('\n').append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(request.toString());

        File file = new File(folder, host + exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        File headers = new File(file.getPath() + ".headers");
        if (headers.isFile()) {
            for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        // Images go as plain bytes, so that URL.getContent() gives a stream.
        boolean binary = file.getName().matches(".*\\.(png|gif|jpg|apk)");
        exchange.getResponseHeaders().set("Content-Type", binary ? "application/octet-stream" : "text/html; charset=UTF-8");
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
