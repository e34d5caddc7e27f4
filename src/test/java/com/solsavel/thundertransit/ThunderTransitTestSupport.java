/*
 * Base class for the app's Robolectric tests. Before each test it starts a loopback feed server
 * and points the app at it through a system property. Tests then move through screens with static
 * helpers that open activities from intents and record their controllers in one shared list. Next
 * polls the main looper until the app starts another activity, then opens that one, so a test
 * follows the app's own navigation; Back and FromMenu build on it. After each test every recorded
 * controller is torn down and the feed stopped, leaving the list empty for the next test.
 */
package com.solsavel.thundertransit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import stubs.FeedStandIn;

/** Runs the feed stand-in for each test and moves between screens as the app starts them. */
public class ThunderTransitTestSupport {

	protected FeedStandIn feed;
	/**
	 * Static so the static helpers can record into it. It holds every screen opened since the last
	 * stopAll; Destroy removes a screen so stopAll does not tear it down a second time.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startFeed() throws Exception {
		feed = new FeedStandIn("stubs/feed/feed-data.xml");
		// Set before any screen is opened. The server takes a free port for each test, so the
		// address changes from test to test.
		System.setProperty("thundertransit.feed", feed.url());
	}

	/** Stops every screen a test opened (the main screen's bulletin thread ends then), and the feed. */
	@After
	public void stopAll() {
		for (ActivityController<?> controller : opened) {
			// Follows the order in which the system ends a visible activity: pause, then stop,
			// then destroy.
			controller.pause().stop().destroy();
		}
		opened.clear();
		feed.stop();
	}

	/** Runs the UI thread's work until condition holds; background tasks go on meanwhile. */
	public static void WaitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds, which is about 1500 rounds of 20 ms. The sleep lets
		// background threads advance between rounds. The condition is tested only after an idle,
		// so a condition that already holds still costs one idle.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Clicks a dialog's button and runs what the click posts. */
	public static void Press(android.app.AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and shows the activity that the manifest gives the intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T Open(Intent intent) throws Exception {
		// If the manifest has no activity for the intent, resolveActivity gives null and this line
		// throws a NullPointerException.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(name), intent);
		opened.add(controller);
		// setup drives the activity through create, start, postCreate, resume and visible before
		// it is returned.
		return controller.setup().get();
	}

	/** The controller that drives a screen the test opened, to move it through its lifecycle. */
	public static ActivityController<?> ControllerOf(Activity screen) {
		for (ActivityController<?> controller : opened) {
			if (controller.get() == screen) {
				return controller;
			}
		}
		// A screen that was not opened through Open, or was already destroyed, gives null, and
		// Destroy then fails on it.
		return null;
	}

	/** Leaves a screen for good, as the system ends it: paused, stopped and destroyed. */
	public static void Destroy(Activity screen) {
		ActivityController<?> controller = ControllerOf(screen);
		// Removed first, so the teardown in stopAll cannot reach this controller again.
		opened.remove(controller);
		controller.pause().stop().destroy();
	}

	/** Waits for the next screen that the app starts, and opens it. */
	public static <T extends Activity> T Next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so the lambda stores
		// it in the one-slot array for Open.
		WaitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Open(next[0]);
	}

	/** Presses Back on a screen and opens the screen that it starts. */
	public static <T extends Activity> T Back(Activity from) throws Exception {
		// Only the key-down event is sent. The screen must start its next activity from onKeyDown
		// for Next to find it.
		from.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return Next(from);
	}

	/** Starts the app as its launcher icon does. */
	public static Activity StartMain() throws Exception {
		return Open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.solsavel.thundertransit"));
	}

	/** Starts the app, opens the menu with the action-bar icon, taps an entry and opens its screen. */
	public static <T extends Activity> T FromMenu(int entry) throws Exception {
		Activity main = StartMain();
		// Robolectric passes a menu item with id 0 to the activity's menu handler. The entry's
		// view is then awaited because the menu's views may appear only after the looper runs.
		shadowOf(main).clickMenuItem(0);
		WaitFor(() -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
		return Next(main);
	}

	/** The view that a screen shows as its whole content, such as a map or a web view. */
	@SuppressWarnings("unchecked")
	public static <V extends View> V ContentOf(Activity screen) {
		// android.R.id.content is the frame that setContentView fills, so its first child is the
		// screen's own root view.
		return (V) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Row i of a list screen. */
	public static View Row(Activity list, int i) {
		return ((ViewGroup) list.findViewById(R.id.realtimeroutedettablelayout)).getChildAt(i);
	}

	/** The text of every text view under view, a line each. */
	public static String Texts(View view) {
		if (view instanceof ViewGroup) {
			String texts = "";
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += Texts(((ViewGroup) view).getChildAt(i));
			}
			return texts;
		}
		// Any TextView subclass, such as a Button, also counts. Texts come out in depth-first
		// child order, each followed by a newline.
		return view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
	}
}
