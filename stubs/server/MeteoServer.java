/*
 * Stand-in for the app's backend, which can't be had here. It serves from the data files beside
 * it, in the shapes the app reads:
 *   GET /app/meteo.php?city=NAME  meteo/NAME.json (404 for a city with no file)
 *   GET /app/ingv.php             ingv.json, the earthquakes
 *   GET /admin/app/articoli.xml   articoli.xml, the news
 * Run it from the project root: java stubs/server/MeteoServer.java [port] [data folder]
 * The port defaults to 18080, where R.string.url points.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MeteoServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        start(port, dir);
        System.out.println("Serving " + dir + " on port " + port);
    }

    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/app/meteo.php", exchange -> {
            String city = queryParam(exchange.getRequestURI().getRawQuery(), "city");
            Path meteo = dir.resolve("meteo");
            Path file = city == null ? null : meteo.resolve(city + ".json").normalize();
            send(exchange, file != null && meteo.equals(file.getParent()) ? file : null, "application/json");
        });
        server.createContext("/app/ingv.php",
                exchange -> send(exchange, dir.resolve("ingv.json"), "application/json"));
        server.createContext("/admin/app/articoli.xml",
                exchange -> send(exchange, dir.resolve("articoli.xml"), "text/xml"));
        server.start();
        return server;
    }

    static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Sends the file, or 404 when it is null or missing. */
    static void send(HttpExchange exchange, Path file, String type) throws IOException {
        byte[] body;
        int status = 200;
        if (file != null && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        } else {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
