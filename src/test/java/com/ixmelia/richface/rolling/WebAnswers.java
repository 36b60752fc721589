package com.ixmelia.richface.rolling;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: answers the app's web requests on this machine, at the settings' address, and the
 * vendor's host through a proxy setting. The weather's city is the asked coordinates, so a test
 * sees which were asked; the forecast has two entries on the first day.
 */
public final class WebAnswers {
    /**
     * Synchronized because the handler appends on server threads while the test thread reads.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so a change made on the test thread is seen by the handler thread.
     */
    public volatile boolean failing;
    private final HttpServer server;

    public WebAnswers() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 38642), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // String.valueOf turns a missing query into "null", so such a request is logged and
            // answered with "null" as its query.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            // Logged before answering, so failing requests are counted too.
            requests.add(path + "?" + query);
            byte[] body = answer(path, query).getBytes(StandardCharsets.UTF_8);
            // Even with 500 the same body is sent, with its exact length.
            exchange.sendResponseHeaders(failing ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "38642");
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static String answer(String path, String query) {
        // endsWith lets any provider prefix, such as /yr or /yahoo, get the same answer.
        if (path.endsWith("/weather")) {
            // The regex turns "lat=52.5200&lon=13.4000&units=metric" into "52.5200,13.4000"; a
            // query that does not match is used whole.
            return "{\"weather\":[{\"id\":800}],\"main\":{\"temp\":20.0,\"feels_like\":18.5},\"name\":\""
                    + query.replaceAll("lat=([^&]*)&lon=([^&]*).*", "$1,$2") + "\"}";
        } else if (path.endsWith("/forecast")) {
            return "{\"list\":[{\"dt\":0,\"main\":{\"temp\":21.0},\"weather\":[{\"id\":500}]},{\"dt\":10800,\"main\":{\"temp\":22.0},"
                    + "\"weather\":[{\"id\":800}]},{\"dt\":86400,\"main\":{\"temp\":23.0},\"weather\":[{\"id\":600}]}]}";
        } else if (path.equals("/places")) {
            StringBuilder places = new StringBuilder();
            for (String city : new String[]{"Berlin;52.52;13.405", "Bern;46.948;7.4474", "Paris;48.8566;2.3522"}) {
                String[] fields = city.split(";");
                // Drops the "query=" prefix and keeps cities whose name starts with the rest,
                // case-sensitively, so "query=Ber" keeps Berlin and Bern.
                if (fields[0].startsWith(query.substring("query=".length()))) {
                    // A comma is written only before the second and later entries.
                    places.append(places.length() == 0 ? "" : ",").append("{\"name\":\"").append(fields[0])
                            .append("\",\"lat\":").append(fields[1]).append(",\"lon\":").append(fields[2]).append("}");
                }
            }
            return "{\"place\":[" + places + "]}";
        }
        // Any other path gets this list of five names.
        return "[{\"name\":\"Rolling\"},{\"name\":\"Classic\"},{\"name\":\"Sport\"},{\"name\":\"Weather\"},{\"name\":\"Night\"}]";
    }
}
