/*
 * Drives a ControlManager directly with NotingScreen screens, each built from an intent whose
 * "name" extra tags its entries. Every lifecycle or key callback that reaches a screen appends
 * "name event" to one shared list. The test then compares that list with the order it expects.
 */
package de.fentaro.smartwatch.control;

import android.content.Context;
import android.content.Intent;

import de.fentaro.smartwatch.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.WatchHost;

import static org.junit.Assert.assertEquals;

public class ControlManagerTest extends AppTest {

	/**
	 * Static so that every NotingScreen the manager builds from an intent writes to the same list.
	 * The test clears it before each phase.
	 */
	static final List<String> calls = new ArrayList<String>();

	/** A screen that notes what reaches it. */
	public static class NotingScreen extends ManagedControlExtension {
		private final String name;

		public NotingScreen(Context context, String hostAppPackageName, ControlManager controlManager, Intent intent) {
			super(context, hostAppPackageName, controlManager, intent);
			// The label comes from the intent, so "A" gives entries such as "A start".
			name = intent.getStringExtra("name");
		}

		@Override public void onStart() { calls.add(name + " start"); }
		@Override public void onResume() { calls.add(name + " resume"); }
		@Override public void onPause() { calls.add(name + " pause"); }
		@Override public void onStop() { calls.add(name + " stop"); }
		@Override public void onDestroy() { calls.add(name + " destroy"); }
		@Override public void onKey(int action, int keyCode, long timeStamp) { calls.add(name + " key"); }
	}

	private final Context context = RuntimeEnvironment.getApplication();

	private Intent screen(String name) {
		return new Intent(context, NotingScreen.class).putExtra("name", name);
	}

	@Test
	public void screensGoInLifecycleOrderAndBackThroughTheirHistory() {
		calls.clear();
		ControlManager manager = new ControlManager(context, WatchHost.HOST);
		manager.onResume();
		manager.startControl(screen("A"));
		manager.startControl(screen("B").putExtra("EXTENSION_NO_HISTORY", true));
		// A goes through pause, stop and destroy before B starts, so only one screen is live at a
		// time.
		assertEquals(Arrays.asList("A start", "A resume", "A pause", "A stop", "A destroy", "B start", "B resume"), calls);
		manager.startControl(screen("C"));
		manager.onPause();
		manager.onStop();
		manager.onStart();
		// The first seven entries plus B's three closing entries bring C's start to index 10.
		// Pausing and stopping the manager reaches C, and onStart starts C again without a resume.
		assertEquals(Arrays.asList("C start", "C resume", "C pause", "C stop", "C start"), calls.subList(10, 15));

		calls.clear();
		// a screen other than the three gets only the release of the back key, and goes back past B
		manager.onKey(0, 7, 0);
		manager.onKey(1, 8, 0);
		manager.onKey(1, 7, 0);
		// C ends and A starts again: the no-history flag on B keeps B out of the way back.
		assertEquals(Arrays.asList("C stop", "C destroy", "A start"), calls);
		host.settle();
		int mark = mark();
		manager.onBack();
		host.settle();
		// From here on the check reads the host's printed lines rather than the calls list.
		assertEquals(Arrays.asList("watch: layout mainscreen"), since(mark));
		manager.onBack();
		host.settle();
		// Index 1 is the line after the mainscreen layout printed by the first back.
		assertEquals("host: stop requested", since(mark).get(1));
	}
}
