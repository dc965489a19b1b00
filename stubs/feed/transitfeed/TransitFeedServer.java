/*
 * Stand-in for the public XML transit feed (publicXMLFeed) that the app's xml handlers read; the
 * real feed is not reachable here. A small working HTTP server on loopback that answers the
 * commands agencyList, routeList, routeConfig, predictions and vehicleLocations from the data file
 * stubs/transit-data.xml and the clock: buses leave each direction's first stop every headway
 * minutes and run its stops minutesPerStop apart, so arrivals and positions are computed, never
 * stored. It also answers the absolute-form request line a proxy receives, so the app reaches it
 * unchanged through the JVM settings http.proxyHost and http.proxyPort.
 */
package transitfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

public class TransitFeedServer {
    /** Arrivals listed per direction at a stop. */
    static final int PREDICTIONS_PER_DIRECTION = 3;
    /** Buses report their position every this many seconds. */
    static final int REPORT_SECONDS = 15;

    private final Element data;
    private final LongSupplier clock;
    private HttpServer server;

    public TransitFeedServer(File dataFile, LongSupplier clock) throws Exception {
        this.data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile)
                .getDocumentElement();
        this.clock = clock;
    }

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/publicXMLFeed", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * An unknown command, agency or route gets an empty body here, where the public feed answers
     * with an Error element.
     */
    String answer(Map<String, String> params) {
        StringBuilder xml = new StringBuilder();
        String command = String.valueOf(params.get("command"));
        Element agency = child(data, "agency", params.get("a"));
        Element route = agency == null ? null : child(agency, "route", params.get("r"));
        if (command.equals("agencyList")) {
            for (Element a : children(data, "agency")) {
                xml.append(tag("agency", "tag", a.getAttribute("tag"), "title", a.getAttribute("title"),
                        "regionTitle", a.getAttribute("regionTitle"))).append("/>");
            }
        } else if (command.equals("routeList") && agency != null) {
            for (Element r : children(agency, "route")) {
                xml.append(tag("route", "tag", r.getAttribute("tag"), "title", r.getAttribute("title"))).append("/>");
            }
        } else if (command.equals("routeConfig") && route != null) {
            routeConfig(xml, agency, route);
        } else if (command.equals("predictions") && agency != null) {
            List<Element> routes = params.containsKey("r") ? (route == null ? List.of() : List.of(route))
                    : children(agency, "route");
            for (Element r : routes) {
                predictions(xml, agency, r, params.get("stopId"));
            }
        } else if (command.equals("vehicleLocations") && route != null) {
            vehicles(xml, agency, route);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>"
                + xml + "</body>\n";
    }

    private void routeConfig(StringBuilder xml, Element agency, Element route) {
        // The route element has only tag and title, and no path elements follow, while the public
        // feed also gives the route's colours, bounds and path points.
        xml.append(tag("route", "tag", route.getAttribute("tag"), "title", route.getAttribute("title"))).append(">");
        Map<String, Element> stops = new LinkedHashMap<>();
        for (Element direction : children(route, "direction")) {
            for (Element stop : stops(agency, direction)) {
                stops.put(stop.getAttribute("tag"), stop);
            }
        }
        for (Element stop : stops.values()) {
            xml.append(tag("stop", "tag", stop.getAttribute("tag"), "title", stop.getAttribute("title"),
                    "lat", stop.getAttribute("lat"), "lon", stop.getAttribute("lon"),
                    "stopId", stop.getAttribute("tag"))).append("/>");
        }
        for (Element direction : children(route, "direction")) {
            xml.append(tag("direction", "name", direction.getAttribute("name"),
                    "title", direction.getAttribute("title"), "useForUI", "true")).append(">");
            for (Element stop : stops(agency, direction)) {
                xml.append(tag("stop", "tag", stop.getAttribute("tag"))).append("/>");
            }
            xml.append("</direction>");
        }
        xml.append("</route>");
    }

    /** One predictions block per direction of the route that stops at stopId; nothing if none does. */
    private void predictions(StringBuilder xml, Element agency, Element route, String stopId) {
        long now = clock.getAsLong();
        List<Element> directions = children(route, "direction");
        for (int d = 0; d < directions.size(); d++) {
            List<Element> stops = stops(agency, directions.get(d));
            int index = indexOf(stops, stopId);
            if (index < 0) {
                continue;
            }
            xml.append(tag("predictions", "routeTag", route.getAttribute("tag"), "routeTitle", route.getAttribute("title"),
                    "stopTitle", stops.get(index).getAttribute("title"), "stopTag", stopId)).append(">");
            long headway = minutes(route, "headway");
            // A route with no headway gets a predictions element with nothing in it. The public
            // feed instead sets a dirTitleBecauseNoPredictions attribute when a route that serves
            // the stop has no predictions.
            if (headway > 0) {
                xml.append(tag("direction", "title", directions.get(d).getAttribute("title"))).append(">");
                long offset = index * minutes(route, "minutesPerStop");
                // The first bus k whose arrival k * headway + offset is not yet past.
                long k = Math.floorDiv(now - offset - 1, headway) + 1;
                for (int i = 0; i < PREDICTIONS_PER_DIRECTION; i++, k++) {
                    long arrival = k * headway + offset;
                    long seconds = (arrival - now) / 1000;
                    xml.append(tag("prediction", "epochTime", String.valueOf(arrival), "seconds", String.valueOf(seconds),
                            "minutes", String.valueOf(seconds / 60), "isDeparture", String.valueOf(index == 0),
                            "vehicle", vehicleId(route, d, k, stops.size()))).append("/>");
                }
                xml.append("</direction>");
            }
            xml.append("</predictions>");
        }
    }

    /**
     * The buses on their way, where they were at their last report, and in each direction the next
     * bus waiting at the first stop, which is not predictable yet.
     */
    private void vehicles(StringBuilder xml, Element agency, Element route) {
        // The t parameter is ignored, so every vehicle is returned on each request, and no
        // lastTime element follows, unlike the public feed.
        long headway = minutes(route, "headway");
        if (headway <= 0) {
            return;
        }
        long perStop = minutes(route, "minutesPerStop");
        long now = clock.getAsLong();
        long reported = Math.floorDiv(now, REPORT_SECONDS * 1000L) * REPORT_SECONDS * 1000L;
        List<Element> directions = children(route, "direction");
        for (int d = 0; d < directions.size(); d++) {
            List<Element> stops = stops(agency, directions.get(d));
            long trip = (stops.size() - 1) * perStop;
            long last = Math.floorDiv(reported, headway);
            for (long k = Math.floorDiv(reported - trip, headway); k <= last + 1; k++) {
                long elapsed = reported - k * headway;
                if (elapsed >= trip) {
                    continue;
                }
                boolean waiting = k > last;
                int segment = waiting ? 0 : (int) (elapsed / perStop);
                double part = waiting ? 0 : (elapsed - segment * perStop) / (double) perStop;
                double[] from = latLon(stops.get(segment));
                double[] to = latLon(stops.get(segment + 1));
                xml.append(tag("vehicle", "id", vehicleId(route, d, k, stops.size()),
                        "routeTag", route.getAttribute("tag"), "dirTag", directions.get(d).getAttribute("name"),
                        "lat", String.valueOf(from[0] + (to[0] - from[0]) * part),
                        "lon", String.valueOf(from[1] + (to[1] - from[1]) * part),
                        "secsSinceReport", String.valueOf((now - reported) / 1000),
                        "predictable", String.valueOf(!waiting), "heading", String.valueOf(bearing(from, to)),
                        "speedKmHr", String.valueOf(waiting ? 0 : Math.round(distanceKm(from, to) * 60 / (perStop / 60000.0))))).append("/>");
            }
        }
    }

    /** Vehicle numbers go round a fleet just large enough to run the direction at its headway. */
    private String vehicleId(Element route, int direction, long k, int stopCount) {
        long fleet = (stopCount - 1) * minutes(route, "minutesPerStop") / minutes(route, "headway") + 2;
        int routeNumber = children((Element) route.getParentNode(), "route").indexOf(route) + 1;
        return String.valueOf(routeNumber * 1000 + direction * 100 + Math.floorMod(k, fleet));
    }

    /** Degrees clockwise from north, 0 to 359. */
    static int bearing(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]);
        double dLon = Math.toRadians(to[1] - from[1]);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360) % 360;
    }

    static double distanceKm(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLon = Math.toRadians(to[1] - from[1]) * Math.cos(Math.toRadians((from[0] + to[0]) / 2));
        return 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    private static double[] latLon(Element stop) {
        return new double[] {Double.parseDouble(stop.getAttribute("lat")), Double.parseDouble(stop.getAttribute("lon"))};
    }

    /** A route's attribute in minutes, as milliseconds. */
    private static long minutes(Element route, String name) {
        return Long.parseLong(route.getAttribute(name)) * 60000;
    }

    private static List<Element> stops(Element agency, Element direction) {
        List<Element> stops = new ArrayList<>();
        for (String stopTag : direction.getAttribute("stops").trim().split("\\s+")) {
            stops.add(child(agency, "stop", stopTag));
        }
        return stops;
    }

    private static int indexOf(List<Element> stops, String stopTag) {
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).getAttribute("tag").equals(stopTag)) {
                return i;
            }
        }
        return -1;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Element child(Element parent, String name, String tag) {
        for (Element element : children(parent, name)) {
            if (element.getAttribute("tag").equals(tag)) {
                return element;
            }
        }
        return null;
    }

    private static String tag(String name, String... attributes) {
        StringBuilder xml = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            xml.append(' ').append(attributes[i]).append("=\"").append(attributes[i + 1].replace("&", "&amp;")
                    .replace("<", "&lt;").replace("\"", "&quot;")).append('"');
        }
        return xml.toString();
    }
}
