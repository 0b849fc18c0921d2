/*
 * Each step clicks or types, waits through nextIntent for the activity the app asked to start,
 * builds that activity with Robolectric and renders its decor view to a numbered PNG. The login
 * controller is kept as a controller so its lifecycle can be driven again after registration.
 * Dialogs go through ok(), which saves the dialog and then answers it. The shots counter is shared
 * by all saves: it numbers the files, and its zero value tells the first save to clear older
 * images.
 */
package com.dorlatix.newAndroidzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorlatix.newAndroidzb.view.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The app's start, not a test: `mvn -B test -Dtest=AppStart` runs the app from its launcher against the
 * stand-in server, as a person would go (splash, guide, login, register, phone binding, each desktop tab),
 * and saves what each screen shows as target/screens/NN-name.png. It is left out of the plain test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Number of images saved so far; it gives each file its two-digit prefix.
	 */
	int shots;

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.shared();
		TestSupport.allowTabs();
		// Two phone contacts, so the contacts tab has rows to show.
		FakeContactsProvider contacts = FakeContactsProvider.install();
		contacts.add("张三", "13800138000");
		contacts.add("李四", "02112345678");

		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shot(splash, "splash");
		Activity guide = next("guide");
		((ViewPager) guide.findViewById(R.id.guide_list_id)).setCurrentItem(2);
		// shown() clicks the first visible view with the id, so the guide's button is taken from
		// its current page.
		shown(guide, R.id.guide_button_id).performClick();
		// Kept as a controller, not an activity, so pause().resume() can be called on it later.
		ActivityController<?> login = start(nextIntent("login"));
		shot(login.get(), "login");

		login.get().findViewById(R.id.login_btn_reg_id).performClick();
		Activity register = next("register");
		((EditText) register.findViewById(R.id.editzh)).setText("demo2026");
		((EditText) register.findViewById(R.id.editmm)).setText("demo1234");
		register.findViewById(R.id.reg_btn).performClick();
		// Registration is done only once StandInServer holds the account and the register screen
		// is finishing.
		TestSupport.waitFor("registered", () -> server.account("demo2026") != null && register.isFinishing());
		// Cycles the login screen through onPause and onResume, as coming back to it from the
		// finished register screen would; the next started activity is then the phone binding
		// screen.
		login.pause().resume();

		Activity attest = next("phone binding");
		((EditText) attest.findViewById(R.id.editText1)).setText("13912345678");
		attest.findViewById(R.id.button0).performClick();
		ok("code sent");
		((EditText) attest.findViewById(R.id.editText2)).setText(server.lastCode("demo2026"));
		ok("phone bound");

		Activity desktop = next("desktop");
		// Static views of the desktop's bottom bar; names[i] labels the image for tabs[i].
		View[] tabs = { DesktopUI.butoomBar.tvcontact, DesktopUI.butoomBar.tvsms, DesktopUI.butoomBar.tvcharge,
				DesktopUI.butoomBar.tvsetting, DesktopUI.butoomBar.tvdial };
		String[] names = { "contacts", "sms", "charge", "more", "dial" };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].performClick();
			TestSupport.waitFor("tab " + names[i], () -> true);
			shot(desktop, "tab-" + names[i]);
		}
	}

	/** Waits for the app's message dialog, saves it, and answers OK. */
	void ok(String what) throws Exception {
		// The dialog must be the latest, showing and hold a button_ok, so a dialog without that
		// button is never answered here.
		TestSupport.waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Spaces in the label become hyphens in the file name, e.g. "code sent" is saved as
		// "NN-code-sent.png".
		shot(d.getWindow().getDecorView(), what.replace(' ', '-'));
		d.findViewById(R.id.button_ok).performClick();
	}

	Intent nextIntent(String what) {
		Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so once found[0] is set the
		// condition short-circuits and does not take a second intent. The one-element array lets
		// the lambda store its result.
		TestSupport.waitFor(what + " started", () -> found[0] != null || (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	ActivityController<?> start(Intent intent) throws Exception {
		// The activity class comes from the intent's component name; setup() then creates, starts
		// and resumes it with that intent.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	Activity next(String what) throws Exception {
		Activity a = start(nextIntent(what)).get();
		shot(a, what.replace(' ', '-'));
		return a;
	}

	static View shown(Activity a, int id) {
		return find(a.getWindow().getDecorView(), id);
	}

	/**
	 * Depth-first search that returns the first visible view with the id. A match that is not
	 * visible is passed over, but its children are still searched; the result is null when nothing
	 * matches.
	 */
	static View find(View v, int id) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	void shot(Activity a, String name) throws Exception {
		shot(a.getWindow().getDecorView(), name);
	}

	void shot(View decor, String name) throws Exception {
		File dir = new File("target/screens");
		if (shots == 0 && dir.isDirectory())
			for (File old : dir.listFiles())
				old.delete();
		dir.mkdirs();
		// Width and height are at least 1, because createBitmap rejects zero sizes for views not
		// yet laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The counter is incremented before use, so the first image is "01-splash.png".
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screen " + name);
	}
}
