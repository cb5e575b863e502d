/*
 * Stand-in for the groupware server's REST API, which cannot be had here: the calls that
 * RestServiceConnector makes, under its REST_SERVICE path, on a port of this machine. Users log in
 * with Basic auth; the data comes from a seed file (stubs/seed.json) whose times are relative to
 * the server's start, and deletions are kept while it runs. Each request is logged.
 */
package standin;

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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import de.fentaro.smartwatch.gWserver.RestServiceConnector;

public class RestServer {

	private final HttpServer server;
	private final Consumer<String> log;
	public final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> participantsByKey = new HashMap<String, JSONObject>();
	private final List<JSONObject> appointments = new ArrayList<JSONObject>();

	public RestServer(String seedFile, Consumer<String> log) throws Exception {
		this.log = log;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		DateTime now = DateTime.now();
		JSONArray seedUsers = seed.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject user = seedUsers.getJSONObject(i);
			users.add(user);
			participantsByKey.put(user.getString("login"), participant(user.getString("GGUID"),
					user.getString("DISPLAYNAME"), "user", ""));
		}
		JSONArray resources = seed.getJSONArray("resources");
		for (int i = 0; i < resources.length(); i++) {
			JSONObject r = resources.getJSONObject(i);
			participantsByKey.put(r.getString("GGUID"), participant(r.getString("GGUID"),
					r.getString("DISPLAYNAME"), "resource", r.getString("DESCRIPTION")));
		}
		JSONArray seedAppointments = seed.getJSONArray("appointments");
		for (int i = 0; i < seedAppointments.length(); i++) {
			JSONObject a = seedAppointments.getJSONObject(i);
			JSONObject fields = new JSONObject();
			for (String key : new String[] { "GGUID", "KEYWORD", "GISDESCRIPTION", "NOTES2", "INSERTUSER", "OWNERNAME" }) {
				fields.put(key, a.getString(key));
			}
			DateTime start, end;
			if (a.has("wholeDay")) {
				start = now.withTimeAtStartOfDay().plusDays(a.getInt("wholeDay"));
				end = start.plusDays(1);
			} else {
				start = now.plusMinutes(a.getInt("start")).withSecondOfMinute(0).withMillisOfSecond(0);
				end = start.plusMinutes(a.getInt("minutes"));
			}
			fields.put("WHOLEDAY", String.valueOf(a.has("wholeDay")));
			fields.put("START_DT", start.toString());
			fields.put("END_DT", end.toString());
			JSONArray parts = new JSONArray();
			JSONArray keys = a.getJSONArray("participants");
			for (int p = 0; p < keys.length(); p++) {
				parts.put(participantsByKey.get(keys.getString(p)));
			}
			appointments.add(new JSONObject().put("id", a.getString("GGUID")).put("objectType", "APPOINTMENT")
					.put("fields", fields).put("participants", parts));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(RestServiceConnector.REST_SERVICE, this::handle);
		server.start();
	}

	private static JSONObject participant(String gguid, String name, String type, String description) throws Exception {
		return new JSONObject().put("id", gguid).put("fields", new JSONObject().put("PARTICIPANTGGUID", gguid)
				.put("DISPLAYNAME", name).put("TYPE", type).put("DESCRIPTION", description));
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring(RestServiceConnector.REST_SERVICE.length());
		int status = 200;
		String body = "";
		String count = "";
		try {
			JSONObject user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
			String[] parts = path.split("/");
			if (user == null) {
				status = 401;
			} else if ("GET".equals(method) && path.equals("user/self")) {
				JSONObject fields = new JSONObject();
				for (String key : new String[] { "OID", "GGUID", "EMAILADDRESS", "DISPLAYNAME" }) {
					fields.put(key, user.getString(key));
				}
				body = new JSONObject().put("id", user.getString("OID")).put("fields", fields).toString();
			} else if ("GET".equals(method) && path.equals("type/appointment/full")) {
				body = appointmentsOf(query(exchange)).toString();
			} else if ("GET".equals(method) && parts.length == 5 && path.endsWith("/participant/full")) {
				JSONObject appointment = appointment(parts[2]);
				status = appointment == null ? 404 : 200;
				body = appointment == null ? "" : appointment.getJSONArray("participants").toString();
			} else if ("DELETE".equals(method) && parts.length == 3 && path.startsWith("type/appointment/")) {
				status = appointments.remove(appointment(parts[2])) ? 200 : 404;
			} else if ("DELETE".equals(method) && parts.length == 5 && parts[3].equals("participant")) {
				status = removeParticipant(appointment(parts[2]), parts[4]) ? 200 : 404;
			} else {
				status = 404;
			}
			if (body.startsWith("[")) {
				count = " (" + new JSONArray(body).length() + ")";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		log.accept("server: " + method + " " + path + " " + status + count);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	private JSONObject authenticate(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		for (JSONObject user : users) {
			if (colon > 0 && user.optString("login").equals(credentials.substring(0, colon))
					&& user.optString("password").equals(credentials.substring(colon + 1))) {
				return user;
			}
		}
		return null;
	}

	private static Map<String, String> query(HttpExchange exchange) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	/** The appointments of the team-filter's user that overlap the interval, by start. */
	private JSONArray appointmentsOf(Map<String, String> query) throws Exception {
		String gguid = null;
		for (JSONObject user : users) {
			if (user.getString("OID").equals(query.get("team-filter"))) {
				gguid = user.getString("GGUID");
			}
		}
		DateTime from = LocalDateTime.parse(query.get("interval-start")).toDateTime();
		DateTime to = LocalDateTime.parse(query.get("interval-end")).toDateTime();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : appointments) {
			JSONObject fields = a.getJSONObject("fields");
			if (indexOfParticipant(a, gguid) >= 0 && DateTime.parse(fields.getString("START_DT")).isBefore(to)
					&& DateTime.parse(fields.getString("END_DT")).isAfter(from)) {
				found.add(a);
			}
		}
		found.sort((x, y) -> DateTime.parse(x.optJSONObject("fields").optString("START_DT"))
				.compareTo(DateTime.parse(y.optJSONObject("fields").optString("START_DT"))));
		JSONArray result = new JSONArray();
		for (JSONObject a : found) {
			result.put(new JSONObject().put("id", a.get("id")).put("objectType", a.get("objectType"))
					.put("fields", a.get("fields")));
		}
		return result;
	}

	private JSONObject appointment(String gguid) throws Exception {
		for (JSONObject a : appointments) {
			if (a.getString("id").equalsIgnoreCase(gguid)) {
				return a;
			}
		}
		return null;
	}

	private static int indexOfParticipant(JSONObject appointment, String gguid) throws Exception {
		JSONArray parts = appointment.getJSONArray("participants");
		for (int i = 0; i < parts.length(); i++) {
			if (parts.getJSONObject(i).getJSONObject("fields").getString("PARTICIPANTGGUID").equalsIgnoreCase(gguid)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean removeParticipant(JSONObject appointment, String gguid) throws Exception {
		int index = appointment == null ? -1 : indexOfParticipant(appointment, gguid);
		if (index >= 0) {
			appointment.getJSONArray("participants").remove(index);
		}
		return index >= 0;
	}
}
