/*
 * Runs the server selection that GetServerIp performs and checks what it leaves in shared statics:
 * the listed-server count in MyContentHandler, the chosen address and port in CallManager, ping
 * times in GetServerIp.pingInfo and the reserve address in Constant. One test stops the
 * StandInServer to see the fallback address kept. Another sets the server's update flag and
 * follows the upgrade prompt to the downloaded file.
 */
package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.view.LoginActivity;
import com.valnerio.tcp.CallManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Choosing the VoIP server from the stand-in's list, and the update check. */
@RunWith(AppTestRunner.class)
public class ServerSelectionTest {
	/**
	 * Resets the selection statics and runs one GetServerIp selection to its end; the first wait
	 * stops a run left over from another test from overwriting the reset values.
	 */
	static void choose() throws Exception {
		TestSupport.waitFor("earlier selection finished", () -> !GetServerIp.isPinging);
		MyContentHandler.imserverCount = 0;
		CallManager.SERVERIP = "";
		CallManager.SERVERPORT = 1; // only the parsed list sets it back to 8800
		new GetServerIp();
		TestSupport.waitFor("server selection finished", () -> !GetServerIp.isPinging);
	}

	@Test
	public void choosesServerFromListByPing() throws Exception {
		StandInServer server = StandInServer.shared();
		choose();
		assertEquals(2, MyContentHandler.imserverCount);
		assertEquals(server.host(), CallManager.SERVERIP);
		assertEquals(StandInServer.SIGNAL_PORT, CallManager.SERVERPORT);
		assertTrue("ping answered", GetServerIp.pingInfo[0].difftime < 5000);
		assertNotNull(Constant.reserveIpInfo);
		assertEquals(server.host(), Constant.reserveIpInfo.getIp());
	}

	@Test
	public void keepsFallbackAddressWhenServerIsDown() throws Exception {
		StandInServer.shared().stop();
		try {
			choose();
			assertEquals(2, MyContentHandler.imserverCount);
			assertEquals(com.valnerio.tcp.ServerAddressProvider.getAddress(2), CallManager.SERVERIP);
			assertTrue("no ping answered", GetServerIp.pingInfo[0].difftime >= 5000);
		} finally {
			// Puts back the port the other tests expect, which choose() set to 1, and calls
			// shared() again after the stop.
			CallManager.SERVERPORT = StandInServer.SIGNAL_PORT;
			StandInServer.shared();
		}
	}

	@Test
	public void offersUpdateAndDownloadsIt() throws Exception {
		StandInServer server = StandInServer.shared();
		server.update = "1";
		// The "||" in this description is shown as a line break in the prompt, as the check below
		// expects.
		server.updateDesc = "新版本2.4||修复通话问题";
		try {
			NewDial.isShowedUpdate = false;
			Robolectric.buildActivity(LoginActivity.class).setup();
			choose();
			// Runs the queued main-thread work before the latest dialog is looked up.
			ShadowLooper.idleMainLooper();
			android.app.Dialog prompt = ShadowDialog.getLatestDialog();
			assertNotNull("upgrade prompt", prompt);
			assertEquals("新版本2.4\n修复通话问题", ((TextView) prompt.findViewById(R.id.center_text)).getText().toString());
			((Button) prompt.findViewById(R.id.ok_bt)).performClick();
			File apk = new File(FileDownloader.FILE_PATH + "Alicall.apk");
			// The download ends off the test thread, so the file counts as done only when its
			// length matches the server's bytes; it is deleted afterwards so a later run starts
			// without it.
			TestSupport.waitFor("downloaded", () -> apk.exists() && apk.length() == server.updateApk.length);
			assertArrayEquals(server.updateApk, Files.readAllBytes(apk.toPath()));
			apk.delete();
		} finally {
			server.update = "0";
			server.updateDesc = "当前已是最新版本";
		}
	}
}
