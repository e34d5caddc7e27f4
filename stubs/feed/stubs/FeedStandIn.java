/*
 * Stand-in for the transit XML feed, which can't be reached here. A small HTTP server on
 * loopback that answers the feed commands the app sends (routeList, routeConfig with optional
 * terse, schedule, messages, vehicleLocations, predictions), each answer computed from the
 * routes in feed-data.xml beside this file.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

public class FeedStandIn {

	private final HttpServer server;
	private final List<Element> routes;

	/** Starts the server on a free loopback port, serving the routes of the given data file. */
	public FeedStandIn(String datafile) throws Exception {
		routes = Children(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(datafile))
				.getDocumentElement(), "route");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<body>" + Answer(query) + "</body>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The feed address for the app's setting thundertransit.feed. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/service/publicXMLFeed?a=thunderbay";
	}

	public void stop() {
		server.stop(0);
	}

	private String Answer(Map<String, String> query) {
		String command = query.getOrDefault("command", "");
		StringBuilder out = new StringBuilder();
		if (command.equals("routeList")) {
			for (Element route : routes) {
				out.append("<route").append(Attrs(route, "tag", "title")).append("/>");
			}
			return out.toString();
		}
		Element route = null;
		for (Element r : routes) {
			route = r.getAttribute("tag").equals(query.get("r")) ? r : route;
		}
		if (route == null) {
			return "<Error shouldRetry=\"false\">Invalid route tag</Error>";
		}
		String tag = Attr("tag", route.getAttribute("tag"));
		Map<String, Element> stops = new HashMap<>();
		for (Element stop : Children(route, "stop")) {
			stops.put(stop.getAttribute("tag"), stop);
		}
		if (command.equals("routeConfig")) {
			out.append("<route").append(Attrs(route, "tag", "title")).append(">");
			for (Element stop : Children(route, "stop")) {
				out.append("<stop").append(Attrs(stop, "tag", "title", "lat", "lon")).append("/>");
			}
			StringBuilder paths = new StringBuilder();
			for (Element direction : Children(route, "direction")) {
				out.append("<direction").append(Attrs(direction, "tag", "title")).append(" useForUI=\"true\">");
				paths.append("<path>");
				for (String stoptag : Words(direction.getTextContent())) {
					out.append("<stop").append(Attr("tag", stoptag)).append("/>");
					paths.append("<point").append(Attrs(stops.get(stoptag), "lat", "lon")).append("/>");
				}
				out.append("</direction>");
				paths.append("</path>");
			}
			return out.append(query.containsKey("terse") ? "" : paths).append("</route>").toString();
		}
		if (command.equals("schedule")) {
			for (Element schedule : Children(route, "schedule")) {
				String[] stoptags = Words(schedule.getAttribute("stops"));
				out.append("<route").append(tag).append(Attrs(route, "title"))
						.append(Attrs(schedule, "direction", "serviceClass", "scheduleClass")).append("><header>");
				for (String stoptag : stoptags) {
					out.append("<stop").append(Attr("tag", stoptag)).append(">")
							.append(Escape(stops.get(stoptag).getAttribute("title"))).append("</stop>");
				}
				out.append("</header>");
				for (Element tr : Children(schedule, "tr")) {
					out.append("<tr").append(Attr("blockID", tr.getAttribute("block"))).append(">");
					String[] times = Words(tr.getTextContent());
					for (int i = 0; i < times.length; i++) {
						out.append("<stop").append(Attr("tag", stoptags[i]))
								.append(Attr("epochTime", "" + LocalTime.parse(times[i]).toSecondOfDay() * 1000L))
								.append(">").append(times[i]).append(":00</stop>");
					}
					out.append("</tr>");
				}
				out.append("</route>");
			}
			return out.toString();
		}
		if (command.equals("messages")) {
			out.append("<route").append(tag).append(">");
			List<Element> messages = Children(route, "message");
			for (int m = 0; m < messages.size(); m++) {
				out.append("<message").append(Attr("id", route.getAttribute("tag") + "_" + m)).append(">");
				out.append("<routeConfiguredForMessage").append(tag).append(">");
				for (String stoptag : Words(messages.get(m).getAttribute("stops"))) {
					out.append("<stop").append(Attrs(stops.get(stoptag), "tag", "title")).append("/>");
				}
				out.append("</routeConfiguredForMessage><text>").append(Escape(messages.get(m).getAttribute("text")))
						.append("</text></message>");
			}
			return out.append("</route>").toString();
		}
		if (command.equals("vehicleLocations")) {
			for (Element vehicle : Children(route, "vehicle")) {
				// secsSinceReport is always 0 here, while the real feed reports how long ago each
				// vehicle sent its position. Every vehicle of the route is also sent whatever t
				// parameter comes with the request, whereas the real feed returns only vehicles
				// reported since that time.
				out.append("<vehicle").append(Attrs(vehicle, "id")).append(Attr("routeTag", route.getAttribute("tag")))
						.append(Attrs(vehicle, "dirTag", "lat", "lon")).append(" secsSinceReport=\"0\"/>");
			}
			return out.append("<lastTime").append(Attr("time", "" + System.currentTimeMillis())).append("/>").toString();
		}
		if (command.equals("predictions")) {
			// The next three scheduled times at the stop in each direction, counted from now and
			// wrapping past midnight.
			Element stop = stops.get(query.get("s"));
			if (stop == null) {
				return "<Error shouldRetry=\"false\">Invalid stop tag</Error>";
			}
			out.append("<predictions").append(Attr("routeTag", route.getAttribute("tag")))
					.append(Attr("routeTitle", route.getAttribute("title"))).append(Attr("stopTag", query.get("s")))
					.append(Attr("stopTitle", stop.getAttribute("title"))).append(">");
			Map<String, TreeSet<Integer>> waits = new HashMap<>();
			// These predictions come from the timetable and the local clock, not from vehicle
			// positions as in the real feed. Each prediction carries only seconds, minutes and
			// epochTime, with no vehicle or block attributes.
			int now = LocalTime.now().toSecondOfDay();
			for (Element schedule : Children(route, "schedule")) {
				int column = List.of(Words(schedule.getAttribute("stops"))).indexOf(query.get("s"));
				for (Element tr : Children(schedule, "tr")) {
					if (column >= 0) {
						int time = LocalTime.parse(Words(tr.getTextContent())[column]).toSecondOfDay();
						waits.computeIfAbsent(schedule.getAttribute("direction"), d -> new TreeSet<>())
								.add(Math.floorMod(time - now, 86400));
					}
				}
			}
			for (Map.Entry<String, TreeSet<Integer>> direction : waits.entrySet()) {
				out.append("<direction").append(Attr("title", direction.getKey())).append(">");
				int count = 0;
				for (int wait : direction.getValue()) {
					if (count++ < 3) {
						out.append("<prediction").append(Attr("seconds", "" + wait)).append(Attr("minutes", "" + wait / 60))
								.append(Attr("epochTime", "" + (System.currentTimeMillis() + wait * 1000L))).append("/>");
					}
				}
				out.append("</direction>");
			}
			return out.append("</predictions>").toString();
		}
		return "<Error shouldRetry=\"false\">Unknown command</Error>";
	}

	private static List<Element> Children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				children.add((Element) n);
			}
		}
		return children;
	}

	private static String[] Words(String text) {
		return text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
	}

	private static String Escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String Attr(String name, String value) {
		return " " + name + "=\"" + Escape(value) + "\"";
	}

	private static String Attrs(Element element, String... names) {
		StringBuilder out = new StringBuilder();
		for (String name : names) {
			out.append(Attr(name, element.getAttribute(name)));
		}
		return out.toString();
	}
}
