/*
 * Stand-in for the web servers the app uses that cannot be had here: the three weather providers
 * (OpenWeatherMap, YR and Yahoo, each answering in the OpenWeatherMap JSON shape on its own path),
 * the place search, and the vendor's site (the watch catalogue json.php and pushbanner.php). It is
 * not part of the app's build. Every answer is computed from the request and the data file:
 *
 *   java stubs/server/WebServices.java PORT DATAFILE
 *
 *   /{openweathermap,yr,yahoo}/weather?lat=..&lon=..&units=metric|imperial   the nearest city's weather
 *   /{openweathermap,yr,yahoo}/forecast?lat=..&lon=..&units=..                its forecast, a day an entry
 *   /places?query=..       the cities whose names start with the query
 *   /json.php              the watch catalogue
 *   /pushbanner.php        the banner page
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebServices {
    /**
     * Each row is a data file line split on ';'; for a city, [1] is the name, [2] latitude, [3]
     * longitude, [4] temperature °C, [5] feels-like °C, [6] condition id and [7] the forecast as
     * comma-separated "temp/id" entries.
     */
    private static final List<String[]> CITIES = new ArrayList<>();
    /**
     * Watch rows carry [1] the name and [2] the description.
     */
    private static final List<String[]> WATCHES = new ArrayList<>();
    /**
     * Served as is when the data file has no banner line; each banner line replaces it, so the
     * last one wins.
     */
    private static String banner = "<html><body></body></html>";

    public static void main(String[] args) throws IOException {
        // Exits with status 2 before anything is read when the port or the data file is missing.
        if (args.length != 2) {
            System.err.println("usage: java WebServices.java PORT DATAFILE");
            System.exit(2);
        }
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            // The limit -1 keeps trailing empty fields, so "banner;" gives an empty banner instead
            // of an out-of-range index; lines of any other kind, blank ones included, are skipped.
            String[] fields = line.split(";", -1);
            if (fields[0].equals("city")) {
                CITIES.add(fields);
            } else if (fields[0].equals("watch")) {
                WATCHES.add(fields);
            } else if (fields[0].equals("banner")) {
                banner = fields[1];
            }
        }
        // Backlog 0 lets the system choose; with no executor set, the server runs handlers on its
        // own single thread one at a time, so the lists loaded above are only read from there.
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", WebServices::handle);
        server.start();
        System.out.println("WebServices on port " + args[0] + ": " + CITIES.size() + " cities, " + WATCHES.size() + " watches");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The raw query is split before decoding, so an encoded '&' or '=' inside a value stays
        // part of that value.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.matches("/(openweathermap|yr|yahoo)/(weather|forecast)")) {
                // A missing lat or lon makes parseDouble fail with a runtime exception, which the
                // catch below turns into a 400.
                String[] city = nearestCity(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
                // Without units the temperatures come back in kelvin, as temperature() gives for
                // any value other than metric or imperial.
                String units = query.getOrDefault("units", "standard");
                reply(exchange, 200, "application/json", path.endsWith("weather") ? weather(city, units) : forecast(city, units));
            } else if (path.equals("/places")) {
                reply(exchange, 200, "application/json", places(query.getOrDefault("query", "")));
            } else if (path.equals("/json.php")) {
                reply(exchange, 200, "application/json", watches());
            } else if (path.equals("/pushbanner.php")) {
                reply(exchange, 200, "text/html", banner);
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", "bad request: " + e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                // Limit 2 keeps any further '=' inside the value; a key without '=' maps to an
                // empty string, and a repeated key keeps its last value.
                String[] keyValue = pair.split("=", 2);
                query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The city with the shortest great-circle distance to the coordinates. */
    private static String[] nearestCity(double lat, double lon) {
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Compares the haversine term a instead of the full distance: the distance 2R·asin(√a)
        // rises with a, so both pick the same city; the strict < keeps the earlier row on a tie.
        for (String[] city : CITIES) {
            double dLat = Math.toRadians(Double.parseDouble(city[2]) - lat);
            double dLon = Math.toRadians(Double.parseDouble(city[3]) - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(Double.parseDouble(city[2]))) * Math.pow(Math.sin(dLon / 2), 2);
            if (a < nearestDistance) {
                nearestDistance = a;
                nearest = city;
            }
        }
        // Reached only when no city row was loaded; the IllegalStateException ends as a 400 reply.
        if (nearest == null) {
            throw new IllegalStateException("no cities in the data file");
        }
        return nearest;
    }

    /** A temperature in °C in the asked units: metric °C, imperial °F, else kelvin. */
    private static String temperature(String celsius, String units) {
        double value = Double.parseDouble(celsius);
        if (units.equals("imperial")) {
            // For example 20 °C gives 20·9/5+32 = 68.00 imperial, 20.00 metric and 293.15 for any
            // other units.
            value = value * 9 / 5 + 32;
        } else if (!units.equals("metric")) {
            value = value + 273.15;
        }
        // Locale.US keeps a decimal point whatever the default locale is, so the number stays
        // valid JSON.
        return String.format(Locale.US, "%.2f", value);
    }

    private static String coord(String[] city) {
        return "{\"lat\":" + city[2] + ",\"lon\":" + city[3] + "}";
    }

    private static String weather(String[] city, String units) {
        // The observation time dt is the current time in seconds, not a value from the data file.
        return "{\"coord\":" + coord(city) + ",\"weather\":[{\"id\":" + city[6] + "}],\"main\":{\"temp\":" + temperature(city[4], units)
                + ",\"feels_like\":" + temperature(city[5], units) + "},\"dt\":" + System.currentTimeMillis() / 1000
                + ",\"name\":\"" + city[1] + "\"}";
    }

    private static String forecast(String[] city, String units) {
        StringBuilder list = new StringBuilder();
        // Each entry is stamped one day after the previous one, the first a day after now;
        // "18/800,15/500" gives two entries at now+86400 and now+172800.
        long day = System.currentTimeMillis() / 1000;
        for (String entry : city[7].split(",")) {
            String[] tempAndCondition = entry.split("/");
            day += 24 * 60 * 60;
            list.append(list.length() == 0 ? "" : ",").append("{\"dt\":").append(day).append(",\"main\":{\"temp\":")
                    .append(temperature(tempAndCondition[0], units)).append("},\"weather\":[{\"id\":").append(tempAndCondition[1]).append("}]}");
        }
        return "{\"list\":[" + list + "],\"city\":{\"name\":\"" + city[1] + "\",\"coord\":" + coord(city) + "}}";
    }

    private static String places(String prefix) {
        StringBuilder places = new StringBuilder();
        for (String[] city : CITIES) {
            // Matches the start of the name case-insensitively; an empty query matches nothing and
            // gives {"place":[]}.
            if (!prefix.isEmpty() && city[1].toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT))) {
                places.append(places.length() == 0 ? "" : ",").append("{\"name\":\"").append(city[1]).append("\",\"lat\":")
                        .append(city[2]).append(",\"lon\":").append(city[3]).append("}");
            }
        }
        return "{\"place\":[" + places + "]}";
    }

    private static String watches() {
        StringBuilder watches = new StringBuilder();
        for (String[] watch : WATCHES) {
            watches.append(watches.length() == 0 ? "" : ",").append("{\"name\":\"").append(watch[1])
                    .append("\",\"description\":\"").append(watch[2]).append("\"}");
        }
        // With no watch rows the catalogue is the empty array [].
        return "[" + watches + "]";
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        // The length comes from the encoded bytes, not the character count; for an empty body
        // HttpExchange takes 0 to mean chunked encoding rather than no body.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
