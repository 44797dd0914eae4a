// Stand-in for the transit server the app calls at MyApplication.BASEURL
// (?dw=WZ&busyzm=..&buscxm=<command>&busparam=..); the real server can't be had here.
// JDK only, on 127.0.0.1. Every answer is computed from the request and the files in the data folder.
// Start: java stubs/transit-server/TransitServer.java [port, default 38800] [data folder, default stubs/transit-server/data]
// Besides the commands on "/" it serves the update package (/<apk>), the bus pictures (/p/<car>-<camera>.png)
// and, for tests, the feedback received so far (/feedback, one per line).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class TransitServer {

	static Path dir;
	static String base;
	static Map<String, String> versions = new HashMap<>();
	static Map<String, double[]> stations = new HashMap<>();	// id -> longitude, latitude
	static Map<String, String[]> lines = new HashMap<>();		// runline id -> station ids in order
	static List<String[]> buses = new ArrayList<>();			// car id, runline id, metres, speed, name
	static List<String[]> notices = new ArrayList<>();			// version, title, content; newest first
	static String noticeVersion = "0";
	static List<String> feedback = Collections.synchronizedList(new ArrayList<>());
	static Path feedbackFile = Path.of(System.getProperty("java.io.tmpdir"), "transit-server-feedback.txt");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 38800;
		dir = Path.of(args.length > 1 ? args[1] : "stubs/transit-server/data");
		base = "http://127.0.0.1:" + port;
		for (String[] r : rows("versions.txt", "=")) versions.put(r[0], r[1]);
		for (String[] r : rows("stations.txt", "\\|")) stations.put(r[0], new double[] { Double.parseDouble(r[2]), Double.parseDouble(r[3]) });
		for (String[] r : rows("lines.txt", "\\|")) lines.put(r[0], r[2].split(","));
		buses.addAll(rows("buses.txt", "\\|"));
		notices.addAll(rows("notices.txt", "\\|"));
		notices.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
		if (!notices.isEmpty()) noticeVersion = notices.get(0)[0];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TransitServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("transit server stand-in on " + base + "/ (data " + dir + ")");
	}

	/** The data file's lines, without blank lines and "#" comments, split at sep. */
	static List<String[]> rows(String name, String sep) throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) list.add(line.trim().split(sep, -1));
		}
		return list;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String type = "text/plain; charset=UTF-8";
		int code = 200;
		byte[] body;
		if (path.equals("/")) {
			String answer;
			try {
				answer = answer(params(ex.getRequestURI().getRawQuery()));
			} catch (RuntimeException e) {	// malformed parameters
				answer = "0";
			}
			System.out.println(ex.getRequestURI() + " -> " + answer);
			body = answer.getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/feedback")) {
			body = String.join("\n", feedback).getBytes(StandardCharsets.UTF_8);
		} else {
			Path file = servedFile(path);
			if (file == null) {
				code = 404;
				body = "0".getBytes(StandardCharsets.UTF_8);
			} else {
				type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
				body = Files.readAllBytes(file);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The update package, or the picture of a known bus: /p/<car>-<camera>.png. */
	static Path servedFile(String path) {
		if (path.equals("/" + versions.get("apk"))) return dir.resolve(versions.get("apk"));
		if (path.startsWith("/p/") && path.endsWith(".png") && path.lastIndexOf('-') > 3) {
			Path file = dir.resolve("bus-" + path.substring(3, path.lastIndexOf('-')) + ".png");
			if (bus(path.substring(3, path.lastIndexOf('-'))) != null && Files.exists(file)) return file;
		}
		return null;
	}

	/**
	 * Query parameters, decoded as UTF-8. The server reads the request line byte by byte into
	 * characters, so raw (unescaped) non-ASCII bytes arrive as characters 0x80..0xff: escape them back.
	 */
	static Map<String, String> params(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<>();
		if (rawQuery == null) return map;
		StringBuilder q = new StringBuilder();
		for (char c : rawQuery.toCharArray()) {
			if (c >= 0x80) q.append(String.format("%%%02X", c & 0xff));
			else q.append(c);
		}
		for (String pair : q.toString().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	static String answer(Map<String, String> p) throws IOException {
		String arg = p.getOrDefault("busparam", "");
		String[] a = arg.split(",", -1);
		switch (p.getOrDefault("buscxm", "")) {
		case "exevnrpt":	// installed version name -> "1" current, else "newVersion,apkUrl"
			if (arg.isEmpty()) return "0";
			return arg.equals(versions.get("app")) ? "1" : versions.get("app") + "," + base + "/" + versions.get("apk");
		case "dtvnrpt": {	// "dbVer,dataVer" -> "1", "2,db", "3,data" or "4,db,data"
			if (a.length != 2) return "0";
			String db = versions.get("db"), data = versions.get("data");
			boolean newDb = !a[0].equals(db), newData = !a[1].equals(data);
			if (newDb && newData) return "4," + db + "," + data;
			if (newDb) return "2," + db;
			if (newData) return "3," + data;
			return "1";
		}
		case "dtdbupd":
			return ops("dbupd", a);
		case "dtupdupd":
			return ops("dataupd", a);
		case "msgvnrpt": {	// notice version -> "1" current, else "n,newVersion"
			int v = Integer.parseInt(arg), n = 0;
			for (String[] notice : notices) if (Integer.parseInt(notice[0]) > v) n++;
			return n == 0 ? "1" : n + "," + noticeVersion;
		}
		case "msgvnupd": {	// n -> the n newest notices, "title@@content#" each, oldest first (the app stores them in turn)
			int n = Integer.parseInt(arg);
			if (n <= 0 || notices.isEmpty()) return "0";
			StringBuilder sb = new StringBuilder();
			for (int i = Math.min(n, notices.size()) - 1; i >= 0; i--) sb.append(notices.get(i)[1]).append("@@").append(notices.get(i)[2]).append('#');
			return sb.toString();
		}
		case "mindist":
			return mindist(a);
		case "spacecx":		// "car,camera" -> URL of that car's picture on this server
			if (a.length != 2 || servedFile("/p/" + a[0] + "-" + a[1] + ".png") == null) return "0";
			return base + "/p/" + a[0] + "-" + a[1] + ".png";
		case "advrpt":		// "content+contact" -> kept; "0" when the content is empty
			if (arg.lastIndexOf('+') == 0 || arg.isBlank()) return "0";
			feedback.add(arg);
			Files.writeString(feedbackFile, arg + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return "1";
		default:
			return "0";
		}
	}

	/** "old,new" -> "1" when equal, else the ops of the steps old+1..new joined in one JSON array; "0" when a step is missing. */
	static String ops(String prefix, String[] a) throws IOException {
		int from = Integer.parseInt(a[0]), to = Integer.parseInt(a[1]);
		if (from == to) return "1";
		if (from > to) return "0";
		StringBuilder sb = new StringBuilder();
		for (int v = from + 1; v <= to; v++) {
			Path step = dir.resolve(prefix + "-" + v + ".json");
			if (!Files.exists(step)) return "0";
			String s = Files.readString(step, StandardCharsets.UTF_8).trim().replaceAll("\\s*\n\\s*", "");
			s = s.substring(1, s.length() - 1);	// inside the step's [ ]
			if (!s.isEmpty()) sb.append(sb.length() > 0 ? "," : "").append(s);
		}
		return "[" + sb + "]";
	}

	/**
	 * "station,line,flag,count": the buses on the line before the station, nearest first, at most
	 * min(count, 2); each "carID,stationID,lon,lat,name,speed*100,nextStationID,distance,begindistance,
	 * stationX,stationY" with the next station ahead of the bus as stationID and nextStationID, ';'
	 * between buses. "1" none, "0" station not on the line.
	 */
	static String mindist(String[] a) {
		String[] route = lines.get(a[1]);
		if (route == null) return "0";
		int count = Math.min(a.length > 3 ? Integer.parseInt(a[3]) : 2, 2);
		double[] pos = new double[route.length];	// each station's distance along the route
		int k = -1;
		for (int i = 0; i < route.length; i++) {
			if (i > 0) pos[i] = pos[i - 1] + metres(stations.get(route[i - 1]), stations.get(route[i]));
			if (route[i].equals(a[0])) k = i;
		}
		if (k == -1) return "0";
		List<String[]> before = new ArrayList<>();
		for (String[] bus : buses) {
			if (bus[1].equals(a[1]) && Double.parseDouble(bus[2]) <= pos[k]) before.add(bus);
		}
		before.sort((x, y) -> Double.compare(Double.parseDouble(y[2]), Double.parseDouble(x[2])));
		if (before.isEmpty() || count < 1) return "1";
		double[] site = stations.get(a[0]);
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < count && n < before.size(); n++) {
			String[] bus = before.get(n);
			double m = Double.parseDouble(bus[2]);
			int j = 0;
			while (pos[j] < m) j++;		// next station ahead of the bus
			double[] at = stations.get(route[j]);
			double lon = at[0], lat = at[1];
			if (j > 0) {
				double[] from = stations.get(route[j - 1]);
				double t = (m - pos[j - 1]) / (pos[j] - pos[j - 1]);
				lon = from[0] + (at[0] - from[0]) * t;
				lat = from[1] + (at[1] - from[1]) * t;
			}
			if (n > 0) sb.append(';');
			sb.append(bus[0]).append(',').append(route[j]).append(',')
					.append(String.format(Locale.ROOT, "%.6f", lon).replace(".", "")).append(',')
					.append(String.format(Locale.ROOT, "%.6f", lat).replace(".", "")).append(',')
					.append(bus[4]).append(',').append(Integer.parseInt(bus[3]) * 100).append(',').append(route[j]).append(',')
					.append(Math.round(pos[k] - m)).append(',').append(Math.round(m)).append(',')
					.append(Math.round(site[0] * 1e6)).append(',').append(Math.round(site[1] * 1e6));
		}
		return sb.toString();
	}

	/** Great-circle distance in metres (haversine, earth radius 6371 km) between two longitude/latitude points. */
	static double metres(double[] p, double[] q) {
		double dLat = Math.toRadians(q[1] - p[1]), dLon = Math.toRadians(q[0] - p[0]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p[1])) * Math.cos(Math.toRadians(q[1])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String[] bus(String carID) {
		for (String[] bus : buses) if (bus[0].equals(carID)) return bus;
		return null;
	}
}
