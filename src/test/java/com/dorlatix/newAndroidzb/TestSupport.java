package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: waits for the app's background requests, running the main looper meanwhile. */
public class TestSupport {
	public static void waitFor(String what, BooleanSupplier done) {
		// counted in real sleeps: the sandbox's clock is the app's fake one
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue(what, done.getAsBoolean());
	}

	/**
	 * LocalActivityManager (DesktopUI's tabs) checks for SDK-sandbox activities through the system
	 * context, which a device has and Robolectric leaves null: that check is turned off here.
	 */
	public static void allowTabs() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}
}
