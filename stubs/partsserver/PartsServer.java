/*
 * Stand-in for the parts server that ServerTask.ProductRequest calls, which can't be had here.
 * GET /p.b?n=NAME&m=MANUFID answers the part's JSON from parts.properties beside this file, or
 * 404 when it holds no such part. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so the app's URL stays as written.
 * Start: java stubs/partsserver/PartsServer.java [port]   (from the project's root; 8080 if none)
 */
package partsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PartsServer {
    public static final String DATA_FILE = "stubs/partsserver/parts.properties";

    /**
     * Serves on 127.0.0.1 at the port, 0 for any free one; getAddress().getPort() tells which.
     */
    public static HttpServer start(int port) throws IOException {
        Properties parts = new Properties();
        try (Reader rdr = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            parts.load(rdr);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/p.b", exchange -> answer(exchange, parts));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Properties parts) throws IOException {
        String name = null;
        String manufId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("n"))
                name = value;
            else if (kv[0].equals("m"))
                manufId = value;
        }
        String json = parts.getProperty(name + "|" + manufId);
        byte[] body = (json == null ? "no such part" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                json == null ? "text/plain" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Parts server stand-in on 127.0.0.1:" + port);
    }
}
