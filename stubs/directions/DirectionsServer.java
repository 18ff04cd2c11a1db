// Stand-in for the Directions web service (XML output), which cannot be had here. It has no street data:
// a walking, bicycling or driving route runs straight from origin to destination in two steps that meet at
// the midpoint. It has no transit lines, so transit answers ZERO_RESULTS; other modes are INVALID_REQUEST.
// start(0) serves it on a free port of 127.0.0.1.
package directions;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DirectionsServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], URLDecoder.decode(keyValue[keyValue.length - 1], StandardCharsets.UTF_8));
            }
            byte[] body = answer(query.get("origin"), query.get("destination"), query.get("mode")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String answer(String origin, String destination, String mode) {
        if (!List.of("walking", "bicycling", "driving").contains(mode) || origin == null || destination == null) {
            String status = "transit".equals(mode) ? "ZERO_RESULTS" : "INVALID_REQUEST";
            return "<DirectionsResponse><status>" + status + "</status></DirectionsResponse>";
        }
        String[] from = origin.split(","), to = destination.split(",");
        String[] middle = {middle(from[0], to[0]), middle(from[1], to[1])};
        return "<DirectionsResponse><status>OK</status><route><leg>" + step(mode, from, middle)
                + step(mode, middle, to) + "</leg></route></DirectionsResponse>";
    }

    private static String middle(String a, String b) {
        return String.valueOf((Double.parseDouble(a) + Double.parseDouble(b)) / 2);
    }

    private static String step(String mode, String[] from, String[] to) {
        return "<step><travel_mode>" + mode.toUpperCase() + "</travel_mode><start_location><lat>" + from[0]
                + "</lat><lng>" + from[1] + "</lng></start_location><end_location><lat>" + to[0] + "</lat><lng>"
                + to[1] + "</lng></end_location><polyline><points>" + polyline(from, to) + "</points></polyline></step>";
    }

    /** Google's encoded polyline format: each value in 1e-5 degrees, as a change from the one before. */
    private static String polyline(String[]... points) {
        StringBuilder out = new StringBuilder();
        long[] last = {0, 0};
        for (String[] point : points) {
            for (int i = 0; i < 2; i++) {
                long e5 = Math.round(Double.parseDouble(point[i]) * 1e5), shifted = (e5 - last[i]) << 1;
                last[i] = e5;
                for (long rest = shifted < 0 ? ~shifted : shifted; ; rest >>= 5) {
                    out.append((char) ((rest >= 0x20 ? 0x20 | (rest & 0x1f) : rest) + 63));
                    if (rest < 0x20) break;
                }
            }
        }
        return out.toString();
    }
}
