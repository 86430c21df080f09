// Stand-in for the exchange-rate feed, an outside server that can't be had here. It answers
// GET .../<base>.json with every other currency's rate against that base (units of the currency
// for one unit of the base), worked out from rates.txt beside this file, a table of units for one
// unit of a reference currency. Run it from the project's root: java stubs/ratefeed/RateFeed.java
package ratefeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

public class RateFeed {

    /** The port that the string exchange_rate_url names. */
    public static final int PORT = 8765;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Rate feed on http://localhost:" + PORT + "/daily/hkd.json");
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", RateFeed::answer);
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, Double> units = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "ratefeed", "rates.txt"))) {
            String[] field = line.trim().split("\\s+");
            if (field.length == 2 && !line.startsWith("#")) {
                units.put(field[0], Double.parseDouble(field[1]));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String base = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.json$", "").toUpperCase(Locale.ROOT);
        String body;
        int status = 200;
        if (!path.endsWith(".json") || !units.containsKey(base)) {
            status = 404;
            body = "No rates for " + base;
        } else {
            StringJoiner json = new StringJoiner(",", "{", "}");
            for (Map.Entry<String, Double> unit : units.entrySet()) {
                if (!unit.getKey().equals(base)) {
                    json.add(String.format(Locale.ROOT, "\"%s\":{\"code\":\"%s\",\"rate\":%s}",
                            unit.getKey().toLowerCase(Locale.ROOT), unit.getKey(), unit.getValue() / units.get(base)));
                }
            }
            body = json.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
