package com.jallarex.wanzhongbus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.thread.CheckVersionThread;

import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Drives the app under Robolectric as a user does: the device, the transit stand-in, screens, dialogs. */
public class AppDriver {

	/** How many of the shown dialogs startUp has taken. */
	private static int dialogsSeen;
	/** What the app asked other apps to do (the package installer), taken off the started activities. */
	public static final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * This holds the controller of every activity built through start, in the order started.
	 * closeAll destroys them newest first.
	 */
	private static final List<ActivityController<? extends Activity>> built = new ArrayList<ActivityController<? extends Activity>>();
	/** What the app's threads threw and did not catch: on a phone, each ends the app. */
	private static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

	/** Starts the transit stand-in once per JVM and points the app at it; grants what a phone grants. */
	public static void prepareDevice() throws Exception {
		// App statics outlive a test: each test is a new process of the app.
		DataBase.isLoad = false;
		// All of these are reset before any screen starts, so no state carries over from an
		// earlier test.
		CheckVersionThread.Thread_Is_Sleep = true;
		dialogsSeen = 0;
		outside.clear();
		built.clear();
		crashes.clear();
		// Uncaught exceptions from any thread are only collected here. closeAll fails with the
		// first one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		MyApplication.BASEURL = "http://127.0.0.1:" + transitPort()
				+ "/?dw=WZ&busyzm=<busyzm>&buscxm=<buscxm>&busparam=<busparam>";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		// Every media source reports a 300 ms duration and no preparation delay, so a ring plays
		// without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** The port of the stand-in, started on first use and kept for the whole JVM (a system property). */
	public static synchronized String transitPort() throws Exception {
		String port = System.getProperty("transit.port");
		if (port != null) return port;
		// Binding port 0 picks a free port. It is released before the server process binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		File log = new File("target/transit-server.log");
		// This runs the server as a single source file, so "java" must be on PATH. Its output goes
		// to the log.
		final Process p = new ProcessBuilder("java", "stubs/transit-server/TransitServer.java", port)
				.redirectErrorStream(true).redirectOutput(log).start();
		// The shutdown hook ends the server process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// This polls up to 300 × 100 ms, about 30 s, until a connection is accepted.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
				// The property is set only once the server answers, so a failed start is retried
				// on the next call.
				System.setProperty("transit.port", port);
				return port;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("transit stand-in did not start, see " + log);
	}

	/** The transit stand-in's address on a path it does not serve: every answer is 404. */
	public static String wrongPath() {
		// Every "/?" is replaced: "…:P/?dw=WZ…" becomes "…:P/none?dw=WZ…".
		return MyApplication.BASEURL.replace("/?", "/none?");
	}

	/** An address on a loopback port nothing listens on: every request fails to connect. */
	public static String nobodyThere() throws Exception {
		// The port is free again once this returns, so nothing listens there. Every occurrence of
		// the server's port in the URL is replaced.
		try (ServerSocket s = new ServerSocket(0)) {
			return MyApplication.BASEURL.replace(transitPort(), String.valueOf(s.getLocalPort()));
		}
	}

	/** The activity the manifest names as launcher, started as the launcher starts it. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// This takes the first match. It throws IndexOutOfBoundsException when the manifest names
		// no launcher.
		main.setClassName(app, found.get(0).activityInfo.name);
		return start(main);
	}

	/**
	 * The intent must name a component. setup() takes the activity through create, start and
	 * resume.
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		built.add(controller);
		return controller.get();
	}

	/** Leaves every screen built so far (newest first), as the user leaving them: their threads end. Fails if the app crashed. */
	public static void closeAll() {
		for (int i = built.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = built.get(i);
			// Screens already destroyed are skipped, so closeAll can run after the app finished
			// some of them.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		built.clear();
		// The crash check comes after the destroys, so threads that die while screens close count
		// too.
		if (!crashes.isEmpty()) throw new AssertionError("a thread of the app crashed", crashes.get(0));
	}

	/** The user leaves {@code activity} for a moment and comes back to it. */
	public static void leaveAndReturn(Activity activity) {
		// The activity is paused and resumed without being stopped.
		for (ActivityController<? extends Activity> c : built) if (c.get() == activity) c.pause().resume();
	}

	/** Builds the activity that {@code from} asked to start, or null when it asked none. */
	public static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call returns the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Taps the tab screen's button {@code index} (radio group rg_main_btns) and builds the tab's activity. */
	public static Activity openTab(Activity tabScreen, int index) throws Exception {
		RadioGroup buttons = (RadioGroup) tabScreen.findViewById(R.id.rg_main_btns);
		buttons.getChildAt(index).performClick();
		TabHost tabHost = ((TabActivity) tabScreen).getTabHost();
		// Each tab's content is an intent. It is built like any other started activity.
		return start(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Moves intents for other apps to {@link #outside}; returns the next activity of the app's own asked, or null. */
	public static Intent takeOutsideIntents(Activity from) {
		Intent started;
		// Peek does not consume, so the app's own next intent stays queued for next(). Only
		// intents without a component are moved.
		while ((started = shadowOf(from).peekNextStartedActivity()) != null && started.getComponent() == null) {
			outside.add(shadowOf(from).getNextStartedActivity());
		}
		return started;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads work, idling the main looper, until {@code done} holds (at most 30 s). */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// The deadline is wall-clock time: 30 s however slowly the looper runs.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			if (done.call()) return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the app's clock goes on with ours
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits for a shown alert dialog whose message or title contains {@code text}. */
	public static AlertDialog waitForDialog(final String text) throws Exception {
		// A one-element array lets the lambda hand back the dialog.
		final AlertDialog[] found = new AlertDialog[1];
		waitFor("dialog " + text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the latest dialog is checked. A matching dialog under a newer one is never
			// found.
			if (d instanceof AlertDialog && d.isShowing() && dialogText(d).contains(text)) found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	public static String dialogText(Dialog d) {
		StringBuilder sb = new StringBuilder();
		if (d instanceof AlertDialog) {
			CharSequence title = shadowOf((AlertDialog) d).getTitle();
			CharSequence message = shadowOf((AlertDialog) d).getMessage();
			if (title != null) sb.append(title).append(' ');
			if (message != null) sb.append(message).append(' ');
		}
		// The decor view's texts are added too, so dialogs with a custom view, such as a list, are
		// searched.
		View content = d.getWindow().getDecorView();
		sb.append(screenText(content));
		return sb.toString();
	}

	/**
	 * Follows the start-up from the welcome screen: each dialog that shows is printed (when {@code out}
	 * is given) and answered by the first of {@code answers} (pairs: text in the dialog, button label)
	 * whose text it holds ("back": the back key); ends with the activity the welcome screen starts, built, or with null at
	 * the first dialog none of them answers (left showing).
	 */
	public static Activity startUp(Activity welcome, PrintStream out, String... answers) throws Exception {
		// Counting from the current total means only toasts shown during this start-up are
		// printed.
		final int[] toasts = { ShadowToast.shownToastCount() };
		while (true) {
			waitFor("the start-up to go on", () -> {
				if (out != null && ShadowToast.shownToastCount() > toasts[0]) {
					toasts[0] = ShadowToast.shownToastCount();
					out.println("  toast: " + ShadowToast.getTextOfLatestToast());
				}
				// takeOutsideIntents also moves intents for other apps to outside while waiting.
				return ShadowDialog.getShownDialogs().size() > dialogsSeen || takeOutsideIntents(welcome) != null;
			});
			// No new dialog means the welcome screen started an activity of the app, which is
			// built here.
			if (ShadowDialog.getShownDialogs().size() == dialogsSeen) return next(welcome);
			// dialogs are taken in the order they showed, even one that has closed by itself since
			Dialog shown = ShadowDialog.getShownDialogs().get(dialogsSeen++);
			// dialogsSeen was already advanced, so the same dialog is never answered twice.
			String text = dialogText(shown);
			if (out != null) out.println("  dialog: " + text.replace('\n', ' '));
			String answer = null;
			// The pairs are tried in order and the first text found wins. An odd last element is
			// ignored.
			for (int i = 0; i + 1 < answers.length && answer == null; i += 2) {
				if (text.contains(answers[i])) answer = answers[i + 1];
			}
			if (answer == null) return null;
			if (out != null) out.println("  tap: " + answer);
			// "back" is reserved: it cannot name a button labelled "back".
			if (answer.equals("back")) shown.onBackPressed();
			else tapButton((AlertDialog) shown, answer);
		}
	}

	/** Taps the dialog button whose label is {@code label}. */
	public static void tapButton(AlertDialog d, String label) {
		// Buttons are tried as positive, negative, neutral. The first exact label match is
		// clicked.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			if (d.getButton(which) != null && label.contentEquals(d.getButton(which).getText())) {
				d.getButton(which).performClick();
				// Idling runs the work the click posted before the caller looks.
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + dialogText(d));
	}

	/**
	 * Taps what shows {@code text} on the screen: a button or other clickable view, or a list row
	 * (rendered through its adapter) holding that text. Fails when nothing shows it.
	 */
	public static void tap(Activity activity, String text) {
		if (!tap(activity.getWindow().getDecorView(), text)) throw new AssertionError("nothing shows " + text);
		idle();
	}

	private static boolean tap(View view, String text) {
		// An invisible view hides its whole subtree from both tapping and reading.
		if (view.getVisibility() != View.VISIBLE) return false;
		// performClick returns false when no listener ran, so the search goes on past a clickable
		// text with no listener.
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Rows are rendered fresh with no convertView, so they count whether or not the
				// list has laid them out.
				View row = list.getAdapter().getView(i, null, list);
				if (tap(row, text)) return true;
				// A row that only contains the text, rather than matching it exactly, gets an item
				// click with the adapter's id.
				if (screenText(row).contains(text)) return list.performItemClick(row, i, list.getAdapter().getItemId(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** What a screen shows: the texts of its visible views in order; list rows rendered through their adapter. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		// The last text's " | " loses its space: one text "A" reads "A |".
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty and null texts add nothing.
			if (text != null && text.length() > 0) sb.append(text).append(" | ");
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Each row starts "\n  [i] " and the list ends with a newline, e.g. "\n  [0] 1路 |
				// \n".
				sb.append("\n  [").append(i).append("] ");
				collect(adapter.getView(i, null, (ViewGroup) view), sb);
			}
			sb.append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	public static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}
}
