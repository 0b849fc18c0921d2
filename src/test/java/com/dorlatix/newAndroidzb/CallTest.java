/*
 * Each test opens CallingNewUI for a number and records every text of its call_state view through
 * a TextWatcher. It then checks StandInServer's call records, the frames written to AudioTrack and
 * the intents the screen starts. The AudioRecord shadow feeds a fixed 320-byte pattern, and
 * heard() reports whether that pattern came back to the player. setUp and tearDown reset the
 * static CallManager, Data and Constant fields, because every call goes through them and they
 * outlive each test.
 */
package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.model.Ping;
import com.valnerio.tcp.CallManager;
import com.valnerio.tcp.RtpCallApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Direct VoIP calls through CallingNewUI against the stand-in's signalling and RTP echo. */
@RunWith(AppTestRunner.class)
public class CallTest {
	static final String USER = "calltest", PASS = "123456";
	/**
	 * Filled in setUp with (i * 7 + 3), giving 3, 10, 17 and so on, so a zeroed silence frame can
	 * never equal it.
	 */
	final byte[] voice = new byte[320];
	final List<byte[]> played = new ArrayList<>();
	final List<String> states = new ArrayList<>();
	/**
	 * Called for every AudioTrack write on the player's thread. VoicePlayer writes the same pcm
	 * array each round, so each frame is cloned before it is stored.
	 */
	final ShadowAudioTrack.OnAudioDataWrittenListener player = (t, data, f) -> {
		synchronized (played) {
			played.add(data.clone());
		}
	};
	StandInServer server;
	CallingNewUI ui;
	/**
	 * Holds Constant.reserveIpInfo so tearDown can restore it after the unreachable-server test
	 * replaces it.
	 */
	Ping reserve;

	@Before
	public void setUp() {
		server = StandInServer.shared();
		// The server is shared, so the account is registered only once. Its balance is reset to 0,
		// and each test that needs a connected call sets it to 10.
		if (server.account(USER) == null)
			server.register(USER, PASS);
		server.account(USER).balance = 0;
		Data.username = USER;
		Data.password = PASS;
		// the server chosen as GetServerIp does: the stand-in's host, signalling port 8800
		CallManager.SERVERIP = CallManager.GETSERVERIP = server.host();
		CallManager.SERVERPORT = StandInServer.SIGNAL_PORT;
		CallManager.callState = CallManager.CALLSTATE_IDLE;
		CallManager.ipSelectID = CallManager.errorNums = 0;
		CallManager.microphoneMute = CallManager.SpeakerOn = false;
		ApplicationBase.isNoCharge = false;
		reserve = Constant.reserveIpInfo;
		CallingNewUI.backIndex = 0;
		for (int i = 0; i < voice.length; i++)
			voice[i] = (byte) (i * 7 + 3);
		// Ignores blocking and always fills len bytes. The pattern restarts at offset 0 on every
		// read, so any 320-byte read returns exactly voice.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				for (int i = 0; i < len; i++)
					b[off + i] = voice[i % voice.length];
				return len;
			}
		});
		ShadowAudioTrack.addAudioDataListener(player);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(player);
		RtpCallApi.StopCall();
		// leave no call behind for the next test class
		CallManager.callState = CallManager.CALLSTATE_IDLE;
		CallManager.microphoneMute = CallManager.SpeakerOn = false;
		CallManager.errorNums = 0;
		Constant.reserveIpInfo = reserve;
	}

	CallingNewUI call(String number) {
		CallingNewUI.showNum = number;
		CallingNewUI.showName = "";
		ActivityController<CallingNewUI> c = Robolectric.buildActivity(CallingNewUI.class).create();
		ui = c.get();
		TextView state = ui.findViewById(R.id.call_state);
		// Added after create() but before start()/resume(), so the states shown while the call is
		// set up are recorded too.
		state.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) {
				states.add(s.toString());
			}
		});
		c.start().postCreate(null).resume().visible(); // the signalling replies wait for the looper
		return ui;
	}

	String state() {
		return ((TextView) ui.findViewById(R.id.call_state)).getText().toString();
	}

	StandInServer.Call lastCall() {
		List<StandInServer.Call> c = server.calls();
		// Null when the server has seen no call yet.
		return c.isEmpty() ? null : c.get(c.size() - 1);
	}

	int frames() {
		synchronized (played) {
			return played.size();
		}
	}

	boolean heard(byte[] frame) {
		synchronized (played) {
			for (byte[] p : played)
				if (Arrays.equals(p, frame))
					return true;
			return false;
		}
	}

	void connect() {
		server.account(USER).balance = 10;
		call("13800000000");
		// The timer must match hh:mm:ss and be past 00:00:01, e.g. "00:00:02", so the call has
		// been talking for at least two seconds.
		TestSupport.waitFor("call timer runs", () -> state().matches("\\d\\d:\\d\\d:\\d\\d") && !state().matches("00:00:0[01]"));
	}

	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (1,1), for buttons that react to touch events rather
		// than clicks.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	Intent nextStarted() {
		// Removes and returns the oldest intent CallingNewUI started, or null.
		return Shadows.shadowOf(ui).getNextStartedActivity();
	}

	@Test
	public void callConnectsCarriesVoiceAndHangsUp() {
		connect();
		// The ringing text and the first timer tick must both have appeared in the call_state
		// text.
		assertTrue(states.toString(), states.containsAll(List.of("正在响铃...", "00:00:01")));
		StandInServer.Call c = lastCall();
		assertEquals(USER, c.user);
		// The number reaches the server with the prefix this assertion shows.
		assertEquals("008613800000000", c.number);
		assertEquals("established", c.result);
		// the microphone's frames went out as RTP, came back from the echo and reached the player
		TestSupport.waitFor("echoed voice played", () -> heard(voice));

		ui.findViewById(R.id.callover).performClick();
		assertEquals("通话即将结束...", state());
		TestSupport.waitFor("Hungup reached the server", () -> "hungup".equals(c.result) && c.end != 0);
		TestSupport.waitFor("call screen closed", ui::isFinishing);
		Intent back = nextStarted();
		assertEquals(DesktopUI.class.getName(), back.getComponent().getClassName());
		// requestCode 0 is what hanging up sends back to DesktopUI; the top-up path in
		// noBalanceIsRefusedAndOffersTopUp sends 3.
		assertEquals(0, back.getIntExtra(DesktopUI.requestCode, -1));
		assertFalse(RtpCallApi.CheckPhoneIsCalling());
	}

	@Test
	public void hangUpAsTheCallConnects() throws InterruptedException {
		server.account(USER).balance = 10;
		call("13800000000");
		// the answer reaches the app while the screen has not yet shown it; the user hangs up then
		for (int i = 0; i < 500 && CallManager.callState != CallManager.CALLSTATE_TALKING; i++)
			Thread.sleep(20);
		// The loop polls at most 500 times 20 ms, 10 s in all, for callState to become talking;
		// the click below then lands in that state.
		assertEquals(CallManager.CALLSTATE_TALKING, CallManager.callState);
		ui.findViewById(R.id.callover).performClick();
		StandInServer.Call c = lastCall();
		TestSupport.waitFor("call screen closed", ui::isFinishing);
		TestSupport.waitFor("call ended at the server", () -> c.end != 0);
	}

	@Test
	public void noBalanceIsRefusedAndOffersTopUp() {
		call("13800000000");
		// A balance of 0 from setUp makes the server refuse the call.
		TestSupport.waitFor("refused", () -> state().startsWith("呼叫拒绝:"));
		assertTrue(state(), state().contains("余额不足"));
		assertEquals("refused", lastCall().result);
		TestSupport.waitFor("top-up offered", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		((Button) d.findViewById(R.id.ok_bt)).performClick();
		Intent topUp = nextStarted();
		assertEquals(DesktopUI.class.getName(), topUp.getComponent().getClassName());
		assertEquals(3, topUp.getIntExtra(DesktopUI.requestCode, -1));
	}

	@Test
	public void dtmfKeysAreSentDuringCall() {
		connect();
		// The keypad opens on touch, not click.
		touch(ui.findViewById(R.id.bottom_bohaopan));
		ui.findViewById(R.id.layout_1).performClick();
		ui.findViewById(R.id.layout_xing).performClick();
		ui.findViewById(R.id.layout_jing).performClick();
		StandInServer.Call c = lastCall();
		// The keys arrive at the server in the order pressed.
		TestSupport.waitFor("DTMF at the server", () -> "1*#".equals(c.dtmf.toString()));
		assertTrue(((TextView) ui.findViewById(R.id.call_name)).getText().toString().endsWith("1*#"));
	}

	@Test
	public void muteSilencesMicrophoneAndSpeakerSwitches() throws Exception {
		connect();
		TestSupport.waitFor("voice heard", () -> heard(voice));
		Button mute = ui.findViewById(R.id.bottom_jingyin);
		touch(mute);
		assertTrue(CallManager.microphoneMute);
		assertEquals(R.drawable.t_c_3s, Shadows.shadowOf(mute.getBackground()).getCreatedFromResId());
		int muted = frames();
		// Frames already in the jitter buffer still carry voice after muting. Waiting for 100 more
		// frames, 2 s at 20 ms, drains them before the list is cleared and checked.
		TestSupport.waitFor("jitter buffer played out", () -> frames() >= muted + 100); // more than its 30 frames
		synchronized (played) {
			played.clear();
		}
		TestSupport.waitFor("frames still played while muted", () -> frames() >= 25);
		assertFalse("muted voice still sent", heard(voice));
		touch(mute);
		assertFalse(CallManager.microphoneMute);
		TestSupport.waitFor("voice back after unmute", () -> heard(voice));

		Button speaker = ui.findViewById(R.id.bottom_mianti);
		touch(speaker);
		assertTrue(CallManager.SpeakerOn);
		assertEquals(R.drawable.t_c_4s, Shadows.shadowOf(speaker.getBackground()).getCreatedFromResId());
		touch(speaker);
		assertFalse(CallManager.SpeakerOn);
	}

	@Test
	public void unreachableServerSwitchesToNextThenGivesUp() {
		// Cleared so that GetServerIp runs its selection again.
		MyContentHandler.imserverCount = 0;
		new GetServerIp();
		TestSupport.waitFor("server selection", () -> !GetServerIp.isPinging);
		String host = server.host();
		// the two chosen servers, with nothing listening on their ports
		GetServerIp.pingInfo[0].serverPort = 1;
		GetServerIp.pingInfo[1].serverPort = 2;
		CallManager.SERVERPORT = 1;
		Constant.reserveIpInfo = new Ping(host, 2);
		int before = server.calls().size();

		call("13800000000");
		TestSupport.waitFor("connect failed", () -> "服务器连接失败,请检查网络.".equals(state()));
		// After the first failure, SERVERIP and SERVERPORT hold the host and port 2 taken from
		// Constant.reserveIpInfo.
		assertEquals("switched to server 1", 2, CallManager.errorNums);
		assertEquals(host, CallManager.SERVERIP);
		assertEquals(2, CallManager.SERVERPORT);
		TestSupport.waitFor("screen closed", ui::isFinishing);
		assertEquals(0, nextStarted().getIntExtra(DesktopUI.requestCode, -1));

		call("13800000000");
		TestSupport.waitFor("connect failed again", () -> "服务器连接失败,请检查网络.".equals(state()));
		assertEquals("no further server", 2, CallManager.errorNums);
		TestSupport.waitFor("gave up", ui::isFinishing);
		// Neither attempt reached the signalling port, so the server recorded no call.
		assertEquals(before, server.calls().size());
	}
}
