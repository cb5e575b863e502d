/*
 * The start command's session player (stubs/run), not part of the test suite: under Robolectric,
 * it starts the host, server and mail stand-ins and plays session scripts, one command a line,
 * as the watch's user and the phone's user would.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** Each script runs on a freshly started phone, server and mail server. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SessionPlayer {

	@Parameters(name = "{0}")
	public static List<Object[]> scripts() {
		List<Object[]> scripts = new ArrayList<Object[]>();
		for (String script : System.getenv("SESSION_SCRIPTS").trim().split("\\s+")) {
			scripts.add(new Object[] { script });
		}
		return scripts;
	}

	private final String script;

	public SessionPlayer(String script) {
		this.script = script;
	}

	@Test
	public void play() throws Exception {
		try (WatchHost host = new WatchHost("stubs/seed.json")) {
			host.say("==== " + script);
			for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
				line = line.trim().replace("$SERVER", host.server.url());
				if (!line.isEmpty()) {
					host.say("> " + line);
					if (!line.startsWith("#")) {
						play(host, line.split("\\s+"));
					}
				}
			}
		}
	}

	private static void play(WatchHost host, String[] w) throws Exception {
		switch (w[0]) {
		case "settings": host.settings(); break;
		case "pref": host.pref(w[1]); break;
		case "set": host.set(w[1], w[2]); break;
		case "login": host.login(field(w[1]), field(w[2]), field(w[3])); break;
		case "register": host.register(); break;
		case "start": host.control(com.sonyericsson.extras.liveware.extension.util.ExtensionService.CONTROL_START); break;
		case "resume": host.control(com.sonyericsson.extras.liveware.extension.util.ExtensionService.CONTROL_RESUME); break;
		case "pause": host.control(com.sonyericsson.extras.liveware.extension.util.ExtensionService.CONTROL_PAUSE); break;
		case "stop": host.control(com.sonyericsson.extras.liveware.extension.util.ExtensionService.CONTROL_STOP); break;
		case "key": host.key(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "touch": host.touch(Integer.parseInt(w[1])); break;
		case "swipe": host.swipe(Integer.parseInt(w[1])); break;
		case "click": host.click(w[1]); break;
		case "listclick": host.listClick(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3])); break;
		case "listselect": host.listSelect(w[1], Integer.parseInt(w[2])); break;
		case "menu": host.menu(Integer.parseInt(w[1])); break;
		case "lowpower": host.lowPower("on".equals(w[1])); break;
		case "notify": host.notify(w[1], String.join(" ", Arrays.copyOfRange(w, 2, w.length))); break;
		case "action1": host.action1(Integer.parseInt(w[1])); break;
		case "update": host.update(); break;
		case "wait": host.waitSeconds(Long.parseLong(w[1])); break;
		default: host.say("unknown command: " + w[0]);
		}
	}

	/** "-" stands for an empty field. */
	private static String field(String word) {
		return "-".equals(word) ? "" : word;
	}
}
