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

import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Drives the app under Robolectric as a user does: the device, the transit stand-in, screens, dialogs. */
public class AppDriver {

	/** Starts the transit stand-in once per JVM and points the app at it; grants what a phone grants. */
	public static void prepareDevice() throws Exception {
		MyApplication.BASEURL = "http://127.0.0.1:" + transitPort()
				+ "/?dw=WZ&busyzm=<busyzm>&buscxm=<buscxm>&busparam=<busparam>";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** The port of the stand-in, started on first use and kept for the whole JVM (a system property). */
	public static synchronized String transitPort() throws Exception {
		String port = System.getProperty("transit.port");
		if (port != null) return port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		File log = new File("target/transit-server.log");
		final Process p = new ProcessBuilder("java", "stubs/transit-server/TransitServer.java", port)
				.redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
				System.setProperty("transit.port", port);
				return port;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("transit stand-in did not start, see " + log);
	}

	/** The activity the manifest names as launcher, started as the launcher starts it. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		return start(main);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity that {@code from} asked to start, or null when it asked none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Taps the tab screen's button {@code index} (radio group rg_main_btns) and builds the tab's activity. */
	public static Activity openTab(Activity tabScreen, int index) throws Exception {
		RadioGroup buttons = (RadioGroup) tabScreen.findViewById(R.id.rg_main_btns);
		buttons.getChildAt(index).performClick();
		TabHost tabHost = ((TabActivity) tabScreen).getTabHost();
		return start(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads work, idling the main looper, until {@code done} holds (at most 30 s). */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits for a shown alert dialog whose message or title contains {@code text}. */
	public static AlertDialog waitForDialog(final String text) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor("dialog " + text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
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
		View content = d.getWindow().getDecorView();
		sb.append(screenText(content));
		return sb.toString();
	}

	/**
	 * Follows the start-up from the welcome screen: each dialog that shows is printed (when {@code out}
	 * is given) and answered by the first of {@code answers} (pairs: text in the dialog, button label)
	 * whose text it holds; ends with the activity the welcome screen starts, built.
	 */
	public static Activity startUp(Activity welcome, PrintStream out, String... answers) throws Exception {
		final Dialog[] seen = new Dialog[1];
		final int[] toasts = { ShadowToast.shownToastCount() };
		while (true) {
			final Dialog[] shown = new Dialog[1];
			waitFor("the start-up to go on", () -> {
				if (out != null && ShadowToast.shownToastCount() > toasts[0]) {
					toasts[0] = ShadowToast.shownToastCount();
					out.println("  toast: " + ShadowToast.getTextOfLatestToast());
				}
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != null && d != seen[0] && d.isShowing()) shown[0] = d;
				return shown[0] != null || shadowOf(welcome).peekNextStartedActivity() != null;
			});
			if (shown[0] == null) return next(welcome);
			seen[0] = shown[0];
			String text = dialogText(shown[0]);
			if (out != null) out.println("  dialog: " + text.replace('\n', ' '));
			String answer = null;
			for (int i = 0; i + 1 < answers.length && answer == null; i += 2) {
				if (text.contains(answers[i])) answer = answers[i + 1];
			}
			if (answer == null) throw new AssertionError("no answer for dialog: " + text);
			if (out != null) out.println("  tap: " + answer);
			tapButton((AlertDialog) shown[0], answer);
		}
	}

	/** Taps the dialog button whose label is {@code label}. */
	public static void tapButton(AlertDialog d, String label) {
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			if (d.getButton(which) != null && label.contentEquals(d.getButton(which).getText())) {
				d.getButton(which).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + dialogText(d));
	}

	/** What a screen shows: the texts of its visible views in order; list rows rendered through their adapter. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) sb.append(text).append(" | ");
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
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
