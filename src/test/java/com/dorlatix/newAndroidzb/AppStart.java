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

import standin.StandInServer;

/**
 * The app's start, not a test: `mvn -B test -Dtest=AppStart` runs the app from its launcher against the
 * stand-in server, as a person would go (splash, guide, login, register, phone binding, each desktop tab),
 * and saves what each screen shows as target/screens/NN-name.png. It is left out of the plain test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	int shots;

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.shared();
		TestSupport.allowTabs();
		FakeContactsProvider contacts = FakeContactsProvider.install();
		contacts.add("张三", "13800138000");
		contacts.add("李四", "02112345678");

		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shot(splash, "splash");
		Activity guide = next("guide");
		((ViewPager) guide.findViewById(R.id.guide_list_id)).setCurrentItem(2);
		shown(guide, R.id.guide_button_id).performClick();
		ActivityController<?> login = start(nextIntent("login"));
		shot(login.get(), "login");

		login.get().findViewById(R.id.login_btn_reg_id).performClick();
		Activity register = next("register");
		((EditText) register.findViewById(R.id.editzh)).setText("demo2026");
		((EditText) register.findViewById(R.id.editmm)).setText("demo1234");
		shot(register, "register");
		register.findViewById(R.id.reg_btn).performClick();
		TestSupport.waitFor("registered", () -> server.account("demo2026") != null && register.isFinishing());
		login.pause().resume();

		Activity attest = next("phone binding");
		((EditText) attest.findViewById(R.id.editText1)).setText("13912345678");
		attest.findViewById(R.id.button0).performClick();
		TestSupport.waitFor("code sent", () -> server.lastCode("demo2026") != null);
		shot(attest, "phone-binding");
		((EditText) attest.findViewById(R.id.editText2)).setText(server.lastCode("demo2026"));
		attest.findViewById(R.id.button1).performClick();

		Activity desktop = next("desktop");
		int[] tabs = { R.id.layout_call, R.id.layout_contact, R.id.layout_sms, R.id.layout_charge, R.id.layout_more };
		String[] names = { "dial", "contacts", "sms", "charge", "more" };
		for (int i = 0; i < tabs.length; i++) {
			desktop.findViewById(tabs[i]).performClick();
			TestSupport.waitFor("tab " + names[i], () -> true);
			shot(desktop, "tab-" + names[i]);
		}
	}

	Intent nextIntent(String what) {
		Intent[] found = new Intent[1];
		TestSupport.waitFor(what + " started", () -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	ActivityController<?> start(Intent intent) throws Exception {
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
		View decor = a.getWindow().getDecorView();
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screen " + name + ": " + a.getClass().getSimpleName());
	}
}
